// Stand-in for the host editor's ImageSource: a drawable resource, decoded once on first use, parcelled by its id.
package ly.img.android.pesdk.backend.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.HashMap;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public final class ImageSource implements Parcelable {
    private static final HashMap<Integer, ImageSource> SOURCES = new HashMap<>();

    @DrawableRes
    private final int resourceId;
    private Bitmap bitmap;

    private ImageSource(@DrawableRes int resourceId) {
        this.resourceId = resourceId;
    }

    /** One shared source per resource id, so a restored source is the same object and shares the bitmap. */
    public static ImageSource create(@DrawableRes int resourceId) {
        synchronized (SOURCES) {
            ImageSource source = SOURCES.get(resourceId);
            if (source == null) {
                source = new ImageSource(resourceId);
                SOURCES.put(resourceId, source);
            }
            return source;
        }
    }

    /** The drawable in its own pixels (not scaled to the screen density). */
    @NonNull
    public synchronized Bitmap getBitmap() {
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            bitmap = BitmapFactory.decodeResource(StateHandler.getAppContext().getResources(), resourceId, options);
            if (bitmap == null) {
                throw new IllegalStateException("Drawable " + resourceId + " can not be decoded");
            }
        }
        return bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resourceId);
    }

    public static final Creator<ImageSource> CREATOR = new Creator<ImageSource>() {
        @Override
        public ImageSource createFromParcel(Parcel in) {
            return create(in.readInt());
        }

        @Override
        public ImageSource[] newArray(int size) {
            return new ImageSource[size];
        }
    };
}
