/*
 * Gives each test a StateHandler on the Robolectric application whose AssetConfig knows every font
 * id the text designs look up.
 */
package ly.img.android.pesdk.backend.text_design

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.robolectric.RuntimeEnvironment

/** Plays the host's part: a StateHandler on the test application whose AssetConfig holds the fonts. */
object TestHost {
    /**
     * Each short name gets the prefix, so the list holds the full asset ids that designs and tests
     * request.
     */
    val FONT_IDS = listOf(
        "campton_bold", "rasa_500", "galano_grotesque_bold", "abril_fatface_regular", "permanent_marker",
        "wolesbro", "montserrat_light", "sue_ellen_francisco", "ultra", "bungee_inline", "petit_formal_script",
        "roboto_black", "roboto_light", "roboto_black_italic", "roboto_light_italic", "amberlight", "rasa_regular"
    ).map { "imgly_font_$it" }

    /**
     * Every call builds a new StateHandler and registers each id as a FontAsset read from
     * fonts/<id>.ttf, so tests share no state through it.
     */
    fun stateHandler(): StateHandler = StateHandler(RuntimeEnvironment.getApplication()).apply {
        getStateModel(AssetConfig::class.java).addAsset(*FONT_IDS.map { FontAsset(it, "fonts/$it.ttf") }.toTypedArray())
    }
}
