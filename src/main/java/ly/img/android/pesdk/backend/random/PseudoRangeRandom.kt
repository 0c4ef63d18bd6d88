package ly.img.android.pesdk.backend.random

/** Picks a value of the range that the source gives at the time of the draw, both ends included. */
class PseudoRangeRandom(private val source: () -> IntRange) : PseudoRandom() {
    /**
     * An empty range such as 5..4 gives a bound of 0, which nextInt rejects.
     */
    fun get(): Int = next(source())
}
