// Stand-in for the host editor's Transformation: a pooled android.graphics.Matrix.
package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Matrix;

import java.util.ArrayDeque;

public class Transformation extends Matrix implements Recyclable {
    private static final ArrayDeque<Transformation> POOL = new ArrayDeque<>();

    private boolean inPool;
    private Recyclable alsoRecyclable;

    /** Returns an identity matrix, from the pool when one is free. */
    public static Transformation obtain() {
        synchronized (POOL) {
            Transformation t = POOL.poll();
            if (t != null) {
                t.inPool = false;
                t.reset();
                return t;
            }
        }
        return new Transformation();
    }

    /** Returns a new pooled matrix holding the inverse of this one (identity if it has none). */
    public Transformation obtainInverted() {
        Transformation inverted = obtain();
        invert(inverted);
        return inverted;
    }

    @Override
    public void setAlsoRecyclable(Recyclable other) {
        alsoRecyclable = other;
    }

    @Override
    public void recycle() {
        Recyclable chain = alsoRecyclable;
        alsoRecyclable = null;
        synchronized (POOL) {
            if (!inPool) {
                inPool = true;
                POOL.push(this);
            }
        }
        if (chain != null) chain.recycle();
    }
}
