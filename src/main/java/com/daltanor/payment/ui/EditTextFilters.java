/*
 * Helpers that cap EditText input at 100 characters and detect characters taking more than one
 * byte in UTF-8.
 */
package com.daltanor.payment.ui;

import android.text.InputFilter;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

public final class EditTextFilters {
    private static void applyLengthFilters(EditText editText) {
        // setFilters replaces any filters already on the view. Filters run in array order, so the
        // length cap applies before ByteLengthFilter sees the text.
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(100),
                new ByteLengthFilter(editText)});
    }

    static boolean hasMultibyteChars(String value) {
        boolean result = false;
        try {
            // Compares the UTF-8 byte count with the char count. "abc" gives 3 and 3, so false;
            // "é" gives 2 bytes for 1 char, so true. If the encoding fails, the result stays
            // false.
            int bytesLength = value.getBytes("UTF-8").length;
            if (bytesLength != value.length()) {
                result = true;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }
}
