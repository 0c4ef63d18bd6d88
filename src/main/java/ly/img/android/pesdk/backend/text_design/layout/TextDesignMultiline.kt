/*
 * A text-design layout that upper-cases its input and builds every row as an unmasked multiline
 * row whose horizontal alignment is picked pseudo-randomly. It extends TextDesignMasked, reports a
 * non-square layout, and rebuilds from a Parcel through CREATOR, which calls the Parcel
 * constructor.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMultiline
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignMultiline : TextDesignMasked {

    companion object {
        @JvmField
        val ID = "imgly_text_design_multiline"
        private val DEFAULT_FONT_IDENTIFIERS = listOf("imgly_font_abril_fatface_regular")

        /**
         * Only horizontal alignments that a row can take; kept private and not read here.
         */
        private val VALID_ALIGNMENTS = arrayOf(
                Paint.Align.LEFT,
                Paint.Align.CENTER,
                Paint.Align.RIGHT
        )

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignMultiline> = object : Parcelable.Creator<TextDesignMultiline> {
            override fun createFromParcel(source: Parcel): TextDesignMultiline {
                return TextDesignMultiline(source)
            }

            override fun newArray(size: Int): Array<TextDesignMultiline?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * The no-argument constructor delegates to the ID and the single default font.
     */
    @Suppress("unused")
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor(parcel: Parcel) : super(parcel)

    override val squareLayout: Boolean get() {
        return false
    }

    /**
     * The superclass transformation runs first, and its result is then upper-cased using the
     * default locale.
     */
    override fun modifiedText(inputText: String): String {
        return super.modifiedText(inputText).toUpperCase()
    }

    override fun randomLayoutRow(words: Words, index: Int,
                                 width: Float, attributes: TextDesignAttributes)
            : TextDesignRow {
        // The chosen alignment is written into the passed attributes before the row is built, so
        // the row sees it and the caller's attributes keep that value afterwards.
        attributes.alignment = pseudoRandomAlignment.get()
        return TextDesignRowMultiline(words, width, attributes, null, MultiRect.obtainEmpty(),
                null, -1, 0f, true).apply {
            // Each row keeps its own text color and is drawn without a mask.
            autoAdjustTextColor = false
            setMasked(false)
        }
    }
}
