/*
 * Closes the given scan activity when run, for example when it is posted to a handler.
 */
package app.scan.ui;

import app.brilenor.embitwallet.scan.ScanActivity;

public final class FinishRunnable implements Runnable {
   @Override
   public final void run() {
      this.activity.finish();
   }

   public FinishRunnable(ScanActivity activity) {
      this.activity = activity;
   }

   public final ScanActivity activity;
}
