/*
 * Draws a frame of up to four images along the edges of a text block, one strip per side, with
 * each strip as deep as a share of that side's inset. render scales the relative insets by the
 * width and tints a shared Paint with the given color. It then fits each image that is present
 * into a strip cut from the full area, in the order top, left, right, bottom. The companion holds
 * four ready-made presets; sides left null are skipped, so their fill rates have no effect.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import android.graphics.Paint

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

class TextDesignEqualWidthBackground(
    val topImage: ImageSource? = null,
    val leftImage: ImageSource? = null,
    val rightImage: ImageSource? = null,
    val bottomImage: ImageSource? = null,

    val topImageFillRate: Float = 1.0f,
    val leftImageFillRate: Float = 1.0f,
    val rightImageFillRate: Float = 1.0f,
    val bottomImageFillRate: Float = 1.0f) : TextDesignBackground {


  /**
   * Created on first use without locking; render resets its color filter on every call, so a tint
   * never carries over from one call to the next.
   */
  private val paint by lazy(LazyThreadSafetyMode.NONE) {
    Paint().apply {
      isFilterBitmap = true
      isAntiAlias = true
    }
  }


  companion object {
    /**
     * Presets differ in which sides carry images and how deep each strip is; the first and fourth
     * reuse one drawable for both left and right.
     */
    val backgrounds = arrayOf(
        TextDesignEqualWidthBackground(
            topImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_1),
            leftImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_2),
            rightImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_2),
            bottomImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_3),
            topImageFillRate = 0.8f,
            leftImageFillRate = 0.6f,
            rightImageFillRate = 0.6f,
            bottomImageFillRate = 0.8f
        ), TextDesignEqualWidthBackground(

    leftImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_1),
            rightImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_1),
            bottomImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_2),
            leftImageFillRate = 0.6f,
            rightImageFillRate = 0.6f,
            bottomImageFillRate = 0.6f
        ), TextDesignEqualWidthBackground(
            topImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background3_1),
            bottomImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background3_2),
            topImageFillRate = 0.6f,
            leftImageFillRate = 1.0f,
            rightImageFillRate = 1.0f,
            bottomImageFillRate = 0.6f
        ), TextDesignEqualWidthBackground(
            topImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_1),
            leftImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_3),
            rightImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_3),
            bottomImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_2),
            topImageFillRate = 0.1f,
            leftImageFillRate = 0.6f,
            rightImageFillRate = 0.6f,
            bottomImageFillRate = 0.6f)
    )
  }

  override fun render(canvas: Canvas, size: SizeValue, relativeInsets: MultiRect, color: Int, pseudoRandom: PseudoRandom) {
    // Insets arrive in relative units and are scaled by size.width: with width 500 and a relative
    // top of 0.2, the top inset is 100 pixels.
    val absoluteInsets = MultiRect.obtain(relativeInsets).scaleSize(size.width)
    val drawArea = MultiRect.obtain(0f, 0f, size.width, size.height)

    paint.setTintColorFilter(color)

    // Reused as the target rect for each edge image
    val drawRectDummy = MultiRect.obtain()
    // Each branch first resets the shared rect to the full area; otherwise the edge trimmed by an
    // earlier branch would shrink this strip too.
    topImage?.let {
      canvas.drawImage(it, drawRectDummy.apply {
        set(drawArea)
        // The strip keeps the full width and reaches only a fill rate share into the inset, so a
        // 100 pixel top inset at rate 0.8 gives an 80 pixel strip starting at the top edge.
        bottom = drawArea.top + absoluteInsets.top * topImageFillRate
      }, paint, ImageDrawMode.CENTER)
    }
    leftImage?.let {
      canvas.drawImage(it, drawRectDummy.apply {
        set(drawArea)
        right = drawArea.left + absoluteInsets.left * leftImageFillRate
      }, paint, ImageDrawMode.CENTER)
    }
    rightImage?.let {
      canvas.drawImage(it, drawRectDummy.apply {
        set(drawArea)
        // Measured back from the right edge so the strip hugs it; the bottom strip mirrors the top
        // one in the same way.
        left = drawArea.right - absoluteInsets.right * rightImageFillRate
      }, paint, ImageDrawMode.CENTER)
    }
    bottomImage?.let {
      canvas.drawImage(it, drawRectDummy.apply {
        set(drawArea)
        top = drawArea.bottom - absoluteInsets.bottom * bottomImageFillRate
      }, paint, ImageDrawMode.CENTER)
    }

    // Both rects obtained here are handed back through recycle once all four edges are drawn.
    absoluteInsets.recycle()
    drawRectDummy.recycle()
  }
}
