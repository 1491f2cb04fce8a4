/*
 * Lists the CartInfoModel lines of one seller's package in item_order_detail_package_info rows,
 * each with an image, title, unit selling price, quantity and spec text.
 * SubmitOrderSellerListAdapter creates one per seller row and sets it on that row's nested list.
 * refreshData redraws the list it currently holds, while refreshDataSet swaps in a new list
 * reference first. Views are recycled through a ViewHolder stored in the tag.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.CartInfoModel;

import java.util.List;

public class SubmitOrderSellerGoodsListAdapter extends BaseAdapter {
    private Context mContext;
    private List<CartInfoModel> mList;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public SubmitOrderSellerGoodsListAdapter(Context context, List<CartInfoModel> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void refreshData() {
        this.notifyDataSetChanged();
    }

    public void refreshDataSet(List<CartInfoModel> _items) {
        // Stores the new reference instead of copying it, so later edits to _items appear on the
        // next redraw.
        this.mList = _items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_package_info, null);
            holder = new ViewHolder();
            holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.real_price = (TextView) convertView.findViewById(R.id.real_price);
            holder.spec_text = (TextView) convertView.findViewById(R.id.spec_text);
            holder.goods_num = (TextView) convertView.findViewById(R.id.buyNum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CartInfoModel item = mList.get(position);

        String _img_url = item.getImg_url().toString();
        // An empty image path falls back to the small default picture. Otherwise the relative path
        // is loaded under the fixed server prefix.
        if(TextUtils.isEmpty(_img_url)) {
            holder.item_img.setImageResource(R.mipmap.default_image_small);
        } else {
            imageLoader.displayImage("http://203.0.113.10" + _img_url, holder.item_img, AppContext.options);
        }
        holder.title.setText(item.getTitle());
        // The price shown is the unit sell price and is never multiplied by the quantity. For
        // example, a price of 12.5 and a quantity of 3 show "¥ 12.5" and "x 3".
        holder.real_price.setText("¥ " + item.getSell_price());
        holder.goods_num.setText("x " + item.getQuantity());
        holder.spec_text.setText(item.getSpec_text());

        return convertView;
    }

    private class ViewHolder {
        public ImageView item_img;
        public TextView title, real_price,spec_text,goods_num;
    }
}
