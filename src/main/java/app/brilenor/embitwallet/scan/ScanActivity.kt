/*
 * Camera-based QR scanner. onCreate lays the scanner overlay over a preview surface and prepares a
 * QR-only decode worker and a runnable that asks the camera for one frame. onResume checks
 * permission, opens the camera, then posts the preview-to-view transform and the first frame
 * request on the main handler. surfaceCreated starts the preview. onPause clears the handler queue
 * and releases the camera. onResult hands the text back through ScanContract.
 */
package app.brilenor.embitwallet.scan

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContract
import app.scan.ui.FinishRunnable
import app.scan.ui.PreviewFrameDecoder
import app.scan.ui.PreviewTransformRunnable
import app.scan.ui.ScanAnimatorListener
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.Reader
import com.google.zxing.Result
import com.google.zxing.qrcode.QRCodeReader
import java.util.EnumMap

/**
 * Reads a QR code through the camera and returns its text ("result"). Each preview frame goes to
 * PreviewFrameDecoder; a frame without a code asks for the next one.
 */
class ScanActivity : Activity(), SurfaceHolder.Callback {
    lateinit var cameraManager: CameraManager
    lateinit var scannerView: ScannerView
    /**
     * The camera's callback is one-shot, so each run yields exactly one frame for
     * PreviewFrameDecoder; another frame needs another run.
     */
    lateinit var retryRunnable: Runnable

    /**
     * On the main looper; onPause drops everything queued on it.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val surfaceView = SurfaceView(this)
        scannerView = ScannerView(this, null)
        val layout = FrameLayout(this)
        layout.addView(surfaceView)
        layout.addView(scannerView)
        setContentView(layout)
        surfaceView.holder.addCallback(this)
        val hints = EnumMap<DecodeHintType, Any>(DecodeHintType::class.java)
        // Limits the reader to QR codes, so other barcode formats are not reported.
        hints[DecodeHintType.POSSIBLE_FORMATS] = listOf(BarcodeFormat.QR_CODE)
        val worker = DecodeWorker(this, hints, QRCodeReader())
        cameraManager = CameraManager()
        retryRunnable = Runnable { cameraManager.requestFrame(PreviewFrameDecoder(worker)) }
        scannerView.alpha = 0f
        scannerView.animate().alpha(1f).setListener(ScanAnimatorListener(this))
    }

    override fun onResume() {
        super.onResume()
        // Without permission, the camera is not touched; a denial ends the activity in
        // onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 0)
            return
        }
        try {
            // Camera.open throws a RuntimeException when the camera can't be opened; the activity
            // then finishes through a posted FinishRunnable.
            cameraManager.open()
        } catch (e: RuntimeException) {
            handler.post(FinishRunnable(this))
            return
        }
        // Set by open, so it is non-null once open has returned.
        val size = cameraManager.previewSize!!
        val frame = Rect()
        cameraManager.framingRect.round(frame)
        handler.post(PreviewTransformRunnable(RotationProvider(this), frame,
            RectF(0f, 0f, size.width.toFloat(), size.height.toFloat()), 90, false))
        handler.post(retryRunnable)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result array comes from a cancelled request and is treated as a denial.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) finish()
    }

    override fun onPause() {
        // Queued work is removed first, so no posted frame request or transform runs after the
        // camera is released.
        handler.removeCallbacksAndMessages(null)
        cameraManager.close()
        super.onPause()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // If the camera wasn't opened, for example while permission is pending, the manager's
        // null-safe calls do nothing.
        cameraManager.startPreview(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {}

    fun onResult(result: Result) {
        // Callers read this extra through ScanContract.parseResult.
        setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, result.text))
        finish()
    }

    class DecodeWorker(
        @JvmField val activity: ScanActivity,
        @JvmField val hints: MutableMap<DecodeHintType, Any>,
        @JvmField val reader: Reader
    )

    class RotationProvider(@JvmField val activity: ScanActivity) {
        /**
         * The display's rotation in degrees.
         */
        fun getRotation(): Int = activity.windowManager.defaultDisplay.rotation * 90
    }

    class ScanContract : ActivityResultContract<Void?, String?>() {
        override fun createIntent(context: Context, input: Void?) = Intent(context, ScanActivity::class.java)

        /**
         * Null when the scan was cancelled or returned no text.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): String? =
            if (resultCode == RESULT_OK) intent?.getStringExtra(EXTRA_RESULT) else null
    }

    companion object {
        const val EXTRA_RESULT = "result"
    }
}
