/*
 * Drawer toggle for the main activity's DrawerLayout. Each time the drawer opens, it refreshes the
 * user state in the activity and reports the opening to Sensors Data analytics.
 */
package com.cymezo.idpicture.ui.activity.main

import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import com.cymezo.idpicture.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class DrawerToggleListener : ActionBarDrawerToggle {

    private lateinit var activity: MainActivity

    /**
     * The view is cast to DrawerLayout, so any other view type throws ClassCastException during
     * construction.
     */
    constructor(activity: MainActivity, view: View) : super(
        activity,
        view as DrawerLayout,
        R.string.open,
        R.string.close
    ) {
        this.activity = activity
    }

    @SensorsDataInstrumented
    override fun onDrawerOpened(drawerView: View) {
        // Super runs first, so the toggle's own open handling happens before the refresh and the
        // tracking.
        super.onDrawerOpened(drawerView)
        activity.updateUserState(false)
        SensorsDataAutoTrackHelper.trackDrawerOpened(drawerView)    }
}
