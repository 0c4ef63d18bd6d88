/*
 * Stand-in for the host editor's base of layer settings (not rebuilt here): the layer's edit mode,
 * the callbacks that hear its events and the other settings models of its StateHandler.
 */
package ly.img.android.pesdk.backend.model.state.layer

import java.util.concurrent.CopyOnWriteArrayList
import ly.img.android.pesdk.backend.model.state.manager.EventListenerInterface
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class LayerSettings(protected val stateHandler: StateHandler, private val eventGroup: String) {

    private val callbacks = CopyOnWriteArrayList<EventListenerInterface>()

    /** Whether the layer is being edited (it then shows its frame and takes touches). */
    var isInEditMode = false
        set(value) {
            field = value
            dispatchEvent("EDIT_MODE")
        }

    fun <T> getSettingsModel(type: Class<T>): T = stateHandler.getStateModel(type)

    fun addCallback(listener: EventListenerInterface) {
        callbacks.addIfAbsent(listener)
    }

    fun removeCallback(listener: EventListenerInterface) {
        callbacks.remove(listener)
    }

    /** Sends "<eventGroup>.<name>" to the added callbacks. */
    protected open fun dispatchEvent(name: String) {
        stateHandler.dispatchEvent("$eventGroup.$name", callbacks)
    }
}
