/*
 * Robolectric tests of how PrefB00 opens in free and paid mode. Paid mode comes from either a
 * stored promotion flag or an installed key app whose signature matches. Each test resets the
 * defaults, launches the screen and checks its stored defaults, row summaries, which rows are
 * removed or disabled, the ad banner and the timed drawing of the pickup row. find searches the
 * window's view tree for the banner, because the banner is not a preference.
 */
package com.veltano.live.butterfly;

import static com.veltano.live.butterfly.Screens.key;
import static com.veltano.live.butterfly.Screens.launch;
import static com.veltano.live.butterfly.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.veltano.live.butterfly.b00.PrefB00;
import com.veltano.live.butterfly.prefitem.PickupPreference;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** Jobs 1, 2, 13 and 14: the screen opens, free or paid, with its ad banner and pickup row. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    /**
     * The key app's package, which is the app's own package with "_key" appended; the pay row
     * links to its store page.
     */
    private static final String KEY_PACKAGE = "com.veltano.live.butterfly_key";

    @Before
    public void setUp() throws Exception {
        Screens.freshInstall();
    }

    private static String summary(PrefB00 screen, int keyId) {
        // Throws NullPointerException when the row has been removed from the screen.
        return screen.findPreference(key(keyId)).getSummary().toString();
    }

    /**
     * Depth-first search in pre-order, root included; it returns the first view of the type, or
     * null when there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void firstStartWritesEveryDefaultAndShowsTheScreen() {
        PrefB00 screen = launch();

        // The first launch writes every default: 5 butterflies, white, quality "1" and "noentry"
        // for the private image.
        assertEquals(5, prefs().getInt(key(R.string.key_b00_butterfly_count), -1));
        assertEquals(0xFFFFFFFF, prefs().getInt(key(R.string.key_b00_butterfly_color), 0));
        assertEquals("1", prefs().getString(key(R.string.key_b00_bg_image_quality), null));
        assertEquals("noentry", prefs().getString(key(R.string.key_b00_bg_image_selector_private_file), null));
        assertEquals(24 + 1, prefs().getAll().size());  // every default, and the rating countdown
        // The free theme row defaults to Rainbow, theme value "0".
        assertEquals("Current: Rainbow", summary(screen, R.string.key_b00_theme_free));
        assertNotNull(screen.getWindow().getDecorView().findViewById(R.id.btn_b00_wallpaper_setting));
    }

    @Test
    public void summariesShowTitleValueAndSuffixListNamesAndColours() {
        // Flag 2 unlocks the rows, so their summaries show values instead of the premium-key
        // notice.
        Screens.storePromotionFlag(2);
        PrefB00 screen = launch();

        // Summaries read "Current: " followed by the value and any unit text, so the count 5
        // becomes "5 butterflies".
        assertEquals("Current: 5 butterflies", summary(screen, R.string.key_b00_butterfly_count));
        assertEquals("Current: 8", summary(screen, R.string.key_b00_butterfly_dust_volume));
        // A list row shows the entry name for its value; "1" maps to "Medium (768 px)".
        assertEquals("Current: Medium (768 px)", summary(screen, R.string.key_b00_bg_image_quality));
        // Colours show as #RRGGBB in upper-case hex without alpha, so 0xFFFFFFFF becomes
        // "#FFFFFF".
        assertEquals("Current: #FFFFFF", summary(screen, R.string.key_b00_butterfly_color));
        assertEquals("Current: #000000", summary(screen, R.string.key_b00_bg_color));
    }

    @Test
    public void freeScreenLocksThePaidRows() {
        PrefB00 screen = launch();

        assertEquals(0, ((ThisApplication) screen.getApplication()).packageType);
        // Free mode removes the paid categories cat04 and cat05 entirely.
        assertNull(screen.findPreference(key(R.string.key_b00_cat04)));
        assertNull(screen.findPreference(key(R.string.key_b00_cat05)));
        // Paid rows that remain are disabled, and their summaries carry the lock notice.
        assertFalse(screen.findPreference(key(R.string.key_b00_butterfly_count)).isEnabled());
        assertFalse(screen.findPreference(key(R.string.key_b00_behavior_speed)).isEnabled());
        assertTrue(summary(screen, R.string.key_b00_butterfly_count).contains("Needs the premium key"));
        assertTrue(screen.findPreference(key(R.string.key_b00_theme_free)).isEnabled());
        // The pay row and the ad placeholder row exist only in free mode.
        assertNotNull(screen.findPreference(key(R.string.key_b00_pay)));
        assertNotNull(screen.findPreference(key(R.string.key_ads_dummy)));
    }

    @Test
    public void storedPromotionFlagMakesTheScreenPaid() {
        // Flag 8 also counts as paid; flags 1, 2 and 4 are used the same way in other tests.
        Screens.storePromotionFlag(8);
        PrefB00 screen = launch();

        assertEquals(1, ((ThisApplication) screen.getApplication()).packageType);
        // Paid mode removes the free categories cat04f and cat05f and the ad placeholder row, and
        // adds the paid theme row.
        assertNull(screen.findPreference(key(R.string.key_b00_cat04f)));
        assertNull(screen.findPreference(key(R.string.key_b00_cat05f)));
        assertNull(screen.findPreference(key(R.string.key_ads_dummy)));
        assertNotNull(screen.findPreference(key(R.string.key_b00_theme)));
        assertTrue(screen.findPreference(key(R.string.key_b00_butterfly_count)).isEnabled());
        // The top-bar icon is given an image in paid mode.
        assertNotNull(((ImageView) screen.getWindow().getDecorView()
                .findViewById(R.id.b00_tool_icon)).getDrawable());
    }

    @Test
    public void keyAppMakesTheScreenPaidOnlyWithTheSameSignature() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName keyActivity = new ComponentName(KEY_PACKAGE, KEY_PACKAGE + ".KeyActivity");
        // Registers an activity in the key package that answers the key action, so the screen can
        // find the key app.
        packages.addActivityIfNotPresent(keyActivity);
        packages.addIntentFilterForActivity(keyActivity, new IntentFilter("com.veltano.live.butterfly.KEY"));
        packages.getInternalMutablePackageInfo("com.veltano.live.butterfly").signatures =
                new Signature[] {new Signature("0123456789abcdef")};
        packages.getInternalMutablePackageInfo(KEY_PACKAGE).signatures =
                new Signature[] {new Signature("fedcba9876543210")};
        // With a different signature, the key app is ignored and the screen stays free.
        assertEquals(0, ((ThisApplication) launch().getApplication()).packageType);

        packages.getInternalMutablePackageInfo(KEY_PACKAGE).signatures =
                new Signature[] {new Signature("0123456789abcdef")};
        // A new launch is needed because packageType is set when the screen starts.
        PrefB00 screen = launch();
        assertEquals(1, ((ThisApplication) screen.getApplication()).packageType);
        // Once the key app is accepted, the free-only rows are removed as in the promoted case.
        assertNull(screen.findPreference(key(R.string.key_b00_cat05f)));
    }

    @Test
    public void freeScreenLoadsTheAdBannerAndPaidDoesNot() {
        // In free mode the banner must exist, or the next line throws.
        AdView ad = find(launch().getWindow().getDecorView(), AdView.class);

        // A request has been loaded into the banner, with the app's unit id and the standard
        // banner size.
        assertNotNull(ad.getLoadedRequest());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ad_unit_id), ad.getAdUnitId());
        assertEquals(AdSize.BANNER, ad.getAdSize());

        Screens.storePromotionFlag(1);
        // With flag 1 stored, a fresh launch has no AdView anywhere in its window.
        assertNull(find(launch().getWindow().getDecorView(), AdView.class));
    }

    @Test
    public void payRowDrawsAsPickupRow() {
        PrefB00 screen = launch();
        // Scrolling to the pay row makes the list create its view; 100 ms of looper time lets
        // layout happen.
        screen.getListView().setSelection(Screens.position(screen, R.string.key_b00_pay));  // scrolled to it
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View row = screen.getListView().findViewById(R.id.pickup_pref_content);

        assertEquals("Get the premium key", ((TextView) row.findViewById(R.id.pickup_pref_title)).getText().toString());
        assertEquals("Unlocks every setting and removes the ads.",
                ((TextView) row.findViewById(R.id.pickup_pref_summary)).getText().toString());
        assertEquals(0xFFFFFFE0, ((ColorDrawable) row.findViewById(R.id.pickup_pref_content).getBackground()).getColor());
        assertEquals(0xFFE5E5C9, ((ColorDrawable) row.findViewById(R.id.pickup_pref_bar).getBackground()).getColor());
        View bar = row.findViewById(R.id.pickup_pref_bar);
        // At 100 ms the bar is still hidden.
        assertEquals(View.GONE, bar.getVisibility());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, ((ProgressBar) row.findViewById(R.id.pickup_pref_prog)).getVisibility());
        // About 1.1 s after drawing, the progress bar is gone and the bar is shown.
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void pickupRowWithoutTitleOrSummaryStillDraws() {
        PrefB00 screen = launch();
        // An empty attribute set gives a pickup row with no title and no summary.
        PickupPreference pref = new PickupPreference(screen, Robolectric.buildAttributeSet().build());
        View row = pref.getView(null, screen.getListView());

        // A missing title or summary is shown as empty text, and building the view does not fail.
        assertEquals("", ((TextView) row.findViewById(R.id.pickup_pref_title)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.pickup_pref_summary)).getText().toString());
    }
}
