/*
 * Builds the app's network and platform services, each through a @Singleton @Provides method. The
 * HTTP chain runs from Context to Channel, from Context and Channel to OkHttpClient, from Gson and
 * the client to Retrofit, then to NetworkService and on to AccountManager. The channel name and
 * the cache directory therefore shape every request. It also provides a fixed thread pool and the
 * IWXAPI and Tencent objects, each built from the shared Context, and keeps no state of its own.
 */
package com.cymezo.idpicture.di.module;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cymezo.idpicture.bean.Channel;
import com.cymezo.idpicture.http.AuthInterceptor;
import com.cymezo.idpicture.http.ForceCacheInterceptor;
import com.cymezo.idpicture.http.LoggingInterceptor;
import com.cymezo.idpicture.http.NetworkService;
import com.cymezo.idpicture.util.AccountManager;
import com.cymezo.idpicture.util.AppUtil;
import com.cymezo.idpicture.util.SharedPreferenceHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import com.cymezo.idpicture.http.ContextInterceptor;
import com.cymezo.idpicture.http.SkipSerialization;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class ServicesModule {

    /**
     * Read and write limit in seconds; CONNECT_TIMEOUT is the connect limit, also in seconds.
     */
    private static final int IO_TIMEOUT = 40;
    private static final int CONNECT_TIMEOUT = 10;
    /**
     * Size in bytes: 20 * 1024 * 1024 = 20,971,520, i.e. 20 MiB.
     */
    private static final int CACHE_SIZE = 20 * 1024 * 1024;

    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient(Context context, Channel channel) {

        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();

        // Platform default user agent, handed to AuthInterceptor with the channel name;
        // System.getProperty returns null if it is unset.
        String ua = System.getProperty("http.agent");
        Cache cache = new Cache(new File(context.getFilesDir(), "OK_HTTP"), CACHE_SIZE);

        // OkHttp runs application interceptors in the order added, so each request passes
        // ForceCacheInterceptor, then AuthInterceptor, LoggingInterceptor and ContextInterceptor.
        okHttpClient.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(IO_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(IO_TIMEOUT, TimeUnit.SECONDS)
                    .cache(cache)
                    .addInterceptor(new ForceCacheInterceptor())
                    .addInterceptor(new AuthInterceptor(ua, channel.getName()))
                    .addInterceptor(new LoggingInterceptor())
                    .addInterceptor(new ContextInterceptor(context));
        return okHttpClient.build();
    }

    @Provides
    @Singleton
    Channel provideChannel(Context context) {
        // Stored channel first, then the one bundled with the app, else "unknown"
        String channelName = SharedPreferenceHelper.getString("channel");
        if (channelName.isEmpty()) {
            channelName = AppUtil.INSTANCE.getChannel(context);
        }
        if (channelName.isEmpty()) {
            channelName = "unknown";
        }

        // Because this binding is @Singleton, a channel stored after the first resolution does not
        // change the shared Channel.
        return new Channel(channelName);
    }

    @Provides
    @Singleton
    Gson provideGson() {

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Field names map to lowercase underscore form, so userName becomes user_name, and null
        // fields are written instead of omitted. The exclusion strategy applies to reading as well
        // as writing.
        return gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                          .serializeNulls()
                          .setExclusionStrategies(createExclusionStrategy())
                          .create();
    }

    @Provides
    @Singleton
    Retrofit provideRetrofit(Gson gson, OkHttpClient okHttpClient) {

        // Retrofit requires the base URL from getHost to end in a slash. The RxJava2 adapter lets
        // NetworkService methods return RxJava2 types.
        return new Retrofit.Builder().client(okHttpClient)
                                     .addConverterFactory(GsonConverterFactory.create(gson))
                                     .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                     .baseUrl(AppUtil.INSTANCE.getHost())
                                     .build();
    }

    private static ExclusionStrategy createExclusionStrategy() {
        return new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // Only fields annotated with SkipSerialization are dropped; shouldSkipClass never
                // excludes a whole type.
                return f.getAnnotation(SkipSerialization.class) != null;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        };
    }

    @Provides
    @Singleton
    AccountManager provideAccountManager(NetworkService networkService) {
        return new AccountManager(networkService);
    }

    @Provides
    @Singleton
    NetworkService provideNetworkService(Retrofit retrofit) {
        return retrofit.create(NetworkService.class);
    }


    @Provides
    @Singleton
    ExecutorService provideExecutorService() {
        // At most 10 tasks run at once; further submissions wait in the pool's unbounded queue.
        return Executors.newFixedThreadPool(10);
    }

    @Provides
    @Singleton
    IWXAPI provideWxApi(Context context) {
        return WXAPIFactory.createWXAPI(context, null);
    }

    @Provides
    @Singleton
    Tencent provideTencent(Context context) {
        return Tencent.createInstance("YOUR_QQ_APP_ID", context, "com.elvera.mugshot.provider");

    }
}
