/*
 * Robolectric tests that drive a TextDesignGlLayer over a 1000x800 image and check what it draws
 * and how touches change its settings. Each test runs setUp first, which fixes the image and crop
 * rects, sets the colour and inversion, attaches the layer and runs glSetup. The tests then read
 * the layer's private texture bitmap, render an export through onDrawLayer, hit-test with
 * doRespondOnClick and feed touch sequences to onMotionEvent. Settings and layer share one state
 * handler, so changes such as a new colour show up in the texture.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.text_design.TestHost
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMultiline
import ly.img.android.pesdk.backend.text_design.renderer.TextDesignRenderer
import ly.img.android.pesdk.utils.TransformedMotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The layer on a 1000x800 image shown 1:1 on screen; the stand-in frame puts the background thumb outside the lower right corner. */
@RunWith(RobolectricTestRunner::class)
class TextDesignGlLayerTest {
    private val stateHandler = TestHost.stateHandler()
    /**
     * The fixed seed 1L makes the design's random choices the same on every run; aspectOf relies
     * on this.
     */
    private val settings = TextDesignLayerSettings(stateHandler, TextDesignBlocks(), "Hello wonderful world", 1L)
    private val layer = Layer()
    private val event = TransformedMotionEvent()

    /**
     * Inner subclass that opens the protected loadBitmapCache to the tests, always passing true as
     * its second argument.
     */
    private inner class Layer : TextDesignGlLayer(stateHandler, settings) {
        fun loadCache(pixels: Long) = loadBitmapCache(pixels, true)
    }

    /**
     * Read through reflection on every access, so it returns the bitmap that is current after any
     * re-render or re-cache.
     */
    private val texture
        get() = (TextDesignGlLayer::class.java.getDeclaredField("glTexture")
                .apply { isAccessible = true }.get(layer) as GlCanvasTexture).bitmap

    private fun setUp(inverted: Boolean = false) {
        // Crop and image rect both cover the whole image, so relative positions map by 1000 and
        // 800: stickerX 0.56 is x 560 and stickerY 0.5375 is y 430.
        stateHandler.getStateModel(EditorShowState::class.java).imageRect.set(0f, 0f, 1000f, 800f)
        stateHandler.getStateModel(TransformSettings::class.java).cropRect.set(0f, 0f, 1000f, 800f)
        // Set before the layer is attached, so the texture checked right after setUp already has
        // this colour and inversion.
        settings.isInverted = inverted
        settings.color = Color.RED
        layer.onAttachedToUI(stateHandler)
        layer.setImageRect(Rect(0, 0, 1000, 800))
        assertTrue(layer.glSetup())
    }

