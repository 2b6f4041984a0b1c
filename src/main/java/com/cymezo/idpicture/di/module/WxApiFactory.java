/*
 * Supplies the IWXAPI by fetching a Context from its provider and passing it to
 * ServicesModule.provideWxApi, which calls WXAPIFactory.createWXAPI. A null module result throws
 * with the quoted message. The get method delegates to the static proxy method, and create is a
 * static shortcut for the constructor.
 */
package com.cymezo.idpicture.di.module;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WxApiFactory implements Factory<IWXAPI> {
  private final ServicesModule module;

  private final Provider<Context> contextProvider;

  public WxApiFactory(ServicesModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public IWXAPI get() {
    return proxyProvideWxApi(module, contextProvider.get());
  }

  public static IWXAPI proxyProvideWxApi(ServicesModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideWxApi(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static WxApiFactory create(ServicesModule module, Provider<Context> contextProvider) {
    return new WxApiFactory(module, contextProvider);
  }
}
