package com.zs.yytMobile.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.Locale;

import payservice.PaymentClient;

/**
 * 支付工具: 把订单交给支付服务, 结果发回调用方的 Handler
 */
public class PayUtils {

    /** 支付结果消息, obj 为支付服务的结果字符串, arg1 为 payid, arg2 为 mid */
    private static final int MSG_PAY_RESULT = 17895697;

    /**
     * 发起支付. 支付服务在后台线程作答, 之后 handler 收到 MSG_PAY_RESULT
     *
     * @param subject 订单标题
     * @param money   金额(元)
     * @param payid   支付记录id
     * @param mid     问诊记录id
     */
    public static void pay(Activity activity, final Handler handler, String subject, float money,
                           final int payid, final int mid) {
        final String orderInfo = getOrderInfo(subject, money, payid, mid);
        new Thread() {
            @Override
            public void run() {
                String result = PaymentClient.pay(orderInfo);
                Message msg = handler.obtainMessage(MSG_PAY_RESULT, payid, mid, result);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 订单信息: tradeOrder={payid_mid};subject={...};money={0.00}
     */
    private static String getOrderInfo(String subject, float money, int payid, int mid) {
        return "tradeOrder={" + payid + "_" + mid + "};subject={" + subject + "};money={"
                + String.format(Locale.US, "%.2f", money) + "}";
    }
}
