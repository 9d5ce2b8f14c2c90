/*
 * Posts a request key to the server's geo-IP page and reads the reply as text. A reply that holds
 * the result header but not "JP, Japan" calls setIsNotJapan on the activity. Any other reply,
 * including the "" produced on failure, is only logged, so the buy button stays hidden.
 */
package jp.co.pelleno.blanksheets.http;

import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

import jp.co.pelleno.blanksheets.MemoListActivity;
import jp.co.pelleno.blanksheets.Util;

public class HttpGeoIp extends HttpBase{

    final private String RET_HEADER = "GeoIP Country Edition:";

    private MemoListActivity act;

    public HttpGeoIp(Handler handler,MemoListActivity act) {
        super(handler);

        // Built from Util.URL_BASE, so the URL_BASE system property also redirects this request.
        final String URL =  Util.URL_BASE + "geoip/geoip_stand_alone.php";//本番

        HashMap<String,String> params = new HashMap<>();
        final String IPADDRESS_GET_KEY = "YOUR_IPADDRESS_GET_KEY";
        params.put("ipaddress_get_key",IPADDRESS_GET_KEY);
        setUrlAndParams(URL,params);

        this.act = act;
    }

    @Override
    protected void postHttp(String result) {

        Log.d("HttpGeoIp_result",result);

            // Replies without the header are treated as errors and leave the activity's flags
            // unchanged.
            if (result.length() >= RET_HEADER.length() &&
                    result.contains(RET_HEADER)) {
                //結果が正しく返ってきたら国を判定

                if (result.contains("JP, Japan")) {
                    Log.d("HttpGeoIp_isJapan", "true");
                } else {
                    // Runs on the main thread through the handler, so it may change the activity's
                    // views.
                    act.setIsNotJapan();
                    Log.d("HttpGeoIp_isJapan", "false");
                }
            } else {
                Log.d("HttpGeoIp_isJapan", "error");
            }

    }
}
