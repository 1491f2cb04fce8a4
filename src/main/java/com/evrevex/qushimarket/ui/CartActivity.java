/*
 * Shows the logged-in user's shopping cart as expandable seller groups with a running total, plus
 * a horizontal strip of recommended goods. Every change is made on the server first: the
 * select-all box, each seller's group check, and clear-all each send a GET request. The activity
 * then downloads cart_list again to redraw the list and recompute the total. loadData builds the
 * adapter on the first non-empty load, and reloadData reuses it afterwards. The pay button reads
 * the total back from its TextView and passes the checked article ids to SubmitOrderActivity.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evrevex.qushimarket.AppConfig;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.adapter.CartAdapter;
import com.evrevex.qushimarket.adapter.GoodsLikeAdapter;
import com.evrevex.qushimarket.model.CartInfoModel;
import com.evrevex.qushimarket.model.CartModel;
import com.evrevex.qushimarket.model.GoodsModel;
import com.evrevex.qushimarket.model.SellerModel;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;
import com.evrevex.qushimarket.view.MyExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车页面
 * 
 */
public class CartActivity extends BaseActivity implements View.OnClickListener{
	private TextView cart_total_tx,shopping;
	private AbTitleBar mAbTitleBar;
	private LinearLayout shop_cart_no_data;
	private RelativeLayout shop_cart_layout,cart_foot;
	private MyExpandableListView cart_list;
	private CartAdapter mCartListAdapter; // 购物车适配器
	private Button pay_now_button;
	private RecyclerView recyclerView;
	private TextView line_cart_reclist;
	private CheckBox cb_check_all;
	/**
	 * Latest parsed "cart" object from the server; replaced on every successful load or reload.
	 */
	private CartModel cartModel;
	/**
	 * 0 means no logged-in user; the select-all box, delete-all button and pay button all check
	 * for 0 and open LoginActivity instead of calling the server.
	 */
	private int user_id=0;
	/**
	 * Seller groups from the most recent cart_list reply. The pay button reads them, and the
	 * seller-check callback indexes them by group position, so they must match what the adapter
	 * shows.
	 */
	private List<SellerModel> mList = new ArrayList<SellerModel>();
	/**
	 * Accumulator for the checked-items total; it is set back to 0.0 after each display so the
	 * next load starts from zero.
	 */
	private Double price=0.0;
	/**
	 * Recommended goods from the same cart reply; item clicks index into this list by position.
	 */
	private List<GoodsModel> mlistRec=new ArrayList<GoodsModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.frag_cart);
		// 标题栏
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("购物车");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		// Adds the clear-cart button to the right of the title bar; it routes to cart_all_del.
		View rightViewDel = mInflater.inflate(R.layout.btn_cart_delall, null);
		mAbTitleBar.addRightView(rightViewDel);
		Button btnDel = (Button)rightViewDel.findViewById(R.id.btnDel);
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cart_all_del();
			}
		});
		// Views must be bound before anything else, because onResume and the network callbacks all
		// touch them.
		findViewById();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(cb_check_all.isChecked()){
			cb_check_all.setChecked(true);
		}else{
			cb_check_all.setChecked(false);
		}
		// The user id is read again on every resume, so coming back from LoginActivity picks up
		// the new id before the cart is fetched.
		user_id = AbSharedUtil.getUserId(mContext);
		loadData();
	}
	@Override
	protected void findViewById() {
		shop_cart_layout=(RelativeLayout)this.findViewById(R.id.shop_cart_layout);
		shop_cart_no_data= (LinearLayout) this.findViewById(R.id.shop_cart_no_data);
		shopping = (TextView) this.findViewById(R.id.shopping);
		shopping.setOnClickListener(this);
		// 推荐商品
		line_cart_reclist=(TextView)findViewById(R.id.line_cart_reclist);
		// 总计
		cart_total_tx = (TextView)this.findViewById(R.id.cart_total_tx);
		cart_total_tx.setText("0");
		// 立即支付
		pay_now_button = (Button) this.findViewById(R.id.pay_now_button);
		pay_now_button.setOnClickListener(this);
		// 购物车商品列表
		cart_list = (MyExpandableListView) this.findViewById(R.id.cart_list);
		// Returning true consumes group clicks, so seller groups cannot collapse; loadData expands
		// every group.
		cart_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				return true;
			}
		});
		
		// 底部状态栏布局
		cart_foot=(RelativeLayout) this.findViewById(R.id.cart_foot);
		//推荐商品布局
		recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
		//设置为横向列表布局
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
		// Recommended goods scroll sideways rather than stacking under the cart.
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		// 全选复选框
		cb_check_all = (CheckBox) this.findViewById(R.id.cb_check_all);
		// Fires on every change to the checked state, whether from a tap or from code. It sends
		// check=1 or check=0 for the user's whole cart, then reloads.
		cb_check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (user_id== 0) {
					startActivityForResult(new Intent(mContext, LoginActivity.class),AppConfig.LOGIN_SUCCESS_CODE);// 跳转至会员登录界面
					overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				} else {
	            	// Server flag: 1 when the box became checked, 0 when unchecked.
	            	int temp_check_int=0;
	            	if(isChecked){
	            		temp_check_int=1;
	            	}
	            	MyCustomDialog.showProgressDialog(CartActivity.this, "正在加载...");
	    			  RequestParams params = new RequestParams();
	    			  params.addQueryStringParameter("user_id",""+user_id);
				      params.addQueryStringParameter("check",""+temp_check_int);
					  com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
					  // Cache expiry 0 so each state change reaches the server instead of being
					  // answered from the xUtils cache.
					  httpUtils.configDefaultHttpCacheExpiry(0);
					  httpUtils.send(HttpRequest.HttpMethod.GET,
							  "http://203.0.113.10/api/app/cart.ashx?action=cart_update_check_users",
					        params,new RequestCallBack<String>() {
					            @Override
					            public void onSuccess(ResponseInfo<String> responseInfo) {
					    			 MyCustomDialog.hideProgressDialog();
					    			 // The server now holds the new check state, so the list and
					    			 // total are fetched again rather than changed locally.
					    			 reloadData();
					            }
					            @Override
					            public void onFailure(HttpException error, String msg) {
					            	MyCustomDialog.hideProgressDialog();
					            }
					        });
				}
			}
		});
	}
	@Override
	protected void initData() {
		// Only opens the progress dialog; the first loadData from onResume hides it when its reply
		// arrives.
		MyCustomDialog.showProgressDialog(this, "正在加载...");
	}
	
     /**
      * Fetches the whole cart for user_id, switches between the empty-cart view and the list view,
      * and builds a new CartAdapter. It then computes the total and sets up the recommended goods.
      * It runs on every resume and after clear-all.
      */
     public void loadData(){
		  RequestParams params = new RequestParams();
		  params.addQueryStringParameter("user_id",""+user_id);
		  HttpUtils httpUtils = new HttpUtils();
		  httpUtils.configDefaultHttpCacheExpiry(0);
		  httpUtils.send(HttpRequest.HttpMethod.GET,
				  "http://203.0.113.10/api/app/cart.ashx?action=cart_list", params,new RequestCallBack<String>() {
		            @Override
		            public void onSuccess(ResponseInfo<String> responseInfo) {
		               MyCustomDialog.hideProgressDialog();
		               // 回答不是 JSON（网关的网页、空正文）：同请求失败
		               if (!JSON.isValidObject(responseInfo.result)) {
		               	// Passes a null HttpException, which onFailure ignores; the user sees the
		               	// same network-error toast as a real failure.
		               	onFailure(null, responseInfo.result);
		               	return;
		               }
		               // The reply wraps the cart under a "cart" key, which is unwrapped and
		               // mapped onto CartModel.
		               String mJson = JSONObject.parseObject(responseInfo.result).getString("cart");
		               cartModel = JSON.parseObject(mJson, CartModel.class);
		               mList = cartModel.getCart_list();
		               // An empty cart hides both the list and the footer with the total and pay
		               // button, and shows the no-data layout.
		               if(mList.size()==0){
		            		  shop_cart_no_data.setVisibility(View.VISIBLE);
		            		  shop_cart_layout.setVisibility(View.GONE);
		            		  cart_foot.setVisibility(View.GONE);
		            	  }else{
		            		  shop_cart_no_data.setVisibility(View.GONE);
		            		  shop_cart_layout.setVisibility(View.VISIBLE);
		            		  cart_foot.setVisibility(View.VISIBLE);
		            		  line_cart_reclist.setVisibility(View.VISIBLE);
		            	  }
		            	   if (mList.size()>0) {
		   					  // A fresh adapter is built only on this path, so reloadData can tell
		   					  // from a null adapter that no list has been shown yet.
		   					  mCartListAdapter=new CartAdapter (CartActivity.this, mList);
		   					  cart_list.setAdapter(mCartListAdapter);
		   					  // Hands the seller-group callback to the adapter so group checkbox
		   					  // taps reach ischekgroup.
		   					  mCartListAdapter.setischek(myischeck);
		   					// Expands every seller group; together with the consumed group clicks,
		   					// all items stay visible.
		   					int groupCount = cart_list.getCount();
		   					   for (int i=0; i<groupCount; i++) {
		   						   cart_list.expandGroup(i);
		   					  }
		   					  // Sums quantity × sell_price over items the server marks is_check ==
		   					  // 1. For example, 2 × 3.5 plus 1 × 10.0 gives 17.0; unchecked items
		   					  // add nothing.
		   					  for (int j = 0; j < mList.size(); j++) {   
		   						  SellerModel item= mList.get(j);
		   						  for (int i = 0; i < item.getCart_items().size(); i++) {
		   							 CartInfoModel item_sub=item.getCart_items().get(i);
		   							 if( item_sub.getIs_check()==1){
		   								price=price+ item_sub.getQuantity()*item_sub.getSell_price();
			   						  }
			   					  }
		   					  }   
		   					  cart_total_tx.setText(""+String.valueOf(price));
		   					  // Resets the accumulator so the next load does not add onto this
		   					  // total.
		   					  price=0.0;
		               }
		               // Recommended goods are shown whenever the reply carries them, even for an
		               // empty cart.
		               mlistRec=cartModel.getGoods_rec();
		               if(mlistRec!=null){
		  					 // 创建适配器
		            	   final GoodsLikeAdapter mAdapter=new GoodsLikeAdapter(CartActivity.this, mlistRec);
		            	   // 绑定适配器
		            	   recyclerView.setAdapter(mAdapter);
		            	   mAdapter.setOnItemClickListener(new GoodsLikeAdapter.OnItemClickListener() {//ItemClick的回调
       						@Override
       						public void onItemClick(View view, int position) {
       							// The position comes from GoodsLikeAdapter and is used directly as
       							// an index into mlistRec, which backs that adapter.
       							GoodsModel item = mlistRec.get(position);// 获取选中的商品
       							Intent intent = new Intent(CartActivity.this,
       									GoodsDetailActivity.class);
       							intent.putExtra("goods_id", item.getId());
       							startActivity(intent);
       							overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
       						}
       					});
		               }
		            }
		            @Override
		            public void onFailure(HttpException error, String msg) {
		            	MyCustomDialog.hideProgressDialog();
		            	AbToastUtil.showToast(CartActivity.this, getString(R.string.net_error));
		            }
		        });
	  }
	   
	  /**
	   * Refetches cart_list after a check change and pushes the new groups into the existing
	   * adapter. It avoids a rebuild, so group expansion and scroll position stay as they are.
	   */
	  public void reloadData(){
			//购物车列表还没加载到过（加载失败或购物车是空的）：整个加载
			if (mCartListAdapter == null) {
				// No adapter exists yet, either because the first load failed or the cart was
				// empty, so loadData builds everything instead.
				loadData();
				return;
			}
			MyCustomDialog.showProgressDialog(this, "正在加载...");
		    // The total and text are cleared before the request, so "0.0" shows until the reply
		    // recomputes it.
		    price=0.0;
			cart_total_tx.setText("0.0");
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("user_id",""+user_id);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configDefaultHttpCacheExpiry(0);
			// Turns off caching for this request as well as the default, so the check state just
			// sent is read back.
			httpUtils.configCurrentHttpCacheExpiry(0);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://203.0.113.10/api/app/cart.ashx?action=cart_list", params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyCustomDialog.hideProgressDialog();
							// 回答不是 JSON（网关的网页、空正文）：同请求失败
							if (!JSON.isValidObject(responseInfo.result)) {
								onFailure(null, responseInfo.result);
								return;
							}
							String mJson = JSONObject.parseObject(responseInfo.result).getString("cart");
			                cartModel = JSON.parseObject(mJson, CartModel.class);
			                mList = cartModel.getCart_list();
			                // Gives the adapter the new group list; the total loop below then uses
			                // the same is_check rule as loadData.
			                mCartListAdapter.refreshData(mList);
		   					for (int j = 0; j < mList.size(); j++) {   
		   						  SellerModel item= mList.get(j);
		   						  for (int i = 0; i < item.getCart_items().size(); i++) {
		   							 CartInfoModel item_sub=item.getCart_items().get(i);
		   							 if( item_sub.getIs_check()==1){
		   								 price=price+ item_sub.getQuantity()*item_sub.getSell_price();
			   						  }
			   					  }
		   					  }
		   					cart_total_tx.setText(""+String.valueOf(price));
		   					price=0.0;
		   					// Tells the list to redraw after the data and total are updated.
		   					mCartListAdapter.notifyDataSetChanged();
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							MyCustomDialog.hideProgressDialog();
						}
					});
	  }
	  /**
	   * Called by CartAdapter when a seller group's checkbox changes. It updates that group
	   * locally, asks the server to set check=1/0 for all of that seller's items, and reloads on
	   * success.
	   */
	  public CartAdapter.ischeck myischeck = new CartAdapter.ischeck() {
			@Override
			public void ischekgroup(int groupposition, boolean ischeck, int _seller_id) {
				// Marks the group in mList at once, so the box reflects the tap while the request
				// is in flight.
				mList.get(groupposition).setIscheck(ischeck);
               int temp_check_int=0;
               if(ischeck){
            	 temp_check_int=1;
               }
				MyCustomDialog.showProgressDialog(CartActivity.this, "正在加载...");
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("user_id",""+user_id);
				params.addQueryStringParameter("seller_id",""+_seller_id);
				params.addQueryStringParameter("check",""+temp_check_int);
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.configDefaultHttpCacheExpiry(0);
				httpUtils.configCurrentHttpCacheExpiry(0);
				httpUtils.send(HttpRequest.HttpMethod.GET,
						"http://203.0.113.10/api/app/cart.ashx?action=cart_update_seller", params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								MyCustomDialog.hideProgressDialog();
								// The reload pulls back each item's is_check from the server and
								// recomputes the total.
								reloadData();
							}
							@Override
							public void onFailure(HttpException error, String msg) {
								MyCustomDialog.hideProgressDialog();
							}
						});
			}
		};
		/**
		 * Clears the whole cart on the server. Only a reply whose "success" object has status 1
		 * reloads the list and shows the success toast; any other status does nothing.
		 */
		private void cart_all_del() {
			if (user_id == 0) {
				startActivityForResult(new Intent(mContext, LoginActivity.class),AppConfig.LOGIN_SUCCESS_CODE);// 跳转至会员登录界面
				overridePendingTransition(R.anim.push_buttom_in,R.anim.push_buttom_out);
			} else {
			  RequestParams params = new RequestParams();
			  params.addQueryStringParameter("user_id",""+user_id);
			  HttpUtils httpUtils = new HttpUtils();
			  httpUtils.configDefaultHttpCacheExpiry(0);
			  httpUtils.send(HttpRequest.HttpMethod.GET,
					 "http://203.0.113.10/api/app/cart.ashx?action=cart_del_all", params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// 回答不是 JSON（网关的网页、空正文）：同请求失败
							if (!JSON.isValidObject(responseInfo.result)) {
								onFailure(null, responseInfo.result);
								return;
							}
							// The reply wraps its status under a "success" key, which is mapped
							// onto StatusModel.
							String json = JSONObject.parseObject(responseInfo.result).getString("success");
							StatusModel statusModel = JSON.parseObject(json, StatusModel.class);
							switch (statusModel.getStatus()) {
							case 1:
								 // With the cart now empty, loadData switches to the no-data
								 // layout.
								 loadData();
								 AbToastUtil.showToast(mContext, "清空购物车成功");
								break;
							default:
								break;
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							AbToastUtil.showToast(mContext, "删除购物车失败");
						}
					});
			}
		 }
