package com.cymezo.idpicture.ui.dialog

/**
 * Bounds for a recharge amount, as Float values from 0.01 up to one million.
 */
private const val RECHARGE_MIN = 0.01f
private const val RECHARGE_MAX = 1_000_000f
