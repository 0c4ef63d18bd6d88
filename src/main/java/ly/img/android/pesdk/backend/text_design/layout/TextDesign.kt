package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.random.SeedRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import kotlin.math.ceil
import kotlin.math.sqrt

abstract class TextDesign : AbstractAsset, Parcelable {

    override val configType get() = TextDesign::class.java

    protected var fontIdentifiers = listOf<String>()

    /** the FontAssets of the font identifiers, resolved from the AssetConfig **/
    protected open val fonts: Array<FontAsset> by lazy {
        // Font identifiers that are not found in the AssetConfig are dropped, so the array may be
        // shorter than fontIdentifiers.
        fontIdentifiers.mapNotNull { assetConfig.getAssetById(FontAsset::class.java, it) }.toTypedArray()
    }
    /**
     * Every random that is created with alsoAddTo is listed here, so setSeed reaches it.
     */
    protected val seedPool = HashSet<SeedRandom>()
    /** this is used to choose a font for a row of text. Look to fontForRow. **/
    val pseudoFontRandom = PseudoArrayRandom<FontAsset> { fonts }.alsoAddTo(seedPool)
    /**
     * Each decision has its own random, so drawing more fonts does not change the line split and
     * the other way round.
     */
    private val pseudoLineNumberRandom = PseudoRandom().alsoAddTo(seedPool)
    private val pseudoWordsPerLineRandom = PseudoRandom().alsoAddTo(seedPool)
    protected var relativeLineSpacing = 0f
    // the margins in which the text design rows are layouted in
    protected val relativeInsets = MultiRect.permanent(0f, 0f, 0f, 0f)
    protected open var background: TextDesignBackground? = null
    protected var stateHandler: StateHandler? = null
        get() {
            // Throws instead of returning null, so any use before bindStateHandler fails at once.
            return field ?: throw RuntimeException("You have to call bindStateHandler before you can render the layout")
        }

