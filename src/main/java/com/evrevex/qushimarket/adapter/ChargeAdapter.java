/*
 * Lists account money records, one row each with a title, a time and a status label. The label
 * depends on two fields. A types value of 0 is a purchase and always shows success. Any other type
 * is a withdrawal, and its is_get picks pending for 0, failed for 1, and succeeded for any other
 * value.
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

/**
 * 充值记录
 */
public class ChargeAdapter extends BaseAdapter {
    private List<AmountLogModel> mList;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context mContext;
    public ChargeAdapter(Context context,List<AmountLogModel> list){
        mContext = context;
        mList = list;
    }

    /**
     * The adapter keeps the caller's list itself, so changes the caller makes to it appear after
     * this redraw.
     */
    public void refreshData(){notifyDataSetChanged(); }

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
        // A recycled row reuses the holder in its tag, so the lookups run only on first inflation.
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_charge,null);
            holder=new ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.tv_title);
            holder.add_time=(TextView)convertView.findViewById(R.id.tv_add_time);
            holder.btn_use =(TextView)convertView.findViewById(R.id.tv_btn_use);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        AmountLogModel item =mList.get(position);
        holder.title.setText(item.getTitle());
        // Example: types 1 with is_get 2 skips both inner tests and shows the withdrawal-success
        // label.
        if (item.getTypes() == 0) {//充值
            holder.btn_use.setText("购买成功");
        }else {//提现
            if (item.getIs_get()==0) {//提现中
                holder.btn_use.setText("提现处理中");
            }else if(item.getIs_get()==1){//提现失败
                holder.btn_use.setText("提现失败");
            }else{//提现成功
                holder.btn_use.setText("提现成功");
            }
        }
        // add_time is shown exactly as the model returns it.
        holder.add_time.setText(item.getAdd_time());

        return convertView;
    }

    private class ViewHolder{
        public TextView title;
        public TextView add_time;
        public TextView btn_use;
    }
}
