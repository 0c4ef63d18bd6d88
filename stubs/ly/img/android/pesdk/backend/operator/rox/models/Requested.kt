/*
 * Stand-in for the host renderer's Requested (not rebuilt here): one frame a layer is asked to
 * draw, with the image-to-output transformation, the output region and whether it is a preview
 * or an export. The canvas, when given, stands in for the GL frame buffer: creating a Requested
 * binds it, and the GL stand-ins draw into the bound one.
 */
package ly.img.android.pesdk.backend.operator.rox.models

import android.graphics.Canvas
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation

class Requested(
        val transformation: Transformation,
        val region: MultiRect,
        val isPreviewMode: Boolean,
        val canvas: Canvas? = null
) {
    init {
        boundCanvas = canvas
    }

    companion object {
        /** The canvas of the last created request, null when it had none. */
        @Volatile
        @JvmStatic
        var boundCanvas: Canvas? = null
            private set
    }
}
