/*
 * Static helpers for a PreferenceActivity. They wrap typed SharedPreferences reads and writes,
 * with every write committed synchronously, and provide getters that store the default when a key
 * is absent. They also convert colours on a 256 scale and build preference summaries. The title
 * and suffix in the static fields are shared by every later setSummary call, so set them just
 * before each summary and expect them to persist until changed.
 */
package com.veltano.live.butterfly.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.SpannableString;

public class PrefTool {
    /**
     * Unit appended after the value, separated by a space, when non-empty.
     */
    private static String msSuffix = "";
    private static String msTitle = "";

    public static final int REQUEST_CODE_PICK_PICTURE = 1004228;

    private static String TAG = "PrefTool#";
    public static void setSuffix(String val) {
        msSuffix = val;
    }
    /**
     * An id of 0 or less clears the suffix. Otherwise the resource string is formatted with an
     * empty argument.
     */
    public static void setSuffix(Context context, int id) {
        String suffix = "";
        if (id > 0) {
            suffix = context.getString(id, "");
        }
        setSuffix(suffix);
    }
    public static void setTitle(String val) {
        msTitle = val;
    }
    public static void setTitle(Context context, int id) {
        String title = "";
        if (id > 0) {
            title = context.getString(id, "");
        }
        setTitle(title);
    }
    public static void setPrefInt(SharedPreferences sp, String key, int val) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, val);
        // commit writes to disk before returning, and its boolean result is ignored.
        editor.commit();
    }
    public static void setPrefFloat(SharedPreferences sp, String key, float val) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, val);
        editor.commit();
    }
    public static void setPrefString(SharedPreferences sp, String key, String val) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, val);
        editor.commit();
    }
    public static int getPrefValue(SharedPreferences sp, String key, int def) {
        return sp.getInt(key, def);
    }
    public static float getPrefValue(SharedPreferences sp, String key, float def) {
        return sp.getFloat(key, def);
    }
    public static boolean getPrefValue(SharedPreferences sp, String key, boolean def) {
        return sp.getBoolean(key, def);
    }
    public static String getPrefValue(SharedPreferences sp, String key, String def) {
        return sp.getString(key, def);
    }

    /**
     * Stores def only when the key is missing, then reads it back, so an existing stored value
     * always wins over def.
     */
    public static int getAndSetPrefInt(SharedPreferences sp, String key, int def) {
        if (!sp.contains(key)) {
            setPrefInt(sp, key, def);
        }
        int ret = sp.getInt(key, 0);

        return ret;
    }

    /**
     * Same seeding rule as the int version, used for list preferences that keep their index as a
     * string.
     */
    public static String getAndSetPrefString(SharedPreferences sp, String key, String def) {
        if (!sp.contains(key)) {
            setPrefString(sp, key, def);
        }
        String ret = sp.getString(key, "");
        return ret;
    }

    /**
     * Divides by 256, not 255 as ColorTool does, so the two classes are not interchangeable: 128
     * gives exactly 0.5 here, and 255 gives 0.996.
     */
    public static float getR(int color) {
        return (float) ((0xff0000 & color) >> 16) / 256.0f;
    }
    public static float getG(int color) {
        return (float) ((0x00ff00 & color) >> 8) / 256.0f;
    }
    public static float getB(int color) {
        return (float) (0x0000ff & color) / 256.0f;
    }
    public static int getRGB(float r, float g, float b) {
        // Multiplying by 256 and capping at 255 inverts getR and friends exactly, and 1.0 maps to
        // 255 rather than overflowing to 256.
        return 0xff000000 |  (Math.min((int)(r * 256), 255) << 16) | (Math.min((int )(g * 256), 255) << 8) | Math.min((int)(b * 256), 255);
    }

    public static void setSummary(PreferenceActivity pa, SharedPreferences sp, String key, String val) {
        try {
            String prefKey = key;
            Preference pref = pa.findPreference(prefKey);
            // A key not found on the current screen is silently skipped.
            if (pref == null) {
                return;
            }
            String title = (msTitle == "")? "": msTitle;
            String unit = (msSuffix == "")? "": " " + msSuffix;
            // Example: title "Speed: ", value "5" and suffix "sec" give "Speed: 5 sec".
            SpannableString ss = new SpannableString(title + val + unit);
            pref.setSummary(ss);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list value is the selected index stored as a string, and "0" is seeded when absent. That
     * index picks the label from the string array with the given id. A non-numeric or out-of-range
     * value is caught, and the summary is left unchanged.
     */
    public static void setSummaryList(PreferenceActivity pa, SharedPreferences sp, String key, int id) {
        try {
            String keyPref = key;
            int selNo = Integer.parseInt(getAndSetPrefString(sp, keyPref, "0"));
            String[] listSammary = pa.getResources().getStringArray(id);

            setSummary(pa, sp, key, listSammary[selNo]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seek bar progress is stored as an int, and an absent key shows 0.
     */
    public static void setSummarySeekBar(PreferenceActivity pa, SharedPreferences sp, String key) {
        try {
            int progress = sp.getInt(key, 0);
            setSummary(pa, sp, key, "" + progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
