package fontscale;

/**
 * Stand-in for Compose's font-scale converter interface (sp to dp), which this build does not
 * have.
 */
public interface FloatConverter {
    float convert(float value);
}
