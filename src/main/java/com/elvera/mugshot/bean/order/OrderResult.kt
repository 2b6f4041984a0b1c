/*
 * Wraps a single Order in its order property.
 */
package com.elvera.mugshot.bean.order

class OrderResult(val order: Order)
