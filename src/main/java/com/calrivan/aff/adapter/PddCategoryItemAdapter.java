/*
 * Binds product categories to a strip of rows, each showing a name and an icon. The category at
 * selectedPosition is drawn with its "checked" colour and image, and the others with their normal
 * ones. setSelectedPosition changes which index that is and returns the category's opt id, but it
 * does not redraw; the strip only reflects the change when the rows are next bound. The nested
 * ViewHolder and LeftListener form a click path that reports the adapter position of a tapped
 * item.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrivan.aff.R;
import com.calrivan.aff.dto.PddCategoryDto;
import com.calrivan.aff.lazylist.ImageLoader;

import java.util.List;

/**
 * 拼多多分类Adapter
 */

public class PddCategoryItemAdapter extends BaseAdapter {


    /**
     * getItem returns the element at the index and getItemId returns the index itself.
     */
    List<PddCategoryDto> list;
    Activity activity;
    /**
     * Overwritten on every getView call, so it refers to the most recently bound row.
     */
    private LinearLayout itemlayout;
    private RecyclerView recyclerView;
    /**
     * Starts at 0, so the first category is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;
    private LeftListener listener;
    public ImageLoader imageLoader;

    public PddCategoryItemAdapter(Activity ac, List<PddCategoryDto> list) {
        this.list = list;
        activity = ac;
        imageLoader = new ImageLoader(activity.getApplicationContext());

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItemClickListener(final LeftListener listener) {
        this.listener = listener;
    }


    /**
     * selectedPosition is assigned before list.get, so an out-of-range index throws
     * IndexOutOfBoundsException with the new index already stored.
     */
    public String setSelectedPosition(int position) {
        selectedPosition = position;
        return list.get(position).getOptId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no state from
        // another category can carry over.
        convertView = LayoutInflater.from(activity).inflate(R.layout.pdd_category_item_top, null);
        TextView tv_name = (TextView) convertView.findViewById(R.id.name);
        itemlayout = (LinearLayout) convertView.findViewById(R.id.itemlayout);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.ItemImage);

        PddCategoryDto pddCategoryDto = list.get(position);
        tv_name.setText(pddCategoryDto.getName());

        // Colours come from the data as strings; a value that Color.parseColor rejects throws, and
        // the row fails to draw.
        if (position == selectedPosition) {
            tv_name.setTextColor(Color.parseColor(pddCategoryDto.getFontColorChecked()));
            imageLoader.DisplayImage(pddCategoryDto.getImgUrlChecked(),activity,imageView);
        } else {
            tv_name.setTextColor(Color.parseColor( pddCategoryDto.getFontColor()));
            imageLoader.DisplayImage(pddCategoryDto.getImgUrl(),activity,imageView);
        }


        return convertView;
    }

    //将选中的条目移到屏幕中间
    public void moveToMiddle(int position) {
        // The strip is a GridView, so no RecyclerView is ever set here and there is nothing to move.
        if (recyclerView == null) {
            return;
        }
        int itemPosition = position;
        // The middle is the average of the first and last visible positions: with positions 3 to 9
        // visible it is 6, so item 8 gives a move of 2.
        int middlePosition = (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() + ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition()) / 2;

        int move = itemPosition - middlePosition;
        if (move < 0) {
            move = -move;
        }
        // When the distance reaches the visible child count, the item is jumped to. Otherwise the
        // scroll amount is the top of the visible child at index move; for the example above that
        // is the third visible child.
        if (move >= recyclerView.getChildCount()) {
            recyclerView.scrollToPosition(itemPosition);
        } else {
            if (itemPosition < middlePosition) {
                recyclerView.scrollBy(0, -recyclerView.getChildAt(move).getTop());
            } else {
                recyclerView.scrollBy(0, recyclerView.getChildAt(move).getTop());
            }
        }
    }


    /**
     * 点击事件的回调接口
     */
    public interface LeftListener {
        public void onItemClick(int position);
    }

    /**
     * A click reports getAdapterPosition to the listener given at construction; passing a null
     * listener throws on the first click.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private View view;

        public ViewHolder(View itemView, final LeftListener listener) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_left);
            view = itemView.findViewById(R.id.view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

}
