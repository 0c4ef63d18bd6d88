// Stand-in for the host editor's RecyclerMark: the head of a chain of recyclables, recycled in one call.
package ly.img.android.pesdk.backend.model.chunk;

import androidx.annotation.NonNull;

public final class RecyclerMark implements Recyclable {
    private Recyclable next;
    private Recyclable last = this;

    public static RecyclerMark obtain() {
        return new RecyclerMark();
    }

    /** The end of the chain; new objects are linked to it and then become the end. */
    @NonNull
    public Recyclable getLast() {
        return last;
    }

    public void setLast(@NonNull Recyclable last) {
        this.last = last;
    }

    @Override
    public void setAlsoRecyclable(Recyclable other) {
        next = other;
    }

    @Override
    public void recycle() {
        Recyclable chain = next;
        next = null;
        last = this;
        if (chain != null) chain.recycle();
    }
}
