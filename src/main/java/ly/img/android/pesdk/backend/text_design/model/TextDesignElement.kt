package ly.img.android.pesdk.backend.text_design.model

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset

/**
 * A text placed in a frame of its row.
 *
 * @param shouldFill the text is stretched to fill the frame instead of being fitted into it.
 */
class TextDesignElement(val text: String, val frame: MultiRect, val font: FontAsset, val shouldFill: Boolean = false)
