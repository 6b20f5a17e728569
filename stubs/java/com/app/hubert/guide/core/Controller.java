// Stand-in for the NewbieGuide library: shows a guide over the activity once per label,
// counting shows in the SharedPreferences file "NewbieGuide" under the label.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

public class Controller {
    /**
     * The limit is fixed at one show here; the library lets a builder set it with setShowCounts.
     */
    private static final int SHOW_COUNTS = 1;
    private final Builder builder;
    private GuideLayout guideLayout;
    private int current;

    Controller(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        final Activity activity = builder.fragment.getActivity();
        if (activity == null || guideLayout != null || builder.pages.isEmpty()) {
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        int count = sp.getInt(builder.label, 0);
        if (count >= SHOW_COUNTS) {
            return;
        }
        sp.edit().putInt(builder.label, count + 1).apply();
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        guideLayout = new GuideLayout(activity, this);
        // Posted so that the highlighted views are in place first.
        decor.post(new Runnable() {
            @Override
            public void run() {
                decor.addView(guideLayout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (builder.onGuideChangedListener != null) {
                    builder.onGuideChangedListener.onShowed(Controller.this);
                }
                showPage(0);
            }
        });
    }

    private void showPage(int page) {
        current = page;
        guideLayout.setPage(builder.pages.get(page));
        if (builder.onPageChangedListener != null) {
            builder.onPageChangedListener.onPageChanged(page);
        }
    }

    // A tap on the guide goes to the next page; after the last one the guide is removed.
    void next() {
        if (current + 1 < builder.pages.size()) {
            showPage(current + 1);
            return;
        }
        ((ViewGroup) guideLayout.getParent()).removeView(guideLayout);
        if (builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onRemoved(this);
        }
    }
}
