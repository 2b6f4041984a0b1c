/*
 * Shared view-type ids for the drafts list, distinct from the literal 1 used for photo rows.
 */
package com.cymezo.idpicture.ui.activity.drafts

const val HEADER = 2
const val EMPTY = 3