    /**
     * Resolved once on first use; bindStateHandler must be called before that, and a later rebind
     * does not change the cached config.
     */
    protected val assetConfig: AssetConfig by lazy(LazyThreadSafetyMode.NONE) {
        stateHandler!!.getStateModel(AssetConfig::class.java)
    }

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier) {
        this.fontIdentifiers = fontIdentifiers
    }

    constructor(parcel: Parcel) : super(parcel) {
        fontIdentifiers = parcel.createStringArrayList()!!
    }

    fun setSeed(seed: Long) {
        // All pseudo randoms share one seed, so the same seed and text always give the same
        // layout.
        seedPool.forEach { it.seed = seed }
    }

    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    /**
     * returns the FontAsset for a single row
     * by default it takes the next FontAsset from the pseudoFontRandom
     *
     * @param index the row for that the FontAsset is requested
     * @param words the words of the row, with that the FontAsset is selected.
     */
    protected open fun fontForRow(index: Int, words: Words): FontAsset {
        return pseudoFontRandom.get()
    }

    /**
     * Do some beautifing to the text, like replacing a line break or a tab with a white space
     */
    protected open fun modifiedText(inputText: String): String {
        return inputText.replace('\n', ' ').replace('\t', ' ')
    }

    /**
     * The minimal number of rows that the design need for their layout.
     * By default: The sqrt of the number of words.
     */
    protected open fun minimumNumberOfLines(words: Words): Int {
        // For 10 words: sqrt(10) ≈ 3.16, rounded up to 4 lines.
        return ceil(sqrt(words.size.toDouble())).toInt()
    }

    /**
     * The max number of rows that the design can have for their layout.
     * By default: The number of words.
     */
    protected open fun maximumNumberOfLines(words: Words): Int {
        return words.size
    }

    /**
     * a predefined random number of lines between minimumNumberOfLines and
     * minimumNumberOfLines + RANDOM_ADDITIONAL_LINE_PERCENTAGE * minimumNumberOfLines.
     * The results are capped with maximumNumberOfLines
     * The random additional lines are only added when the text has at least 4 words
     */
    private fun calculatedNumberOfLines(words: Words): Int {
        var lines = minimumNumberOfLines(words)

        // With 4 or more words, up to 40% more lines may be added, and always at least 0..1. For 9
        // words: minimum 3, limit 1.2 becomes 1, so the result is 3 or 4 lines.
        if (words.size >= MIN_LINE_COUNT_OF_RANDOM) {
            val nextRandomLines = RANDOM_ADDITIONAL_LINE_PERCENTAGE * lines
            val additionalLinesLimit = nextRandomLines butMin 1f
            lines += pseudoLineNumberRandom.next(0..additionalLinesLimit.toInt())
        }

        // Capped so that no line can be left without a word. For 4 words: 2 + random(0..1) is at
        // most 3, well under 4.
        return lines butMax maximumNumberOfLines(words)
    }

    /**
     * returns a random but from the words always valid number of words for every of the given lines.
     * Every line gets at least one word.
     * The sum of all numbers in the list is eq to the words count
     * Every number in the list is smaller or equal to the words count
     */
    private fun randomizedNumberOfWordsPerLine(numberOfLines: Int, numberOfWords: Int): IntArray {
        // With no words, zero lines and an empty array are allowed; only lines for words that do
        // not exist are rejected.
        if (numberOfLines == 0 && numberOfWords > 0) {
            throw IllegalArgumentException("zero lines by more then zero words")
        }

        // Every line starts with one word; numberOfLines must not exceed numberOfWords, which
        // calculatedNumberOfLines ensures through its cap.
        val wordsPerLine = IntArray(numberOfLines) { i -> 1 }

        var wordsLeft = numberOfWords - numberOfLines
        // The remaining words go one at a time to random lines, so the sum always equals
        // numberOfWords. For 7 words on 3 lines, 4 words are handed out.
        while (wordsLeft-- > 0) {
            val nextRandomLine = pseudoWordsPerLineRandom.next(numberOfLines)
            wordsPerLine[nextRandomLine]++
        }

        return wordsPerLine
    }

    /**
     * Creates lines of words from the give text and with the given numberOfWordsPerLine
     */
    private fun textLines(words: Words, numberOfWordsPerLine: IntArray): ArrayList<Words> {
        val lines = ArrayList<Words>()

        var index = 0
        for (number in numberOfWordsPerLine) {
            // Clamped to words.size so subList never goes past the end, even if the counts add up
            // to more than the words.
            val maxFeasibleIndex = index + number butMax words.size
            val line = words.subList(index, maxFeasibleIndex)
            lines.add(Words(line))
            index += number
        }

        return lines
    }

    /**
     * Creates lines of words from the given text
     */
    private fun textLines(text: String): ArrayList<Words> {
        val words = Words()
        words.splitIntoWords(text)
        val lines = calculatedNumberOfLines(words)
        val wordsPerLineArray = randomizedNumberOfWordsPerLine(lines, words.size)

        return textLines(words, wordsPerLineArray);
    }

    /**
     * Creates lines of words and forbids lines with less then 3 characters.
     */
    protected open fun validTextLines(text: String): ArrayList<Words> {
        val lines = textLines(text)
        var falseLineIndex: Int
        // Repeats until no line has fewer than 3 characters or only one line remains; a single
        // short line is kept as is.
        do {
            falseLineIndex = lines.indexOfFirst { it.countNumberOfCharacters() < 3 }
            if (falseLineIndex > -1) {
                val previous = lines.getOrNull(falseLineIndex - 1)
                val next = lines.getOrNull(falseLineIndex + 1)

                val prevLength = previous?.countNumberOfCharacters() ?: Int.MAX_VALUE
                val nextLength = next?.countNumberOfCharacters() ?: Int.MAX_VALUE

                // A short line joins the shorter of its two neighbours; a missing neighbour counts
                // as Int.MAX_VALUE, so the first line always merges forward and the last line
                // always merges back. On a tie the line goes to the next one.
                if (prevLength < nextLength) {
                    previous?.addAll(lines.removeAt(falseLineIndex))
                } else {
                    // Inserted at index 0 so the word order of the text stays the same.
                    next?.addAll(0, lines.removeAt(falseLineIndex))
                }
            }

        } while (falseLineIndex > -1 && lines.size > 1)

        return lines
    }

    /**
     * This is executed after creating the lines. So one can add special chars like • or -
     * By default: Nothing...
     */
    protected open fun modifiedLines(inputLines: ArrayList<Words>): ArrayList<Words> {
        return inputLines
    }

    /**
     * The main method for this class.
     * It takes the text and translates that into all the data that is needed to render or print.
     */
    open fun generateLayoutData(text: String, width: Float): TextDesignLayoutData {
        val updatedText = modifiedText(text)
        val lines = modifiedLines(validTextLines(updatedText))

        val insets = relativeInsets
        // Insets are fractions of the width. For width 100 with left 0.1 and right 0.05, the rows
        // get 85.
        val insetWidth = width - width * insets.left - width * insets.right
        val rows = layoutRows(lines, insetWidth)

        return TextDesignLayoutData(updatedText, lines, insets, relativeLineSpacing, rows, background, width)
    }

    /**
     * This do the main layout work. It turns the given words in text design row data.
     *
     * Luckily the basics can be found in TextDesignRow and TextDesignRowSingle.
     * So on a simple level it is just managing to call the methods of this classes.
     *
     * @param lines All the word lines of the design
     * @param width The available width for a row, already reduced by the insets.
     */
    protected open fun layoutRows(lines: ArrayList<Words>, width: Float): List<TextDesignRow> {
        val rows = ArrayList<TextDesignRow>(lines.size)
        for (index in lines.indices) {
            val words = lines[index]
            // The font is chosen in row order, so with a fixed seed row i always gets the same
            // font.
            val attr = TextDesignAttributes(fontForRow(index, lines[index]))
            val layoutRow = randomLayoutRow(words, index, width, attr)
            // Each row is laid out before it is stored, so the layout data only holds finished
            // rows.
            layoutRow.layout()
            rows.add(layoutRow)
        }
        return rows
    }


    /**
     * This is a controlled point if one want to use a other implementation of the row renderer.
     */
    protected open fun randomLayoutRow(words: Words, index: Int, width: Float, attributes: TextDesignAttributes): TextDesignRow {
        return TextDesignRowSingle(words, width, attributes)
    }

    companion object {
        const val MIN_LINE_COUNT_OF_RANDOM = 4
        const val RANDOM_ADDITIONAL_LINE_PERCENTAGE = 0.4f
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Must mirror the order read in the Parcel constructor: super fields first, then the font
        // identifiers.
        dest.writeStringList(fontIdentifiers)
    }
}
