package com.teldetix.chain.util;

import android.widget.EditText;

/** Checks of form fields, on their trimmed text. */
public class StringUtil {

    public static boolean isEmpty(EditText editText) {
        return isEmpty(editText.getText().toString());
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** True when the field's trimmed text matches the regex. */
    public static boolean isEL(EditText editText, String regex) {
        return editText.getText().toString().trim().matches(regex);
    }
}
