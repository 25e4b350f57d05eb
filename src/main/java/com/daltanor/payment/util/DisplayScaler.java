/*
 * Converts sizes between px, dp and sp, and from a 720x1200 design grid to real pixels.
 * initDensity snapshots the display metrics once and derives the static scale factor that
 * designToPx and designToSp multiply by. Before that call, every conversion uses a freshly
 * constructed DisplayMetrics and a scale of 1.
 */
package com.daltanor.payment.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display-size helpers scaled against a 720x1200 portrait design.
 */
public final class DisplayScaler {

    public static final float ASPECT_RATIO_THRESHOLD = 0.6F;
    public static final int DESIGN_HEIGHT = 1200;
    public static final int DESIGN_WIDTH = 720;
    public static float scale = 1.0F;
    private static boolean initialized = false;
    public static DisplayMetrics metrics = new DisplayMetrics();

    private static int pxToDp(float px) {
        // Adding 0.5 before truncating rounds positive results to the nearest integer: 45 px at
        // density 2 gives 22.5 + 0.5 = 23 dp.
        return (int) ((px / metrics.density) + 0.5F);
    }

    public static int dpToPx(float dp) {
        return (int) ((metrics.density * dp) + 0.5F);
    }

    private static int dpToPxInt(int dp) {
        return (int) (metrics.density * dp);
    }

    public static void initDensity(Context context) {
        // Only the first call does any work; metrics from any later Context are ignored.
        if (!initialized) {
            initialized = true;
            metrics = new DisplayMetrics();
            metrics.setTo(context.getResources().getDisplayMetrics());
            // The dimensions are swapped so width is always the short side, and a landscape
            // display is measured as portrait.
            if (metrics.widthPixels > metrics.heightPixels) {
                int temp = metrics.heightPixels;
                metrics.heightPixels = metrics.widthPixels;
                metrics.widthPixels = temp;
            }
            // Wider screens scale by height, narrower ones by width. A 1080x1920 screen has ratio
            // 0.5625, so scale = 1080/720 = 1.5; a 1200x1920 screen has ratio 0.625, so scale =
            // 1920/1200 = 1.6.
            if ((float) metrics.widthPixels / metrics.heightPixels >= ASPECT_RATIO_THRESHOLD) {
                scale = (float) metrics.heightPixels / DESIGN_HEIGHT;
            } else {
                scale = (float) metrics.widthPixels / DESIGN_WIDTH;
            }
            LogUtils.logError("==initDensity==", scale + "=" + metrics.toString());
        }
    }

    private static int pxToSp(float px) {
        return (int) ((px / metrics.scaledDensity) + 0.5F);
    }

    private static int pxToDpTruncated(int px) {
        return (int) (px / metrics.density);
    }

    public static int spToPx(float sp) {
        return (int) ((metrics.scaledDensity * sp) + 0.5F);
    }

    private static int designToPx(int px) {
        // This truncates instead of rounding: 101 design px at scale 1.5 gives 151.
        return (int) (px * scale);
    }

    private static float designToSp(int px) {
        return px * scale / metrics.scaledDensity;
    }

    private static int pxToDpFloor(int px) {
        return (int) (px / metrics.density);
    }
}
