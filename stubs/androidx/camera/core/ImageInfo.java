package androidx.camera.core;

/** Stand-in for CameraX's frame metadata: how far the frame is turned from upright. */
public interface ImageInfo {
    int getRotationDegrees();
}
