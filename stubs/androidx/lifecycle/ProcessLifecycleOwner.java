// Stand-in for androidx.lifecycle-process's ProcessLifecycleOwner: ON_START when the first
// activity of the process starts, ON_STOP when the last started one stops (no delay).
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();

    private final ProcessLifecycle lifecycle = new ProcessLifecycle();
    private final Set<Activity> started = new HashSet<Activity>();
    private Application registeredOn = null;

    private ProcessLifecycleOwner() {
    }

    public static ProcessLifecycleOwner get() {
        INSTANCE.registerIfNeeded();
        return INSTANCE;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    // Retried on each get() until an Application exists. A new Application (as each Robolectric
    // test makes) counts as a new process: started activities, observers and state start over.
    private synchronized void registerIfNeeded() {
        Application app = ActivityThread.currentApplication();
        if (app == null || app == registeredOn) {
            return;
        }
        if (registeredOn != null) {
            started.clear();
            lifecycle.reset();
        }
        app.registerActivityLifecycleCallbacks(new Callbacks());
        registeredOn = app;
    }

    private void activityStarted(Activity activity) {
        boolean first;
        synchronized (this) {
            first = started.add(activity) && started.size() == 1;
        }
        if (first) {
            lifecycle.dispatch(Lifecycle.Event.ON_START);
        }
    }

    // An activity never seen starting (started before registration) is ignored.
    private void activityStopped(Activity activity) {
        boolean last;
        synchronized (this) {
            last = started.remove(activity) && started.isEmpty();
        }
        if (last) {
            lifecycle.dispatch(Lifecycle.Event.ON_STOP);
        }
    }

    private class Callbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
            activityStarted(activity);
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
            activityStopped(activity);
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    // Keeps observers and hands each event to them through lifecycle-common's own adapter
    // lookup (Lifecycling), which finds generated adapters and annotated methods alike.
    private class ProcessLifecycle extends Lifecycle {
        private final Map<LifecycleObserver, LifecycleEventObserver> observers =
                new LinkedHashMap<LifecycleObserver, LifecycleEventObserver>();
        private volatile State state = State.CREATED;

        @Override
        public void addObserver(LifecycleObserver observer) {
            // Unlike androidx's LifecycleRegistry, this sends no catch-up ON_CREATE or ON_START
            // when an observer is added while the process is started. The observer hears only
            // later events.
            LifecycleEventObserver adapter = Lifecycling.lifecycleEventObserver(observer);
            synchronized (observers) {
                if (!observers.containsKey(observer)) {
                    observers.put(observer, adapter);
                }
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            synchronized (observers) {
                observers.remove(observer);
            }
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void reset() {
            synchronized (observers) {
                observers.clear();
            }
            state = State.CREATED;
        }

        /**
         * Only ON_START and ON_STOP ever arrive here, so the state never reaches RESUMED. The real
         * owner also sends ON_CREATE, ON_RESUME and ON_PAUSE.
         */
        void dispatch(Event event) {
            state = event.getTargetState();
            List<LifecycleEventObserver> targets;
            synchronized (observers) {
                targets = new ArrayList<LifecycleEventObserver>(observers.values());
            }
            for (LifecycleEventObserver target : targets) {
                target.onStateChanged(ProcessLifecycleOwner.this, event);
            }
        }
    }
}
