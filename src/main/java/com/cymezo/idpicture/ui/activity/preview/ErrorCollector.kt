/*
 * Counts one failed image item toward a batch and, on the last outstanding report, either starts
 * the cut step with beauty settings or shows the order-failure message. The counter, index set and
 * path list are Ref boxes, so any handler holding the same boxes moves the same tally. A failure
 * adds no path. When cutting returns, PathsCallback stores the resulting paths and saves the
 * order.
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.order.StorageOrder1
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.ui.activity.edit.BeautifyItems
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.NewImages
import kotlin.jvm.internal.Ref

class ErrorCollector(
    private val count: Ref.IntRef,
    private val indexes: Ref.ObjectRef<Set<Int>>,
    private val presenter: CutOrderPresenter,
    private val spec: PhotoSpec,
    private val beautify: Map<String, Int>?,
    private val beautifyKey: String?,
    private val order: StorageOrder1?,
    private val withFront: Boolean,
    private val paths: Ref.ObjectRef<MutableList<String>>,
    private val withBack: Boolean
) : (Throwable) -> Unit {

    override fun invoke(t: Throwable) {
        count.element++
        // A failed item still counts; once all have reported, continue or report the failure
        when {
            // Uses ==, so this fires only on the report that brings the count to the set size.
            // With three indexes, the first two reports return and the third enters a branch.
            count.element == indexes.element.size && ImageProcess.imageKey != null -> {
                // The beauty key is passed only when spec.beautifyType is "1" and
                // NewImages.isSuited() holds, otherwise null. A null beauty map falls back to
                // BeautifyItems.beautifyKeys.
                presenter.cutPhoto(
                    spec,
                    (beautify ?: BeautifyItems.beautifyKeys),
                    spec.beautifyType?.takeIf { it == "1" }?.let { beautifyKey }
                        ?.takeIf { NewImages.isSuited() },
                    PathsCallback(
                        order = order,
                        presenter = presenter,
                        withFront = withFront,
                        paths = paths,
                        withBack = withBack
                    )
                )
            }
            // Reached when every report is in but imageKey is null. The Throwable and view!! are
            // evaluated only when view is non-null, because the safe call skips its arguments.
            count.element == indexes.element.size -> presenter.view?.onError(
                Throwable(presenter.view!!.context2.getString(R.string.order_fail))
            )
            else -> return
        }
    }

}
