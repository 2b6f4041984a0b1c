package com.cymezo.idpicture

import android.app.Application
import android.graphics.Typeface
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.di.component.AppComponent
import com.cymezo.idpicture.di.component.DaggerAppComponent
import com.cymezo.idpicture.di.module.AppModule
import com.cymezo.idpicture.di.module.ServicesModule
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.facebook.drawee.backends.pipeline.Fresco
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * The application: holds the dependency graph and the spec the user is working on.
 */
class App : Application() {

    lateinit var appComponent: AppComponent

    /** Set when this version or channel runs for the first time; sent in the User-Agent. */
    var firstRun = false

    /** Whether printing is offered; a setting that is on unless turned off. */
    val isPrintEnabled: Boolean
        get() = SharedPreferenceHelper.getBoolean("printEnabled", true)

    /** The tip against watermarked pictures is shown once while the app runs. */
    var watermarkTipShown = false

    /** The spec of the photo being made, kept across screens. */
    var currentSpec: PhotoSpec? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        appComponent = DaggerAppComponent.builder()
            .appModule(AppModule(this))
            .netModule(ServicesModule())
            .build()
        Fresco.initialize(this)
    }

    /** The typeface of the captions drawn on photos; the system's fallback fonts cover Chinese. */
    val fontTypeface: Typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)

    fun ioScheduler(): Scheduler = Schedulers.io()

    /** Forgets the account's token; the next request gets a new device token. */
    fun logout() {
        SharedPreferenceHelper.putString("token", "")
    }

    companion object {
        @JvmStatic
        lateinit var instance: App
    }
}
