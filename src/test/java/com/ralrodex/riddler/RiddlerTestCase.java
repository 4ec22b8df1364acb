/*
 * Base for every test here. setUpHost resets the app's static state before each test, and the
 * helpers drive screens the way a user would. start builds an activity up to resumed and drains
 * the main looper. follow takes the intent the previous screen recorded and starts it, because
 * Robolectric records started activities without creating them. click and the dialog and toast
 * readers also drain the looper, so posted work has run before an assertion. createVault chains
 * these through the first-run screen, and insert writes items directly.
 */
package com.ralrodex.riddler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.ads.AdManager;
import app.billing.BillingClient;

import com.dmurph.tracking.JGoogleAnalyticsTracker;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.PageServer;

/**
 * Runs the app in Robolectric as on a device: analytics and the ad balancer point at a loopback
 * listener, storage is granted, the database sits where the backup code looks for it, and the
 * app's static state starts fresh for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RiddlerTestCase {
	/**
	 * Created on first use and shared by all tests in the JVM; only its response body is reset for
	 * each test.
	 */
	static PageServer loopback;
	Application app;

	@Before
	public void setUpHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		if (loopback == null) loopback = PageServer.start();
		loopback.setBody("");
		// Analytics requests go through an HTTP proxy at the loopback port, so they reach the
		// local listener rather than the network.
		JGoogleAnalyticsTracker.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", loopback.port())));
		AdManager.balancerUrl = loopbackUrl("/adbalancer");
		AdManager.appsPageUrl = loopbackUrl("/appspage");
		// AdManager keeps its state in static fields that can outlast a test. Each one is set back
		// so one test's ad setup does not carry into the next.
		for (String name : new String[] { "initialized", "networksLoaded", "disabled", "appodealInitialized" })
			ReflectionHelpers.setStaticField(AdManager.class, name, false);
		for (String name : new String[] { "bannerNetworks", "interstitialNetworks" })
			ReflectionHelpers.setStaticField(AdManager.class, name, new ArrayList<Object>());
		ReflectionHelpers.setStaticField(AdManager.class, "backupBannerNetwork", null);
		ReflectionHelpers.setStaticField(AdManager.class, "backupInterstitialNetwork", null);
		ReflectionHelpers.setStaticField(AdManager.class, "appContext", app);
		// Clearing the singleton makes Preferences build a new instance for this test's
		// application.
		ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
		AppUtils.currentSettings = null;
		// Starts true, as for a process not opened through the splash. BackupTest turns it off
		// after this method runs.
		AppUtils.loginCheckPending = true;
		AppUtils.skipLoginCheck = false;
		AppUtils.statsData = new AppSettings();
		AppUtils.analyticsTracker = null;
		BillingClient.resetForTest();
		// AsyncTasks run on the calling thread, so their work is finished when the call that
		// started them returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// Environment.getDataDirectory()/data/<package> is the app's own data folder, as on a device
		Path dataDir = app.getDatabasePath("theriddler.dat").getParentFile().getParentFile().toPath();
		// Needs the ANDROID_DATA environment variable; with it unset, Paths.get receives null and
		// setup throws.
		Path link = Paths.get(System.getenv("ANDROID_DATA"), "data", app.getPackageName());
		Files.createDirectories(link.getParent());
		// Removes a link left by an earlier test first, because createSymbolicLink throws when the
		// path already exists. Deleting a link leaves its target untouched.
		Files.deleteIfExists(link);
		// The target folder is created before linking, so the link points at a real folder before
		// the database is first opened.
		Files.createDirectories(dataDir);
		Files.createSymbolicLink(link, dataDir);
	}

	static String loopbackUrl(String path) {
		// Valid only after setUpHost has started the loopback listener.
		return "http://127.0.0.1:" + loopback.port() + path;
	}

	/** Starts an activity the way the app starts it, and runs it up to resumed. */
	<T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs the activity through create, start, resume and visible; idle then runs
		// whatever those steps posted.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	<T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app, type));
	}

	/** Follows the screen that the given one started last. */
	<T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started from " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return start(expected, next);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View view) {
		// idle after the click, so handlers the click posted have run before the caller asserts.
		view.performClick();
		idle();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the info or confirm dialog shown last. */
	static String dialogText() {
		// Looks up R.id.text, so it works only for dialogs whose layout has that view; for any
		// other dialog this throws.
		return ((TextView) latestDialog().findViewById(R.id.text)).getText().toString();
	}

	/** Confirms the confirm dialog shown last. */
	static void confirmDialog() {
		// The confirm dialog's tvImage view is the control that accepts.
		click(latestDialog().findViewById(R.id.tvImage));
	}

	/** Creates the master password through the first-run screen and returns the main screen. */
	ShowMainScreen createVault(String password, String hint) {
		// The same password in both fields passes the screen's checks. OK then saves it and starts
		// the main screen, which follow opens.
		ShowChooseMasterPassword choose = start(ShowChooseMasterPassword.class);
		type(choose, R.id.passwordPrompt, password);
		type(choose, R.id.confirmPrompt, password);
		type(choose, R.id.hintPrompt, hint);
		click(choose.findViewById(R.id.OkButton));
		return follow(choose, ShowMainScreen.class);
	}

	/** Stores an item through the app's own data access, encrypted under the open vault. */
	static void insert(String name, String uid, String pwd, String url, String notes, int category, int created) throws Exception {
		PasswordItem item = new PasswordItem();
		// Each item gets its own random salt before insertItem stores it.
		item.setSalt(AppUtils.randomThreeCharCode());
		item.setName(name);
		item.setUid(uid);
		item.setPwd(pwd);
		item.setUrl(url);
		item.setNotes(notes);
		item.setCategory(category);
		item.setCreated(created);
		// This method is static and cannot reach app, so it uses the application from
		// RuntimeEnvironment.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		DataAccess.insertItem(db, item);
		db.close();
	}

	/** The message of the toast shown last (AppUtils.showToast puts it in its own view). */
	static String toast() {
		idle();
		// idle first, so a toast posted by the last click is already shown.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	static File file(String path) {
		return new File(path);
	}
}
