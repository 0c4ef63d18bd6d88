/*
 * Stand-in for the host editor's kotlin_extension top-level functions: butMin/butMax, Canvas.drawImage,
 * Paint.setTintColorFilter and AssetConfig.requireAssetById.
 */
package ly.img.android.pesdk.kotlin_extension

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import kotlin.math.min
import kotlin.reflect.KClass

/** This value, but at least [min]. */
infix fun Int.butMin(min: Int): Int = if (this < min) min else this

infix fun Float.butMin(min: Float): Float = if (this < min) min else this

@JvmName("butMinOf")
fun butMin(value: Float, min: Float): Float = value butMin min

/** This value, but at most [max]. */
infix fun Int.butMax(max: Int): Int = if (this > max) max else this

/**
 * Draws the image into [rect] as [mode] says. With [capInsets] (in image pixels, each the distance
 * from its edge) the image is drawn like a nine-patch: the corners keep their pixel size (shrunk
 * only when the rect is smaller than two caps), the edges stretch along one axis, the middle along both.
 */
fun Canvas.drawImage(image: ImageSource, rect: MultiRect, paint: Paint, mode: ImageDrawMode, capInsets: Rect? = null) {
    val bitmap = image.bitmap
    val target = RectF(rect)
    if (mode == ImageDrawMode.CENTER) {
        val scale = min(rect.width() / bitmap.width, rect.height() / bitmap.height)
        val halfWidth = bitmap.width * scale / 2
        val halfHeight = bitmap.height * scale / 2
        target.set(rect.centerX() - halfWidth, rect.centerY() - halfHeight, rect.centerX() + halfWidth, rect.centerY() + halfHeight)
    }
    if (capInsets == null) {
        drawBitmap(bitmap, null, target, paint)
        return
    }
    val capsWidth = (capInsets.left + capInsets.right).toFloat()
    val capsHeight = (capInsets.top + capInsets.bottom).toFloat()
    val fx = if (capsWidth > target.width()) target.width() / capsWidth else 1f
    val fy = if (capsHeight > target.height()) target.height() / capsHeight else 1f
    val srcX = intArrayOf(0, capInsets.left, bitmap.width - capInsets.right, bitmap.width)
    val srcY = intArrayOf(0, capInsets.top, bitmap.height - capInsets.bottom, bitmap.height)
    val dstX = floatArrayOf(target.left, target.left + capInsets.left * fx, target.right - capInsets.right * fx, target.right)
    val dstY = floatArrayOf(target.top, target.top + capInsets.top * fy, target.bottom - capInsets.bottom * fy, target.bottom)
    val src = Rect()
    val dst = RectF()
    for (x in 0..2) for (y in 0..2) {
        if (srcX[x + 1] <= srcX[x] || srcY[y + 1] <= srcY[y]) continue
        src.set(srcX[x], srcY[y], srcX[x + 1], srcY[y + 1])
        dst.set(dstX[x], dstY[y], dstX[x + 1], dstY[y + 1])
        drawBitmap(bitmap, src, dst, paint)
    }
}

/** Colours everything the paint draws in [color], keeping the drawn alpha. */
fun Paint.setTintColorFilter(color: Int) {
    colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
}

/** The asset of type [T] with that id; throws when none is registered. */
inline fun <reified T : AbstractAsset> AssetConfig.requireAssetById(id: String): T = requireAssetById(T::class, id)

fun <T : AbstractAsset> AssetConfig.requireAssetById(type: KClass<T>, id: String): T =
    getAssetById(type.java, id) ?: throw NoSuchElementException("No ${type.java.simpleName} with id \"$id\" in the AssetConfig")
