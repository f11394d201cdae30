/*
 * TextView that first erases, from whatever lies beneath it, the area covered by four diagonally
 * offset copies of itself, then draws itself normally twice on top. This leaves a cut-out outline
 * about one pixel wide around the text.
 */
package com.zs.yytMobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypeFaceTextView extends TextView {

    /**
     * text must be non-null, since toString is called on it.
     */
    @Override
    public void setText(CharSequence text,
                        BufferType type) {
        // Text is converted to a plain string, so spans are dropped.
        super.setText(text.toString(), type);
    }

    public TypeFaceTextView(Context context) {
        super(context);
    }

    public TypeFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor, the one layout inflation uses, turns off the drawing cache.
        setDrawingCacheEnabled(false);
    }

    public TypeFaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static final Paint BLACK_BORDER_PAINT = getWhiteBorderPaint();

    private static Paint getWhiteBorderPaint() {
        return new Paint(Color.WHITE);
    }

    static {
        // DST_OUT makes the layer, when it is restored, clear the pixels beneath it wherever the
        // layer is opaque.
        BLACK_BORDER_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    private static final int BORDER_WIDTH = 1;

    @Override
    public void draw(final Canvas canvas) {
        // 13 = matrix, alpha-layer and full-color-layer save flags
        canvas.saveLayer(null, BLACK_BORDER_PAINT, 13);
        // The translations accumulate, giving offsets (-1,-1), then (1,-1), (1,1) and (-1,1), four
        // diagonal copies.
        drawBackground(canvas, -BORDER_WIDTH, -BORDER_WIDTH);
        drawBackground(canvas, BORDER_WIDTH * 2, 0);
        drawBackground(canvas, 0, BORDER_WIDTH * 2);
        drawBackground(canvas, -BORDER_WIDTH * 2, 0);
        // Restore composites the layer with the erasing paint and also undoes the translations
        // before the normal draws.
        canvas.restore();
        final int size_m = 2;
        for (int i = 0; i < size_m; i++) {
            super.draw(canvas);
        }
    }

    private void drawBackground(final Canvas canvas, final int aDX, final int aDY) {
        canvas.translate(aDX, aDY);
        super.draw(canvas);
    }

}
