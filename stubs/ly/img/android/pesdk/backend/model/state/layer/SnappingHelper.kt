/*
 * Stand-in for the host editor's SnappingHelper (not rebuilt here): while a sprite is moved or
 * rotated, snaps its centre to the region's centre lines, its edges to the padding lines and its
 * rotation to the snap points, each within the snap range; draws plain guides where it lies on one.
 * Positions on screen are the snap system's own; the helper keeps which line it holds, and a new
 * snap reports its offset so the caller can move its start there.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TransformedVector
import kotlin.math.abs

class SnappingHelper(
        snapRangeDp: Float,
        private val paddingLeft: Float,
        private val paddingTop: Float,
        private val paddingRight: Float,
        private val paddingBottom: Float,
        private val snapToHorizontalCenter: Boolean,
        private val snapToVerticalCenter: Boolean,
        private val sortedRotationSnapPoints: FloatArray,
        stateHandler: StateHandler
) {
    private val snapRange = snapRangeDp * stateHandler.context.resources.displayMetrics.density
    private val paint = Paint().apply { color = Color.WHITE; strokeWidth = snapRange / 5 }
    private var snappedX: Float? = null
    private var snappedY: Float? = null

    var appliedOffsetX = 0f
        private set
    var appliedOffsetY = 0f
        private set

    fun hasOffset() = appliedOffsetX != 0f || appliedOffsetY != 0f

    fun reset() {
        snappedX = null
        snappedY = null
        appliedOffsetX = 0f
        appliedOffsetY = 0f
    }

    fun mapXToSnapSystem(x: Float, region: MultiRect, spriteRect: MultiRect) = x
    fun mapYToSnapSystem(y: Float, region: MultiRect, spriteRect: MultiRect) = y
    fun mapRotationToSnapSystem(rotation: Float, distance: Float) = rotation

    fun mapXFromSnapSystem(x: Float, region: MultiRect, spriteRect: MultiRect): Float {
        val line = nearestLine(x, xLines(region, spriteRect.width() / 2))
        appliedOffsetX = if (line != null && line != snappedX) line - x else 0f
        snappedX = line
        return line ?: x
    }

    fun mapYFromSnapSystem(y: Float, region: MultiRect, spriteRect: MultiRect): Float {
        val line = nearestLine(y, yLines(region, spriteRect.height() / 2))
        appliedOffsetY = if (line != null && line != snappedY) line - y else 0f
        snappedY = line
        return line ?: y
    }

    /** Snaps only when [force]d (the rotation is being changed), within the snap range at the finger [distance]. */
    fun mapRotationFromSnapSystem(rotation: Float, distance: Float, force: Boolean): Float {
        if (!force || distance <= 0f) return rotation
        val range = Math.toDegrees((snapRange / distance).toDouble()).toFloat()
        val normalized = (rotation % 360f + 360f) % 360f
        val point = sortedRotationSnapPoints.minByOrNull { abs(it - normalized) } ?: return rotation
        return if (abs(point - normalized) <= range) rotation + point - normalized else rotation
    }

    /** Centre positions at which the sprite lies on a line: the centre line, its left edge on the left padding, its right edge on the right one. */
    private fun xLines(region: MultiRect, halfWidth: Float) = listOfNotNull(
            if (snapToHorizontalCenter) region.centerX() else null,
            region.left + paddingLeft * region.width() + halfWidth,
            region.right - paddingRight * region.width() - halfWidth)

    private fun yLines(region: MultiRect, halfHeight: Float) = listOfNotNull(
            if (snapToVerticalCenter) region.centerY() else null,
            region.top + paddingTop * region.height() + halfHeight,
            region.bottom - paddingBottom * region.height() - halfHeight)

    private fun nearestLine(value: Float, lines: List<Float>) =
            lines.minByOrNull { abs(it - value) }?.takeIf { abs(it - value) <= snapRange }

    /** Draws the lines the sprite lies on: a centre line under its centre, a padding line at its edge. */
    fun drawSnappingGuides(canvas: Canvas, sprite: TransformedVector, rect: MultiRect, rotatedRect: MultiRect, visibleRegion: MultiRect) {
        val r = visibleRegion
        listOfNotNull(
                r.centerX().takeIf { snapToHorizontalCenter && isOn(sprite.destinationPositionX, it) },
                (r.left + paddingLeft * r.width()).takeIf { isOn(rotatedRect.left, it) },
                (r.right - paddingRight * r.width()).takeIf { isOn(rotatedRect.right, it) }
        ).forEach { canvas.drawLine(it, r.top, it, r.bottom, paint) }
        listOfNotNull(
                r.centerY().takeIf { snapToVerticalCenter && isOn(sprite.destinationPositionY, it) },
                (r.top + paddingTop * r.height()).takeIf { isOn(rotatedRect.top, it) },
                (r.bottom - paddingBottom * r.height()).takeIf { isOn(rotatedRect.bottom, it) }
        ).forEach { canvas.drawLine(r.left, it, r.right, it, paint) }
    }

    private fun isOn(value: Float, line: Float) = abs(value - line) < 0.5f
}
