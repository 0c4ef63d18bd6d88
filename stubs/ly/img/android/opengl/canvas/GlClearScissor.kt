/*
 * Stand-in for the host renderer's GlClearScissor (not rebuilt here): limits drawing into the bound
 * frame buffer (Requested.boundCanvas) to a rect while enabled.
 */
package ly.img.android.opengl.canvas

import android.graphics.Canvas
import android.graphics.RectF
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.operator.rox.models.Requested

class GlClearScissor {
    private val rect = RectF()
    private var canvas: Canvas? = null
    private var saveCount = 0

    /** [rect] in output coordinates; [region] is the output region. */
    fun set(rect: MultiRect, region: MultiRect): GlClearScissor {
        this.rect.set(rect)
        return this
    }

    fun enable() {
        canvas = Requested.boundCanvas?.also {
            saveCount = it.save()
            it.clipRect(rect)
        }
    }

    fun disable() {
        canvas?.restoreToCount(saveCount)
        canvas = null
    }
}
