package com.ywl5320.wlmedia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// Stand-in for the wlmedia player library (not served by the reachable registries): a plain bar.
public class WlSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int bgHeight = 4;
    private boolean round = true;
    private int thumbRadius = 6;
    private double progress;

    public WlSeekBar(Context context) {
        super(context);
    }

    public WlSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBgHeight(int bgHeight) {
        this.bgHeight = bgHeight;
        invalidate();
    }

    public void setRound(boolean round) {
        this.round = round;
        invalidate();
    }

    public void setThumbRadius(int thumbRadius) {
        this.thumbRadius = thumbRadius;
        invalidate();
    }

    public void setProgress(double progress) {
        // live streams have no duration: x / 0 gives NaN or Infinity
        this.progress = progress >= 0 ? Math.min(progress, 1) : 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float left = thumbRadius;
        float right = getWidth() - thumbRadius;
        float x = left + (float) (progress * (right - left));
        float r = round ? bgHeight / 2f : 0;
        paint.setColor(Color.GRAY);
        canvas.drawRoundRect(new RectF(left, cy - bgHeight / 2f, right, cy + bgHeight / 2f), r, r, paint);
        paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        canvas.drawRoundRect(new RectF(left, cy - bgHeight / 2f, x, cy + bgHeight / 2f), r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, cy, thumbRadius, paint);
    }
}
