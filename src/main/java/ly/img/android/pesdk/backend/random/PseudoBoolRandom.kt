package ly.img.android.pesdk.backend.random

/**
 * A weighted random draw: true comes with the weight trueWeight against falseWeight, so (2, 1)
 * gives true about two times out of three. Without arguments both are equally likely.
 */
class PseudoBoolRandom(private val trueWeight: Int = 1, private val falseWeight: Int = 1) : PseudoRandom() {
    /**
     * The draw is 0 until the weight sum. For example, with (2, 1), draws 0 and 1 give true and 2
     * gives false.
     */
    fun get(): Boolean = next(trueWeight + falseWeight) < trueWeight
}
