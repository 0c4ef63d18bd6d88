package ly.img.android.pesdk.backend.text_design.model.background

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.R

/** Particles of the triangle shape. */
class TextDesignParticlesBackgroundTriangle : TextDesignParticlesBackground(
    listOf(ImageSource.create(R.drawable.imgly_text_design_particle_triangle))
)
