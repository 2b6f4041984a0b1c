/*
 * Implements AppComponent by wiring factory providers into a dependency chain once, at
 * construction. Builder collects the two modules, build constructs the component, and initialize
 * creates every provider. Each provider except the TokenLoader one is wrapped in DoubleCheck, so
 * it builds its object on first use and then returns that same instance. inject and injectFragment
 * push these objects into activity and fragment fields, and the getters hand the same cached
 * instances to other callers.
 */
package com.cymezo.idpicture.di.component;

import android.content.Context;

import com.google.gson.Gson;
import com.cymezo.idpicture.bean.Channel;
import com.cymezo.idpicture.di.module.AccountManagerFactory;
import com.cymezo.idpicture.di.module.AppModule;
import com.cymezo.idpicture.di.module.ChannelFactory;
import com.cymezo.idpicture.di.module.ContextFactory;
import com.cymezo.idpicture.di.module.ExecutorServiceFactory;
import com.cymezo.idpicture.di.module.GsonFactory;
import com.cymezo.idpicture.di.module.NetworkServiceFactory;
import com.cymezo.idpicture.di.module.OkHttpClientFactory;
import com.cymezo.idpicture.di.module.RetrofitFactory;
import com.cymezo.idpicture.di.module.ServicesModule;
import com.cymezo.idpicture.di.module.TencentFactory;
import com.cymezo.idpicture.di.module.WxApiFactory;
import com.cymezo.idpicture.http.NetworkService;
import com.cymezo.idpicture.ui.BaseActivity;
import com.cymezo.idpicture.ui.BaseActivityMembersInjector;
import com.cymezo.idpicture.ui.BaseFragment;
import com.cymezo.idpicture.ui.BaseFragmentMembersInjector;
import com.cymezo.idpicture.util.AccountManager;
import com.cymezo.idpicture.util.TokenLoader;
import com.cymezo.idpicture.util.TokenLoader_Factory;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Gson> gsonProvider;

  private Provider<Context> contextProvider;

  private Provider<Channel> channelProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<Retrofit> retrofitProvider;

  private Provider<NetworkService> networkServiceProvider;

  private Provider<IWXAPI> wxApiProvider;

  private Provider<AccountManager> accountManagerProvider;

  private Provider<TokenLoader> tokenLoaderProvider;

  private Provider<Tencent> tencentProvider;

  private Provider<ExecutorService> executorServiceProvider;

  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Network service, Gson and IWXAPI are resolved at injection time; account manager and token
   * loader are passed as Lazy wrappers, so they are built only when the activity first calls get.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivityMembersInjector.injectNetworkService(instance, networkServiceProvider.get());
    BaseActivityMembersInjector.injectGson(instance, gsonProvider.get());
    BaseActivityMembersInjector.injectIwxapi(instance, wxApiProvider.get());
    // The account manager provider is itself cached, so every Lazy handed out resolves to the same
    // instance.
    BaseActivityMembersInjector.injectAccountManager(instance, DoubleCheck.lazy(accountManagerProvider));
    BaseActivityMembersInjector.injectTokenLoader(instance, DoubleCheck.lazy(tokenLoaderProvider));
    return instance;
  }

  /**
   * Fragments receive only the token loader, IWXAPI and Gson; no network service or account
   * manager is set here.
   */
  private BaseFragment injectFragmentHelper(BaseFragment instance) {
    BaseFragmentMembersInjector.injectTokenLoader(instance, DoubleCheck.lazy(tokenLoaderProvider));
    BaseFragmentMembersInjector.injectIwxapi(instance, wxApiProvider.get());
    BaseFragmentMembersInjector.injectGson(instance, gsonProvider.get());
    return instance;
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.gsonProvider = DoubleCheck.provider(GsonFactory.create(builder.netModule));
    // Context is the only value taken from appModule; every other factory here reads netModule.
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.appModule));
    this.channelProvider = DoubleCheck.provider(ChannelFactory.create(builder.netModule, contextProvider));
    this.okHttpClientProvider =
        DoubleCheck.provider(
            OkHttpClientFactory.create(
                builder.netModule, contextProvider, channelProvider));
    this.retrofitProvider =
        DoubleCheck.provider(
            RetrofitFactory.create(builder.netModule, gsonProvider, okHttpClientProvider));
    this.networkServiceProvider =
        DoubleCheck.provider(NetworkServiceFactory.create(builder.netModule, retrofitProvider));
    this.wxApiProvider = DoubleCheck.provider(WxApiFactory.create(builder.netModule, contextProvider));
    this.accountManagerProvider =
        DoubleCheck.provider(AccountManagerFactory.create(builder.netModule, networkServiceProvider));
    // Left unwrapped, so each get builds a new TokenLoader. The DoubleCheck.lazy wrappers created
    // per injection each cache their own, so an activity and a fragment get separate instances.
    this.tokenLoaderProvider = TokenLoader_Factory.create(networkServiceProvider);
    this.tencentProvider = DoubleCheck.provider(TencentFactory.create(builder.netModule, contextProvider));
    this.executorServiceProvider = DoubleCheck.provider(ExecutorServiceFactory.create(builder.netModule));
  }

  @Override
  public void inject(BaseActivity baseActivity) {
    injectBaseActivity(baseActivity);
  }

  @Override
  public void injectFragment(BaseFragment baseFragment) {
    injectFragmentHelper(baseFragment);
  }

  @Override
  public Gson getGson() {
    return gsonProvider.get();
  }

  @Override
  public ExecutorService getExecutorService() {
    return executorServiceProvider.get();
  }

  @Override
  public Tencent getTencent() {
    return tencentProvider.get();
  }

  @Override
  public NetworkService getNetworkService() {
    return networkServiceProvider.get();
  }

  @Override
  public Channel getChannel() {
    return channelProvider.get();
  }

  @Override
  public OkHttpClient getOkHttpClient() {
    return okHttpClientProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private ServicesModule netModule;

    private Builder() {}

    /**
     * appModule must be set or checkBuilderRequirement throws; a missing netModule is replaced by
     * a fresh ServicesModule, so callers may omit it.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (netModule == null) {
        this.netModule = new ServicesModule();
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * checkNotNull rejects null, so passing null here fails immediately instead of falling back to
     * the default in build.
     */
    public Builder netModule(ServicesModule netModule) {
      this.netModule = Preconditions.checkNotNull(netModule);
      return this;
    }
  }
}
