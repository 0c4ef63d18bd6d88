/*
 * Draws every row type to a bitmap in campton_bold and blue text and checks that each leaves ink.
 * It then checks the single row's width and height against the font's ink bounds. It also checks
 * that a masked row keeps its insets free, cuts the text out of its image and fills its background
 * color.
 */
package ly.img.android.pesdk.backend.text_design.model.row.defaults

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.TestHost
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.block.TextDesignRowTriple
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowSingleImage
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMasked
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMultiline
import ly.img.android.pesdk.backend.text_design.model.row.shearing.TextDesignRowForm
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.requireAssetById
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextDesignRowTest {

    private val font = TestHost.stateHandler().getStateModel(AssetConfig::class.java).requireAssetById<FontAsset>("imgly_font_campton_bold")
    private val words = Words(listOf("Sunny", "days", "ahead"))
    private fun attributes() = TextDesignAttributes(font).apply { textColor = Color.BLUE }
    private val image = ImageSource.create(R.drawable.imgly_text_design_asset_black_background)

    /** Lays the row out, draws it like the renderer does and returns the bitmap. */
    private fun draw(row: TextDesignRow): Bitmap {
        row.layout()
        // The width is truncated and the height rounded up, so a fractional last pixel row is
        // kept.
        val bitmap = Bitmap.createBitmap(row.size.width.toInt(), Math.ceil(row.size.height.toDouble()).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // willRender, render and didRender run in that order on the same canvas.
        row.willRender(canvas)
        row.render(canvas)
        row.didRender(canvas)
        return bitmap
    }

    /**
     * Counts pixels with any alpha; a new ARGB_8888 bitmap starts fully transparent, so only drawn
     * pixels count.
     */
    private fun Bitmap.drawn() = (0 until width).sumOf { x -> (0 until height).count { y -> Color.alpha(getPixel(x, y)) > 0 } }

    @Test
    fun everyRowTypeDraws() {
        // One row of each kind at width 400, plus a 400×40 form row for every FormType.
        val rows = listOf(
            TextDesignRowSingle(words, 400f, attributes()),
            TextDesignRowTriple(words, 400f, attributes(), TextDesignRowTriple.Orientation.right),
            TextDesignRowMasked(words, 400f, attributes(), image, MultiRect.obtain(40f, 10f, 40f, 10f), null, Color.RED),
            TextDesignRowMultiline(words, 400f, attributes().apply { alignment = Paint.Align.RIGHT }, image, MultiRect.obtain(40f, 10f, 40f, 10f), null, -1),
            TextDesignRowSingleImage(400f, 100f),
            TextDesignRowImage(words, 400f, attributes(), TextDesignRowSingleImage.decorative1, TextDesignRowSingleImage.decorative2)
        ) + TextDesignRowForm.FormType.values().map { TextDesignRowForm(400f, 40f, 0f, it) }
        rows.forEach { row ->
            val bitmap = draw(row)
            // Each row must be taller than 5 pixels and leave more than 300 pixels with alpha.
            assertTrue(row.javaClass.simpleName, bitmap.height > 5 && bitmap.drawn() > 300)
        }
    }

    @Test
    fun singleRowFitsTheWidthBetweenTheInsets() {
        val row = TextDesignRowSingle(words, 400f, attributes())
        row.layout()
        val frame = row.elements!!.single().frame
        val ink = DrawableFont(font).boundsOf("Sunny days ahead", 1000f)
        // The text spans the full 400, and the height follows the ink aspect: an aspect of 4 gives
        // 400 / 4 = 100.
        assertEquals(400f, frame.width(), 0.01f)
        assertEquals(400f / ink.aspect(), row.size.height, 0.01f)

        // A masked row keeps its insets free and cuts the text out of its image.
        val masked = TextDesignRowMasked(words, 400f, attributes(), image, MultiRect.obtain(40f, 10f, 40f, 10f), null, Color.RED)
        val bitmap = draw(masked)
        val text = masked.elements!!.single().frame
        assertEquals(320f, text.width(), 0.01f)
        assertEquals(20f + 320f / ink.aspect(), masked.size.height, 0.01f)
        val inside = (text.left.toInt() until text.right.toInt()).flatMap { x -> (text.top.toInt() until text.bottom.toInt()).map { y -> bitmap.getPixel(x, y) } }
        // More than a fifth of the text frame is fully transparent, where the text is cut out of
        // the image.
        assertTrue(inside.count { Color.alpha(it) == 0 } > inside.size / 5)
        // No pixel there has the blue text color.
        assertTrue(inside.none { it == Color.BLUE })
        // x = 10 lies in the 40-wide left inset, where the red background shows.
        assertEquals(Color.RED, bitmap.getPixel(10, bitmap.height / 2))
    }
}