/************************************
 * 点击事件
 ***********************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopping:
			Intent intent = new Intent(this, GoodsListActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.pay_now_button:
			if (user_id == 0) {
				startActivityForResult(new Intent(mContext, LoginActivity.class),AppConfig.LOGIN_SUCCESS_CODE);// 跳转至会员登录界面
				overridePendingTransition(R.anim.push_buttom_in,R.anim.push_buttom_out);
			} else {
				// The total is read back from the displayed text, which this activity sets to "0",
				// "0.0" or String.valueOf(price), so it always parses as a double.
				double cart_total=Double.parseDouble(cart_total_tx.getText().toString());
				if(cart_total>0){
					// Builds a comma-terminated id list from items whose isChecked() is true; for
					// example, ids 12 and 15 give "12,15,".
					String article_ids="";
					for (int j = 0; j < mList.size(); j++) {   
						  SellerModel item= mList.get(j);
						  for (int i = 0; i < item.getCart_items().size(); i++) {
							  CartInfoModel item_sub=item.getCart_items().get(i);
								if(item_sub.isChecked()){
									article_ids+=item_sub.getArticle_id()+",";
								}
							}
					}
					Intent intent_1 = new Intent(this, SubmitOrderActivity.class);
					intent_1.putExtra("article_ids", article_ids);
					// The total is passed as a double, taken from the parsed text rather than
					// recomputed.
					intent_1.putExtra("cart_total", cart_total);
		            startActivity(intent_1);
		            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}else{
					// A total of zero or less means nothing is selected, so the order screen is
					// not opened.
					AbToastUtil.showToast(this, "请选择购买商品！");
				}
			}
			break;
		default:
			break;
		}
	}

}
