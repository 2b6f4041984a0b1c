/*
 * Supplies a Channel by taking a Context from its provider and passing it to
 * ServicesModule.provideChannel. Preconditions.checkNotNull throws with the quoted message if the
 * module returns null. The get method delegates to the static proxy method, which a caller that
 * already has a Context can use directly.
 */
package com.cymezo.idpicture.di.module;

import android.content.Context;

import com.cymezo.idpicture.bean.Channel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ChannelFactory implements Factory<Channel> {
  private final ServicesModule module;

  private final Provider<Context> contextProvider;

  public ChannelFactory(ServicesModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Channel get() {
    return proxyProvideChannel(module, contextProvider.get());
  }

  public static Channel proxyProvideChannel(ServicesModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideChannel(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ChannelFactory create(
      ServicesModule module, Provider<Context> contextProvider) {
    return new ChannelFactory(module, contextProvider);
  }
}
