/*
 * Robolectric tests for PrefB00's background image row, using a fake content provider in place of
 * the gallery and Photos apps. setUp makes the image row usable: it stores promotion flag 2 and
 * background type "4". It also registers OtherApp under both authorities and writes a 200 by 100
 * red PNG for OtherApp to serve. pick taps the row, checks the pick request and feeds back a
 * result. The square image is made off the main thread, so the tests poll with Screens.waitFor
 * until the stored private-file value leaves "noentry". They then decode the file whose path comes
 * before the '#'.
 */
package com.veltano.live.butterfly;

import static com.veltano.live.butterfly.Screens.choose;
import static com.veltano.live.butterfly.Screens.key;
import static com.veltano.live.butterfly.Screens.launch;
import static com.veltano.live.butterfly.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import com.veltano.live.butterfly.b00.PrefB00;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 7: picking the background image, its private square copy and its quality. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
    /**
     * Media-store authority: for this pick, the screen stores the provider's _data path itself, as
     * the first test checks.
     */
    private static final Uri GALLERY = Uri.parse("content://media/external/images/media/7");
    /**
     * Photos authority: this pick is first copied into the app's files directory as GPLUS_IMAGE
     * before the square image is made.
     */
    private static final Uri PHOTOS = Uri.parse("content://com.google.android.apps.photos.content/0/picked");

    /** Stands in for the gallery and Photos apps: serves the picture the test made. */
    public static class OtherApp extends ContentProvider {
        /**
         * Static, so both registered provider instances and the test see the same file; setUp
         * reassigns it before every test.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The _data column holds the file path that a gallery pick ends up stored as;
            // mime_type marks it as a PNG.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data", "mime_type"});
            // One row for any uri, projection or selection, so both authorities report the same
            // picture.
            cursor.addRow(new Object[] {picture.getAbsolutePath(), "image/png"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens read-only for any uri and mode; once the quality test deletes the file,
            // opening it throws FileNotFoundException.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * The write operations do nothing: insert returns null, and delete and update report zero
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Clears the static defaults list so that launch writes every default as on a new install.
        Screens.freshInstall();
        // Flag 2 lets the screen enable the background rows; with no flag the image row could not
        // be tapped.
        Screens.storePromotionFlag(2);
        // Background type "4" is the value that enables the image selector and quality rows;
        // SettingsTest checks this.
        prefs().edit().putString(key(R.string.key_b00_bg_type), "4").commit();
        // The same provider class serves both authorities, so either uri resolves to the one test
        // picture.
        Robolectric.setupContentProvider(OtherApp.class, "media");
        Robolectric.setupContentProvider(OtherApp.class, "com.google.android.apps.photos.content");
        OtherApp.picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // The picture is wider than it is tall (200 by 100), so a square result has to pad above
        // and below it.
        Bitmap red = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(OtherApp.picture)) {
            // PNG keeps exact pixels, so the centre of the made image can equal Color.RED exactly.
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the image row and answers the gallery's pick with the uri. */
    private static PrefB00 pick(Uri picked) {
        PrefB00 screen = launch();
        Screens.click(screen, R.string.key_b00_bg_image_selector);
        // The tap must have started an activity for result, and the request code is the row's own
        // string resource id.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        assertEquals(R.string.key_b00_bg_image_selector, request.requestCode);
        // Answers as the gallery would, with RESULT_OK and the uri as data, which drives the
        // screen's result handling.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return screen;
    }

    private static String stored(int keyId) {
        // Returns null when the key was never written.
        return prefs().getString(key(keyId), null);
    }

    /** The private square image, once TaskMakeImage has stored its path. */
    private static Bitmap madeImage() throws Exception {
        // The value starts as "noentry" and changes only when the background work ends; waitFor
        // runs the main looper meanwhile.
        Screens.waitFor(() -> !stored(R.string.key_b00_bg_image_selector_private_file).equals("noentry"));
        String path = stored(R.string.key_b00_bg_image_selector_private_file);
        // Form is a path, then '#', then digits, for example ".../files/bg_image.png#17";
        // splitting on '#' keeps the path.
        assertTrue(path.matches(".*/files/bg_image\\.png#\\d+"));
        return BitmapFactory.decodeFile(path.split("#")[0]);
    }

    @Test
    public void galleryPictureIsStoredShownAndMadeSquare() throws Exception {
        PrefB00 screen = pick(GALLERY);

        String path = OtherApp.picture.getAbsolutePath();
        // The stored value is the provider's _data path, not the content uri.
        assertEquals(path, stored(R.string.key_b00_bg_image_selector));
        assertTrue(screen.findPreference(key(R.string.key_b00_bg_image_selector)).getSummary().toString().contains(path));
        Bitmap made = madeImage();
        // The default quality "1" (Medium, 768 px) gives a 768 by 768 image.
        assertEquals(768, made.getWidth());
        assertEquals(768, made.getHeight());
        assertEquals(Color.RED, made.getPixel(384, 384));
        // Row 100 is well above the vertical centre 384, so it falls in the padding and not in the
        // picture.
        assertEquals(Color.BLACK, made.getPixel(384, 100));  // the picture is centred on the background

        // getView builds the row against the list view, so the preview can be checked without
        // scrolling to it.
        ImageView preview = (ImageView) screen.findPreference(key(R.string.key_b00_bg_image_selector))
                .getView(null, screen.getListView()).findViewById(R.id.image_widget_image);
        // A non-null bitmap shows that the made image was loaded into the row's preview.
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
    }

    @Test
    public void photosPictureIsCopiedFirst() throws Exception {
        pick(PHOTOS);

        // The copy into the app's files is asynchronous, so the test waits for the stored path to
        // point at it.
        Screens.waitFor(() -> stored(R.string.key_b00_bg_image_selector).contains("/files/GPLUS_IMAGE#"));
        // The square image is then made from that copy at the default 768 px.
        assertEquals(768, madeImage().getWidth());
    }

    @Test
    public void qualityRemakesTheImageOrAsksToReselect() throws Exception {
        PrefB00 screen = pick(GALLERY);
        madeImage();
        // Keeps only the file path, so the test can watch the same file being rewritten.
        String made = stored(R.string.key_b00_bg_image_selector_private_file).split("#")[0];

        // Quality entry 2 remakes the image in place at 1024 px; entry 1 would be the 768 default.
        choose(screen, R.string.key_b00_bg_image_quality, 2);
        Screens.waitFor(() -> {
            // decodeFile gives null while the file cannot be decoded, so the check simply fails
            // until the rewrite lands.
            Bitmap remade = BitmapFactory.decodeFile(made);
            return remade != null && remade.getWidth() == 1024;
        });

        // With the source picture gone, the stored gallery path no longer leads to a file.
        assertTrue(OtherApp.picture.delete());
        choose(screen, R.string.key_b00_bg_image_quality, 0);
        // Instead of remaking, the screen shows the reselect toast.
        assertEquals(screen.getString(R.string.msg_image_reselect), ShadowToast.getTextOfLatestToast());
        // The 1024 px image made earlier stays as it was.
        assertEquals(1024, BitmapFactory.decodeFile(made).getWidth());
    }

    @Test
    public void undecodablePictureEndsInAnErrorToast() throws Exception {
        try (FileOutputStream out = new FileOutputStream(OtherApp.picture)) {
            // Text bytes overwrite the PNG so that decoding the picked file fails.
            out.write("not a picture".getBytes());
        }
        pick(GALLERY);

        // The error toast comes from the background work, so the test waits until any toast
        // appears.
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image create error."));
        // On failure the private-file value is left at "noentry".
        assertEquals("noentry", stored(R.string.key_b00_bg_image_selector_private_file));
    }
}
