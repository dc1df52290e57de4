/*
 * An EditText limited to four digits that draws its own look. The background and cursor are
 * removed, and onDraw replaces the normal text drawing with one underline per cell and each typed
 * digit centred in its cell.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input for the 4-digit verification code: four cells, each digit centred over its own underline.
 */
public class LinedEditText extends EditText {

    private static final int CELLS = 4;
    private final Paint linePaint = new Paint();

    public LinedEditText(Context context) {
        this(context, null);
    }

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Removing the background drops the default underline, which would otherwise run under all
        // four cells.
        setBackgroundResource(0);
        setCursorVisible(false);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps input at CELLS characters so each one has a cell; this replaces any filters from
        // XML.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CELLS)});
        linePaint.setColor(0xFFC5C5C5);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) CELLS;
        // Each underline is inset by an eighth of its cell at both ends; a 100 px cell gives a
        // line from 12.5 to 87.5.
        float gap = cell / 8;
        // Raised by the stroke width so the line is not cut off at the bottom edge.
        float bottom = getHeight() - linePaint.getStrokeWidth();
        // Copies the view's paint, so changing its alignment and colour leaves the EditText's own
        // paint untouched.
        Paint textPaint = new Paint(getPaint());
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres glyphs vertically. ascent is negative, so subtracting half of ascent + descent
        // moves the baseline below the middle.
        float baseline = getHeight() / 2F - (metrics.ascent + metrics.descent) / 2;
        String code = getText().toString();
        for (int i = 0; i < CELLS; i++) {
            canvas.drawLine(cell * i + gap, bottom, cell * (i + 1) - gap, bottom, linePaint);
            if (i < code.length()) {
                canvas.drawText(code.substring(i, i + 1), cell * i + cell / 2, baseline, textPaint);
            }
        }
    }
}
