/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit;

public final class Color {
    public static final Color RED = fromRGB(0xFF0000);
    public static final Color ORANGE = fromRGB(0xFFA500);

    private final int rgb;

    private Color(int rgb) { this.rgb = rgb; }

    /**
     * Bukkit throws on values beyond 24 bits, but this stub has no range check.
     */
    public static Color fromRGB(int rgb) { return new Color(rgb); }

    public static Color fromRGB(int r, int g, int b) { return new Color((r << 16) | (g << 8) | b); }

    @Override
    public boolean equals(Object o) { return o instanceof Color c && c.rgb == rgb; }

    @Override
    public int hashCode() { return rgb; }

    @Override
    public String toString() { return String.format("#%06X", rgb); }
}
