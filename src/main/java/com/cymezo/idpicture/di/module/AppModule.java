/*
 * Holds the App given to its constructor and returns that same object both as App and as Context,
 * so both bindings resolve to one instance.
 */
package com.cymezo.idpicture.di.module;

import android.content.Context;

import com.cymezo.idpicture.App;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class AppModule {

    private final App app;

    public AppModule(App photoSelectorApp) {
        this.app = photoSelectorApp;
    }

    @Provides
    @Singleton
    App provideApp() {
        return app;
    }

    @Provides
    @Singleton
    Context provideContext() {
        return app;
    }

}
