/*
 * Passes lifecycle events to an AppLifecycleListener by direct calls instead of reflection:
 * ON_START goes to onMoveToForeground, ON_STOP goes to onMoveToBackground, and every other event
 * is ignored. When a logger is given, each call runs only if approveCall accepts that method name.
 */
package com.ralrodex.riddler;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppLifecycleListener_LifecycleAdapter implements GeneratedAdapter {
    final AppLifecycleListener listener;

    AppLifecycleListener_LifecycleAdapter(AppLifecycleListener appLifecycleListener) {
        this.listener = appLifecycleListener;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The listener has no ON_ANY handlers, so the any-event pass returns at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                this.listener.onMoveToForeground();
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                this.listener.onMoveToBackground();
            }
        }
    }
}
