/*
 * Tallies image results for a StorageOrder1 and, once the count reaches the index-set size, saves
 * the order directly with no cut step. If no imageKey exists, it shows the order-failure message
 * instead. Successful paths go into the shared path list.
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ImageResult
import com.cymezo.idpicture.bean.order.StorageOrder1
import com.cymezo.idpicture.util.ImageProcess
import kotlin.jvm.internal.Ref

class StorageOrder1ResultHandler(
    private val count: Ref.IntRef,
    private val paths: Ref.ObjectRef<MutableList<String>>,
    private val indexes: Ref.ObjectRef<Set<Int>>,
    private val presenter: CutOrderPresenter,
    private val order: StorageOrder1?,
    private val withFront: Boolean,
    private val withBack: Boolean
) : (ImageResult) -> Unit {

    override fun invoke(result: ImageResult) {
        count.element++
        if (result.isSuccess) {
            // Paths are appended in arrival order, so the first path used below is the first
            // success to report, not the lowest index.
            paths.element.add(result.path)
        }
        // Once every index has reported, save the order or report the failure
        when {
            // Fires only on the report that makes the count equal the set size. With two indexes,
            // the first report returns.
            count.element == indexes.element.size && ImageProcess.imageKey != null -> {
                // originimageKey must be non-null here. Front and back each take the first success
                // path, else imageKey. For example, empty paths with both flags set gives imageKey
                // for both.
                presenter.saveStorageOrder1(
                    order,
                    originimageKey = ImageProcess.originimageKey!!,
                    normalImageKey = (if (withFront) {
                        paths.element.takeIf { it.isNotEmpty() }?.get(0) ?: ImageProcess.imageKey
                    } else null),
                    backImageKey = (if (withBack) {
                        paths.element.takeIf { it.isNotEmpty() }?.get(0) ?: ImageProcess.imageKey
                    } else null)
                )
            }
            count.element == indexes.element.size -> presenter.view?.onError(
                Throwable(presenter.view!!.context2.getString(R.string.order_fail))
            )
            else -> return
        }
    }

}
