/*
 * Defines a text design row that lays out no words and paints one tinted image at a given height.
 * The constructor passes an empty Words and the dummy attributes up to TextDesignRow, then sets
 * the row height itself. calculateLayoutElements yields a single empty-text element over
 * textFrame. render draws the image into that same frame, tinted with the attributes' text color.
 * The companion's drawable-backed sources can be passed as the image, and decorative1 is the
 * default.
 */
package ly.img.android.pesdk.backend.text_design.model.row.image

import android.graphics.Canvas
import android.graphics.Paint

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

/**
 * This row is used to show only a given image with a given height.
 */
open class TextDesignRowSingleImage constructor(width: Float,
                                                height: Float,
                                                protected var image: ImageSource = decorative1,
                                                protected var drawingModeAspectFit: Boolean = false) : TextDesignRow(
        Words(), width, TextDesignAttributes.DUMMY
) {
    /**
     * The superclass call receives no height, so the given height is written into size here.
     */
    init {
        this.size.height = height
    }

    /**
     * Returns one element with empty text so the row still takes part in layout; its rect is
     * obtained from textFrame and it uses the attributes' font.
     */
    override fun calculateLayoutElements(): List<TextDesignElement> {
        return arrayListOf(TextDesignElement("", MultiRect.obtain(textFrame), attributes.font))
    }

    override fun render(canvas: Canvas) {
        val paint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true

            setTintColorFilter(attributes.textColor)
        }

        // A true drawingModeAspectFit selects ImageDrawMode.CENTER and false selects FIT; the
        // paint's color filter tints the image with attributes.textColor.
        canvas.drawImage(image, textFrame, paint, if (drawingModeAspectFit) ImageDrawMode.CENTER else ImageDrawMode.FIT)
    }


    companion object {
        /**
         * Image from assets
         */
        @JvmField
        val decorative1: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_01)

        /**
         * Image from assets
         */
        @JvmField
        val decorative2: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_02)

        /**
         * Image from assets
         */
        @JvmField
        val decorative3: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_05)

        /**
         * Image from assets
         */
        @JvmField
        val decorative4: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_06)

        /**
         * Image from assets
         */
        @JvmField
        val celebrate1: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_03)

        /**
         * Image from assets
         */
        @JvmField
        val celebrate2: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_04)

        /**
         * Image from assets
         */
        @JvmField
        val celebrate3: ImageSource = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_05)
    }
}
