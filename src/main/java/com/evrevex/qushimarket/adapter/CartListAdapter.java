/*
 * Shows the cart as a flat list of seller rows, each holding a nested MyListView of that seller's
 * items driven by its own CartListInfoAdapter. The seller checkbox copies its state into the
 * isChecked flag of every item of that seller. It then collects the checked items across all
 * sellers and hands them to an info adapter to total. Tapping an item opens GoodsDetailActivity.
 * The list passed in is kept by reference, so changes the caller makes to it appear after
 * refreshData.
 */
package com.evrevex.qushimarket.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.CartInfoModel;
import com.evrevex.qushimarket.model.SellerModel;
import com.evrevex.qushimarket.ui.GoodsDetailActivity;
import com.evrevex.qushimarket.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车列表适配器
 */
public class CartListAdapter extends BaseAdapter {
	/**
	 * 构造函数
	 */
	public CartListAdapter() {
		
	}
	
	public CartListAdapter(Activity activity, List<SellerModel> list) {
		mActivity = activity;
		mList = list;
	}
	
	/**
	 * 刷新界面
	 */
	public void refreshData() {
		this.notifyDataSetChanged();
	}
	
	/**
	 * 刷新数据集
	 * @param _items
	 */
	public void refreshDataSet(List<SellerModel> _items) {
		// Replaces the list reference; later calls to refreshData redraw from this new list.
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
	public long getItemId(final int position) {
		// The row position doubles as its id, so ids change whenever rows shift.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_cart, null);
			holder = new ViewHolder();
	        holder.cart_check_pkg = (CheckBox) convertView.findViewById(R.id.cart_check_pkg);
	        holder.pkg_title_text = (TextView) convertView.findViewById(R.id.pkg_title_text);
	        holder.cart_info_list = (MyListView) convertView.findViewById(R.id.cart_info_list);
			holder.pkg_title_img = (ImageView)convertView.findViewById(R.id.pkg_title_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Static, so it is shared by every instance. It only holds the position of the row bound
		// most recently, which changes with scrolling.
		mPosition = position;
		final SellerModel item = mList.get(position);
		holder.pkg_title_text.setText(item.getSeller_name());
		// The checkbox carries the seller id as its tag.
		holder.cart_check_pkg.setTag(item.getSeller_id());
		final int CurrentIndex = position;
		if (item.getSeller_id()==0){
			holder.pkg_title_img.setImageResource(R.mipmap.icon_shoppingcart_proprietary);
		}else {
			holder.pkg_title_img.setImageResource(R.mipmap.shop_icon);
		}
		// This fires on user taps and on any setChecked call. Binding never sets the box from the
		// data, so a recycled row keeps the box state it had before.
		holder.cart_check_pkg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every item of the seller takes the box's state. For example, checking a seller
				// with 3 items sets all 3 to isChecked true, then redraws and retotals.
				for(int i = 0; i < mList.get(CurrentIndex).getCart_items().size(); i++) {
					CartInfoModel cart = mList.get(CurrentIndex).getCart_items().get(i);
					if(isChecked) {
						cart.setIsChecked(true);
					} else {
						cart.setIsChecked(false);
					}
				}
				refreshData();
				checkCartAmountTotal();
			}
		});
		
		// Overwritten on each bind, so after a pass it holds the items of the row bound last.
		mCartList = item.getCart_items();
		setCartInfo(holder.cart_info_list, mCartList);
		
		return convertView;
	}
	
	private void setCartInfo(MyListView myListView, final List<CartInfoModel> _list) {
		// 设置购物车列表
		if(null != _list) {
			// A new info adapter is created on every bind; the field ends up pointing at the
			// adapter of the row bound last.
			mCartListInfoAdapter = new CartListInfoAdapter(mActivity, _list);
			myListView.setAdapter(mCartListInfoAdapter);
			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final CartInfoModel model = _list.get(position);
					Intent intent = new Intent(mActivity, GoodsDetailActivity.class);
					// The extra named goods_id carries the item's article id.
					intent.putExtra("goods_id", model.getArticle_id());
					mActivity.startActivity(intent);
				}
			});
		}
	}
	
	public void checkCartAmountTotal() {
		// Gathers the checked items of every seller, not only the row that changed.
		List<CartInfoModel> checked = new ArrayList<CartInfoModel>();
		for (SellerModel seller : mList) {
			for (CartInfoModel cart : seller.getCart_items()) {
				if (cart.isChecked()) {
					checked.add(cart);
				}
			}
		}
		// Uses whichever info adapter was created last, so getView must have run at least once
		// before this is called, or the field is still null.
		mCartListInfoAdapter.cartAmountTotal(checked);
	}
	
	private class ViewHolder {
		public CheckBox cart_check_pkg;
		public TextView pkg_title_text;
		public MyListView cart_info_list;
		public ImageView pkg_title_img;
	}
	
	public static int mPosition = 0;
	private Activity mActivity;
	private List<SellerModel> mList;
	private CartListInfoAdapter mCartListInfoAdapter;
	private List<CartInfoModel> mCartList;


}
