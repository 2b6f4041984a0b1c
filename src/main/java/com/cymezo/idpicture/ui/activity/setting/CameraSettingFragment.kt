/*
 * Displays the preferences from R.xml.preferences, stored in the "idphoto" shared-preferences
 * file, on the app background colour, and sends a tracking event naming each preference the user
 * taps.
 */
package com.cymezo.idpicture.ui.activity.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.trackEventWithDetail

class CameraSettingFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The app reads these switches through SharedPreferenceHelper's preferences file.
        preferenceManager.sharedPreferencesName = "idphoto"
        // The file name must be set before the preferences are inflated, so they read from and
        // write to "idphoto".
        addPreferencesFromResource(R.xml.preferences)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view from super is asserted non-null so that its background can be set.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        view.setBackgroundColor(resources.getColor(R.color.BackgroundColor))
        return view
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // The preference summary is used as the event detail, with a missing summary sent as an
        // empty string.
        trackEventWithDetail("相机设置页", (preference.summary ?: "") as String)
        // Returns the default result, so a tapped preference behaves as it would without tracking.
        return super.onPreferenceTreeClick(preference)
    }
}
