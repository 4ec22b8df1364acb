/*
 * Static registry that decides which ad networks to use for banners and interstitials. init stores
 * the ids and reads the device code. Unless ads are blocked, it sets AdMob as the backup banner
 * and interstitial network. It then builds an OkHttp client with a shared cookie manager and
 * starts a thread that polls for the network list every 5 seconds until one fetch succeeds.
 * downloadNetworksSettings turns that list into banner and interstitial lists, backup networks, or
 * a "free" marker, and the getRandom*Network methods pick from those lists under the class lock.
 * The free state is kept on disk: the device code from p.id is encrypted into ip.id, and
 * isAdsBlocked compares the two.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.MobileAds;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;

public class AdManager {

	public static String appsPageUrl = "http://www.adserver.example/appscripts/getappspage.php";
	public static String balancerUrl = "https://www.adserver.example/appscripts/adbalancer2.php";
	public static String appCode = "all";
	/**
	 * Created in init. A fetch made before init throws, and fetchNetworkList catches that and
	 * returns "no".
	 */
	static OkHttpClient httpClient;
	static CookieManager cookieManager;
	/**
	 * Taken from the default locale when the class loads; init replaces an empty value with "all"
	 * before it goes into the request URL.
	 */
	public static String countryCode = Locale.getDefault().getCountry(); // country code (ex. US)
	public static String phoneCode = "";
	/**
	 * Set at the end of init, so later init calls only replace appContext.
	 */
	static boolean initialized = false;
	/**
	 * Set once a fetch has read the whole response, even an empty one. This ends the polling loop
	 * started by init.
	 */
	private static boolean networksLoaded = false;
	private static boolean disabled = false;

	/**
	 * Keeps Appodeal from being initialized a second time when later list entries or fetches name
	 * it again.
	 */
	private static boolean appodealInitialized = false;
	private static String admobAppId = "";
	private static String appodealAppKey = "";

	/**
	 * These lists only ever hold allowed networks. When a list is empty, the random pickers fall
	 * back to the matching backup network.
	 */
	private static ArrayList<AdNetwork> bannerNetworks = new ArrayList<AdNetwork>();
	private static ArrayList<AdNetwork> interstitialNetworks = new ArrayList<AdNetwork>();
	private static AdNetwork backupBannerNetwork = null;
	private static AdNetwork backupInterstitialNetwork = null;
	/**
	 * The activity from the most recent init call. All file paths and the device id are resolved
	 * through it.
	 */
	private static Context appContext = null;

	public static void showToast(final Activity activity, final String msg, final int duration) {
		// Posted to the UI thread, so the polling thread can call it. It inflates the custom toast
		// layout with a fixed icon and shows the message centered vertically.
		activity.runOnUiThread(new Runnable() {
			public void run() {

				LayoutInflater inflater = activity.getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
				ImageView image = (ImageView) layout.findViewById(R.id.image);
				image.setImageResource(R.drawable.spinkeyicon);
				TextView text = (TextView) layout.findViewById(R.id.toast_text);
				text.setText(msg);
				Toast toast = new Toast(activity.getApplicationContext());
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(duration);
				toast.setView(layout);
				toast.show();
			}
		});

	}

	/**
	 * With delete true, this removes ip.id. Otherwise it writes the encrypted device code only if
	 * ip.id is missing, so the first free marker stays until a banner entry deletes it.
	 */
	public static void saveIpCode(boolean delete) {
		File file = new File(appContext.getFilesDir(), "ip.id");
		if (delete) {
			file.delete();
			return;
		}
		RandomAccessFile f = null;
		try {
			String ipCode = "";
			if (!file.exists()) {
				ipCode = loadPhoneCode();
				f = new RandomAccessFile(file, "rw"); // reading and writing...
				String ecryptedIPCode = CryptoUtil.encryptToHex("IP_CODE_KEY_PLACEHOLDER", ipCode);
				f.writeBytes(ecryptedIPCode);
				// Cuts the file to exactly the hex text, so readers can treat the whole file as
				// one hex string.
				f.setLength(ecryptedIPCode.length());
				f.close();
				log("GONNA WRITE THE IPCODE: " + ipCode);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				f.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Returns "" when ip.id is missing or reading or decrypting fails. Otherwise it returns the
	 * code, hex-decoded and decrypted by CryptoUtil.encrypt.
	 */
	public static String readIpCode() {
		String ipCode = "";
		File file = new File(appContext.getFilesDir(), "ip.id");
		RandomAccessFile f = null;
		try {
			if (file.exists()) {
				f = new RandomAccessFile(file, "r"); // only reading
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes); // hex coded
				ipCode = CryptoUtil.encrypt("IP_CODE_KEY_PLACEHOLDER", new String(bytes));
				log("GONNA READ THE IPCODE: " + ipCode);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				f.close();
			} catch (Exception e) {
			}
		}
		return ipCode;
	}

	/**
	 * Blocked when disabled, or when ip.id holds the same code as p.id. A missing or unreadable
	 * ip.id gives false. Example: if saveIpCode stored "ABC123" taken from p.id, both reads return
	 * "ABC123" and ads stay blocked until a banner entry deletes ip.id.
	 */
	public static boolean isAdsBlocked() {
		if (disabled)
			return true;
		boolean ok = false;
		try {
			if (readIpCode().equals(""))
				return false;
			if (readIpCode().equals(loadPhoneCode())) {
				ok = true;
			}
		} catch (Exception ex) {

		}

		return ok;
	}

	/**
	 * Response lines are joined with no separator, so entries must be split by '#' rather than by
	 * newlines. Any exception returns "no", which the caller treats as nothing to apply.
	 */
	public static String fetchNetworkList() {
		log("getNetworks()  cc:" + countryCode + " AppCode:" + appCode);
		String url = balancerUrl + "?appcode=" + appCode + "&ccode=" + countryCode;
		log("getNetworks()  url:" + url);

		BufferedReader br = null;
		try {

			Request request = new Request.Builder().url(url).build();

			InputStream inputStream = httpClient.newCall(request).execute().body().byteStream();
			br = new BufferedReader(new InputStreamReader(inputStream));

			String input;
			String response = "";
			while ((input = br.readLine()) != null) {
				log("INPUTLINE: " + input);
				response += input;
			}
			networksLoaded = true;
			log("NOW LOADED ");
			return response;

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				br.close();
			} catch (Exception ex1) {

			}
		}
		return "no";
	}

	public static AdNetwork getInterstitialNetworkByName(String name) {
		// Case-insensitive, returns the first match or null. Callers use it to replace a network's
		// old entry.
		for (AdNetwork network : interstitialNetworks) {
			if (network.getName().equalsIgnoreCase(name))
				return network;
		}
		return null;
	}

 

	public static void setBackupBannerNetwork(AdNetwork network) {
		log("setBackupBannerNetwork() " + network);
		// Only names in AdNetwork.allowedNetworks are accepted. A rejected name leaves the current
		// backup unchanged.
		if (AdNetwork.isAllowed(network.getName())) {
			backupBannerNetwork = network;
		}
		else
			log("setBackupBannerNetwork() Network not allowed: " + network.getName());
	}

	public static void setBackupInterstitialNetwork(AdNetwork network) {
		log("setBackupInterstitialNetwork() " + network);
		if (AdNetwork.isAllowed(network.getName())) {
			backupInterstitialNetwork = network;		
		}
		else 
			log("setBackupBannerNetwork() Network not allowed: " + network.getName());
	}

	public static void init(final Activity activity, String newAppCode, String admobAId, String appoAId) {
		// appContext is updated on every call, before the initialized check. The ids, the HTTP
		// client and the polling thread are set up only on the first call.
		appContext = activity;
		if (initialized)
			return;
		admobAppId = admobAId;
		appodealAppKey = appoAId;
		phoneCode = loadPhoneCode();
		appCode = newAppCode;

		if (countryCode.equals(""))
			countryCode = "all";

		// unless ads are blocked, start with admob as backup
		if (!AdManager.isAdsBlocked()) {
			initAdmob();
			setBackupBannerNetwork(new AdNetwork("admob",1)); // set admob as backup
			setBackupInterstitialNetwork(new AdNetwork("admob",1)); // set admob as backup
		}
		log("Init() cc: " + countryCode + " appCode: " + appCode + " phoneCode: " + phoneCode);

		// The same CookieManager serves as both the JVM-wide default handler and the OkHttp
		// client's handler, so both share cookies under ACCEPT_ALL.
		httpClient = new OkHttpClient();
		cookieManager = new CookieManager();
		CookieHandler.setDefault(cookieManager);
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		httpClient.setCookieHandler(cookieManager);

		Thread manageThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs until a fetch succeeds. With no connection, or after a failed fetch, it
				// waits 5 seconds and tries again; nothing else stops the thread.
				while (!networksLoaded) {
					if (isNetworkConnected(appContext)) {
						AdManager.downloadNetworksSettings(activity);
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
				}
			}
		});
		manageThread.start();
		initialized = true;

	}

	public static void initAdmob() {
		log("Initializing Admob admob " + admobAppId);
		MobileAds.initialize(appContext, admobAppId);

	}

	public static void initAppodeal(final Activity a) {
		log("Initializing Appodeal " + appodealAppKey);

		// run() is called directly rather than on a new thread, so Appodeal is initialized on the
		// calling thread, which is normally the polling thread.
		new Runnable() {
			@Override
			public void run() {
				Appodeal.initialize(a, appodealAppKey, 135, true);
				appodealInitialized = true;
			}
		}.run();

	}

	// Checks for a real allowed network, or sets free network in settings.
	public static void downloadNetworksSettings(Activity activity) {
		log("downloadNetworksSettings()");

		log("downloadNetworksSettings()::GOING");
		// trim makes a response made only of whitespace count as empty.
		String networks = fetchNetworkList().trim();
		log("downloadNetworksSettings()::networks: " + networks);
		if (networks == null)
			return;

		if (networks.equals("no") || networks.equals(""))
			return;

		// the UI thread picks from the lists meanwhile, so they change only under the class lock
		synchronized (AdManager.class) {
		// entries are separated by '#', each entry is name,type,priority,active
		StringTokenizer st = new StringTokenizer(networks, "#");
		while (st.hasMoreTokens()) {
			try {
				// Example list "admob,banner,2,yes#appodeal,interstitial,0,no": admob becomes an
				// active banner with priority 2, and appodeal becomes the backup interstitial,
				// because priority 0 ignores the active field. Appodeal is initialized whatever
				// its type.
				String networkTok = st.nextToken();
				StringTokenizer st2 = new StringTokenizer(networkTok, ",");
				// An entry with fewer than two fields throws NoSuchElementException. The catch
				// below skips only that entry and parsing continues with the next one.
				String name = st2.nextToken().toLowerCase();
				String type = st2.nextToken().toLowerCase();
		/*
		 * ** free network
		 */
		if (name.equalsIgnoreCase("free")) {
          // A free entry marks the device in ip.id, empties both lists and both backups, and
          // returns at once, so any entries after it are ignored.
          log("NETWORK IS FREE : [" + name + "]");
          saveIpCode(false);
			bannerNetworks.clear();
			interstitialNetworks.clear();
			backupBannerNetwork = null;
			backupInterstitialNetwork = null;
			return;
		   }

		log("NETWORK IS NOT FREEE : [" + name + "] - " + "appodeal");

		if (name.equalsIgnoreCase("appodeal") && !appodealInitialized) {
			initAppodeal(activity);
		}

		// A priority that isn't a number keeps the default of 1, so the entry is treated as a
		// regular network rather than a backup.
		int pri = 1;
		try {
			pri = Integer.valueOf(st2.nextToken());
		} catch (Exception ex) {
		}

		// The active field is required. An entry without it throws and is skipped, even if its
		// priority was read.
		String active = st2.nextToken();

		log("downloadNetworksSettings():: network: " + name + " priority: " + pri + " active: " + active + " type: " + type);

		if (type.equalsIgnoreCase("banner")) {
			// Any banner entry deletes ip.id. This clears an earlier free marker, so isAdsBlocked
			// turns false again unless ads were disabled.
			saveIpCode(true);
			// Removing the old entry by name first keeps one entry per network across fetches. A
			// priority-0 entry only replaces the backup, and an inactive entry just drops the old
			// one.
			AdNetwork oldNetwork = getBannerNetworkByName(name);
			if (oldNetwork != null)
				bannerNetworks.remove(oldNetwork);

			AdNetwork newNetwork = new AdNetwork(name, pri);

			if (pri == 0) {
				log("downloadNetworksSettings()::NEW Backup Banner Network");
				setBackupBannerNetwork(newNetwork);
			} else {
				if (active.equalsIgnoreCase("yes"))
					addBannerNetwork(newNetwork);
			}
		}

		else if (type.equalsIgnoreCase("interstitial")) {
			// Works like the banner branch, except that interstitial entries never touch ip.id.
			AdNetwork oldNetwork = getInterstitialNetworkByName(name);
			if (oldNetwork != null)
				interstitialNetworks.remove(oldNetwork);
			AdNetwork newNetwork = new AdNetwork(name, pri);
			if (pri == 0) {
				log("downloadNetworksSettings()::NEW Backup Interstitial Network");
				setBackupInterstitialNetwork(newNetwork);
			} else {
				if (active.equalsIgnoreCase("yes"))
					addInterstitialNetwork(newNetwork);
			}
		}

		} catch (Exception ex) {

			ex.printStackTrace();
		}
	   }
		}
	}

	public static void addBannerNetwork(AdNetwork network) {
		log("addBannerNetwork() " + network);
		// Duplicates aren't checked here; downloadNetworksSettings removes an existing entry with
		// the same name before it adds one.
		if (AdNetwork.isAllowed(network.getName())) {
			bannerNetworks.add(network);          
		}
		else
			log("addBannerNetwork() Network not allowed: " + network.getName());

	}

	public static void addInterstitialNetwork(AdNetwork network) {
		log("addInterstitialNetwork() " + network);
		if (AdNetwork.isAllowed(network.getName())) {
			interstitialNetworks.add(network);
		}
		else
			log("addInterstitialNetwork() Network not allowed: " + network.getName());
	}

	public static synchronized AdNetwork getRandomBannerNetwork() {
		// Locks the class, the same lock the parsing block holds, so the list can't change between
		// the size check and get. Returns null when the list is empty and the backup was cleared
		// by a free entry or setDisabled.
		log("getRandomBannerNetwork bannerNetworks.size() " + bannerNetworks.size());
		if (bannerNetworks.size() == 0) {
			log("getRandomBannerNetwork size = 0 returning backup network");
			return backupBannerNetwork;
		}

		// Example: with 3 networks, randomIndex(3) returns 0, 1 or 2, each equally likely.
		int i = randomIndex(bannerNetworks.size());
		log("getRandomBannerNetwork i " + i);
		return bannerNetworks.get(i);
	}

	public static synchronized AdNetwork getRandomInterstitialNetwork() {

		// Same fallback as the banner picker: an empty list returns the backup, which may be null.
		if ((interstitialNetworks.size() == 0)) {
			log("getRandomInterstitialNetwork size = 0 returning backup network");
			return backupInterstitialNetwork;
		}
		return interstitialNetworks.get(randomIndex(interstitialNetworks.size()));
	}

	public static AdNetwork getBannerNetworkByName(String name) {
		log("getBannerNetworkByName  " + name);
		for (AdNetwork network : bannerNetworks) {
			if (network.getName().equalsIgnoreCase(name))
				return network;
		}
		return null;
	}


	/**
	 * Disabling empties both lists and both backups. Enabling again only resets the flag and
	 * restores no networks.
	 */
	public static synchronized void setDisabled(boolean disabled1) {
		disabled = disabled1;
		if (disabled) {
			if (bannerNetworks != null)
				bannerNetworks.clear();
			if (interstitialNetworks != null)
				interstitialNetworks.clear();
			backupBannerNetwork = null;
			backupInterstitialNetwork = null;

		}
	}

	/**
	 * The same check as AdDialog.isOnline, but for any context. The polling thread uses it before
	 * each fetch.
	 */
	public static boolean isNetworkConnected(Context act) {
		ConnectivityManager connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	
	/**
	 * Returns a value from 0 up to max minus 1. max must be positive, which the pickers ensure by
	 * checking the size first.
	 */
	public static int randomIndex(int max) {
		return new Random().nextInt(max);
	}

	public static void showMessage(Activity context, String title) {
	}

	/**
	 * The body is empty, so every log call in this class produces no output.
	 */
	public static void log(String string) {

	}

	/**
	 * The first call creates p.id holding a new device id, encrypted to hex, and returns that id.
	 * Later calls decrypt the file instead, so the code stays the same even when deviceId had to
	 * fall back to a random value. Returns "" if anything throws.
	 */
	public static String loadPhoneCode() {
		String pcode = "";
		File file = new File(appContext.getFilesDir(), "p.id");
		RandomAccessFile f = null;
		try {
			if (!file.exists()) {
				pcode = CryptoUtil.deviceId(appContext);
				f = new RandomAccessFile(file, "rw"); // reading and writing...
				String ecryptedCode = CryptoUtil.encryptToHex("PHONE_CODE_KEY_PLACEHOLDER", pcode);
				f.writeBytes(ecryptedCode);
				f.setLength(ecryptedCode.length());
				f.close();
				log("GONNA WRITE THE PCODE: " + pcode);

			} else {
				f = new RandomAccessFile(file, "r"); // only reading
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				pcode = CryptoUtil.encrypt("PHONE_CODE_KEY_PLACEHOLDER", new String(bytes));
				log("GONNA READ THE PCODE: " + pcode);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				f.close();
			} catch (Exception e) {
			}
		}
		return pcode;
	}
}
