// Stand-in for the NewbieGuide library: a guide layout placed beside its highlight
// (gravity LEFT, RIGHT, TOP or BOTTOM of it).
package com.app.hubert.guide.model;

public class RelativeGuide {
    public final int layout;
    public final int gravity;

    public RelativeGuide(int layout, int gravity) {
        this.layout = layout;
        this.gravity = gravity;
    }
}
