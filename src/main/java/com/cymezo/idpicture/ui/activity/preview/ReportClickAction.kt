/*
 * A stateless singleton callback; each invocation delegates to the file-private function below.
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.util.recordClick

/**
 * Reports click event "200".
 */
internal object ReportClickAction : () -> Unit { override fun invoke() = reportClickEvent() }
private fun reportClickEvent() {
    recordClick("200")
}
