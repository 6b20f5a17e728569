/*
 * Shows every second-level category in one RecyclerView row that holds a MyGridView: getItemCount
 * is fixed at 1 and onBindViewHolder fills the grid from smallSortList. Tapping grid cell i opens
 * GoodsListActivity with the id of smallSortList entry i. getSelectedPosition scrolls the
 * RecyclerView passed to the constructor and rebinds it.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.calrivan.aff.GoodsListActivity;
import com.calrivan.aff.MyGridView;
import com.calrivan.aff.R;
import com.calrivan.aff.dto.CategoryDto;

import java.util.List;

public class RightRecyclerAdapter extends RecyclerView.Adapter<RightRecyclerAdapter.ViewHolder> {
    private Activity activity;
    private List<CategoryDto> bigSortList;
    private List<CategoryDto> smallSortList;
    private RightListener listener;
    private RecyclerView recyclerView;

    public RightRecyclerAdapter(Activity activity, List<CategoryDto> bigSortList, List<CategoryDto> smallSortList, RecyclerView recyclerView) {
        this.activity = activity;
        this.bigSortList = bigSortList;
        this.smallSortList = smallSortList;
        this.recyclerView = recyclerView;
    }

    /**
     * 使二级分类的位置滑到首个显示（滑动右边的recycleview）
     */
    public void getSelectedPosition(int Id) {
        // Requires that recyclerView already uses a LinearLayoutManager; any other manager, or
        // none, makes this cast or the next call fail. Offset 0 puts item Id flush with the top
        // edge.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();//获得recycleView的线性布局管理器
        linearLayoutManager.scrollToPositionWithOffset(Id, 0);//让二级分类滑动到首个显示
        // Rebinding rebuilds the grid adapter from smallSortList, so changes made to that list
        // before this call are shown.
        notifyDataSetChanged();
    }

    /**
     * 单个item点击事件接口
     */
    public interface RightListener {
        void onItemClick(int position);
    }

    /**
     * 设置监听事件
     */
    public void setItemClickListener(RightListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_search_sort_right, parent, false);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //显示二级分类
        GridViewAdapter gridViewAdapter = new GridViewAdapter(activity, smallSortList);
        // A fresh GridViewAdapter is built on each bind, so the grid reflects smallSortList as it
        // stands at bind time.
        holder.gridView.setAdapter(gridViewAdapter);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(view.getContext(), GoodsListActivity.class);
                // Grid position i indexes smallSortList directly, which assumes GridViewAdapter
                // shows that list in the same order.
                intent.putExtra("categoryId", smallSortList.get(i).getId());
                view.getContext().startActivity(intent);
            }
        });
        gridViewAdapter.notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        MyGridView gridView;
        RelativeLayout rlWhole;

        public ViewHolder(View itemView, final RightListener listener) {
            super(itemView);
            gridView = (MyGridView) itemView.findViewById(R.id.gridView);
        }
    }

}
