/*
 * Holds one shared AsyncHttpClient that every request made through this class uses, with a fixed
 * pool of three threads and a 20 s timeout. Relative paths are joined to a base URL read from a
 * system property, while the binary get uses its URL unchanged. The bean-list post parses the
 * reply on the same executor and reports through an Android Handler: what 0 for any failure or
 * empty result, and what 1 with the parsed list as obj. Requests can be cancelled all at once or
 * by the Context they were started with.
 */
package com.zs.yytMobile.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class HttpUtil {
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * This pool runs both the client's requests and the post-processing Runnables below, so at
     * most three such tasks run at the same time.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(3);

    static {
        client.setTimeout(20000);
        client.setThreadPool(executorService);
        // Failed requests are retried up to 3 times, waiting 1000 ms between attempts.
        client.setMaxRetriesAndTimeout(3, 1000);
    }

    public static void get(Context context, String url, TextHttpResponseHandler responseHandler) {
        client.get(context, getAbsoluteUrl(url), responseHandler);
    }

    /**
     * Unlike the text get, uString is used unchanged, so it must already be an absolute URL.
     */
    public static void get(Context context, String uString, BinaryHttpResponseHandler bHandler) {
        client.get(context, uString, bHandler);
    }

    public static void post(Context context, String url, RequestParams params, TextHttpResponseHandler responseHandler) {

        client.post(context, getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * sb_whole and sb_part are only appended to, never reset. sb_whole receives the whole reply
     * and sb_part the extracted list JSON, so sb_part must start empty for the length check below
     * to hold.
     */
    public static void post(Context context, String url, RequestParams params, final Class beanClazz,
                            final Handler handler, final StringBuilder sb_whole, final StringBuilder sb_part, final String tag) {
        client.post(context, getAbsoluteUrl(url), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // Failure is also routed through the executor. The Handler then receives what 0 on
                // its own thread.
                executorService.execute(new Runnable() {

                    @Override
                    public void run() {

                        handler.sendEmptyMessage(0);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final String responseString) {

                executorService.execute(new Runnable() {

                    @Override
                    public void run() {

                        if (responseString == null || responseString.equals("")) {

                            handler.sendEmptyMessage(0);
                        } else {
                            // Only resultCode 0 goes on to extract the list; any other code sends
                            // what 0.
                            int code = JsonUtil.getNoteInt(responseString, "resultCode");

                            if (code == 0) {

                                sb_whole.append(responseString);
                                // The tag 药品 (drug) reads drugList from resultObj; any other tag
                                // reads schemeList.
                                if (tag.equals("药品")) {

                                    sb_part.append(JsonUtil.getNoteJson(JsonUtil.getNoteJson(responseString, "resultObj"), "drugList"));
                                } else {

                                    sb_part.append(JsonUtil.getNoteJson(JsonUtil.getNoteJson(responseString, "resultObj"), "schemeList"));
                                }
                                // Two characters or fewer counts as an empty list. For example,
                                // "[]" has length 2, so it yields what 0 rather than an empty bean
                                // list.
                                if (sb_part.length() <= 2) {

                                    handler.sendEmptyMessage(0);
                                } else {

                                    @SuppressWarnings("unchecked")
                                    List<? extends Class> drugBeans = JsonUtil.jsonString2Beans(sb_part.toString(), beanClazz);

                                    // Sends what 1 with the list as obj; Message.obtain takes a
                                    // message from the shared pool.
                                    Message.obtain(handler, 1, drugBeans).sendToTarget();
                                }
                            } else {

                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                });
            }
        });
    }

    public static void post(Context context, String url, StringEntity stringEntity, BaseJsonHttpResponseHandler responseHandler) {
        // The entity is sent as the request body with the content type application/json.
        client.post(context, getAbsoluteUrl(url), stringEntity, "application/json", responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // The property is read on every call, so changing yyt.server affects later requests, and a
        // built-in default base is used when it is unset. The base and the relative path are
        // concatenated with no separator added.
        final String MIAN_URL = System.getProperty("yyt.server", "http://www.api.example/web/");
        return MIAN_URL + relativeUrl;
    }

    public static void cancelAllHttpRequests(boolean mayInterruptIfRunning) {
        client.cancelAllRequests(mayInterruptIfRunning);
    }

    /**
     * Cancels only the requests that were started with this same Context.
     */
    public static void cancelHttpRequests(Context context, boolean mayInterruptIfRunning) {
        client.cancelRequests(context, mayInterruptIfRunning);
    }
}
