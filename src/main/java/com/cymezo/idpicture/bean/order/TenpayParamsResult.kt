/*
 * Wraps exactly one non-null, read-only TenpayParams value in a result class.
 */
package com.cymezo.idpicture.bean.order

class TenpayParamsResult(val tenpay: TenpayParams)
