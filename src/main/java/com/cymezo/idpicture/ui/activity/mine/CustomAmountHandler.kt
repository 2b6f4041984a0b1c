/*
 * Stores a positive custom amount on the buy-card activity in cents, clears the preset selection
 * and refreshes the price; any other amount only shows a toast.
 */
package com.cymezo.idpicture.ui.activity.mine

import com.cymezo.idpicture.util.Toasts

internal class CustomAmountHandler(private val activity: BuyCardActivity) : (Int) -> Unit {
    override fun invoke(amountYuan: Int) = onAmountSelected(amountYuan)

    fun onAmountSelected(amountYuan: Int) {
        if (amountYuan > 0) {
            // Amount is stored in cents
            BuyCardActivity.setAmount(activity, amountYuan * 100L)
            BuyCardActivity.setSelectedPosition(activity, 0)
            BuyCardActivity.setPresetSelected(activity, false)
            // The amount is read back from the activity, so this call must come after setAmount.
            BuyCardActivity.updatePrice(activity, BuyCardActivity.getAmount(activity))
        } else {
            Toasts.showLong("自定义金额最低1元起")
        }
    }
}
