/*
 * Fills a grid with CategoryDto entries, each cell showing the category's image (loaded by
 * ImageLoader) and its name. Cell views are reused through a tagged ViewHolder.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrivan.aff.R;
import com.calrivan.aff.dto.CategoryDto;
import com.calrivan.aff.lazylist.ImageLoader;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    public ImageLoader imageLoader;
    private Activity activity;
    private List<CategoryDto> smallSortList;

    public GridViewAdapter(Activity activity, List<CategoryDto> smallSortList) {
        this.activity = activity;
        this.smallSortList = smallSortList;
        // One loader, built from the application context, serves every cell of this adapter.
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return smallSortList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the DTO at the position, so an out-of-range position throws from the list.
        return smallSortList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a fresh cell inflates the layout and looks up its views. A recycled cell recovers
        // the same holder from its tag, and both then get the current image and name.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.gridview_item_small_sort, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_small);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_small);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        imageLoader.DisplayImage(smallSortList.get(position).getImgUrl(), activity, viewHolder.imageView);
        viewHolder.textView.setText(smallSortList.get(position).getName());
        return convertView;
    }
    public static class ViewHolder{
        ImageView imageView;
        TextView textView;
    }
}
