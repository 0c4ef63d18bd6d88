package ly.img.android.pesdk.backend.text_design.model

object TextDesignUtils {

    /**
     * Scales two boxes, keeping their aspects, to one common width so that their heights, stacked,
     * sum up to the given height.
     *
     * @return [width0, height0, width1, height1]
     */
    fun fitTwoInHeight(height: Float, width0: Float, height0: Float, width1: Float, height1: Float): FloatArray {
        // Each height is its h / w times the shared width. Example: height 300 with 100x100 and
        // 200x100 gives width 200 and heights 200 and 100.
        val width = height / (height0 / width0 + height1 / width1)
        return floatArrayOf(width, width * height0 / width0, width, width * height1 / width1)
    }

    /**
     * Scales two boxes, keeping their aspects, to one common height so that their widths, side by
     * side, sum up to the given width.
     *
     * @return [width0, height0, width1, height1]
     */
    fun fitTwoInWidth(width: Float, width0: Float, height0: Float, width1: Float, height1: Float): FloatArray {
        // Each width is its w / h times the shared height. No size given may be zero.
        val height = width / (width0 / height0 + width1 / height1)
        return floatArrayOf(height * width0 / height0, height, height * width1 / height1, height)
    }
}
