/*
 * Stand-in for the host's MathUtils (not rebuilt here): the clamp the layer uses.
 */
package ly.img.android.pesdk.utils

import kotlin.math.max
import kotlin.math.min

object MathUtils {
    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = max(min, min(value, max))
}
