/*
 * Builds the wallpaper's settings screen from the pref_b00 XML and adapts it to whether the app
 * counts as the paid edition. In onCreate the edition is worked out by isActivated() and stored in
 * ThisApplication.packageType (1 paid, 0 free), before any of the methods that read it run. Those
 * methods then remove or enable preference categories, toggle background items, rewrite summaries
 * and add the ad banner and top button bar as overlays. While the screen is resumed,
 * onSharedPreferenceChanged reacts to edits. Theme picks fan out into several colour keys,
 * background type changes toggle items, and quality changes rebuild the background image through
 * TaskMakeImage. The reset button writes defaults and relaunches the activity.
 */
package com.veltano.live.butterfly.b00;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veltano.live.butterfly.R;
import com.veltano.live.butterfly.ThisApplication;
import com.veltano.live.butterfly.def.ColorTheme;
import com.veltano.live.butterfly.def.PrefDefault;
import com.veltano.live.butterfly.prefitem.PreferenceImageSelect;
import com.veltano.live.butterfly.rating.RatingDlg;
import com.veltano.live.butterfly.rating.RatingDlgCallback;
import com.veltano.live.butterfly.tools.PrefTool;
import com.veltano.live.butterfly.tools.TaskMakeImage;
import com.veltano.live.butterfly.tools.TaskMakeImageCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.List;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

/**
 * Acts as its own preference-change listener, as the rating dialog's callback, and as the callback
 * for background-image building.
 */
