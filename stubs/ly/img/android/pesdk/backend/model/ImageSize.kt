/*
 * Stand-in for the host editor's ImageSize: a width and height in pixels.
 */
package ly.img.android.pesdk.backend.model

data class ImageSize(val width: Int, val height: Int)
