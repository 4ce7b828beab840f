/*
 * When the attached animation ends, gives the scan activity's window a solid black background
 * taken from the platform's black color resource.
 */
package app.scan.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import app.brilenor.embitwallet.scan.ScanActivity;

public final class ScanAnimatorListener extends AnimatorListenerAdapter {
   @Override
   public final void onAnimationEnd(Animator animator) {
      Window window = this.activity.getWindow();
      Resources resources = this.activity.getResources();
      // Runs only at animation end, so the background stays unchanged while the animation plays.
      window.setBackgroundDrawable(new ColorDrawable(resources.getColor(android.R.color.black)));
   }

   public ScanAnimatorListener(ScanActivity activity) {
      this.activity = activity;
   }

   public final ScanActivity activity;
}
