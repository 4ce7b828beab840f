/*
 * Drives the splash screen by polling an AnimationDrawable on the main looper until it shows its
 * last frame, then opening MainActivity.
 */
package app.di

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.SplashActivity

/** Custom runnable used for animation */
class SplashAnimationRunnable(
    val animation: AnimationDrawable,
    val activity: SplashActivity,
    val delayMillis: Int
) : Runnable {

    override fun run() {
        // Frames are compared by reference: with 5 frames, polling continues until the current
        // drawable is frame 4.
        if (animation.getCurrent() !== animation.getFrame(
                animation.getNumberOfFrames() - 1
            )
        ) {
            // A new runnable is posted, so the check repeats every delayMillis.
            Handler(Looper.getMainLooper()).postDelayed(
                SplashAnimationRunnable(animation, activity, delayMillis),
                delayMillis.toLong()
            )
        } else {
            Intent(activity, MainActivity::class.java).also {
                activity.startActivity(it)
                // Finishing keeps Back from returning to the splash screen.
                activity.finish()
            }
        }
    }
}
