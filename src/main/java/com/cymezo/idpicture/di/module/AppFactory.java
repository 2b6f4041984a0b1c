/*
 * Supplies the App held by an AppModule through provideApp, and Preconditions.checkNotNull throws
 * with the quoted message if the module returns null; create and the constructor are
 * interchangeable ways to build it.
 */
package com.cymezo.idpicture.di.module;

import com.cymezo.idpicture.App;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppFactory implements Factory<App> {
  private final AppModule module;

  public AppFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public App get() {
    return proxyProvideApp(module);
  }

  public static App proxyProvideApp(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideApp(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppFactory create(AppModule module) {
    return new AppFactory(module);
  }
}
