/*
 * Dagger factory that builds a TokenLoader around a NetworkService; get() asks the provider for a
 * fresh NetworkService on each call, while newInstance skips providers and wraps the service it is
 * given.
 */
package com.cymezo.idpicture.util;

import com.cymezo.idpicture.http.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TokenLoader_Factory implements Factory<TokenLoader> {
  private final Provider<NetworkService> networkServiceProvider;

  public TokenLoader_Factory(Provider<NetworkService> networkServiceProvider) {
    this.networkServiceProvider = networkServiceProvider;
  }

  @Override
  public TokenLoader get() {
    return new TokenLoader(networkServiceProvider.get());
  }

  public static TokenLoader_Factory create(Provider<NetworkService> networkServiceProvider) {
    return new TokenLoader_Factory(networkServiceProvider);
  }

  public static TokenLoader newInstance(NetworkService networkService) {
    return new TokenLoader(networkService);
  }
}
