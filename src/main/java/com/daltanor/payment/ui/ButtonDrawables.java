/*
 * Builds state-dependent button backgrounds from rounded GradientDrawable shapes whose stroke and
 * corner sizes are converted from dp with DisplayScaler. Each public factory builds three shapes
 * with the private helpers and registers them in a StateListDrawable. A StateListDrawable uses the
 * first entry whose state set matches the view, so the order of the addState calls decides which
 * shape wins when several states hold at once.
 */
package com.daltanor.payment.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.daltanor.payment.util.DisplayScaler;

public final class ButtonDrawables {

    public static Drawable createPrimaryButtonDrawable() {
        StateListDrawable result = new StateListDrawable();
        GradientDrawable normalRect = createFilledDrawable(TextViewStyle.COLOR_GREEN);
        GradientDrawable pressedAndFocusedRect = createRoundedDrawable(TextViewStyle.COLOR_LIGHT_GREEN);
        GradientDrawable selectedStroked = createStrokedDrawable(TextViewStyle.COLOR_LIGHT_GREEN, TextViewStyle.COLOR_GREEN);

        // Focused is checked first, then pressed, then selected. A view that is both selected and
        // focused therefore shows the plain light shape, not the stroked one. The empty state set
        // matches every view, so it must stay last; added earlier, it would hide every entry after
        // it.
        result.addState(new int[]{android.R.attr.state_focused}, pressedAndFocusedRect);
        result.addState(new int[]{android.R.attr.state_pressed}, pressedAndFocusedRect);
        result.addState(new int[]{android.R.attr.state_selected}, selectedStroked);
        result.addState(new int[0], normalRect);
        return result;
    }

    public static Drawable createSecondaryButtonDrawable() {
        StateListDrawable result = new StateListDrawable();
        GradientDrawable normalRect = createFilledDrawable(TextViewStyle.COLOR_GRAY);
        GradientDrawable pressedAndFocusedRect = createRoundedDrawable(TextViewStyle.COLOR_LIGHT_GRAY);
        GradientDrawable selectedStroked = createStrokedDrawable(TextViewStyle.COLOR_LIGHT_GRAY, TextViewStyle.COLOR_GRAY);

        // Same ordering rule as the primary drawable, with the gray pair of colors in place of the
        // green pair.
        result.addState(new int[]{android.R.attr.state_focused}, pressedAndFocusedRect);
        result.addState(new int[]{android.R.attr.state_pressed}, pressedAndFocusedRect);
        result.addState(new int[]{android.R.attr.state_selected}, selectedStroked);
        result.addState(new int[0], normalRect);
        return result;
    }

    /**
     * Allocates a WIDTH_146 by HEIGHT_26 dp bitmap, converted to pixels, and floods it with
     * COLOR_GRAY. ARGB_8888 uses four bytes per pixel.
     */
    private static Bitmap createPlaceholderBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(
                DisplayScaler.dpToPx(TextViewStyle.WIDTH_146),
                DisplayScaler.dpToPx(TextViewStyle.HEIGHT_26),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(TextViewStyle.COLOR_GRAY);

        return bitmap;
    }

    /**
     * The 2 dp border is drawn in strokeColor around a fillColor body, with the same 3 dp corners
     * as the other shapes so state changes do not alter the outline.
     */
    private static GradientDrawable createStrokedDrawable(int fillColor, int strokeColor) {
        GradientDrawable result = new GradientDrawable();
        result.setColor(fillColor);
        result.setStroke(DisplayScaler.dpToPx(2), strokeColor);
        result.setCornerRadius(DisplayScaler.dpToPx(3));

        return result;
    }

    private static GradientDrawable createFilledDrawable(int color) {
        GradientDrawable result = new GradientDrawable();
        result.setColor(color);
        result.setCornerRadius(DisplayScaler.dpToPx(3));

        return result;
    }

    /**
     * Produces the same shape as createFilledDrawable. Only the color passed by the caller differs
     * between the two.
     */
    private static GradientDrawable createRoundedDrawable(int color) {
        GradientDrawable result = new GradientDrawable();
        result.setColor(color);
        result.setCornerRadius(DisplayScaler.dpToPx(3));

        return result;
    }
}
