/*
 * Lays out and draws the first word of a row as a block of wrapped text, scaled to fit the row
 * frame inside the image insets. calculateLayoutElements builds one element, positions it with
 * textFrame and may grow the row height to fit it. textFrame asks textBoundsOfElement for the
 * scaled text size, then picks a top edge from the alignment flags. One TextInBoundsDrawer is
 * shared by every step: textBoundsOfElement loads text into it, and render reads bounds from it
 * and draws with it. That is why render calls textFrame before it reads the drawer.
 */
package ly.img.android.pesdk.backend.text_design.model.row.masked

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint

import androidx.annotation.ColorInt
import androidx.annotation.Size

import kotlin.math.min

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.text.TextInBoundsDrawer
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.butMin

/**
 * Render a Text in a special TextDesign way.
 */
open class TextDesignRowMultiline(
    words: Words,
    width: Float,
    attributes: TextDesignAttributes,
    image: ImageSource?,
    imageInsets: MultiRect,
    capInsets: Rect? = null,
    @ColorInt backgroundColor: Int,
    /**
     * Vertical offset of the text, relative to the text height,
     * used with center alignment. At 0 the text is vertically centered in the frame.
     */
    var centerOffset: Float = 0f,
    /**
     * When this value is `true`,
     * the height of the row follows the text height plus the image insets.
     */
    var sizeToFitContent: Boolean = false,
    var textScaleFactor: Float = 0.95f,
    var minimumHeight: Float = 0f,
    /** Line height factor of the text. */
    var lineSpacing: Float = 1f,
    /** Puts the text at the top of the frame, below the top inset. */
    var topAlignText: Boolean = false,
    var centeredVertically: Boolean = false
) : TextDesignRowMasked(words, width, attributes, image, imageInsets, capInsets, backgroundColor) {


    /**
     * The drawer is built on first use, so lineSpacing is read only once; later changes to
     * lineSpacing do not reach it.
     */
    private val textInBoundsDrawer: TextInBoundsDrawer by lazy {
        TextInBoundsDrawer().apply {
            setInWordBreakAllowed(false)
            setUseRealWidth(true)
            setLineSpacing(this@TextDesignRowMultiline.lineSpacing)
        }
    }

    /**
     * Only words[0] is laid out, so the result always holds exactly one element.
     */
    override fun calculateLayoutElements(): List<TextDesignElement> {
        val word: String = words[0]

        val layoutElement = TextDesignElement(word, textFrame, attributes.font)


        val textSize = 1000F

        layoutElement.frame.set(textFrame(layoutElement, textSize))


        // The row height is replaced when it fits to content or has no usable height, for example
        // top and bottom insets of 10 around a text height of 80 give a height of 100.
        if (sizeToFitContent || size.height <= 1f) {
            size.height = imageInsets.top + layoutElement.frame.height + imageInsets.bottom
        }

        size.height = size.height butMin minimumHeight

        return arrayListOf(layoutElement)
    }


    /**
     * Keeps the frame's horizontal span minus the side insets, then takes the width and height
     * that textBoundsOfElement measured.
     */
    override fun textFrame(element: TextDesignElement, fontSize: Float): MultiRect {

        val out = MultiRect.obtain(frame)
        out.left += imageInsets.left
        out.right -= imageInsets.right

        val textSize = textBoundsOfElement(element)

        // With sizeToFitContent the vertical insets count as part of the text height, so the
        // centering below leaves room for them.
        val textHeight = if (sizeToFitContent) imageInsets.top + textSize[1] + imageInsets.bottom
        else textSize[1]



        // The first matching branch wins, so centeredVertically overrides the alignment; for
        // example a frame height of 200, a text height of 100 and a top inset of 10 give a top of
        // 60.
        when {
            centeredVertically -> {
                out.top = ((frame.height - textHeight) / 2) + imageInsets.top
            }
            attributes.alignment == Paint.Align.LEFT -> {
                out.top = frame.height - textHeight - imageInsets.bottom
            }
            attributes.alignment == Paint.Align.CENTER -> {
                out.top = ((frame.height - textHeight) / 2) + textHeight * centerOffset
                // Centers horizontally inside the inner width, for example (500 - 475) / 2 adds
                // 12.5.
                out.left += (out.width - textSize[0]) / 2

            }
            attributes.alignment == Paint.Align.RIGHT -> {
                out.top = imageInsets.top
                // Ends the text at the inner right edge; this uses the inner width before width is
                // overwritten.
                out.left = out.right - textSize[0]
            }
            else -> throw RuntimeException("Unsupported alignment mode")
        }
        // Applied after the when, so it overrides every vertical choice above.
        if (topAlignText) out.top = imageInsets.top

        out.width = textSize[0]
        out.height = textSize[1]


        return out
    }

    /**
     * @return Array with width = index [0], height = index [1] and scaleFactor = index [2]
     */
    @Size(3)
    protected fun textBoundsOfElement(layoutElement: TextDesignElement): FloatArray {

        val bounds = MultiRect.obtain(frame)
        bounds.top += imageInsets.top
        bounds.left += imageInsets.left
        bounds.right -= imageInsets.right
        bounds.bottom -= imageInsets.bottom

        // Loads this element into the shared drawer; render relies on this state.
        textInBoundsDrawer.setText(layoutElement.text, true, textStyleForFont(layoutElement.font))


        // Uses aspect fit only when the inner bounds have real height and the row is not sized to
        // content.
        if (bounds.height > 1 && !sizeToFitContent) {
            textInBoundsDrawer.searchAndSetAspectFit(bounds.aspect.toFloat())
        }


        val newBounds: MultiRect = textInBoundsDrawer.getRealBounds(MultiRect.obtain())


        // Scale so the text spans the inner bounds width, shrunk by textScaleFactor. With an inner
        // width of 500, a measured width of 1000 and a factor of 0.95, scaleFactor is 0.475 and
        // the width becomes 475.
        val scaleFactor = bounds.width / newBounds.width * textScaleFactor
        bounds.recycle()
        val width: Float = newBounds.width * scaleFactor
        val height: Float = newBounds.height * scaleFactor
        val out = floatArrayOf(width, height, scaleFactor)

        newBounds.recycle()

        return out
    }


    fun textStyleForFont(font: FontAsset): TextPaint {
        val drawableFont = DrawableFont(font)
        val textPaint = TextPaint()
        textPaint.typeface = drawableFont.font
        textPaint.isAntiAlias = true
        textPaint.isFilterBitmap = true
        textPaint.textAlign = Paint.Align.LEFT
        // The alignment from the attributes replaces the LEFT set just above; 1000 serves as a
        // reference size, since the measured bounds are scaled afterwards.
        textPaint.setTextAlign(attributes.alignment)

        textPaint.textSize = 1000F
        textPaint.color = attributes.textColor
        return textPaint
    }

    override fun render(canvas: Canvas) {
        // Throws if the elements are null; calling textFrame also loads this element's text back
        // into the drawer.
        for (layoutElement in elements!!) {
            val frame = textFrame(layoutElement, 1000F)

            val textBounds = textInBoundsDrawer.getRealBounds(MultiRect.obtain())


            // Using the smaller ratio keeps the text's aspect ratio while it fits inside the
            // frame.
            val scaleFactor = min(frame.width / textBounds.width, frame.height / textBounds.height)

            canvas.save()
            canvas.translate(frame.left, frame.top)
            canvas.scale(scaleFactor, scaleFactor)
            // This translation comes after scaling, so it is in the drawer's unscaled units.
            canvas.translate(textBounds.left, textBounds.top)
            textInBoundsDrawer.draw(canvas)
            canvas.restore()

            textBounds.recycle()
        }
    }
}
