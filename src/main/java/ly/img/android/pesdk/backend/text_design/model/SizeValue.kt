/*
 * Holds a width and a height as floats and supports arithmetic on them; each operator builds a new
 * SizeValue and leaves both operands as they were, and equality and hashing use both fields.
 */
package ly.img.android.pesdk.backend.text_design.model

import androidx.annotation.FloatRange
import androidx.annotation.Size
import ly.img.android.pesdk.backend.model.ImageSize

class SizeValue(
  @FloatRange(from = 0.0)
  var width: Float,
  @FloatRange(from = 0.0)
  var height: Float,
) {
  companion object {
    @JvmField
    val ZERO = SizeValue(0F, 0F)
  }

  constructor(@Size(2) size: ImageSize) : this(size.width.toFloat(), size.height.toFloat())
  /**
   * Reads only the first two entries; an array with fewer than two entries throws an index
   * exception.
   */
  constructor(@Size(2) size: FloatArray) : this(size[0], size[1])

  fun isZero(): Boolean {
    // Uses OR, so a size counts as zero when either side is zero: (5, 0) gives true.
    return width == ZERO.width || height == ZERO.height
  }

  /**
   * This is float division: a height of 0 gives Infinity, or NaN when the width is also 0.
   */
  fun aspect() = width / height

  operator fun plus(size: SizeValue): SizeValue {
    return SizeValue(width + size.width, height + size.height)
  }

  /**
   * The scalar applies to both sides, so (4, 2) + 1 gives (5, 3); minus, times and div with a
   * Float work the same way.
   */
  operator fun plus(size: Float): SizeValue {
    return SizeValue(width + size, height + size)
  }

  operator fun minus(size: Float): SizeValue {
    return SizeValue(width - size, height - size)
  }

  operator fun minus(size: SizeValue): SizeValue {
    return SizeValue(width - size.width, height - size.height)
  }

  operator fun times(size: SizeValue): SizeValue {
    return SizeValue(width * size.width, height * size.height)
  }

  operator fun times(size: Float): SizeValue {
    return SizeValue(width * size, height * size)
  }

  operator fun div(size: SizeValue): SizeValue {
    return SizeValue(width / size.width, height / size.height)
  }

  operator fun div(size: Float): SizeValue {
    return SizeValue(width / size, height / size)
  }

  override fun toString(): String {
    return """SizeValue{ width=$width, height=$height }"""
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as SizeValue

    if (width != other.width) return false
    if (height != other.height) return false

    return true
  }

  override fun hashCode(): Int {
    var result = width.hashCode()
    result = 31 * result + height.hashCode()
    return result
  }

}
