/*
 * Stand-in for the host editor's EventSetInterface: the listeners of one event as an EventCall
 * walks them (get(i) from 0 until null, inside readLock/readUnlock). An implementation also
 * implements the nested Synchrony/MainThread/WorkerThread interfaces of the EventCall it is given to.
 */
package ly.img.android.pesdk.backend.model;

public interface EventSetInterface {
    boolean readLock();

    Object get(int index);

    void readUnlock();
}
