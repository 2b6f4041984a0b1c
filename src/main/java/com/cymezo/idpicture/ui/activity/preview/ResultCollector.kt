/*
 * Records one image result of a batch, keeping the path of each success, and on the last report
 * either starts the cut step with beauty settings or shows the order-failure message. Count, paths
 * and index set are shared Ref boxes, so other handlers on the same boxes see one tally. The cut
 * result goes to CutOrderPresenter.OrderUploader together with the collected paths.
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ImageResult
import com.cymezo.idpicture.bean.order.StorageOrder1
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.ui.activity.edit.BeautifyItems
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.NewImages
import kotlin.jvm.internal.Ref

class ResultCollector(
    private val count: Ref.IntRef,
    private val paths: Ref.ObjectRef<MutableList<String>>,
    private val indexes: Ref.ObjectRef<Set<Int>>,
    private val presenter: CutOrderPresenter,
    private val spec: PhotoSpec,
    private val beautify: Map<String, Int>?,
    private val beautifyKey: String?,
    private val order: StorageOrder1?,
    private val withFront: Boolean,
    private val withBack: Boolean,
) : (ImageResult) -> Unit {

    override fun invoke(result: ImageResult) {
        count.element++
        if (result.isSuccess) {
            // Failures still count but add no path, so paths can end up shorter than the index
            // set.
            paths.element.add(result.path)
        }
        // Once every index has reported, upload with beauty settings or report the failure
        when {
            // Fires once, on the report that makes the count equal the set size. With two indexes,
            // the first report returns.
            count.element == indexes.element.size && ImageProcess.imageKey != null -> {
                // The beauty key is sent only when spec.beautifyType is "1" and
                // NewImages.isSuited(); otherwise null. A null beauty map defaults to
                // BeautifyItems.beautifyKeys.
                presenter.cutPhoto(
                    spec,
                    (beautify ?: BeautifyItems.beautifyKeys),
                    spec.beautifyType?.takeIf { it == "1" }?.let { beautifyKey }
                        ?.takeIf { NewImages.isSuited() },
                    CutOrderPresenter.OrderUploader(
                        order,
                        presenter,
                        withFront,
                        paths,
                        withBack
                    )
                )
            }
            // All reports are in but imageKey is null. The message and view!! are evaluated only
            // when view is non-null, since the safe call skips them.
            count.element == indexes.element.size -> presenter.view?.onError(
                Throwable(presenter.view!!.context2.getString(R.string.order_fail))
            )
            else -> return
        }
    }

}
