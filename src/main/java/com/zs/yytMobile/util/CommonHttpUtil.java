/*
 * Wraps two server calls made through HttpUtil.post. queryDrug sends a scanned barcode, reads the
 * reply as XML into DrugsBean objects and opens WebCommonActivity for the first drug. It shows the
 * same green snackbar when the request fails, when the body is empty or when parsing fails.
 * registerToHuanxin asks the server to create an IM account for the user and only logs the reply.
 * Both handlers override parseResponse to return null, so their callbacks work from the raw
 * response text alone.
 */
package com.zs.yytMobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.BaseActivity;
import com.zs.yytMobile.activity.BaseFragmentActivity;
import com.zs.yytMobile.activity.WebCommonActivity;
import com.zs.yytMobile.bean.DrugsBean;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.util.log.Logger;

import java.util.Collection;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class CommonHttpUtil {

    /**
     * 查询药品信息并扫描显示
     *
     * @param context     上下文
     * @param scan_result 扫描出的药品条形码
     */
    public static void queryDrug(final Activity context, String scan_result) {

        RequestParams params = new RequestParams();
        params.put("druginfo.drugbarcode", scan_result);
        HttpUtil.post(context, "/interf/queryXML/queryXML!queryDruginfo.a", params, new BaseJsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {

                // The two activity base classes are checked separately. A context of neither type
                // skips closing the wait indicator, and both success and failure run this check
                // first.
                if (context instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) context).closeWait();
                }
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).closeWait();
                }
                // Although the parameter is named JSON, the body is parsed as XML below. A null or
                // empty body is treated as a barcode the server does not know.
                if (rawJsonResponse == null || rawJsonResponse.equals("")) {

                    // The message says the drug was not found in the online database and should be
                    // used with caution.
                    SnackbarManager.show(Snackbar.with(context).text("联网数据库中未找到该药品，请谨慎使用.")
                            .textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
                } else {
                    try {

                        XStream xstream = new XStream();
                        // The security setup starts by denying every type. It then allows null,
                        // primitives, any Collection, String and every class in DrugsBean's
                        // package. Any other type named in the XML makes fromXML throw, which
                        // lands in the catch below.
                        xstream.addPermission(NoTypePermission.NONE);
                        xstream.addPermission(NullPermission.NULL);
                        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
                        xstream.allowTypeHierarchy(Collection.class);
                        xstream.allowTypes(new Class[]{String.class});
                        xstream.allowTypesByWildcard(new String[]{DrugsBean.class.getPackage().getName() + ".*"});
                        // Maps the element name DrugsBean to the bean class, so the reply's root
                        // is read as a collection of DrugsBean elements.
                        xstream.alias("DrugsBean", DrugsBean.class);
                        @SuppressWarnings("rawtypes")
                        List bs = (List) xstream.fromXML(rawJsonResponse);
                        // Only the first bean is used. An empty list throws
                        // IndexOutOfBoundsException and a non-list root throws ClassCastException,
                        // and both are caught below.
                        DrugsBean bean = (DrugsBean) bs.get(0);
                        int drugid = bean.getDrugid();
                        Intent intent = new Intent(context, WebCommonActivity.class);
                        // The drug id is passed as a String extra, e.g. 1024 becomes "1024",
                        // together with a custom action string on the intent.
                        intent.putExtra("drugid", "" + drugid);
                        intent.setAction("com.zs.yytMobile.activity.drugs");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // Any parse or lookup error shows the same not-found message as an empty
                        // reply.
                        e.printStackTrace();
                        SnackbarManager.show(Snackbar.with(context).text("联网数据库中未找到该药品，请谨慎使用.")
                                .textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {

                if (context instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) context).closeWait();
                }
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).closeWait();
                }
                // Network and HTTP errors show the same not-found message, so the user cannot tell
                // them apart from an unknown barcode.
                SnackbarManager.show(Snackbar.with(context).text("联网数据库中未找到该药品，请谨慎使用.")
                        .textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {

                // Returning null skips the handler's own parsing, so the response and
                // errorResponse arguments in the callbacks above are always null.
                return null;
            }
        });
    }

    /**
     * Asks the server to create an Easemob account for the user. userid and token go along with
     * the request, and the user id is sent as both the IM user name and the password.
     */
    public static void registerToHuanxin(Context context, UserBean userBean) {

        RequestParams params = new RequestParams();
        params.put("userid", userBean.getUserid());
        params.put("token", userBean.getToken());
        params.put("userInfo.username", userBean.getUserid());
        params.put("userInfo.passwd", userBean.getUserid());
        HttpUtil.post(context, "interf/user/userAction!regEasemobAccount.a", params, new BaseJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {

                // The outcome is only logged; nothing is retried or reported back to the caller.
                Logger.e(rawJsonResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {

                Logger.e(rawJsonData);
            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return null;
            }
        });
    }
}
