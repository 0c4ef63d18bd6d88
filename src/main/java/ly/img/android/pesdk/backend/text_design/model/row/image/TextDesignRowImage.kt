package ly.img.android.pesdk.backend.text_design.model.row.image

import android.graphics.Canvas
import android.graphics.Paint
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

/**
 * One line of text between a start and an end image. The images are squares as high as the text,
 * each with a gap to the text; the text takes the rest of the width.
 */
class TextDesignRowImage(
    words: Words,
    width: Float,
    attributes: TextDesignAttributes,
    private val start: ImageSource,
    private val end: ImageSource
) : TextDesignRow(words, width, attributes) {

    override fun calculateLayoutElements(): List<TextDesignElement> {
        val text = words.joinToString(" ")
        val bounds = DrawableFont(attributes.font).boundsOf(text, 1000f)
        // The gap is 2% of the row width, for example 20 at width 1000.
        val gap = size.width * RELATIVE_GAP
        // The text is w / h as wide as high, and w = width - 2 * (h + gap).
        size.height = (size.width - 2 * gap) / (bounds.width / bounds.height + 2)
        // Example: width 1000, gap 20, text aspect 4 give height 960 / 6 = 160. The text then runs
        // from 180 to 820, that is 640 = 4 * 160.
        val left = size.height + gap
        return listOf(TextDesignElement(text, MultiRect.obtain(left, 0f, size.width - left, size.height), attributes.font))
    }

    override fun render(canvas: Canvas) {
        val paint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            // Both images are tinted with the text colour, not the tint colour.
            setTintColorFilter(attributes.textColor)
        }
        // The start image takes a square as high as the row at the left end.
        val rect = MultiRect.obtain(0f, 0f, size.height, size.height)
        canvas.drawImage(start, rect, paint, ImageDrawMode.FIT)
        // The same square moves to the right end, from width - height to width.
        rect.offset(size.width - size.height, 0f)
        canvas.drawImage(end, rect, paint, ImageDrawMode.FIT)
        rect.recycle()
        // The text is drawn after the images, into the element frame between them.
        super.render(canvas)
    }

    private companion object {
        const val RELATIVE_GAP = 0.02f
    }
}
