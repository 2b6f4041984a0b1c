/*
 * Callback types that receive a token string or a print-creation result.
 */
package com.cymezo.idpicture.ui.activity.webinfo

import com.cymezo.idpicture.bean.order.PrintCreateResult

typealias OnTokenGot = (String) -> Unit
typealias OnPringGot = (PrintCreateResult) -> Unit
