/*
 * Puts the main-thread and IO RxJava schedulers behind an interface.
 */
package com.ixlera.sdk.core.net.client;

import io.reactivex.Scheduler;

public interface SchedulerProvider {
    Scheduler getMainScheduler();

    Scheduler getIoScheduler();
}
