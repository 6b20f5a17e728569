/*
 * Abstract list adapter that adds hooks for the backing items, a per-position string, and
 * selection state.
 */
package com.calrivan.aff.dropdownmenu;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class Madapter extends BaseAdapter{

    public abstract String getShowKey(int position,String obtTxt);

    public abstract List<?> getItems();

    public abstract void setSelectColor(int position);

    public abstract void setSelectedPosition(int position);
}
