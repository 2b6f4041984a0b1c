/*
 * Lists the three drawable icons offered as figure choices, in order.
 */
package com.cymezo.idpicture.ui.activity.spec

import com.cymezo.idpicture.R

val FigureItems = listOf(
	FigureItem(R.drawable.icon_figure_qq),
	FigureItem(R.drawable.icon_figure_wechat),
	FigureItem(R.drawable.icon_figure_ding),
)
