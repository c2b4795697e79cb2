package colors;

/**
 * Stand-in for Compose's Color(argb) factory: packs the ARGB value as ColorOps reads it.
 */
public final class ColorFactory {
    private ColorFactory() {
    }

    public static long fromArgb(long argb) {
        return (argb & 0xFFFFFFFFL) << 32;
    }
}
