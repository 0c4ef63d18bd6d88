/*
 * Stand-in for the host editor's TextInBoundsDrawer: lays a text out in several lines (StaticLayout)
 * with a line width chosen to fit a wanted aspect, measures the text block and draws it.
 */
package ly.img.android.pesdk.backend.text

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.ln
import kotlin.math.min

class TextInBoundsDrawer {

    private var inWordBreakAllowed = true
    private var useRealWidth = false
    private var lineSpacing = 1f
    private var multiLine = true
    private var text = ""
    private var paint = TextPaint()
    private var alignment = Layout.Alignment.ALIGN_NORMAL
    private var layout: StaticLayout? = null

    /** Whether a line may break inside a word (only when the word alone is wider than the line). */
    fun setInWordBreakAllowed(allowed: Boolean) {
        inWordBreakAllowed = allowed
    }

    /** true: the bounds are as wide as the widest line; false: as wide as the layout width. */
    fun setUseRealWidth(useRealWidth: Boolean) {
        this.useRealWidth = useRealWidth
    }

    /** The line height as a multiple of the font's line height (default 1). */
    fun setLineSpacing(factor: Float) {
        lineSpacing = factor
        layout?.let { layout(it.width) }
    }

    /**
     * Sets the text, as a block about as wide as high; [multiLine] = false keeps it in one line.
     * [searchAndSetAspectFit] fits it to another aspect. The paint's text align becomes the line alignment.
     */
    fun setText(text: String, multiLine: Boolean, paint: TextPaint) {
        this.text = text
        this.multiLine = multiLine
        alignment = when (paint.textAlign) {
            Paint.Align.CENTER -> Layout.Alignment.ALIGN_CENTER
            Paint.Align.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_NORMAL
        }
        // StaticLayout places the lines itself and expects a left-aligned paint.
        this.paint = TextPaint(paint).apply { textAlign = Paint.Align.LEFT }
        layout(ceil(Layout.getDesiredWidth(text, this.paint)).toInt())
        searchAndSetAspectFit(1f)
    }

    /**
     * Picks the line width whose text block (width / height) comes closest to [aspect]: it walks
     * from one line to ever narrower layouts, each one breaking the widest line of the one before.
     */
    fun searchAndSetAspectFit(aspect: Float) {
        if (!multiLine) return
        val minWidth = if (inWordBreakAllowed) 1 else ceil(text.split(' ').maxOf { Layout.getDesiredWidth(it, paint) }).toInt()
        var width = ceil(Layout.getDesiredWidth(text, paint)).toInt()
        var bestWidth = width
        var bestDistance = Float.MAX_VALUE
        while (width >= minWidth && width > 0) {
            val next = layout(width)
            val distance = abs(ln(blockWidth(next) / next.height / aspect))
            if (distance < bestDistance) {
                bestDistance = distance
                bestWidth = width
            }
            width = min(width, ceil(maxLineWidth(next)).toInt()) - 1
        }
        layout(bestWidth)
    }

    /** Writes the bounds of the text block into [out]; its top left is where [draw] puts the block. */
    fun getRealBounds(out: MultiRect): MultiRect {
        val current = layout ?: return out.apply { setEmpty() }
        out.set(0f, 0f, blockWidth(current), current.height.toFloat())
        return out
    }

    /** Draws the text block with its top left at the origin. */
    fun draw(canvas: Canvas) {
        val current = layout ?: return
        canvas.save()
        if (useRealWidth) canvas.translate(-minLineLeft(current), 0f)
        current.draw(canvas)
        canvas.restore()
    }

    private fun layout(width: Int): StaticLayout =
        StaticLayout.Builder.obtain(text, 0, text.length, paint, width.coerceAtLeast(1))
            .setAlignment(alignment)
            .setLineSpacing(0f, lineSpacing)
            .setIncludePad(false)
            .build()
            .also { layout = it }

    private fun blockWidth(layout: StaticLayout) = if (useRealWidth) maxLineWidth(layout) else layout.width.toFloat()

    private fun maxLineWidth(layout: StaticLayout) = (0 until layout.lineCount).maxOf { layout.getLineWidth(it) }

    private fun minLineLeft(layout: StaticLayout) = (0 until layout.lineCount).minOf { layout.getLineLeft(it) }
}
