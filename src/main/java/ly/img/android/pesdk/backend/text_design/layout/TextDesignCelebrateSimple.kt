/*
 * Lays out a celebrate design that starts with a randomly chosen celebration image and may mask
 * one short text row. The init block runs for every constructor, including the parcel one, so
 * insets, image choices and both generators are always set up after the superclass. layoutRows
 * places the image row above the inherited rows. For each line, randomLayoutRow may change the
 * font for short lines and request a mask for lines below a weight limit, otherwise it defers to
 * the superclass choice.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.random.PseudoBoolRandom
import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowSingleImage
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.requireAssetById

/**
 * Design with a celebrate image, centered lines and partly masked lines.
 *
 * @see [TextDesignCelebrate]
 */
open class TextDesignCelebrateSimple : TextDesignCelebrate {

    companion object {
        /**
         * Identifier of this text design, instanced with [TextDesignCelebrateSimple].
         */
        @JvmField
        val ID = "imgly_text_design_celebrate_simple"
        private val DEFAULT_FONT_IDENTIFIERS = listOf("imgly_font_amberlight", "imgly_font_rasa_regular")

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignCelebrateSimple> {
            override fun createFromParcel(source: Parcel) = TextDesignCelebrateSimple(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignCelebrateSimple>(size)
        }
    }

    /**
     * Pick one image from celebrateTypes, and decide whether a short row is masked.
     */
    private val pseudoTypeRandom: PseudoListRandom<ImageSource>
    private val pseudoUseMaskedRandom: PseudoBoolRandom

    var celebrateTypes: List<ImageSource>

    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts, TextDesignCelebrate.DEFAULT_BANDEROLES)

    init {
        // Fit Image exact in width and add no space
        relativeInsets.set(0f, 0f, 0f, 0f)

        // celebrateTypes is read through the lambda, so assigning a new list later changes which
        // images pseudoTypeRandom picks from.
        celebrateTypes = listOf(
                TextDesignRowSingleImage.celebrate1,
                TextDesignRowSingleImage.celebrate2,
                TextDesignRowSingleImage.celebrate3
        )

        // Randomize celebration type
        pseudoTypeRandom = PseudoListRandom { celebrateTypes }
                .alsoAddTo(seedPool)

        // Randomize whether a row is masked
        pseudoUseMaskedRandom = PseudoBoolRandom(2, 1).alsoAddTo(seedPool)

    }

    override fun layoutRows(lines: ArrayList<Words>, width: Float): List<TextDesignRow> {
        // Flags the layout as containing an image before any rows are built.
        containsImage = true
        val type = pseudoTypeRandom.get()
        // The image row spans the full width with a second size of half the width, such as 400 for
        // width 800.
        val firstRow = TextDesignRowSingleImage(width, width * 0.5f, type, true).apply { layout() }
        // Text rows are built after the image is chosen, then the image row is inserted at index 0
        // so it comes first.
        val layoutElements = super.layoutRows(lines, width) as MutableList<TextDesignRow>
        layoutElements.add(0, firstRow)
        return layoutElements
    }

    override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        // Example: a weight of 3 is below 4, so the font is switched, and below 13, so a mask may
        // be tried. A weight of 20 triggers neither.
        val decorationWeight = words.countNumberOfCharacters()
        val weightRasaRuler = 4

        // If the row is short, use the Rasa font
        if (decorationWeight < weightRasaRuler)
            // This changes the font on the passed attributes object itself, not on a copy.
            attributes.font = assetConfig.requireAssetById<FontAsset>(TextDesignCelebrateSimple.DEFAULT_FONT_IDENTIFIERS[1])

        val weightBlockRuler = 13

        // Drawn on every call, whatever the weight.
        val useMaskedInText = pseudoUseMaskedRandom.get()
        val tryForMask = decorationWeight < weightBlockRuler && !hasMaskedText && useMaskedInText

        // layoutRow still checks hasMaskedText. The superclass path can also produce a masked row.
        return if (tryForMask)
            layoutRow(words, TextMaskType.masked, width, attributes)
        else
            super.randomLayoutRow(words, index, width, attributes)
    }
}
