/*
 * Builds the two dot drawables for the dot row in c_2. a() gives the selected dot in colour a, and
 * b() gives the normal dot in colour b. Each call makes a new GradientDrawable whose corner radius
 * and square size come from com.jude.rollviewpager.c_2.a with 4 and 8. c_2 asks for each drawable
 * once per rebuild and shares it among all dots.
 */
package com.jude.rollviewpager.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Indicator that draws round dots in a selected and a normal colour.
 */
public class a_2 extends c_2 {

    private int a;
    private int b;

    public a_2(Context context, int selectedColor, int normalColor) {
        super(context);
        this.a = selectedColor;
        this.b = normalColor;
    }

    @Override
    public Drawable a() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(a);
        drawable.setCornerRadius(com.jude.rollviewpager.c_2.a(getContext(), 4));
        drawable.setSize(com.jude.rollviewpager.c_2.a(getContext(), 8), com.jude.rollviewpager.c_2.a(getContext(), 8));
        return drawable;
    }

    @Override
    public Drawable b() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(b);
        drawable.setCornerRadius(com.jude.rollviewpager.c_2.a(getContext(), 4));
        drawable.setSize(com.jude.rollviewpager.c_2.a(getContext(), 8), com.jude.rollviewpager.c_2.a(getContext(), 8));
        return drawable;
    }
}
