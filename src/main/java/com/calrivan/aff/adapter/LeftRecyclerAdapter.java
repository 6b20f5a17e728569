/*
 * Binds a list of category objects to rows of recyclerview_item_search_sort_left, with one
 * selected index kept in the adapter. A click only reports the row's position to the LeftListener
 * and does not change the selection; setSelectedPosition does that and redraws every row. getName
 * is the single place that reads a category, so a subclass over another DTO overrides only that.
 */
package com.calrivan.aff.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrivan.aff.R;
import com.calrivan.aff.dto.CategoryDto;

import java.util.List;

/**
 * One row per first-level category. The selected row shows its indicator and a highlighted name.
 */
public class LeftRecyclerAdapter extends RecyclerView.Adapter<LeftRecyclerAdapter.ViewHolder> {
    /**
     * Untyped so that subclasses can pass lists of other DTOs; items are read only through
     * getName.
     */
    private List<?> list;
    private RecyclerView recyclerView;
    /**
     * Starts at 0, so the first row shows as selected before any call.
     */
    private int selectedPosition;
    private LeftListener listener;

    /**
     * context is not used.
     */
    public LeftRecyclerAdapter(Context context, List<CategoryDto> list, RecyclerView recyclerView) {
        this(list, recyclerView);
    }

    LeftRecyclerAdapter(List<?> list, RecyclerView recyclerView) {
        this.list = list;
        this.recyclerView = recyclerView;
    }

    /**
     * 点击事件的回调接口
     */
    public interface LeftListener {
        void onItemClick(int position);
    }

    public void setItemClickListener(LeftListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the row selected, redraws and scrolls it into view.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full refresh is needed because the previously selected row must lose its highlight
        // too.
        notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_search_sort_left, parent, false);
        // Each holder keeps the listener that was current when it was created, so
        // setItemClickListener must come before rows are laid out.
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvName.setText(getName(list.get(position)));
        boolean selected = position == selectedPosition;
        holder.tvName.setSelected(selected);
        holder.itemView.setSelected(selected);
        // INVISIBLE keeps the indicator's space, so the text does not shift when the selection
        // moves.
        holder.view.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    String getName(Object category) {
        return ((CategoryDto) category).getName();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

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
