/*
 * Stand-in for the host editor's ScaleBackgroundBoundingBoxUIElement (not rebuilt here): the frame
 * drawn around a sprite in edit mode, with a thumb in the middle of each edge (EdgeUIElement) and,
 * when enabled, the background-adjust thumb outside the lower right corner, further out the larger
 * the relative background size. Position, size and rotation are in world (image) coordinates; the
 * world transformation takes them to the screen.
 */
package ly.img.android.pesdk.ui.layer

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import androidx.annotation.DrawableRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.utils.TransformedVector
import kotlin.math.hypot
import kotlin.math.max

class ScaleBackgroundBoundingBoxUIElement(@DrawableRes thumbDrawable: Int) {

    /** A touchable part of the frame; [worldX], [worldY] its place in world coordinates. */
    open class Element(val id: Int, val worldX: Float, val worldY: Float)

    private val thumbImage = ImageSource.create(thumbDrawable)
    private val density = Resources.getSystem().displayMetrics.density
    private val thumbRadius = 12 * density
    private val worldTransformation = Transformation.obtain()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2 * density }
    private var x = 0f
    private var y = 0f
    private var rotation = 0f
    private var width = 0f
    private var height = 0f
    private var backgroundThumbEnabled = false
    private var relativeBackgroundSize = 0f
    private var color = Color.WHITE

    fun setWorldTransformation(transformation: Transformation) = worldTransformation.set(transformation)

    fun setPos(x: Float, y: Float) {
        this.x = x
        this.y = y
    }

    fun setRotation(rotation: Float) {
        this.rotation = rotation
    }

    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
    }

    fun setEnableBackgroundAdjustThumbs(enable: Boolean) {
        backgroundThumbEnabled = enable
    }

    /** How far the background thumb lies beyond the corner, relative to the frame's longer side. */
    fun setRelativeBackgroundSize(size: Float) {
        relativeBackgroundSize = size
    }

    /** Frame and thumbs in black or white, whichever stands out against [color]. */
    fun makeContrastTo(color: Int) {
        this.color = if (Color.luminance(color) > 0.5f) Color.BLACK else Color.WHITE
    }

    fun resetContrast() {
        color = Color.WHITE
    }

    /** The background thumb (when enabled) first, then the edge thumbs. */
    private fun elements(): List<Element> {
        val local = Matrix().apply { setRotate(rotation); postTranslate(x, y) }
        // the corner, moved out along the diagonal by the relative size times the longer side
        val halfDiagonal = hypot(width / 2, height / 2)
        val scale = if (halfDiagonal == 0f) 1f else 1 + relativeBackgroundSize * max(width, height) / halfDiagonal
        val points = floatArrayOf(width / 2 * scale, height / 2 * scale, -width / 2, 0f, width / 2, 0f, 0f, -height / 2, 0f, height / 2)
        local.mapPoints(points)
        val edges = (1..4).map { EdgeUIElement(it, points[2 * it], points[2 * it + 1]) }
        return if (backgroundThumbEnabled) listOf(Element(ELEMENT_ADJUST_BACKGROUND, points[0], points[1])) + edges else edges
    }

    private fun toScreen(element: Element) = floatArrayOf(element.worldX, element.worldY).also { worldTransformation.mapPoints(it) }

    /** The element whose thumb [pos] (screen coordinates) touches, or null. */
    fun getTouchedElement(pos: FloatArray): Element? = elements().firstOrNull {
        val screen = toScreen(it)
        hypot(screen[0] - pos[0], screen[1] - pos[1]) <= 2 * thumbRadius
    }

    /** Takes world coordinates (source) to the screen (destination). */
    fun obtainLocalToWorldTransformedVector(): TransformedVector =
            TransformedVector.obtain().also { it.updateTransformation(worldTransformation, 1, 1) }

    fun draw(canvas: Canvas) {
        val corners = floatArrayOf(-width / 2, -height / 2, width / 2, -height / 2, width / 2, height / 2, -width / 2, height / 2)
        Matrix().apply { setRotate(rotation); postTranslate(x, y); postConcat(worldTransformation) }.mapPoints(corners)
        val frame = Path().apply {
            moveTo(corners[0], corners[1])
            for (i in 1..3) lineTo(corners[2 * i], corners[2 * i + 1])
            close()
        }
        paint.color = color
        paint.style = Paint.Style.STROKE
        canvas.drawPath(frame, paint)
        paint.style = Paint.Style.FILL
        for (element in elements()) {
            val screen = toScreen(element)
            if (element is EdgeUIElement) {
                canvas.drawCircle(screen[0], screen[1], thumbRadius / 2, paint)
            } else {
                val rect = RectF(screen[0] - thumbRadius, screen[1] - thumbRadius, screen[0] + thumbRadius, screen[1] + thumbRadius)
                canvas.drawBitmap(thumbImage.bitmap, null, rect, paint)
            }
        }
    }

    companion object {
        const val ELEMENT_ADJUST_BACKGROUND = 0
    }
}
