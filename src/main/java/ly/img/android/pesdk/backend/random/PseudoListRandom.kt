package ly.img.android.pesdk.backend.random

/** Picks an element of the list that the source gives at the time of the draw. */
class PseudoListRandom<T>(private val source: () -> List<T>) : PseudoRandom() {
    /**
     * The list is read at each draw, so an empty list throws here.
     */
    fun get(): T = pickNext(source())
}
