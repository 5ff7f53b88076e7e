/*
 * Describes one preference default: its key, its default kept as a string, a data type id that
 * says how to parse and store it, and resource ids for how its summary is shown. Constructors set
 * the type from the Java type of the value, and chained setters may override it. A static map,
 * built once by loadDefault, feeds the static methods that write every default to the default
 * shared preferences or refresh a preference screen's summaries through PrefTool. loadDefault must
 * run before those loops, which use the map without a null check.
 */
package com.veltano.live.butterfly.def;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.veltano.live.butterfly.tools.PrefTool;

import java.util.Map;

public class PrefDefault {
	private static final String TAG = "PrefDefault#";
	/**
	 * PD_TYPE_COLOR is written and read as an int like PD_TYPE_INT, but its summary is shown as a
	 * hex color.
	 */
	public static final int PD_TYPE_INT = 0;
	public static final int PD_TYPE_FLOAT = 1;
	public static final int PD_TYPE_BOOL = 2;
	public static final int PD_TYPE_STRING = 3;
	public static final int PD_TYPE_COLOR = 4;
	public String key;
	/**
	 * Parsed on demand by the getters according to dataTypeId.
	 */
	public String value;
	public int dataTypeId;
	/**
	 * Chooses which PrefTool summary call updatePreferenceSummary makes.
	 */
	public static final int PD_PTYPE_NORMAL = 0;
	public static final int PD_PTYPE_LIST = 1;
	public static final int PD_PTYPE_SEEKBAR = 2;
	public int prefTypeId;
	public int titleId;
	public int listPrefEntriesId;
	public int suffixId;
	public PrefDefault(String key, int value){
		this.key = key;
		dataTypeId = PD_TYPE_INT;
		// Stored in decimal, so 0xFFFFFFFF becomes "-1", which getInt parses back to the same int.
		this.value = value + "";
		initCommon();
	}
	public PrefDefault(String key, float value){
		this.key = key;
		dataTypeId = PD_TYPE_FLOAT;
		this.value = value + "";
		initCommon();
	}
	public PrefDefault(String key, boolean value){
		this.key = key;
		dataTypeId = PD_TYPE_BOOL;
		this.value = value + "";
		initCommon();
	}
	public PrefDefault(String key, String value){
		this.key = key;
		dataTypeId = PD_TYPE_STRING;
		this.value = value;
		initCommon();
	}
	/**
	 * Title and suffix start at -1 and are passed to PrefTool as-is when not set;
	 * listPrefEntriesId keeps its default of 0.
	 */
	public void initCommon() {
		prefTypeId = 0;
		titleId = -1;
		suffixId = -1;
	}
	@SuppressWarnings("unused")
	public PrefDefault dataType(int dataType) {
		this.dataTypeId = dataType;
		return this;
	}
	@SuppressWarnings("unused")
	public PrefDefault prefType(int prefType) {
		this.prefTypeId = prefType;
		return this;
	}
	@SuppressWarnings("unused")
	public PrefDefault suffixId(int suffixId){
		this.suffixId = suffixId;
		return this;
	}
	@SuppressWarnings("unused")
	public PrefDefault listPrefEntries(int listPrefResId){
		this.listPrefEntriesId = listPrefResId;
		return this;
	}
	@SuppressWarnings("unused")
	public PrefDefault title(int titleId){
		this.titleId = titleId;
		return this;
	}
	/**
	 * Throws NumberFormatException if the stored text is not a decimal int, so only INT and COLOR
	 * entries should reach it.
	 */
	public int getInt(){
		return Integer.parseInt(this.value);
	}
	@SuppressWarnings("unused")
	public boolean getBool(){
		return Boolean.parseBoolean(this.value);
	}
	@SuppressWarnings("unused")
	public float getFloat(){
		return Float.parseFloat(this.value);
	}
	@SuppressWarnings("unused")
	public String getString(){
		return this.value;
	}
	@Override
	public String toString(){
		return " type: " + dataTypeId + " key: "+key+" val: "+value;
	}
	/**
	 * Writes the default only when the key is absent, so a value the user already saved is kept.
	 */
	public void checkAndInitPreference(SharedPreferences pref){
		if(!pref.contains(key)){
			loadDefaultPreference(pref);
		}
		Log.d(TAG + "checkAndInitPreference", "pass: "+toString());
	}
	@SuppressWarnings("incomplete-switch")
	public void loadDefaultPreference(SharedPreferences pref){
		SharedPreferences.Editor sp = pref.edit();
		// An unknown dataTypeId puts nothing, and the commit below then saves an empty edit.
		switch(dataTypeId){
		case PD_TYPE_INT:
		case PD_TYPE_COLOR:
			sp.putInt(key, getInt());
			break;
		case PD_TYPE_FLOAT:
			sp.putFloat(key, getFloat());
			break;
		case PD_TYPE_BOOL:
			sp.putBoolean(key, getBool());
			break;
		case PD_TYPE_STRING:
			sp.putString(key, getString());
			break;
		}
		// commit writes synchronously, so the value is stored when this returns.
		sp.commit();
		Log.d(TAG + "loadDefaultPreference", ">reset: "+toString());
	}
	@SuppressWarnings("incomplete-switch")
	public void updatePreferenceSummary(PreferenceActivity pa, SharedPreferences pref){
		// Suffix and title are set before the summary for every display type.
		PrefTool.setSuffix(pa, suffixId);
		PrefTool.setTitle(pa, titleId);
		switch(prefTypeId){
		case PD_PTYPE_NORMAL:
			String prefValue = getPrefValueToString(pref);
			String prefSum = prefValue;
			PrefTool.setSummary(pa, pref, key, prefSum);
			break;
		case PD_PTYPE_LIST:
			PrefTool.setSummaryList(pa, pref, key, listPrefEntriesId);
			break;
		case PD_PTYPE_SEEKBAR:
			PrefTool.setSummarySeekBar(pa, pref, key);
			break;
		}
	}
	@SuppressWarnings("unused")
	public void updatePreferenceSummaryDirect(PreferenceActivity pa, SharedPreferences pref, String summary){
		PrefTool.setSummary(pa, pref, key, summary);
	}
	@SuppressWarnings("incomplete-switch")
	public String getPrefValueToString(SharedPreferences pref){
		String prefValue = "";
		// An unknown type leaves the empty string.
		switch(dataTypeId){
		case PD_TYPE_INT:
			prefValue = PrefTool.getPrefValue(pref, key, 0) + "";
			break;
		case PD_TYPE_FLOAT:
			prefValue = PrefTool.getPrefValue(pref, key, 0.0f) + "";
			break;
		case PD_TYPE_BOOL:
			prefValue = PrefTool.getPrefValue(pref, key, false) + "";
			break;
		case PD_TYPE_STRING:
			prefValue = PrefTool.getPrefValue(pref, key, "");
			break;
		case PD_TYPE_COLOR:
			// Alpha is masked away and each channel padded to two uppercase hex digits; 0xFF00A0FF
			// gives r=0, g=0xA0, b=0xFF and so "#00A0FF".
			int color = PrefTool.getPrefValue(pref, key, 0);
			int r = (color & 0x00FF0000) >> 16;
			int g = (color & 0x0000FF00) >> 8;
			int b = (color & 0x000000FF) >> 0;
			prefValue = new StringBuilder("#").
				append(r < 0x10 ? "0" : "").append(Integer.toHexString(r).toUpperCase()).
				append(g < 0x10 ? "0" : "").append(Integer.toHexString(g).toUpperCase()).
				append(b < 0x10 ? "0" : "").append(Integer.toHexString(b).toUpperCase()).
				toString();
			break;
		}
		return prefValue;
	}
	/**
	 * Shared for the whole process; stays null until loadDefault runs.
	 */
	private static Map<String, PrefDefault> msDefaultList = null;
	public static void loadDefault(Context context) {
		// Only the first call builds the map, so later calls with another context change nothing.
		if(msDefaultList == null){
			msDefaultList = new PrefDefaultData(context);
		}
	}
	public static PrefDefault getDefault(String key){
		return msDefaultList == null ? null : msDefaultList.get(key);
	}
	/**
	 * Unlike checkAndInitPreference, this overwrites every key with its default, replacing saved
	 * values.
	 */
	public static void loadDefaultPreference(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		for(Map.Entry<String, PrefDefault> e: msDefaultList.entrySet()){
			PrefDefault curr = e.getValue();
			Log.d(TAG + "loadDefaultPreference", curr.toString());
			curr.loadDefaultPreference(pref);
		}
	}
	public static void updatePreferenceSummary(PreferenceActivity pa) {
		Log.d(TAG + "updatePreferenceSummary", "****START Update preference summary.");
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(pa);
		for(Map.Entry<String, PrefDefault> e: msDefaultList.entrySet()){
			PrefDefault curr = e.getValue();
			Log.d(TAG + "updatePreferenceSummary", curr.toString());
			curr.updatePreferenceSummary(pa, pref);
		}
	}
	/**
	 * Only preferences that this screen contains and that are disabled get the given summary; keys
	 * not found are skipped.
	 */
	public static void updatePreferenceSummaryDisabled(PreferenceActivity pa, String summary) {
		Log.d(TAG + "updatePreferenceSummary", "****START Update preference summary.");
		String k;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(pa);
		for(Map.Entry<String, PrefDefault> e: msDefaultList.entrySet()){
			PrefDefault curr = e.getValue();
			k = curr.key;
			Preference p = pa.findPreference(k);
			if(p != null && !p.isEnabled()){
				Log.d(TAG + "updatePreferenceSummaryDisabled key: "+k, summary);
				curr.updatePreferenceSummaryDirect(pa, pref, summary);
			}
		}
	}
}
