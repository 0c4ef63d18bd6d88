/*
 * Stand-in for the host editor's AbstractAsset: a parcelable config entry known by its id.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

abstract class AbstractAsset : Parcelable {

    val id: String

    /** The asset kind under which the host's config files this asset. */
    abstract val configType: Class<out AbstractAsset>

    constructor(id: String) {
        this.id = id
    }

    constructor(parcel: Parcel) {
        id = parcel.readString()!!
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }
}
