/*
 * Fills a circle under the image, with a radius of half the width and centred, then lets the image
 * view draw the picture over it.
 */
package com.haibin.calendarviewproject.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h= getHeight();
        // Integer division: a 101px width gives radius 50.
        float r=getWidth()/2;
        canvas.drawCircle(r, h/2,r, circlePaint);
        super.onDraw(canvas);
    }
}
