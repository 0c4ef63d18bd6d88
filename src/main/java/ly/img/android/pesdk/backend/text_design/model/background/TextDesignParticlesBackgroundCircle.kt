package ly.img.android.pesdk.backend.text_design.model.background

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.R

/** Particles of the circle shape. */
class TextDesignParticlesBackgroundCircle : TextDesignParticlesBackground(
    listOf(ImageSource.create(R.drawable.imgly_text_design_particle_circle))
)
