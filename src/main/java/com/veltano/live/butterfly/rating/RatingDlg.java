/*
 * Builds a rating dialog with links to the app's store page and social pages, keeps a countdown in
 * the default shared preferences that decides when to show it, and checks promotion codes. An
 * entered code is hashed with MD5 and compared with a fixed list. A match sets that list index's
 * bit in a stored integer, tells the callback and shows a message, and dismissing the message
 * restarts the calling activity. One literal reset code clears every bit. isEndCountdown and the
 * never and voted buttons share the countdown key, and isActivatedPromCode reads the stored
 * bitmask.
 */
package com.veltano.live.butterfly.rating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.Toast;

import com.veltano.live.butterfly.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RatingDlg {

    /**
     * Bit i belongs to PROM_KEY[i] and PRPM_MSG_ID[i], so all three must stay in the same order.
     * The int mask holds at most 32 entries.
     */
    public static final int PROM_CODE_INSIDER_ONLY   = 1;
    public static final int PROM_CODE_FRIEND         = 1 << 1;
    public static final int PROM_CODE_PR             = 1 << 2;
    public static final int PROM_CODE_MEDIA          = 1 << 3;
    public static final int PROM_CODE_ANDROIDER00    = 1 << 4;

    private static String TAG = "DlgVotePopup#";
    private static String VOTE_DLG_SHOW_COUNTDOWN_PREF_KEY = "key_vote_dlg_countdown";
    private static String VOTE_DLG_PROMOTION_CODE_KEY = "key_promotion_code";

    private static final String URL_RATING_BASE = "https://play.google.com/store/apps/details?id=";
    private static final String URL_TWITTER = "https://twitter.com/sample_studio";
    private static final String URL_FACEBOOK = "https://www.facebook.com/SampleStudio";
    private static final String URL_GPLUS = "https://plus.google.com/b/000000000000000000000/";

    /**
     * These are lowercase hex digests in the form makeMd5 produces, and codes are compared only by
     * hash.
     */
    private static final String[] PROM_KEY = new String[] {
        "efabd2d5e99b95596af234140464292a",
        "c80898bd628d07e91dc966d3940677ea",
        "b25f1e24bdfecd622a5ea4b3f4216619",
        "68c342e11d246aaa88a9c2dbe789284c",
        "26ca88171d10f6b6d1420c701ea21f07",
    };

    private static final int PRPM_MSG_ID[] = new int[] {
        R.string.rd_promote_msg_veltano,
        R.string.rd_promote_msg_friend,
        R.string.rd_promote_msg_pr,
        R.string.rd_promote_msg_media,
        R.string.rd_promote_msg_androider00,
    };

    public static Dialog showDlg(final Context ctx, final RatingDlgCallback callback) {

        final String packageName = ctx.getPackageName();
        // The store link is the fixed base followed by the running package name, so it always
        // points to the current app.
        final String ratingUrl = URL_RATING_BASE + packageName;

        LayoutInflater inflate = LayoutInflater.from(ctx);
        View view = inflate.inflate(R.layout.dialog_rating_popup, null);

        view = inflate.inflate(R.layout.dialog_rating_popup, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
            .setTitle(ctx.getString(R.string.rd_title))
            .setView(view);

        final Dialog dlg = builder.create();
        // Touches outside the dialog do not dismiss it, so it closes only through its own buttons.
        dlg.setCanceledOnTouchOutside(false);
        RatingBar rating = (RatingBar)view.findViewById(R.id.dlg_rating);
        // Returning false lets the RatingBar still handle the touch. The store page opens only
        // when the finger lifts.
        rating.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // レーティング押下時
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ratingUrl));
                        ctx.startActivity(intent);
                    }

                    return false;
                }
            });

        ImageButton ibtn1 = (ImageButton)view.findViewById(R.id.dlg_tweet);
        ibtn1.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    jump(ctx, URL_TWITTER);
                }
            });
        ImageButton ibtn2 = (ImageButton)view.findViewById(R.id.dlg_facebook);
        ibtn2.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    jump(ctx, URL_FACEBOOK);
                }
            });
        ImageButton ibtn3 = (ImageButton)view.findViewById(R.id.dlg_gplus);
        ibtn3.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    jump(ctx, URL_GPLUS);
                }
            });

        Button btn00 = (Button)view.findViewById(R.id.dlg_never);
        btn00.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 stops the countdown for good, because isEndCountdown ignores negative
                    // values.
                    updateCountdown(ctx, -1);
                    dlg.cancel();
                }
            });

        Button btn0 = (Button)view.findViewById(R.id.dlg_voted);
        btn0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(ctx, ctx.getString(R.string.rd_text03), Toast.LENGTH_SHORT).show();
                    updateCountdown(ctx, -1);
                    dlg.cancel();
                }
            });

        // Cancel leaves the countdown unchanged, so the dialog comes back after the next full
        // cycle.
        Button btn1 = (Button)view.findViewById(R.id.dlg_cancel);
        btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();
                }
            });

        final EditText textCode = (EditText)view.findViewById(R.id.rdlg_text_code);
        Button btnConfirm = (Button)view.findViewById(R.id.rdlg_verify);
        btnConfirm.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Editable code = textCode.getText();
                    // The field is cleared and the dialog closed only on a match or a reset. On
                    // failure the text is selected so it can be retyped.
                    if(promoteActivateCheck(ctx, callback, code.toString())){
                        textCode.setText("");
                        dlg.cancel();
                    }
                    else {
                        textCode.selectAll();
                    }
                }
            });

        return dlg;
    }

    // true: code activated or flags reset, false: invalid code
    private static boolean promoteActivateCheck(
        final Context ctx,
        final RatingDlgCallback callback, 
        final String externalCode){

        // The default of true covers the reset path, which always succeeds.
        boolean retVal = true;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);

        // リセット
        if(externalCode.equals("000010000")){
            // The reset writes 0 to clear every bit and restarts the activity directly, with no
            // message box.
            int promotionCode = 0;
            updatePromFlag(sp, promotionCode);
            showPromFlags(sp);
            refreshParent(ctx);
        }
        else {
            String keyMd5 = makeMd5(externalCode);
            int promotionCode = getPromFlag(sp);
            final int prevCode = promotionCode;
            final int iOneBit = 1;

            int targetNo = -1;
            final int nTargets = PROM_KEY.length;
            for(int i=0; i<nTargets; i++){
                // 未設定、かつ、ハッシュ値が一致、であるなら、
                int examInt = iOneBit << i;
                // A bit that is already set is skipped, so entering an activated code a second
                // time finds no match and shows the error message.
                if( (prevCode & examInt) <= 0 &&
                    PROM_KEY[i].equals(keyMd5)) {
                    // For example, with stored mask 1 and a match at index 2, the new mask is 1|4
                    // = 5.
                    promotionCode |= (examInt);
                    targetNo = i;

                    break;
                }
            }

            // セットと結果表示
            if(targetNo != -1){
                updatePromFlag(sp, promotionCode);
                int bitFlag = iOneBit << targetNo;
                // The callback gets only the newly set bit (4 in that example), not the combined
                // mask.
                callback.onPromotionActivate(bitFlag);
                // Both OK and cancel on this message restart the activity through refreshParent.
                showMsgBox(ctx, PRPM_MSG_ID[targetNo]);
                showPromFlags(sp);
            }
            else {
                retVal = false;
                showMsgBox(ctx, R.string.rd_promote_msg_error);
                showPromFlags(sp);
            }
        }
        return retVal;
    }

    private static void refreshParent(final Context ctx){
        
        // 親のリフレッシュ
        Intent intent = new Intent(ctx, ctx.getClass());
        // NEW_TASK allows starting from a non-activity context. CLEAR_TOP reuses an existing
        // instance of the class and clears the activities above it.
        intent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK 
            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    private static void showMsgBox(final Context ctx, int msgId){

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(ctx.getText(R.string.app_name));
        builder.setMessage(ctx.getString(msgId));
        builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,  int which) {
                    refreshParent(ctx);
                }
            });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    refreshParent(ctx);
                }
            });
        AlertDialog alertDlg = builder.create();
        alertDlg.setCanceledOnTouchOutside(false);
        alertDlg.show();    
    }

    private static int getPromFlag(SharedPreferences sp){
        // 0 means no promotion code has been activated.
        return sp.getInt(VOTE_DLG_PROMOTION_CODE_KEY, 0);
    }
    private static void updatePromFlag(
        SharedPreferences sp,
        int code){

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(VOTE_DLG_PROMOTION_CODE_KEY, code);
        editor.commit();
    }

    /**
     * Logs the stored mask as 32 characters, lowest bit first, with '0' where the shifted test
     * gives 1 and 'X' otherwise. A space follows positions 8, 16 and 24.
     */
    private static void showPromFlags(SharedPreferences sp){

        int code = getPromFlag(sp);

        String res = "";
        for(int i=0; i<32; i++){
            if(((1 << i) & code)>>i  == 1){
                res += "0";
            }
            else {
                res += "X";
            }
            if(i>0 && i%8==0){
                res += " ";
            }
        }
        Log.i(TAG+"showPromFlags", res);
    }

    public static boolean isEndCountdown(final Context ctx, int countNext){
        boolean isEnd = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A missing key starts at countNext-1. With countNext 5, calls see 4, 3, 2, 1, 0, and the
        // fifth call returns true and resets the count to 4. A negative stored value returns false
        // and writes nothing.
        int countDown = sp.getInt(VOTE_DLG_SHOW_COUNTDOWN_PREF_KEY, countNext-1);
            
        Log.i(TAG+"isCountDowndEnd", "countDown: " + countDown);
        if(countDown >=0){
            if(countDown==0){
                updateCountdown(ctx, countNext-1);
                isEnd = true;
            }
            else {
                updateCountdown(ctx, countDown-1);
            }
        }

        return isEnd;
    }

    // ---------------------------------------
    // Locals

    private static void gotoTwitter(final Context ctx){

        try{
            String msgBase = "SampleStudioではいろんなアプリを作っているよ！";
            // The fixed message is URL-encoded as UTF-8 so it can go into the tweet intent's query
            // string.
            String msgEnc = URLEncoder.encode(msgBase, "UTF-8");
            String url = "https://play.google.com/store/search?q=SampleStudio";
            Uri uriTweet = Uri.parse("https://twitter.com/intent/tweet?text=" + msgEnc + "&url=" + url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uriTweet);
            ctx.startActivity(intent);
        }
        catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }

    private static void gotoFacebook(final Context ctx){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_FACEBOOK));
        ctx.startActivity(intent);
    }

    private static void jump(final Context ctx, final String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ctx.startActivity(intent);
    }

    private static void updateCountdown(final Context ctx, int nextCount){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(VOTE_DLG_SHOW_COUNTDOWN_PREF_KEY, nextCount);
        editor.commit();
            
        Log.i(TAG+"updateCountdown", "NEXT: " + nextCount);
    }

    public static boolean isActivatedPromCode(
        final Context ctx,
        final int promotionCode){

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        int storedCode = getPromFlag(sp);

        // Returns true when any bit of promotionCode is stored, so a mask with several bits tests
        // whether any one of them is active.
        return (int)(storedCode & promotionCode) != 0;
    }
            
    /**
     * Returns the digest as lowercase hex, two characters per byte. For example, byte 0x0a gives
     * "0a", which keeps the leading zero for a fixed 32-character length.
     */
    private static String makeMd5(final String foo){

        StringBuffer bar = new StringBuffer();
        String pw = foo;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            // getBytes uses the platform default charset, so non-ASCII codes hash according to
            // that encoding.
            md5.update(pw.getBytes());
            byte[] result = md5.digest();

            for(int i = 0, size = result.length; i < size; i++) {
                bar.append(Integer.toHexString((result[i] >> 4) & 0xf));
                bar.append(Integer.toHexString(result[i] & 0xf));
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        return bar.toString();
    }
}
