package app.brilenor.embitwallet.scan

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.google.zxing.ResultPoint

/**
 * Draws the frame to hold the code in and the points the reader has found so far; the matrix
 * maps preview coordinates onto the view.
 */
class ScannerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    @JvmField
    var framingRect: Rect? = null

    @JvmField
    val transformMatrix = Matrix()

    private val points = ArrayList<ResultPoint>()
    private val paint = Paint().apply { color = Color.YELLOW; strokeWidth = 6f; style = Paint.Style.STROKE }

    fun addResultPoint(point: ResultPoint) {
        points.add(point)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        framingRect?.let { canvas.drawRect(it, paint) }
        val mapped = FloatArray(2)
        for (point in points) {
            mapped[0] = point.x
            mapped[1] = point.y
            transformMatrix.mapPoints(mapped)
            canvas.drawPoint(mapped[0], mapped[1], paint)
        }
    }
}
