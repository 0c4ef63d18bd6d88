/*
 * Checks a TextDesignLayerSettings built on a StateHandler for the Robolectric application. It
 * checks that every change sends its own named event once to each registered callback and that
 * revertState brings back a copy taken earlier. It also checks that padding is kept relative to
 * the sprite size and that a vertical flip is a horizontal one plus half a turn. JUnit makes a new
 * instance of the class for each test method, so the settings field is created anew every time and
 * no test sees another's changes.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import ly.img.android.pesdk.backend.model.state.manager.EventListenerInterface
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMultiline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TextDesignLayerSettingsTest {

    private val settings = TextDesignLayerSettings(
            StateHandler(RuntimeEnvironment.getApplication()), TextDesignBlocks(), "Hello", 1L)

    /**
     * Listener that logs every event name in arrival order, duplicates included, so deliveries can
     * be counted.
     */
    private class Recorder : EventListenerInterface {
        val heard = ArrayList<String>()
        val throughEventCall = HashSet<String>()
        override fun onStateChangeEvent(event: String) {
            heard += event
            // A fresh Throwable is made only to read the current call stack; a frame from a class
            // in the events package means the event came through such a class rather than by its
            // name string.
            if (Throwable().stackTrace.any { it.className.startsWith("ly.img.android.events.") }) throughEventCall += event
        }
    }

    @Test
    fun eachChangeReachesAnAddedCallbackOnceAndARemovedOneNever() {
        val listener = Recorder()
        val removed = Recorder()
        settings.addCallback(listener)
        // Adding the same listener twice must still give one delivery per change, which the count
        // of exactly 1 below checks.
        settings.addCallback(listener)
        settings.addCallback(removed)
        // The removed recorder must hear nothing, not even events from changes made after it was
        // added and removed.
        settings.removeCallback(removed)
        // Taken before any change, so the final STATE_REVERTED entry restores text "Hello", seed 1
        // and the starting color.
        val saved = settings.copy()

        // A linked map keeps insertion order, so the revert runs last and the loop leaves in heard
        // only what the revert sent.
        val changes = linkedMapOf<String, () -> Unit>(
                "COLOR" to { settings.color = Color.RED },
                "TEXT" to { settings.setText("Bye") },
                "CONFIG" to { settings.setStickerConfig(TextDesignMultiline()) },
                "SEED" to { settings.setSeed(2L) },
                "INVERT" to { settings.isInverted = true },
                "PADDING" to { settings.padding = 0.3f },
                "COLOR_FILTER" to { settings.colorMatrix = ColorMatrix() },
                "PLACEMENT_INVALID" to { settings.invalidatePlacement() },
                "EDIT_MODE" to { settings.isInEditMode = true },
                "POSITION" to { settings.setPosition(0.2f, 0.3f, 10f, 0.4f) },
                "FLIP_HORIZONTAL" to { settings.flipHorizontal() },
                "FLIP_VERTICAL" to { settings.flipVertical() },
                "STATE_REVERTED" to { settings.revertState(saved) })
        for ((name, change) in changes) {
            // Cleared per change so each count covers only that change; other events may be heard
            // too, but the named one must arrive exactly once.
            listener.heard.clear()
            change()
            assertEquals(name, 1, listener.heard.count { it == "TextDesignLayerSettings.$name" })
        }
        // A revert sends nothing but STATE_REVERTED and brings back the saved values.
        assertEquals(listOf("TextDesignLayerSettings.STATE_REVERTED"), listener.heard)
        assertEquals("Hello", settings.getText())
        assertEquals(1L, settings.getSeed())
        assertEquals(Color.WHITE, settings.color)
        assertFalse(settings.isHorizontalFlipped)
        assertEquals(emptyList<String>(), removed.heard)
        // The nine events with an $EventCall_ class came through it, the others by name.
        val withEventCall = changes.keys - setOf("TEXT", "SEED", "POSITION", "STATE_REVERTED")
        // Set equality means the nine must come through an event class, and TEXT, SEED, POSITION
        // and STATE_REVERTED must not.
        assertEquals(withEventCall.map { "TextDesignLayerSettings.$it" }.toSet(), listener.throughEventCall)
    }

    @Test
    fun paddingFollowsTheSpriteSizeAndAWidthConstraintIsConvertedOnce() {
        // The arguments are x, y, rotation and size, as the rotation checks in the flip test show;
        // the sprite size here is 0.5.
        settings.setPosition(0.5f, 0.5f, 0f, 0.5f)
        settings.paddingRelativeToImageSmallerSide = 0.1f
        // 0.1 relative to the image's smaller side at sprite size 0.5 gives padding 0.1 / 0.5 =
        // 0.2.
        assertEquals(0.2f, settings.padding, 1e-6f)

        // The padding is relative to the sprite, so it scales with it.
        settings.setPosition(0.2f, 0.7f, 30f, 1f)
        // Growing the sprite to size 1 leaves padding at 0.2 and moves the image-relative value to
        // 0.2 × 1 = 0.2.
        assertEquals(0.2f, settings.padding, 1e-6f)
        assertEquals(0.2f, settings.paddingRelativeToImageSmallerSide, 1e-6f)
        assertTrue(settings.hasInitialPosition())

        // What TextDesignGlLayer does on each texture render (setSourceSize), here twice.
        repeat(2) {
            // The expected 2 = 1 / 0.5 holds only if the division runs on one pass, so after
            // setSerializeAspect hasStickerConstraintWidth no longer returns true.
            if (settings.hasStickerConstraintWidth()) settings.stickerSize /= 0.5f
            settings.setSerializeAspect(0.5f)
        }
        assertEquals(2f, settings.stickerSize, 1e-6f)
    }

    @Test
    fun flipVerticalIsAHorizontalMirrorTurnedHalfRound() {
        settings.setPosition(0.5f, 0.5f, 30f, 0.5f)
        settings.flipVertical()
        assertTrue(settings.isHorizontalFlipped)
        // 30° plus 180° gives 210°; the second flip gives 390°, which comes back as 30°, so the
        // rotation is kept within one turn.
        assertEquals(210f, settings.stickerRotation, 1e-6f)
        settings.flipVertical()
        assertFalse(settings.isHorizontalFlipped)
        assertEquals(30f, settings.stickerRotation, 1e-6f)

        // A horizontal flip only toggles the flag and leaves the rotation at 30°.
        settings.flipHorizontal()
        assertTrue(settings.isHorizontalFlipped)
        assertEquals(30f, settings.stickerRotation, 1e-6f)
    }
}
