// Stand-in for the NewbieGuide library: a highlighted view or screen rectangle of a guide page.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {

    public enum Shape {
        CIRCLE, RECTANGLE
    }

    public final Shape shape;
    public final RelativeGuide relativeGuide;
    private final View view;
    private final RectF rectF;

    HighLight(View view, RectF rectF, Shape shape, RelativeGuide relativeGuide) {
        this.view = view;
        this.rectF = rectF;
        this.shape = shape;
        this.relativeGuide = relativeGuide;
    }

    // The highlighted area in the coordinates of root.
    public RectF getRectF(View root) {
        if (view == null) {
            return new RectF(rectF);
        }
        int[] at = new int[2];
        int[] rootAt = new int[2];
        view.getLocationInWindow(at);
        root.getLocationInWindow(rootAt);
        float left = at[0] - rootAt[0];
        float top = at[1] - rootAt[1];
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
