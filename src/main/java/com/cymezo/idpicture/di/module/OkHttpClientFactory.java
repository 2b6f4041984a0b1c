/*
 * Supplies an OkHttpClient by fetching a Context and a Channel from their providers and passing
 * both to ServicesModule.provideOkHttpClient, rejecting a null result. The Context gives the cache
 * directory and ContextInterceptor its context, and the Channel name goes to AuthInterceptor, so
 * both must resolve before a client can be built.
 */
package com.cymezo.idpicture.di.module;

import android.content.Context;

import com.cymezo.idpicture.bean.Channel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final ServicesModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Channel> channelProvider;

  public OkHttpClientFactory(
      ServicesModule module,
      Provider<Context> contextProvider,
      Provider<Channel> channelProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.channelProvider = channelProvider;
  }

  @Override
  public OkHttpClient get() {
    // Both providers are queried on every call, and the built client is not kept here.
    return proxyProvideOkHttpClient(module, contextProvider.get(), channelProvider.get());
  }

  public static OkHttpClient proxyProvideOkHttpClient(
      ServicesModule instance, Context context, Channel channel) {
    return Preconditions.checkNotNull(
        instance.provideOkHttpClient(context, channel),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static OkHttpClientFactory create(
      ServicesModule module,
      Provider<Context> contextProvider,
      Provider<Channel> channelProvider) {
    return new OkHttpClientFactory(module, contextProvider, channelProvider);
  }
}
