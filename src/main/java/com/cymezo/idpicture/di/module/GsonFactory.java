/*
 * Supplies the Gson built by ServicesModule.provideGson, which uses underscore field naming,
 * writes nulls and drops SkipSerialization fields. A null result is rejected with the quoted
 * message.
 */
package com.cymezo.idpicture.di.module;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GsonFactory implements Factory<Gson> {
  private final ServicesModule module;

  public GsonFactory(ServicesModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return proxyProvideGson(module);
  }

  public static Gson proxyProvideGson(ServicesModule instance) {
    return Preconditions.checkNotNull(
        instance.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static GsonFactory create(ServicesModule module) {
    return new GsonFactory(module);
  }
}
