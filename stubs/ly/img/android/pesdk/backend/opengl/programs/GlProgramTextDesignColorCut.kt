/*
 * Stand-in for the host renderer's GlProgramTextDesignColorCut (not rebuilt here): fills its shape
 * with the background colour, leaving the texture's rect (where the text texture goes) uncovered.
 */
package ly.img.android.pesdk.backend.opengl.programs

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import ly.img.android.opengl.programs.GlProgram

class GlProgramTextDesignColorCut : GlProgram() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setUniformBackground_color(r: Float, g: Float, b: Float, a: Float) {
        paint.color = Color.argb(a, r, g, b)
    }

    override fun draw(canvas: Canvas, shape: RectF, matrix: Matrix, textureRect: RectF) {
        canvas.save()
        canvas.concat(matrix)
        canvas.clipOutRect(textureRect)
        canvas.drawRect(shape, paint)
        canvas.restore()
    }
}
