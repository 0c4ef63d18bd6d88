/*
 * Draws a filled decorative shape chosen by FormType in place of words, as one row of a text
 * design's flow layout. The constructor passes empty Words and dummy attributes to TextDesignRow,
 * then sets the row's height and shearing angle, so the layout sizes and shears it like any other
 * row. render fills shapes inside the row's frame with the current text color, using one shared
 * paint that fillRectHorizontalPunctuated also draws with.
 */
package ly.img.android.pesdk.backend.text_design.model.row.shearing

import android.graphics.Canvas
import android.graphics.Paint

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.MultiRect.obtain
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A special rectangle or line in the flow layout of the text design
 */
class TextDesignRowForm(width: Float,
                        height: Float,
                        /** The shearing angle of this form */
                        shearingAngle: Float = 0f,
                        /** The form of the rectangle or line */
                        protected var type: FormType): TextDesignRow(Words(), width, TextDesignAttributes.DUMMY) {
    /**
     * Each value selects one branch in render; the three doubleRect values share one split of the
     * frame into thirds.
     */
    enum class FormType {
        rect, doubleRect, doubleRectFirstPunctuated, doubleRectSecondPunctuated, longLine, longAndShortLine
    }

    /**
     * The super call only receives the width, so the height is set here; the shearing angle is
     * stored on the row because the renderer reads it to skew the row.
     */
    init {
        size.height = height
        this.shearingAngle = shearingAngle
    }

    /**
     * Lazy so attributes are read on first render; render sets the current textColor each time.
     */
    val paint: Paint by lazy {
        Paint().apply {
            isFilterBitmap = true
            isAntiAlias = true
            color = attributes.textColor
            style = Paint.Style.FILL
        }
    }

    override fun calculateLayoutElements(): List<TextDesignElement> {
        // The single element carries no text; it only reserves the row's textFrame with the
        // attributes' font.
        val layoutElement = TextDesignElement("",
                textFrame,
                attributes.font)
        return arrayListOf(
                layoutElement
        )
    }

    override fun render(canvas: Canvas) {
        paint.color = attributes.textColor
        when (type) {
            FormType.rect -> {
                // just fill the rect
                canvas.drawRect(frame, paint)
            }
            FormType.longLine -> {
                // only fill the upper half
                val h = frame.height / 2

                val roundRect = obtain().apply {
                    top = frame.top
                    left = frame.left
                    right = left + frame.width
                    bottom = top + h
                }

                // A corner radius of half the band's height rounds both ends fully, e.g. a frame
                // 40 tall gives a band 20 tall with radius 10.
                canvas.drawRoundRect(roundRect, roundRect.height / 2f, roundRect.height / 2f, paint)
                roundRect.recycle()
            }
            FormType.longAndShortLine -> {
                // draw the long and short line
                val hLong = frame.height / 5
                // With a frame height of 100, hLong is 20 and hShort is 15. The long bar covers y
                // 20 to 40 at full width, and the short bar covers the bottom 15 (85 to 100),
                // centered at half the frame width.
                val hShort = hLong * 0.75f

                val roundRectLong = obtain().apply {
                    top = frame.top + hLong
                    left = frame.left
                    right = left + frame.width
                    bottom = top + hLong
                }

                val roundRectShort = obtain().apply {
                    top = frame.bottom - hShort
                    left = frame.centerX() - (frame.width / 4)
                    right = frame.centerX() + (frame.width / 4)
                    bottom = top + hShort
                }

                canvas.drawRoundRect(roundRectLong, roundRectLong.height() / 2f, roundRectLong.height() / 2f, paint)
                canvas.drawRoundRect(roundRectShort, roundRectShort.height() / 2f, roundRectShort.height() / 2f, paint)

                roundRectLong.recycle()
                roundRectShort.recycle()
            }
            FormType.doubleRect,
            FormType.doubleRectFirstPunctuated,
            FormType.doubleRectSecondPunctuated -> {
                // draw two rectangles
                val h = frame.height / 3
                // h is a third of the frame height, so the first rect fills the top third, the
                // second fills the bottom third, and the middle stays empty; height 90 gives 0 to
                // 30 and 60 to 90.
                val firstRect = obtain().apply {
                    top = frame.top
                    left = frame.left
                    right = left + frame.width
                    bottom = top + h
                }

                val secondRect = obtain().apply {
                    top = frame.top + 2 * h
                    left = frame.left
                    right = left + frame.width
                    bottom = top + h
                }

                when (type) {
                    FormType.doubleRect -> {
                        canvas.drawRect(firstRect, paint)
                        canvas.drawRect(secondRect, paint)
                    }
                    FormType.doubleRectFirstPunctuated -> {
                        // punctuate the first rect
                        fillRectHorizontalPunctuated(firstRect, canvas)
                        canvas.drawRect(secondRect, paint)
                    }
                    FormType.doubleRectSecondPunctuated -> {
                        // punctuate the second rect
                        canvas.drawRect(firstRect, paint)
                        fillRectHorizontalPunctuated(secondRect, canvas)
                    }
                    else -> throw RuntimeException()
                }

                firstRect.recycle()
                secondRect.recycle()
            }
        }
    }

    /**
     * Draws dots whose diameter equals the rect height, centered vertically. Centers start one
     * radius in from the left and step by four radii, so each gap equals one dot; they stop once a
     * center reaches right minus radius. Width 100 and height 10 give centers at 5, 25, 45, 65 and
     * 85. A rect no wider than it is tall gets no dots.
     */
    private fun fillRectHorizontalPunctuated(rect: MultiRect, canvas: Canvas) {
        val radius = rect.height / 2
        val left = rect.left + radius
        val right = rect.right - radius
        var x = left

        val y = rect.centerY()

        while (x < right) {
            canvas.drawCircle(x, y, radius, paint)
            x += 4 * radius
        }
    }
}
