/*
 * Renders text designs and their backgrounds into bitmaps under Robolectric and checks the result
 * through pixel alpha and colour. The draw helper builds one renderer layout from TEXT and sizes
 * the bitmap by the renderer's aspect. It then draws once for each colour and returns only the
 * last drawing. Each test checks one thing: that inverted output mirrors normal output, that drawn
 * rows leave the insets free, and that backgrounds stay out of the text area.
 */
package ly.img.android.pesdk.backend.text_design.renderer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.TestHost
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth
import ly.img.android.pesdk.backend.text_design.layout.TextDesignLayoutTest.Companion.TEXT
import ly.img.android.pesdk.backend.text_design.layout.TextDesignLayoutTest.Companion.designs
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignEqualWidthBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundBrush
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundCircle
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundTriangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextDesignRendererTest {

    /**
     * Color.rgb makes this fully opaque, so inverted pixels can be compared to it exactly.
     */
    private val color = Color.rgb(200, 30, 60)

    private fun draw(design: TextDesign, inverted: Boolean, width: Int = 400, colors: List<Int> = listOf(color)): Bitmap {
        val renderer = TextDesignRenderer(TestHost.stateHandler())
        renderer.createLayout(design, TEXT, 5)
        // The aspect is width over height, so the height is width divided by aspect and rounded;
        // an aspect of 2 at width 400 gives 400x200.
        val bitmap = Bitmap.createBitmap(width, Math.round(width / renderer.calculateAspect()), Bitmap.Config.ARGB_8888)
        // Every colour clears the bitmap and redraws the same layout, so only the last colour is
        // left in the result.
        colors.forEach {
            bitmap.eraseColor(Color.TRANSPARENT)
            renderer.drawToCanvas(Canvas(bitmap), width.toFloat(), it, inverted)
        }
        return bitmap
    }

    /**
     * Reads the pixels row by row, so pixel (x, y) is at index y * width + x, the same index in
     * both arrays being compared.
     */
    private fun Bitmap.pixels() = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }

    /** Rows of the bitmap holding any drawn pixel in the given columns. */
    private fun Bitmap.drawnRows(columns: IntRange) = (0 until height).filter { y -> columns.any { x -> Color.alpha(getPixel(x, y)) > 0 } }

    @Test
    fun everyDesignDrawsNormalAndInverted() {
        designs().forEach { design ->
            val name = design.javaClass.simpleName
            val normal = draw(design, false).pixels()
            val inverted = draw(design, true).pixels()
            assertTrue(name, normal.count { Color.alpha(it) > 0 } > 500)
            // Inverted: the colour wherever nothing is drawn, holes where the drawing is.
            assertTrue(name, normal.indices.filter { Color.alpha(normal[it]) == 0 }.all { inverted[it] == color })
            val opaque = normal.indices.filter { Color.alpha(normal[it]) == 255 }
            // At least half of the pixels that are fully opaque in the normal drawing must be
            // fully transparent in the inverted one.
            assertTrue(name, opaque.count { Color.alpha(inverted[it]) == 0 } >= opaque.size / 2)
            assertTrue(name, inverted.count { Color.alpha(it) == 0 } > 500)
        }
        // A second draw of the same layout, form rows included, takes the new colour.
        val redrawn = draw(TextDesignBlocksLight(), false, colors = listOf(color, Color.BLUE)).pixels()
        // No pixel may keep the first colour, which shows the second draw repainted everything.
        assertTrue(redrawn.none { it == color } && redrawn.count { it == Color.BLUE } > 500)
    }

    @Test
    fun theAspectHoldsTheRowsAndInsets() {
        // Equal width: insets of a tenth of the width on every side, where the background draws.
        val bitmap = draw(TextDesignEqualWidth(), false)
        // Columns 60 to 339 lie 20 px inside the 40 px insets of a 400 px wide bitmap.
        val rows = bitmap.drawnRows(60 until 340)
        // A gap is a pair of drawn rows with at least one undrawn row between them.
        val gaps = rows.zipWithNext().filter { (above, below) -> below > above + 1 }
        // Drawing must start again below the first gap near row 40 (400 / 10), within 3 px.
        assertEquals(40f, gaps.first().second.toFloat(), 3f)
        // The last gap must begin near 40 px above the bottom.
        assertEquals(bitmap.height - 40f, gaps.last().first + 1f, 3f)
    }

    @Test
    fun backgroundsDrawAroundTheInsets() {
        val backgrounds = TextDesignEqualWidthBackground.backgrounds.toList() +
            listOf(TextDesignParticlesBackgroundBrush(), TextDesignParticlesBackgroundCircle(), TextDesignParticlesBackgroundTriangle())
        backgrounds.forEach { background ->
            val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
            // Relative insets of 0.25 on a 400 px square are 100 px, so the text area runs from
            // 100 to 300.
            background.render(Canvas(bitmap), SizeValue(400f, 400f), MultiRect.obtain(0.25f, 0.25f, 0.25f, 0.25f), color, PseudoRandom(3))
            val pixels = bitmap.pixels()
            assertTrue(pixels.count { Color.alpha(it) > 0 } > 500)
            // Nothing inside the insets, where the text goes.
            assertTrue((101..298).all { x -> (101..298).all { y -> Color.alpha(bitmap.getPixel(x, y)) == 0 } })
        }
    }
}
