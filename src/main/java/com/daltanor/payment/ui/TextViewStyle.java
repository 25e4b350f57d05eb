/*
 * Shared constants and TextView styling helpers for the payment screens: opaque ARGB colors, sizes
 * in dp or sp, UI strings, a font asset name and a logo location. Size constants are raw unit
 * counts; callers convert them to pixels through DisplayScaler, as ButtonDrawables does with
 * WIDTH_146 and HEIGHT_26. applyDefaultStyle ties the text styling to the green primary background
 * from ButtonDrawables, and loadTypeface loads fonts such as FONT_FILE_SEMIBOLD from the app's
 * assets.
 */
package com.daltanor.payment.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.daltanor.payment.util.DisplayScaler;

public final class TextViewStyle {
    public static final int VALUE_ZERO = 0;

    /**
     * Every color uses alpha FF, so all of them are fully opaque.
     */
    public static final int COLOR_GRAY = 0xFFBFBFBF;
    public static final int COLOR_LIGHT_GRAY = 0xFFD2D2D2;
    public static final int COLOR_LIGHT_GREEN = 0xFF7CE26C;
    public static final int COLOR_RED = 0xFFEF4023;

    public static final int COLOR_CORAL = 0xFFF3745F;
    public static final int COLOR_SILVER = 0xFFB6B6B6;
    public static final int COLOR_BLACK = 0xFF000000;
    public static final int COLOR_WHITE = 0xFFFFFFFF;
    public static final int COLOR_DARK_GRAY = 0xFF2E2E2E;
    public static final int COLOR_GREEN = 0xFF44D62C;

    public static final String VALUE_YES = "YES";
    public static final String VALUE_NO = "NO";

    public static final int VALUE_TWO = 2;
    public static final int VALUE_FIVE = 5;
    public static final int VALUE_TEN = 10;
    public static final int VALUE_FIFTEEN = 15;
    public static final int TEXT_SIZE_18 = 18;
    public static final int TEXT_SIZE_16 = 16;
    public static final int TEXT_SIZE_14 = 14;
    public static final int TEXT_SIZE_12 = 12;
    /**
     * Widths and heights are dp values. They give pixel sizes only after DisplayScaler.dpToPx.
     */
    public static final int WIDTH_156 = 156;
    public static final int WIDTH_215 = 215;
    public static final int WIDTH_146 = 146;
    public static final int WIDTH_322 = 322;
    public static final int WIDTH_110 = 110;
    public static final int HEIGHT_60 = 60;
    public static final int HEIGHT_73 = 73;
    public static final int HEIGHT_39 = 39;
    public static final int HEIGHT_30 = 30;
    public static final int HEIGHT_26 = 26;
    public static final int ITEM_MARGIN = 20;
    public static final int ITEM_PADDING = 20;

    public static final int COUNT_3 = 3;
    public static final int GRAVITY_CENTER = Gravity.CENTER;
    public static final int GRAVITY_BOTTOM = Gravity.BOTTOM;

    /**
     * Asset file name passed to loadTypeface, so it must match a file in the app's assets folder.
     */
    public static final String FONT_FILE_SEMIBOLD = "RazerF5-SemiBold.otf";
    public static final String SSL_WARNING_TITLE = "Security warning.";
    public static final String SSL_WARNING_MESSAGE = "There are problems with the security certificate for this site.";
    public static final String BUTTON_CANCEL = "Cancel";
    public static final String BUTTON_CONTINUE = "Continue";
    public static final String LOGO_URL = "https://assets.example/payment/logo.png";

    public static void applyDefaultStyle(TextView textView) {
        // The second setGravity call replaces this one. Gravity.CENTER already includes vertical
        // centering.
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setGravity(Gravity.CENTER);
        // Each call creates a new StateListDrawable, so every view keeps its own pressed, focused
        // and selected state instead of sharing one drawable.
        textView.setBackgroundDrawable(ButtonDrawables.createPrimaryButtonDrawable());
        textView.setTextColor(COLOR_BLACK);
        // The unit is given explicitly, so 12 is scaled by the user's font size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_12);
    }

    private static void applyHeaderStyle(TextView textView) {
        textView.setTextColor(COLOR_BLACK);
        textView.setTextSize(DisplayScaler.spToPx(TEXT_SIZE_18));
        // Bottom gravity, together with the zero bottom padding below, keeps the header text on
        // the lower edge of the view.
        textView.setGravity(Gravity.BOTTOM);
        int padding = DisplayScaler.dpToPx(VALUE_TEN);
        textView.setPadding(padding, padding, padding, 0);
    }

    private static void applyFooterStyle(TextView textView) {
        textView.setTextColor(COLOR_BLACK);
        textView.setTextSize(DisplayScaler.spToPx(TEXT_SIZE_18));
        textView.setGravity(Gravity.BOTTOM);
    }

    private static void applyLabelStyle(TextView textView) {
        textView.setTextColor(COLOR_BLACK);
        textView.setTextSize(DisplayScaler.spToPx(TEXT_SIZE_16));
        textView.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Creates a new Typeface on every call. A caller that styles many views should keep and reuse
     * the result.
     */
    public static Typeface loadTypeface(Context context, String assetName) {
        return Typeface.createFromAsset(context.getAssets(), assetName);
    }
}
