/*
 * Lays out a row's words as three text lines: two stacked in one column and a third line beside
 * that column. Each line is first measured at a fixed reference height, and the stacked pair is
 * fitted into that height. The column and the third line are then fitted side by side into the row
 * width, minus a column gap. The column's sizes are rescaled to its fitted width, rectangles are
 * placed according to the orientation, and the row height is updated as a side effect before the
 * elements are returned.
 */
package ly.img.android.pesdk.backend.text_design.model.row.block

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.TextDesignUtils
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Row layout with two lines stacked in one column and a third line beside that column,
 * scaled to the column's height. The orientation decides on which side the stacked column is placed.
 */
class TextDesignRowTriple(
        words: Words,
        width: Float,
        attributes: TextDesignAttributes,
        var orientation: Orientation = Orientation.left
) : TextDesignRow(words, width, attributes) {

    enum class Orientation { right, left }

    override fun calculateLayoutElements(): MutableList<TextDesignElement> {
        // With no words, an empty list is returned before any rectangle is obtained, and
        // size.height stays unchanged.
        if (words.size <= 0) {
            return ArrayList()
        }
        val wordGroups = words.joined(NUMBER_OF_ROWS)

        val lines = when (orientation) {
            Orientation.left -> arrayOf(wordGroups[0], wordGroups[1], wordGroups[2])
            Orientation.right -> arrayOf(wordGroups[1], wordGroups[2], wordGroups[0])
        }

        val font = DrawableFont(attributes.font)
        val unscaledLineBounds = Array(lines.size) { font.boundsOf(lines[it], DUMMY_ROW_HEIGHT) }
        // The result is read as width and height pairs: indices 0 and 1 for the upper stacked
        // line, 2 and 3 for the lower one. Five percent of the reference height is held back as
        // the gap between them.
        val verticalGroupSizes = TextDesignUtils.fitTwoInHeight(
                height = DUMMY_ROW_HEIGHT - DUMMY_ROW_HEIGHT * RELATIVE_OFFSET_BETWEEN_ROWS,

                width0 = unscaledLineBounds[0].width,
                height0 = unscaledLineBounds[0].height,

                width1 = unscaledLineBounds[1].width,
                height1 = unscaledLineBounds[1].height)

        val horizontalGroupSizes = TextDesignUtils.fitTwoInWidth(
                width = size.width - size.width * RELATIVE_OFFSET_BETWEEN_COLUMNS,

                width0 = verticalGroupSizes[0],
                height0 = DUMMY_ROW_HEIGHT,

                width1 = unscaledLineBounds[2].width,
                height1 = unscaledLineBounds[2].height)

        // This is the ratio of the column's fitted width to its width at reference height. For
        // example, 250 over 500 gives 0.5, which halves all four stacked sizes so the column
        // matches its slot.
        val scale = horizontalGroupSizes[0] / verticalGroupSizes[0]

        verticalGroupSizes.indices.forEach {
            verticalGroupSizes[it] *= scale
        }

        // With right orientation, the column starts after the side line's fitted width plus the 2%
        // column gap.
        val xLeft = when (orientation) {
            Orientation.left -> 0.0f
            Orientation.right -> horizontalGroupSizes[2] +
                    size.width * RELATIVE_OFFSET_BETWEEN_COLUMNS
        }

        val xRight = when (orientation) {
            Orientation.left -> horizontalGroupSizes[0] +
                    size.width * RELATIVE_OFFSET_BETWEEN_COLUMNS
            Orientation.right -> 0.0f
        }

        val textAreas = arrayOf(
                MultiRect.obtain().apply {
                    left = xLeft
                    top = 0f
                    right = left + verticalGroupSizes[0]
                    bottom = top + verticalGroupSizes[1]
                },
                MultiRect.obtain().apply {
                    left = xLeft
                    // The lower line starts below the upper one by a row gap of 5% of the fitted
                    // column height.
                    top = verticalGroupSizes[1] + horizontalGroupSizes[1] * RELATIVE_OFFSET_BETWEEN_ROWS
                    right = left + verticalGroupSizes[2]
                    bottom = top + verticalGroupSizes[3]
                },
                MultiRect.obtain().apply {
                    left = xRight
                    top = 0f
                    right = left + horizontalGroupSizes[2]
                    bottom = top + horizontalGroupSizes[3]
                }
        )

        // Update the size of this element
        size.height = horizontalGroupSizes[1] + horizontalGroupSizes[1] * RELATIVE_OFFSET_BETWEEN_ROWS

        // Elements are paired with lines and textAreas index by index, so both arrays must keep
        // the same order.
        return MutableList(NUMBER_OF_ROWS) {
            TextDesignElement(lines[it], textAreas[it], attributes.font, shouldFill = true)
        }
    }


    companion object {
        /**
         * This is the reference height at which lines are measured and the column is fitted before
         * scaling to the row width.
         */
        const val DUMMY_ROW_HEIGHT = 1000f
        const val NUMBER_OF_ROWS = 3

        @JvmField
        val RELATIVE_OFFSET_BETWEEN_ROWS = 0.05f
        @JvmField
        val RELATIVE_OFFSET_BETWEEN_COLUMNS = 0.02f
    }
}
