/*
 * Shrinks a view from 1.1 to 0.1 of its size while moving it up by velocity pixels.
 */
package com.huawei.android.ttshare.ui.animation;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PlayToOtherDeviceAnimation extends Animation {
    private int velocity;
    private int centerX;
    private int centerY;

    public void setCenterPoint(int x, int y) {
        this.centerX = x;
        this.centerY = y;
    }

    public void setVelocity(int velocity) {
        this.velocity = velocity;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix matrix = t.getMatrix();
        // The pivot is half of each center value, so setCenterPoint(200, 100) gives a pivot of
        // (100, 50); at interpolatedTime 0.5 the scale is 0.6.
        matrix.postScale(1.1f - interpolatedTime, 1.1f - interpolatedTime, (float) centerX / 2, (float) centerY / 2);
        matrix.postTranslate(0, -velocity * interpolatedTime);
    }

}
