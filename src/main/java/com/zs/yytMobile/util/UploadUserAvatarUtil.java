/*
 * Uploads an avatar as a multipart POST through HttpUtil. parseResponse extracts resultObj from
 * the body, and the handler passes it to onSuccess as imageurl. onSuccess then checks resultCode
 * on the raw body, and on 0 updates the logged-in user and the local user table. Every failure
 * path only logs.
 */
package com.zs.yytMobile.util;

import android.content.Context;

import com.zs.yytMobile.App;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.util.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 上传用户头像
 */
public class UploadUserAvatarUtil {

    /**
     * 把头像文件传到服务器(userAction!pictureUpload: userid, token, 文件 uploadImage). 成功(resultCode 0)时
     * resultObj 为头像在服务器上的新地址, 写入当前用户和本地用户表. 文件为空或不存在时不上传.
     */
    public static void uploadUserAvatar(final Context context, File avatar, final int userid, String token) {
        if (avatar == null || !avatar.exists()) {
            Logger.e("头像文件不存在, 不上传");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("token", token);
        try {
            // RequestParams.put with a File declares FileNotFoundException, which covers a file
            // that disappears after the exists check above.
            params.put("uploadImage", avatar);
        } catch (FileNotFoundException e) {
            Logger.e(e, "头像文件不存在, 不上传");
            return;
        }
        HttpUtil.post(context, "interf/user/userAction!pictureUpload.a", params, new BaseJsonHttpResponseHandler<String>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, String imageurl) {
                // getNoteInt gives -1 for an unparsable body or a missing resultCode, so those
                // cases also count as failure.
                if (JsonUtil.getNoteInt(rawJsonResponse, "resultCode") != 0) {
                    Logger.e("上传头像失败");
                    return;
                }
                App app = App.obtainApp(context);
                // 只更新仍是同一个登录用户的数据
                if (app.userBean != null && app.userBean.getUserid() == userid && !Util.isEmpty(imageurl)) {
                    // Reached only for the same user and a non-empty URL; an empty or missing
                    // resultObj leaves the stored avatar unchanged.
                    app.userBean.setImageurl(imageurl);
                    DbUserData.updateUserData(app.userBean, context);
                }
                Logger.i("上传头像成功");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, String errorResponse) {
                Logger.e("上传头像失败");
            }

            @Override
            protected String parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // A failed request skips body parsing, so onFailure receives null as
                // errorResponse.
                if (isFailure) return null;
                return JsonUtil.getNoteJson(rawJsonData, "resultObj");
            }
        });
    }
}
