// Stand-in for the app store's in-app billing service: setup and inventory queries succeed,
// and every purchase comes back unpaid. Only a test can grant a purchase.
package app.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BillingClient {
    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_NOT_PAID = 1;

    private static final Set<String> grantedSkus = Collections.synchronizedSet(new HashSet<String>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean disposed = false;

    public BillingClient(Activity activity, String publicKey) {
    }

    public static void grantPurchaseForTest(String sku) {
        grantedSkus.add(sku);
    }

    public static void resetForTest() {
        grantedSkus.clear();
    }

    public void startSetup(final SetupListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onSetupFinished(new BillingResult(RESPONSE_OK, "Setup successful"));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus,
            final QueryInventoryListener listener) {
        final Inventory inventory = new Inventory();
        if (skus != null) {
            for (String sku : skus) {
                inventory.addProduct(new Product(sku, titleOf(sku), "$1.99", "Unlocks: " + titleOf(sku)));
                if (grantedSkus.contains(sku)) {
                    inventory.addPurchase(new Purchase(sku, "granted-by-test"));
                }
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new BillingResult(RESPONSE_OK, "Inventory refresh successful"), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            final PurchaseListener listener, String payload) {
        post(new Runnable() {
            public void run() {
                listener.onPurchaseFinished(new BillingResult(RESPONSE_NOT_PAID, "Payment not completed"), null);
            }
        });
    }

    public void clearPending() {
    }

    // After dispose, reports not yet delivered are dropped.
    public void dispose() {
        disposed = true;
    }

    // "remove_banners" -> "Remove banners"
    private static String titleOf(String sku) {
        String words = sku.replace('_', ' ').trim();
        if (words.isEmpty()) {
            return sku;
        }
        return words.substring(0, 1).toUpperCase(Locale.US) + words.substring(1);
    }

    private void post(final Runnable report) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (!disposed) {
                    report.run();
                }
            }
        });
    }
}
