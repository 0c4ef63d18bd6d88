package ly.img.android.pesdk.backend.text_design

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import java.io.File
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.renderer.TextDesignRenderer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: plays the host's part once. Lays out and renders the design named by -Ddesign= for
 * -Dtext= with -Dseed= and writes target/example-<design>.png. Asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class TextDesignExample {
    @Test
    fun run() {
        val name = System.getProperty("design") ?: "TextDesignBlocks"
        val text = System.getProperty("text") ?: "Have a wonderful day at the sea"
        val seed = (System.getProperty("seed") ?: "42").toLong()
        val stateHandler = TestHost.stateHandler()

        val pkg = "ly.img.android.pesdk.backend.text_design.layout"
        val type = runCatching { Class.forName("$pkg.$name") }.getOrElse { Class.forName("$pkg.legacy.$name") }
        val design = type.getDeclaredConstructor().newInstance() as TextDesign

        val renderer = TextDesignRenderer(stateHandler)
        renderer.createLayout(design, text, seed)
        val width = 1000
        val bitmap = Bitmap.createBitmap(width, Math.round(width / renderer.calculateAspect()), Bitmap.Config.ARGB_8888)
        renderer.drawToCanvas(Canvas(bitmap), width.toFloat(), Color.rgb(200, 30, 60), false)
        // The design is drawn on a transparent texture (masks cut holes); show it on white.
        val shown = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        shown.eraseColor(Color.WHITE)
        Canvas(shown).drawBitmap(bitmap, 0f, 0f, null)
        val out = File("target/example-$name.png")
        out.outputStream().use { shown.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("$name: \"$text\" seed $seed -> ${bitmap.width}x${bitmap.height}, written to ${out.absolutePath}")
    }
}
