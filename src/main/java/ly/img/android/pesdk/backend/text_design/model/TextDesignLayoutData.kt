package ly.img.android.pesdk.backend.text_design.model

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * The result of a layout: the rows, in order, with the insets and the line spacing between them,
 * both relative to the width.
 */
class TextDesignLayoutData(
    val text: String,
    val lines: ArrayList<Words>,
    val relativeInsets: MultiRect,
    val relativeLineSpacing: Float,
    val rows: List<TextDesignRow>,
    val background: TextDesignBackground?,
    private val width: Float
) {
    /**
     * The width and the height the rows take when drawn one below the other: top inset, the rows
     * with the line spacing between them, bottom inset. Read from the rows each time, so it
     * follows any later change of a row height.
     */
    val size: SizeValue
        get() {
            // n rows have n - 1 gaps, and the coercion keeps zero rows at zero spacing. Example: 3
            // rows, spacing 0.05, width 1000 gives 100.
            val spacing = relativeLineSpacing * width * (rows.size - 1).coerceAtLeast(0)
            // The insets are relative to the width as well. Example: top and bottom 0.1 at width
            // 1000 add 200 to the spacing and the row heights.
            val height = (relativeInsets.top + relativeInsets.bottom) * width + spacing + rows.sumOf { it.size.height.toDouble() }.toFloat()
            return SizeValue(width, height)
        }
}
