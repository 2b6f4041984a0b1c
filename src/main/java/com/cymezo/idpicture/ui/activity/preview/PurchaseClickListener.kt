/*
 * Click handler for one item at position index; it shares a PurchaseCounter with other handlers
 * and reads its TextView from a Ref at click time.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.view.View
import android.widget.TextView
import com.cymezo.idpicture.util.Toasts
import kotlin.jvm.internal.Ref

internal class PurchaseClickListener(
    private val index: Int,
    private val counter: TuringNewPreviewActivity.PurchaseCounter,
    private val textView: Ref.ObjectRef<TextView>
) : (View) -> Unit {
    override fun invoke(it: View) {
        handleClick(it)
    }

    fun handleClick(it: View) {
        // count works as a high-water mark: with count 2, indexes 0 to 2 only toast, while index 3
        // labels the view, sets count to 3, refreshes and passes 3 to the callback.
        if (index <= counter.count) {
            Toasts.showLong("已加购")
        } else {
            textView.element?.text = "已加购"
            counter.count = index
            counter.refresh()
            counter.callback?.invoke(index)
        }
    }
}
