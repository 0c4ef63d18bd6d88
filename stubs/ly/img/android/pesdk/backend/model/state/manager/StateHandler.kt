/*
 * Stand-in for the host editor's StateHandler (not rebuilt here): holds the application context
 * and one instance of each state model, created on first request, and dispatches settings events.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import ly.img.android.pesdk.backend.model.EventCall
import ly.img.android.pesdk.backend.model.EventSetInterface

open class StateHandler(val context: Context) {

    private val stateModels = HashMap<Class<*>, Any>()

    init {
        appContext = context.applicationContext ?: context
    }

    @Synchronized
    fun <T> getStateModel(type: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return stateModels.getOrPut(type) { type.getDeclaredConstructor().newInstance() as Any } as T
    }

    /**
     * Sends [event] ("<Class>.<NAME>") to each of [listeners] once: through the event's
     * `$EventCall_` class when it has one, else by name. On the main thread it is delivered at
     * once; from other threads it is posted to the main thread.
     */
    fun dispatchEvent(event: String, listeners: Collection<EventListenerInterface>) {
        val targets = listeners.distinct()
        if (targets.isEmpty()) return
        val onMainThread = Looper.myLooper() == Looper.getMainLooper()
        val eventCall = ImglyEventDispatcher.eventCallOf(event)
        if (eventCall == null) {
            val byName = Runnable { targets.forEach { it.onStateChangeEvent(event) } }
            if (onMainThread) byName.run() else Handler(Looper.getMainLooper()).post(byName)
        } else {
            val set = eventSetOf(eventCall, event, targets)
            if (onMainThread) eventCall.call(set, false)
            else Handler(Looper.getMainLooper()).post { eventCall.callInMainThread(set, false) }
        }
    }

    // The EventCall walks the set by get(i) and casts it to its nested Synchrony/MainThread/
    // WorkerThread interfaces; each of their methods hands the event to the listener passed.
    private fun eventSetOf(eventCall: EventCall, event: String, targets: List<EventListenerInterface>): EventSetInterface {
        val interfaces = listOf(EventSetInterface::class.java) + eventCall.javaClass.declaredClasses.filter { it.isInterface }
        val handler = InvocationHandler { proxy, method, args ->
            when (method.name) {
                "readLock" -> true
                "readUnlock" -> null
                "get" -> targets.getOrNull(args[0] as Int)
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args[0]
                "toString" -> "EventSet($event)"
                else -> (args[0] as EventListenerInterface).onStateChangeEvent(event).let { null }
            }
        }
        return Proxy.newProxyInstance(eventCall.javaClass.classLoader, interfaces.toTypedArray(), handler) as EventSetInterface
    }

    companion object {
        /** The application context of the last created StateHandler; used to load resources and assets. */
        @JvmStatic
        lateinit var appContext: Context
    }
}
