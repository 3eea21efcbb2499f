/*
 * A RelativeLayout that scales itself to 105% over 150 ms when it gains focus and back to full
 * size when it loses focus, unless animation has been switched off.
 */
package com.brivetor.media.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 首页方块：获得焦点时略微放大
 */
public class WlRelativeLayout extends RelativeLayout {

    private boolean animationEnable = true;

    public WlRelativeLayout(Context context) {
        this(context, null);
    }

    public WlRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WlRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turning animation off only stops later focus animations; a view that is already scaled up
     * keeps its scale.
     */
    public void setAnimationEnable(boolean animationEnable) {
        this.animationEnable = animationEnable;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if(animationEnable) {
            float scale = gainFocus ? 1.05F : 1.0F;
            animate().scaleX(scale).scaleY(scale).setDuration(150).start();
        }
    }
}
