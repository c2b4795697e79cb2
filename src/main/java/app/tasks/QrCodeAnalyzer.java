/*
 * Camera frame analyzer that looks for a QR code in each frame. It copies the luminance plane into
 * a packed width×height array and rotates it upright using the frame's rotation. It then crops a
 * centred square and tries the QRCodeReader on four binarised views: hybrid and global-histogram,
 * each on the normal and on the inverted image. The first decoded text goes to the callback. The
 * reader is reset after each failed attempt and again at the end, and the image is always closed
 * so that CameraX can deliver the next frame.
 */
package app.tasks;

import android.util.Log;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.InvertedLuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.List;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class QrCodeAnalyzer implements ImageAnalysis.Analyzer {
   public final QRCodeReader reader;
   public final Function1<Object, Object> callback;

   public QrCodeAnalyzer(QRCodeReader reader, Function1<Object, Object> callback) {
      this.reader = reader;
      this.callback = callback;
   }

   // Rotates a luminance plane clockwise; returns (data, width, height) of the rotated frame.
   public static Triple<byte[], Integer, Integer> rotateFrame(int width, byte[] yData, int height, int rotationDegrees) {
      // Brings any angle into 0..359, so -90 becomes 270 and 450 becomes 90; an angle that is not
      // a multiple of 90 falls to the default and the frame is left as is.
      int rot = (rotationDegrees % 360 + 360) % 360;
      Triple<byte[], Integer, Integer> rotated;
      switch (rot) {
         case 90:
            byte[] turned90 = new byte[yData.length];

            for(int y = 0; y < height; ++y) {
               int inRowOffset = y * width;

               for(int x = 0; x < width; ++x) {
                  // Pixel (x, y) moves to row x, column height-1-y of an image that is height
                  // pixels wide; with width 4 and height 2, the top-left pixel goes to index 1,
                  // the right end of the first output row.
                  turned90[height - 1 - y + x * height] = yData[inRowOffset + x];
               }
            }

            // A quarter turn swaps width and height.
            rotated = new Triple<>(turned90, height, width);
            break;
         case 180:
            byte[] turned180 = new byte[yData.length];
            int length = yData.length;

            for(int i = 0; i < length; ++i) {
               // Reading a row-major image backwards flips both axes at once, which is a half
               // turn, so the dimensions stay the same.
               turned180[length - 1 - i] = yData[i];
            }

            rotated = new Triple<>(turned180, width, height);
            break;
         case 270:
            byte[] turned270 = new byte[yData.length];

            for(int row = 0; row < height; ++row) {
               int base = row * width;

               for(int col = 0; col < width; ++col) {
                  // Pixel (col, row) moves to output row width-1-col, column row; with width 4 and
                  // height 2, the top-left pixel goes to index 6, the start of the fourth and last
                  // output row.
                  turned270[(width - 1 - col) * height + row] = yData[base + col];
               }
            }

            rotated = new Triple<>(turned270, height, width);
            break;
         default:
            // Any other angle returns the input array itself, not a copy.
            rotated = new Triple<>(yData, width, height);
      }

      return rotated;
   }

   @Override
   public final void analyze(ImageProxy image) {
      QRCodeReader reader = this.reader;

      try {
         int w = image.getWidth();
         int h = image.getHeight();
         ImageProxy.PlaneProxy yPlane = image.getPlanes()[0];
         int rowStride = yPlane.getRowStride();
         int pixelStride = yPlane.getPixelStride();
         // Rewinding makes the bulk get below start at byte 0, whatever position the buffer had
         // before.
         ByteBuffer yBuffer = yPlane.getBuffer();
         ((Buffer) yBuffer).rewind();
         int size = w * h;
         byte[] yData = new byte[size];
         // Fast path: with adjacent pixels and no row padding, the plane is already size
         // contiguous bytes, so a single bulk get fills yData.
         if (pixelStride == 1 && rowStride == w) {
            yBuffer.get(yData, 0, size);
         } else {
            // Copy the Y plane row by row, skipping row padding and pixel stride
            ByteBuffer copy = yBuffer.duplicate();
            int outIdx = 0;

            // Each output row starts at row*rowStride in the source; with rowStride 128 and w 120,
            // the 8 padding bytes at the end of each row are skipped.
            for(int row = 0; row < h; ++row) {
               int inRowOffset = row * rowStride;
               if (pixelStride == 1) {
                  ((Buffer) copy).position(inRowOffset);
                  copy.get(yData, outIdx, w);
                  outIdx += w;
               } else {
                  for(int col = 0; col < w; ++col) {
                     // The absolute get ignores the buffer position; with pixelStride 2, each
                     // row's pixels are every other byte starting at the row offset.
                     yData[outIdx++] = copy.get(inRowOffset + col * pixelStride);
                  }
               }
            }
         }

         // The frame is rotated before cropping, so the crop and the decode both work on the
         // upright image.
         Triple<byte[], Integer, Integer> frame = rotateFrame(w, yData, h, image.getImageInfo().getRotationDegrees());
         byte[] frameData = frame.getFirst();
         int frameWidth = frame.getSecond();
         int frameHeight = frame.getThird();
         // Centred square crop over 60% of the shorter side
         int cropSize = (int)(Math.min(frameWidth, frameHeight) * 0.6F);
         // Guards tiny frames where 60% truncates to 0; for a 640×480 frame, cropSize is 288,
         // which gives left 176 and top 96.
         if (cropSize < 1) {
            cropSize = 1;
         }

         int left = (frameWidth - cropSize) / 2;
         if (left < 0) {
            left = 0;
         }

         int top = (frameHeight - cropSize) / 2;
         if (top < 0) {
            top = 0;
         }

         BinaryBitmap[] bitmaps = new BinaryBitmap[4];
         // The source covers only the crop square inside the full rotated frame, and the final
         // false leaves it unmirrored.
         PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frameData, frameWidth, frameHeight, left, top, cropSize, cropSize, false);
         EnumMap<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
         // TRY_HARDER spends more time per attempt, and POSSIBLE_FORMATS limits the reader to QR
         // codes.
         hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
         hints.put(DecodeHintType.POSSIBLE_FORMATS, CollectionsKt.listOf(BarcodeFormat.QR_CODE));
         // The attempts run in this order: hybrid on the normal image, then global histogram, then
         // both again on the inverted image to catch light-on-dark codes.
         bitmaps[0] = new BinaryBitmap(new HybridBinarizer(source));
         bitmaps[1] = new BinaryBitmap(new GlobalHistogramBinarizer(source));
         bitmaps[2] = new BinaryBitmap(new HybridBinarizer(new InvertedLuminanceSource(source)));
         bitmaps[3] = new BinaryBitmap(new GlobalHistogramBinarizer(new InvertedLuminanceSource(source)));

         for (BinaryBitmap bitmap : CollectionsKt.listOf(bitmaps)) {
            try {
               // On success the text goes to the callback and the method returns; the finally
               // block still resets the reader and closes the image.
               Result result = reader.decode(bitmap, hints);
               Function1<Object, Object> callback = this.callback;
               String text = result.getText();
               callback.invoke(text);
               return;
            } catch (ReaderException e) {
               // A failed attempt, such as a NotFoundException, resets the reader and moves on to
               // the next bitmap; if all four fail, the callback is never called for this frame.
               reader.reset();
            }
         }
      } catch (Exception e) {
         // Any other exception, including one thrown by the callback, is logged and the frame is
         // dropped instead of being propagated.
         Log.e("QR", "Analyzer error", e);
      } finally {
         reader.reset();
         // Because this is in finally, the image is closed on every path, including the early
         // return after a successful decode.
         image.close();
      }

   }
}
