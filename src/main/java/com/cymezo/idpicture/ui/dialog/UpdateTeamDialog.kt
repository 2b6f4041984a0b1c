/*
 * Builds one input row per team item when the dialog is created. On submit it either keeps the
 * dialog open with a toast when any input is blank, or closes it and passes the trimmed texts to
 * the handler set by setOnSubmit. The inputs list is filled only in onCreate, so its order follows
 * teamGroup.optionalInfos.
 */
package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Optional
import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.bean.optional_infos
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener

/**
 * One input per item the team asks its members for (the team's optional infos, shown as hints),
 * filled with the answers given before; the button hands the answers on in the same order.
 */
class UpdateTeamDialog(
    activity: Context,
    private val teamGroup: TeamGroup,
    private val buttonText: String,
    private val optionalInfos: List<Optional>?
) : BaseDialog(activity) {

    private var onSubmit: ((optional_infos) -> Unit)? = null
    private val inputs = mutableListOf<EditText>()

    fun setOnSubmit(action: (optional_infos) -> Unit) {
        onSubmit = action
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update_team)
        findViewById<TextView>(R.id.title).text = teamGroup.groupName
        val items = findViewById<LinearLayout>(R.id.items)
        teamGroup.optionalInfos.orEmpty().forEachIndexed { i, item ->
            val input = EditText(context)
            input.hint = item.key
            // Earlier answers are matched by index: with 3 team items and 2 earlier answers the
            // third input starts empty, and a null list leaves all of them empty.
            input.setText(optionalInfos?.getOrNull(i)?.key)
            items.addView(input)
            inputs += input
        }
        findViewById<TextView>(R.id.submit).text = buttonText
        findViewById<TextView>(R.id.submit).setOnThrottledClickListener {
            // Whitespace-only text counts as blank. With no team items the list is empty, so
            // nothing is blank and an empty list is handed on.
            if (inputs.any { it.text.isBlank() }) {
                Toasts.showShort("请填写完整信息")
                return@setOnThrottledClickListener
            }
            dismiss()
            onSubmit?.invoke(optional_infos(inputs.map { Optional(it.text.toString().trim()) }.toMutableList()))
        }
        findViewById<TextView>(R.id.cancel).setOnThrottledClickListener { dismiss() }
    }
}
