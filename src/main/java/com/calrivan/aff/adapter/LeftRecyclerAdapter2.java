/*
 * Reuses the left category list for CategoryDto2 items by overriding getName only.
 */
package com.calrivan.aff.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.calrivan.aff.dto.CategoryDto2;

import java.util.List;

/**
 * LeftRecyclerAdapter over CategoryDto2, whose name is cname.
 */
public class LeftRecyclerAdapter2 extends LeftRecyclerAdapter {

    /**
     * context is unused; the package-private base constructor takes the list untyped.
     */
    public LeftRecyclerAdapter2(Context context, List<CategoryDto2> list, RecyclerView recyclerView) {
        super(list, recyclerView);
    }

    @Override
    String getName(Object category) {
        return ((CategoryDto2) category).getCname();
    }
}
