package ly.img.android.pesdk.backend.text_design.model.row.defaults

import android.graphics.Canvas
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * One line of text, fitted to the row width less the image insets; the row is as high as the
 * text and the insets.
 */
open class TextDesignRowSingle(words: Words, width: Float, attributes: TextDesignAttributes) : TextDesignRow(words, width, attributes) {

    /** Space kept free around the text, in row units. */
    protected val imageInsets: MultiRect = MultiRect.permanent(0f, 0f, 0f, 0f)

    override fun calculateLayoutElements(): List<TextDesignElement> {
        // Words are joined with single spaces, so the text's own breaks and runs of spaces do not
        // appear.
        val element = TextDesignElement(words.joinToString(" "), MultiRect.obtain(), attributes.font)
        element.frame.set(textFrame(element, FONT_SIZE))
        // Example: insets 10 top and bottom, width 500, bounds 1000x250 give height 20 + 120 =
        // 140.
        size.height = imageInsets.top + element.frame.height() + imageInsets.bottom
        return listOf(element)
    }

    /**
     * The rect of the element's text, measured at the font size and scaled to the width between
     * the insets, below the top inset.
     */
    open fun textFrame(element: TextDesignElement, fontSize: Float): MultiRect {
        val bounds = DrawableFont(element.font).boundsOf(element.text, fontSize)
        val width = size.width - imageInsets.left - imageInsets.right
        // The height follows the width at the text's aspect. For example, bounds 2000x500 at width
        // 400 give 100.
        val height = bounds.height * width / bounds.width
        return MultiRect.obtain(imageInsets.left, imageInsets.top, imageInsets.left + width, imageInsets.top + height)
    }

    override fun render(canvas: Canvas) {
        elements?.forEach {
            // This is measured again in the same way as in layout, and the rect goes back to the
            // pool after drawing.
            val rect = textFrame(it, FONT_SIZE)
            drawText(canvas, it, rect)
            rect.recycle()
        }
    }

    private companion object {
        /**
         * Only the aspect of the bounds is used, so this size sets only how fine the measurement
         * is.
         */
        const val FONT_SIZE = 1000f
    }
}
