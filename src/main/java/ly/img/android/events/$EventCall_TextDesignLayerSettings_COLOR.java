/*
 * Registers a dispatcher for the "TextDesignLayerSettings.COLOR" key and passes one event to each
 * entry of an event set. When the class loads, the static block puts one shared instance into the
 * dispatcher's map. Each of the three call methods takes the set's read lock and walks its entries
 * by index. It hands each entry to a handler that the set itself implements, and the nested
 * interface it casts to matches the thread mode the method is named for.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_TextDesignLayerSettings_COLOR implements EventCall {

    static {
        /**
         * adds $EventCall_TextDesignLayerSettings_COLOR to ImglyEventDispatcher
         */
        ImglyEventDispatcher.eventInterfaces.put("TextDesignLayerSettings.COLOR", new $EventCall_TextDesignLayerSettings_COLOR());
    }

    /**
     * Handler contract the set must implement for the plain call path; the revert flag is
     * forwarded unchanged for every entry.
     */
    public interface Synchrony<T> {
        void $callEvent_TextDesignLayerSettings_COLOR(T object, boolean revert);
    }

    public interface WorkerThread<T> {
        void $callEvent_TextDesignLayerSettings_COLOR_WORKER_THREAD(T object, boolean revert);
    }

    public interface MainThread<T> {
        void $callEvent_TextDesignLayerSettings_COLOR_MAIN_TREAD(T object, boolean revert);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void call(EventSetInterface setInterface, boolean revert) {
        // If readLock returns false, the whole dispatch is skipped: no handler runs and no unlock
        // is attempted.
        if (setInterface.readLock()) {
            try {
                // The index starts at 0 and moves on before each handler call. The first null from
                // get ends the loop, so an empty set produces zero calls and entries after a null
                // are never reached.
                for (int i = 0; ; ) {
                    Object obj = setInterface.get(i++);
                    if (obj == null) {
                        break;
                    }
                    ((Synchrony<Object>) setInterface).$callEvent_TextDesignLayerSettings_COLOR(obj, revert);
                }
            } finally {
                setInterface.readUnlock();
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void callInMainThread(EventSetInterface setInterface, boolean revert) {
        if (setInterface.readLock()) {
            try {
                for (int i = 0; ; ) {
                    Object obj = setInterface.get(i++);
                    if (obj == null) {
                        break;
                    }
                    ((MainThread<Object>) setInterface).$callEvent_TextDesignLayerSettings_COLOR_MAIN_TREAD(obj, revert);
                }
            } finally {
                setInterface.readUnlock();
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void callOnWorkerThread(EventSetInterface setInterface, boolean revert) {
        if (setInterface.readLock()) {
            try {
                for (int i = 0; ; ) {
                    Object obj = setInterface.get(i++);
                    if (obj == null) {
                        break;
                    }
                    ((WorkerThread<Object>) setInterface).$callEvent_TextDesignLayerSettings_COLOR_WORKER_THREAD(obj, revert);
                }
            } finally {
                setInterface.readUnlock();
            }
        }
    }
}
