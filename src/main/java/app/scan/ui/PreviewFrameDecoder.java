/*
 * Decodes a code from each camera preview frame by feeding only the framing-rect crop of the frame
 * to the worker's ZXing reader. Candidate points found while decoding go to the scanner view
 * through a ResultPointForwarder placed in the hints map. A successful result is delivered to the
 * activity on the UI thread. A frame without a code posts the activity's retry runnable to its
 * handler. The reader is reset after every attempt.
 */
package app.scan.ui;

import android.graphics.RectF;
import android.hardware.Camera;

import app.brilenor.embitwallet.scan.CameraManager;
import app.brilenor.embitwallet.scan.ScanActivity.DecodeWorker;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.AbstractMap;

public final class PreviewFrameDecoder implements Camera.PreviewCallback {
   @Override
   public final void onPreviewFrame(byte[] data, Camera camera) {
      DecodeWorker worker = this.decodeWorker;
      CameraManager cameraManager = worker.activity.cameraManager;
      RectF framingRect = cameraManager.framingRect;
      // Only the framing rect of the preview frame is handed to the reader.
      PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, cameraManager.previewSize.width, cameraManager.previewSize.height, (int) framingRect.left, (int) cameraManager.framingRect.top, (int) cameraManager.framingRect.width(), (int) cameraManager.framingRect.height(), false);
      BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

      try {
         ((AbstractMap) worker.hints).put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointForwarder(worker));
         Result result = worker.reader.decode(bitmap, worker.hints);
         // The result is handed to onResult on the UI thread because decoding runs in this
         // callback rather than on the UI thread.
         worker.activity.runOnUiThread(() -> worker.activity.onResult(result));
      } catch (ReaderException e) {
         // No code found in this frame.
         worker.activity.handler.post(worker.activity.retryRunnable);
      } finally {
         // Runs on success and on failure alike, so no reader state carries over into the next
         // frame.
         worker.reader.reset();
      }

   }

   public PreviewFrameDecoder(DecodeWorker decodeWorker) {
      this.decodeWorker = decodeWorker;
   }

   public final DecodeWorker decodeWorker;
}
