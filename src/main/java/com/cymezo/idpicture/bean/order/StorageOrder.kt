package com.cymezo.idpicture.bean.order

/**
 * The saved cut and cloth image paths are sent with the order.
 */
data class StorageOrder(
    var paths: List<String>? = null,
    var clothPaths: List<String>? = null,
    var originKey: String? = null,
    var normalImageKey: String? = null,
    var backImageKey: String? = null
) {
    fun saveCutImages(paths: List<String>) {
        this.paths = paths
    }

    fun saveClouthImages(paths: List<String>) {
        this.clothPaths = paths
    }
}
