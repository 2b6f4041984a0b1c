/*
 * Supplies an ExecutorService from ServicesModule.provideExecutorService, which builds a fixed
 * pool of 10 threads. This factory keeps no instance, so every get call asks the module again. A
 * null return throws with the quoted message.
 */
package com.cymezo.idpicture.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ExecutorService;

public final class ExecutorServiceFactory implements Factory<ExecutorService> {
  private final ServicesModule module;

  public ExecutorServiceFactory(ServicesModule module) {
    this.module = module;
  }

  @Override
  public ExecutorService get() {
    return proxyProvideExecutorService(module);
  }

  public static ExecutorService proxyProvideExecutorService(ServicesModule instance) {
    return Preconditions.checkNotNull(
        instance.provideExecutorService(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ExecutorServiceFactory create(ServicesModule module) {
    return new ExecutorServiceFactory(module);
  }
}
