/*
 * Draws a custom preference row from its own layout, filling in the title, the summary, an icon
 * and a background color taken from the preference and from XML attributes read at construction.
 * Each time the view is created, a progress bar fills in small steps through delayed callbacks on
 * the main thread. When it reaches its maximum it is hidden, and a bar whose color comes from the
 * background color is shown in its place.
 */
package com.veltano.live.butterfly.prefitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltano.live.butterfly.R;
import com.veltano.live.butterfly.tools.ColorTool;

public class PickupPreference extends Preference {
    
    private int mBgColor = Color.WHITE;
    private Bitmap mIcon = null;
    
    public PickupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Both attributes are read with a null namespace, so the XML must give "background" and
        // "imgRes" without a prefix. When they are absent, the row falls back to white and no
        // icon.
        mBgColor = attrs.getAttributeIntValue(null, "background", Color.WHITE);

        int imgRes = attrs.getAttributeResourceValue(null, "imgRes", -1);
        // -1 means no image resource was given. The bitmap is decoded once here and reused for
        // every view this preference creates.
        if(imgRes != -1){
            mIcon = BitmapFactory.decodeResource(context.getResources(), imgRes);
        }
        
    }

    /**
     * This constructor and the three-argument one read no attributes, so mBgColor stays white and
     * no icon is shown.
     */
    public PickupPreference(Context context) {
        super(context);
    }
    public PickupPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    } 

    
    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.pickup_pref, null);

        // タイトル
        CharSequence title = getTitle();
        if(title!=null){
            TextView tvTitle = (TextView)view.findViewById(R.id.pickup_pref_title);
            tvTitle.setText(title);
        }
        
        // サマリ
        CharSequence summary = getSummary();
        if(summary!=null){
            TextView tvSummary = (TextView)view.findViewById(R.id.pickup_pref_summary);
            tvSummary.setText(summary);
        }
        
        
        // アイコン
        if(mIcon != null){
            ImageView ivIcon = (ImageView)view.findViewById(R.id.pickup_pref_icon);
            ivIcon.setImageBitmap(mIcon);
        }
        
        // 背景
        LinearLayout layout1 = (LinearLayout)view.findViewById(R.id.pickup_pref_content);
        if(layout1 != null){
            layout1.setBackgroundColor(mBgColor);
        }
        
        final View bar = view.findViewById(R.id.pickup_pref_bar);
        if(bar != null){
            // The bar's color is derived from the background color through ColorTool.scale with a
            // factor of 0.9.
            int newColor = ColorTool.scale(mBgColor, 0.9f);
            bar.setBackgroundColor(newColor);
        }

        final ProgressBar progBar = (ProgressBar)view.findViewById(R.id.pickup_pref_prog);
        progBar.setMax(100);
        progBar.setProgress(0);
        // With a step of 4 and a maximum of 100, the bar reaches the end after 25 ticks about 10
        // ms apart, which is roughly a quarter of a second plus scheduling delay.
        final int STEP = 4;
        final int DELAY_MSEC = 10;
        // The Handler binds to the thread that calls onCreateView, which is the UI thread, so the
        // first tick may touch the views.
        Handler hander = new Handler();
        hander.postDelayed(new Runnable(){
            @Override
            public void run() {
                progBar.setProgress(progBar.getProgress() + STEP);
                // The loop ends as soon as progress reaches the maximum, then swaps the progress
                // bar for the colored bar.
                if(progBar.getMax() <= progBar.getProgress()){
                    progBar.setVisibility(View.GONE);
                    bar.setVisibility(View.VISIBLE);
                }
                else {
                    // The same Runnable reposts itself through the view until the end is reached,
                    // so only one tick is pending at a time.
                    progBar.postDelayed(this, DELAY_MSEC);
                }
            }
        }, DELAY_MSEC);

        return view;
    }

    /**
     * The override has no body, so the superclass binding does not run and all content stays as
     * set in onCreateView.
     */
    @Override
    protected void onBindView(View view) {
    }

}
