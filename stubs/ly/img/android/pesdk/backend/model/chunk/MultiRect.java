// Stand-in for the host editor's MultiRect: a pooled, parcelable android.graphics.RectF with size helpers.
package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayDeque;

public class MultiRect extends RectF implements Parcelable, Recyclable {
    private static final ArrayDeque<MultiRect> POOL = new ArrayDeque<>();

    private boolean inPool;
    private boolean permanent;
    private Recyclable alsoRecyclable;

    public static final Creator<MultiRect> CREATOR = new Creator<MultiRect>() {
        @Override
        public MultiRect createFromParcel(Parcel in) {
            MultiRect rect = obtain();
            rect.readFromParcel(in);
            return rect;
        }

        @Override
        public MultiRect[] newArray(int size) {
            return new MultiRect[size];
        }
    };

    /** Returns an empty rect, from the pool when one is free; give it back with {@link #recycle()}. */
    public static MultiRect obtain() {
        synchronized (POOL) {
            MultiRect rect = POOL.poll();
            if (rect != null) {
                rect.inPool = false;
                rect.setEmpty();
                return rect;
            }
        }
        return new MultiRect();
    }

    public static MultiRect obtainEmpty() {
        return obtain();
    }

    public static MultiRect obtain(float left, float top, float right, float bottom) {
        MultiRect rect = obtain();
        rect.set(left, top, right, bottom);
        return rect;
    }

    public static MultiRect obtain(RectF source) {
        MultiRect rect = obtain();
        rect.set(source);
        return rect;
    }

    /** Obtains an empty rect and appends it to the chain of the pool, which recycles it. */
    public static MultiRect obtainIn(RecyclerMark pool) {
        MultiRect rect = obtain();
        pool.getLast().setAlsoRecyclable(rect);
        pool.setLast(rect);
        return rect;
    }

    /** A rect outside the pool; recycle() leaves it alone. */
    public static MultiRect permanent(float left, float top, float right, float bottom) {
        MultiRect rect = new MultiRect();
        rect.permanent = true;
        rect.set(left, top, right, bottom);
        return rect;
    }

    /**
     * Returns a rect with the aspect of width:height, as large as fits in radiusA x radiusB
     * (so its longer side is the radius for a square bound), centered on the origin.
     */
    public static MultiRect generateCenteredRect(float width, float height, float radiusA, float radiusB) {
        if (width <= 0 || height <= 0) return obtain(0, 0, 0, 0);
        float scale = Math.min(radiusA / width, radiusB / height);
        float halfWidth = width * scale / 2f;
        float halfHeight = height * scale / 2f;
        return obtain(-halfWidth, -halfHeight, halfWidth, halfHeight);
    }

    /** Multiplies all four values, e.g. relative insets by a width. */
    public MultiRect scaleSize(float factor) {
        return scaleSize(factor, factor);
    }

    public MultiRect scaleSize(float factorX, float factorY) {
        left *= factorX;
        right *= factorX;
        top *= factorY;
        bottom *= factorY;
        return this;
    }

    /** Grows the rect by the margin on every side; a negative margin shrinks it. */
    public MultiRect addMargin(float margin) {
        left -= margin;
        top -= margin;
        right += margin;
        bottom += margin;
        return this;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getWidth() {
        return width();
    }

    /** Keeps the left edge. */
    public void setWidth(float width) {
        right = left + width;
    }

    public float getHeight() {
        return height();
    }

    /** Keeps the top edge. */
    public void setHeight(float height) {
        bottom = top + height;
    }

    /** Width divided by height. */
    public double getAspect() {
        return (double) width() / (double) height();
    }

    @Override
    public void setAlsoRecyclable(Recyclable other) {
        alsoRecyclable = other;
    }

    @Override
    public void recycle() {
        Recyclable chain = alsoRecyclable;
        alsoRecyclable = null;
        if (!permanent) {
            synchronized (POOL) {
                if (!inPool) {
                    inPool = true;
                    POOL.push(this);
                }
            }
        }
        if (chain != null) chain.recycle();
    }
}
