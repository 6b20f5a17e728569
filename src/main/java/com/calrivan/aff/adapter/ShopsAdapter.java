/*
 * Shows each ShopDto's company name in one row of an AdapterView. It reuses rows by storing a
 * ViewHolder in the row's tag the first time the row is inflated.
 */
package com.calrivan.aff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrivan.aff.R;
import com.calrivan.aff.dto.ShopDto;

import java.util.List;

public class ShopsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Static, so it is shared by every instance, and each new adapter replaces it with an inflater
     * from its own context.
     */
    private static LayoutInflater inflater;
    private List<ShopDto> shopList;

    public ShopsAdapter(Context c, List<ShopDto> shopList) {
        this.context = c;
        this.shopList = shopList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return shopList.size();
    }

    @Override
    public Object getItem(int position) {
        return shopList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ShopsAdapter.ViewHolder holder = null;
        // A new row is inflated and its holder is cached in the tag only when no view is offered
        // for reuse; a recycled row gives its holder back through getTag.
        if (rowView == null) {
            holder = new ShopsAdapter.ViewHolder();
            rowView = inflater.inflate(R.layout.item_shops_layout, null);
            holder.initView(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ShopsAdapter.ViewHolder) rowView.getTag();
        }

        String shopName = shopList.get(position).getCompanyName();
        holder.shopName.setText(shopName);

        return rowView;
    }

    public class ViewHolder {
        TextView shopName;

        private void initView(View view) {
            shopName = view.findViewById(R.id.tv_shop_name);
        }
    }
}
