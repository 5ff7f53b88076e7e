/*
 * Robolectric tests for PrefB00's top-bar buttons, its rating dialog and the promotion code field
 * in that dialog. ratingShownAfterStarts simulates separate app starts. The rating countdown lives
 * in shared preferences, so it carries over between calls within a test and only a new install
 * resets it. Dialogs are read through ShadowDialog's latest dialog. After verify, the latest
 * dialog is the result alert and not the rating dialog, which latestMessage relies on.
 */
package com.veltano.live.butterfly;

import static com.veltano.live.butterfly.Screens.launch;
import static com.veltano.live.butterfly.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.veltano.live.butterfly.b00.PrefB00;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10, 11 and 12: the top bar, the rating dialog and the promotion code. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Before
    public void setUp() throws Exception {
        // Resets the static defaults list, so each test starts as a new install.
        Screens.freshInstall();
    }

    /** Starts the screen n times, each start closed before the next; true when the last one opened the dialog. */
    private static boolean ratingShownAfterStarts(int n) {
        // Clears ShadowDialog's record, so the latest dialog can only come from the starts below.
        ShadowDialog.reset();
        for (int i = 0; i < n; i++) {
            ActivityController<PrefB00> start = Screens.start(null);
            // Every start but the last is torn down, so only the final start can still be showing
            // a dialog.
            if (i < n - 1) {
                start.pause().stop().destroy();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when none of these starts showed any dialog.
        return dialog != null && dialog.isShowing();
    }

    private static Dialog openRating(PrefB00 screen) {
        // The rating button is in the window's top bar, outside the preference list.
        screen.getWindow().getDecorView().findViewById(R.id.btn_b00_rating).performClick();
        // Lets posted work run so the dialog is showing before it is read.
        Screens.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String startedPage(PrefB00 screen) {
        // Each call takes one started intent off the queue, so calls match clicks one to one.
        Intent intent = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static void enterCode(Dialog rating, String code) {
        ((EditText) rating.findViewById(R.id.rdlg_text_code)).setText(code);
        // Verify is pressed after the text is set; the main looper is then idled so any result
        // dialog appears.
        rating.findViewById(R.id.rdlg_verify).performClick();
        Screens.idle();
    }

    private static String latestMessage() {
        // After verify this is the result alert's message view, not a view of the rating dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void wallpaperButtonOpensTheChooserWithANotice() {
        PrefB00 screen = launch();

        screen.getWindow().getDecorView().findViewById(R.id.btn_b00_wallpaper_setting).performClick();
        // The chooser intent and the toast both come from one button press.
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals("Choose \"Butterfly Live Wallpaper\" from the list.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingDialogComesOnTheSeventhStartAndFromTheTopBar() {
        // Six starts show nothing and the seventh shows the dialog; the count then begins again,
        // so the cycle repeats.
        assertFalse(ratingShownAfterStarts(6));
        assertTrue(ratingShownAfterStarts(1));
        assertFalse(ratingShownAfterStarts(6));
        assertTrue(ratingShownAfterStarts(1));

        PrefB00 screen = launch();
        Dialog rating = openRating(screen);
        long now = SystemClock.uptimeMillis();
        // The rating view gets a raw down and up touch at (10, 10) rather than a click; the next
        // started page must be the store listing.
        rating.findViewById(R.id.dlg_rating).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        rating.findViewById(R.id.dlg_rating).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("https://play.google.com/store/apps/details?id=com.veltano.live.butterfly", startedPage(screen));
        rating.findViewById(R.id.dlg_tweet).performClick();
        assertEquals("https://twitter.com/sample_studio", startedPage(screen));
        rating.findViewById(R.id.dlg_facebook).performClick();
        assertEquals("https://www.facebook.com/SampleStudio", startedPage(screen));
        rating.findViewById(R.id.dlg_gplus).performClick();
        assertEquals("https://plus.google.com/b/000000000000000000000/", startedPage(screen));

        // Cancel only dismisses; no page is started.
        rating.findViewById(R.id.dlg_cancel).performClick();
        assertFalse(rating.isShowing());
    }

    @Test
    public void neverAndVotedStopTheDialogComingBack() {
        assertTrue(ratingShownAfterStarts(7));
        // "Never" dismisses the dialog at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_never).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Fourteen more starts, two full cycles, bring no dialog back.
        assertFalse(ratingShownAfterStarts(14));

        // Removing this stored entry is enough to bring the dialog back after "never".
        prefs().edit().remove("key_vote_dlg_countdown").commit();  // as on a new install
        assertTrue(ratingShownAfterStarts(7));
        // "Voted" shows a thank-you toast and, like "never", stops the dialog from returning.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_voted).performClick();
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
        assertFalse(ratingShownAfterStarts(14));
    }

    @Test
    public void wrongOrEmptyCodeShowsTheErrorAndKeepsTheDialog() {
        PrefB00 screen = launch();
        Dialog rating = openRating(screen);

        // An unaccepted nine-digit code opens an error alert on top, while the rating dialog stays
        // open.
        enterCode(rating, "123456789");
        assertEquals(screen.getString(R.string.rd_promote_msg_error), latestMessage());
        assertTrue(rating.isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();

        // An empty code gives the same error rather than being ignored.
        enterCode(rating, "");
        assertEquals(screen.getString(R.string.rd_promote_msg_error), latestMessage());
        assertTrue(rating.isShowing());
        // No flag is stored after either failed attempt.
        assertEquals(0, prefs().getInt("key_promotion_code", 0));
    }

    @Test
    public void resetCodeClearsTheFlagsAndRestartsTheScreenFree() {
        // Flag 4 alone is enough for a paid start, as the packageType of 1 shows.
        Screens.storePromotionFlag(4);
        ActivityController<PrefB00> paid = Screens.start(null);
        assertEquals(1, ((ThisApplication) paid.get().getApplication()).packageType);

        Dialog rating = openRating(paid.get());
        // This code is accepted as a reset: the rating dialog closes and a restart of PrefB00 is
        // requested.
        enterCode(rating, "000010000");
        assertFalse(rating.isShowing());
        // The default of -1 makes this pass only if the flag was actually written as 0.
        assertEquals(0, prefs().getInt("key_promotion_code", -1));
        Intent restart = shadowOf(paid.get()).getNextStartedActivity();
        assertEquals(PrefB00.class.getName(), restart.getComponent().getClassName());

        // The old screen is torn down before the restart intent is run, as the system would do.
        paid.pause().stop().destroy();
        PrefB00 restarted = Screens.start(restart).get();
        assertEquals(0, ((ThisApplication) restarted.getApplication()).packageType);
        // The paid theme row is gone, so the restarted screen is free.
        assertNull(restarted.findPreference(Screens.key(R.string.key_b00_theme)));
    }
}
