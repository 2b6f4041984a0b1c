/*
 * Wraps exactly one OrderFeedback, which has no default.
 */
package com.cymezo.idpicture.bean

data class OrderFeedbackResult(val feedback: OrderFeedback)
