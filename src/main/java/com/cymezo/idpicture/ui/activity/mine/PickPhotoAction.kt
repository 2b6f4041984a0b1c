/*
 * Action that logs the batch-processing click, sets pick type 2 on the fragment and opens the
 * image selector for several photos at once.
 */
package com.cymezo.idpicture.ui.activity.mine

import com.donkingliang.imageselector.entry.RequestConfig
import com.cymezo.idpicture.ui.activity.batchwork.ImageSelectActivity
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.trackEventWithDetail

class PickPhotoAction (private val fragment: MineFragment) : () -> Unit {

    override fun invoke() {
        fragment
                .run {
                    // Both analytics calls run before the selector opens.
                    recordClick("226")
                    trackEventWithDetail("我的页", "批处理")
                    // Set before the selector starts.
                    setPickType(2)
                    ImageSelectActivity.start(
                            this, RequestConfig().apply {
                                isCrop = false
                                maxSelectCount = 9
                                isSingle = false
                                useCamera = false
                            }
                    )
                }
    }
}
