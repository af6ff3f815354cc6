/*
 * Installs a focus listener on an EditText that asks the input method service for the soft
 * keyboard.
 */
package com.lanvadex.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    /** Opens the soft keyboard when the field takes the focus. */
    public static void setKeyboardOpen(final EditText editText) {
        // This replaces any focus listener the field already had, and losing focus does nothing
        // here.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
