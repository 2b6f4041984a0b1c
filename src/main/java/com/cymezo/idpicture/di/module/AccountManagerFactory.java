/*
 * Supplies an AccountManager by taking a NetworkService from its provider and passing it to
 * ServicesModule.provideAccountManager. A null result is rejected. Both get and the static proxy
 * method go through the same null check, so a caller that already holds a NetworkService can call
 * the proxy directly. The static create method is a shortcut for the constructor.
 */
package com.cymezo.idpicture.di.module;

import com.cymezo.idpicture.http.NetworkService;
import com.cymezo.idpicture.util.AccountManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AccountManagerFactory implements Factory<AccountManager> {
  private final ServicesModule module;

  private final Provider<NetworkService> networkServiceProvider;

  public AccountManagerFactory(
      ServicesModule module, Provider<NetworkService> networkServiceProvider) {
    this.module = module;
    this.networkServiceProvider = networkServiceProvider;
  }

  @Override
  public AccountManager get() {
    // Every call queries the provider and calls the module again; this factory keeps no
    // AccountManager of its own.
    return proxyProvideAccountManager(module, networkServiceProvider.get());
  }

  public static AccountManager proxyProvideAccountManager(
      ServicesModule instance, NetworkService networkService) {
    return Preconditions.checkNotNull(
        instance.provideAccountManager(networkService),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AccountManagerFactory create(
      ServicesModule module, Provider<NetworkService> networkServiceProvider) {
    return new AccountManagerFactory(module, networkServiceProvider);
  }
}
