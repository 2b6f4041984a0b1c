/*
 * Fills the injectable fields of a BaseActivity from five providers kept since construction.
 * injectMembers fetches the network service, Gson and IWXAPI right away with get(). It wraps the
 * account manager and token loader providers in DoubleCheck.lazy, so each of those is built only
 * when its get() is first called and that wrapper then reuses it. Each static inject method
 * assigns one field and can be called on its own. create only forwards to the constructor.
 */
package com.cymezo.idpicture.ui;

import com.google.gson.Gson;
import com.cymezo.idpicture.http.NetworkService;
import com.cymezo.idpicture.util.AccountManager;
import com.cymezo.idpicture.util.TokenLoader;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import dagger.internal.DoubleCheck;

import dagger.Lazy;
import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivityMembersInjector implements MembersInjector<BaseActivity> {

    private final Provider<NetworkService> networkServiceProvider;

    private final Provider<Gson> gsonProvider;

    private final Provider<IWXAPI> iwxapiProvider;

    private final Provider<AccountManager> accountManagerProvider;

    private final Provider<TokenLoader> tokenLoaderProvider;

    public BaseActivityMembersInjector(
        Provider<NetworkService> networkServiceProvider,
        Provider<Gson> gsonProvider,
        Provider<IWXAPI> iwxapiProvider,
        Provider<AccountManager> accountManagerProvider,
        Provider<TokenLoader> tokenLoaderProvider) {
        this.networkServiceProvider = networkServiceProvider;
        this.gsonProvider = gsonProvider;
        this.iwxapiProvider = iwxapiProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.tokenLoaderProvider = tokenLoaderProvider;
    }

    /**
     * The eager get() calls run at injection time, so a failure to build those three objects
     * surfaces here. A failure in the two lazy ones surfaces later, at their first get().
     */
    @Override
    public void injectMembers(BaseActivity instance) {
        injectNetworkService(instance, networkServiceProvider.get());
        injectGson(instance, gsonProvider.get());
        injectIwxapi(instance, iwxapiProvider.get());
        injectAccountManager(instance, DoubleCheck.lazy(accountManagerProvider));
        injectTokenLoader(instance, DoubleCheck.lazy(tokenLoaderProvider));
    }

    public static MembersInjector<BaseActivity> create(
        Provider<NetworkService> networkServiceProvider,
        Provider<Gson> gsonProvider,
        Provider<IWXAPI> iwxapiProvider,
        Provider<AccountManager> accountManagerProvider,
        Provider<TokenLoader> tokenLoaderProvider) {
        return new BaseActivityMembersInjector(
            networkServiceProvider,
            gsonProvider,
            iwxapiProvider,
            accountManagerProvider,
            tokenLoaderProvider);
    }

    /**
     * Each static setter writes the field directly with no null check, so a null argument is
     * stored as is.
     */
    public static void injectNetworkService(BaseActivity instance, NetworkService networkService) {
        instance.networkService = networkService;
    }

    public static void injectGson(BaseActivity instance, Gson gson) {
        instance.gson = gson;
    }

    public static void injectTokenLoader(BaseActivity instance, Lazy<TokenLoader> tokenLoader) {
        instance.tokenLoader = tokenLoader;
    }

    public static void injectAccountManager(BaseActivity instance,
        Lazy<AccountManager> accountManager) {
        instance.accountManager = accountManager;
    }

    public static void injectIwxapi(BaseActivity instance, IWXAPI iwxapi) {
        instance.iwxapi = iwxapi;
    }
}
