/*
 * Sets the three injectable fields of a BaseFragment from providers kept since construction.
 * TokenLoader is wrapped with DoubleCheck.lazy, so it is built at its first get(), while IWXAPI
 * and Gson are fetched immediately. Each static setter assigns one field with no checks, and
 * create only forwards to the constructor.
 */
package com.cymezo.idpicture.ui;

import com.google.gson.Gson;
import com.cymezo.idpicture.util.TokenLoader;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import dagger.internal.DoubleCheck;

import dagger.Lazy;
import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFragmentMembersInjector implements MembersInjector<BaseFragment> {
  private final Provider<TokenLoader> tokenLoaderProvider;

  private final Provider<IWXAPI> iwxapiProvider;

  private final Provider<Gson> gsonProvider;

  public BaseFragmentMembersInjector(
      Provider<TokenLoader> tokenLoaderProvider, Provider<IWXAPI> iwxapiProvider, Provider<Gson> gsonProvider) {
    this.tokenLoaderProvider = tokenLoaderProvider;
    this.iwxapiProvider = iwxapiProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<BaseFragment> create(
      Provider<TokenLoader> tokenLoaderProvider, Provider<IWXAPI> iwxapiProvider, Provider<Gson> gsonProvider) {
    return new BaseFragmentMembersInjector(tokenLoaderProvider, iwxapiProvider, gsonProvider);
  }

  /**
   * Every injection makes a fresh lazy wrapper around the token loader provider. Failures building
   * IWXAPI or Gson therefore appear during this call, while a TokenLoader failure waits until
   * first use.
   */
  @Override
  public void injectMembers(BaseFragment s) {
    injectTokenLoader(s, DoubleCheck.lazy(tokenLoaderProvider));
    injectIwxapi(s, iwxapiProvider.get());
    injectGson(s, gsonProvider.get());
  }


  public static void injectIwxapi(BaseFragment instance, IWXAPI iwxapi) {
    instance.iwxapi = iwxapi;
  }

  public static void injectGson(BaseFragment instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectTokenLoader(BaseFragment instance, Lazy<TokenLoader> tokenLoader) {
    instance.tokenLoader = tokenLoader;
  }

}
