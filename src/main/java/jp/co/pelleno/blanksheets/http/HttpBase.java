/*
 * Base for one-shot HTTP calls: a subclass calls setUrlAndParams, then doPost or doGet. That
 * method runs the request on a new thread and gives the response body to postHttp on the thread of
 * the Handler passed in. Response lines are joined with no separators, and any IOException yields
 * "" instead. Each call starts its own thread and writes only to a local buffer, so calls do not
 * share results.
 */
package jp.co.pelleno.blanksheets.http;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class HttpBase {


    /**
     * postHttp runs on this Handler's thread; one made on the main thread allows UI updates there.
     */
    private Handler handler;

    /**
     * Receives the joined body, or "" after an IOException.
     */
    protected abstract void postHttp(String result);

    private URL url;
    private String params;

    public HttpBase(Handler handler) {
        this.handler = handler;
    }

    /**
     * Builds key=value pairs joined by "&", e.g. {a=1, b=2} gives "a=1&b=2" (HashMap order is not
     * fixed); keys and values are written as given.
     */
    protected void setUrlAndParams(String url, HashMap<String,String> params){

        // A malformed URL is swallowed, leaving this.url at its previous value.
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {}

        StringBuilder builder = new StringBuilder();
        // A null map yields an empty body string.
        if(params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Puts "&" before every pair except the first.
                if (builder.length() > 0) {
                    builder.append("&");
                }
                builder.append(param.getKey());
                builder.append("=");
                builder.append(param.getValue());
            }
        }

        this.params = builder.toString();
    }

    public void doPost() {

        // Filled by the worker thread before it posts, and read only afterwards in the posted
        // Runnable.
        final StringBuilder ret = new StringBuilder();
        new Thread(new Runnable() {
            public void run() {

                HttpURLConnection conn = null;
                PrintStream ps = null;
                InputStream is = null;
                BufferedReader br = null;

                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST"); // HTTP メソッド
                    conn.setDoOutput(true); // 書き込むことを許可 URL 接続に出力を使用するか否か
                    conn.setDoInput(true); // 読み込むことを許可 URL 接続に入力を使用するか否か
                    conn.setUseCaches(false); // キャッシュしない
                    conn.connect();
                    // The parameter string is sent as the raw request body.
                    OutputStream os = conn.getOutputStream();
                    ps = new PrintStream(os);

                    ps.print(params);
                    ps.flush();

                    is = new BufferedInputStream(conn.getInputStream());

                    br = new BufferedReader(new InputStreamReader(is));
                    // readLine drops line terminators, so "a\nb" arrives in postHttp as "ab".
                    String str = br.readLine();
                    while (str != null) {
                        ret.append(str);
                        str = br.readLine();
                    }

                } catch (IOException e) {
                    // A failed request hands on "", never part of a body.
                    ret.setLength(0);
                } finally {
                    // Each resource is closed on its own, and close failures are ignored.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (ps != null) {
                        ps.close();
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }

                // Posted on success and on IOException alike; a failure arrives as "".
                handler.post(new Runnable() {
                    public void run() {
                        postHttp(ret.toString());
                    }
                });
            }
        }).start();
    }

    /**
     * Same flow as doPost, but with GET and no request body, so params is not sent.
     */
    public void doGet() {

        final StringBuilder ret = new StringBuilder();
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                BufferedReader br = null;

                try {
                    conn = (HttpURLConnection)url.openConnection();
                    conn.setRequestMethod("GET"); // HTTP メソッド
                    conn.connect();

                    is = new BufferedInputStream(conn.getInputStream());

                    br = new BufferedReader(new InputStreamReader(is));
                    String str = br.readLine();
                    while(str != null)
                    {
                        ret.append(str);
                        str = br.readLine();
                    }

                } catch (IOException e) {
                    // Discards any partly read body, so a failure arrives as "".
                    ret.setLength(0);
                } finally {
                    if(conn != null) conn.disconnect();
                    if(is != null) try { is.close(); } catch (IOException e) { }
                    if(br != null) try {br.close();} catch (IOException e) { }
                }

                // Posted on success and on failure alike.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        postHttp(ret.toString());
                    }
                });
            }
        }).start();
    }


}
