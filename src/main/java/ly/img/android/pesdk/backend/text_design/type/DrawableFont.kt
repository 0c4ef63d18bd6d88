package ly.img.android.pesdk.backend.text_design.type

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.text_design.model.SizeValue

/**
 * The typeface of a font asset, with measuring.
 */
class DrawableFont(fontAsset: FontAsset) {

    /**
     * The typeface is read once, when this is constructed.
     */
    val font: Typeface = fontAsset.typeface

    /**
     * The size of the ink of the text (its tight glyph bounds) when it is drawn with the given
     * text height.
     */
    fun boundsOf(text: String, height: Float): SizeValue {
        val bounds = Rect()
        Paint().apply {
            typeface = font
            textSize = height
        }.getTextBounds(text, 0, text.length, bounds)
        // Rect sizes are whole pixels, so measuring at small heights loses precision.
        return SizeValue(bounds.width().toFloat(), bounds.height().toFloat())
    }
}
