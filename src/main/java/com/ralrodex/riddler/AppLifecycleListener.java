/*
 * Sets AppUtils.loginCheckPending to true on each ON_STOP of the observed lifecycle. The ON_START
 * handler is empty, so nothing here clears the flag.
 */
package com.ralrodex.riddler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

class AppLifecycleListener implements LifecycleObserver {
    public AppLifecycleListener() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        AppUtils.loginCheckPending = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {

    }

}
