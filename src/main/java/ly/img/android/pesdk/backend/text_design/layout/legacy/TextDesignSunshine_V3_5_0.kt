/*
 * Keeps the 3.5.0 look of the sunshine text design by setting its insets and form height in init;
 * parceling and everything else come from the superclass.
 */
package ly.img.android.pesdk.backend.text_design.layout.legacy

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine

open class TextDesignSunshine_V3_5_0 : TextDesignSunshine {

  companion object {
    private const val RELATIVE_FORM_HEIGHT = 0.025F

    @JvmField
    @Suppress("unused")
    val CREATOR = object : Parcelable.Creator<TextDesignSunshine_V3_5_0> {
      override fun createFromParcel(source: Parcel): TextDesignSunshine_V3_5_0 = TextDesignSunshine_V3_5_0(source)
      override fun newArray(size: Int): Array<TextDesignSunshine_V3_5_0?> = arrayOfNulls(size)
    }
  }

  /**
   * Init blocks run after the superclass constructor, so these values replace whatever it set,
   * including on the Parcel path.
   */
  init {
    relativeInsets.apply {
      top = 0F
      left = 0.3F
      bottom = 0F
      right = 0.3F
    }
    relativeFormHeight = RELATIVE_FORM_HEIGHT
  }

  val legacyVersion = SemVersion(3, 5, 0)

  constructor() {}

  constructor(parcel: Parcel) : super(parcel) {}

}
