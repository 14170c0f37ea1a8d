/*
 * Returns the RxAndroid main-thread scheduler and RxJava's shared IO scheduler; holds no state, so
 * every instance returns the same schedulers.
 */
package com.ixlera.sdk.core.net.client;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulerProviderImpl implements SchedulerProvider {

  @Override
  public Scheduler getMainScheduler(){
    return AndroidSchedulers.mainThread();
  }
  @Override
  public Scheduler getIoScheduler(){
    return Schedulers.io();
  }
}
