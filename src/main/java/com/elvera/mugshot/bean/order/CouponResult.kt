/*
 * Wraps a single Coupon in its coupon property.
 */
package com.elvera.mugshot.bean.order

class CouponResult(val coupon: Coupon)
