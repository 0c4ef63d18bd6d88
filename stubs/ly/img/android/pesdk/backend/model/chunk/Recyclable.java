// Stand-in for the host editor's recyclable interface (pooled objects that can be chained for one recycle call).
package ly.img.android.pesdk.backend.model.chunk;

public interface Recyclable {
    /** Links an object that is recycled together with this one; replaces an earlier link. */
    void setAlsoRecyclable(Recyclable other);

    /** Gives this object back to its pool and recycles the chain of linked objects. */
    void recycle();
}
