package com.teldezo.electronics.Common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Arrays;

/**
 * Watches one box of a one-digit-a-box code: a typed digit moves the focus to the next box, and
 * deleting it moves the focus back to the previous one.
 */
public class GenericTextWatcher1 implements TextWatcher {
    private final EditText view;
    private final EditText[] boxes;

    public GenericTextWatcher1(EditText view, EditText[] boxes) {
        this.view = view;
        this.boxes = boxes;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int i = Arrays.asList(boxes).indexOf(view);
        if (s.length() == 1 && i < boxes.length - 1) {
            boxes[i + 1].requestFocus();
        } else if (s.length() == 0 && i > 0) {
            boxes[i - 1].requestFocus();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
