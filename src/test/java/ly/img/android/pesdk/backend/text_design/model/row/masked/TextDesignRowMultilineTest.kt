/*
 * Fits a long text into a TextDesignRowMultiline with insets 50, 80, 50, 60 inside a 1000-wide
 * row. It checks where the text frame lands for each alignment, with top alignment, with the row
 * sized to its content, and with a different line spacing.
 */
package ly.img.android.pesdk.backend.text_design.model.row.masked

import android.graphics.Paint
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.text_design.TestHost
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.requireAssetById
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextDesignRowMultilineTest {

    private val font = TestHost.stateHandler().getStateModel(AssetConfig::class.java).requireAssetById<FontAsset>("imgly_font_roboto_black")
    private val text = Words(listOf("a text long enough to be broken into several lines"))

    private fun row(alignment: Paint.Align, lineSpacing: Float = 1f, topAlignText: Boolean = false, sizeToFit: Boolean = false) =
        TextDesignRowMultiline(
            text, 1000f, TextDesignAttributes(font, alignment), null, MultiRect.obtain(50f, 80f, 50f, 60f),
            backgroundColor = -1, sizeToFitContent = sizeToFit, lineSpacing = lineSpacing, topAlignText = topAlignText
        ).apply {
            // Without size-to-fit, the height is fixed at 1000 before layout; with it, layout sets
            // the height.
            if (!sizeToFit) size.height = 1000f
            layout()
        }

    @Test
    fun textIsFittedIntoTheInsetFrame() {
        // Paint.Align lists LEFT, CENTER and RIGHT in that order, so frames[0] is left, frames[1]
        // center and frames[2] right.
        val frames = Paint.Align.values().map { row(it).elements!!.single().frame }
        frames.forEach {
            // 95% of the inner width, in lines of about the inner aspect.
            assertEquals(855f, it.width(), 0.5f)
            assertTrue(it.height() > 600f && it.left >= 50f && it.right <= 950f)
        }
        // The alignment places the 45 units left over: the frame starts at 50 for left, 50 + 22.5
        // for center and 50 + 45 for right.
        listOf(50f, 72.5f, 95f).forEachIndexed { i, left -> assertEquals(left, frames[i].left, 0.5f) }
        // Left anchors at the bottom inset, center in the middle, right at the top inset.
        assertEquals(80f, frames[2].top, 0.01f)
        // The center frame sits at 500, half of the 1000 height; the left frame ends at 1000 − 60
        // = 940.
        assertEquals(500f, frames[1].centerY(), 0.01f)
        assertEquals(1000f - 60f, frames[0].bottom, 0.01f)

        // Top alignment puts the text below the top inset whatever the alignment.
        assertEquals(80f, row(Paint.Align.LEFT, topAlignText = true).elements!!.single().frame.top, 0.01f)
        val fitted = row(Paint.Align.LEFT, topAlignText = true, sizeToFit = true)
        assertEquals(80f, fitted.elements!!.single().frame.top, 0.01f)
        // The fitted height is the top inset plus the text height plus the bottom inset; for
        // example, text 300 high gives 440.
        assertEquals(80f + fitted.elements!!.single().frame.height() + 60f, fitted.size.height, 0.01f)

        // The line spacing reaches the text layout.
        assertNotEquals(frames[0].height(), row(Paint.Align.LEFT, lineSpacing = 0.7f).elements!!.single().frame.height(), 1f)
    }
}
