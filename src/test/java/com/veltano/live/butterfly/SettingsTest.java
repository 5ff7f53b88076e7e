/*
 * Robolectric tests of PrefB00 rows that write other settings when they change. The theme list
 * writes colour types and colours, and a colour picker marks its own colour type as chosen. The
 * background type enables only the rows it uses. Other tests cover the pay row's store link and
 * the reset dialog, which rewrites defaults and restarts the screen. Checks read shared
 * preferences directly after Screens.choose or click, and ColorTool.scale is checked on its own.
 */
package com.veltano.live.butterfly;

import static com.veltano.live.butterfly.Screens.choose;
import static com.veltano.live.butterfly.Screens.click;
import static com.veltano.live.butterfly.Screens.key;
import static com.veltano.live.butterfly.Screens.launch;
import static com.veltano.live.butterfly.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.veltano.live.butterfly.b00.PrefB00;
import com.veltano.live.butterfly.tools.ColorTool;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4, 5, 8 and 9: theme, colours, background type, buying the key and reset. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // Resets the static defaults list, so the first launch writes fresh defaults.
        Screens.freshInstall();
    }

    private static int color(int keyId) {
        // An unwritten key reads as 0, which differs from a stored opaque black 0xFF000000.
        return prefs().getInt(key(keyId), 0);
    }

    private static String string(int keyId) {
        // Null when the key was never written.
        return prefs().getString(key(keyId), null);
    }

    private static boolean enabled(PrefB00 screen, int keyId) {
        // Throws NullPointerException when the row has been removed from the screen.
        return screen.findPreference(key(keyId)).isEnabled();
    }

    @Test
    public void choosingAThemeWritesItsColourTypesAndColours() {
        PrefB00 screen = launch();

        // Entry 3, "Golden night", stores "3" and also writes both colour types as "1" and four
        // colours.
        choose(screen, R.string.key_b00_theme_free, 3);
        assertEquals("3", string(R.string.key_b00_theme_free));
        assertEquals("1", string(R.string.key_b00_butterfly_color_type));
        assertEquals("1", string(R.string.key_b00_touched_color_type));
        assertEquals(0xFFFFEF83, color(R.string.key_b00_butterfly_color));
        assertEquals(0xFFEBE8BE, color(R.string.key_b00_touched_dust_color));
        assertEquals(0xFF000000, color(R.string.key_b00_bg_color));
        assertEquals(0xFFF8FFBF, color(R.string.key_b00_bg_subcolor));
        assertEquals("Current: Golden night", screen.findPreference(key(R.string.key_b00_theme_free)).getSummary().toString());

        // the rainbow theme leaves the chosen colours alone
        choose(screen, R.string.key_b00_theme_free, 0);
        // Rainbow sets both colour types back to "0".
        assertEquals("0", string(R.string.key_b00_butterfly_color_type));
        assertEquals("0", string(R.string.key_b00_touched_color_type));
        // The butterfly colour keeps the golden value, while the background subcolour now reads
        // 0xFF000000.
        assertEquals(0xFFFFEF83, color(R.string.key_b00_butterfly_color));
        assertEquals(0xFF000000, color(R.string.key_b00_bg_subcolor));
    }

    @Test
    public void pickingAColourMakesItsColourTypeSelected() {
        // Flag 2 enables the colour rows, which are locked on a free screen.
        Screens.storePromotionFlag(2);
        PrefB00 screen = launch();

        ((ColorPickerPreference) screen.findPreference(key(R.string.key_b00_butterfly_color))).onColorChanged(0xFF01020A);
        // onColorChanged is called directly, as the picker would; it stores the colour and sets
        // only this row's colour type to "1".
        assertEquals(0xFF01020A, color(R.string.key_b00_butterfly_color));
        assertEquals("1", string(R.string.key_b00_butterfly_color_type));
        assertEquals("0", string(R.string.key_b00_touched_color_type));
        // The summary shows the new colour as #01020A, with the alpha byte dropped.
        assertEquals("Current: #01020A", screen.findPreference(key(R.string.key_b00_butterfly_color)).getSummary().toString());

        ((ColorPickerPreference) screen.findPreference(key(R.string.key_b00_touched_dust_color))).onColorChanged(0xFFABCDEF);
        assertEquals(0xFFABCDEF, color(R.string.key_b00_touched_dust_color));
        // The touched dust picker sets the touched colour type in the same way.
        assertEquals("1", string(R.string.key_b00_touched_color_type));
    }

    @Test
    public void backgroundTypeEnablesOnlyTheRowsItUses() {
        Screens.storePromotionFlag(2);
        PrefB00 screen = launch();
        // The default background type enables the light-volume row but not the image selector.
        assertTrue(enabled(screen, R.string.key_b00_bg_light_volume));
        assertFalse(enabled(screen, R.string.key_b00_bg_image_selector));

        // Type 3 enables the colour and subcolour rows and disables the light and image rows.
        choose(screen, R.string.key_b00_bg_type, 3);
        assertTrue(enabled(screen, R.string.key_b00_bg_color));
        assertTrue(enabled(screen, R.string.key_b00_bg_subcolor));
        assertFalse(enabled(screen, R.string.key_b00_bg_light_volume));
        assertFalse(enabled(screen, R.string.key_b00_bg_image_quality));
        // No toast has been shown since launch, which type 3 leaves unchanged.
        assertNull(ShadowToast.getLatestToast());

        // Type 4 enables the colour and all three image rows, disables the subcolour and light
        // rows, and shows the slide-type toast.
        choose(screen, R.string.key_b00_bg_type, 4);
        assertTrue(enabled(screen, R.string.key_b00_bg_color));
        assertTrue(enabled(screen, R.string.key_b00_bg_image_selector));
        assertTrue(enabled(screen, R.string.key_b00_bg_image_quality));
        assertTrue(enabled(screen, R.string.key_b00_bg_image_slide_type));
        assertFalse(enabled(screen, R.string.key_b00_bg_subcolor));
        assertFalse(enabled(screen, R.string.key_b00_bg_light_volume));
        assertEquals(screen.getString(R.string.msg_image_slide_type), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payRowOpensTheStorePageOfTheKey() {
        PrefB00 screen = launch();

        click(screen, R.string.key_b00_pay);
        // The pay row opens the key package's store page.
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.veltano.live.butterfly_key",
                store.getDataString());
    }

    @Test
    public void resetAsksThenWritesEveryDefaultBackAndRestarts() {
        PrefB00 screen = launch();
        // Theme 5 and a count of 9 give values that differ from the defaults, so the reset can be
        // seen.
        choose(screen, R.string.key_b00_theme_free, 5);
        prefs().edit().putInt(key(R.string.key_b00_butterfly_count), 9).commit();

        click(screen, R.string.key_b00_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        // The negative button keeps every value and leaves the screen open.
        assertEquals(9, prefs().getInt(key(R.string.key_b00_butterfly_count), 0));
        assertFalse(screen.isFinishing());

        click(screen, R.string.key_b00_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // The positive button writes every default back, so the count returns to 5 and the theme
        // and colours are reset.
        assertEquals(5, prefs().getInt(key(R.string.key_b00_butterfly_count), 0));
        assertEquals("0", string(R.string.key_b00_theme_free));
        assertEquals("0", string(R.string.key_b00_butterfly_color_type));
        assertEquals(0xFFFFFFFF, color(R.string.key_b00_butterfly_color));
        assertEquals(0xFF000000, color(R.string.key_b00_bg_color));
        // The screen finishes itself and starts a fresh PrefB00.
        assertTrue(screen.isFinishing());
        assertEquals(PrefB00.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void colourScaleDarkensEachChannelAndClampsAtFull() {
        // Each channel is multiplied by 0.5: 0x80 becomes 0x40, 0x40 becomes 0x20 and 0x20 becomes
        // 0x10, while alpha stays 0xFF.
        assertEquals(0xFF402010, ColorTool.scale(0xFF804020, 0.5f));
        // Each channel is doubled and capped at 0xFF: 0xC0 gives 0x180, which clamps to 0xFF, 0xFF
        // stays 0xFF and 0x00 stays 0x00.
        assertEquals(0xFFFFFF00, ColorTool.scale(0xFFC0FF00, 2.0f));
    }
}
