/*
 * Collects the app's static helpers: storage paths and raw file copies for database backups, XML
 * and CSV export and import of password items, master-password hashing, creation, change and
 * re-encryption, custom toasts and dialogs, typeface caching, serialized stats, and analytics
 * hits. Shared state lives in static fields, chiefly currentSettings. loadSettings or
 * createMasterPassword fills it, and unlockWithPassword adds the plaintext master password to it.
 * The notepad encryption in the export, import and password-change paths reads that password, so
 * those calls need an unlocked session first. Most database operations open their own writable
 * handle through DatabaseHelper and close it before returning.
 */
package com.ralrodex.riddler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdManager;

import com.dmurph.tracking.AnalyticsConfigData;
import com.dmurph.tracking.JGoogleAnalyticsTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppUtils {
	/**
	 * The first requireLogin call that passes the lock-enabled check sets this to false, so the
	 * login screen is launched at most once while it stays false. Nothing in this class sets it
	 * back to true.
	 */
	static boolean loginCheckPending=true;
	/**
	 * When true, requireLogin still consumes the pending check but launches no login screen.
	 */
	static boolean skipLoginCheck=false;	
	/**
	 * showToast loads this lazily from fontAssetPath and reuses it for every later toast. It stays
	 * null if loadTypeface failed, and the next toast then tries again.
	 */
	static Typeface toastFont;
		
	/**
	 * Built once at class load from the external storage root. autoBackup lists and writes its
	 * rotating backups here, and ensureDirectories creates this folder along with the other two.
	 */
	static String databasesPath=Environment.getExternalStorageDirectory() + "/RiddlerPS/databases";
	static String tempPath=Environment.getExternalStorageDirectory() + "/RiddlerPS/temp";
	static String exportsPath=Environment.getExternalStorageDirectory() + "/RiddlerPS/exports";
	
	public static final String[] premiumProductIds=new String[] {
		"remove_banners"
		};
	
	static {
		Locale.getDefault().getCountry();
	}

	/**
	 * A package name equal to the fixed pro package name counts as premium outright; any other
	 * build defers to AdManager.isAdsBlocked.
	 */
	public static boolean isPremium(Context ctx) {
		if (ctx.getPackageName().equals("com.ralrodex.riddler.pro")) {
			return true;
		}
		else {
			return AdManager.isAdsBlocked();
		}
	}

	/**
	 * The id in the link is the running package, so each build variant points at its own store
	 * entry.
	 */
	public static String getMarketUrl(Context ctx) {
		return "market://details?id=" + ctx.getPackageName(); 
	}

	/**
	 * Creates the databases, temp and exports folders when they are missing. The mkdirs results
	 * are ignored, so a folder that still cannot be created only shows up later as a failed file
	 * write.
	 */
	public static void ensureDirectories() {
		File databaseDir = new File(databasesPath);
		if (!databaseDir.exists()) {
			databaseDir.mkdirs();
		}
		File tempDir = new File(tempPath) ;
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		File exportsDir = new File(exportsPath) ;
		if (!exportsDir.exists()) {
			exportsDir.mkdirs();
		}

		
	}
	
	/**
	 * Copies the app's live database file theriddler.dat byte for byte to toFile. The writability
	 * check sits outside the try, so its own message reaches the caller. Every failure inside the
	 * try, from directory creation to the copy, is printed and replaced by the generic
	 * backup-failed message.
	 */
	public static void backupDatabase(Activity activity, File toFile) throws Exception{

		if (!Environment.getExternalStorageDirectory().canWrite()){
			throw new Exception(activity.getResources().getString(R.string.msg_cannot_write_to_sdcard));
		}
		
		try {
			ensureDirectories();
            //Open your local db as the input stream

            String packageName= activity.getApplicationContext().getPackageName();

            // The path is built by hand as the data directory, then data, the package name and
            // databases; deleteDatabaseFile and importRawDatabase build the same path.
            String databasesDirPath = Environment.getDataDirectory() + "//data//" + packageName + "//databases";
            File sourceDir = new File(databasesDirPath);
            File dbSource = new File(sourceDir,"theriddler.dat");

            // transferFrom starting at position 0 with the full source size copies the whole file.
            // try-with-resources closes both channels even when the copy throws.
            try (FileChannel source=new FileInputStream(dbSource).getChannel();
					FileChannel target=new FileOutputStream(toFile).getChannel()) {
				target.transferFrom(source, 0, source.size());
			}
            
        
        } 
        catch (Exception e) {
        	e.printStackTrace();
        	throw new Exception(activity.getResources().getString(R.string.msg_backup_failed));
        } 
	}

	/**
	 * Overwrites the app's theriddler.dat with the contents of fromFile, the reverse of
	 * backupDatabase. Unlike the backup, a failure both shows the operation-failed dialog and
	 * rethrows the original exception, so the caller receives the exception after the user has
	 * already seen the dialog.
	 */
	public static void importRawDatabase(Activity activity, File fromFile) throws Exception {

		if (!Environment.getExternalStorageDirectory().canWrite()){
			throw new Exception(activity.getResources().getString(R.string.msg_cannot_write_to_sdcard));
		}

		try {
			String packageName= activity.getApplicationContext().getPackageName();

			File dbTarget = new File(Environment.getDataDirectory() + "//data//" + packageName
					+ "//databases//theriddler.dat");

			try (FileChannel source=new FileInputStream(fromFile).getChannel();
					FileChannel target=new FileOutputStream(dbTarget).getChannel()) {
				target.transferFrom(source, 0, source.size());
			}
		}
		catch (Exception e) {
			showInfoDialog(activity, activity.getString(R.string.msg_operation_failed));
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * The pattern contains no slashes or colons, so the result can go straight into file names, as
	 * autoBackup does. The month appears as a locale-dependent abbreviation.
	 */
	public static String currentTimestamp() {
		SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMMdd-HH.mm.ss");
		return formatter.format(new Date());
	}

	/**
	 * Takes epoch milliseconds and formats them as day, abbreviated month and four-digit year in
	 * the default locale and time zone. currentUnixTime values are seconds and must be multiplied
	 * by 1000 before they are passed here.
	 */
	public static String formatDate(long dateInMillis) {
		SimpleDateFormat formatter=new SimpleDateFormat("d MMM yyyy");
		return formatter.format(new Date(dateInMillis));
	}
	
	/**
	 * Stays null until initAnalytics runs. Every track method checks it and does nothing before
	 * then.
	 */
	static JGoogleAnalyticsTracker analyticsTracker=null;
	
	/**
	 * Builds the tracker from the ga_token string resource; calling this again replaces the
	 * previous tracker.
	 */
	public static void initAnalytics(Context ctx) {
		AnalyticsConfigData config=new AnalyticsConfigData(ctx.getString(R.string.ga_token));
		analyticsTracker=new JGoogleAnalyticsTracker(config,JGoogleAnalyticsTracker.GoogleAnalyticsVersion.V_4_7_2);
	}
	
	/**
	 * Sends screenName as the page URL with an empty title.
	 */
	public static void trackScreen(Context ctx,String screenName) {
		if (analyticsTracker==null)
			return;
		trackPageView(ctx, screenName,"");
	}

	/**
	 * Forwards with an empty label and a value of 0.
	 */
	public static void trackEvent(Context ctx,String category,String event) {
		if (analyticsTracker==null)
			return;
		trackEventWithValue(ctx,category,event,"",0);
	}
	
	/**
	 * The version string here matches the one createMasterPassword stores in the settings, so the
	 * two need changing together.
	 */
	public static void trackPageView(Context ctx,String pageUrl,String pageTitle) {
		if (analyticsTracker==null)
			return;
		analyticsTracker.trackPageViewFromReferrer(pageUrl, pageTitle, "rpsapp", "2.0.4", "");
		JGoogleAnalyticsTracker.completeBackgroundTasks(1000);
	}

	/**
	 * Repeats the null check because this method is public and can be called directly, bypassing
	 * trackEvent.
	 */
	public static void trackEventWithValue(Context ctx,String category,String event,String customLabel,int value) {
		if (analyticsTracker==null)
			return;
		analyticsTracker.trackEvent(category, event, customLabel,value);
		JGoogleAnalyticsTracker.completeBackgroundTasks(1000);
	}

	/**
	 * Records a View event before opening ShowPremiumItems. If an instance already exists in the
	 * task, CLEAR_TOP brings it forward and finishes the activities above it instead of stacking a
	 * second copy.
	 */
	public static void openPremiumItems(Context ctx) {
		trackEvent(ctx,"View","View Premium Items");
		ctx.startActivity(new Intent(ctx,ShowPremiumItems.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Opens the donation_url string resource in whatever app handles ACTION_VIEW. When no app
	 * handles it, startActivity throws ActivityNotFoundException.
	 */
	public static void openDonationUrl(Context ctx) {
		trackEvent(ctx,"View","Donate");
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.donation_url))));
	}
	
	/**
	 * Can be called from any thread. The font is resolved on the caller's thread, while inflation
	 * and Toast creation are posted to the UI thread through runOnUiThread. duration goes straight
	 * to Toast.setDuration, so callers pass Toast.LENGTH_SHORT or LENGTH_LONG.
	 */
	public static void showToast(final Activity activity,final String message,final int duration)
	{
		
		if (toastFont==null)
			toastFont=loadTypeface(activity,fontAssetPath);
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = activity.getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) activity.findViewById(R.id.toast_layout_root));
				// set a message
				ImageView image = (ImageView) layout.findViewById(R.id.image);
				image.setImageResource(R.drawable.logo6_smaller);
				TextView text = (TextView) layout.findViewById(R.id.toast_text);
				text.setText(message);
				text.setTypeface(toastFont);
				// Toast...
				Toast toast = new Toast(activity.getApplicationContext());
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(duration);
				toast.setView(layout);
				toast.show();
			}
		});
	}
	
	/**
	 * Launches ShowLoginBox and finishes the calling activity when the lock preference is on and a
	 * check is pending. The pending flag is cleared before skipLoginCheck is read, so a skipped
	 * check is consumed rather than postponed. With the lock disabled the flag is left untouched.
	 */
	public static void requireLogin(Activity activity) {
		
		// exit if disabled
		if (!Preferences.load(activity).isLockEnabled()) {
			return;
		}
	
		// exit if no check pending
		if (!loginCheckPending) {
			return;
		}
		loginCheckPending=false;

		// exit if a screen asked to skip this check
		if (skipLoginCheck) {
			return;
		}
		
		// start login activity
		activity.startActivity(new Intent(activity,ShowLoginBox.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// Finishing the caller removes it from the back stack, so Back from the login screen
		// cannot return to this activity.
		activity.finish();
	
	}

	/**
	 * Shows a message in the shared dialog_with_title layout with only the first image active; the
	 * second image and the OK button are hidden. The dialog is not cancelable, so Back and outside
	 * taps do not close it, and the close image is the only way out.
	 */
	public static void showInfoDialog(Activity activity,String message) {
		Typeface typeface=loadTypeface(activity,fontAssetPath);
		
		final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_with_title);

		TextView textView=(TextView)dialog.findViewById(R.id.text);		

		TextView title=(TextView)dialog.findViewById(R.id.title);
		title.setTypeface(typeface);
		textView.setTypeface(typeface);
		textView.setText(message);
		
		ImageView imageClose=(ImageView)dialog.findViewById(R.id.tvImage);
		ImageView imageCancel=(ImageView)dialog.findViewById(R.id.tvImage2);
		imageCancel.setVisibility(View.GONE);
	
		
		Button btnOk=(Button)dialog.findViewById(R.id.btnOk);
		btnOk.setVisibility(View.GONE);
		btnOk.setTypeface(typeface);

		
		imageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Returns the cached typeface for fontPath and creates it from assets on first use. The whole
	 * lookup and insert runs under the cache's lock, so two threads cannot both create the same
	 * font. A failed load is logged, not cached, and returns null, so the next call tries again.
	 */
	public static Typeface loadTypeface(Context ctx,String fontPath) {
		
		synchronized(typefaceCache)  {
			if(!typefaceCache.containsKey(fontPath)) {
				try {
					Typeface t=Typeface.createFromAsset(ctx.getAssets(), fontPath);
					typefaceCache.put(fontPath, t);
				}
				catch (Exception e) {
					logDebug("Could not get typeface '" + fontPath
							+ "' because " + e.getMessage());
					return null;
				}
			}
			return typefaceCache.get(fontPath);
		}
	}
	/**
	 * Keyed by asset path, and entries are never removed, so each distinct font is created once
	 * per process. It is declared after loadTypeface, but as a static final it is initialized at
	 * class load before any method can run.
	 */
	private static final Hashtable<String, Typeface> typefaceCache =new Hashtable<String, Typeface>(); 

	// applies the typeface to the view and, recursively, to all its children
	public static void applyTypeface(Context ctx,View view,Typeface typeface) {
		// Each recursive call has its own try, so a failure on one view is swallowed there and its
		// siblings are still visited.
		try {
			// Groups are checked first, so every descendant of a container gets the typeface at
			// any depth.
			if (view instanceof ViewGroup) {
				ViewGroup group=(ViewGroup) view;
				for (int i=0;i<group.getChildCount();i++) {
					applyTypeface(ctx,group.getChildAt(i),typeface);
				}
			}
			else if (view instanceof TextView) {
				((TextView) view).setTypeface(typeface);
			}
			else if (view instanceof Button) {
				((Button) view).setTypeface(typeface);
			}
			else if (view instanceof EditText) {
				((EditText) view).setTypeface(typeface);
			}
		}
		catch (Exception e) {}
	}
	
	/**
	 * Shows message with the first image acting as Yes and the second as No. Each dismisses the
	 * dialog before running its task, and null tasks are allowed. With allowNo false the No image
	 * is hidden, which leaves Yes as the only way out of this non-cancelable dialog.
	 */
	public static void showConfirmDialog(Activity activity,String message,final Runnable yesTask,final Runnable noTask,boolean allowNo) {
		Typeface typeface=loadTypeface(activity,fontAssetPath);
		
		final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_with_title);
		
		TextView tvMessage=(TextView)dialog.findViewById(R.id.text);
		
		TextView title=(TextView)dialog.findViewById(R.id.title);
		title.setTypeface(typeface);
		
		tvMessage.setText(message);
		
		ImageView yesButton=(ImageView)dialog.findViewById(R.id.tvImage);
		ImageView noButton=(ImageView)dialog.findViewById(R.id.tvImage2);
		Button btnOk=(Button)dialog.findViewById(R.id.btnOk);
		btnOk.setTypeface(typeface);
		tvMessage.setTypeface(typeface);
		
		// hide the ok button
		btnOk.setVisibility(View.GONE);
		
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first lets yesTask open another dialog or finish the activity without
				// this dialog still showing.
				dialog.dismiss();
				if (yesTask!=null)
					yesTask.run();
			}
		});
		if (allowNo) {
			noButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (noTask!=null)
						noTask.run();
				}
			});
		}
		else {
			noButton.setVisibility(View.GONE);
		}
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setCancelable(false);
		dialog.show();
	}	
	
	/**
	 * Reads the serialized AppSettings from the private file stats.dat into statsData. A missing
	 * file is first written by saveStats from the current in-memory value, so the read that
	 * follows normally finds one. Any failure, such as a corrupt file or a stream from an
	 * incompatible AppSettings class, falls back to a fresh AppSettings. The finally swallows the
	 * exception from closing a stream that was never opened.
	 */
	public static void loadStats(Activity activity) {
			
			ObjectInputStream input=null;
			try{
				if (!activity.getApplicationContext().getFileStreamPath("stats.dat").exists()){
					saveStats(activity);
				}
				FileInputStream fis = activity.getApplicationContext().openFileInput("stats.dat");
		        input = new ObjectInputStream(fis);
		        statsData = (AppSettings) input.readObject();
		      }catch(Exception e){
		    	  statsData=new AppSettings();
		      }
			finally {
				try {
					input.close();
				} catch (Exception e) {}
			}
	}
	
	/**
	 * Uses Java serialization to write statsData into stats.dat in private mode, replacing the
	 * previous file. AppSettings has to be Serializable, or writeObject throws. On any write
	 * failure the in-memory stats are reset to a fresh AppSettings.
	 */
	public static void saveStats(Activity activity) {
		
			ObjectOutputStream output=null;
			 try {
				    FileOutputStream fos= activity.getApplicationContext().openFileOutput("stats.dat", Context.MODE_PRIVATE);
				    output = new ObjectOutputStream(fos);
				    output.writeObject(statsData);
				} catch (Exception e) {
					statsData=new AppSettings();
				}
				finally {
					try {
						output.close();
					} catch (Exception e2) {}
				}
	
	}
	
	/**
	 * Forwards only when loggingEnabled is true, and it is false by default. logMessage discards
	 * everything, so nothing passed here reaches any output.
	 */
	public static void logDebug(String message) {
		if (loggingEnabled) {
			logMessage(encryptionKey,message);	
		}
	}
	
	public static void logMessage(String tag,String message) {
		// no log output
	}
	
	/**
	 * Holds the stats that loadStats and saveStats exchange with stats.dat; it holds defaults
	 * until loadStats runs.
	 */
	static AppSettings statsData=new AppSettings();
	
	/**
	 * Writes every stored item plus the decrypted notepad to toFile as indented UTF-8 XML. The
	 * root rps holds an items element of item children with id attributes, then a notepad element
	 * holding one text element. With no items it shows a toast and returns without creating the
	 * file. The notepad decrypt needs the master password from an unlocked session; if it fails,
	 * the file is still written without the notepad element.
	 */
	public static void exportXml(Activity activity,File toFile) throws Exception {
		if (!Environment.getExternalStorageDirectory().canWrite()){
			throw new Exception(activity.getResources().getString(R.string.msg_cannot_write_to_sdcard));
		}
		activity.getResources().getStringArray(R.array.category_list);
		
		SQLiteDatabase db=null;
		try {
			ensureDirectories();
			DatabaseHelper helper=new DatabaseHelper(activity);
			db=helper.getWritableDatabase();
			ArrayList<PasswordItem> items=DataAccess.searchItems(db,"","");
			if (items.size()==0) {
				showToast(activity,activity.getResources().getString(R.string.export_no_items_to_export),Toast.LENGTH_SHORT);
				return;
			}
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	        Document doc = dBuilder.newDocument();
	        Element rootElement = doc.createElementNS("", "rps");
	        doc.appendChild(rootElement);
	        Element items_el=doc.createElement("items");
			Iterator<PasswordItem> iter=items.iterator();
			while (iter.hasNext()) {
				// An item that throws during conversion, for instance because one of its fields is
				// null, is printed and left out, and the export goes on with the rest.
				try {
					PasswordItem item=iter.next();
					//
					String name=item.getName();
					String uid=item.getUid();
					String pwd=item.getPwd();
					String url=item.getUrl();
					String notes=item.getNotes();
		
					// Newlines in notes become spaces, so a multiline note comes back from
					// importFromXml as a single line.
					notes=notes.replace('\n', ' ');
		
					int category=item.getCategory();
					int created=item.getCreated();
					
					
					//
					Element item_el=doc.createElement("item");
					// importFromXml ignores this attribute and inserts every item as new.
					item_el.setAttribute("id", item.getId() + "");
							
					Element name_e=doc.createElement("name");
					Node name_el=doc.createTextNode(name);
					name_e.appendChild(name_el);
					item_el.appendChild(name_e);
		
					
					
					Element uid_e=doc.createElement("username");
					Node uid_el=doc.createTextNode(uid);
					uid_e.appendChild(uid_el);
					item_el.appendChild(uid_e);
		
		
					Element pwd_e=doc.createElement("password");
					Node pwd_el=doc.createTextNode(pwd);
					pwd_e.appendChild(pwd_el);
					item_el.appendChild(pwd_e);
					
					Element url_e=doc.createElement("url");
					Node url_el=doc.createTextNode(url);
					url_e.appendChild(url_el);
					item_el.appendChild(url_e);
		
					Element notes_e=doc.createElement("notes");
					Node notes_el=doc.createTextNode(notes);
					notes_e.appendChild(notes_el);
					item_el.appendChild(notes_e);
					
					Element category_e=doc.createElement("category");
					Node category_el=doc.createTextNode(String.valueOf(category));
					category_e.appendChild(category_el);
					item_el.appendChild(category_e);
					
					Element created_e=doc.createElement("created");
					Node created_el=doc.createTextNode(String.valueOf(created));
					created_e.appendChild(created_el);
					item_el.appendChild(created_e);
					
					items_el.appendChild(item_el);
				}
				catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
			rootElement.appendChild(items_el);
			//
			try {
				Element notepad=doc.createElement("notepad");
				Element text_e=doc.createElement("text");
				Node text_el=doc.createTextNode(CryptoUtil.decryptByVersion(currentSettings.getPassword(), DataAccess.loadNotes(db)));
				text_e.appendChild(text_el);
				notepad.appendChild(text_e);
				rootElement.appendChild(notepad);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
				
			
			
	        TransformerFactory transformerFactory = TransformerFactory.newInstance();
	        Transformer transformer = transformerFactory.newTransformer();
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
	        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
	        DOMSource source = new DOMSource(doc);
	        // The stream is closed by try-with-resources even if transform throws. The exception
	        // then reaches the outer catch, which prints and rethrows it.
	        try (FileOutputStream out = new FileOutputStream(toFile)) {
	        	StreamResult result = new StreamResult(out);
	        	transformer.transform(source, result);
	        }
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			db.close();
		}
		
	}
	
	/**
	 * Reads item elements in the format exportXml writes and inserts each as a new item with a
	 * fresh salt and its original created time. It then replaces the notepad with the file's text,
	 * encrypted under the current master password. Entity reference expansion is switched off for
	 * the parser. Items with an empty name are skipped. If an item lacks name, username, password,
	 * url or notes, item(0) is null and the call throws, which ends the import through the outer
	 * catch; items inserted before that stay.
	 */
	public static void importFromXml(Activity activity,File fromFile) throws Exception {
		
				String[] categories = activity.getResources().getStringArray(R.array.category_list); 
				if (!Environment.getExternalStorageDirectory().canWrite()){
					throw new Exception(activity.getResources().getString(R.string.msg_cannot_write_to_sdcard));
				}
				SQLiteDatabase db=null;
				try {
					
					
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					dbFactory.setExpandEntityReferences(false);
		            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		            Document doc = dBuilder.parse(fromFile);
		            doc.getDocumentElement().normalize();
		            NodeList nlItems = doc.getElementsByTagName("item");
		            DatabaseHelper helper=new DatabaseHelper(activity);
					db=helper.getWritableDatabase();
					
		            for (int i = 0; i < nlItems.getLength(); i++) {
		                 Node nItem = nlItems.item(i);
		                 if (nItem.getNodeType() == Node.ELEMENT_NODE) {
		                     Element eItem = (Element) nItem;
		                     String name = eItem.getElementsByTagName("name").item(0).getTextContent();
		                     if (name.length() == 0){
		                     	continue;
		                     }
		                     String uid=eItem.getElementsByTagName("username").item(0).getTextContent();
		                     String pwd=eItem.getElementsByTagName("password").item(0).getTextContent();
		                     String url=eItem.getElementsByTagName("url").item(0).getTextContent();
		                     String notes=eItem.getElementsByTagName("notes").item(0).getTextContent();
		                     
		                     Integer category=-1;
		                     try {
		                    	 // A value outside -1 to categories.length-1 becomes 0, while a
		                    	 // missing or non-numeric value becomes -1. For example, with 8
		                    	 // category names, 9 becomes 0, x becomes -1 and 3 stays 3.
		                    	 category=Integer.valueOf(eItem.getElementsByTagName("category").item(0).getTextContent());
		                    	 if (category < -1 || category >= categories.length) {
		                    		 category=0;
		                    	 }
		                     }
		                     catch (Exception ce){
		                    	 category=-1;
		                     }
		                     
		                     // Defaults to the current time in seconds, which is kept only when
		                     // the created element is missing or not an integer.
		                     Integer created=AppUtils.currentUnixTime();
		                     try{
		                     	created=Integer.valueOf(eItem.getElementsByTagName("created").item(0).getTextContent());
		                     }
		                     catch (Exception ce){			
		                     }
		                     
		                     
		                     // create the item
		             		PasswordItem item = new PasswordItem();
		             		item.setCreated(created);
		             		// generate a salt
		             		try {
		             			// A salt failure skips only this item. insertItem failures are
		             			// swallowed the same way, so the import completes even if some
		             			// rows were not stored.
		             			item.setSalt(AppUtils.randomThreeCharCode());
		             		}
		             		catch (Exception e) {
		             			continue;
		             		}
		             		item.setName(name);
		             		item.setUid(uid);
		             		item.setPwd(pwd);
		             		item.setUrl(url);
		             		item.setNotes(notes);
		             		item.setCategory(category);
		             		try {
		             			DataAccess.insertItem(db,item);
		             		}
		             		catch (Exception e) {
		             		}
		                     
		                 }
		            }
		            
		            //get the notepad
		            try {
		            	
		            	 // A missing notepad or text element throws inside this try and is only
		            	 // printed, so the stored notepad stays unchanged.
		            	 Node nNotepad=doc.getElementsByTagName("notepad").item(0);
		            	 Element eNotepad=(Element) nNotepad;
		                 String notes = eNotepad.getElementsByTagName("text").item(0).getTextContent();
		                
		                 DataAccess.saveNotes(db,CryptoUtil.encryptByVersion(currentSettings.getPassword(),notes));
		            	
		            }
		            catch (Exception ne) {
		            	ne.printStackTrace();
		            }
		            db.close();
				}
				catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
				finally {
					if (db != null) db.close();
				}
				
				
	}
		
	/**
	 * Returns true if str contains a tab or a newline; a null str throws NullPointerException.
	 */
	public static boolean containsTabOrNewline(String str) {
			for (int i = 0; i < "\t\n".length(); i++) {
				if (str.indexOf("\t\n".charAt(i)) != -1) {
					return true;
				}
			}
			return false;
		}

	/**
	 * Imports rows in the format exportCsv writes. The first line is taken as a header and
	 * skipped, and every other line must yield exactly six fields (name, username, password, url,
	 * category name, notes) or it is skipped. Fields equal to the category_unknown placeholder,
	 * which exportCsv writes for empty values, become empty strings again. Each item gets the
	 * current time as its created value and a fresh salt.
	 */
	public static void importCsv(Activity activity,File fromFile) throws Exception {
		
		String[] categories = activity.getResources().getStringArray(R.array.category_list); 
		if (!Environment.getExternalStorageDirectory().canWrite()){
			throw new Exception(activity.getResources().getString(R.string.msg_cannot_write_to_sdcard));
		}
		BufferedReader csvReader = null;
		SQLiteDatabase db=null;
		try {
				csvReader = new BufferedReader(new FileReader(fromFile));
				DatabaseHelper helper=new DatabaseHelper(activity);
				db=helper.getWritableDatabase();
				String row;
				boolean header=true;
				while ((row = csvReader.readLine()) != null) {
					
				    // skip header 
				    if (header) {
				    	AppUtils.logDebug("Skipping first line");
				    	header=false;
				    	continue;
				    }
				    
				    // split line; a row whose fields hold commas comes with every field quoted
				    // (see exportCsv), and its separators are the commas before an even number of quotes
				    String[] data=row.split(",", -1);
				    if (data.length != 6) {
				    	// Example: the row "a,b","u","p","w","Web","n" splits plainly into seven
				    	// parts. The quote-aware split gives six, and each is unwrapped to a,b
				    	// then u, p, w, Web and n. A doubled quote inside a field becomes a single
				    	// quote.
				    	data=row.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
				    	for (int f=0;f<data.length;f++) {
				    		if (data[f].length() > 1 && data[f].startsWith("\"") && data[f].endsWith("\"")) {
				    			data[f]=data[f].substring(1, data[f].length() - 1).replace("\"\"", "\"");
				    		}
				    	}
				    }
				    
				    // the field count needs to be 6
				    if (data.length != 6) {
				    	AppUtils.logDebug("Skipping line: " + row);
				    	continue;
				    }
				    
					// fields
					String name=data[0];
					if (name.equals(activity.getResources().getString(R.string.category_unknown))) {
						name="";
					}
					String uid=data[1];
					if (uid.equals(activity.getResources().getString(R.string.category_unknown))) {
						uid="";
					}
					String pwd=data[2];
					if (pwd.equals(activity.getResources().getString(R.string.category_unknown))) {
						pwd="";
					}
					String url=data[3];
					if (url.equals(activity.getResources().getString(R.string.category_unknown))) {
						url="";
					}
					String category_str=data[4];
					if (category_str.equals(activity.getResources().getString(R.string.category_unknown))) {
						category_str="";
					}
					Integer category=-1;
					if (!category_str.equals("")) {
						// Matching is case-insensitive against the category_list names and stores
						// the index minus one, which mirrors exportCsv's categories[category+1].
						// For example, a name found at index 3 is stored as category 2 and the
						// first name maps to -1. When a name occurs twice the later index wins,
						// and an unknown name leaves -1.
						for (int aa=0;aa<categories.length;aa++) {
							if (categories[aa].equalsIgnoreCase(category_str)) {
								category=aa-1;
							}
						}
						
					}


					if (category < -1 || category >= categories.length) {
						category=-1;
					}
					String notes=data[5];
					if (notes.equals(activity.getResources().getString(R.string.category_unknown))) {
						notes="";
					}


					AppUtils.logDebug("[" + name + "][" + uid + "][" + pwd + "][" + url + "][" + category_str + "][" + notes + "]");
					
                    
                     // create the item
             		PasswordItem item = new PasswordItem();
             		item.setCreated(AppUtils.currentUnixTime());
             		// generate a salt
             		try {
             			item.setSalt(AppUtils.randomThreeCharCode());
             		}
             		catch (Exception e) {
             			continue;
             		}
             		item.setName(name);
             		item.setUid(uid);
             		item.setPwd(pwd);
             		item.setUrl(url);
             		item.setNotes(notes);
             		item.setCategory(category);
             		try {
             			DataAccess.insertItem(db,item);
             		}
             		catch (Exception e) {
             		}
             		
					
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			finally {
				csvReader.close();
				db.close();
			}
		
	
	}

	/**
	 * Writes the localized export_format_message as a header line, then one line of six
	 * comma-separated fields per item, then a final line with the Notepad: prefix and the
	 * decrypted notepad when decryption succeeds. Empty fields are written as the category_unknown
	 * placeholder, which importCsv turns back into empty strings. With no items it shows a toast
	 * and writes nothing.
	 */
	public static void exportCsv(Activity activity,File toFile) throws Exception {
		if (!Environment.getExternalStorageDirectory().canWrite()){
			throw new Exception(activity.getResources().getString(R.string.msg_cannot_write_to_sdcard));
		}
		
		SQLiteDatabase db=null;
		FileWriter fw=null;
		try {
			ensureDirectories();
			DatabaseHelper helper=new DatabaseHelper(activity);
			db=helper.getWritableDatabase();
			ArrayList<PasswordItem> items=DataAccess.searchItems(db,"","");
			if (items.size()==0) {
				showToast(activity,activity.getResources().getString(R.string.export_no_items_to_export),Toast.LENGTH_SHORT);
				return;
			}
			fw=new FileWriter(toFile);
			
			String[] categories = activity.getResources().getStringArray(R.array.category_list); 
	        Iterator<PasswordItem> iter=items.iterator();
			fw.write(activity.getResources().getString(R.string.export_format_message) + "\n");
			while (iter.hasNext()) {
				PasswordItem item=iter.next();
				//
				String name=item.getName();
				if (name.equals("")) {
					name=activity.getResources().getString(R.string.category_unknown);
				}
				String uid=item.getUid();
				if (uid.equals("")) {
					uid=activity.getResources().getString(R.string.category_unknown);
				}
				String pwd=item.getPwd();
				
				if (pwd.equals("")) {
					pwd=activity.getResources().getString(R.string.category_unknown);
				}
				String url=item.getUrl();
				if (url.equals("")) {
					url=activity.getResources().getString(R.string.category_unknown);
				}
				String notes=item.getNotes();
				
				if (notes.equals("")) {
					notes=activity.getResources().getString(R.string.category_unknown);
				}
				
				// Newlines in notes become spaces so each item stays on one line, which importCsv
				// reads with readLine.
				notes=notes.replace('\n', ' ');
	
				String category=activity.getResources().getString(R.string.category_unknown);
				
				// Only categories from -1 to length-2 have a name at index category+1. For
				// example, with 8 names, category 2 is written as categories[3], while 7 or -2 is
				// written as the placeholder.
				if (!(item.getCategory() < -1 || item.getCategory() >= categories.length - 1)) {
		        	 category=categories[item.getCategory()+1];
		         }
				
				//
				String output = name + "," + uid + "," + pwd + "," + url + "," + category + "," + notes;
				// a comma in a field would break the five commas importCsv counts, so such a row
				// has every field quoted and its quotes doubled
				if (output.length() - output.replace(",", "").length() != 5) {
					String[] fields = {name, uid, pwd, url, category, notes};
					output = "";
					for (int f = 0; f < fields.length; f++) {
						output += (f == 0 ? "\"" : ",\"") + fields[f].replace("\"", "\"\"") + "\"";
					}
				}
				fw.write(output + "\n");
				
				
			}
			// the notes
				try {
					
					// The notepad is decrypted with the master password held since unlock. If that
					// fails, the line is omitted and the export still succeeds.
					String notes=CryptoUtil.decryptByVersion(currentSettings.getPassword(), DataAccess.loadNotes(db));
					fw.write("Notepad: " + notes + "\n");
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			// fw is closed here and again in finally; closing a FileWriter a second time has no
			// effect.
			fw.close();
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			db.close();
			if (fw != null) fw.close();
		}
		
	}

	/**
	 * Hashes twice with SHA-256: the hex digest of pwd is joined with salt and hashed again,
	 * giving 64 lowercase hex characters. For example, with salt a3f the outer input is
	 * sha256Hex(pwd) followed by a3f. unlockWithPassword compares this result against the stored
	 * pwd field.
	 */
	public static String hashPassword(String pwd,String salt) throws Exception {
		try {
			return sha256Hex(sha256Hex(pwd) +  salt);
		}
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Reads the stored Settings into currentSettings. This has to run before unlockWithPassword,
	 * which reads the salt and the hash from it.
	 */
	public static void loadSettings(Activity parent) {
		SQLiteDatabase db=null;
		DatabaseHelper helper=new DatabaseHelper(parent);
		db=helper.getWritableDatabase();
		currentSettings=DataAccess.loadSettings(db);
		db.close(); 
	}

	/**
	 * Hashes the attempt with the stored salt and compares it to the stored hash. On a match it
	 * keeps the plaintext password in currentSettings, where notepad encryption and the
	 * password-change paths read it. A mismatch returns false and leaves currentSettings
	 * unchanged.
	 */
	public static boolean unlockWithPassword(Activity activity,String password) throws Exception {
		
			String hash=hashPassword(password,currentSettings.getSalt());
			
			if (hash.equals(currentSettings.getPwd())==false) {
				return false;
			}
			
			currentSettings.setPassword(password);
			return true;
	}

	/**
	 * Null until loadSettings or createMasterPassword sets it; methods that read it throw
	 * NullPointerException before then.
	 */
	static Settings currentSettings=null;
	
	/**
	 * Gate checked by logDebug.
	 */
	static boolean loggingEnabled=false;
	
	/**
	 * Rewrites the stored records under the current master password and salt. It first reads all
	 * items, the decrypted notepad and the decrypted hint. Then, inside one transaction, it
	 * deletes the settings row, recomputes the hash, sets osVersion to 30, re-encrypts the hint,
	 * stores every item with a new salt, re-encrypts the notepad and saves the settings. A notepad
	 * or hint that cannot be decrypted is treated as empty and written back empty.
	 */
	public static void reencryptDatabase(Activity activity) throws Exception  {
		SQLiteDatabase db=null;
		String notes="";
		String hint="";
		try {
			DatabaseHelper helper=new DatabaseHelper(activity);
			db=helper.getWritableDatabase();
			ArrayList<PasswordItem> items=DataAccess.searchItems(db,"","");
			try {
				notes=CryptoUtil.decryptByVersion(currentSettings.getPassword(), DataAccess.loadNotes(db));
			}
			catch (Exception ignored) {
				// not set 
			}
			try {
				hint=CryptoUtil.decryptByVersion(encryptionKey, currentSettings.getPwdHint());
			}
			catch (Exception ignored) {
				// not set 
			}
			// All reads happen before this point. endTransaction in finally commits only when
			// setTransactionSuccessful was reached; otherwise every write since here is rolled
			// back and the operation-failed message is thrown.
			db.beginTransaction();
			DataAccess.deleteSettings(db);
			// recompute the password hash with the current salt
			currentSettings.setPwd(hashPassword(currentSettings.getPassword(),currentSettings.getSalt()));
			currentSettings.setOsVersion(30);
			currentSettings.setPwdHint(CryptoUtil.encryptByVersion(encryptionKey, hint));
			// give every item a new salt
			Iterator<PasswordItem> iterator = items.iterator();
			while (iterator.hasNext()) {
				PasswordItem item=iterator.next();
				item.setSalt(randomThreeCharCode());
				DataAccess.updateItem(db, item);
			}
			DataAccess.saveNotes(db, CryptoUtil.encryptByVersion(currentSettings.getPassword(), notes));
			DataAccess.saveSettings(db, currentSettings);
			db.setTransactionSuccessful();
			
		}
		catch (Exception e) {
				e.printStackTrace();
				throw new Exception(activity.getResources().getString(R.string.msg_operation_failed));
		}
		finally {
			try {
				db.endTransaction();
			}
			catch (Exception ee) {}
			db.close();
		}
	}
	
	/**
	 * Encrypts the hint with encryptionKey rather than the master password; reencryptDatabase
	 * decrypts it with the same key. The result is written through DataAccess.updatePasswordHint
	 * and kept in currentSettings.
	 */
	public static void updatePasswordHint(Activity activity,String hint) throws Exception {
		SQLiteDatabase db=null;
		try {
			DatabaseHelper helper=new DatabaseHelper(activity);
			db=helper.getWritableDatabase();
			currentSettings.setPwdHint(CryptoUtil.encryptByVersion(encryptionKey, hint));
			DataAccess.updatePasswordHint(db, currentSettings.getPwdHint());
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			db.close();
		}
		
	}
	
	/**
	 * Deletes theriddler.dat at the same hand-built path that backupDatabase reads. The boolean
	 * result of delete is ignored, so a missing file is not an error.
	 */
	public static void deleteDatabaseFile(Activity activity) {
		String packageName=activity.getApplicationContext().getPackageName();
		
		String databasesDirPath = Environment.getDataDirectory() + "//data//" + packageName + "//databases";
        File sourceDir = new File(databasesDirPath);
        File dbSource = new File(sourceDir,"theriddler.dat");
        dbSource.delete();
	}

	/**
	 * Switches to newPassword in one transaction: a new settings salt, hint, hash and plaintext
	 * password, then a new salt for every item and the notepad re-encrypted. The notepad is
	 * decrypted before setPassword replaces the old password, because the old key is gone after
	 * that. A notepad that cannot be decrypted becomes empty. Any failure rolls back the database
	 * and rethrows.
	 */
	public static void changeMasterPassword(Activity activity, String newPassword,
			String hint) throws Exception {
		SQLiteDatabase db=null;
		String notes="";
		try {
			DatabaseHelper helper=new DatabaseHelper(activity);
			db=helper.getWritableDatabase();
			ArrayList<PasswordItem> items=DataAccess.searchItems(db,"","");
			try {
				notes=CryptoUtil.decryptByVersion(currentSettings.getPassword(), DataAccess.loadNotes(db));
			}
			catch (Exception ignored) {
				// not set 
			}
			db.beginTransaction();
			DataAccess.deleteSettings(db);
			// The settings row is deleted and saved again rather than updated; both steps sit
			// inside the transaction, so a failure keeps the old row.
			currentSettings.setSalt(randomThreeCharCode());
			currentSettings.setPwdHint(CryptoUtil.encryptByVersion(encryptionKey, hint));
			currentSettings.setPwd(hashPassword(newPassword,currentSettings.getSalt()));
			currentSettings.setPassword(newPassword);
			DataAccess.saveSettings(db, currentSettings);
			// update all items with a new salt
			Iterator<PasswordItem> iterator = items.iterator();
			while (iterator.hasNext()) {
				PasswordItem item=iterator.next();
				item.setSalt(randomThreeCharCode());
				DataAccess.updateItem(db, item);
			}
			DataAccess.saveNotes(db, CryptoUtil.encryptByVersion(currentSettings.getPassword(), notes));
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
				e.printStackTrace();
				throw e;
		}
		finally {
			try {
				db.endTransaction();
			}
			catch (Exception ee) {}
			db.close();
		}
	}

	/**
	 * Creates settings for a first-time master password: id 1, osVersion 30, a fresh salt, the
	 * salted hash, the hint encrypted with encryptionKey, the creation time in seconds, the app
	 * version and the plaintext password, and then saves them. Failures do not propagate; the user
	 * sees an operation-failed toast, and currentSettings keeps the partly built object.
	 */
	public static void createMasterPassword(Activity activity, String password, String hint) {
		SQLiteDatabase db=null;
		try {
			DatabaseHelper helper=new DatabaseHelper(activity);
			db=helper.getWritableDatabase();
			currentSettings=new Settings();
			currentSettings.setId(1);
			currentSettings.setOsVersion(30);
			currentSettings.setSalt(randomThreeCharCode());
			currentSettings.setPwd(AppUtils.hashPassword(password,currentSettings.getSalt()));
			AppUtils.logDebug("------------PASSWORD HINT [" + hint + "]");
			
			currentSettings.setPwdHint(CryptoUtil.encryptByVersion(encryptionKey, hint));
			AppUtils.logDebug("------------ENC PASSWORD HINT [" + currentSettings.getPwdHint() + "]");
			
			currentSettings.setCreated(currentUnixTime());
			// Must match the version string passed in trackPageView.
			currentSettings.setAppVersion("2.0.4");
			currentSettings.setPassword(password);
			DataAccess.saveSettings(db, currentSettings);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			AppUtils.showToast(activity, activity.getResources().getString(R.string.msg_operation_failed),Toast.LENGTH_LONG);
		}
		finally {
			db.close();
		}
	}
	/**
	 * autoBackup's filter counts only files that end with this extension and start with
	 * autoBackupPrefix.
	 */
	static String dataExtension=".dat";
	/**
	 * Marks automatic backups; autoBackup never rotates or deletes files in databasesPath whose
	 * names lack it.
	 */
	static String autoBackupPrefix="rpsaut";
	static String defaultDataFileName="riddlerps" + dataExtension;
	static String textExtension=".txt";
	static String xmlExtension=".xml";

	/**
	 * Fixed key for the password hint, independent of the master password, so the hint can be
	 * decrypted without it.
	 */
	static String encryptionKey="RIDDLERPS";

	/**
	 * Keeps a rotating set of automatic backups in databasesPath. When none exist it writes one at
	 * once. Otherwise it writes a new one only if the newest is older than the autoBackupWaitHours
	 * preference, first deleting the oldest when the count has reached autoBackupSlots. Names are
	 * autoBackupPrefix, an underscore, currentTimestamp() and dataExtension. Every failure,
	 * including backupDatabase's own messages, is replaced by one generic exception.
	 */
	public static void autoBackup(Activity activity) throws Exception {

			if (!Environment.getExternalStorageDirectory().canWrite()){
				throw new Exception(activity.getResources().getString(R.string.msg_cannot_write_to_sdcard));
			}
			try {
				File mainDir=new File(databasesPath);
				// only the automatic backup files
				File[] children=mainDir.listFiles(new FileFilter() {
				    @Override
				    public boolean accept(File pathname) {
				    	return !pathname.isDirectory() && pathname.getName().endsWith(AppUtils.dataExtension)
				    			&& pathname.getName().startsWith(AppUtils.autoBackupPrefix);
				    }
				});
				// listFiles returns null when the folder does not exist yet. That case is treated
				// as no backups, and backupDatabase then creates the folder through
				// ensureDirectories.
				if (children==null || children.length==0) {
					// just write a new file
					String fileName= AppUtils.autoBackupPrefix + "_" + currentTimestamp() + dataExtension;
					File toFile=new File(mainDir,fileName);
					backupDatabase(activity,toFile);
				}
				else {
					// Sorted by modification time in ascending order, so index 0 is the oldest and
					// the last index is the newest.
					Arrays.sort(children,new Comparator<File>() {
						@Override
						public int compare(File f1, File f2) {
							return Long.valueOf(f1.lastModified()).compareTo(Long.valueOf(f2.lastModified()));
						}
					});
					// the latest element
					File latestFile=children[children.length-1];
					File oldestFile=children[0];
					long currentTime=System.currentTimeMillis();
					// The 1000L keeps the product in long arithmetic. For example, 24 hours gives
					// 24*1000*60*60 = 86,400,000 ms, and a newest backup made 25 hours ago
					// triggers a new one.
					long maxAge=Preferences.load(activity).getAutoBackupWaitHours()*1000L*60*60;
					if (currentTime-latestFile.lastModified() > maxAge) {
						// Only one file is deleted per call. For example, with 3 slots and three
						// backups, the oldest is removed and the new one brings the count back to
						// three.
						if (children.length >= Preferences.load(activity).getAutoBackupSlots()) {
							// delete oldest file
							oldestFile.delete();
						}
						// and add new
						String fileName= AppUtils.autoBackupPrefix + "_" + currentTimestamp() + dataExtension;
						File toFile=new File(mainDir,fileName);
						backupDatabase(activity,toFile);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				throw new Exception("Exception while doing autobackup");
			}
	}
	
	/**
	 * Asset path of the font that toasts and dialogs load through loadTypeface.
	 */
	static String fontAssetPath="fonts/cd.ttf";
	
	/**
	 * Seconds since the epoch cast to int, the unit used for created values; formatDate expects
	 * milliseconds instead.
	 */
	public static int currentUnixTime() {
		return (int) (System.currentTimeMillis()/1000);
	}
	
	
	/**
	 * Hashes the UTF-8 bytes of text and returns 64 lowercase hex characters through toHex.
	 */
	public static String sha256Hex(String text) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
		return toHex(hash);
	}

	/**
	 * A random decimal number from 2 to 99999999 is hashed, and the first three hex characters are
	 * kept, so a salt is one of 4096 values such as 0af.
	 */
	public static String randomThreeCharCode() throws Exception {
		String input=AppUtils.randomIntInRange(2, 99999999);
		String hashed=AppUtils.sha256Hex(input);
		return hashed.substring(0, 3);
			
	}


	/**
	 * Returns a decimal string from min to max inclusive. Math.random() is below 1, so the product
	 * stays below max-min+1 and truncation gives at most max. For example, with min 2 and max 5
	 * the range is 4, and values from 2.0 to 5.99 truncate to 2 through 5.
	 */
	public static String randomIntInRange(int min,int max) {
		return (int)(Math.random()*(max-min+1)+min) + "";
	}
	
	/**
	 * Each byte is masked to 0..255 and combined with 0x100, so toHexString always gives three
	 * digits, and substring(1,3) drops the leading 1 to leave a zero-padded pair. For example,
	 * 0x0A becomes 0x10A, then 10a, then 0a.
	 */
	public static String toHex(byte[] bytes) {
	    StringBuffer sb = new StringBuffer();
	    for (int i=0;i<bytes.length;i++) {
	        sb.append(Integer.toHexString((bytes[i]&0xFF) | 0x100).substring(1,3));
	    }    
	    return sb.toString();
	}

	/**
	 * Returns a uniform int from 0 to max-1 from a fresh Random; max must be positive or nextInt
	 * throws IllegalArgumentException.
	 */
	public static int randomBelow(int max) {
		return new Random().nextInt(max);
	}
	
    /**
     * Holds eight drawables; placeholderResIds has the same length, so both arrays can be indexed
     * alike.
     */
    public static int[] iconResIds = {
    	R.drawable.allcati,
    	R.drawable.ati,
    	R.drawable.webi,
    	R.drawable.phonei,
    	R.drawable.banki,
    	R.drawable.hearti,
    	R.drawable.servicei,
     	R.drawable.otheri,
    	};

    /**
     * Same length as iconResIds, with every entry the same drawable.
     */
    static int[] placeholderResIds = {
    	R.drawable.transroundedsahpe,
    	R.drawable.transroundedsahpe,
    	R.drawable.transroundedsahpe,
    	R.drawable.transroundedsahpe,
    	R.drawable.transroundedsahpe,
    	R.drawable.transroundedsahpe,
    	R.drawable.transroundedsahpe,
     	R.drawable.transroundedsahpe,
    	};

}
