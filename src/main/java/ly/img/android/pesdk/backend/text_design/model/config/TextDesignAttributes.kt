package ly.img.android.pesdk.backend.text_design.model.config

import android.graphics.Color
import android.graphics.Paint
import androidx.annotation.ColorInt
import ly.img.android.pesdk.backend.model.config.FontAsset

/**
 * How the text of a row is drawn.
 *
 * @param gravity the initial alignment.
 */
class TextDesignAttributes(var font: FontAsset, gravity: Paint.Align = Paint.Align.CENTER) {

    /**
     * This starts as gravity and may be changed later.
     */
    var alignment: Paint.Align = gravity

    @ColorInt
    var textColor: Int = Color.WHITE

    @ColorInt
    var tintColor: Int = Color.WHITE

    /** Line height factor of multi-line text. */
    var lineSpacing: Float = 1f

    companion object {
        /** Shared attributes of rows without text. */
        @JvmField
        val DUMMY = TextDesignAttributes(FontAsset("imgly_font_dummy", ""))
    }
}
