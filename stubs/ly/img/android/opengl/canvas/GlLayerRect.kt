/*
 * Stand-in for the host renderer's GlLayerRect (not rebuilt here): a rect shape placed by a matrix,
 * drawn by the enabled program into the bound frame buffer (Requested.boundCanvas).
 */
package ly.img.android.opengl.canvas

import android.graphics.Matrix
import android.graphics.RectF
import ly.img.android.opengl.programs.GlProgram
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.operator.rox.models.Requested

class GlLayerRect {
    private val shape = RectF()
    private val shapeMatrix = Matrix()
    private val textureRect = RectF()
    private var program: GlProgram? = null

    /** [region] is the output region; a canvas needs no normalising to it. */
    fun setShape(rect: MultiRect, matrix: Transformation, region: MultiRect) {
        shape.set(rect)
        shapeMatrix.set(matrix)
    }

    /** [texRect] is the texture's rect in [rect]'s coordinates. */
    fun setBackgroundTexture(rect: MultiRect, matrix: Transformation?, texRect: MultiRect) {
        textureRect.set(texRect)
    }

    fun enable(glProgram: GlProgram) {
        program = glProgram
    }

    fun draw() {
        val canvas = Requested.boundCanvas ?: return
        program?.draw(canvas, shape, shapeMatrix, textureRect)
    }

    fun disable() {
        program = null
    }
}
