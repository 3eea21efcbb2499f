package com.ywl5320.wlmedia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.ywl5320.wlmedia.WlPlayer;

// Stand-in for the wlmedia player library (not served by the reachable registries); renders nothing.
public class WlSurfaceView extends SurfaceView {
    private WlPlayer wlPlayer;

    public WlSurfaceView(Context context) {
        super(context);
    }

    public WlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWlPlayer(WlPlayer wlPlayer, String colour) {
        this.wlPlayer = wlPlayer;
        setBackgroundColor(Color.parseColor(colour));
    }
}
