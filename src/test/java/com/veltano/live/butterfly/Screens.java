package com.veltano.live.butterfly;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.veltano.live.butterfly.b00.PrefB00;
import com.veltano.live.butterfly.def.PrefDefault;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts PrefB00 as Android does and works its rows the way a user does. */
public final class Screens {

    /** A fresh install: the defaults list lives on in the process between tests, as in the app's. */
    public static void freshInstall() throws Exception {
        Field list = PrefDefault.class.getDeclaredField("msDefaultList");
        list.setAccessible(true);
        list.set(null, null);
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Stores promotion flags as a valid code would; no code is made for it. */
    public static void storePromotionFlag(int flag) {
        prefs().edit().putInt("key_promotion_code", flag).commit();
    }

    public static ActivityController<PrefB00> start(Intent intent) {
        ActivityController<PrefB00> controller = Robolectric.buildActivity(PrefB00.class, intent).setup();
        idle();
        return controller;
    }

    public static PrefB00 launch() {
        return start(null).get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on their own thread). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** The list position of the row with the key. */
    public static int position(PrefB00 screen, int keyId) {
        ListAdapter adapter = screen.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == screen.findPreference(key(keyId))) {
                return i;
            }
        }
        throw new AssertionError("no row " + key(keyId));
    }

    /** Taps the row with the key, as the list view hands the tap to the preference screen. */
    public static void click(PrefB00 screen, int keyId) {
        int i = position(screen, keyId);
        screen.getListView().performItemClick(null, i, i);
        idle();
    }

    /** Opens a list row and picks its entry at the index. */
    public static void choose(PrefB00 screen, int keyId, int index) {
        click(screen, keyId);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, index);
        idle();
    }
}
