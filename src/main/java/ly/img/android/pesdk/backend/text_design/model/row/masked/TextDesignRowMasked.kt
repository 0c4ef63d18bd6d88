/*
 * Defines a text row whose background is a tinted image, drawn either behind the text or as a mask
 * that cuts existing content out of it. The image insets shrink textFrame, and in masked mode
 * element frames shift up by the top inset. isMasked combines the masked flag with
 * isUsedInInvertedLayout and decides which hook draws the image. willRender paints it plainly and
 * may pick a black or white text color, while didRender paints it after super.didRender with
 * SRC_OUT. backgroundColor tints the image in both paths.
 */
package ly.img.android.pesdk.backend.text_design.model.row.masked

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

import androidx.annotation.ColorInt

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

/**
 * This row is used to show text elements inside a background with a custom shape.
 */
open class TextDesignRowMasked constructor(words: Words,
                                           width: Float,
                                           attributes: TextDesignAttributes,
                                           protected val image: ImageSource?,
                                           imageInsets: MultiRect,
                                           protected val capInsets: Rect? = null,
                                           @ColorInt var backgroundColor: Int
) : TextDesignRowSingle(
        words,
        width,
        attributes
) {
    /**
     * When true and the row is not masked, willRender overwrites attributes.textColor based on
     * backgroundColor.
     */
    var autoAdjustTextColor: Boolean = true

    private var masked = true
    /**
     * Stays true while isUsedInInvertedLayout is true, so setMasked(false) has no visible effect
     * in an inverted layout.
     */
    val isMasked: Boolean
        get() = masked || isUsedInInvertedLayout
    fun setMasked(isMasked: Boolean) {
        this.masked = isMasked
    }

    var isUsedInInvertedLayout = false

    init {
        // Copies the constructor's insets into the superclass's imageInsets, which both textFrame
        // overrides read.
        super.imageInsets.set(imageInsets)
    }

    /**
     * Example: a frame of (0, 0, 100, 50) with insets of 10 on every side gives (10, 10, 90, 40).
     */
    override val textFrame: MultiRect
        get() = MultiRect.obtain(frame).apply {
            top += imageInsets.top
            left += imageInsets.left
            right -= imageInsets.right
            bottom -= imageInsets.bottom
        }


    override fun textFrame(element: TextDesignElement, fontSize: Float): MultiRect {
        return MultiRect.obtain(super.textFrame(element, fontSize)).apply {
            if (isMasked) {
                offset(0f, -imageInsets.top)
            }
        }
    }

    override fun willRender(canvas: Canvas) {
        if (autoAdjustTextColor && !isMasked) {
            // Only a pure white RGB (sum 765) gets black text; alpha is ignored, so 0xFFFEFFFF,
            // with a sum of 764, already gets white.
            if (Color.red(backgroundColor) + Color.green(backgroundColor) + Color.blue(backgroundColor) == 255 * 3) {
                attributes.textColor = Color.BLACK
            } else {
                attributes.textColor = Color.WHITE
            }
        }

        if (!isMasked && !isUsedInInvertedLayout) {
            image?.let {
                val paint = Paint().apply {
                    isAntiAlias = true
                    isFilterBitmap = true

                    setTintColorFilter(backgroundColor)
                }

                canvas.drawImage(it, frame, paint, ImageDrawMode.FIT, capInsets)
            }
        }
    }

    override fun didRender(canvas: Canvas) {
        super.didRender(canvas)
        if (isMasked || isUsedInInvertedLayout) {
            image?.let {
                val paint = Paint().apply {
                    isAntiAlias = true
                    isFilterBitmap = true

                    setTintColorFilter(backgroundColor)
                    // SRC_OUT keeps the image only where the canvas is still transparent, so
                    // content already drawn there becomes a hole in it.
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                }

                canvas.drawImage(it, frame, paint, ImageDrawMode.FIT, capInsets)
            }
        }
    }
}
