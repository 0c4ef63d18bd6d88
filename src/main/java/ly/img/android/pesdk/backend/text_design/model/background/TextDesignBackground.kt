package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import androidx.annotation.ColorInt
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.model.SizeValue

/**
 * Draws behind the rows of a design, over the whole size; the rows lie inside the relative insets
 * (relative to the width).
 */
interface TextDesignBackground {
    /**
     * The random comes from the caller, so the caller's seed decides what is drawn.
     */
    fun render(canvas: Canvas, size: SizeValue, relativeInsets: MultiRect, @ColorInt color: Int, pseudoRandom: PseudoRandom)
}
