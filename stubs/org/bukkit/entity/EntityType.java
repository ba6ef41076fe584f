/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.entity;

public enum EntityType { PLAYER, ARMOR_STAND, FALLING_BLOCK }
