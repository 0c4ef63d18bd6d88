package ly.img.android.pesdk.backend.random

/** Picks an element of the array that the source gives at the time of the draw. */
class PseudoArrayRandom<T>(private val source: () -> Array<T>) : PseudoRandom() {
    /**
     * An empty array makes nextInt(0) throw IllegalArgumentException.
     */
    fun get(): T = source().let { it[next(it.size)] }
}