public class PrefB00
  extends PreferenceActivity
  implements SharedPreferences.OnSharedPreferenceChangeListener,RatingDlgCallback, TaskMakeImageCallback
{
    private static final String URL_PAY_BASE = "https://play.google.com/store/apps/details?id=";
  private static final String URL_PLAY = "https://play.google.com/store/apps/developer?id=ExampleSoft";
  private static final String TAG = "PrefB00";
  /**
   * Step count handed to RatingDlg.isEndCountdown in onCreate to decide whether the rating dialog
   * opens on this launch.
   */
  private static final int RATING_POPUP_STEP = 7;
  /**
   * Id used with the Activity managed-dialog calls showDialog and onCreateDialog, from both
   * onCreate and the top bar's rating button.
   */
  private static final int DIALOG_ID_RATING = 0;

  /**
   * Image picker preference; it receives activity results and is told the pixel size to build
   * images at.
   */
  private PreferenceImageSelect mBgSelector = null;
  /**
   * Application object whose packageType field carries the edition decision to every method here
   * and to other code holding the same application.
   */
  private ThisApplication mApp;
  /**
   * Turned on only by the reset confirmation; the activity is then finished and restarted, so a
   * fresh instance starts with it false again.
   */
  private boolean mIsReset = false;
	
    /**
     * requestWindowFeature comes before super.onCreate and addPreferencesFromResource because
     * window features must be requested before content is set. packageType must be set before
     * SwitchActivePreference, updateShowedBgItem, updateSummary and the two inject methods, since
     * all of them branch on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //----- タイトルバー非表示 -----
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        //----- スーパークラスの処理、XMLレイアウトの適用 -----
        super.onCreate(savedInstanceState);
        // Default values are loaded before the XML screen is built from the stored preferences.
        PrefDefault.loadDefault(this);	//デフォルト設定値を読み込む。
        addPreferencesFromResource(R.xml.pref_b00);
		
        // パッケージタイプ（無料版か有料版か）を設定する
        mApp	= (ThisApplication)getApplication();
        // Paid when any accepted promotion code is active or a matching signed key package is
        // installed.
        if (isActivated()) {
            mApp.packageType = 1;
        } else {
            mApp.packageType = 0;
        }
		
        //----- 背景イメージ選択関係の画面初期化 -----
        mBgSelector	= (PreferenceImageSelect)getPreferenceManager().findPreference(getString(R.string.key_b00_bg_image_selector));
        // Quality index to pixel size: index × 256 + 512, so the default "0" gives 512 and "2"
        // gives 1024. The same formula is repeated in the quality-change handler.
        int reqImageSize	= Integer.parseInt(PrefTool.getPrefValue(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_b00_bg_image_quality), "0")) * 256 + 512;
        mBgSelector.setImageSize(reqImageSize);
		
        // 設定メニューの有効化
        SwitchActivePreference(mApp.packageType);
		
        //----- 有料版キーへのリンクを生成 -----
        Preference pref = getPreferenceManager().findPreference(getString(R.string.key_b00_pay));
        // Both click hooks are attached only if the XML still contains the key, so removing a
        // preference from the layout just drops its behaviour.
        if (pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
              {
              public boolean onPreferenceClick(Preference preference)
                {
                  // The store page opened is the one for this package name with "_key" appended,
                  // the same package isKeyAvailable looks for.
                  String payUrl = "https://play.google.com/store/apps/details?id=" + PrefB00.this.getPackageName() + "_key";
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(payUrl));
                    intent.setFlags(268435456);
                    PrefB00.this.startActivity(intent);
                    return true;
                }
            });
        }
		
        //----- リセットボタンを生成 ----- 
        pref = getPreferenceManager().findPreference(getString(R.string.key_b00_reset));
        if (pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
              {
              public boolean onPreferenceClick(Preference preference)
                {
                  AlertDialog.Builder dSel = new AlertDialog.Builder(PrefB00.this);
                    dSel.setTitle(PrefB00.this.getString(R.string.reset_alert_title));
                    dSel.setMessage(PrefB00.this.getString(R.string.reset_alert_msg));
                    dSel.setPositiveButton(PrefB00.this.getString(17039370), new DialogInterface.OnClickListener()
                      {
                      public void onClick(DialogInterface dialog, int which)
                        {
                          // Set first, so the listener ignores the flood of change events caused
                          // by writing defaults instead of cascading them into other keys.
                          mIsReset = true;
                          PrefDefault.loadDefaultPreference(PrefB00.this);
                            // Finishing and then starting the same intent rebuilds the whole
                            // screen from the reset values; overridePendingTransition(0, 0) around
                            // both steps hides the swap.
                            PrefB00.this.finish();
                            PrefB00.this.overridePendingTransition(0, 0);
                            PrefB00.this.startActivity(PrefB00.this.getIntent());
                            PrefB00.this.overridePendingTransition(0, 0);
                        }
                    });
                    dSel.setNegativeButton(PrefB00.this.getString(17039360), null);
                    dSel.create().show();
                    return true;
                }
            });
        }
		
        // 背景設定メニューのアイテム表示制御
        int bgTypeId = Integer.parseInt(PrefTool.getPrefValue(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.key_b00_bg_type), "0"));
        // The stored background type picks which background items start out enabled; for the free
        // edition this call changes nothing.
        updateShowedBgItem(bgTypeId);
		
        //----- デフォルト値の表示とユーザ入力制限変更のための表示更新 -----
        updateSummary();
		
        //----- 広告指定の場合は広告表示 -----
        injectAdmobLayout();
		
        //----- 上段ボタンバーを生成 -----
        injectTopBar();
		
        //----- 評価、ダイアログ表示 -----
        if (RatingDlg.isEndCountdown(this, RATING_POPUP_STEP)) {
            // Goes through the managed-dialog API, so onCreateDialog builds the rating dialog and
            // the activity owns it afterwards.
            showDialog(DIALOG_ID_RATING);
        }
    }
	
    @Override
    protected void onActivityResult(int reqId, int result, Intent data) {
        // The image selector gets the first chance at every result, and only results it does not
        // claim reach the superclass.
        if (mBgSelector != null)
            if (! mBgSelector.onActivityResult(this, reqId, result, data))
                super.onActivityResult(reqId, result, data);
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
    protected void onResume()
    {
        // Registering in onResume and removing in onPause limits change handling to while the
        // screen is in front.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        super.onResume();
    }
	
    protected void onPause()
    {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
	
    /**
     * Runs for every key written while resumed, including the ones this method writes itself;
     * after any branch the summaries are refreshed.
     */
    public void onSharedPreferenceChanged(SharedPreferences sp, String key)
    {
        if (mIsReset) return;	// リセット中は既定値をそのまま書き戻す
        // テーマ選択時
        if (key.equals(getString(R.string.key_b00_theme)) || key.equals(getString(R.string.key_b00_theme_free)))
        {
            // Both the paid and free theme lists store the theme as a string index into
            // ColorTheme.THEMES; an index outside the array leaves every colour untouched.
            int idx = Integer.parseInt(sp.getString(key, "0"));
            if (idx >= 0 && idx < ColorTheme.THEMES.length) {
                ColorTheme ct = ColorTheme.THEMES[idx];
                // The colour type is stored as a string, for example "1" when the theme fixes a
                // butterfly colour.
                PrefTool.setPrefString(sp, getString(R.string.key_b00_butterfly_color_type), "" + ct.butterflyColorType);
				
                // Only a theme with colour type 1 supplies a concrete butterfly colour, so other
                // types keep the user's previous colour value.
                if (ct.butterflyColorType == 1) {
                    PrefTool.setPrefInt(sp, getString(R.string.key_b00_butterfly_color), ct.colButterfly);
                    ColorPickerPreference cpp =
                      (ColorPickerPreference)getPreferenceScreen().findPreference(
                                                                                  getString(R.string.key_b00_butterfly_color));
                    // Writing the preference alone does not redraw the picker; onColorChanged
                    // pushes the new colour into the visible preference.
                    cpp.onColorChanged(ct.colButterfly);
                }
				
                // The touch-particle colour follows the same pattern: the type is always written,
                // and the colour only when the type is 1.
                PrefTool.setPrefString(sp, getString(R.string.key_b00_touched_color_type), "" + ct.dustColorType);
				
                if (ct.dustColorType == 1) {
                    PrefTool.setPrefInt(sp, getString(R.string.key_b00_touched_dust_color), ct.colTouchedDust);
                    ColorPickerPreference cpp =
                      (ColorPickerPreference)getPreferenceScreen().findPreference(
                                                                                  getString(R.string.key_b00_touched_dust_color));
                    cpp.onColorChanged(ct.colTouchedDust);
                }
				
                // Both background colours are copied from the theme unconditionally, and each
                // picker is refreshed to match.
                PrefTool.setPrefInt(sp, getString(R.string.key_b00_bg_color), ct.colBg);
                ColorPickerPreference bp =
                  (ColorPickerPreference)getPreferenceScreen().findPreference(
                                                                              getString(R.string.key_b00_bg_color));
                bp.onColorChanged(ct.colBg);
				
                PrefTool.setPrefInt(sp, getString(R.string.key_b00_bg_subcolor), ct.colBgSub);
                ColorPickerPreference bp2 =
                  (ColorPickerPreference)getPreferenceScreen().findPreference(
                                                                               getString(R.string.key_b00_bg_subcolor));
                bp2.onColorChanged(ct.colBgSub);
            }
        }
        // 蝶色選択時
        else if (key.equals(getString(R.string.key_b00_butterfly_color)))
        {
            // 色タイプをユーザ指定にする。
            PrefTool.setPrefString(sp, getString(R.string.key_b00_butterfly_color_type), "1");										
        }
        // タッチ時の粒子色選択時
        else if (key.equals(getString(R.string.key_b00_touched_dust_color)))
        {
            // 色タイプをユーザ指定にする。
            PrefTool.setPrefString(sp, getString(R.string.key_b00_touched_color_type), "1");										
        }
        // 背景モード選択時
        else if (key.equals(getString(R.string.key_b00_bg_type)))
        {
            // 選択した背景モードに応じて表示項目を変更する
            int bgTypeId = Integer.parseInt(PrefTool.getPrefValue(sp, getString(R.string.key_b00_bg_type), "0"));
            // Type 4 is the image background, the case that enables the image selector, quality
            // and slide items, and it also shows a toast about slide behaviour.
            updateShowedBgItem(bgTypeId);
            if (bgTypeId == 4) {
                Toast.makeText(this, getString(R.string.msg_image_slide_type), Toast.LENGTH_LONG).show(); 
            }
        }
        // 画像品質変更時
        else if (key.equals(getString(R.string.key_b00_bg_image_quality)))
        {
            // 選択した画像サイズで背景画像を作り直す
            int reqImageSize = Integer.parseInt(PrefTool.getPrefValue(sp, getString(R.string.key_b00_bg_image_quality), "0")) * 256 + 512;
            // The stored selector value may hold extra parts after "#"; only the part before the
            // first "#" is used as the source file path.
            String imagePath = PrefTool.getPrefValue(sp, getString(R.string.key_b00_bg_image_selector), "noentry");
            // The selector learns the new size even when no image can be rebuilt, so a later pick
            // uses the chosen quality.
            mBgSelector.setImageSize(reqImageSize);
            String[] imgPathSplit	= imagePath.split("#");
            File checkFile	= new File(imgPathSplit[0]);
            // When the source file has gone, or the "noentry" fallback names no existing file, the
            // user is asked to pick again instead of starting a build.
            if (! checkFile.exists()) {
                Toast.makeText(this, getString(R.string.msg_image_reselect), Toast.LENGTH_LONG).show(); 
            } else {
                // Builds a resized copy at reqImageSize from the source path, passing a private
                // file name and the key id that goes with it.
                TaskMakeImage task	= new TaskMakeImage(this, imgPathSplit[0], reqImageSize, getString(R.string.pref_b00_bg_image_selector_private_file_name), R.string.key_b00_bg_image_selector_private_file);
                // Runs asynchronously with this activity as the callback, which only logs the
                // finished path in onMakeImageDone.
                task.execute(this);		//非同期実行のTaskクラスを下記コールバックを指定して実行する
            }
        }
		
        // 設定値表示の更新
        updateSummary();
    }
	
    /**
     * Only the paid edition toggles items here; in the free edition the categories were already
     * disabled by SwitchActivePreference.
     */
    private void updateShowedBgItem(int bgTypeId) {
        // All six background items are disabled first, so each case only lists what it needs and
        // nothing stays enabled from the previous type.
        if (mApp.packageType == 1) {
            // いったん全部無効にする
            enablePreference(R.string.key_b00_bg_color, false);
            enablePreference(R.string.key_b00_bg_subcolor, false);
            enablePreference(R.string.key_b00_bg_image_selector, false);
            enablePreference(R.string.key_b00_bg_image_quality, false);
            enablePreference(R.string.key_b00_bg_image_slide_type, false);
            enablePreference(R.string.key_b00_bg_light_volume, false);
			
            // 背景タイプに応じて必要なキーを有効にする
            switch (bgTypeId) {
                // Types 0 to 2 use both colours and the light volume.
                case 0:
                case 1:
                case 2:
                    enablePreference(R.string.key_b00_bg_color, true);
                    enablePreference(R.string.key_b00_bg_subcolor, true);
                    enablePreference(R.string.key_b00_bg_light_volume, true);
                    break;
                case 3:
                    enablePreference(R.string.key_b00_bg_color, true);
                    enablePreference(R.string.key_b00_bg_subcolor, true);
                    break;
                // Type 4 uses an image with the main colour, but no sub-colour or light volume.
                case 4:
                    enablePreference(R.string.key_b00_bg_color, true);
                    enablePreference(R.string.key_b00_bg_image_selector, true);
                    enablePreference(R.string.key_b00_bg_image_quality, true);
                    enablePreference(R.string.key_b00_bg_image_slide_type, true);
                    break;
                // Any other type id enables both colours, the image selector and the light volume,
                // but neither quality nor slide type.
                default:
                    enablePreference(R.string.key_b00_bg_color, true);
                    enablePreference(R.string.key_b00_bg_subcolor, true);
                    enablePreference(R.string.key_b00_bg_image_selector, true);
                    enablePreference(R.string.key_b00_bg_light_volume, true);
                    break;
            }			
        }		
    }
	
    /**
     * The free edition writes a "premium key needed" text into summaries after the normal pass, so
     * it overrides their normal text.
     */
    private void updateSummary() {
        // キーの表示を更新する
        PrefDefault.updatePreferenceSummary(this);
		
        // フリーのときは無効キーの表示を変更する
        if (mApp.packageType == 0) {
            String strDsbl	= getString(R.string.pref_need_premium_key);
            PrefDefault.updatePreferenceSummaryDisabled(this, strDsbl);
        }
    }	
	
    public void disablePreference(int keyId) {
        findPreference(getString(keyId)).setEnabled(false);
    }
	
    /**
     * Inflates the button bar and lays it over the preference list as a full-size top-aligned
     * layer. It must run after the list content exists, since addContentView adds on top of it.
     */
    public void injectTopBar() {
        // ------------------------------------
		// コンテンツのレイアウト配置（リソースファイルから）
		// ------------------------------------
        LinearLayout ll		= (LinearLayout) (LayoutInflater.from(this).inflate(R.layout.b00_topbar, null));
        // Mostly opaque white, with alpha 0xd0, so the list stays faintly visible behind the bar.
        ll.setBackgroundColor(0xd0ffffff);
		
        // 有料版の場合は表示を変更する
        if (mApp.packageType == 1) {
            // The paid edition shows the launcher icon in the bar's icon slot; the free edition
            // keeps the layout's own image.
            ImageView ivThumb	= (ImageView)ll.findViewById(R.id.b00_tool_icon);
            Bitmap tmpBm		= BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);		
            ivThumb.setImageBitmap(tmpBm);
        }
		
        //----- 壁紙ボタン -----
        View view	= ll.findViewById(R.id.btn_b00_wallpaper_setting);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent	= new Intent();
                // Opens the system live-wallpaper chooser; the centred toast shown with it inserts
                // the app name into its notice text.
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                startActivity(intent);
				
                String text		= String.format(
												getString(R.string.entrance_toast_change_wp_notice),
												getString(R.string.app_name)
												);
                Toast t = Toast.makeText(
                                         PrefB00.this,
                                         text,
                                         Toast.LENGTH_LONG
                                         );
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            }
        });
		
        //----- 評価・フィードバックボタン -----
        view	= ll.findViewById(R.id.btn_b00_rating);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_ID_RATING);
            }
        });
		
        // ------------------------------------
		// 最終的なレイアウトを画面上部にセットする
		// ------------------------------------
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));	// 幅いっぱいにする
        // The wrapping RelativeLayout fills the screen so that gravity can pin the bar to the top
        // centre.
        RelativeLayout rl	= new RelativeLayout(this);
        rl.addView(ll);
        rl.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        FrameLayout.LayoutParams lp	= new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        addContentView(rl, lp);
    }
	
    /**
     * Free edition only; the paid edition removes the ads placeholder preference from the list and
     * adds no banner.
     */
    public void injectAdmobLayout() {
        // 有料版の場合は広告を出さない
        if (mApp.packageType == 1) {
            removePreference(R.string.key_ads_dummy);
            return;
        }
		
        // AdMob初期化
        AdView adView = new AdView(this);
        // A standard banner with the ad unit id from resources; the request below includes the
        // emulator as a test device along with specific device ids.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.ad_unit_id));
        adView.setVisibility(View.VISIBLE);
        AdRequest adReq		= new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("AEA16505C51DF03C8CE25E74DC202DA7")
		.addTestDevice("5CDCA8AEEA81E27F3577D83EFF1CE867")
		.addTestDevice("453FCB0E780A1FBECEA8C83F26F501BE")
		.addTestDevice("6283353C8A7271393C3705E155608D3A")
		.addTestDevice("B3D87997269A091B137F9424EE87EDFA")
		.addTestDevice("AEA16505C51DF03C8CE25E74DC202DA7")
		.addTestDevice("F0C0CFEA32058A07B518926F7CCD5D2D")
		.addTestDevice("0124211F9DCA1BA0B548D39AFA32425E")
		.build();
        // On a registered test device a short toast says test ads are showing, and either way the
        // log records which kind was requested.
        if (adReq.isTestDevice(this)) {
            Toast.makeText(
                           this,
                           "テスト用広告が表示されています。",
                           Toast.LENGTH_SHORT
                           ).show();
            Log.d("#getAdRequest", "TEST Ads.");
        } else {
            Log.d("#getAdRequest", "REAL Ads.");
        }
        adView.loadAd(adReq);
		
        // コンテンツのレイアウト配置
        LinearLayout ll		= new LinearLayout(this);
        ll.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Semi-transparent black behind the banner, with alpha 0xa0.
        ll.setBackgroundColor(0xa0000000);
        ll.addView(adView);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));  // バナーに合わせて幅調整する
        // Like the top bar, a full-screen layer with bottom gravity, so the banner overlays the
        // end of the list.
        RelativeLayout rl	= new RelativeLayout(this);
        rl.addView(ll);
        rl.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        FrameLayout.LayoutParams lp	= new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        addContentView(rl, lp);
    }
	
    @Override
    protected Dialog onCreateDialog(int id) {
        // The superclass result is kept for unknown ids; only the rating id is replaced with the
        // dialog from RatingDlg.showDlg.
        Dialog dlg = super.onCreateDialog(id);
        switch(id) {
            case DIALOG_ID_RATING:
                dlg = RatingDlg.showDlg(this, this);
                break;
            default:
                break;
        }
        return dlg;
    }
	
    @Override
    public void onPromotionActivate(int promCodeId) {
		
    }
	
    /**
     * Preferences are removed from the root group found by key_b00_root, so this only works for
     * direct children of that group; a missing key is ignored.
     */
    private void removePreference(int keyId) {
        PreferenceManager pMngr	= getPreferenceManager();
        Preference con			= pMngr.findPreference(getString(keyId));
        if (con != null) {
            PreferenceGroup pg	= (PreferenceGroup)pMngr.findPreference(getString(R.string.key_b00_root));
            pg.removePreference(con);
        }
    }
	
    /**
     * Missing keys are ignored, so the same call list works whether or not a category was already
     * removed.
     */
    private void enablePreference(int keyId, boolean enabled) {
        PreferenceManager pMngr	= getPreferenceManager();  								
        //	Preferenceを取得
        Preference con			= pMngr.findPreference(getString(keyId));
        if (con != null) {
            con.setEnabled(enabled);
        }
    }	
	
	
    // 有効な設定メニューを設定する
    public void SwitchActivePreference(int packageType) {
        // Free (0): the paid-only categories 04 and 05 are removed and categories 00 to 03 and 06
        // stay visible but disabled. Paid (1): the free variants 04f and 05f are removed and those
        // categories are enabled. Any other value changes nothing.
        switch (packageType) {
			
            case 0:	// 無料なら有料版カテゴリを消す
                removePreference(R.string.key_b00_cat04);
                removePreference(R.string.key_b00_cat05);
                enablePreference(R.string.key_b00_cat00, false);
                enablePreference(R.string.key_b00_cat01, false);
                enablePreference(R.string.key_b00_cat02, false);
                enablePreference(R.string.key_b00_cat03, false);
                enablePreference(R.string.key_b00_cat06, false);
                break;
			
            case 1:	// 有料版なら無料版カテゴリをけす
                removePreference(R.string.key_b00_cat04f);
                removePreference(R.string.key_b00_cat05f);
                enablePreference(R.string.key_b00_cat00, true);
                enablePreference(R.string.key_b00_cat01, true);
                enablePreference(R.string.key_b00_cat02, true);
                enablePreference(R.string.key_b00_cat03, true);
                enablePreference(R.string.key_b00_cat06, true);
                break;
        }
    }
	
    /**
     * Promotion code ids 1, 2, 4 and 8 are each checked in turn, and the first active one makes
     * the app count as paid. Otherwise the key package check decides.
     */
    public boolean isActivated() {
        // プロモーションコードによるアクティベート
        if (RatingDlg.isActivatedPromCode(this, 1))
            return true;
        if (RatingDlg.isActivatedPromCode(this, 2))
            return true;
        if (RatingDlg.isActivatedPromCode(this, 4))
            return true;
        if (RatingDlg.isActivatedPromCode(this, 8))
            return true;
		
        // キーの存在を確認する
        if (isKeyAvailable()) {
            return true;
        }
		
        return false;
    }
	
    public boolean isKeyAvailable() {
        // The key package name is this package's name plus "_key".
        String keyPackage	= getPackageName() + "_key";
		
        boolean isAct		= false;
        PackageManager pm	= getPackageManager();	
        // Looks for activities that handle the action made of this package name plus ".KEY", and
        // notes whether one of them belongs to the key package.
        Intent iAct			= new Intent(getPackageName() + ".KEY");
        List<ResolveInfo> listAct = pm.queryIntentActivities(iAct, 0);
        for (ResolveInfo curr : listAct) {
            if (curr.activityInfo.packageName.equals(keyPackage)) {
                isAct = true;
            }
        }
		
        // アクティビティが一致したらカテゴリも検証する
        if (isAct) {
			
            // A second query for the same action must also find an activity in the key package
            // before signatures are compared.
            boolean isCat	= false;
            Intent iCat		= new Intent(getPackageName() + ".KEY");
            List<ResolveInfo> listCat = pm.queryIntentActivities(iCat, 0);
            for (ResolveInfo curr : listCat) {
                if (curr.activityInfo.packageName.equals(keyPackage)) {
                    isCat = true;
                }
            }
			
            // カテゴリ、アクティビティ両方一致し、署名も一致したらTrue
            if (isCat) {
                // Paid only if the key package is signed with the same certificate as this app; an
                // unsigned or differently signed key yields false.
                return pm.checkSignatures(getPackageName(), keyPackage) == PackageManager.SIGNATURE_MATCH;
            } else {
                return false;
            }
			
            // アクティビティが不一致ならばFalse
        } else {
            return false;
        }
    }
	
	//-------------------------------------------------- TaskMakeImageCallback
    public void onMakeImageDone(int reqId, String destImagePath) {
        // The finished image path is only logged here, under a tag made of the class name and the
        // method name.
        Log.i("PrefB00" + "onMakeImageDone", "imagePath: " + destImagePath);
    }
}
