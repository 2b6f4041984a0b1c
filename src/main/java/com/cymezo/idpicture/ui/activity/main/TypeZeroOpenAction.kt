/*
 * Action that opens the home entry's link through openTypedPage with argument 0; a null link is
 * passed as an empty string.
 */
package com.cymezo.idpicture.ui.activity.main

import com.cymezo.idpicture.bean.photo.HomeActivity

class TypeZeroOpenAction : () -> Unit {

    private lateinit var activity: MainActivity

    private lateinit var homeActivity: HomeActivity

    constructor(activity: MainActivity, homeActivity: HomeActivity) {
        this.activity=activity
        this.homeActivity=homeActivity
    }

    override fun invoke() {
        activity.openTypedPage(0, homeActivity.link ?: "")
    }
}
