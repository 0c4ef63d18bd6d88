/*
 * Stand-in for the host's TransformedMotionEvent (not rebuilt here): the fingers of a touch
 * gesture in image coordinates (screen positions through the screen-to-image transformation),
 * with its screen event (the same fingers in screen coordinates) that keeps the positions of the
 * gesture's last checkpoint and gives the transform difference from there.
 */
package ly.img.android.pesdk.utils

import android.graphics.Matrix
import kotlin.math.atan2
import kotlin.math.hypot

class TransformedMotionEvent(screenToImage: Matrix? = null) {
    private val toImage = screenToImage?.let { Matrix(it) }
    val screenEvent: TransformedMotionEvent = if (toImage == null) this else TransformedMotionEvent()

    private var startPositions = emptyList<FloatArray>()
    private var positions = emptyList<FloatArray>()
    private var fixedCenter: FloatArray? = null
    private var checkpoint = false
    private var release = false

    val isCheckpoint get() = screenEvent.checkpoint
    val isRelease get() = screenEvent.release
    val pointerCount get() = screenEvent.positions.size

    /**
     * Host side: the screen positions of the fingers now, none when the last one is lifted. A
     * changed finger count makes this event a checkpoint, the new start of the gesture. Like a
     * new event, it drops the fixed centre point.
     */
    fun setTouches(vararg screenPositions: FloatArray) {
        val screen = screenEvent
        screen.positions = screenPositions.map { it.copyOf() }
        screen.release = screenPositions.isEmpty()
        screen.checkpoint = !screen.release && screenPositions.size != screen.startPositions.size
        if (screen.checkpoint || screen.release) screen.startPositions = screen.positions
        screen.fixedCenter = null
    }

    /** A new array, free for the caller to map. */
    fun getPosition(index: Int): FloatArray {
        val position = screenEvent.positions[index].copyOf()
        toImage?.mapPoints(position)
        return position
    }

    fun setFixedCenterPoint(x: Float, y: Float) {
        screenEvent.fixedCenter = floatArrayOf(x, y)
    }

    /** The difference in screen coordinates. */
    fun obtainTransformDifference(): TransformDiff {
        val screen = screenEvent
        val diff = TransformDiff()
        val start = screen.startPositions
        val now = screen.positions
        if (now.isEmpty() || start.size != now.size) return diff
        diff.moveX = now[0][0] - start[0][0]
        diff.moveY = now[0][1] - start[0][1]
        val center = screen.fixedCenter
        val startVector: FloatArray
        val nowVector: FloatArray
        if (center != null) {
            diff.centerX = center[0]
            diff.centerY = center[1]
            startVector = floatArrayOf(start[0][0] - center[0], start[0][1] - center[1])
            nowVector = floatArrayOf(now[0][0] - center[0], now[0][1] - center[1])
        } else if (now.size > 1) {
            diff.centerX = (start[0][0] + start[1][0]) / 2
            diff.centerY = (start[0][1] + start[1][1]) / 2
            diff.xDiff = (now[0][0] + now[1][0]) / 2 - diff.centerX
            diff.yDiff = (now[0][1] + now[1][1]) / 2 - diff.centerY
            startVector = floatArrayOf(start[1][0] - start[0][0], start[1][1] - start[0][1])
            nowVector = floatArrayOf(now[1][0] - now[0][0], now[1][1] - now[0][1])
        } else {
            diff.centerX = start[0][0]
            diff.centerY = start[0][1]
            diff.xDiff = diff.moveX
            diff.yDiff = diff.moveY
            return diff
        }
        val startLength = hypot(startVector[0], startVector[1])
        diff.distance = hypot(nowVector[0], nowVector[1])
        if (startLength > 0f && diff.distance > 0f) {
            diff.scale = diff.distance / startLength
            val angle = Math.toDegrees((atan2(nowVector[1], nowVector[0]) - atan2(startVector[1], startVector[0])).toDouble())
            diff.angleDiff = (((angle + 180.0) % 360.0 + 360.0) % 360.0 - 180.0).toFloat()
        }
        return diff
    }
}
