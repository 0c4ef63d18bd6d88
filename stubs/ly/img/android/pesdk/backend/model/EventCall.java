/*
 * Stand-in for the host editor's EventCall: the interface of the generated
 * ly.img.android.events.$EventCall_<Class>_<NAME> dispatchers, which deliver one event to the
 * objects of an EventSetInterface, on the calling thread or from the main or a worker thread.
 */
package ly.img.android.pesdk.backend.model;

public interface EventCall {
    void call(EventSetInterface setInterface, boolean revert);

    void callInMainThread(EventSetInterface setInterface, boolean revert);

    void callOnWorkerThread(EventSetInterface setInterface, boolean revert);
}
