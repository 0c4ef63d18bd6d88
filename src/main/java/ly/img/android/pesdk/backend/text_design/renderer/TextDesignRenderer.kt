/*
 * Draws a TextDesign onto a canvas at any target width. createLayout must run first: it binds the
 * state handler, seeds the layout, keeps the seed and stores layout data generated at
 * REFERENCE_WIDTH units. drawToCanvas draws the background in destination pixels, scales the
 * canvas by destination width over REFERENCE_WIDTH, and stacks each row top to bottom in reference
 * units. Both drawToCanvas and calculateAspect throw until a layout exists, which callers can
 * check with hasLayout.
 */
package ly.img.android.pesdk.backend.text_design.renderer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import androidx.annotation.ColorInt
import androidx.annotation.WorkerThread

import ly.img.android.pesdk.backend.model.chunk.MultiRect.obtain
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMasked

/**
 * Renders the given TextDesign to a target size.
 */
class TextDesignRenderer(private val stateHandler: StateHandler) {
    companion object {
        /**
         * Layout is computed at this fixed width, and drawing maps it to pixels by scaling with
         * destinationWidth / REFERENCE_WIDTH.
         */
        const val REFERENCE_WIDTH = 1000f
    }

    private var layoutData: TextDesignLayoutData? = null
    private var seed: Long = 0L
    val hasLayout get() = layoutData != null

    val paint: Paint by lazy {
        Paint().apply {
            isFilterBitmap = true
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    }

    fun createLayout(layout: TextDesign, text: String, seed: Long) {
        this.seed = seed
        layout.bindStateHandler(stateHandler)
        layout.setSeed(seed)
        layoutData = layout.generateLayoutData(text, REFERENCE_WIDTH)
    }

    @WorkerThread
    fun drawToCanvas(canvas: Canvas, destinationWidth: Float, @ColorInt color: Int, isInverted: Boolean) {
        // Calculate ratio the between text and pixel dimensions
        val ratio = destinationWidth / REFERENCE_WIDTH
        // For example, a destinationWidth of 500 and a layout sized 1000 by 500 give a ratio of
        // 0.5 and an aspect of 2, so destinationSize is 500 by 250. This call already throws when
        // there is no layout.
        val aspect = calculateAspect()

        // compute the destination size
        var yOffset = 0f
        val layoutData = layoutData ?: throw RuntimeException("generate layout first")
        val destinationSize = SizeValue(
                Math.round(destinationWidth).toFloat(),
                Math.round(Math.round(destinationWidth).toFloat() / aspect).toFloat())

        val paddingRect = obtain().apply {
            top = layoutData.relativeInsets.top
            left = layoutData.relativeInsets.left
            bottom = layoutData.relativeInsets.bottom
            right = layoutData.relativeInsets.right
        }

        // Padding and line spacing stay in reference units because rows are drawn after the canvas
        // is scaled by ratio.
        val padding = paddingRect.scaleSize(REFERENCE_WIDTH)
        val lineSpacing = layoutData.relativeLineSpacing * REFERENCE_WIDTH

        yOffset = padding.top

        canvas.save()
        try {

            val backgroundRenderer = layoutData.background
            // The background is drawn before the scale, so it works in destination pixels with the
            // relative insets, and it gets a PseudoRandom rebuilt from the stored seed on every
            // call.
            backgroundRenderer?.render(
                    canvas,
                    destinationSize,
                    layoutData.relativeInsets,
                    if (isInverted) Color.WHITE else color,
                    PseudoRandom(seed)
            )

            canvas.scale(ratio, ratio)

            // One transformation is reused and reset for every row, so no row inherits another
            // row's translate or skew.
            val matrix = Transformation.obtain()
            layoutData.rows.forEach { row ->
                canvas.save()

                matrix.reset()
                // The skew is applied to the row before the translate (preSkew), so each row is
                // sheared around its own top-left corner rather than the canvas origin.
                matrix.postTranslate(padding.left, yOffset)
                matrix.preSkew(0f, row.shearingAngle)
                canvas.concat(matrix)

                // Colors are written into each row's attributes before it renders. In inverted
                // mode the rows and masks are drawn white, and the pass after the loop makes every
                // drawn pixel transparent.
                row.attributes.textColor = if (isInverted) Color.WHITE else color
                row.attributes.tintColor = if (isInverted) Color.WHITE else color
                (row as? TextDesignRowMasked)?.apply {
                    backgroundColor = if (isInverted) Color.WHITE else color
                    isUsedInInvertedLayout = isInverted
                }
                row.willRender(canvas)
                row.render(canvas)
                row.didRender(canvas)

                // Restoring drops this row's matrix; yOffset then advances by the row height plus
                // the spacing, in reference units.
                canvas.restore()

                // Next line
                yOffset += row.size.height + lineSpacing
            }
            matrix.recycle()

        } finally {
            // The outer restore sits in finally so that saves and restores stay balanced if
            // drawing throws, and the inverted pass below works in unscaled pixels.
            canvas.restore()
        }

        // Fill everything not covered by the drawn content with the color, leaving the content
        // transparent (the rect is slightly enlarged to cover the edges)
        if (isInverted) {
            val rect = obtain(
                    -1f, -1f,
                    destinationSize.width + 1f,
                    destinationSize.height + 1f)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
            paint.color = color
            canvas.drawRect(rect, paint)
            rect.recycle()
        }
    }

    @WorkerThread
    fun calculateAspect(): Float {
        // The aspect is the width over the height of the layout's size, e.g. 1000 by 250 gives 4.
        val size = layoutData?.size ?: throw RuntimeException("generate layout first")
        return size.width / size.height
    }
}
