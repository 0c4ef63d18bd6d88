/*
 * Stand-in for the host editor's FontAsset: a font file in the app assets, known by its id.
 */
package ly.img.android.pesdk.backend.model.config

import android.graphics.Typeface
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

class FontAsset(id: String, val fontPath: String) : AbstractAsset(id) {

    override val configType get() = FontAsset::class.java

    /** Loaded from the assets on first use. */
    val typeface: Typeface by lazy {
        Typeface.createFromAsset(StateHandler.appContext.assets, fontPath)
    }
}
