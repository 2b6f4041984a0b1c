/*
 * Holds the data of an order being put together: image path lists, storage keys, spec, backdrop
 * lists, text, channel, suit flag and team request. Every field is optional and mutable. Each of
 * the two save methods replaces one path list and touches nothing else.
 */
package com.cymezo.idpicture.bean.order

import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.bean.photo.Backdrop1
import com.cymezo.idpicture.bean.photo.UploadPhotoSpec

/**
 * The saved cut and cloth image paths are sent with the order.
 */
data class StorageOrder(
    var paths: List<String>? = null,
    var clothPaths: List<String>? = null,
    var originKey: String? = null,
    var normalImageKey: String? = null,
    var backImageKey: String? = null,
    var specId: Int? = null,
    var spec: UploadPhotoSpec? = null,
    var backdrops: List<Backdrop1>? = null,
    var paperBackdrops: List<Backdrop>? = null,
    var extraText: String? = null,
    var channel: String? = null,
    var isSuited: Boolean? = null,
    var printBackdrops: List<Backdrop>? = null,
    var teamRequest: Order.TeamRequest? = null
) {
    fun saveCutImages(paths: List<String>) {
        this.paths = paths
    }

    /**
     * Fills clothPaths and leaves paths unchanged.
     */
    fun saveClouthImages(paths: List<String>) {
        this.clothPaths = paths
    }
}
