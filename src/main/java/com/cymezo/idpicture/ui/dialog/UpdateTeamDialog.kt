package com.cymezo.idpicture.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import com.cymezo.idpicture.bean.Optional
import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.bean.optional_infos

/**
 * Lets a team member change the optional items of their order: one field per item, then the
 * submit button hands the new items on.
 */
class UpdateTeamDialog(
    private val context: Context,
    private val teamGroup: TeamGroup,
    private val buttonText: String,
    private val optionals: List<Optional>?,
) {
    private var onSubmit: ((optional_infos) -> Unit)? = null

    fun setOnSubmit(action: (optional_infos) -> Unit) {
        onSubmit = action
    }

    fun show() {
        val fields = optionals.orEmpty().map { EditText(context).apply { setText(it.key) } }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            fields.forEach { addView(it) }
        }
        AlertDialog.Builder(context)
            .setTitle(teamGroup.groupName)
            .setView(layout)
            .setPositiveButton(buttonText) { _, _ ->
                onSubmit?.invoke(optional_infos(fields.map { Optional(it.text.toString()) }.toMutableList()))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
