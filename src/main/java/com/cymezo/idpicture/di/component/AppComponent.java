/*
 * Declares the application-wide Dagger component built from AppModule and ServicesModule. Two
 * methods fill the injected fields of a BaseActivity or BaseFragment, and the getters expose
 * shared objects to code outside injection.
 */
package com.cymezo.idpicture.di.component;

import com.google.gson.Gson;
import com.cymezo.idpicture.bean.Channel;
import com.cymezo.idpicture.di.module.AppModule;
import com.cymezo.idpicture.di.module.ServicesModule;
import com.cymezo.idpicture.http.NetworkService;
import com.cymezo.idpicture.ui.BaseActivity;
import com.cymezo.idpicture.ui.BaseFragment;
import com.tencent.tauth.Tencent;

import dagger.Component;

import java.util.concurrent.ExecutorService;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

/**
 * Singleton scope lets the generated implementation keep one instance per component for scoped
 * bindings.
 */
@Singleton
@Component(modules = {AppModule.class, ServicesModule.class})
public interface AppComponent {


    void inject(BaseActivity baseActivity);

    void injectFragment(BaseFragment baseFragment);

    Gson getGson();

    ExecutorService getExecutorService();

    Tencent getTencent();

    NetworkService getNetworkService();

    Channel getChannel();

    OkHttpClient getOkHttpClient();
}
