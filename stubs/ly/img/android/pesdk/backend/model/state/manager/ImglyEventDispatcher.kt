/*
 * Stand-in for the host editor's event registry: maps an event name ("<Class>.<NAME>") to its
 * generated ly.img.android.events.$EventCall_<Class>_<NAME> dispatcher, which registers itself in
 * eventInterfaces when its class is initialized.
 */
package ly.img.android.pesdk.backend.model.state.manager

import java.util.concurrent.ConcurrentHashMap
import ly.img.android.pesdk.backend.model.EventCall

object ImglyEventDispatcher {

    @JvmField
    val eventInterfaces: MutableMap<String, EventCall> = ConcurrentHashMap()

    private val withoutEventCall: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The dispatcher of [event], its class loaded by name on first use; null if it has none. */
    @JvmStatic
    fun eventCallOf(event: String): EventCall? {
        eventInterfaces[event]?.let { return it }
        if (event in withoutEventCall) return null
        try {
            Class.forName("ly.img.android.events.\$EventCall_" + event.replace('.', '_'), true, javaClass.classLoader)
        } catch (e: ClassNotFoundException) {
            withoutEventCall.add(event)
        }
        return eventInterfaces[event]
    }
}
