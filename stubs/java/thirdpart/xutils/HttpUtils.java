/*
 * Stand-in for xUtils' HttpUtils (thirdpart.xutils): here only the file download that the update
 * screen uses (see HttpHandler for what it does).
 */
package thirdpart.xutils;

import java.io.File;

import thirdpart.xutils.http.HttpHandler;
import thirdpart.xutils.http.callback.RequestCallBack;

public class HttpUtils {

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), autoResume, autoRename, callback);
        handler.start();
        return handler;
    }
}
