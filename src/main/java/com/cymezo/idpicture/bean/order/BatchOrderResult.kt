/*
 * Holds a single non-null Order as its only read-only property.
 */
package com.cymezo.idpicture.bean.order

class BatchOrderResult(val order: Order)
