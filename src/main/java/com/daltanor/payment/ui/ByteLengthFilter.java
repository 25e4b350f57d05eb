/*
 * Input filter that vetoes or trims edits whose inserted text contains multibyte characters,
 * judged by EditTextFilters.hasMultibyteChars. It is installed after a 100-character LengthFilter
 * and keeps the EditText so it can move the cursor.
 */
package com.daltanor.payment.ui;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

final class ByteLengthFilter implements InputFilter {
    final EditText target;

    ByteLengthFilter(EditText editText) {
        this.target = editText;
    }

    @Override
    public final CharSequence filter(CharSequence inputSequence, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = inputSequence;
        String input = inputSequence.toString();
        boolean hasMultibyteChars = EditTextFilters.hasMultibyteChars(input);

        // Text in which every char is one UTF-8 byte skips this block and is returned unchanged,
        // which accepts it. Multibyte text is dropped whenever dstart is non-negative, after the
        // cursor is placed at the edit position.
        if (hasMultibyteChars) {
            if (dstart >= 0) {
                target.setSelection(dstart);
                result = "";
            }
            else if (inputSequence.length() + dest.length() > 100) {
                // Keeps only as many chars as fit under 100 in total. With start 0 and a 95-char
                // field, for example, it keeps five.
                result = inputSequence.subSequence(start, start + 100 - dest.length());
            }
        }
        return result;
    }
}
