package ly.img.android.pesdk.backend.text_design.model.background

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.R

/** Particles of the brush shape. */
class TextDesignParticlesBackgroundBrush : TextDesignParticlesBackground(
    listOf(ImageSource.create(R.drawable.imgly_text_design_particle_brush))
)
