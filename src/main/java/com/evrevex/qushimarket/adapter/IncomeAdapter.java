/*
 * Shows a list of AmountLogModel entries in item_income rows, each with a composed description
 * line, a status text and the time added. getView recycles rows through a ViewHolder kept in the
 * view tag and fills them from the item at the position. The list is held by reference, and
 * refreshData redraws after the caller edits it.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.AmountLogModel;

import java.util.List;

public class IncomeAdapter extends BaseAdapter{

    private List<AmountLogModel> mList;
    private Context mContext;
    private ImageLoader imageLoader=ImageLoader.getInstance();

    public IncomeAdapter(Context context, List<AmountLogModel> _list) {
        mContext = context;
        mList = _list;
    }

    public void refreshData() {
        notifyDataSetChanged();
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
        // The position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_income, null);
            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.add_time = (TextView) convertView.findViewById(R.id.tv_add_time);
            holder.btn_use = (TextView) convertView.findViewById(R.id.tv_btn_use);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AmountLogModel item=mList.get(position);

        // Built by plain concatenation of the app name resource, the item's title and its amount,
        // with no number formatting applied to the amount.
        holder.title.setText("在"+mContext.getString(R.string.app_name)+"充值,订单号："+item.getTitle()+"充值金额（"+item.getAmount()+"）元");
        // Only is_get == 1 gets the first status text; every other value, including 0, gets the
        // second.
        if(item.getIs_get()==1) {
            holder.btn_use.setText("充值成功");
        }else{
            holder.btn_use.setText("充值失败");
        }
        holder.add_time.setText(item.getAdd_time());

        return convertView;
    }

    private class ViewHolder {
        public TextView title;
        public TextView add_time;
        public TextView btn_use;
    }
}
