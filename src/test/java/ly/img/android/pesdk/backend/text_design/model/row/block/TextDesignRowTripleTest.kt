/*
 * Lays out a TextDesignRowTriple of four words in a 1000-wide row, for both orientations. It
 * checks how the words split into two stacked lines and one single line, where each line sits, and
 * that each keeps its ink aspect.
 */
package ly.img.android.pesdk.backend.text_design.model.row.block

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.text_design.TestHost
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.requireAssetById
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextDesignRowTripleTest {

    private val font = TestHost.stateHandler().getStateModel(AssetConfig::class.java).requireAssetById<FontAsset>("imgly_font_campton_bold")

    /**
     * Each call builds and lays out a fresh row in campton_bold at width 1000.
     */
    private fun layout(orientation: TextDesignRowTriple.Orientation) =
        TextDesignRowTriple(Words(listOf("ONE", "TWO", "THREE", "FOUR")), 1000f, TextDesignAttributes(font), orientation).apply { layout() }

    @Test
    fun twoStackedLinesBesideTheThirdFillTheRow() {
        val row = layout(TextDesignRowTriple.Orientation.left)
        val (top, bottom, single) = row.elements!!
        // The first two words become the stacked pair, and the remaining words form the single
        // line.
        assertEquals(listOf("ONE", "TWO", "THREE FOUR"), row.elements!!.map { it.text })
        // The stacked pair shares one width, sits at the left and is as high as the single line.
        assertEquals(0f, top.frame.left, 0.01f)
        assertEquals(top.frame.width(), bottom.frame.width(), 0.01f)
        assertEquals(single.frame.height(), bottom.frame.bottom, 0.01f)
        // A 20-unit gap separates the pair from the single line, which ends at the right edge.
        assertEquals(top.frame.right + 20f, single.frame.left, 0.01f)
        assertEquals(1000f, single.frame.right, 0.01f)
        assertEquals(single.frame.height() * 1.05f, row.size.height, 0.01f)
        // Each line keeps the aspect of its ink and fills its frame.
        row.elements!!.forEach {
            // The aspect comes from the font's ink bounds at size 1000 and is compared with the
            // frame's width over height.
            assertEquals(DrawableFont(font).boundsOf(it.text, 1000f).aspect(), it.frame.width() / it.frame.height(), 0.001f)
            assertEquals(true, it.shouldFill)
        }

        // Right: the single line comes first in the text and stands at the left.
        val right = layout(TextDesignRowTriple.Orientation.right).elements!!
        // ONE is the single line: it is listed last yet placed at x = 0, while the stacked pair
        // ends at the right edge, 1000.
        assertEquals(listOf("TWO", "THREE FOUR", "ONE"), right.map { it.text })
        assertEquals(0f, right[2].frame.left, 0.01f)
        assertEquals(1000f, right[0].frame.right, 0.01f)
    }
}
