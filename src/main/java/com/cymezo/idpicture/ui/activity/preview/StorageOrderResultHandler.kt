/*
 * Tallies image results for a StorageOrder and keeps each successful path in the shared Ref list.
 * Once the count reaches the index-set size, it saves the order through saveStorageOrder, or shows
 * the order-failure message when imageKey is null.
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ImageResult
import com.cymezo.idpicture.bean.order.StorageOrder
import com.cymezo.idpicture.util.ImageProcess
import kotlin.jvm.internal.Ref

class StorageOrderResultHandler(
    private val count: Ref.IntRef,
    private val paths: Ref.ObjectRef<MutableList<String>>,
    private val indexes: Ref.ObjectRef<Set<Int>>,
    private val presenter: CutOrderPresenter,
    private val order: StorageOrder?,
    private val withFront: Boolean,
    private val withBack: Boolean
) : (ImageResult) -> Unit {

    override fun invoke(result: ImageResult) {
        count.element++
        if (result.isSuccess) {
            // Only successes add a path, so the path chosen below is the earliest success to
            // arrive.
            paths.element.add(result.path)
        }
        // Once every index has reported, save the order or report the failure
        when {
            // Uses ==, so a report arriving after the count passes the set size matches no branch
            // and returns.
            count.element == indexes.element.size && ImageProcess.imageKey != null -> {
                // Front and back both use the first path, or imageKey when none succeeded.
                // originimageKey must be non-null or !! throws.
                presenter.saveStorageOrder(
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
            // Argument evaluation, including view!!, happens only when view is non-null.
            count.element == indexes.element.size -> presenter.view?.onError(
                Throwable(presenter.view!!.context2.getString(R.string.order_fail))
            )
            else -> return
        }
    }

}
