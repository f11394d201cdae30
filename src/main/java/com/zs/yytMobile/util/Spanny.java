/*
 * Wraps text in a SpannableString with one CharacterStyle over a clamped range; spanText passes
 * the text length as end, so both methods share the same null handling and clamping.
 */
package com.zs.yytMobile.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;

/**
 * 给一段文字的一部分加上样式
 */
public class Spanny {

    /** 从 start 到末尾加上 span */
    public static Spannable spanText(String text, int start, CharacterStyle span) {
        return spanTextWithEnd(text, start, text == null ? 0 : text.length(), span);
    }

    /** 在 [start, end) 上加上 span; 超出文字的范围截到文字以内 */
    public static Spannable spanTextWithEnd(String text, int start, int end, CharacterStyle span) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        int length = spannable.length();
        // Clamping keeps 0 <= s <= e <= length; e.g. "abc" with start 5 and end 9 gives s = e = 3,
        // an empty span at the end.
        int s = Math.max(0, Math.min(start, length));
        int e = Math.max(s, Math.min(end, length));
        spannable.setSpan(span, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
