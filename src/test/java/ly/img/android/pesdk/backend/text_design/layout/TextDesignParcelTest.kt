/*
 * Writes each text design and banderole into a Parcel and reads it back through its CREATOR. It
 * then checks that the copy is the same class with the same id and lays out exactly like the
 * source for the same seeds, using the layout test's signature helpers.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.layout.TextDesignLayoutTest.Companion.designs
import ly.img.android.pesdk.backend.text_design.layout.TextDesignLayoutTest.Companion.layout
import ly.img.android.pesdk.backend.text_design.layout.TextDesignLayoutTest.Companion.signature
import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMasked
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextDesignParcelTest {

    /**
     * Reflection reads the public static CREATOR of the value's runtime class. getField also finds
     * one inherited from a superclass, and then the result may be of the superclass type, which
     * the class check in the first test catches.
     */
    private fun <T : Parcelable> roundTrip(value: T): T {
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            // Writing leaves the position at the end of the data; without rewinding, reading would
            // start past it.
            parcel.setDataPosition(0)
            @Suppress("UNCHECKED_CAST")
            val creator = value.javaClass.getField("CREATOR").get(null) as Parcelable.Creator<T>
            return creator.createFromParcel(parcel)
        } finally {
            // Recycled in finally, so the parcel is released even when reading throws.
            parcel.recycle()
        }
    }

    @Test
    fun everyDesignComesBackAndLaysOutTheSame() {
        designs().forEach { design ->
            val restored = roundTrip(design)
            assertSame(design.javaClass, restored.javaClass)
            assertEquals(design.id, restored.id)
            (1L..3L).forEach { seed ->
                assertEquals(design.javaClass.simpleName, signature(layout(design, seed)), signature(layout(restored, seed)))
            }
        }
    }

    @Test
    fun banderolesComeBackAndMaskTheSame() {
        // Banderoles are compared by equals, and their insets at size 500 must also match after
        // the trip.
        assertEquals(TextDesignBanderole.celebrate2, roundTrip(TextDesignBanderole.celebrate2))
        assertEquals(TextDesignBanderole.small.insets(500f), roundTrip(TextDesignBanderole.small).insets(500f))

        // A custom Blocks design with its own id, one font and one banderole checks that
        // constructor arguments survive the trip.
        val design = TextDesignBlocks("custom", listOf("imgly_font_roboto_light"), listOf(TextDesignBanderole.small))
        val restored = roundTrip(design)
        val masked = (1L..10L).flatMap { seed ->
            assertEquals(signature(layout(design, seed)), signature(layout(restored, seed)))
            layout(restored, seed).rows.filterIsInstance<TextDesignRowMasked>()
        }
        // Masked rows use campton_bold rather than the design's listed roboto_light, and at least
        // one of the ten seeds masks a row.
        assertTrue(masked.isNotEmpty() && masked.all { it.attributes.font.id == "imgly_font_campton_bold" })
    }
}
