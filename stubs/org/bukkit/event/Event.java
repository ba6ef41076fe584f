/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.event;

/**
 * Unlike Bukkit's Event, subclasses here need no HandlerList or getHandlers.
 */
public abstract class Event { }
