/*
 * Binds the product's service promise tags into a RecyclerView, one text label per tag.
 */
package com.evrevex.qushimarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.GoodsDetailModel;

import java.util.List;

/**
 * 商品详情页的服务承诺标签（横向 RecyclerView）
 */
public class GoodsDetailChengNuoAdapter extends RecyclerView.Adapter<GoodsDetailChengNuoAdapter.ViewHolder> {

    private List<GoodsDetailModel.ChengnuoModel> mList;
    private Context mContext;

    public GoodsDetailChengNuoAdapter(Context context, List<GoodsDetailModel.ChengnuoModel> _list) {
        mContext = context;
        mList = _list;
    }

    /**
     * title is filled in onCreateViewHolder rather than the constructor, so a holder is usable
     * only after that step.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent with attach false, so the row layout's params are kept and
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_detail_chengnuo, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.title = (TextView) view.findViewById(R.id.title);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.title.setText(mList.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        // Reads the list size on each call, so the list must be non-null.
        return mList.size();
    }
}
