/*
 * Builds a masked speech-bubble design whose rows are non-square, top-aligned multiline rows on a
 * bubble image. For each row, randomLayoutRow picks a row type from rowTypes(words) through a
 * seeded PseudoRandom. It sets the alignment and line spacing on the given attributes, then builds
 * the row from the chosen type's image, insets, cap insets, fit mode and minimum height. isMasked,
 * rowTypes and alignment are open hooks, so subclasses can change the masking choice, the
 * candidate bubbles or the alignment without rewriting the row construction.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMultiline
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignMaskedSpeechBubble : TextDesignMasked {

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    /**
     * Unlike a list picker, this one gets its candidate list at each call, so rowTypes may return
     * a different list per row.
     */
    private val pseudoRandomRowType = PseudoRandom().alsoAddTo(seedPool)

    /**
     * By default, each call draws the next value from the inherited masked picker, so it advances
     * that sequence once per row.
     */
    open fun isMasked(): Boolean {
        return pseudoRandomIsMasked.get()
    }

    /**
     * Receives the row's words so that overrides can choose bubbles based on the content. The
     * default ignores them and always offers speechBubble1 and speechBubble3.
     */
    open fun rowTypes(words: Words): List<RowType> = possibleRowTypes

    /**
     * Turns off the square layout, so rows keep the height the multiline row computes.
     */
    override val squareLayout: Boolean get() = false

    open fun alignment(): Paint.Align = Paint.Align.LEFT

    override fun randomLayoutRow(
        words: Words,
        index: Int,
        width: Float,
        attributes: TextDesignAttributes
    ): TextDesignRow {
        val randomRowType = pseudoRandomRowType.pickNext(rowTypes(words))

        // Writes onto the caller's attributes object, so the alignment and line spacing stay set
        // after this row is built.
        attributes.alignment = alignment()
        attributes.lineSpacing = 0.9f

        val image = randomRowType.image
        val insets = randomRowType.insets(width)
        val capInsets = randomRowType.capInsets
        // The minimum height scales with the row width. For example, with a ratio of 0.5 and a
        // width of 200, the row is at least 100 tall.
        val minimumHeight = randomRowType.minimumHeightRatio * width

        return TextDesignRowMultiline(
            words = words,
            width = width,
            attributes = attributes,
            image = image,
            imageInsets = insets,
            capInsets = capInsets,
            backgroundColor = -1,
            sizeToFitContent = randomRowType.sizeToFitContent,
            lineSpacing = 1.0f,
            minimumHeight = minimumHeight,
            topAlignText = true
        ).also { it.setMasked(isMasked()) }
    }

    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val ID = "imgly_text_design_masked_speech_bubble"

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
            "imgly_font_roboto_black",
            "imgly_font_roboto_light",
            "imgly_font_roboto_black_italic",
            "imgly_font_roboto_light_italic"
        )

        private val possibleRowTypes = listOf(
            RowType.speechBubble1, RowType.speechBubble3
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignMaskedSpeechBubble> {
            override fun createFromParcel(source: Parcel) = TextDesignMaskedSpeechBubble(source)

            override fun newArray(size: Int): Array<TextDesignMaskedSpeechBubble?> =
                arrayOfNulls(size)
        }
    }
}
