package com.cymezo.idpicture.ui.activity.spec

import androidx.annotation.DrawableRes

/**
 * One example picture in the horizontal row of the figure-photo screen.
 */
data class FigureItem(@DrawableRes val imageRes: Int)
