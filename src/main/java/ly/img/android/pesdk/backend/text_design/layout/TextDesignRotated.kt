/*
 * A text design that upper-cases its text, lays out each line as a single row sheared by a shared
 * angle, and frames the stack with one form row above and one below. Each form row's shape comes
 * from a pseudo-random pick over all FormType values. Both constructors set the same tight line
 * spacing, a top inset of 0.1 and zero insets on the other sides.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.model.row.shearing.TextDesignRowForm
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignRotated : TextDesign {

    companion object {
        @JvmField
        val ID = "imgly_text_design_rotated"
        private val DEFAULT_FONT_IDENTIFIERS = listOf("imgly_font_campton_bold")

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignRotated> = object : Parcelable.Creator<TextDesignRotated> {
            override fun createFromParcel(source: Parcel): TextDesignRotated {
                return TextDesignRotated(source)
            }

            override fun newArray(size: Int): Array<TextDesignRotated?> {
                return arrayOfNulls(size)
            }
        }
        /**
         * The shear shared by every text row and both form rows, so the whole stack leans by the
         * same amount.
         */
        const val shearingAngle = -0.1f
    }

    /**
     * Each get() picks one FormType, so the top and bottom form rows are chosen independently and
     * may or may not match.
     */
    private var pseudoRandomRowType: PseudoArrayRandom<TextDesignRowForm.FormType> =
            PseudoArrayRandom { TextDesignRowForm.FormType.values() }.alsoAddTo(seedPool)

    @Suppress("unused")
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
        // 1/120 is about 0.0083 of the relevant size, which keeps lines tightly packed.
        relativeLineSpacing = 1f / 120f
        relativeInsets.apply {
            top = 0.1f
            left = 0f
            bottom = 0f
            right = 0f
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        relativeLineSpacing = 1f / 120f
        relativeInsets.apply {
            top = 0.1f
            left = 0f
            bottom = 0f
            right = 0f
        }
    }

    override fun modifiedText(inputText: String): String {
        return super.modifiedText(inputText).toUpperCase()
    }

    override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        return TextDesignRowSingle(words, width, attributes).apply {
            // The qualified name is needed because, inside apply, a bare shearingAngle would
            // resolve to the row's own property.
            shearingAngle = TextDesignRotated.shearingAngle
        }
    }

    override fun layoutRows(lines: ArrayList<Words>, width: Float): List<TextDesignRow> {
        // The result is treated as mutable so that the two form rows can be inserted in place;
        // super.layoutRows must return a list that supports add.
        val list = super.layoutRows(lines, width) as MutableList<TextDesignRow>
        // Both form rows use this fixed height, whatever the width.
        val height = 30f

        // Each form row is laid out right after it is built and before it joins the list.
        val first = TextDesignRowForm(width, height, shearingAngle, pseudoRandomRowType.get())
        first.layout()
        val last = TextDesignRowForm(width, height, shearingAngle, pseudoRandomRowType.get())
        last.layout()
        // Index 0 places the first form row above all text rows, and the last is appended below
        // them. For example, three text lines produce five rows: form, three text rows, form.
        list.add(0, first)
        list.add(last)
        return list
    }
}
