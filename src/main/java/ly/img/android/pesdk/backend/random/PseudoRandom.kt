package ly.img.android.pesdk.backend.random

/**
 * Without a seed, the generator runs from the Random(0L) of SeedRandom.
 */
open class PseudoRandom() : SeedRandom() {

    constructor(seed: Long) : this() {
        // Assigning through the setter mixes the value and restarts the sequence.
        this.seed = seed
    }

    /** A value of the range, both ends included. */
    fun next(range: IntRange): Int = range.first + random.nextInt(range.last - range.first + 1)

    /** A value from 0 to bound - 1. */
    fun next(bound: Int): Int = random.nextInt(bound)

    /**
     * An empty list makes nextInt(0) throw.
     */
    fun <T> pickNext(list: List<T>): T = list[next(list.size)]
}
