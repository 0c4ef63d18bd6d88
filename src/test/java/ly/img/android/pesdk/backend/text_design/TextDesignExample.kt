/*
 * Runs one design end to end for viewing rather than checking. The design class is found by
 * reflection, and TextDesignRenderer lays it out and draws it. The same design, text and seed then
 * go into TextDesignLayerSettings and a TextDesignGlLayer bound to the same StateHandler. The
 * editor state is filled in first; the layer is then attached, given its image rect and set up
 * before it draws, and edit mode is switched on before the touches are sent.
 */
package ly.img.android.pesdk.backend.text_design

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import java.io.File
import ly.img.android.pesdk.backend.layer.TextDesignGlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.renderer.TextDesignRenderer
import ly.img.android.pesdk.utils.TransformedMotionEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: plays the host's part once. Lays out and renders the design named by -Ddesign= for
 * -Dtext= with -Dseed= and writes target/example-<design>.png, then drives a TextDesignGlLayer
 * like the editor does (image rect, GL setup, an export draw, one drag) and writes
 * target/example-<design>-export.png. Asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class TextDesignExample {
    @Test
    fun run() {
        val name = System.getProperty("design") ?: "TextDesignBlocks"
        val text = System.getProperty("text") ?: "Have a wonderful day at the sea"
        // A seed property that is not a whole number makes toLong throw, and the run fails.
        val seed = (System.getProperty("seed") ?: "42").toLong()
        val stateHandler = TestHost.stateHandler()

        val pkg = "ly.img.android.pesdk.backend.text_design.layout"
        // The name is tried in the layout package first and then in its legacy subpackage; if
        // neither has it, the second lookup's ClassNotFoundException ends the run.
        val type = runCatching { Class.forName("$pkg.$name") }.getOrElse { Class.forName("$pkg.legacy.$name") }
        // The design class needs a no-argument constructor.
        val design = type.getDeclaredConstructor().newInstance() as TextDesign

        val renderer = TextDesignRenderer(stateHandler)
        renderer.createLayout(design, text, seed)
        val width = 1000
        // The height follows the layout's aspect, which is read only after createLayout: an aspect
        // of 2.5 gives 1000 / 2.5 = 400 pixel rows.
        val bitmap = Bitmap.createBitmap(width, Math.round(width / renderer.calculateAspect()), Bitmap.Config.ARGB_8888)
        renderer.drawToCanvas(Canvas(bitmap), width.toFloat(), Color.rgb(200, 30, 60), false)
        // The design is drawn on a transparent texture (masks cut holes); show it on white.
        val shown = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        shown.eraseColor(Color.WHITE)
        Canvas(shown).drawBitmap(bitmap, 0f, 0f, null)
        // The path is relative to the working directory, and writing fails if the target folder
        // does not exist.
        val out = File("target/example-$name.png")
        out.outputStream().use { shown.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("$name: \"$text\" seed $seed -> ${bitmap.width}x${bitmap.height}, written to ${out.absolutePath}")

        // The editor's part: a 1000x800 image shown 1:1 on screen, the layer on it.
        stateHandler.getStateModel(EditorShowState::class.java).imageRect.set(0f, 0f, 1000f, 800f)
        stateHandler.getStateModel(TransformSettings::class.java).cropRect.set(0f, 0f, 1000f, 800f)
        val settings = TextDesignLayerSettings(stateHandler, design, text, seed)
        val layer = TextDesignGlLayer(stateHandler, settings)
        layer.onAttachedToUI(stateHandler)
        layer.setImageRect(Rect(0, 0, 1000, 800))
        layer.glSetup()
        settings.color = Color.rgb(200, 30, 60)
        val export = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888)
        // The bitmap is filled with one color so the layer's drawing shows against it.
        export.eraseColor(Color.rgb(90, 140, 200))
        // Identity transformation and a region covering the whole 1000x800 bitmap, drawn straight
        // onto the export canvas.
        layer.onDrawLayer(Requested(Transformation.obtain(), MultiRect.obtain(0f, 0f, 1000f, 800f), false, Canvas(export)))
        val exportFile = File("target/example-$name-export.png")
        exportFile.outputStream().use { export.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("export drawn to ${exportFile.absolutePath}")

        settings.isInEditMode = true
        println("position before the drag: x=${settings.stickerX} y=${settings.stickerY}")
        val drag = TransformedMotionEvent()
        // One finger goes down at (500, 400), moves to (600, 300) and lifts when no touches are
        // left, a move of (100, -100) screen pixels, which equals image pixels here.
        drag.setTouches(floatArrayOf(500f, 400f)); layer.onMotionEvent(drag)
        drag.setTouches(floatArrayOf(600f, 300f)); layer.onMotionEvent(drag)
        drag.setTouches(); layer.onMotionEvent(drag)
        println("position after a drag by (100, -100): x=${settings.stickerX} y=${settings.stickerY}")
    }
}
