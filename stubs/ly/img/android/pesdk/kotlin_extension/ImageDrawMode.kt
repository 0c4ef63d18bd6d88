/*
 * Stand-in for the host editor's ImageDrawMode: how Canvas.drawImage places an image in a rect.
 */
package ly.img.android.pesdk.kotlin_extension

enum class ImageDrawMode {
    /** Scaled to fill the whole rect; the aspect follows the rect. */
    FIT,

    /** Scaled to the largest size that fits in the rect with its own aspect, centered. */
    CENTER
}
