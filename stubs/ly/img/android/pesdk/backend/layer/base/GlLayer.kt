/*
 * Stand-in for the host editor's GlLayer (not rebuilt here): the base of a layer that the
 * editor's GL renderer draws. It gives the layer what it reads from the host (resources, the
 * show state, the image-to-screen transformation, the UI density), records render requests and
 * incomplete frames for the host, and gives the lifecycle hooks empty bodies.
 */
package ly.img.android.pesdk.backend.layer.base

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Rect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.TransformedMotionEvent

abstract class GlLayer(stateHandler: StateHandler) {
    val resources: Resources = stateHandler.context.resources
    val showState: EditorShowState = stateHandler.getStateModel(EditorShowState::class.java)
    val uiDensity: Float = resources.displayMetrics.density

    /** Image coordinates to screen (UI) coordinates, as the show state holds them. */
    val imageToScreenUITransformation: Transformation
        get() = showState.imageToScreenUITransformation

    /** Whether the host calls [onDrawUI]. */
    var drawsUi = false
        private set

    /** How many frames the layer asked for through [render]; the host draws one for each. */
    @Volatile
    var renderRequests = 0
        private set

    /** Set by [flagAsIncomplete]: the frame lacks content and must be drawn again (the host clears it). */
    @Volatile
    var isIncomplete = false

    fun setWillDrawUi(willDrawUi: Boolean) {
        drawsUi = willDrawUi
    }

    @Synchronized
    fun render() {
        renderRequests++
    }

    fun flagAsIncomplete() {
        isIncomplete = true
    }

    open fun onActivated() {}
    open fun onDeactivated() {}
    open fun onWorldTransformationChanged(showState: EditorShowState) {}
    open fun onDrawUI(canvas: Canvas) {}
    open fun onRebound() {}
    open fun onAttachedToUI(stateHandler: StateHandler) {}
    open fun onDetachedFromUI(stateHandler: StateHandler) {}

    abstract fun onMotionEvent(event: TransformedMotionEvent)
    abstract fun doRespondOnClick(event: TransformedMotionEvent): Boolean
    abstract val isRelativeToCrop: Boolean
    abstract fun glSetup(): Boolean
    abstract fun onDrawLayer(requested: Requested)
    abstract fun setImageRect(rect: Rect)
}
