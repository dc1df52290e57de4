/*
 * Drives up to three linked wheel views inside a CharacterPickerView. The second wheel's list
 * depends on the first wheel's index, and the third wheel's list depends on the first two.
 * setAllItems must run before any other wheel method, because only it looks up the three wheels
 * and fills the item fields. Until it runs, setLoop, getSelectedPositions and setSelectedPositions
 * would reach null wheels. Index changes flow from the wheel listeners into reloading the lower
 * wheels, and then into notifySelected, which reports the three selected indexes to the callback.
 */
package com.talverix.b7buyer.util;

import android.view.View;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.view.ui.CharacterPickerView;
import com.talverix.b7buyer.view.ui.LoopView;

import java.util.ArrayList;
import java.util.List;

public final class CharacterPicker {
    private final CharacterPickerView pickerView;
    /**
     * Optional; notifySelected does nothing while it is null.
     */
    private OnValuesChangedListener callback;
    private LoopView firstWheel;
    private LoopView secondWheel;
    private LoopView thirdWheel;
    private List<String> firstItems;
    /**
     * secondItems.get(i) is the second-wheel list for first index i, and thirdItems.get(i).get(j)
     * is the third-wheel list for first index i and second index j; an empty outer list means that
     * level is absent.
     */
    private List<List<String>> secondItems;
    private List<List<List<String>>> thirdItems;

    public View getView() {
        return this.pickerView;
    }

    public CharacterPicker(CharacterPickerView pickerView) {
        this.pickerView = pickerView;
    }

    public void setCallback(OnValuesChangedListener callback) {
        this.callback = callback;
    }

    /**
     * Single-level use: the two lower levels become empty, so their layouts get hidden at the end
     * of setAllItems.
     */
    public void setItems(ArrayList<String> paramList) {
        this.setAllItems(paramList, (List) null, (List) null);
    }

    public void setLinkedItems(List<String> paramList, List<List<String>> paramList2) {
        this.setAllItems(paramList, paramList2, (List) null);
    }

    public void setAllItems(List<String> items1, List<List<String>> items2, List<List<List<String>>> items3) {
        // Null levels become empty lists so that the later isEmpty checks can decide which wheels
        // get items and listeners and which layouts are hidden.
        firstItems = items1 == null ? new ArrayList<String>() : items1;
        secondItems = items2 == null ? new ArrayList<List<String>>() : items2;
        thirdItems = items3 == null ? new ArrayList<List<List<String>>>() : items3;
        firstWheel = (LoopView) this.pickerView.findViewById(R.id.j_options1);
        firstWheel.setItems(firstItems);
        firstWheel.setCurrentItem(0);
        firstWheel.initWheel();
        firstWheel.setListener(new OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int paramAnonymousInt) {
                // An index of -1 is ignored. The second level needs an entry for every first
                // index, and the third level needs a non-empty list per first index, or get
                // throws. Changing the first wheel always shows the third list for second index 0,
                // matching the second wheel's reset to 0. With all three levels present, this path
                // reloads the lower wheels without calling notifySelected.
                if (paramAnonymousInt != -1) {
                    if (CharacterPicker.this.secondItems.isEmpty()) {
                        CharacterPicker.this.notifySelected();
                    } else {
                        CharacterPicker.this.secondWheel.setItems((List) CharacterPicker.this.secondItems.get(paramAnonymousInt));
                        CharacterPicker.this.secondWheel.setCurrentItem(0);
                        if (CharacterPicker.this.thirdItems.isEmpty()) {
                            CharacterPicker.this.notifySelected();
                        } else {
                            CharacterPicker.this.thirdWheel.setItems((List) ((List) CharacterPicker.this.thirdItems.get(paramAnonymousInt)).get(0));
                            CharacterPicker.this.thirdWheel.setCurrentItem(0);
                        }
                    }
                }
            }
        });
        // The second and third wheels are looked up even when their level is empty, because
        // notifySelected, setLoop and the position methods always touch all three.
        secondWheel = (LoopView) this.pickerView.findViewById(R.id.j_options2);
        if (!secondItems.isEmpty()) {
            secondWheel.setItems((List) secondItems.get(0));
            secondWheel.setCurrentItem(0);
            secondWheel.initWheel();


            secondWheel.setListener(new OnIndexChangedListener() {
                @Override
                public void onIndexChanged(int paramAnonymousInt) {
                    if (paramAnonymousInt != -1) {
                        if (CharacterPicker.this.thirdItems.isEmpty()) {
                            CharacterPicker.this.notifySelected();
                        } else if (CharacterPicker.this.firstWheel.getSelectedItem() < CharacterPicker.this.thirdItems.size()) {
                            List mThirdItems = (List) CharacterPicker.this.thirdItems.get(CharacterPicker.this.firstWheel.getSelectedItem());
                            // An out-of-range second index falls back to 0: with three lists under
                            // the current first index and a second index of 5, list 0 is shown.
                            paramAnonymousInt = paramAnonymousInt >= mThirdItems.size() ? 0 : paramAnonymousInt;
                            CharacterPicker.this.thirdWheel.setItems((List) mThirdItems.get(paramAnonymousInt));
                            CharacterPicker.this.thirdWheel.setCurrentItem(0);
                        }
                    }
                }
            });
        }
        thirdWheel = (LoopView) this.pickerView.findViewById(R.id.j_options3);
        if (!thirdItems.isEmpty()) {
            thirdWheel.setItems((List) ((List) thirdItems.get(0)).get(0));
            thirdWheel.setCurrentItem(0);
            thirdWheel.initWheel();


            // Only the third wheel's own changes notify without any condition.
            thirdWheel.setListener(new OnIndexChangedListener() {
                @Override
                public void onIndexChanged(int paramAnonymousInt) {
                    CharacterPicker.this.notifySelected();
                }
            });
        }
        if (secondItems.isEmpty()) {
            this.pickerView.findViewById(R.id.j_layout2).setVisibility(View.GONE);
        }
        if (thirdItems.isEmpty()) {
            this.pickerView.findViewById(R.id.j_layout3).setVisibility(View.GONE);
        }
        // Resets all three wheels to index 0, which only works here because every wheel field has
        // been assigned by now.
        setSelectedPositions(0, 0, 0);
    }

    private void notifySelected() {
        if (this.callback != null) {
            int selectedInt1 = this.firstWheel.getSelectedItem();
            int selectedInt2 = this.secondWheel.getSelectedItem();
            int selectedInt3 = this.thirdWheel.getSelectedItem();
            this.callback.onValuesChanged(selectedInt1, selectedInt2, selectedInt3);
        }
    }

    public void setLoop(boolean loop) {
        this.firstWheel.setLoop(loop);
        this.secondWheel.setLoop(loop);
        this.thirdWheel.setLoop(loop);
    }

    /**
     * Fresh array in first, second, third order; for an absent level the hidden wheel's index is
     * still included.
     */
    public int[] getSelectedPositions() {
        return new int[]{this.firstWheel.getSelectedItem(), this.secondWheel.getSelectedItem(), this.thirdWheel.getSelectedItem()};
    }

    public void setSelectedPositions(int firstOption, int secondOption, int thirdOption) {
        this.firstWheel.setCurrentItem(firstOption);
        this.secondWheel.setCurrentItem(secondOption);
        this.thirdWheel.setCurrentItem(thirdOption);
    }
}
