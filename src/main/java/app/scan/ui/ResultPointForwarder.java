/*
 * Passes each possible result point that ZXing reports during decoding to the scanner view,
 * switching to the UI thread first.
 */
package app.scan.ui;

import app.brilenor.embitwallet.scan.ScanActivity.DecodeWorker;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ResultPointForwarder implements ResultPointCallback {
   @Override
   public final void foundPossibleResultPoint(ResultPoint point) {
      DecodeWorker worker = this.decodeWorker;
      // The view is touched only on the UI thread.
      worker.activity.runOnUiThread(() -> worker.activity.scannerView.addResultPoint(point));
   }

   public ResultPointForwarder(DecodeWorker decodeWorker) {
      this.decodeWorker = decodeWorker;
   }

   public final DecodeWorker decodeWorker;
}
