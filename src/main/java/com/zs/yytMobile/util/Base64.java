package com.zs.yytMobile.util;

/**
 * Base64 编码(标准字母表, 不换行), AesTool 用它把密文转成文字
 */
public class Base64 {

    /** 字节编码为 Base64 文字 */
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /** Base64 文字解码为字节 */
    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
