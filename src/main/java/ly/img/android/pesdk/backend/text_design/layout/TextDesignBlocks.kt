/*
 * Lays out text for a design in which each line becomes one row, with at most one row per layout
 * shown inside a banderole mask and all text uppercased. generateLayoutData clears hasMaskedText
 * before delegating, and randomLayoutRow then chooses a row type for each line from seeded
 * pseudo-random generators. Any masked request goes through layoutRow, which sets the flag on the
 * first masked row and turns every later masked request into a plain single row. Banderoles are
 * written to and read from a parcel after the superclass data, so both sides must keep that order.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.PseudoRangeRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.block.TextDesignRowTriple
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMasked
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.requireAssetById

/**
 * Design with centered lines.
 */
open class TextDesignBlocks : TextDesign {

    companion object {

        /**
         * Identifier of this text design, instanced with [TextDesignBlocks].
         */
        @JvmField
        val ID = "imgly_text_design_blocks"

        /**
         * Font identifiers passed to the superclass by the no-argument constructor.
         */
        private val DEFAULT_FONT_IDENTIFIERS = listOf("imgly_font_campton_bold")

        /**
         * Contains wording banderoles that are selectable by index.
         *
         * @see banderoles
         * @see TextDesignCelebrate
         */
        private val DEFAULT_BANDEROLES = listOf(
                TextDesignBanderole.rectangle,
                TextDesignBanderole.small
        )

        /**
         * Rebuilds the design through the parcel constructor, which reads banderoles after the
         * superclass fields.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignBlocks> {
            override fun createFromParcel(source: Parcel) = TextDesignBlocks(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignBlocks>(size)
        }
    }

    /** True once a row of the current layout is rendered in a mask. */
    protected var hasMaskedText: Boolean = false
    /** Random row type out of 3 for rows with less than 3 words. */
    private val pseudoRandomRowTypeLessThan3Words = PseudoRangeRandom { 0..2 }
            .alsoAddTo(seedPool)

    /** Random row type out of 4 for rows with 3 or more words. */
    private val pseudoRandomRowTypeMoreThan3Words = PseudoRangeRandom { 0..3 }
            .alsoAddTo(seedPool)

    /**
     * Contains wording banderoles that are selectable by index.
     *
     * @see TextDesignCelebrate
     */
    protected lateinit var banderoles: List<TextDesignBanderole>
    /**
     * The list is passed as a lambda because banderoles is a lateinit assigned only in the
     * constructor bodies, which run after this property initializer.
     */
    private val pseudoRandomBanderoles = PseudoListRandom { banderoles }
            .alsoAddTo(seedPool)

    override var background: TextDesignBackground? = null

    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS, DEFAULT_BANDEROLES)

    /**
     * Reads state in the order writeToParcel writes it: superclass data first, then the banderole
     * list.
     */
    constructor(parcel: Parcel) : super(parcel) {
        relativeInsets.set(0f, 0f, 0f, 0f)
        relativeLineSpacing = 0.008333334f
        banderoles = parcel.createTypedArrayList(TextDesignBanderole.CREATOR)!!
    }

    constructor(identifier: String, fonts: List<String>, banderoles: List<TextDesignBanderole> = DEFAULT_BANDEROLES) : super(identifier, fonts) {
        relativeInsets.set(0f, 0f, 0f, 0f)
        relativeLineSpacing = 0.008333334f
        this.banderoles = banderoles
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeTypedList(banderoles)
    }

    override fun modifiedText(inputText: String): String {
        return super.modifiedText(inputText).toUpperCase()
    }

    override fun generateLayoutData(text: String, width: Float): TextDesignLayoutData {
        // Resets the flag before delegating, so a mask placed during an earlier layout does not
        // block masking in this one.
        hasMaskedText = false
        return super.generateLayoutData(text, width)
    }

    override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        val rowType: TextMaskType
        if (words.size < 3) {
            // For one or two words, a value of 0 asks for a mask and 1 or 2 give a plain row, so a
            // mask is requested in one of three outcomes.
            rowType = when (pseudoRandomRowTypeLessThan3Words.get()) {
                0 -> TextMaskType.masked
                1 -> TextMaskType.noMask
                2 -> TextMaskType.noMask
                else -> throw RuntimeException("Random out of range")
            }

            return layoutRow(words, rowType, width, attributes)
        } else {
            // Covers three or more words: left or right triple rows, a masked request, or a plain
            // single row.
            return when (pseudoRandomRowTypeMoreThan3Words.get()) {
                0 -> TextDesignRowTriple(words, width, attributes, TextDesignRowTriple.Orientation.left)
                1 -> TextDesignRowTriple(words, width, attributes, TextDesignRowTriple.Orientation.right)
                2 -> layoutRow(words, TextMaskType.masked, width, attributes)
                3 -> TextDesignRowSingle(words, width, attributes)
                else -> throw RuntimeException("Random out of range")
            }
        }
    }

    /**
     * Layout the line with constraints.
     *
     * @param attributes The specific parameters for the result view.
     * @return the row, rendered in a banderole mask when masked is requested and no row is masked yet.
     */
    protected open fun layoutRow(words: Words, type: TextMaskType, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        // Example: if two short lines both draw 0, the first becomes masked and the second falls
        // back to noMask because the flag is already set.
        val maskType: TextMaskType = if (hasMaskedText) TextMaskType.noMask else type
        return when (maskType) {
            TextMaskType.masked -> {
                hasMaskedText = true
                val banderole = pseudoRandomBanderoles.get()
                // The masked row ignores the passed attributes and uses the banderole's own font
                // with centered alignment.
                TextDesignRowMasked(words, width,
                        TextDesignAttributes(
                                font = assetConfig.requireAssetById<FontAsset>(banderole.fontId),
                                gravity = Paint.Align.CENTER
                        ),
                        banderole.image,
                        banderole.insets(width),
                        null,
                        -1
                )
            }
            TextMaskType.noMask -> {
                TextDesignRowSingle(words, width, attributes)
            }
        }
    }

    protected enum class TextMaskType {
        noMask, masked
    }
}
