/*
 * Supplies a NetworkService by taking a Retrofit from its provider and passing it to
 * ServicesModule.provideNetworkService, which creates the interface implementation from it.
 * Resolving a NetworkService therefore resolves the chain behind Retrofit first: Gson and an
 * OkHttpClient, and the client in turn needs a Context and a Channel. A null module result throws
 * with the quoted message.
 */
package com.cymezo.idpicture.di.module;

import com.cymezo.idpicture.http.NetworkService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkServiceFactory implements Factory<NetworkService> {
  private final ServicesModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkServiceFactory(ServicesModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public NetworkService get() {
    return proxyProvideNetworkService(module, retrofitProvider.get());
  }

  public static NetworkService proxyProvideNetworkService(
      ServicesModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideNetworkService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkServiceFactory create(
      ServicesModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkServiceFactory(module, retrofitProvider);
  }
}
