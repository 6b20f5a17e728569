/*
 * Lists HistoryDto entries, each row showing its history text and a delete control. Taps on either
 * are forwarded to a ClickCallBack as the row's position. The adapter itself never changes the
 * list.
 */
package com.calrivan.aff.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrivan.aff.R;
import com.calrivan.aff.dto.HistoryDto;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
        private List<HistoryDto> historyDtoList = new ArrayList<>();

        private ClickCallBack clickCallBack;

        public HistoryAdapter(List<HistoryDto> historyDtoList, ClickCallBack clickCallBack) {
            this.historyDtoList = historyDtoList;
            this.clickCallBack=clickCallBack;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_history, parent, false);
            return new ViewHolder(view,viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {
            // The position is stored on the holder at each bind, and both listeners read this
            // field when tapped, so a recycled holder reports the position it was last bound to.
            viewHolder.position=position;
            viewHolder.tv_history.setText(historyDtoList.get(position).getHistory());
            viewHolder.tv_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null callback is allowed; taps are then ignored.
                    if(clickCallBack!=null){
                        clickCallBack.onCLickHistory(viewHolder.position);
                    }
                }
            });
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickCallBack!=null){
                        clickCallBack.onClickDelete(viewHolder.position);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return historyDtoList.size();
        }

        /**
         * Ids equal positions, so an entry's id changes when an earlier entry is removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            TextView tv_history;
            LinearLayout delete;
            int position;
            public ViewHolder(@NonNull View itemView,int viewType) {
                super(itemView);
                tv_history=itemView.findViewById(R.id.item_history_name);

                delete=itemView.findViewById(R.id.item_delete);

            }
            /**
             * Returns the position recorded at the last bind, which can be out of date if items
             * moved without a rebind.
             */
            public int getItemPosition(){
                return position;
            }
        }
        /**
         * onCLickHistory fires for a tap on the text and onClickDelete fires for a tap on the
         * delete control, each with the stored position.
         */
        public interface ClickCallBack{
            void onCLickHistory(int position);
            void onClickDelete(int position);
        }

    }
