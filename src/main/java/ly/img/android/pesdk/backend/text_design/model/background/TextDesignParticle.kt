/*
 * Wraps one particle's frame, derives a content rect inset on all sides by a tenth of the frame
 * width, and tests overlap with another particle.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import ly.img.android.pesdk.backend.model.chunk.MultiRect

data class TextDesignParticle(val frame: MultiRect) {
  val contentFrame: MultiRect
    get() {
      val insets = frame.width * 0.1f
      return MultiRect.obtain(frame).apply {
        top += insets
        left += insets
        right -= insets
        bottom -= insets
      }
    }

  internal fun intersect(particle: TextDesignParticle) = frame.intersect(particle.frame)

}
