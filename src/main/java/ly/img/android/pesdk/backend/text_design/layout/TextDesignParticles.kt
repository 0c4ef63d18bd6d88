/*
 * A sunshine-style text design whose background and decorator image pair are drawn from
 * pseudo-random sources, each registered with the inherited seedPool. Both constructors set 30%
 * insets on every side, decorations are reported hidden, and decorative rows are kept to the
 * middle. The background getter returns a fresh pick from three particle backgrounds.
 * getRandomDecoratorImages maps a value from 0 to 2 onto one of three fixed image pairs.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Size

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.PseudoRangeRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundBrush
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundCircle
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundTriangle

open class TextDesignParticles : TextDesignSunshine {
    companion object {
        @JvmField
        val ID = "imgly_text_design_particles"
        protected val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_permanent_marker",
                "imgly_font_wolesbro",
                "imgly_font_wolesbro",
                "imgly_font_montserrat_light"
        )

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignParticles> = object : Parcelable.Creator<TextDesignParticles> {
            override fun createFromParcel(source: Parcel): TextDesignParticles {
                return TextDesignParticles(source)
            }

            override fun newArray(size: Int): Array<TextDesignParticles?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The three background kinds the pseudo-random picker chooses among; the same three instances
     * are reused for every pick.
     */
    internal val backgrounds: List<TextDesignParticlesBackground> = listOf(
            TextDesignParticlesBackgroundBrush(),
            TextDesignParticlesBackgroundCircle(),
            TextDesignParticlesBackgroundTriangle()
    )

    /**
     * The lambda hands the picker this instance's backgrounds list, so each pick returns one of
     * its three entries.
     */
    private val pseudoRandomBackground: PseudoListRandom<TextDesignParticlesBackground> =
            PseudoListRandom { backgrounds }.alsoAddTo(seedPool)

    private var currentBackground: TextDesignBackground? = null
    /**
     * The inclusive range 0..2 yields three values, one for each branch in
     * getRandomDecoratorImages.
     */
    private val pseudoRandomDecoType: PseudoRangeRandom =
            PseudoRangeRandom { 0..2 }.alsoAddTo(seedPool)

    @Suppress("unused")
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    /**
     * The insets are assigned after the superclass constructor, so they replace any values it set.
     */
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
        relativeInsets.apply {
            top = 0.3f
            left = 0.3f
            bottom = 0.3f
            right = 0.3f
        }
    }

    /**
     * Parcel-built instances get the same 30% insets, which replace any values super(parcel)
     * restored.
     */
    constructor(parcel: Parcel) : super(parcel) {
        relativeInsets.apply {
            top = 0.3f
            left = 0.3f
            bottom = 0.3f
            right = 0.3f
        }
    }

    override val decorationsVisible: Boolean get() {
        return false
    }

    override val decorativeRowsInTheMiddleOnly: Boolean get() {
        return true
    }

    // The background is always picked pseudo-randomly; an assigned one is only stored.
    override var background: TextDesignBackground? get() {
        return pseudoRandomBackground.get()
    }

    set(backgroundInstance) {
        currentBackground = backgroundInstance
    }

    /**
     * Returns exactly two image sources. The value from pseudoRandomDecoType selects a fixed pair;
     * for example, 1 gives holders 03 and 04. The else branch is reached only if that value falls
     * outside 0..2.
     */
    @Size(2)
    override fun getRandomDecoratorImages(): Array<ImageSource> {

        return when (pseudoRandomDecoType.get()) {
            0 -> arrayOf(
                    ImageSource.create(R.drawable.imgly_text_design_particle_holder_01),
                    ImageSource.create(R.drawable.imgly_text_design_particle_holder_02)
            )
            1 -> arrayOf(
                    ImageSource.create(R.drawable.imgly_text_design_particle_holder_03),
                    ImageSource.create(R.drawable.imgly_text_design_particle_holder_04)
            )
            2 -> {
                arrayOf(
                        ImageSource.create(R.drawable.imgly_text_design_particle_holder_05),
                        ImageSource.create(R.drawable.imgly_text_design_particle_holder_06)
                )
            }
            else -> throw RuntimeException("Random out of range")
        }
    }

}
