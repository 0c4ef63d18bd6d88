/*
 * Lowercases the input text, merges all its lines into one row and lays that row out as a
 * multiline row drawn over a background image whose insets scale with the row width. Two
 * pseudo-random generators in the seed pool choose the row's alignment and whether it is masked.
 * RowType bundles each preset background with its insets and height rule, and randomLayoutRow here
 * uses only the box preset. While squareLayout is true, the default, both layoutRows and
 * randomLayoutRow set the row height equal to its width; subclasses may turn this off.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.PseudoBoolRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMultiline
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.butMin

open class TextDesignMasked : TextDesign {
    companion object {
        @JvmField
        val ID = "imgly_text_design_masked"

        /**
         * Font list passed to the base class by the no-argument constructor.
         */
        private val DEFAULT_FONT_IDENTIFIERS = listOf("imgly_font_galano_grotesque_bold")

        /**
         * Candidates that pseudoRandomAlignment picks from for the row's text alignment.
         */
        val VALID_ALIGNMENTS = arrayOf(Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT)

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignMasked> {
            override fun createFromParcel(source: Parcel): TextDesignMasked {
                return TextDesignMasked(source)
            }

            override fun newArray(size: Int): Array<TextDesignMasked?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * One background preset: the image drawn behind the text, integer capInsets, relativeInsets
     * given as fractions of the row width, and minimumHeightRatio, a fraction of the width used to
     * bound the height when the layout is not square.
     */
    data class RowType(
        internal val image: ImageSource,
        internal val minimumHeightRatio: Float = 0f,
        internal val sizeToFitContent: Boolean = true,
        internal val capInsets: Rect = Rect(),
        private val relativeInsets: MultiRect
    ) {

        /**
         * Presets are built once in the init block below, the first time this companion is
         * accessed.
         */
        companion object {
            internal var box: RowType
            internal var badge1: RowType
            internal var badge2: RowType
            internal var badge3: RowType
            internal var badge4: RowType
            internal var speechBubble1: RowType
            internal var speechBubble2: RowType
            internal var speechBubble3: RowType
            internal var speechBubble4: RowType
            internal var speechBubble5: RowType
            internal var watercolor1: RowType
            internal var watercolor2: RowType
            internal var watercolor3: RowType

            init {
                box = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_black_background),
                    relativeInsets = MultiRect.obtain().apply {
                        setTop(0.1f)
                        setLeft(0.1f)
                        setRight(0.1f)
                        setBottom(0.1f)
                    }
                )

                badge1 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_badge1),
                    relativeInsets = MultiRect.obtain().apply {
                        setTop(0.3f)
                        setLeft(0.18f)
                        setRight(0.18f)
                        setBottom(0.2f)
                    }
                )

                badge2 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_badge2),
                    relativeInsets = MultiRect.obtain().apply {
                        setTop(0.3f)
                        setLeft(0.18f)
                        setRight(0.18f)
                        setBottom(0.2f)
                    }
                )

                badge3 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_badge3),
                    relativeInsets = MultiRect.obtain().apply {
                        setTop(0.3f)
                        setLeft(0.18f)
                        setRight(0.18f)
                        setBottom(0.2f)
                    }
                )

                badge4 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_badge4),
                    relativeInsets = MultiRect.obtain().apply {
                        setTop(0.3f)
                        setLeft(0.18f)
                        setRight(0.18f)
                        setBottom(0.2f)
                    }
                )

                speechBubble1 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble_small2),
                    capInsets = Rect().apply {
                        top = 57
                        left = 171
                        right = 51
                        bottom = 123
                    },
                    relativeInsets = MultiRect.obtain().apply {
                        setTop(0.04f)
                        setLeft(0.07f)
                        setRight(0.07f)
                        setBottom(0.12f)
                    }
                )

                speechBubble2 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble3),
                    capInsets = Rect().apply {
                        top = 6
                        left = 105
                        right = 15
                        bottom = 87
                    },
                    relativeInsets = MultiRect.obtain().apply {
                        setTop(0.04f)
                        setLeft(0.07f)
                        setRight(0.07f)
                        setBottom(0.12f)
                    }
                )

                speechBubble3 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble_small),
                    minimumHeightRatio = 0.7f,
                    relativeInsets = MultiRect.obtain().apply {
                        setTop(0.168f)
                        setLeft(0.164f)
                        setRight(0.164f)
                        setBottom(0.227f)
                    }
                )
                speechBubble4 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble4),
                    minimumHeightRatio = 0.7f,
                    relativeInsets = MultiRect.obtain().apply {
                        setTop(0.12480023f)
                        setLeft(0.2f)
                        setRight(0.2f)
                        setBottom(0.29120052f)
                    }
                )
                speechBubble5 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble5),
                    relativeInsets = MultiRect.obtain().apply {
                        setTop(0.28f)
                        setLeft(0.27f)
                        setRight(0.27f)
                        setBottom(0.45f)
                    }
                )

                watercolor1 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_watercolor_01),
                    minimumHeightRatio = 0.7f,
                    relativeInsets = MultiRect.obtain().apply {
                        setTop(0.2f)
                        setLeft(0.25f)
                        setRight(0.25f)
                        setBottom(0.2f)
                    }
                )
                watercolor2 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_watercolor_02),
                    minimumHeightRatio = 0.7f,
                    relativeInsets = MultiRect.obtain().apply {
                        setTop(0.08f)
                        setLeft(0.25f)
                        setRight(0.25f)
                        setBottom(0.3f)
                    }
                )
                watercolor3 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_watercolor_03),
                    minimumHeightRatio = 0.7f,
                    relativeInsets = MultiRect.obtain().apply {
                        setTop(0.1f)
                        setLeft(0.2f)
                        setRight(0.2f)
                        setBottom(0.15f)
                    }
                )
            }
        }

        /**
         * Builds a MultiRect from relativeInsets and scales it by the row width. For the box
         * preset at width 400, each side becomes 0.1 × 400 = 40.
         */
        internal fun insets(width: Float): MultiRect {
            return MultiRect.obtain(relativeInsets).scaleSize(width)
        }
    }

    /**
     * Read on each access, so a subclass that overrides it to false lets randomLayoutRow use
     * minimumHeightRatio instead of forcing a square.
     */
    protected open val squareLayout: Boolean
        get() = true

    protected override fun modifiedText(inputText: String): String {
        // Lowercasing runs after the base class's own change to the text.
        return super.modifiedText(inputText).toLowerCase()
    }

    // All input lines are merged into a single row.
    protected override fun modifiedLines(inputLines: ArrayList<Words>): ArrayList<Words> {
        // Joins each line's words with spaces, then joins the lines with spaces, giving one entry.
        // For example, lines [a b] and [c] become "a b c".
        return arrayListOf(Words(1) { inputLines.joinToString(" ") { it.joinToString(" ") } })
    }

    /**
     * Uses this design's ID and the default font list.
     */
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    /**
     * Registered in seedPool, so the choice among LEFT, CENTER and RIGHT follows the design's seed
     * and stays the same for the same seed.
     */
    val pseudoRandomAlignment: PseudoArrayRandom<Paint.Align> = PseudoArrayRandom { VALID_ALIGNMENTS } alsoAddTo seedPool
    /**
     * Every read draws from pseudoRandomAlignment; a subclass can override this to fix the
     * alignment.
     */
    protected open val alignment: Paint.Align
        get() = pseudoRandomAlignment.get()


    override fun layoutRows(lines: ArrayList<Words>, width: Float): List<TextDesignRow> {
        // The base class lays out the rows first; only their sizes are changed afterwards.
        val rows: List<TextDesignRow> = super.layoutRows(lines, width)

        // Only the first row is resized, and an empty list is returned as it is.
        rows.firstOrNull()?.let { row ->
            if (squareLayout) {
                // Width is kept and height is copied from it, so a 300-wide row becomes 300 × 300.
                row.size.height = row.size.width
            }
        }

        return rows
    }

    protected override fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        // Every row uses the box preset in this class, so the other presets only matter to code
        // that refers to them.
        val rowType = RowType.box
        // Alignment is written into attributes before the row is built so that the row uses it;
        // every call reads a new value from the alignment generator.
        attributes.alignment = alignment


        // Insets are scaled to this row's width, and lineSpacing is set to 0.7.
        return TextDesignRowMultiline(
            words, width, attributes, rowType.image, rowType.insets(width),
            rowType.capInsets, -1, 0f, lineSpacing = 0.7f
        ).also { row ->
            row.size.height = if (squareLayout) row.size.width else butMin(row.size.height, row.size.width * rowType.minimumHeightRatio)
            // The masked flag comes from the seeded boolean generator, so the same seed gives the
            // same masking.
            row.setMasked(pseudoRandomIsMasked.get())
        }
    }

    /**
     * Also registered in seedPool, after pseudoRandomAlignment, following declaration order.
     */
    val pseudoRandomIsMasked = PseudoBoolRandom() alsoAddTo seedPool
}
