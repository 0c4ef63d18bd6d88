/*
 * Lays out text as one row per line, picks each row's font by line length, and frames the rows
 * with a decorative image row above and below. generateLayoutData clears the decorative-row flag
 * before delegating, so randomLayoutRow can turn at most one line per layout into a row with side
 * images. randomLayoutRow reads the line count stored by modifiedLines to tell the first and last
 * lines apart. Every random source is added to seedPool, so the same seed gives the same choices.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Size

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.random.PseudoBoolRandom
import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.PseudoRangeRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowSingleImage
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignSunshine : TextDesign {

  /**
   * A true draw makes the current line a plain row instead of a decorated one.
   */
  val pseudoRandomUseImageRow = PseudoBoolRandom() alsoAddTo seedPool
  private val pseudoRandomRowType = PseudoListRandom { DECORATIVES } alsoAddTo seedPool
  /**
   * The range 0..1 matches the two cases in getRandomDecoratorImages; any wider range would reach
   * its throw.
   */
  private val pseudoRandomLineDecorativeType =
      PseudoRangeRandom { 0..1 } alsoAddTo seedPool

  protected open val decorationsVisible: Boolean
    get() = true

  /**
   * When a subclass returns true, the first and last lines never get side decorations.
   */
  protected open val decorativeRowsInTheMiddleOnly: Boolean
    get() = false

  /**
   * Fraction of the layout width used as the height of the framing image rows, e.g. width 320
   * gives 320 / 16 = 20.
   */
  protected var relativeFormHeight = RELATIVE_FORM_HEIGHT

  constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
    relativeLineSpacing = 1f / 30f
    relativeInsets.top = 0f
    relativeInsets.left = 0f
    relativeInsets.bottom = 0f
    relativeInsets.right = 0f
  }

  /**
   * Applies the same spacing and zero insets as the other constructor, so a design restored from a
   * parcel lays out like a new one.
   */
  constructor(parcel: Parcel) : super(parcel) {
    relativeLineSpacing = 1f / 30f
    relativeInsets.top = 0f
    relativeInsets.left = 0f
    relativeInsets.bottom = 0f
    relativeInsets.right = 0f
  }

  override fun fontForRow(index: Int, words: Words): FontAsset {
    val charCount = words.countNumberOfCharacters()
    // Short lines drop fonts listed as unsuitable: with the default fonts, 3 characters leave only
    // permanent marker, and 4 characters leave [permanent marker, wolesbro, wolesbro].
    val availableFonts = when (charCount) {
      in 0..3 -> {
        fonts.filterNot { INVALID_FONTS_IF_LESS_THEN_4_CHARS.contains(it.id) }
      }
      4 -> {
        fonts.filterNot { INVALID_FONTS_IF_LESS_THEN_5_CHARS.contains(it.id) }
      }
      else -> fonts.asList()
    }
    // The modulo cycles through the remaining fonts, e.g. index 4 over three fonts gives 4 % 3 =
    // 1, wolesbro.
    return availableFonts[index % availableFonts.count()]
  }

  override fun modifiedText(inputText: String): String {
    return super.modifiedText(inputText).toUpperCase()
  }

  private var lineCount: Int = 0

  override fun modifiedLines(inputLines: ArrayList<Words>): ArrayList<Words> {
    // Stored so randomLayoutRow can recognise the last line.
    lineCount = inputLines.size
    return inputLines
  }

  private var decorativeRowCreated: Boolean = false

  override fun generateLayoutData(text: String, width: Float): TextDesignLayoutData {
    // Reset on each generation so every new layout can again get one decorated row.
    decorativeRowCreated = false
    return super.generateLayoutData(text, width)
  }

  override fun randomLayoutRow(
    words: Words, index: Int, width: Float, attributes: TextDesignAttributes
  ): TextDesignRow {

    // Overrides the uppercase text for these two fonts, forcing lowercase or uppercase per font.
    val transformedWords = when (attributes.font.id) {
      "imgly_font_wolesbro" -> {
        words.copyInLowerCase()
      }
      "imgly_font_permanent_marker" -> {
        words.copyInUpperCase()
      }
      else -> words
    }
    // With 4 lines, indices 0 and 3 are excluded when decorativeRowsInTheMiddleOnly is true.
    val ignore = decorativeRowsInTheMiddleOnly && (index == 0 || index == lineCount - 1)

    // A plain row is used if the draw says so, a decorated row already exists, or the line is
    // excluded.
    if (pseudoRandomUseImageRow.get() || decorativeRowCreated || ignore) {
      return TextDesignRowSingle(transformedWords, width, attributes)
    }
    decorativeRowCreated = true
    // Destructuring relies on the array holding exactly two images, start first.
    val (start, end) = getRandomDecoratorImages()
    return TextDesignRowImage(transformedWords, width, attributes, start, end)
  }

  override fun layoutRows(
    lines: ArrayList<Words>, width: Float
  ): MutableList<TextDesignRow> {
    val layoutElements = super.layoutRows(lines, width) as MutableList<TextDesignRow>
    if (!decorationsVisible) {
      return layoutElements
    }
    // Two independent draws, so the top and bottom shapes may be the same.
    val typeStart = pseudoRandomRowType.get()
    val typeEnd = pseudoRandomRowType.get()

    val roundGraphicHeight = relativeFormHeight * width
    val roundGraphicStart =
        TextDesignRowSingleImage(width, roundGraphicHeight, typeStart).apply { layout() }
    val roundGraphicEnd =
        TextDesignRowSingleImage(width, roundGraphicHeight, typeEnd).apply { layout() }
    // Index 0 puts one image row above the text; add puts the other after the last row.
    layoutElements.add(0, roundGraphicStart)
    layoutElements.add(roundGraphicEnd)
    return layoutElements
  }

  /**
   * Picks a random pair of start and end decoration images.
   */
  @Size(2)
  protected open fun getRandomDecoratorImages(): Array<ImageSource> {
    val randomDecoType = pseudoRandomLineDecorativeType.get()
    return when (randomDecoType) {
      0 -> arrayOf(
          ImageSource.create(R.drawable.imgly_text_design_asset_decorative_03),
          ImageSource.create(R.drawable.imgly_text_design_asset_decorative_04)
      )
      1 -> arrayOf(
          ImageSource.create(R.drawable.imgly_text_design_asset_decorative_07),
          ImageSource.create(R.drawable.imgly_text_design_asset_decorative_08)
      )
      else -> throw RuntimeException("RandomOutOfRange")
    }
  }

  companion object {

    @JvmField
    val ID = "imgly_text_design_sunshine"

    /**
     * These lists hold font ids matched against FontAsset.id in fontForRow.
     */
    private val INVALID_FONTS_IF_LESS_THEN_5_CHARS = listOf<String>(
        "imgly_font_montserrat_light"
    )

    private val INVALID_FONTS_IF_LESS_THEN_4_CHARS = listOf(
        "imgly_font_montserrat_light",
        "imgly_font_wolesbro"
    )

    private val DECORATIVES = listOf(
        TextDesignRowSingleImage.decorative1,
        TextDesignRowSingleImage.decorative2,
        TextDesignRowSingleImage.decorative3,
        TextDesignRowSingleImage.decorative4
    )

    /**
     * Listing wolesbro twice gives it two of the four slots when fontForRow cycles by index.
     */
    private val DEFAULT_FONT_IDENTIFIERS = listOf(
        "imgly_font_permanent_marker",
        "imgly_font_wolesbro",
        "imgly_font_wolesbro",
        "imgly_font_montserrat_light"
    )

    private const val RELATIVE_FORM_HEIGHT = 1f / 16f

    /**
     * Parcelable creator that rebuilds the design through the Parcel constructor.
     */
    @JvmField
    val CREATOR = object : Parcelable.Creator<TextDesignSunshine> {
      override fun createFromParcel(source: Parcel): TextDesignSunshine = TextDesignSunshine(source)
      override fun newArray(size: Int): Array<TextDesignSunshine?> = arrayOfNulls(size)
    }
  }
}
