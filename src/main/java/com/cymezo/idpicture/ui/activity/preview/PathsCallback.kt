/*
 * Finishes a cut by putting the returned paths and the cloth image paths on the order, then saving
 * it through the presenter.
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.bean.order.StorageOrder1
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.NewImages
import kotlin.jvm.internal.Ref

class PathsCallback(
    private val order: StorageOrder1?,
    private val presenter: CutOrderPresenter,
    private val withFront: Boolean,
    private val paths: Ref.ObjectRef<MutableList<String>>,
    private val withBack: Boolean
) : (List<String>) -> Unit {

    override fun invoke(pathList: List<String>) {
        order?.paths = pathList
        // Builds a new list holding the path of each NewImages.clouthBtmapResults entry.
        order?.clothPaths = NewImages.clouthBtmapResults.let { list ->
            ArrayList<String>().apply {
                list.forEach {
                    this.add(it.path)
                }
            }
        }
        // originimageKey must be non-null here or !! throws. Front and back both take the first
        // collected path, or imageKey when none was collected. For example, paths [a, b] with only
        // withFront gives normal a and back null.
        presenter.saveStorageOrder1(
            order = order,
            originimageKey = ImageProcess.originimageKey!!,
            normalImageKey = (if (withFront) {
                paths.element.takeIf { it.isNotEmpty() }?.get(0) ?: ImageProcess.imageKey
            } else null),
            backImageKey = (if (withBack) {
                paths.element.takeIf { it.isNotEmpty() }?.get(0) ?: ImageProcess.imageKey
            } else null)

        )
    }

}
