/*
 * Stand-in for the host's transform difference of a touch gesture and its orthogonalDistanceTo
 * (not rebuilt here): translation, scale, angle and finger distance between the first touch of
 * the gesture (its last checkpoint) and now, around a fixed centre when one is set.
 */
package ly.img.android.pesdk.utils

import ly.img.android.pesdk.backend.model.chunk.Recyclable
import kotlin.math.hypot

class TransformDiff : Recyclable {
    var xDiff = 0f
    var yDiff = 0f
    var scale = 1f
    var angleDiff = 0f
    /** Distance of the two fingers, or of the finger from the fixed centre; 0 for one free finger. */
    var distance = 0f

    internal var centerX = 0f
    internal var centerY = 0f
    internal var moveX = 0f
    internal var moveY = 0f

    private var alsoRecyclable: Recyclable? = null

    override fun setAlsoRecyclable(other: Recyclable) {
        alsoRecyclable = other
    }

    override fun recycle() {
        val next = alsoRecyclable
        alsoRecyclable = null
        next?.recycle()
    }
}

/**
 * How far the first finger moved along the axis from the gesture's centre through ([x], [y]);
 * positive away from the centre.
 */
fun orthogonalDistanceTo(diff: TransformDiff, x: Float, y: Float): Float {
    val axisX = x - diff.centerX
    val axisY = y - diff.centerY
    val length = hypot(axisX, axisY)
    return if (length == 0f) 0f else (diff.moveX * axisX + diff.moveY * axisY) / length
}
