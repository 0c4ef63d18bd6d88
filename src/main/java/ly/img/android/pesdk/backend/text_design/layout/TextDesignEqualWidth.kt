/*
 * Builds an equal-width text design in which every row is one single-line row, with uppercase
 * text, fixed 0.1 insets on every side and a background drawn pseudo-randomly from a shared list.
 * The background picker is added to seedPool alongside the design's other random sources. A
 * per-layout flag is set back to false at the start of each generateLayoutData call. Within one
 * layout, fontForRow then lets only the first row keep the petit formal script font.
 * randomLayoutRow lower-cases the words of any row whose attributes use that script font.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignEqualWidthBackground
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.requireAssetById
import java.util.Locale

open class TextDesignEqualWidth : TextDesign {

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    init {
        relativeLineSpacing = 0.025f
        relativeInsets.apply {
            top = 0.1f
            left = 0.1f
            bottom = 0.1f
            right = 0.1f
        }
    }

    /**
     * Picks from TextDesignEqualWidthBackground.backgrounds, and the picker is added to seedPool
     * before being stored here.
     */
    private val pseudoRandomBackgrounds =
        PseudoArrayRandom<TextDesignEqualWidthBackground> {
            TextDesignEqualWidthBackground.backgrounds
        }.alsoAddTo(
            seedPool
        )

    // Reads always pick the next pseudo random background; writes only store the value.
    override var background: TextDesignBackground? = null
        get() = pseudoRandomBackgrounds.get()

    override fun generateLayoutData(text: String, width: Float): TextDesignLayoutData {
        // Clears the flag before the base layout runs, so the one-script-row limit in fontForRow
        // counts per layout and not across earlier calls.
        alreadyContainsARowWithScriptFont = false
        return super.generateLayoutData(text, width)
    }

    /**
     * The result is the base class text, uppercased with the device's default locale.
     */
    override fun modifiedText(inputText: String): String =
        super.modifiedText(inputText).uppercase(Locale.getDefault())

    /**
     * Lets at most one script row through per layout. For example, if three rows all get petit
     * formal script, the first keeps it and the second and third get bungee inline.
     */
    override fun fontForRow(index: Int, words: Words): FontAsset {
        val font = super.fontForRow(index, words)

        return if (font.id == "imgly_font_petit_formal_script") {
            if (alreadyContainsARowWithScriptFont) {
                // requireAssetById looks up bungee inline in assetConfig, and this id is also one
                // of the default fonts.
                assetConfig.requireAssetById(FontAsset::class, "imgly_font_bungee_inline")
            } else {
                alreadyContainsARowWithScriptFont = true
                font
            }
        } else {
            font
        }
    }

    /**
     * Holds state between fontForRow calls. It is only meaningful after generateLayoutData has
     * reset it.
     */
    private var alreadyContainsARowWithScriptFont = false

    override fun randomLayoutRow(
        words: Words,
        index: Int,
        width: Float,
        attributes: TextDesignAttributes
    ): TextDesignRow {
        val isScriptFont = attributes.font.id == "imgly_font_petit_formal_script"
        // Script-font rows get lower-case words, which reverses the uppercasing done by
        // modifiedText for that row only. All other rows keep the uppercase words.
        return TextDesignRowSingle(if (isScriptFont) words.copyInLowerCase() else words, width, attributes)
    }

    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val ID = "imgly_text_design_equal_width"

        private val DEFAULT_FONT_IDENTIFIERS = listOf(
            "imgly_font_ultra",
            "imgly_font_bungee_inline",
            "imgly_font_petit_formal_script"
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignEqualWidth> {
            override fun createFromParcel(source: Parcel) = TextDesignEqualWidth(source)

            override fun newArray(size: Int): Array<TextDesignEqualWidth?> = arrayOfNulls(size)
        }
    }

}
