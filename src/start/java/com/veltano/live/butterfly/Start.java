/*
 * The start: Robolectric, standing in for Android, launches the settings screen PrefB00 as on a fresh
 * install (free), prints every row it shows (title, summary, enabled or not) and saves a screenshot.
 * Run it with: mvn -q test -Dtest=Start   (the screenshot is target/screen.png)
 */
package com.veltano.live.butterfly;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;

import com.veltano.live.butterfly.b00.PrefB00;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        PrefB00 screen = Robolectric.buildActivity(PrefB00.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        printRows(screen.getPreferenceScreen(), "");

        View decor = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void printRows(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference row = group.getPreference(i);
            if (row instanceof PreferenceGroup) {
                System.out.println(indent + "[" + row.getTitle() + "]");
                printRows((PreferenceGroup) row, indent + "    ");
            } else if (row.getTitle() != null) {
                System.out.println(indent + row.getTitle() + " | " + (row.getSummary() == null ? "" : row.getSummary())
                        + (row.isEnabled() ? "" : " | disabled"));
            }
        }
    }
}
