package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole

/**
 * Blocks design with the celebrate banderoles; subclasses may add an image row.
 */
open class TextDesignCelebrate : TextDesignBlocks {

    /** True when the layout holds an image row. */
    var containsImage: Boolean = false
        /**
         * This is always false for instances of this class, because neither constructor sets it.
         */
        protected set

    constructor(parcel: Parcel) : super(parcel)

    /**
     * The banderoles are passed as given. DEFAULT_BANDEROLES is not applied here.
     */
    constructor(identifier: String, fonts: List<String>, banderoles: List<TextDesignBanderole>) : super(identifier, fonts, banderoles)

    companion object {
        /** The banderoles of the celebrate designs. */
        @JvmField
        val DEFAULT_BANDEROLES = listOf(
            TextDesignBanderole.celebrate1,
            TextDesignBanderole.celebrate2
        )
    }
}
