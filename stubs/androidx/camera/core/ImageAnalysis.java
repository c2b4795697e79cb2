package androidx.camera.core;

/**
 * Stand-in for CameraX's image analysis use case, which this build can't fetch: only its Analyzer,
 * which the camera (a device) hands each frame to.
 */
public final class ImageAnalysis {
    private ImageAnalysis() {
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }
}
