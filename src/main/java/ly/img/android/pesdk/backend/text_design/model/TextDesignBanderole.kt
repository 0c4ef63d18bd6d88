/*
 * Describes a banderole: an image drawn behind text, the font id for that text, and insets
 * relative to a width that bound the text. The companion holds four ready presets. A Parcel round
 * trip writes the image, the font id and the insets in that order, and the parcel constructor
 * reads them back in the same order. insets turns the stored relative values into a MultiRect for
 * a given width.
 */
package ly.img.android.pesdk.backend.text_design.model

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.kotlin_extension.KParcelable

/**
 * Banderole image drawn behind a text
 *
 * @param image ImageSource to draw under the text
 * @param fontId Id of the font used for the text
 * @param relativeInsets Insets that contain the text, relative size
 */
data class TextDesignBanderole(
  internal val image: ImageSource,
  internal val fontId: String,
  private val relativeInsets: MultiRect
) : KParcelable {
  companion object {
    @JvmField
    @Suppress("unused")
    val CREATOR = object : Parcelable.Creator<TextDesignBanderole> {
      override fun createFromParcel(source: Parcel): TextDesignBanderole = TextDesignBanderole(source)
      override fun newArray(size: Int): Array<TextDesignBanderole?> = arrayOfNulls(size)
    }

    /**
     * small sets 0.2 left and right and 0.05 top and bottom; celebrate1 and celebrate2 repeat
     * these insets with a different font id, while rectangle uses 0.05 on every side.
     */
    @JvmField
    val small = TextDesignBanderole(
      image = ImageSource.create(R.drawable.imgly_text_design_asset_banderole_small),
      fontId = "imgly_font_campton_bold",
      relativeInsets = MultiRect.obtain().apply {
        top = 0.05f
        left = 0.2f
        bottom = 0.05f
        right = 0.2f
      },
    )

    @JvmField
    val rectangle = TextDesignBanderole(
      image = ImageSource.create(R.drawable.imgly_text_design_asset_black_background),
      fontId = "imgly_font_campton_bold",
      relativeInsets = MultiRect.obtain().apply {
        top = 0.05f
        left = 0.05f
        bottom = 0.05f
        right = 0.05f
      },
    )

    @JvmField
    val celebrate1 = TextDesignBanderole(
      image = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_01),
      fontId = "imgly_font_rasa_500",
      relativeInsets = MultiRect.obtain().apply {
        top = 0.05f
        left = 0.2f
        bottom = 0.05f
        right = 0.2f
      },
    )

    @JvmField
    val celebrate2 = TextDesignBanderole(
      image = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_02),
      fontId = "imgly_font_rasa_500",
      relativeInsets = MultiRect.obtain().apply {
        top = 0.05f
        left = 0.2f
        bottom = 0.05f
        right = 0.2f
      },
    )

  }

  /**
   * The read order must match writeToParcel; each !! throws a NullPointerException if the parcel
   * yields null for that entry.
   */
  constructor(p: Parcel) : this(
    p.readParcelable(ImageSource::class.java.classLoader)!!,
    p.readString()!!,
    p.readParcelable(MultiRect::class.java.classLoader)!!,
  )

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(image, 0)
    dest.writeString(fontId)
    dest.writeParcelable(relativeInsets, 0)
  }

  /**
   * Passes width to scaleSize on a MultiRect obtained from relativeInsets, so the relative insets
   * become sizes for that width.
   */
  fun insets(width: Float): MultiRect = MultiRect.obtain(relativeInsets).scaleSize(width)
}
