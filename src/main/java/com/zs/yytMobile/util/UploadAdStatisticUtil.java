/*
 * Sends locally stored, not-yet-uploaded ad statistics to the server as one JSON string. The
 * upload service is stopped when nothing is pending or when the server accepts the batch.
 * UploadAdStatisticData reads and serializes the rows, then calls uploadAdData, which posts them
 * asynchronously. On resultCode 0 the handler clears the stored rows. uploadAdData reads the
 * static app field, so it depends on UploadAdStatisticData having set it first.
 */
package com.zs.yytMobile.util;

import android.content.Context;
import android.content.Intent;

import com.zs.yytMobile.App;
import com.zs.yytMobile.bean.AdStatisticBean;
import com.zs.yytMobile.db.DbAdStatisticData;
import com.zs.yytMobile.service.UploadAdDataService;
import com.zs.yytMobile.util.log.Logger;

import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class UploadAdStatisticUtil {

    private static App app;

    public static void UploadAdStatisticData(final Context context) {
        List<AdStatisticBean> adStatisticBeans = DbAdStatisticData.getNonUploadedAdData(context);
        if (adStatisticBeans.size() > 0) {
            String adoptinfoStr = JsonUtil.toJsonString(adStatisticBeans);
            app = (App) context.getApplicationContext();
            // If serialization gives null or no user is set, nothing is sent and the service is
            // left running.
            if (adoptinfoStr != null && app.userBean != null)
                uploadAdData(adoptinfoStr, context);
        } else
            context.stopService(new Intent(context, UploadAdDataService.class));
    }

    private static void uploadAdData(String adoptinfoStr, final Context context) {
        RequestParams params = new RequestParams();
        params.put("adoptinfoStr", adoptinfoStr);
        // Token and userid are sent only as a pair, and only when the token exists and the id is
        // positive.
        if (app.userBean.getToken() != null && app.userBean.getUserid() > 0) {
            params.put("token", app.userBean.getToken());
            params.put("userid", app.userBean.getUserid());
        }

        HttpUtil.post(context, "/interf/adinterf/adinterf!insertAdoptinfo.a", params, new BaseJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                if (!Util.isEmpty(rawJsonResponse)) {
                    int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    if (code == 0) {
                        Logger.e("上传数据成功");
                        // Stored rows are removed only on success, so after any failure they stay
                        // pending for a later call.
                        DbAdStatisticData.removeAdStatisticData(context);
                        context.stopService(new Intent(context, UploadAdDataService.class));
                    } else
                        Logger.e("上传数据失败");
                } else
                    Logger.e("上传数据失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                Logger.e("上传数据失败");
            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Returning null leaves the parsed response null; onSuccess reads only the raw
                // string.
                return null;
            }
        });
    }
}
