/*
 * Keeps the right compound drawable in step with focus and text. Every focus or text change
 * re-runs updateClearIcon, which sets or empties the right slot and keeps the other three
 * drawables. A touch released over that slot clears the text.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end (the layout's drawableRight, else the platform's
 * clear icon). The icon shows while the field has focus and text; tapping it empties the field.
 */
public class CanClearEditText extends EditText {

    private Drawable clearIcon;

    public CanClearEditText(Context context) {
        this(context, null);
    }

    public CanClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 is the right drawable, so a drawableRight from XML becomes the icon.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables uses bounds as they are, so they are set to the intrinsic size once
        // here.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // The icon starts hidden unless the field already has focus and text.
        updateClearIcon();
    }

    /**
     * Also runs from the EditText constructor, before clearIcon is known; that call is skipped.
     */
    private void updateClearIcon() {
        if (clearIcon == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        boolean show = hasFocus() && getText().length() > 0;
        setCompoundDrawables(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release counts, only while the icon is shown, and only within the icon's width of
        // the right padding edge. E.g. width 600, padding 20 and an icon 48 wide need x of at
        // least 532.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            // Clearing fires onTextChanged, which hides the icon again. The event is consumed and
            // not passed to EditText.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
