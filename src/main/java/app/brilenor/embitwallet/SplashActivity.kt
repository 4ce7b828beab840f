/*
 * Shows a splash screen whose icon plays a frame animation. The layout is inflated without a
 * parent and wrapped by hand in an IconLinearBinding. A missing animation child throws a
 * NullPointerException that names the resource, and a root that is not a LinearLayout fails the
 * cast. The animation starts in onCreate and again on every resume. Each resume also schedules a
 * SplashAnimationRunnable, given the animation, this activity and 50, to run 50 ms later.
 */
package app.brilenor.embitwallet

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBindings
import app.databinding.IconLinearBinding
import app.di.SplashAnimationRunnable

class SplashActivity : Activity() {

    lateinit var binding : IconLinearBinding
    lateinit var progressAnimation : AnimationDrawable

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing a null root means the layout's own root view is returned, and the cast below
        // requires it to be a LinearLayout.
        val inflatedView : View = layoutInflater.inflate(R.layout.activity_splash, null, false)
        val animationView = ViewBindings.findChildViewById<ImageView>(inflatedView, R.id.animation)
            ?: throw NullPointerException("Missing required view with ID: " + inflatedView.resources.getResourceName(R.id.animation))
        binding = IconLinearBinding(inflatedView as LinearLayout, animationView)

        setContentView(binding.linearRoot)
        val img : ImageView = binding.iconImage

        img.setBackgroundResource(R.drawable.player_animation)
        // The background set just above must be an animation-list drawable, or this cast throws.
        progressAnimation = img.background as AnimationDrawable

        progressAnimation
            .start()
    }

    public override fun onResume() {
        super.onResume();
        progressAnimation.start()
        // A new runnable is posted on each resume, so returning to this screen several times
        // schedules one for each return.
        Handler(mainLooper).postDelayed(SplashAnimationRunnable(progressAnimation, this, 50), 50)
    }

}
