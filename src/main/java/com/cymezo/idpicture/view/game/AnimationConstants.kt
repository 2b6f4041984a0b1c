/*
 * Declares one shared Long constant, DURATION, for this package's animation timing.
 */
package com.cymezo.idpicture.view.game

const val DURATION = 400L
