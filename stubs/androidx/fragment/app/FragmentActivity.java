// Stand-in for androidx.fragment's FragmentActivity (its AAR needs merged resources this
// build lacks): a plain Activity.
package androidx.fragment.app;

/**
 * Offers no getSupportFragmentManager, unlike androidx's FragmentActivity.
 */
public class FragmentActivity extends android.app.Activity {
}
