/*
 * A thin view that hands all its work to a CharacterPicker built with this view. setPicker passes
 * the two linked item levels, setSelectOptions passes three positions to show, and getCurrentItems
 * returns the picker's current positions.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talverix.b7buyer.util.CharacterPicker;

import java.util.List;

/**
 * Options picker: its layout (popup_issue_time) puts three LoopView wheels in it (ids
 * j_options1..3, the second and third inside j_layout2 and j_layout3), which a CharacterPicker
 * links and reads.
 */
public class CharacterPickerView extends LinearLayout {

    /**
     * One picker per view, created together with it.
     */
    private final CharacterPicker picker = new CharacterPicker(this);

    public CharacterPickerView(Context context) {
        super(context);
    }

    public CharacterPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPicker(List<String> firstItems, List<List<String>> secondItems) {
        picker.setLinkedItems(firstItems, secondItems);
    }

    public void setSelectOptions(int first, int second, int third) {
        picker.setSelectedPositions(first, second, third);
    }

    public int[] getCurrentItems() {
        return picker.getSelectedPositions();
    }
}
