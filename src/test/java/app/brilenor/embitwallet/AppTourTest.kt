/*
 * Walks the app from the splash screen through the home tabs, each drawer destination and each
 * action-bar activity, saving every screen with save. It also checks that each action item starts
 * the expected activity class. save lays the view out at a fixed 1080 by 1920 pixels and draws it
 * into an ARGB bitmap, so every PNG has the same size. The numbered names sort the files in the
 * order the tour shows them.
 */
package app.brilenor.embitwallet

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import account.HomeTilesFragment
import app.brilenor.embitwallet.graph.GraphActivity
import app.brilenor.embitwallet.graph.NotificationActivity
import app.brilenor.embitwallet.graph.SecureElementActivity
import app.brilenor.embitwallet.scan.ScanActivity
import com.google.android.material.navigation.NavigationView
import org.bitcoinj.core.ECKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app as a user meets it, from the launcher: each screen is saved as a PNG under
 * target/screens. The drawer opens each destination and each action-bar item its screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTourTest {
    /**
     * The folder is created relative to the working directory when the test class is built.
     */
    private val dir = File("target/screens").apply { mkdirs() }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Exact measure specs force the full screen size, whatever size Robolectric's display has.
     */
    private fun save(name: String, view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value of 100 does not change the output.
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun tour() {
        TestApp.startWithWallets(ECKey())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        save("01-splash", splash.window.decorView)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestApp.waitFor("the tiles") {
            // The tour waits until the home tiles fragment's adapter holds two items.
            main.currentFragment()!!.childFragmentManager.fragments.filterIsInstance<HomeTilesFragment>().any { it.viewAdapter.items.size == 2 }
        }
        save("02-home-wallets", main.window.decorView)
        val pager = main.currentFragment()!!.requireView().findViewById<ViewPager2>(R.id.view_pager)
        pager.currentItem = 1
        // Two child fragments mean the account page has been created next to the tiles.
        TestApp.waitFor("the account tab") { main.currentFragment()!!.childFragmentManager.fragments.size == 2 }
        save("03-home-account", main.window.decorView)

        val drawer = main.findViewById<NavigationView>(R.id.navigationView)
        for ((id, name) in listOf(R.id.nav_backup to "04-backup", R.id.nav_brain to "05-brain",
            R.id.nav_tools to "06-tools", R.id.nav_settings to "07-settings", R.id.nav_about to "08-about")) {
            drawer.menu.performIdentifierAction(id, 0)
            // Runs the posted navigation before waiting for the destination's view.
            shadowOf(Looper.getMainLooper()).idle()
            TestApp.waitFor(name) { main.navHostFragment!!.childFragmentManager.primaryNavigationFragment?.view != null }
            save(name, main.window.decorView)
        }

        // The camera permission is granted before the action items are clicked, so the scan screen
        // opens with it already allowed.
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        for ((item, screen) in listOf(R.id.action_scan to ScanActivity::class.java,
            R.id.action_notification to NotificationActivity::class.java,
            R.id.action_graph to GraphActivity::class.java,
            R.id.action_smartcard to SecureElementActivity::class.java)) {
            shadowOf(main).clickMenuItem(item)
            // Each click must start an activity of the paired class; building that activity from
            // the same intent gives it the same extras.
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            val activity: Activity = Robolectric.buildActivity(screen, intent).setup().get()
            save("09-" + screen.simpleName, activity.window.decorView)
        }
    }
}
