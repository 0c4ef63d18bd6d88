package ly.img.android.pesdk.backend.text_design.type

/**
 * The words of a text or of one line of it, in text order.
 */
class Words : ArrayList<String> {

    constructor() : super()

    constructor(words: Collection<String>) : super(words)

    constructor(size: Int, init: (Int) -> String) : super(size) {
        // init runs once per index, in order.
        for (i in 0 until size) add(init(i))
    }

    /** Adds the words of the text, split at white space; empty words are dropped. */
    fun splitIntoWords(text: String) {
        // split gives an empty first piece for leading white space, and it is dropped. The words
        // are appended after any already held.
        text.split(Regex("\\s+")).filterTo(this) { it.isNotEmpty() }
    }

    /** The number of characters of all words, without the spaces between them. */
    fun countNumberOfCharacters(): Int = sumOf { it.length }

    /**
     * Joins the words into n groups of as even a number of words as possible, in text order; a
     * group is empty when there are fewer words than groups.
     */
    fun joined(n: Int): List<String> = List(n) { subList(it * size / n, (it + 1) * size / n).joinToString(" ") }

    /**
     * Kotlin's lowercase() ignores the default locale.
     */
    fun copyInLowerCase(): Words = Words(map { it.lowercase() })

    fun copyInUpperCase(): Words = Words(map { it.uppercase() })
}
