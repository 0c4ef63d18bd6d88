/*
 * Lays out each row of a masked badge design as a square, centered multiline row. Each row's badge
 * image is picked pseudo-randomly from four badge row types. The row-type picker is added to
 * seedPool. The masked state of each row comes from the inherited pseudoRandomIsMasked picker.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMultiline
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignMaskedBadge : TextDesignMasked {

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    /**
     * Picks from possibleRowTypes, the four badge types, and the picker is added to seedPool.
     */
    val pseudoRandomRowTypes: PseudoListRandom<RowType> =
        PseudoListRandom<RowType> { possibleRowTypes }.alsoAddTo(seedPool)

    override fun randomLayoutRow(
        words: Words,
        index: Int,
        width: Float,
        attributes: TextDesignAttributes
    ): TextDesignRow {

        // The row type is drawn before the row is built, and its image, insets and cap insets must
        // all come from this same pick.
        val randomRowType = pseudoRandomRowTypes.get()
        // Changes the attributes object passed in, so the caller's attributes end up centered as
        // well.
        attributes.alignment = Paint.Align.CENTER

        // The image insets scale with width through insets(width).
        return TextDesignRowMultiline(
            words = words,
            width = width,
            attributes = attributes,
            image = randomRowType.image,
            imageInsets = randomRowType.insets(width),
            capInsets = randomRowType.capInsets,
            backgroundColor = -1,
            lineSpacing = 0.9f
        ).also {
            // Setting height to width makes each row square. For example, a row of width 300 gets
            // height 300, whatever height its text needed.
            it.size.height = it.size.width
            it.setMasked(pseudoRandomIsMasked.get())
        }
    }

    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val ID = "imgly_text_design_masked_badge"

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
            "imgly_font_campton_bold"
        )

        private val possibleRowTypes = listOf(
            RowType.badge1, RowType.badge2, RowType.badge3, RowType.badge4
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignMaskedBadge> {
            override fun createFromParcel(source: Parcel) = TextDesignMaskedBadge(source)

            override fun newArray(size: Int): Array<TextDesignMaskedBadge?> = arrayOfNulls(size)
        }
    }
}
