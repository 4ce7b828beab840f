/*
 * Builds the scanner view's transform matrix, which maps the camera preview rect onto the
 * on-screen framing rect. It also stores that framing rect on the view and asks the view to
 * redraw. Each post step applies after the earlier ones, so changing their order changes the final
 * mapping.
 */
package app.scan.ui;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import app.brilenor.embitwallet.scan.ScanActivity.RotationProvider;
import app.brilenor.embitwallet.scan.ScannerView;

public final class PreviewTransformRunnable implements Runnable {
   @Override
   public final void run() {
      RotationProvider owner = this.owner;
      ScannerView scannerView = owner.activity.scannerView;
      int displayRotation = owner.getRotation();
      // The view keeps this same Rect object, not a copy.
      scannerView.framingRect = this.frameRect;
      Matrix matrix = scannerView.transformMatrix;
      // A RectF copy is needed because setRectToRect takes float rects.
      RectF frame = new RectF(this.frameRect);
      // FILL scales x and y separately, so the preview fills the frame exactly even if the aspect
      // ratios differ.
      Matrix.ScaleToFit fit = Matrix.ScaleToFit.FILL;
      // Map the preview rect onto the framing rect, then undo the display rotation,
      // mirror if needed and apply the camera rotation around the frame's center.
      matrix.setRectToRect(this.previewRect, frame, fit);
      matrix.postRotate(-(float) displayRotation, this.frameRect.exactCenterX(), this.frameRect.exactCenterY());
      float scaleX;
      // When not mirrored and rotation equals the display rotation, for example 90 and 90, the two
      // rotations about one center cancel out.
      if (this.mirrored) {
         scaleX = -1.0F;
      } else {
         scaleX = 1.0F;
      }

      matrix.postScale(scaleX, 1.0F, this.frameRect.exactCenterX(), this.frameRect.exactCenterY());
      matrix.postRotate((float) this.rotation, this.frameRect.exactCenterX(), this.frameRect.exactCenterY());
      // Redraw so the view picks up the new rect and matrix.
      scannerView.invalidate();
   }

   public PreviewTransformRunnable(RotationProvider owner, Rect frameRect, RectF previewRect, int rotation, boolean mirrored) {
      this.owner = owner;
      this.frameRect = frameRect;
      this.previewRect = previewRect;
      this.rotation = rotation;
      this.mirrored = mirrored;
   }

   public final RotationProvider owner;
   public final Rect frameRect;
   public final int rotation;
   public final RectF previewRect;
   public final boolean mirrored;
}
