/*
 * Builds a variant of the blocks design with no masked rows, framing the inherited rows with two
 * decorative form rows. Overriding layoutRow makes every masked or unmasked request a single row,
 * while randomLayoutRow from the parent can still choose triple rows. layoutRows takes the
 * parent's rows and adds a long line on top and a long-and-short line below.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.model.row.shearing.TextDesignRowForm
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Design with centered lines and RowForms.
 *
 * @see TextDesignRowForm
 */
open class TextDesignBlocksLight : TextDesignBlocks {

    companion object {
        @JvmField
        val ID = "imgly_text_design_blocks_light"
        private val DEFAULT_FONT_IDENTIFIERS = listOf("imgly_font_sue_ellen_francisco")

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignBlocksLight> {
            override fun createFromParcel(source: Parcel) = TextDesignBlocksLight(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignBlocksLight>(size)
        }
    }

    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    /**
     * Ignores the requested type and never sets hasMaskedText, so no banderole is drawn.
     */
    override fun layoutRow(words: Words, type: TextMaskType, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        return TextDesignRowSingle(words, width, attributes)
    }

    override fun layoutRows(lines: ArrayList<Words>, width: Float): List<TextDesignRow> {
        // The inherited row list is extended in place instead of copied.
        val layoutElements = super.layoutRows(lines, width) as MutableList<TextDesignRow>

        // Sized from the width: for width 1000 the second argument is 32 here and 80 for the
        // bottom row.
        val firstRow = TextDesignRowForm(
                width, width * 0.032f,
                type = TextDesignRowForm.FormType.longLine
        ).apply { layout() }

        val lastRow = TextDesignRowForm(
                width, width * 0.08f,
                type = TextDesignRowForm.FormType.longAndShortLine
        ).apply { layout() }

        // Index 0 puts the form above the first text row, and the plain add puts the other one
        // after the last text row.
        layoutElements.add(0, firstRow)
        layoutElements.add(lastRow)
        return layoutElements
    }
}
