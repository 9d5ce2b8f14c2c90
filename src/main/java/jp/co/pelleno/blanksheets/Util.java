/*
 * Holds shared constants (server base URL, editor extra keys, the new-sheet marker, result codes)
 * and static helpers that hide or load the banner ad in a given Activity.
 */
package jp.co.pelleno.blanksheets;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Util {

    //== URL BASE (the system property URL_BASE points it elsewhere, such as at a server on this machine)
    public static final String URL_BASE = System.getProperty("URL_BASE", "https://blanksheets.example/");

    //== MEMO ACT 用のパラメータ名など
    public static final String EXTRA_SEQ_NUM = "EXTRA_SEQ_NUM";
    public static final String EXTRA_CHANGE_FLAG = "EXTRA_CHANGE_FLAG";

    //== 新規作成のSeqNum固定値
    public static final int SEQ_NUM_NEW = -999;

    /**
     * Result codes for an editor result, distinct from each other.
     */
    public static final int RESULT_CODE_CHANGED = 1;
    public static final int RESULT_CODE_NOT_CHANGED = 2;

    /**
     * Hides the whole ad container with GONE, so it also takes no layout space.
     */
    public static void BlockAd(Activity act){
        act.findViewById(R.id.fl_parent_of_ad).setVisibility(View.GONE);
    }

    private static void initAdmobBanner(Activity act) {

        AdView mAdView = act.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Loads a banner using a default request with no extra targeting.
        mAdView.loadAd(adRequest);
    }

    /**
     * Public entry point; it only delegates to initAdmobBanner.
     */
    public static void dispAdmobAd(Activity act){
        initAdmobBanner(act);
    }

}
