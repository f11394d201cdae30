/*
 * Shows emoticon codes in chat text as images. A static block fills a code-to-name map for 36
 * codes, [f00] to [f35]. getSmiledText finds codes with a regex, maps each to a drawable name,
 * looks the name up in Resources and lays an ImageSpan over the code's characters. The public
 * constants hold the same codes, each named after its drawable.
 */
package com.zs.yytMobile.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天表情. 每个表情图片(drawable/f_static_0N)有一个同名的公开静态字段, 其值是该表情在消息文字中的代码;
 * ChatActivity 按图片名反射取代码. getSmiledText 把文字中的代码显示成表情图片.
 */
public class SmileUtil {

    /**
     * Each field name must equal its drawable name. The number after f_static_0 is the code's
     * number without padding, so f_static_010 pairs with [f10].
     */
    public static final String f_static_00 = "[f00]";
    public static final String f_static_01 = "[f01]";
    public static final String f_static_02 = "[f02]";
    public static final String f_static_03 = "[f03]";
    public static final String f_static_04 = "[f04]";
    public static final String f_static_05 = "[f05]";
    public static final String f_static_06 = "[f06]";
    public static final String f_static_07 = "[f07]";
    public static final String f_static_08 = "[f08]";
    public static final String f_static_09 = "[f09]";
    public static final String f_static_010 = "[f10]";
    public static final String f_static_011 = "[f11]";
    public static final String f_static_012 = "[f12]";
    public static final String f_static_013 = "[f13]";
    public static final String f_static_014 = "[f14]";
    public static final String f_static_015 = "[f15]";
    public static final String f_static_016 = "[f16]";
    public static final String f_static_017 = "[f17]";
    public static final String f_static_018 = "[f18]";
    public static final String f_static_019 = "[f19]";
    public static final String f_static_020 = "[f20]";
    public static final String f_static_021 = "[f21]";
    public static final String f_static_022 = "[f22]";
    public static final String f_static_023 = "[f23]";
    public static final String f_static_024 = "[f24]";
    public static final String f_static_025 = "[f25]";
    public static final String f_static_026 = "[f26]";
    public static final String f_static_027 = "[f27]";
    public static final String f_static_028 = "[f28]";
    public static final String f_static_029 = "[f29]";
    public static final String f_static_030 = "[f30]";
    public static final String f_static_031 = "[f31]";
    public static final String f_static_032 = "[f32]";
    public static final String f_static_033 = "[f33]";
    public static final String f_static_034 = "[f34]";
    public static final String f_static_035 = "[f35]";

    /** 表情图片的边长(sp) */
    private static final float SMILE_SIZE_SP = 20f;

    /** 代码 -> 表情图片名 */
    private static final Map<String, String> emoticons = new LinkedHashMap<String, String>();
    /**
     * Requires exactly two digits between [f and ]: [f7] and [f100] never match, and [f99] matches
     * but has no map entry.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("\\[f\\d{2}\\]");

    static {
        // Keys use two-digit padding and names do not, matching the constants: i = 5 gives [f05]
        // -> f_static_05, and i = 10 gives [f10] -> f_static_010.
        for (int i = 0; i <= 35; i++) {
            emoticons.put(String.format("[f%02d]", i), "f_static_0" + i);
        }
    }

    /** 该文字是不是一个表情代码 */
    public static boolean containsKey(String key) {
        // Only an exact code returns true; text holding a code among other characters returns
        // false.
        return emoticons.containsKey(key);
    }

    /** 把文字中的表情代码显示成表情图片; 没有对应图片的代码保持为文字 */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        // null text gives an empty result instead of an error.
        Spannable spannable = new SpannableString(text == null ? "" : text);
        // Converted once per call so every image in the message has the same pixel size for the
        // current font scale.
        int size = Util.sp2px(context, SMILE_SIZE_SP);
        Matcher matcher = CODE_PATTERN.matcher(spannable);
        // Spans are set on the Spannable the matcher is reading; spans leave the characters
        // unchanged, so later match positions stay valid.
        while (matcher.find()) {
            String name = emoticons.get(matcher.group());
            if (name == null) continue;
            int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            // getIdentifier returns 0 when the app has no drawable of that name, and such a code
            // stays as text.
            if (resId == 0) continue;
            Drawable drawable = context.getResources().getDrawable(resId);
            // ImageSpan draws the drawable within its bounds, so they are set here to the square
            // emoticon size.
            drawable.setBounds(0, 0, size, size);
            // ALIGN_BOTTOM aligns the image with the line's bottom. EXCLUSIVE_EXCLUSIVE keeps text
            // typed at either edge out of the span.
            spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                    matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
