package com.cymezo.idpicture.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The on/off slider of the background screen; the screen only places it.
 */
class SlideSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
