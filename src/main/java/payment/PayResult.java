/*
 * Parses a payment result string of the form key={value};key={value} into its resultStatus,
 * result, memo and tradeOrder fields, which the getters then return. For example,
 * "resultStatus={9000};memo={};result={a}" gives "9000", "" and "a", and tradeOrder stays null.
 */
package payment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付结果: 解析支付服务返回的 resultStatus={...};memo={...};result={...};tradeOrder={...}
 */
public class PayResult {

    // 值在 "{" 与 "}" 之间, 到下一个 ";键={" 或末尾为止
    private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)");

    private String resultStatus;
    private String result;
    private String memo;
    private String tradeOrder;

    public PayResult(String rawResult) {
        // A null input leaves all four fields null instead of failing.
        if (rawResult == null) {
            return;
        }
        Matcher matcher = ITEM.matcher(rawResult);
        // Keys other than the four known ones are skipped. If a key repeats, the last match wins,
        // because each match overwrites the field.
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group(2);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            } else if (key.equals("memo")) {
                memo = value;
            } else if (key.equals("tradeOrder")) {
                tradeOrder = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    public String getTradeOrder() {
        return tradeOrder;
    }

}
