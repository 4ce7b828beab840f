package app.brilenor.embitwallet.scan

import android.graphics.RectF
import android.hardware.Camera
import android.view.SurfaceHolder

/**
 * The back camera: its preview size, and the square in the middle of the preview that frames
 * the code to read.
 */
class CameraManager {
    private var camera: Camera? = null

    @JvmField
    var previewSize: Camera.Size? = null

    @JvmField
    var framingRect = RectF()

    fun open() {
        val opened = Camera.open() ?: throw RuntimeException("no back camera")
        camera = opened
        val size = opened.parameters.previewSize
        previewSize = size
        val side = minOf(size.width, size.height) * 3 / 4f
        framingRect = RectF((size.width - side) / 2, (size.height - side) / 2, (size.width + side) / 2, (size.height + side) / 2)
    }

    fun startPreview(holder: SurfaceHolder) {
        camera?.setPreviewDisplay(holder)
        camera?.startPreview()
    }

    /**
     * The next preview frame goes to the callback.
     */
    fun requestFrame(callback: Camera.PreviewCallback) {
        camera?.setOneShotPreviewCallback(callback)
    }

    fun close() {
        camera?.stopPreview()
        camera?.release()
        camera = null
    }
}
