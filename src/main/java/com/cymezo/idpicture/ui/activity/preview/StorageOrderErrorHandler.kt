/*
 * Counts a failed item toward a StorageOrder batch. On the last report it either saves the order
 * from paths gathered by handlers sharing the Ref list, or shows the order-failure message when
 * there is no imageKey.
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.order.StorageOrder
import com.cymezo.idpicture.util.ImageProcess
import kotlin.jvm.internal.Ref

class StorageOrderErrorHandler(
    private val count: Ref.IntRef,
    private val indexes: Ref.ObjectRef<Set<Int>>,
    private val presenter: CutOrderPresenter,
    private val order: StorageOrder?, private val withFront: Boolean,
    private val paths: Ref.ObjectRef<MutableList<String>>,
    private val withBack: Boolean
) : (Throwable) -> Unit {

    override fun invoke(t: Throwable) {
        count.element++
        // A failed item still counts; once all have reported, save the order or report the failure
        when {
            count.element == indexes.element.size && ImageProcess.imageKey != null -> {
                // With withFront true, withBack false and paths [x], the normal key is x and the
                // back key null. Empty paths fall back to imageKey. originimageKey must be set or
                // !! throws.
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
            // The view!! inside the argument runs only when view is non-null, as the safe call
            // skips argument evaluation.
            count.element == indexes.element.size -> presenter.view?.onError(
                Throwable(presenter.view!!.context2.getString(R.string.order_fail))
            )
            else -> return
        }
    }

}