    private fun pixels(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height)
            .also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }

    /**
     * Exports the whole 1000x800 region with an identity transformation onto a fresh bitmap of the
     * same size.
     */
    private fun exported() = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).also {
        layer.onDrawLayer(Requested(Transformation.obtain(), MultiRect.obtain(0f, 0f, 1000f, 800f), false, Canvas(it)))
    }

    /**
     * Uses its own event, so a click never changes the touches of the shared gesture event.
     */
    private fun responds(x: Float, y: Float) =
            layer.doRespondOnClick(TransformedMotionEvent().apply { setTouches(floatArrayOf(x, y)) })

    /** Touches at the pairs of [from], moves them to the pairs of [to], lifts them. */
    private fun gesture(from: FloatArray, to: FloatArray) {
        for (xy in listOf(from, to, floatArrayOf())) {
            // Each x,y pair becomes one touch; the empty array in the last step gives no touches,
            // which lifts all fingers.
            event.setTouches(*Array(xy.size / 2) { floatArrayOf(xy[2 * it], xy[2 * it + 1]) })
            layer.onMotionEvent(event)
        }
    }

    /** Width and height of the unturned sprite: the texture's aspect, the longer side the sprite size. */
    private fun spriteSize(): FloatArray {
        val aspect = texture.width.toFloat() / texture.height
        // The longer sprite side is stickerSize times the shorter image side: with size 0.75 and
        // aspect 2 the sprite is 600x300, and with aspect 0.5 it is 300x600.
        val width = settings.stickerSize * 800 * min(1f, aspect)
        return floatArrayOf(width, width / aspect)
    }

    /** Drags the background thumb of the unturned sprite in the middle [distance] px away from the centre. */
    private fun dragBackgroundThumb(distance: Float) {
        val (w, h) = spriteSize()
        val halfDiagonal = hypot(w / 2, h / 2)
        // padding thumb shortening factor: 2 * 1000 / 800 = 2
        val atThumb = 1 + settings.padding / 2 * max(w, h) / halfDiagonal
        val x = 500 + w / 2 * atThumb
        val y = 400 + h / 2 * atThumb
        // Moves along the unit diagonal (w/2, h/2) / halfDiagonal; a positive distance goes
        // outward and a negative one goes toward the centre.
        gesture(floatArrayOf(x, y), floatArrayOf(x + distance * w / 2 / halfDiagonal, y + distance * h / 2 / halfDiagonal))
    }

    @Test
    fun placesRendersAndEditsTheTextOnTheImage() {
        setUp(inverted = true)
        assertEquals(0.5f, settings.stickerX)
        assertEquals(0.5f, settings.stickerY)
        // inverted: the colour with the text cut out
        val texels = pixels(texture)
        assertTrue(texels.count { it == Color.RED } > texels.size / 5)
        assertTrue(texels.count { it == Color.TRANSPARENT } > texels.size / 5)
        // the export shows it in the middle, with the padding around the text in the colour
        val (w, h) = spriteSize()
        val out = exported()
        // The two points, 5% and 15% of the width left of the sprite edge, lie on either side of
        // the outer edge of the padding band.
        assertEquals(Color.RED, out.getPixel((500 - w / 2 - 0.05f * w).roundToInt(), 400))
        assertEquals(Color.TRANSPARENT, out.getPixel((500 - w / 2 - 0.15f * w).roundToInt(), 400))
        assertEquals(Color.TRANSPARENT, out.getPixel(500, (400 - h / 2 - 0.15f * w).roundToInt()))

        assertTrue(responds(500f, 400f))
        // The centre hits the sprite and a point near the top left corner of the image does not.
        assertFalse(responds(50f, 50f))

        // Both padding drags in these tests run with edit mode on.
        settings.isInEditMode = true
        val padding = settings.paddingRelativeToImageSmallerSide
        dragBackgroundThumb(40f)
        // 40 px times the shortening factor 2, relative to the shorter side 800
        assertEquals(padding + 0.1f, settings.paddingRelativeToImageSmallerSide, 1e-4f)
        // Dragging the thumb changes only the padding and leaves the sprite in place.
        assertEquals(0.5f, settings.stickerX)

        // A one-finger drag by (60, 30) px moves the centre by 60/1000 and 30/800.
        gesture(floatArrayOf(500f, 400f), floatArrayOf(560f, 430f))
        assertEquals(0.56f, settings.stickerX, 1e-4f)
        assertEquals(0.5375f, settings.stickerY, 1e-4f)
        val size = settings.stickerSize
        val turned = 150 * cos(Math.PI / 6).toFloat() to 150 * sin(Math.PI / 6).toFloat()
        // The two fingers start 200 px apart around (560, 430) and end 300 px apart at 30°, so the
        // size grows by 1.5 and the centre stays put.
        gesture(floatArrayOf(460f, 430f, 660f, 430f),
                floatArrayOf(560 - turned.first, 430 - turned.second, 560 + turned.first, 430 + turned.second))
        assertEquals(size * 1.5f, settings.stickerSize, 1e-4f)
        assertEquals(30f, settings.stickerRotation, 1e-3f)
        assertEquals(0.56f, settings.stickerX, 1e-4f)

        settings.color = Color.BLUE
        // The colour change alone gives a new texture, without any other call.
        assertTrue(pixels(texture).count { it == Color.BLUE } > texels.size / 5)
    }

    @Test
    fun hitTestFollowsTheTurnWithATenDpMargin() {
        setUp()
        // Turned by 90°, so the sprite's width runs vertically and its height horizontally.
        settings.setPosition(0.5f, 0.5f, 90f, 0.75f)
        val (w, h) = spriteSize()
        assertTrue(responds(500f, 400 + w / 2 - 20))
        assertFalse(responds(500 + w / 2 - 20, 400f))
        // The hit margin past the turned edge lies between 8 and 12 px.
        assertTrue(responds(500 + h / 2 + 8, 400f))
        assertFalse(responds(500 + h / 2 + 12, 400f))
    }

    @Test
    fun paddingDragStopsAtZeroAndNeedsTheInversion() {
        setUp(inverted = true)
        settings.isInEditMode = true
        // An inward drag much longer than the padding stops the padding at 0; it never goes
        // negative and the sprite does not move.
        dragBackgroundThumb(-300f)
        assertEquals(0f, settings.padding)
        assertEquals(0.5f, settings.stickerX)

        settings.padding = 0.1f
        settings.isInverted = false
        // Without inversion the same touch drags the sprite up and left and leaves the padding as
        // it was.
        dragBackgroundThumb(-50f)
        assertEquals(0.1f, settings.padding)
        assertTrue(settings.stickerX < 0.5f)
    }

    @Test
    fun cacheSizeIsClampedToTheScreenAndAMinimumAndSmallChangesKeepIt() {
        setUp()
        val metrics = stateHandler.context.resources.displayMetrics
        val screenPixels = (metrics.widthPixels * metrics.heightPixels).toFloat()
        layer.loadCache(Long.MAX_VALUE)
        // An unlimited request is cut down to about the screen's pixel count, within 1%.
        assertEquals(screenPixels, (texture.width * texture.height).toFloat(), screenPixels / 100)
        layer.loadCache(100)
        // A tiny request is raised to the minimum of 16384 pixels.
        assertEquals(16384f, (texture.width * texture.height).toFloat(), 164f)
        val renders = layer.renderRequests
        // A change of 16000 pixels from the current size triggers no new render request.
        layer.loadCache(16384L + 16000L)
        assertEquals(renders, layer.renderRequests)
    }

    @Test
    @Config(qualifiers = "w2000dp-h2000dp-mdpi")
    fun textureSidesAreCappedAt2048KeepingTheAspect() {
        setUp()
        // The two texts cover both orientations: one line of three words and six short lines.
        for ((design, text) in listOf(TextDesignMultiline() to "Hello wonderful world", TextDesignBlocksLight() to "I\nam\nhere\nnow\nand\nthen")) {
            settings.setStickerConfig(design)
            settings.setText(text)
            layer.loadCache(Long.MAX_VALUE)
            val aspect = aspectOf(design, text)
            assertEquals(2048, max(texture.width, texture.height))
            // The shorter side follows the aspect: for aspect 4 it is 2048 / 4 = 512, and for 0.25
            // it is 2048 * 0.25 = 512.
            assertEquals(if (aspect > 1) (2048 / aspect).roundToInt() else (2048 * aspect).roundToInt(), min(texture.width, texture.height))
        }
    }

    private fun aspectOf(design: TextDesign, text: String) =
            TextDesignRenderer(stateHandler).apply { createLayout(design, text, 1L) }.calculateAspect()

    @Test
    fun newTextOnAFlippedImageIsMirroredNotTurned() {
        // The image is flipped before setUp, so the text is placed on an image that is already
        // flipped.
        stateHandler.getStateModel(TransformSettings::class.java).isHorizontalFlipped = true
        setUp()
        assertTrue(settings.isHorizontalFlipped)
        // The flip is taken over as a mirror of the sprite, with no 180° turn.
        assertEquals(0f, settings.stickerRotation)
    }
}
