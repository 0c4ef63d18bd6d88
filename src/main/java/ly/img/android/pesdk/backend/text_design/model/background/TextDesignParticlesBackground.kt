/*
 * Scatters tinted images as particles around a text block. render works in a 1000 by 1000 grid: it
 * cuts the text rect out using the insets and picks random particle frames that avoid both the
 * text rect and each other. It then draws each particle with a random image and opacity, scaled to
 * pixels. Every random choice comes from the passed pseudoRandom.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import android.graphics.Paint

import androidx.annotation.ColorInt

import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

open class TextDesignParticlesBackground(
    private val images: List<ImageSource>,
    private val relativeParticleRadius: Float = 0.04f,
    private val maxParticleCount: Int = 50
) : TextDesignBackground {

  val paint by lazy(LazyThreadSafetyMode.NONE) {
    Paint().apply {
      isAntiAlias = true
      isFilterBitmap = true
    }
  }

  companion object {
    const val MAX_TRIES = 1000
    const val PRECISION = 1000
  }

  override fun render(canvas: Canvas, size: SizeValue, relativeInsets: MultiRect, @ColorInt color: Int, pseudoRandom: PseudoRandom) {
    // Checked before placement, so an empty list fails even when no particle would fit.
    if (images.isEmpty()) {
      throw RuntimeException("Images are empty!")
    }

    val textRect = MultiRect.obtain(0f, 0f, PRECISION.toFloat(), PRECISION.toFloat()).apply {
      // Vertical insets are also multiplied by size.aspect(); a relative left inset of 0.1 moves
      // the left edge in to 100 grid units.
      top += (relativeInsets.top * PRECISION * size.aspect()).roundToInt()
      left += (relativeInsets.left * PRECISION).roundToInt()
      right -= (relativeInsets.right * PRECISION).roundToInt()
      bottom -= (relativeInsets.bottom * PRECISION * size.aspect()).roundToInt()
    }

    val particles = arrayListOf<TextDesignParticle>()

    // Place particles randomly outside the text area without overlapping, limited to MAX_TRIES attempts in total
    var tries = 0
    particleLoop@ for (i in 0 until maxParticleCount) {
      // Starts at the shared try count, so all particles together get at most MAX_TRIES attempts,
      // not each particle on its own.
      for (tryLoop in tries until MAX_TRIES) {
        tries++
        val radiusX = (relativeParticleRadius * PRECISION).roundToInt()
        val radiusY = (relativeParticleRadius * PRECISION * size.aspect()).roundToInt()
        // With the default radius of 0.04 the horizontal radius is 40 units and x is drawn from
        // 40..960, so the frame reaches no further than the grid edge.
        val minX = radiusX
        val maxX = PRECISION - radiusX
        val minY = radiusY
        val maxY = PRECISION - radiusY
        val x = pseudoRandom.next(minX..maxX)
        val y = pseudoRandom.next(minY..maxY)

        val frame = MultiRect.obtain(
            x - radiusX.toFloat(),
            y - radiusY.toFloat(),
            x + radiusX.toFloat(),
            y + radiusY.toFloat()
        )

        // Rejects a frame that meets the text rect or any placed particle, then draws a new
        // position.
        if (frame.intersect(textRect) || !hasNoCollision(particles, frame)) {
          continue
        }

        particles.add(TextDesignParticle(frame))
        continue@particleLoop
      }
      // Reached only after the tries run out, so fewer than maxParticleCount particles can be
      // placed.
      break@particleLoop
    }


    paint.setTintColorFilter(color)
    canvas.save()
    particles.forEach {
      val image = pseudoRandom.pickNext(images)
      // Opacity varies per particle within 140..230 out of 255.
      paint.alpha = pseudoRandom.next(140..230)
      // Converts grid units to pixels. For example, width 500 makes the scale 0.5 per unit.
      // The getter returns a fresh rect on each read, so the drawn one is kept to be recycled.
      val contentFrame = it.contentFrame
      canvas.drawImage(image, contentFrame.scaleSize(size.width / PRECISION, size.height / PRECISION), paint, ImageDrawMode.FIT)
      contentFrame.recycle()
    }
    canvas.restore()
  }

  /**
   * Returns true for an empty list, so the first particle only has to avoid the text.
   */
  private fun hasNoCollision(particles: List<TextDesignParticle>, rect: MultiRect) =
      particles.all { !rect.intersect(it.frame) }

}
