/*
 * Stand-in for the host editor's AssetConfig: the state model holding the registered assets.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.config.AbstractAsset

class AssetConfig {

    private val assets = ArrayList<AbstractAsset>()

    /** The asset of that type with that id, or null when none is registered. */
    @Synchronized
    fun <T> getAssetById(type: Class<T>, id: String): T? =
        assets.firstOrNull { it.id == id && type.isInstance(it) }?.let { type.cast(it) }

    @Synchronized
    fun addAsset(vararg assets: AbstractAsset) {
        this.assets.addAll(assets)
    }
}
