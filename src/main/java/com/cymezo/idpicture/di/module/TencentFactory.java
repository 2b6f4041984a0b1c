/*
 * Supplies the Tencent object by fetching a Context from its provider and passing it to
 * ServicesModule.provideTencent. A null module result throws with the quoted message. The get
 * method and the static proxy method share that path, and create is a static shortcut for the
 * constructor.
 */
package com.cymezo.idpicture.di.module;

import android.content.Context;

import com.tencent.tauth.Tencent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TencentFactory implements Factory<Tencent> {
  private final ServicesModule module;

  private final Provider<Context> contextProvider;

  public TencentFactory(ServicesModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Tencent get() {
    return proxyProvideTencent(module, contextProvider.get());
  }

  public static Tencent proxyProvideTencent(ServicesModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideTencent(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TencentFactory create(ServicesModule module, Provider<Context> contextProvider) {
    return new TencentFactory(module, contextProvider);
  }
}
