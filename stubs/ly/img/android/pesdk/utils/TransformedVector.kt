/*
 * Stand-in for the host's TransformedVector (not rebuilt here): a position, radius and rotation
 * in source (image) coordinates and the same in destination (screen or output) coordinates,
 * through a transformation; relative source values are fractions of the image width, height and
 * shorter side.
 */
package ly.img.android.pesdk.utils

import android.graphics.Matrix
import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.chunk.Transformation
import kotlin.math.atan2
import kotlin.math.min

class TransformedVector : Recyclable {
    private val matrix = Matrix()
    private val inverse = Matrix()
    private val point = FloatArray(2)
    private var scale = 1f
    private var angle = 0f
    private var imageWidth = 0
    private var imageHeight = 0
    private var alsoRecyclable: Recyclable? = null

    var sourcePositionX = 0f
        private set
    var sourcePositionY = 0f
        private set
    var sourceRadius = 0f
        private set
    var sourceRotation = 0f
        private set

    val relativeSourcePositionX get() = sourcePositionX / imageWidth
    val relativeSourcePositionY get() = sourcePositionY / imageHeight
    val relativeSourceRadiusShortSide get() = sourceRadius / shortSide

    val destinationPositionX get() = mapped(matrix)[0]
    val destinationPositionY get() = mapped(matrix)[1]
    var destinationRadius
        get() = sourceRadius * scale
        set(value) {
            sourceRadius = value / scale
        }
    var destinationRotation
        get() = sourceRotation + angle
        set(value) {
            sourceRotation = value - angle
        }

    private val shortSide get() = min(imageWidth, imageHeight).toFloat()

    private fun mapped(m: Matrix): FloatArray {
        point[0] = sourcePositionX
        point[1] = sourcePositionY
        m.mapPoints(point)
        return point
    }

    /** Source to destination through [transformation] (none: the same), for an image of the given size. */
    fun updateTransformation(transformation: Transformation?, imageWidth: Int, imageHeight: Int) {
        if (transformation == null) matrix.reset() else matrix.set(transformation)
        matrix.invert(inverse)
        val vector = floatArrayOf(1f, 0f)
        matrix.mapVectors(vector)
        scale = matrix.mapRadius(1f)
        angle = Math.toDegrees(atan2(vector[1], vector[0]).toDouble()).toFloat()
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
    }

    fun setSource(x: Float, y: Float) {
        sourcePositionX = x
        sourcePositionY = y
    }

    fun setRelativeSource(x: Float, y: Float, radius: Float, rotation: Float) {
        setSource(x * imageWidth, y * imageHeight)
        setRelativeSourceRadiusShortSide(radius)
        sourceRotation = rotation
    }

    fun setRelativeSourceRadiusShortSide(radius: Float) {
        sourceRadius = radius * shortSide
    }

    fun setDestinationPosition(x: Float, y: Float) {
        point[0] = x
        point[1] = y
        inverse.mapPoints(point)
        setSource(point[0], point[1])
    }

    fun setDestinationPositionOffset(dx: Float, dy: Float) {
        setDestinationPosition(destinationPositionX + dx, destinationPositionY + dy)
    }

    fun setDestination(x: Float, y: Float, radius: Float = destinationRadius, rotation: Float = destinationRotation) {
        setDestinationPosition(x, y)
        destinationRadius = radius
        destinationRotation = rotation
    }

    override fun setAlsoRecyclable(other: Recyclable) {
        alsoRecyclable = other
    }

    override fun recycle() {
        val next = alsoRecyclable
        alsoRecyclable = null
        next?.recycle()
    }

    companion object {
        @JvmStatic
        fun obtain() = TransformedVector()
    }
}
