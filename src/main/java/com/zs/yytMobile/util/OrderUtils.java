/*
 * After a payment, tells the server that the consultation payment went through. It sends the
 * user's id, phone number and token with the payment and consultation ids. The HTTP callbacks sort
 * the outcome into one of two empty messages for the caller's Handler. The message codes are
 * private, so the receiving Handler has to compare against the same values.
 */
package com.zs.yytMobile.util;

import android.content.Context;
import android.os.Handler;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zs.yytMobile.bean.UserBean;

import org.apache.http.Header;

/**
 * 订单工具: 向服务器确认已支付的订单
 */
public class OrderUtils {

    /** 服务器已确认支付 */
    private static final int MSG_CONFIRM_SUCCESS = 35791394;
    /** 确认失败 (服务器拒绝或网络错误) */
    private static final int MSG_CONFIRM_FAILURE = 53687091;

    /**
     * 支付成功后通知服务器, 结果发给 handler: MSG_CONFIRM_SUCCESS 或 MSG_CONFIRM_FAILURE
     *
     * @param payid 支付记录id
     * @param mid   问诊记录id
     */
    public static void confirmPayed(Context context, UserBean user, int payid, int mid, final Handler handler) {
        RequestParams params = new RequestParams();
        // user must not be null, since its fields are read here with no check.
        params.put("userid", user.getUserid());
        params.put("phonenumber", user.getPhonenumber());
        params.put("token", user.getToken());
        params.put("payid", payid);
        params.put("mid", mid);
        HttpUtil.post(context, "interf/consultdoctor/consultdoctorAction!confirmPayed.a", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // Success needs a non-empty body whose resultCode is 0. A missing or
                        // non-integer resultCode reads as -1 from JsonUtil and counts as failure.
                        if (!Util.isEmpty(responseString)
                                && JsonUtil.getNoteInt(responseString, "resultCode") == 0) {
                            handler.sendEmptyMessage(MSG_CONFIRM_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(MSG_CONFIRM_FAILURE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        // Network errors and failing HTTP statuses send the same message as a
                        // server refusal, so the Handler cannot tell them apart.
                        handler.sendEmptyMessage(MSG_CONFIRM_FAILURE);
                    }
                });
    }
}
