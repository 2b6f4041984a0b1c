/*
 * Holds a single non-null Coupon as its only read-only property.
 */
package com.cymezo.idpicture.bean.order

class CouponResult(val coupon: Coupon)
