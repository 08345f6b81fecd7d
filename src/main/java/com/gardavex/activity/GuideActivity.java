/*
 * Shows a first-run guide: a swipeable banner of drawable pages named guide0, guide1 and so on,
 * themed from the app config. When there is no config, the config has zero pages, or the
 * "isOpened" flag in the "ccdefault" preferences is already set, it goes straight to MainActivity
 * and finishes. Otherwise the last page and the enter button both call finishGuide, which sets
 * that flag and opens MainActivity, so the guide keeps appearing until it is completed once.
 * SplashActivity reads the same flag to decide whether to open this screen at all.
 */
package com.gardavex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.b;

import com.gardavex.MainApplication;
import com.gardavex.model.AppConfig;
import com.gardavex.view.ViewUtils;
import com.gwaqw.qhqhw.R;
import com.qmuiteam.qmui.c.i;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    /**
     * Holds one ImageView per guide page; only assigned when the guide is actually shown.
     */
    private BGABanner banner;


    private Button enterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBase();
        setContentView(R.layout.activity_guide);
        i.a(this);



        View rootView = findViewById(R.id.rootView);
        AppConfig appConfig = MainApplication.getConfig();
        // The background color must be a string Color.parseColor accepts, such as "#RRGGBB"; when
        // it is missing, the layout's own background stays.
        if (appConfig != null && !TextUtils.isEmpty(appConfig.getGuideBackgroundColor())) {

            rootView.setBackgroundColor(Color.parseColor(appConfig.getGuideBackgroundColor()));

            if (!TextUtils.isEmpty(appConfig.getGuideBackgroundColor())) {

                // Only modes 0 and 1 change the status bar; any other value leaves it as it is.
                switch (appConfig.getGuideStatusBarMode()) {
                    case 0:
                        i.c(GuideActivity.this);
                        break;
                    case 1:
                        i.b(GuideActivity.this);
                        break;
                }
            }
        }



        // A null config counts as zero pages, which also makes appConfig non-null wherever a
        // positive count is used below.
        int guidePageCount = appConfig == null ? 0 : appConfig.getGuidePageCount();



        // Skips the guide entirely and finishes, so Back does not return to this screen.
        if(MainApplication.getConfig() == null || guidePageCount == 0) {
            startActivity(new Intent(GuideActivity.this, MainActivity.class));
            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            finish();
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("ccdefault", MODE_PRIVATE);
            boolean isOpened = sharedPreferences.getBoolean("isOpened",false);

            if(isOpened){//如果已经打开过了
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                finish();
            } else {
                banner = findViewById(R.id.banner_guide_content);
                enterButton = findViewById(R.id.btn_guide_enter);

                GradientDrawable gd = new GradientDrawable();

                // Rounded 20dp shape; with a config it also gets a 1dp stroke in the button color
                // and a fixed fill, without one only the corner radius is set.
                gd.setCornerRadius(ViewUtils.dpToPx(20.0F));
                if (appConfig != null) {

                    if (!TextUtils.isEmpty(appConfig.getGuideButtonColor())) {
                        gd.setStroke(ViewUtils.dpToPx(1.0F), Color.parseColor(appConfig.getGuideButtonColor()));
                    }
                    gd.setColor(Color.parseColor("#2f8fe7"));
                    if (!TextUtils.isEmpty(appConfig.getGuideButtonColor())) {
                        enterButton.setTextColor(Color.parseColor(appConfig.getGuideButtonColor()));
                    }
                }
                enterButton.setBackgroundDrawable(gd);
                List<View> views = new ArrayList<>();

                // Pages are looked up by resource name, so a count of 3 loads drawables guide0,
                // guide1 and guide2.
                for (int i = 0; i < guidePageCount; i++) {
                    ImageView imageView = b.a(this, getResources().getIdentifier("guide" + i, "drawable", this.getPackageName()));
                    // only the last page finishes the guide when tapped
                    if (i == guidePageCount - 1) {

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finishGuide();
                            }
                        });
                    }

                    views.add(imageView);
                }

                banner.setData(views);


                banner.setOnPageChangeListener(new ViewPager.e() {
                    @Override
                    public void a(int position, float fractionFromCurrentPage, int positionOffsetPixels) {

                    }

                    @Override
                    public void b(int position) {
                        // The enter button appears only on the last page and only if the config
                        // allows it; with a count of 3 that is position 2.
                        enterButton.setVisibility(position == guidePageCount - 1 && appConfig.isGuideButtonShown() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void a(int state) {

                    }
                });



                enterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishGuide();
                    }
                });




            }
        }

    }

    /**
     * Runs the same completion step as the enter button and the last page.
     */
    public void start(View view) {
        finishGuide();
    }

    private void finishGuide() {



        // Setting "isOpened" here is what makes later launches skip the guide, both in onCreate
        // above and in SplashActivity.navigateNext.
        SharedPreferences sharedPreferences = getSharedPreferences("ccdefault", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isOpened", true);
        editor.apply();

        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        finish();
    }
}
