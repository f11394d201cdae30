/*
 * Draws the text it spans with a set color, background color and size by writing them into the
 * paint in updateDrawState.
 */
package com.zs.yytMobile.util;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class TextColorSpan extends CharacterStyle {
    /**
     * Defaults used when a constructor leaves a field unset: opaque white text, a background of 0
     * (fully transparent ARGB) and size 36, which setTextSize reads as pixels.
     */
    private int textColor = 0xffffffff;
    private int textBackgroundColor = 0;
    private int textSize = 36;

    public TextColorSpan(int textSize) {
        this.textSize = textSize;
    }

    public TextColorSpan(int textColor, int textBackgroundColor) {
        this.textColor = textColor;
        this.textBackgroundColor = textBackgroundColor;
    }

    public TextColorSpan(int textColor, int textBackgroundColor, int textSize) {
        this.textColor = textColor;
        this.textBackgroundColor = textBackgroundColor;
        this.textSize = textSize;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.bgColor = textBackgroundColor;
        tp.setColor(textColor);
        tp.setTextSize(textSize);
    }
}
