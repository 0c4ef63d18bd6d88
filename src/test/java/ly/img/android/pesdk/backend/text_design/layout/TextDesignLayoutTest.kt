/*
 * Lays out every text design through its own StateHandler at width 1000 and checks what each seed
 * decides. It checks that a seed always gives the same layout and that different seeds differ. It
 * also checks how words are broken into lines, which rows are masked, framed or image rows, and
 * which fonts and letter case the rows use. The parcel test reuses the companion's designs, layout
 * and signature helpers and compares layouts by the same strings.
 */
package ly.img.android.pesdk.backend.text_design.layout

import ly.img.android.pesdk.backend.text_design.TestHost
import ly.img.android.pesdk.backend.text_design.layout.legacy.TextDesignBlocksLight_V3_5_0
import ly.img.android.pesdk.backend.text_design.layout.legacy.TextDesignSunshine_V3_5_0
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowSingleImage
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMasked
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMultiline
import ly.img.android.pesdk.backend.text_design.model.row.shearing.TextDesignRowForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextDesignLayoutTest {

    companion object {
        const val TEXT = "Have a wonderful day at the sea with all our good friends"

        /**
         * Returns new instances on every call, because layout binds a StateHandler and a seed to
         * the design it is given.
         */
        fun designs(): List<TextDesign> = listOf(
            TextDesignBlocks(), TextDesignBlocksLight(), TextDesignCelebrateSimple(), TextDesignEqualWidth(),
            TextDesignMasked(), TextDesignMaskedBadge(), TextDesignMaskedSpeechBubble(), TextDesignMultiline(),
            TextDesignParticles(), TextDesignRotated(), TextDesignSunshine(), TextDesignBlocksLight_V3_5_0(),
            TextDesignSunshine_V3_5_0()
        )

        /**
         * The handler is bound before the seed is set and the layout generated; each call binds a
         * fresh handler to the design.
         */
        fun layout(design: TextDesign, seed: Long, text: String = TEXT): TextDesignLayoutData {
            design.bindStateHandler(TestHost.stateHandler())
            design.setSeed(seed)
            return design.generateLayoutData(text, 1000f)
        }

        /** Everything a layout decides: row kinds, sizes, fonts, texts and frames. */
        fun signature(data: TextDesignLayoutData): String = data.rows.joinToString("\n") { row ->
            "${row.javaClass.simpleName} ${row.size} ${row.attributes.font.id} ${row.attributes.alignment} " +
                "${(row as? TextDesignRowMasked)?.isMasked} ${row.shearingAngle} " +
                row.elements.orEmpty().joinToString { "${it.text}@${it.frame}" }
        } + "\n${data.background?.javaClass?.simpleName} ${data.size}"

        /**
         * Keeps rows with at least one non-empty element text; rows with null elements count as
         * having none.
         */
        private fun textRows(data: TextDesignLayoutData) = data.rows.filter { it.elements.orEmpty().any { e -> e.text.isNotEmpty() } }

        private fun fontsOf(rows: List<TextDesignRow>) = rows.map { it.attributes.font.id }
    }

    @Test
    fun everyDesignLaysOutTheSameForTheSameSeed() {
        designs().forEach { design ->
            val name = design.javaClass.simpleName
            // Seed 7 is laid out three times on the same design object, so a match also shows that
            // a layout does not carry state over into the next.
            val first = signature(layout(design, 7))
            assertTrue(name, layout(design, 7).rows.isNotEmpty())
            assertEquals(name, first, signature(layout(design, 7)))
            // At least two distinct signatures among seeds 1 to 8 show that the seed changes the
            // result.
            assertTrue(name, (1L..8L).map { signature(layout(design, it)) }.toSet().size > 1)
        }
    }

    @Test
    fun linesKeepTheWordsInOrderWithoutShortLines() {
        val words = TEXT.split(" ")
        (1L..20L).forEach { seed ->
            val lines = layout(TextDesignRotated(), seed, "Have a\twonderful\nday at the sea with all our good friends").lines
            assertEquals(words.map { it.uppercase() }, lines.flatten())
            // ceil(sqrt(12)) = 4 lines, up to 40% more, less the merged short ones.
            assertTrue(lines.size in 2..5)
            // After short lines are merged, no line has fewer than three characters, for all 20
            // seeds.
            assertTrue(lines.all { it.countNumberOfCharacters() >= 3 })
        }
        // Single letters are merged until every line holds three characters; one short line stays.
        (1L..20L).forEach { seed ->
            val lines = layout(TextDesignRotated(), seed, "a b c d e f g h i j").lines
            // All ten one-letter words still appear, in order, after merging.
            assertEquals("ABCDEFGHIJ".map { it.toString() }, lines.flatten())
            assertTrue(lines.toString(), lines.all { it.countNumberOfCharacters() >= 3 })
        }
        // "ab" is a single two-character word with nothing to merge with, so it forms the only
        // line.
        assertEquals(listOf(listOf("AB")), layout(TextDesignRotated(), 1, "ab").lines)
    }

    @Test
    fun blocksMaskOneRowAtMostPerLayout() {
        val blocks = TextDesignBlocks()
        val masked = (1L..30L).map { seed -> layout(blocks, seed).rows.count { it is TextDesignRowMasked } }
        // Each layout has zero or one masked row, and more than five of the 30 seeds have one, so
        // masking does happen.
        assertTrue(masked.toString(), masked.all { it <= 1 } && masked.count { it == 1 } > 5)
        // The celebrate design masks with its own banderoles, in their font.
        val celebrate = (1L..30L).flatMap { seed -> layout(TextDesignCelebrateSimple(), seed).rows.filterIsInstance<TextDesignRowMasked>() }
        assertTrue(celebrate.isNotEmpty())
        // Every masked row from all 30 seeds uses the rasa_500 font id.
        assertEquals(setOf("imgly_font_rasa_500"), celebrate.map { it.attributes.font.id }.toSet())
    }

    @Test
    fun equalWidthUsesTheScriptFontAtMostOnce() {
        val design = TextDesignEqualWidth()
        var scriptRows = 0
        (1L..30L).forEach { seed ->
            val rows = layout(design, seed).rows
            val script = rows.filter { it.attributes.font.id == "imgly_font_petit_formal_script" }
            // The script font appears on at most one row per layout; its text is lowercase, while
            // every other row is uppercase.
            assertTrue(script.size <= 1)
            script.forEach { assertEquals(it.elements!![0].text, it.elements!![0].text.lowercase()) }
            (rows - script).forEach { assertEquals(it.elements!![0].text, it.elements!![0].text.uppercase()) }
            scriptRows += script.size
        }
        // Over 30 seeds the script font shows up on more than five rows, so the at-most-once rule
        // is not met simply by never using it.
        assertTrue(scriptRows > 5)
    }

    @Test
    fun formAndImageRowsFrameTheText() {
        (1L..10L).forEach { seed ->
            listOf(TextDesignBlocksLight(), TextDesignRotated()).forEach {
                val rows = layout(it, seed).rows
                // In both designs the form rows are exactly the first and last rows, with none
                // between them.
                assertTrue(rows.first() is TextDesignRowForm && rows.last() is TextDesignRowForm)
                assertTrue(rows.subList(1, rows.size - 1).none { row -> row is TextDesignRowForm })
            }
            // Rotated shears every row by the same angle.
            assertTrue(layout(TextDesignRotated(), seed).rows.all { it.shearingAngle == -0.1f })

            val sunshine = layout(TextDesignSunshine(), seed).rows
            assertTrue(sunshine.first() is TextDesignRowSingleImage && sunshine.last() is TextDesignRowSingleImage)
            // Sunshine opens and closes with a single image row and holds at most one
            // TextDesignRowImage.
            assertTrue(sunshine.count { it is TextDesignRowImage } <= 1)

            val particles = layout(TextDesignParticles(), seed).rows
            assertTrue(particles.none { it is TextDesignRowSingleImage })
            // Particles never uses single image rows and never starts or ends with an image row,
            // yet the sum below shows that image rows do occur.
            assertTrue(particles.first() !is TextDesignRowImage && particles.last() !is TextDesignRowImage)

            val celebrate = TextDesignCelebrateSimple()
            // The && evaluates the layout first, so containsImage is read after layout.
            assertTrue(layout(celebrate, seed).rows.first() is TextDesignRowSingleImage && celebrate.containsImage)
        }
        val imageRows = (1L..20L).sumOf { seed -> layout(TextDesignParticles(), seed).rows.count { it is TextDesignRowImage } }
        assertTrue(imageRows > 0)
    }

    @Test
    fun sunshineShortRowsKeepToTheirFonts() {
        (1L..20L).forEach { seed ->
            textRows(layout(TextDesignSunshine(), seed, "go to the sea and see it now or in a day")).forEach { row ->
                val chars = row.elements!![0].text.count { it != ' ' }
                // Rows of one to three letters (spaces not counted) must use permanent_marker, and
                // four-letter rows must not use montserrat_light.
                if (chars <= 3) assertTrue(row.attributes.font.id, row.attributes.font.id == "imgly_font_permanent_marker")
                if (chars == 4) assertNotEquals("imgly_font_montserrat_light", row.attributes.font.id)
            }
        }
    }

    @Test
    fun eachDesignKeepsItsCaseAndRowShape() {
        // single() fails unless the masked design gives exactly one row; its text is the whole
        // input lowercased, and its size is square.
        val masked = layout(TextDesignMasked(), 3).rows.single() as TextDesignRowMultiline
        assertEquals(TEXT.lowercase(), masked.elements!![0].text)
        assertEquals(masked.size.width, masked.size.height)
        val badge = layout(TextDesignMaskedBadge(), 3).rows.single()
        assertEquals(badge.size.width, badge.size.height)
        val multiline = layout(TextDesignMultiline(), 3).rows.single() as TextDesignRowMultiline
        assertEquals(TEXT.uppercase(), multiline.elements!![0].text)
        // Multiline keeps the whole text uppercase in one unmasked row that is not square.
        assertTrue(!multiline.isMasked && multiline.size.height != multiline.size.width)
        // Every TextDesignRowSingle of Rotated uses campton_bold.
        assertEquals(setOf("imgly_font_campton_bold"), fontsOf(layout(TextDesignRotated(), 3).rows.filterIsInstance<TextDesignRowSingle>()).toSet())
        // Blocks uppercases every text element of its text rows.
        assertTrue(textRows(layout(TextDesignBlocks(), 3)).all { row -> row.elements!!.all { it.text == it.text.uppercase() } })
    }
}
