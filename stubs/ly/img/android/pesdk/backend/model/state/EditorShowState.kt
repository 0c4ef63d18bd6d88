/*
 * Stand-in for the host editor's EditorShowState (not rebuilt here): where the image shows. The
 * host sets the image rect (image coordinates) and the image-to-screen transformation of its
 * view; the visible image region is the image rect as it shows on screen.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.RectF
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation

class EditorShowState {
    val imageRect = RectF()
    val imageToScreenUITransformation: Transformation = Transformation.obtain()

    fun obtainVisibleImageRegion(): MultiRect =
            getVisibleImageRegion(imageToScreenUITransformation, MultiRect.obtain())

    fun getVisibleImageRegion(transformation: Transformation, out: MultiRect): MultiRect {
        out.set(imageRect)
        transformation.mapRect(out)
        return out
    }
}
