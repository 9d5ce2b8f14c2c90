// Stand-in for the ad service's banner view, which is not served here: no ads are fetched.
// loadAd fills the slot with a plain, solid placeholder banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(0xFF90A4AE);
    }
}
