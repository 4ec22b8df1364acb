/*
 * Exercises linking Dropbox, uploading the database and downloading it back from the backup
 * screen, against a local server that DropboxRouting points the SDK at. The static auth result
 * outlives a test, so it is cleared both before and after each test, alongside starting and
 * stopping the server. openScreen must run before link, and link before transfers. Each transfer
 * confirms a dialog; the test then checks the message and the files.
 */
package com.ralrodex.riddler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.DropboxRouting;
import standin.DropboxServer;

/** Dropbox link, upload and download from ShowBackupRestore, against the stand-in server. */
public class BackupDropboxTest extends BackupTest {
	/**
	 * Path where the upload is expected on the server; its bytes are compared with the local
	 * database.
	 */
	static final String REMOTE = "/riddlerps.dat";
	DropboxServer server;
	/**
	 * Kept so the test can pause, stop and restart the backup screen around the sign-in.
	 */
	ActivityController<ShowBackupRestore> controller;
	ShowBackupRestore screen;

	@Before
	public void startServer() throws Exception {
		server = DropboxServer.start();
		DropboxRouting.install(server.port());
		AuthActivity.result = null;
	}

	@After
	public void stopServer() {
		server.stop();
		AuthActivity.result = null;
	}

	/** Creates the vault and opens the backup screen from the main screen, which then stops. */
	void openScreen(boolean withItem) throws Exception {
		// Creates the vault through the password screen and builds the main screen from the intent
		// it started, keeping its controller for stopping later.
		ShowChooseMasterPassword choose = start(ShowChooseMasterPassword.class);
		type(choose, R.id.passwordPrompt, PASSWORD);
		type(choose, R.id.confirmPrompt, PASSWORD);
		click(choose.findViewById(R.id.OkButton));
		ActivityController<ShowMainScreen> main = Robolectric.buildActivity(ShowMainScreen.class,
				shadowOf(choose).getNextStartedActivity()).setup();
		if (withItem) insert("Mail", "me", "pw1", "", "", 0, AppUtils.currentUnixTime());
		click(main.get().findViewById(R.id.backupbutton));
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ShowBackupRestore.class.getName(), next.getComponent().getClassName());
		controller = Robolectric.buildActivity(ShowBackupRestore.class, next).setup();
		// The main screen is paused and stopped only after the backup screen is set up, as a real
		// switch between activities would do.
		main.pause().stop();
		screen = controller.get();
		idle();
	}

	/** Dropbox sign-in as the link button starts it, finished as the SDK's AuthActivity ends a token flow. */
	void link() {
		click(screen.findViewById(R.id.dropbox));
		Intent signIn = shadowOf(app).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
		assertTrue((signIn.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("testkey123", ReflectionHelpers.getStaticField(AuthActivity.class, "sAppKey"));
		// Stopping the screen while sign-in is away must set the pending login check. After the
		// restart, the null peek below shows that no master-password prompt was started.
		controller.pause().stop();
		assertTrue("in the background", AppUtils.loginCheckPending);
		// Fakes the result the SDK's sign-in activity hands back, with token, secret and user id
		// extras.
		AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
				.putExtra(AuthActivity.EXTRA_ACCESS_SECRET, "token-1").putExtra(AuthActivity.EXTRA_UID, "77");
		controller.restart().resume();
		idle();
		assertNull("no master password asked on return", shadowOf(app).peekNextStartedActivity());
		assertFalse(screen.isFinishing());
	}

	/**
	 * Clicks a transfer button and accepts the confirmation dialog it opens.
	 */
	void transfer(int buttonId) {
		click(screen.findViewById(buttonId));
		confirmDialog();
	}

	String buttonText() {
		return ((TextView) screen.findViewById(R.id.dropbox)).getText().toString();
	}

	@Test
	public void linkedUploadThenDownloadRestoresTheUploadedItems() throws Exception {
		server.put("/RiddlerPS.dat", new byte[] { 1 });
		openScreen(true);
		assertEquals("Link Dropbox", buttonText());
		link();
		assertEquals("Unlink Dropbox", buttonText());

		transfer(R.id.export_dropbox);
		assertEquals("Backup complete.", dialogText());
		assertArrayEquals(Files.readAllBytes(database().toPath()), server.file(REMOTE));
		// The upload leaves no riddlerps.dat file in the databases folder, and the download below
		// leaves none either.
		assertFalse(new File(AppUtils.databasesPath, "riddlerps.dat").exists());

		// Bank is added after the upload, so seeing only Mail after login proves the download
		// replaced the database.
		insert("Bank", "you", "pw2", "", "", 3, AppUtils.currentUnixTime());
		transfer(R.id.import_dropbox);
		assertEquals("Restore complete.", dialogText());
		confirmDialog();
		assertFalse(new File(AppUtils.databasesPath, "riddlerps.dat").exists());
		ShowLoginBox login = follow(screen, ShowLoginBox.class);
		type(login, R.id.login_password, PASSWORD);
		click(login.findViewById(R.id.login_button));
		assertEquals(Arrays.asList("Mail"), names(follow(login, ShowMainScreen.class)));
	}

	@Test
	public void transfersNeedALinkAndUnlinkDropsIt() throws Exception {
		openScreen(false);
		// Before linking, both transfer buttons only show a toast. ShadowToast is reset between
		// them so the second check sees its own toast.
		click(screen.findViewById(R.id.export_dropbox));
		assertEquals("Please link Dropbox first", toast());
		ShadowToast.reset();
		click(screen.findViewById(R.id.import_dropbox));
		assertEquals("Please link Dropbox first", toast());
		link();
		// Clicking the button while linked unlinks: the label reverts, the stored auth result is
		// cleared and no sign-in is started.
		click(screen.findViewById(R.id.dropbox));
		assertEquals("Link Dropbox", buttonText());
		assertNull(AuthActivity.result);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void missingRemoteFileAndFailedTransfersAreReported() throws Exception {
		openScreen(false);
		byte[] before = Files.readAllBytes(database().toPath());
		link();
		transfer(R.id.import_dropbox);
		assertEquals("No backup file was found.", dialogText());

		// With the server stopped, both directions report failure, and the failed download must
		// leave the database bytes as they were before linking.
		server.stop();
		transfer(R.id.export_dropbox);
		assertEquals("The operation failed.", dialogText());
		assertFalse(new File(AppUtils.databasesPath, "riddlerps.dat").exists());
		transfer(R.id.import_dropbox);
		assertEquals("The operation failed.", dialogText());
		assertArrayEquals(before, Files.readAllBytes(database().toPath()));
	}
}
