/*
 * Four callbacks that mirror the screen's lifecycle steps; there is no onCreate and no onStop
 * among them.
 */
package app.ads;

/**
 * Receives AdSupportActivity's lifecycle calls, ahead of its own ad handling.
 */
public interface LifecycleListener {
	void onStart();

	void onResume();

	void onPause();

	void onDestroy();
}
