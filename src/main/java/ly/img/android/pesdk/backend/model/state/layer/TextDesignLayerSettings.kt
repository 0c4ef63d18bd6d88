package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import androidx.annotation.ColorInt
import kotlin.random.Random
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign

/**
 * Settings of one text design layer: the text with its design and seed, colour, inversion and
 * padding, and the sprite's place on the image. Each change is sent to the added callbacks as the
 * event "TextDesignLayerSettings.<NAME>".
 */
class TextDesignLayerSettings @JvmOverloads constructor(
        stateHandler: StateHandler,
        private var stickerConfig: TextDesign,
        private var text: String,
        private var seed: Long = Random.nextLong()
) : LayerSettings(stateHandler, "TextDesignLayerSettings") {

    /**
     * While true, dispatchEvent sends nothing, so takeValuesOf can use the property setters
     * without firing one event for each value.
     */
    private var isReverting = false

    /** Center of the sprite, relative to the image width and height. */
    var stickerX = 0.5f
        private set
    var stickerY = 0.5f
        private set

    /** Rotation of the sprite in degrees. */
    var stickerRotation = 0f
        private set

    /** Radius of the sprite, relative to the shorter image side. */
    var stickerSize = 0.75f
        set(value) {
            field = value
            // A new size counts as a new position. setPosition relies on this setter to send its
            // single POSITION event.
            dispatchEvent("POSITION")
        }

    var isHorizontalFlipped = false
        private set

    private var hasPosition = false

    // Aspect (width / height) of the last rendered text; negative until the first render.
    private var serializeAspect = -1f

    var isInverted = false
        set(value) {
            field = value
            dispatchEvent("INVERT")
        }

    @ColorInt
    var color = Color.WHITE
        set(value) {
            field = value
            dispatchEvent("COLOR")
        }

    /** Colour filter of the rendered text, null for none. */
    var colorMatrix: ColorMatrix? = null
        set(value) {
            field = value
            dispatchEvent("COLOR_FILTER")
        }

    /** Margin of the inverted background around the text, relative to the sprite radius. */
    var padding = 0.1f
        set(value) {
            field = value
            dispatchEvent("PADDING")
        }

    /** The [padding] relative to the shorter image side, as [stickerSize] is. */
    var paddingRelativeToImageSmallerSide: Float
        get() = padding * stickerSize
        set(value) {
            // For example, with stickerSize 0.75, setting 0.15 stores padding 0.2, and the getter
            // gives 0.2 * 0.75 = 0.15 back. stickerSize must not be zero here.
            padding = value / stickerSize
        }

    fun getText() = text

    fun setText(text: String) {
        this.text = text
        dispatchEvent("TEXT")
    }

    fun getStickerConfig() = stickerConfig

    fun setStickerConfig(stickerConfig: TextDesign) {
        this.stickerConfig = stickerConfig
        dispatchEvent("CONFIG")
    }

    fun getSeed() = seed

    fun setSeed(seed: Long) {
        this.seed = seed
        dispatchEvent("SEED")
    }

    fun hasInitialPosition() = hasPosition

    /** Places the sprite (see [stickerX], [stickerRotation], [stickerSize]); sends one POSITION. */
    fun setPosition(x: Float, y: Float, rotation: Float, size: Float) {
        stickerX = x
        stickerY = y
        stickerRotation = rotation
        // This is set before stickerSize because that setter sends POSITION, and listeners should
        // already see hasInitialPosition() as true.
        hasPosition = true
        stickerSize = size
    }

    /** Mirrors the sprite about its vertical axis. */
    fun flipHorizontal() {
        isHorizontalFlipped = !isHorizontalFlipped
        dispatchEvent("FLIP_HORIZONTAL")
        // The layer redraws on POSITION; the mirror changes where the sprite's pixels go.
        dispatchEvent("POSITION")
    }

    /** Mirrors the sprite about its horizontal axis: a horizontal mirror turned by 180°. */
    fun flipVertical() {
        isHorizontalFlipped = !isHorizontalFlipped
        // A horizontal mirror plus a half turn gives a vertical mirror. For example, 270 becomes
        // 90, and 0 becomes 180.
        stickerRotation = (stickerRotation + 180f) % 360f
        dispatchEvent("FLIP_VERTICAL")
        dispatchEvent("POSITION")
    }

    /** Tells the layer that its placement on the image is no longer valid and must be drawn anew. */
    fun invalidatePlacement() {
        // This sends only an event and changes no value.
        dispatchEvent("PLACEMENT_INVALID")
    }

    /**
     * Until the first texture is rendered, [stickerSize] is the width the text should take; the
     * layer converts it once with the text's aspect and then calls [setSerializeAspect].
     */
    fun hasStickerConstraintWidth() = serializeAspect < 0f

    fun setSerializeAspect(aspect: Float) {
        // This sends no event. After a value of 0 or more, hasStickerConstraintWidth() is false.
        serializeAspect = aspect
    }

    /** A copy of the current values, e.g. to go back to with [revertState]. */
    fun copy() = TextDesignLayerSettings(stateHandler, stickerConfig, text, seed).also { it.takeValuesOf(this) }

    /** Takes over every value of [state] and sends STATE_REVERTED alone. */
    fun revertState(state: TextDesignLayerSettings) {
        takeValuesOf(state)
        // Listeners get this one event for the whole change instead of one per value.
        dispatchEvent("STATE_REVERTED")
    }

    private fun takeValuesOf(other: TextDesignLayerSettings) {
        isReverting = true
        // The finally block clears the flag even when a setter throws. Otherwise every later event
        // of this layer would be dropped.
        try {
            stickerConfig = other.stickerConfig
            text = other.text
            seed = other.seed
            stickerX = other.stickerX
            stickerY = other.stickerY
            stickerRotation = other.stickerRotation
            stickerSize = other.stickerSize
            isHorizontalFlipped = other.isHorizontalFlipped
            hasPosition = other.hasPosition
            serializeAspect = other.serializeAspect
            isInverted = other.isInverted
            color = other.color
            // The copy keeps later edits of one matrix from changing the other state's colour
            // filter.
            colorMatrix = other.colorMatrix?.let { ColorMatrix(it) }
            padding = other.padding
        } finally {
            isReverting = false
        }
    }

    override fun dispatchEvent(name: String) {
        // Events are dropped only while takeValuesOf runs.
        if (!isReverting) super.dispatchEvent(name)
    }
}
