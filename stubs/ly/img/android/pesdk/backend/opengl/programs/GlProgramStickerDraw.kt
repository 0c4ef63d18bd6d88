/*
 * Stand-in for the host renderer's GlProgramStickerDraw (not rebuilt here): draws a texture into
 * its shape, through the layer's colour matrix. The shader's outside-of-image tint is left out.
 */
package ly.img.android.pesdk.backend.opengl.programs

import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import ly.img.android.opengl.programs.GlProgram
import ly.img.android.opengl.textures.GlCanvasTexture

class GlProgramStickerDraw : GlProgram() {
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private var texture: GlCanvasTexture? = null

    /** Whether the texture changes between frames; a bitmap needs no hint. */
    fun setUseDynamicInput(dynamic: Boolean) {}

    fun setUniformImage(texture: GlCanvasTexture) {
        this.texture = texture
    }

    fun setAndroidColorMatrix(matrix: ColorMatrix?) {
        paint.colorFilter = matrix?.let { ColorMatrixColorFilter(it) }
    }

    /**
     * Empty here: unlike the host shader, this stub never draws the outside-of-image tint.
     */
    fun setUniformOutsideLineColor(color: FloatArray) {}
    fun setUniformOutsideLineAspect(aspect: Float) {}
    fun setUniformOutsideRangeRect(x: Float, y: Float, w: Float, h: Float) {}

    override fun draw(canvas: Canvas, shape: RectF, matrix: Matrix, textureRect: RectF) {
        val bitmap = texture?.bitmap ?: return
        canvas.save()
        canvas.concat(matrix)
        canvas.drawBitmap(bitmap, null, shape, paint)
        canvas.restore()
    }
}
