/*
 * Stand-in for the host renderer's GlCanvasTexture (not rebuilt here): a texture drawn with a
 * canvas; here the texture is the Bitmap that lockCanvas draws into.
 */
package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Canvas

class GlCanvasTexture(width: Int, height: Int) {
    @Volatile
    var bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        private set
    val textureWidth get() = bitmap.width
    val textureHeight get() = bitmap.height

    /** GL filtering and wrapping; a bitmap drawn with a canvas has no use for them. */
    fun setBehave(filter: Int, wrap: Int) {}

    fun setSize(width: Int, height: Int) {
        if (width != bitmap.width || height != bitmap.height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
    }

    fun lockCanvas(): Canvas? = Canvas(bitmap)

    fun unlock() {}

    /** Nothing to upload: the bitmap is the texture. */
    fun updateTexture(): Boolean = true
}
