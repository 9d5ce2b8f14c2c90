/*
 * Stores one flag in private SharedPreferences: set to true once the no-ad item is bought and read
 * with false as default. This class has no way to clear it.
 */
package jp.co.pelleno.blanksheets;

import android.content.Context;
import android.content.SharedPreferences;

public class DataManager {
    private final String SK_BOUGHT_NO_AD = "SK_BOUGHT_NO_AD";
    private final String PREF_NAME_FIRST = "PREF_NAME_FIRST";

    private SharedPreferences pref;

    public DataManager(Context context){
        pref = context.getSharedPreferences(PREF_NAME_FIRST, Context.MODE_PRIVATE);
    }

    public void setHaveBoughtNoAd(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SK_BOUGHT_NO_AD, true);
        // commit writes synchronously.
        editor.commit();
    }

    public boolean haveBoughtNoAd(){
        return pref.getBoolean(SK_BOUGHT_NO_AD, false);
    }
}
