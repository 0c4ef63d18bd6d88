package ly.img.android.pesdk.backend.text_design.model.row.defaults

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words
import kotlin.math.min

/**
 * One row of a design, in its own coordinates: it spans from (0, 0) to its size. The width is
 * given; the height is set by the layout of the row.
 */
abstract class TextDesignRow(protected val words: Words, width: Float, val attributes: TextDesignAttributes) {

    /**
     * The height stays 0 until layout() runs calculateLayoutElements.
     */
    val size = SizeValue(width, 0f)

    var shearingAngle = 0f

    /** The elements of the last layout, null before layout(). */
    var elements: List<TextDesignElement>? = null
        private set

    /** The rect of the row, following its size. */
    val frame: MultiRect = MultiRect.permanent(0f, 0f, 0f, 0f)
        get() = field.apply { set(0f, 0f, size.width, size.height) }

    /** The rect that holds the content of the row; a new rect on each read. */
    open val textFrame: MultiRect
        get() = MultiRect.obtain(frame)

    fun layout() {
        // This replaces the previous elements. render draws nothing before the first call.
        elements = calculateLayoutElements()
    }

    abstract fun calculateLayoutElements(): List<TextDesignElement>

    open fun willRender(canvas: Canvas) {}

    /** Draws the text of each element into the element's frame. */
    open fun render(canvas: Canvas) {
        // When elements is null, no layout has run and nothing is drawn.
        elements?.forEach { drawText(canvas, it, it.frame) }
    }

    open fun didRender(canvas: Canvas) {}

    /**
     * Draws the ink of the element's text into the rect: stretched to fill it when the element
     * should fill, otherwise fitted into it and centered.
     */
    protected fun drawText(canvas: Canvas, element: TextDesignElement, rect: MultiRect) {
        val paint = Paint().apply {
            typeface = DrawableFont(element.font).font
            // The text is measured large because getTextBounds gives whole pixels. Only the ratio
            // to the rect matters.
            textSize = 1000f
            color = attributes.textColor
            isAntiAlias = true
        }
        val bounds = Rect()
        paint.getTextBounds(element.text, 0, element.text.length, bounds)
        // Example: a 200x50 rect with 1000x500 bounds gives scales 0.2 and 0.1. Text without ink
        // would divide by zero.
        var scaleX = rect.width() / bounds.width()
        var scaleY = rect.height() / bounds.height()
        if (!element.shouldFill) {
            // The smaller scale keeps the glyph aspect and fits both sides, here 0.1 for both.
            scaleX = min(scaleX, scaleY)
            scaleY = scaleX
        }
        canvas.save()
        canvas.translate(rect.centerX(), rect.centerY())
        canvas.scale(scaleX, scaleY)
        // Shifting by the ink centre puts the glyph centre, not the baseline start, on the rect
        // centre.
        canvas.drawText(element.text, -bounds.exactCenterX(), -bounds.exactCenterY(), paint)
        // Restoring keeps the translation and scale from reaching later drawing.
        canvas.restore()
    }
}
