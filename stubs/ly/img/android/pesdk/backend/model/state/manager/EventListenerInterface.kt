/*
 * Stand-in for the host editor's EventListenerInterface: a callback added to a settings model
 * hears each of its events by name ("<Class>.<NAME>").
 */
package ly.img.android.pesdk.backend.model.state.manager

interface EventListenerInterface {
    fun onStateChangeEvent(event: String)
}
