/*
 * Stand-in for the host editor's TransformSettings (not rebuilt here): the image's flip and its
 * crop; the host sets the crop rect (image coordinates).
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.RectF
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation

class TransformSettings {
    var isHorizontalFlipped = false
    val cropRect = RectF()

    /** The crop rect mapped through [transformation]. */
    fun obtainFitRect(transformation: Transformation): MultiRect {
        val rect = MultiRect.obtain(cropRect)
        transformation.mapRect(rect)
        return rect
    }
}
