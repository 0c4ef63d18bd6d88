/*
 * Stand-in for the host editor's EdgeUIElement (not rebuilt here): a thumb in the middle of an
 * edge of the bounding box; dragging it scales and rotates the sprite around its centre.
 */
package ly.img.android.pesdk.ui.layer

class EdgeUIElement(id: Int, worldX: Float, worldY: Float) : ScaleBackgroundBoundingBoxUIElement.Element(id, worldX, worldY)
