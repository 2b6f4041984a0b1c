/*
 * View-type ids and the image limit for the feedback list.
 */
package com.cymezo.idpicture.ui.activity.feedback

const val MAX = 4
const val FOOTER = 0
const val NORMAL = 1
