// Stand-in for the payment service's client (billing; not available here). It takes no money and
// always answers unpaid. Only test code may plug in an Answerer that gives another answer.
package payservice;

/**
 * 支付服务: 提交订单, 得到支付结果字符串
 * resultStatus={...};memo={...};result={...};tradeOrder={...}
 */
public class PaymentClient {

    /**
     * 代替支付服务作答, 只供测试代码设置
     */
    public interface Answerer {
        String answer(String orderInfo);
    }

    private static volatile Answerer answerer;

    public static void setAnswerer(Answerer answerer) {
        PaymentClient.answerer = answerer;
    }

    /**
     * 提交订单并等待结果 (阻塞, 不要在主线程调用). 没有支付服务, 所以答未支付 (6001)
     */
    public static String pay(String orderInfo) {
        Answerer current = answerer;
        if (current != null) {
            return current.answer(orderInfo);
        }
        return "resultStatus={6001};memo={未支付};result={};tradeOrder={}";
    }
}
