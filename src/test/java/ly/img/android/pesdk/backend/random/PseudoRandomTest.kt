/*
 * Checks that setting the same seed on every SeedRandom in a pool restarts their sequences, that
 * range and bound draws cover exactly their values, and that PseudoBoolRandom weights its results.
 */
package ly.img.android.pesdk.backend.random

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PseudoRandomTest {

    @Test
    fun seedingRestartsEverySequenceOfThePool() {
        val pool = HashSet<SeedRandom>()
        // alsoAddTo puts the generator into the pool and returns it, so one seed loop reaches all
        // three.
        val numbers = PseudoRandom() alsoAddTo pool
        val items = PseudoListRandom { listOf("a", "b", "c") }.alsoAddTo(pool)
        val range = PseudoRangeRandom { 3..5 }.alsoAddTo(pool)
        fun draw() = List(50) { "${numbers.next(0..9)} ${items.get()} ${range.get()}" }

        pool.forEach { it.seed = 11 }
        val first = draw()
        pool.forEach { it.seed = 11 }
        assertEquals(first, draw())
        pool.forEach { it.seed = 12 }
        assertNotEquals(first, draw())

        // Ranges include both ends, bounds exclude theirs.
        assertEquals((3..5).toSet(), List(200) { range.get() }.toSet())
        // 500 draws make it near certain that all ten values show up; next(4) yields 0 to 3, and
        // 7..7 yields only 7.
        assertEquals((0..9).toSet(), List(500) { numbers.next(0..9) }.toSet())
        assertEquals((0..3).toSet(), List(500) { numbers.next(4) }.toSet())
        assertEquals(numbers.next(7..7), 7)
    }

    @Test
    fun boolDrawsAreWeighted() {
        val even = PseudoBoolRandom().apply { seed = 5 }
        val twoToOne = PseudoBoolRandom(2, 1).apply { seed = 5 }
        val evenTrue = List(3000) { even.get() }.count { it }
        val weightedTrue = List(3000) { twoToOne.get() }.count { it }
        assertTrue("$evenTrue", evenTrue in 1350..1650)
        // With weights 2 and 1, about two thirds of 3000 (near 2000) should be true, and near 1500
        // for the even one; the ±150 allows for chance, and seed 5 fixes the outcome.
        assertTrue("$weightedTrue", weightedTrue in 1850..2150)
    }
}
