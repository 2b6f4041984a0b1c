/*
 * Wraps a single TenpayParams value in its tenpay property.
 */
package com.elvera.mugshot.bean.order

class TenpayParamsResult(val tenpay: TenpayParams)
