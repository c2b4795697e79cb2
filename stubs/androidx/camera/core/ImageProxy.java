package androidx.camera.core;

import java.nio.ByteBuffer;

/** Stand-in for CameraX's camera frame: its size, planes (Y first), rotation, and close. */
public interface ImageProxy extends AutoCloseable {
    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();

    ImageInfo getImageInfo();

    @Override
    void close();

    interface PlaneProxy {
        int getRowStride();

        int getPixelStride();

        ByteBuffer getBuffer();
    }
}
