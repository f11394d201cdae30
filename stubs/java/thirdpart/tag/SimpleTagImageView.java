/*
 * Stand-in for the SimpleTagImageView library (thirdpart.tag): an ImageView that draws a tag, a
 * coloured band with a word, across its top left corner. The app uses it only for the sample
 * licence pictures and sets no tag attributes, so the word is a fixed "示例" (sample).
 */
package thirdpart.tag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleTagImageView extends ImageView {

    private static final String TAG_TEXT = "示例";

    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path band = new Path();

    public SimpleTagImageView(Context context) {
        this(context, null);
    }

    public SimpleTagImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleTagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        bandPaint.setColor(Color.parseColor("#82d997"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(13 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float start = 20 * density;
        float width = 22 * density;
        // A band across the corner, from (start, 0)-(0, start) out to (start + width, 0)-(0, start + width).
        band.reset();
        band.moveTo(start, 0);
        band.lineTo(start + width, 0);
        band.lineTo(0, start + width);
        band.lineTo(0, start);
        band.close();
        canvas.drawPath(band, bandPaint);
        float middle = start + width / 2;
        canvas.save();
        canvas.rotate(-45, middle / 2, middle / 2);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        canvas.drawText(TAG_TEXT, middle / 2, middle / 2 - (metrics.ascent + metrics.descent) / 2, textPaint);
        canvas.restore();
    }
}
