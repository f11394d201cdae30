package com.zs.yytMobile.util;

import android.text.Spannable;
import android.text.style.CharacterStyle;

/**
 * 文字样式工具
 */
public class SpanUtil {

    /** 在 [start, end) 上加上 span, 见 {@link Spanny#spanTextWithEnd(String, int, int, CharacterStyle)} */
    public static Spannable spanTextWithEnd(String text, int start, int end, CharacterStyle span) {
        return Spanny.spanTextWithEnd(text, start, end, span);
    }
}
