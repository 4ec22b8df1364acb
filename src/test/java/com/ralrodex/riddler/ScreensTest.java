/*
 * Smoke test that opens each activity and dialog once after createVault, asserting one view of
 * each is bound. An item is saved first, so ShowViewItem with itemid 1 has a row to show. The web
 * page screen gets a loopback address.
 */
package com.ralrodex.riddler;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import app.ads.WebPageActivity;

import com.ralrodex.admanager.ShowAppWall;

import org.junit.Test;

/**
 * Every screen opens once a master password exists, with its views bound.
 */
public class ScreensTest extends RiddlerTestCase {

	@Test
	public void everyScreenOpens() throws Exception {
		ShowMainScreen main = createVault("secret1", "");
		assertNotNull(main.findViewById(R.id.listView));
		check(start(ShowLoginBox.class), R.id.login_button);
		ShowEditItem edit = start(ShowEditItem.class);
		type(edit, R.id.title, "Mail");
		// The view screen below loads this item by id 1, the first row in a new database.
		edit.saveItem();
		check(start(ShowViewItem.class, new Intent(app, ShowViewItem.class).putExtra("itemid", 1)), R.id.nameview);
		check(start(ShowNotepad.class), R.id.note);
		check(start(ShowPreferences.class), R.id.pref_lock);
		check(start(ShowPremiumItems.class), R.id.listView);
		check(start(ShowChangeMasterPassword.class), R.id.OkButton);
		check(start(ShowBackupRestore.class), R.id.btn_backup);
		check(start(ShowFileDialog.class), R.id.file_list);
		check(start(ShowAboutBox.class), R.id.donateButton);
		check(start(ShowBackupChooser.class, new Intent(app, ShowBackupChooser.class).putExtra("caller", "MainScreen")), R.id.safelistlv);
		// addressoverride gives the page a loopback URL, so loading it reaches only the local
		// listener.
		check(start(WebPageActivity.class, new Intent(app, WebPageActivity.class).putExtra("addressoverride", loopbackUrl("/page"))), R.id.webView1);
		check(start(ShowAppWall.class), R.id.appwallbrowser);
		// Dialogs are not activities: each one is shown, the looper drained, and the newest dialog
		// searched for one of its views.
		new EditSecretDialog(main).show();
		idle();
		assertNotNull(latestDialog().findViewById(R.id.dglg_edit_hint));
		new PasswordGeneratorDialog(edit).show();
		idle();
		assertNotNull(latestDialog().findViewById(R.id.password_gen_length));
		new RatingDialog(main, null).show();
		idle();
		assertNotNull(latestDialog().findViewById(R.id.star5));
	}

	static void check(Activity screen, int viewId) {
		// The screen's simple name is the failure message, naming the screen whose view is
		// missing.
		assertNotNull(screen.getClass().getSimpleName(), screen.findViewById(viewId));
	}
}
