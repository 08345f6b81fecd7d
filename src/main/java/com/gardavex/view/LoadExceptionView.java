/*
 * Builds an exception screen whose layout is picked from the device orientation at construction
 * time: the landscape layout in landscape, the portrait layout otherwise. The one- and
 * two-argument constructors pass null attributes and a zero style down to the three-argument one.
 * That constructor inflates the chosen layout, adds it as a child, then looks up the image and
 * text children into fields. Nothing in the class sets content on those views after the lookup.
 */
package com.gardavex.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gwaqw.qhqhw.R;

public class LoadExceptionView extends RelativeLayout{

    private Context context;
    public static int firstType = 1;
    public static int secondType = 2;

    private ImageView enbraseImage,illegalImage;
    private TextView illegalDescription,illegalDescription2,dafuDomain;

    public LoadExceptionView(Context context) {
        this(context,null);
    }

    public LoadExceptionView(Context context,AttributeSet attributeSet) {
        this(context,attributeSet,0);
    }

    public LoadExceptionView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        // Orientation is read only here, so rotating later does not swap the layout on this
        // instance.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            Log.d("hhhhhhhhhhhhhhhhhhhhh","ORIENTATION_LANDSCAPE");
            // Inflating with attachToRoot false applies this layout's parameters without
            // attaching, so addView does the single attach.
            addView(LayoutInflater.from(context).inflate(R.layout.landscape_load_exception_layout,this,false));
        }else {
            Log.d("hhhhhhhhhhhhhhhhhhhhh","ORIENTATION_");
            addView(LayoutInflater.from(context).inflate(R.layout.portrait_load_exception_layout,this,false));
        }
        // Must follow addView, since findViewById searches only children already attached to this
        // view.
        initViews();
        initExtras();
    }

    private void initExtras() {
    }

    private void initViews() {
        enbraseImage = findViewById(R.id.iv_enbrase);
        illegalImage = findViewById(R.id.iv_illegal_image);
        illegalDescription = findViewById(R.id.tv_illegal_description);
        illegalDescription2 = findViewById(R.id.tv_illegal_description2);
        dafuDomain= findViewById(R.id.tv_dafu_domain);
    }
}
