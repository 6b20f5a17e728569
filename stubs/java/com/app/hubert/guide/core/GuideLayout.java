// Stand-in for the NewbieGuide library: the overlay of one guide page, dimming all but the
// highlights, with each highlight's guide layout placed beside it.
package com.app.hubert.guide.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

import java.util.ArrayList;
import java.util.List;

class GuideLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private GuidePage page;
    private List<RectF> rects = new ArrayList<>();

    // The highlighted views may move after the guide shows; the holes follow them.
    private final ViewTreeObserver.OnGlobalLayoutListener follow = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            List<RectF> now = computeRects();
            if (!now.equals(rects)) {
                rects = now;
                requestLayout();
                invalidate();
            }
        }
    };

    GuideLayout(Context context, final Controller controller) {
        super(context);
        setWillNotDraw(false);
        // The dim color is fixed here; the library lets each GuidePage set its own with
        // setBackgroundColor.
        paint.setColor(0xb2000000);
        // Any tap advances here; the library's GuidePage can turn that off with
        // setEverywhereCancelable.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.next();
            }
        });
    }

    void setPage(GuidePage page) {
        this.page = page;
        removeAllViews();
        for (HighLight highLight : page.highLights) {
            addView(LayoutInflater.from(getContext()).inflate(highLight.relativeGuide.layout, this, false));
        }
        rects = computeRects();
        requestLayout();
        invalidate();
    }

    private List<RectF> computeRects() {
        List<RectF> list = new ArrayList<>();
        if (page != null) {
            for (HighLight highLight : page.highLights) {
                list.add(highLight.getRectF(this));
            }
        }
        return list;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(follow);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(follow);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount() && i < rects.size(); i++) {
            View child = getChildAt(i);
            RectF rect = rects.get(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            float x = rect.left;
            float y = rect.bottom;
            switch (page.highLights.get(i).relativeGuide.gravity) {
                case Gravity.LEFT:
                    x = rect.left - w;
                    y = rect.top;
                    break;
                case Gravity.RIGHT:
                    x = rect.right;
                    y = rect.top;
                    break;
                case Gravity.TOP:
                    y = rect.top - h;
                    break;
            }
            int cx = (int) Math.max(0, Math.min(x, getWidth() - w));
            int cy = (int) Math.max(0, Math.min(y, getHeight() - h));
            child.layout(cx, cy, cx + w, cy + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        for (int i = 0; i < rects.size(); i++) {
            RectF rect = rects.get(i);
            if (page.highLights.get(i).shape == HighLight.Shape.CIRCLE) {
                path.addCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2, Path.Direction.CW);
            } else {
                path.addRect(rect, Path.Direction.CW);
            }
        }
        path.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, paint);
    }
}
