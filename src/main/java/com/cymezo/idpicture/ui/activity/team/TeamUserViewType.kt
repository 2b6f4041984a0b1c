/*
 * Holds the view type code that TeamImageAdapter gives every item.
 */
package com.cymezo.idpicture.ui.activity.team

const val USEREMPTY = 3
