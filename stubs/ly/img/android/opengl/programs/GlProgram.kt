/*
 * Stand-in for the host renderer's GL program base (not rebuilt here): a program draws the shape
 * of a GlLayerRect; here it draws into a canvas instead of running shaders.
 */
package ly.img.android.opengl.programs

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF

abstract class GlProgram {
    /** Draws [shape] (placed by [matrix]); [textureRect] is the texture's rect in the shape's coordinates. */
    abstract fun draw(canvas: Canvas, shape: RectF, matrix: Matrix, textureRect: RectF)
}
