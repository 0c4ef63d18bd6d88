/*
 * Lays out the blocks-light text design as version 3.5.0 did: each input line becomes one row, its
 * font is picked from the row's index, and the row is laid out as soon as it is made. Restoring
 * from a Parcel goes through CREATOR to the parcel constructor, which hands the parcel to the
 * superclass.
 */
package ly.img.android.pesdk.backend.text_design.layout.legacy

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignBlocksLight_V3_5_0 : TextDesignBlocksLight {

  val legacyVersion = SemVersion(3, 5, 0)

  companion object {
    @JvmField
    @Suppress("unused")
    val CREATOR = object : Parcelable.Creator<TextDesignBlocksLight_V3_5_0> {
      override fun createFromParcel(source: Parcel): TextDesignBlocksLight_V3_5_0 = TextDesignBlocksLight_V3_5_0(source)
      override fun newArray(size: Int): Array<TextDesignBlocksLight_V3_5_0?> = arrayOfNulls(size)
    }
  }

  constructor() {}

  constructor(parcel: Parcel) : super(parcel) {}

  /**
   * mapIndexed gives one row per line, in input order, so an empty list gives no rows; every row
   * gets the same width.
   */
  override fun layoutRows(lines: ArrayList<Words>, width: Float): List<TextDesignRow> {
    return lines.mapIndexed { index, line ->
      val attributes = TextDesignAttributes(
        font = fontForRow(index, lines[index]),
      )
      // Each row is laid out right after it has been created
      randomLayoutRow(
        words = line,
        index = index,
        width = width,
        attributes = attributes
      ).apply {
        layout()
      }
    }
  }

}
