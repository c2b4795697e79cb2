package colors;

import java.util.Locale;

/**
 * Stand-in for Compose's Color helpers (this build has no Compose UI). A color is packed as in
 * Compose: the sRGB ARGB value in the upper 32 bits.
 */
public final class ColorOps {
    public static final int initMarker = 0;

    private ColorOps() {
    }

    public static boolean equalColors(long a, long b) {
        return a == b;
    }

    public static long withAlpha(long color, float alpha) {
        long argb = color >>> 32;
        long a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
        return ((a << 24) | (argb & 0xFFFFFFL)) << 32;
    }

    public static String format(long color) {
        long argb = color >>> 32;
        return String.format(Locale.ROOT, "Color(%s, %s, %s, %s, sRGB IEC61966-2.1)",
                ((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f, (argb & 0xFF) / 255f, ((argb >> 24) & 0xFF) / 255f);
    }
}
