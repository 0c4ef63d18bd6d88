package ly.img.android.pesdk.backend.random

import java.util.Random

/**
 * A random sequence that can be restarted: setting the seed starts it over, so the same seed
 * always gives the same values in the same order.
 */
abstract class SeedRandom {

    /**
     * Until seed is set, this runs from a raw 0. That is not the same sequence as after setting
     * seed = 0, which is mixed first.
     */
    protected val random = Random(0L)

    var seed: Long = 0L
        set(value) {
            // The unmixed value is kept, so reading seed returns what was set.
            field = value
            // Mixed first, so close seeds (1, 2, 3, ...) do not start with alike sequences.
            var mixed = (value xor (value ushr 33)) * -0xae502812aa7333L
            mixed = (mixed xor (mixed ushr 33)) * -0x3b314601e57a13adL
            random.setSeed(mixed xor (mixed ushr 33))
        }
}

/**
 * Registers the random in the pool and returns it, so a pool can seed all of its randoms at once.
 */
infix fun <T : SeedRandom> T.alsoAddTo(pool: MutableCollection<SeedRandom>): T {
    // Duplicates follow the pool's rules: a list holds the random twice, a set holds it once.
    pool.add(this)
    return this
}
