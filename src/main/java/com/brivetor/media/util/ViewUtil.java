/*
 * Sets a view's four margins as fractions of the screen size.
 */
package com.brivetor.media.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {
    // margins as fractions of the screen width (left, right) and height (up, lower)
    public static void reSizeView(Context context, View view, float left, float up, float right, float lower) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The view's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Each product is truncated, so a left of 0.05 on a 1920-pixel-wide screen gives 96
        // pixels.
        params.setMargins((int) (left * dm.widthPixels), (int) (up * dm.heightPixels),
                (int) (right * dm.widthPixels), (int) (lower * dm.heightPixels));
        view.setLayoutParams(params);
    }
}
