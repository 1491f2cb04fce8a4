/*
 * Shows one product's detail page. It takes goods_id from the launching Intent and, on every
 * onResume, fetches the detail JSON. It fills the banner, prices, seller block, comments, related
 * goods and promise labels from the parsed GoodsDetailModel, while a WebView loads the product's
 * HTML description by the same id. The buy and add-to-cart buttons act directly for products
 * without specs; otherwise they open a popup WebView whose page calls back into JsInteration to
 * start a purchase or report a cart addition. The shared state is model, goods_id and user_id: a
 * user_id of 0 sends every account action to LoginActivity first, and model stays null until the
 * first detail response arrives.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.AppConfig;
import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.adapter.CommentListAdapter;
import com.evrevex.qushimarket.adapter.GoodsDetailChengNuoAdapter;
import com.evrevex.qushimarket.adapter.GoodsLikeAdapter;
import com.evrevex.qushimarket.model.GoodsAlbumsModel;
import com.evrevex.qushimarket.model.GoodsDetailModel;
import com.evrevex.qushimarket.model.GoodsModel;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.FlipImageView;
import com.evrevex.qushimarket.view.MyCustomDialog;
import com.evrevex.qushimarket.view.MyListView;
import com.evrevex.qushimarket.view.ProgressWebView;
import com.evrevex.qushimarket.view.RoundImageView;
import com.evrevex.qushimarket.view.playview.AbOnItemClickListener;
import com.evrevex.qushimarket.view.playview.AbSlidingPlayView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so that a single onClick, switching on the view id, serves most
 * of the page's buttons.
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

	private AbTitleBar mAbTitleBar;
	/**
	 * Zero until loadData reads the "goods_id" extra. Zero is taken to mean no product was given.
	 */
	private int goods_id = 0;
	/**
	 * Read again in onResume, so a login finished in LoginActivity takes effect as soon as this
	 * page returns. Zero is treated everywhere as logged out.
	 */
	private int user_id = 0;
	/**
	 * Stays null until the first detail response is parsed, which is why the buy and add-to-cart
	 * branches check it before reading specs.
	 */
	private GoodsDetailModel model;
	/**
	 * Holds the banner pages built by getAlbumsBanner. onResume drops them before the next load
	 * rebuilds them.
	 */
	private ArrayList<View> allListView;
	private AbSlidingPlayView viewPager;
	private FlipImageView collectBtn;
	private TextView title, subTitle, sell_price, market_price, saleMsg, point, city, fare, serviceDesc;
	private TextView yue_sale, total_sale, more_comment;
	private RelativeLayout layout_root, specificationFrame;
	private List<GoodsAlbumsModel> mAlbumsList;
	/**
	 * Reused by every banner loop pass; after a load it holds the last album in the list.
	 */
	private GoodsAlbumsModel albums;
	private TextView shimmerTextView;
	private ImageView location;
	private ImageView iv_shopcart;
	private ProgressWebView mWebView;
	private Button cart_item_min, cart_item_sum;
	private EditText cart_item_editNum;
	private TextView add_shopcart;
	private TextView tv_buy;

	private RelativeLayout shop_layout;
	private RoundImageView seller_logo;
	private TextView seller_name, point_1, point_2, point_3;
	private LinearLayout shop_name_layout;

	private RecyclerView recyclerView;
	/**
	 * Replaced by the server's related-goods list on each load. The item click handler reads this
	 * field by position at click time.
	 */
	private List<GoodsModel> mlistLike = new ArrayList<>();
	private TextView badge_shopcart;
	private RecyclerView promiseLabels;
	private MyListView comment_lv;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Always the popup from the most recent setPopSpecView call, because each call overwrites it.
	 * Its close button dismisses whatever popup this field holds.
	 */
	private PopupWindow pop = null;
	/**
	 * The server's cart count for this user, used only to show or hide the badge.
	 */
	int cart_num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.acty_goods_detail);
		user_id = AbSharedUtil.getUserId(mContext);
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.mer_detail_tab);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		View rightViewSearch = mInflater.inflate(R.layout.btn_right_search, null);
		mAbTitleBar.addRightView(rightViewSearch);
		ImageView IvSearch = (ImageView) rightViewSearch.findViewById(R.id.btnSearch);
		IvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// Views must be bound before initData runs, since initData writes into the city view. The
		// first detail load happens in onResume, not here.
		findViewById();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pages from the previous load are removed so that returning to this screen does not stack
		// duplicate banner images.
		if (allListView != null) {
			allListView.clear();
			allListView = null;
			viewPager.removeAllViews();
		}
		user_id = AbSharedUtil.getUserId(mContext);
		// Both loaders run on every resume, so the page refreshes after login or a visit to the
		// cart. loadData must come first because it sets goods_id, which loadContent's URL uses.
		loadData();
		loadContent();
	}

	@Override
	protected void findViewById() {
		layout_root = (RelativeLayout) findViewById(R.id.layout_root);
		viewPager = (AbSlidingPlayView) findViewById(R.id.viewPager);
		viewPager.setPlayType(1);
		viewPager.setSleepTime(60000);

		collectBtn = (FlipImageView) findViewById(R.id.collectBtn);
		// Only the click callback matters: it toggles the collection through getCollect, and the
		// star image is changed later by that request's response.
		collectBtn.setOnFlipListener(new FlipImageView.OnFlipListener() {

			@Override
			public void onFlipStart(FlipImageView view) {
			}

			@Override
			public void onFlipEnd(FlipImageView view) {
			}

			@Override
			public void onClick(FlipImageView view) {
				getCollect();
			}
		});

		title = (TextView) findViewById(R.id.title);
		subTitle = (TextView) findViewById(R.id.subTitle);
		sell_price = (TextView) findViewById(R.id.sell_price);
		market_price = (TextView) findViewById(R.id.market_price);
		saleMsg = (TextView) findViewById(R.id.saleMsg);
		point = (TextView) findViewById(R.id.point);
		city = (TextView) findViewById(R.id.city);
		city.setOnClickListener(this);
		/**运费查看**/
		fare = (TextView) findViewById(R.id.fare);
		fare.setOnClickListener(this);

		serviceDesc = (TextView) findViewById(R.id.serviceDesc);

		specificationFrame = (RelativeLayout) findViewById(R.id.specificationFrame);
		specificationFrame.setOnClickListener(this);
		/**查看详情**/
		shimmerTextView = (TextView) findViewById(R.id.shimmerTextView);
		shimmerTextView.setOnClickListener(this);
		location = (ImageView) findViewById(R.id.location);
		location.setOnClickListener(this);
		iv_shopcart = (ImageView) findViewById(R.id.iv_shopcart);
		iv_shopcart.setOnClickListener(this);

		// Related goods scroll horizontally. The adapter is attached only once the detail response
		// supplies the list.
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		//横向布局
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);

		// Promise labels also scroll horizontally and stay empty until the response carries them.
		promiseLabels = (RecyclerView) findViewById(R.id.promiseLabels);
		//横向布局
		LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
		linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
		promiseLabels.setLayoutManager(linearLayoutManager1);

		cart_item_min = (Button) findViewById(R.id.cart_item_min);
		cart_item_min.setOnClickListener(this);
		cart_item_sum = (Button) findViewById(R.id.cart_item_sum);
		cart_item_sum.setOnClickListener(this);
		// Holds the quantity. onClick parses it to step the count up or down, and getAddCart sends
		// its text as typed.
		cart_item_editNum = (EditText) findViewById(R.id.cart_item_editNum);

		add_shopcart = (TextView) findViewById(R.id.tv_add_shopcart);
		add_shopcart.setOnClickListener(this);
		badge_shopcart = (TextView) findViewById(R.id.tv_badge_shopcart);

		mWebView = (ProgressWebView) findViewById(R.id.webview);

		tv_buy = (TextView) findViewById(R.id.tv_buy);
		tv_buy.setOnClickListener(this);

		shop_layout = (RelativeLayout) findViewById(R.id.shop_layout);
		seller_logo = (RoundImageView) findViewById(R.id.seller_logo);
		seller_name = (TextView) findViewById(R.id.seller_name);
		point_1 = (TextView) findViewById(R.id.point_1);
		point_2 = (TextView) findViewById(R.id.point_2);
		point_3 = (TextView) findViewById(R.id.point_3);

		shop_name_layout = (LinearLayout) findViewById(R.id.shop_name_layout);
		shop_name_layout.setOnClickListener(this);

		yue_sale = (TextView) findViewById(R.id.yue_sale);
		total_sale = (TextView) findViewById(R.id.total_sale);
		comment_lv = (MyListView) findViewById(R.id.comment_lv);

		more_comment = (TextView) findViewById(R.id.more_comment);
		more_comment.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The progress dialog shown here is hidden by loadData's success or failure callback on
		// the first resume.
		city.setText(AbSharedUtil.getCityName(mContext));
		MyCustomDialog.showProgressDialog(this,
				"正在加载...");
	}

	private void loadData() {
		// The id is read again on every resume from the same Intent, so it stays fixed for this
		// instance.
		goods_id = getIntent().getIntExtra("goods_id", 0);
		if (goods_id == 0) {
			finish();
		}
		RequestParams params = new RequestParams();
		// The user id goes with the product id so that the response can report this user's
		// collection state and cart count.
		params.addQueryStringParameter("id", "" + goods_id);
		params.addQueryStringParameter("user_id", "" + user_id);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(3 * 1);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/goods.ashx?action=goods_detail",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyCustomDialog.hideProgressDialog();
						// 回答不是 JSON（网关的网页、空正文）：同请求失败
						if (!JSON.isValidObject(responseInfo.result)) {
							// A non-JSON body takes the same path as a network failure, so the
							// user sees the network-error toast.
							onFailure(null, responseInfo.result);
							return;
						}
						// The detail object is nested under the "goods_detail" key of the
						// top-level JSON.
						String mJson = JSONObject.parseObject(responseInfo.result).getString("goods_detail");
						model = JSON.parseObject(mJson, GoodsDetailModel.class);

						cart_num = model.getCart_num();
						// A count of 0 hides the badge. Any other count is shown as its number,
						// for example 3 shows "3".
						if (cart_num == 0) {
							badge_shopcart.setVisibility(View.GONE);
						} else {
							badge_shopcart.setVisibility(View.VISIBLE);
							badge_shopcart.setText("" + cart_num);
						}

						// The star reflects the server's flag on each load, so a change made
						// elsewhere shows up when the page resumes.
						if (model.isIscollect()) {
							collectBtn.setImageResource(R.mipmap.collect_star_light);
						} else {
							collectBtn.setImageResource(R.mipmap.collect_star_normal);
						}

						mAlbumsList = model.getGoods_albums();
						getAlbumsBanner(mAlbumsList);

						title.setText(model.getTitle());
						subTitle.setText("");
						sell_price.setText(getString(R.string.rmb) + model.getSell_price());
						// The strikethrough spans the whole string, currency symbol included. For
						// example, the symbol plus "128.0" is struck from index 0 to its full
						// length.
						StringBuffer sbf = new StringBuffer(getString(R.string.rmb) + model.getMarket_price());
						SpannableString spannable = new SpannableString(sbf);
						spannable.setSpan(new StrikethroughSpan(), 0,
								sbf.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						market_price.setText(spannable);
						point.setText(model.getPoint() + " 积分");
						serviceDesc.setText(model.getService());

						yue_sale.setText("" + model.getMonthSaleCount());
						total_sale.setText("" + model.getTotalSaleCount());
						more_comment.setText("更多评论（" + model.getTotalSellerPoint() + "）");
						if(model.getSeller_points()!= null){
							CommentListAdapter commentListAdapter = new CommentListAdapter(mContext, model.getSeller_points());
							comment_lv.setAdapter(commentListAdapter);
						}

						// The spec row is only ever made visible here, and only when the product
						// has at least one spec.
						if (model.getGoods_spec().size() != 0) {
							specificationFrame.setVisibility(View.VISIBLE);
						}

						// The seller block appears only for a positive seller_id. A relative
						// avatar path is prefixed with the server host, and an empty path falls
						// back to the default avatar.
						if (model.getSeller_id() > 0) {
							shop_layout.setVisibility(View.VISIBLE);
							String _avatar = model.getAvatar();
							if (TextUtils.isEmpty(_avatar)) {
								seller_logo.setImageResource(R.mipmap.profile_no_avarta_icon);
							} else {
								imageLoader.displayImage("http://203.0.113.10" + _avatar, seller_logo, AppContext.options_avatar);
							}
							seller_name.setText(model.getSeller_name());
							point_1.setText(model.getSeller_point1());
							point_2.setText(model.getSeller_point2());
							point_3.setText(model.getSeller_point3());
						}

						// Tapping a related item opens another instance of this activity with that
						// item's id, so detail pages stack on the back stack.
						mlistLike = model.getGoods_like();
						if (mlistLike != null) {
							recyclerView.setVisibility(View.VISIBLE);
							GoodsLikeAdapter mAdapter = new GoodsLikeAdapter(GoodsDetailActivity.this, mlistLike);
							recyclerView.setAdapter(mAdapter);
							mAdapter.setOnItemClickListener(new GoodsLikeAdapter.OnItemClickListener() {
								@Override
								public void onItemClick(View view, int position) {
									GoodsModel item = mlistLike.get(position);
									Intent intent = new Intent(GoodsDetailActivity.this, GoodsDetailActivity.class);
									intent.putExtra("goods_id", item.getId());
									startActivity(intent);
									overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
								}
							});
						}

						// Labels are shown only when the response carries a promise list.
						if (model.getChengnuo() != null) {
							promiseLabels.setVisibility(View.VISIBLE);
							GoodsDetailChengNuoAdapter ChengNuoAdapter = new GoodsDetailChengNuoAdapter(GoodsDetailActivity.this, model.getChengnuo());
							promiseLabels.setAdapter(ChengNuoAdapter);
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// Every failure, including a non-JSON success body rerouted here, ends
						// with the same network-error toast.
						MyCustomDialog.hideProgressDialog();
						/**返回错误**/
						AbToastUtil.showToast(mContext, getString(R.string.net_error));
					}
				});
	}

	private void loadContent() {
		// The settings are applied again on each resume, which has the same effect as applying
		// them once.
		WebSettings webSettings = mWebView.getSettings();
		// 允许使用JavaScript
		webSettings.setJavaScriptEnabled(true);
		// 允许webview对文件的操作
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(false);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		// 禁用缩放按钮
		webSettings.setBuiltInZoomControls(false);
		// 设置字体大小
		webSettings.setDefaultFontSize(20);
		// 设置网页编码为utf-8
		webSettings.setDefaultTextEncodingName("utf-8");
		// Cache, history and form data are cleared before the reload, so each resume fetches the
		// description page again.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearFormData();

		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.loadUrl("http://203.0.113.10/mobile/goods_contents/" + goods_id + ".aspx");
		// The client is installed right after loadUrl. Its override keeps every link the page
		// follows inside this WebView instead of passing it to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			// Any load error produces a toast, while the WebView itself shows whatever it
			// rendered.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AbToastUtil.showToast(mContext, "加载出错了");
			}
		});
	}

	@Override
	public void onClick(View v) {
		int car_num;
		// Text that is not a number, such as an empty field, counts as a quantity of 1.
		try {
			car_num = Integer.parseInt(cart_item_editNum.getText().toString());
		} catch (NumberFormatException e) {
			car_num = 1;
		}
		switch (v.getId()) {
			case R.id.cart_item_min:
				// The count never goes below 1: "3" becomes 2, and "1" or "0" becomes 1.
				if (car_num > 1) {
					car_num--;
				} else {
					car_num = 1;
				}
				cart_item_editNum.setText("" + car_num);
				break;
			case R.id.cart_item_sum:
				// There is no upper bound here; "5" becomes 6.
				car_num++;
				cart_item_editNum.setText("" + car_num);
				break;
			case R.id.iv_shopcart:
				// Logged-out users go to login. On return, onResume reads user_id again.
				if (user_id == 0) {
					startActivityForResult(new Intent(mContext, LoginActivity.class), AppConfig.LOGIN_SUCCESS_CODE);
					overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				} else {
					Intent intent = new Intent(mContext, CartActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
				break;
			case R.id.tv_buy:
				if (user_id == 0) {
					startActivityForResult(new Intent(mContext, LoginActivity.class), AppConfig.LOGIN_SUCCESS_CODE);
					overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				} else if (model != null) {// 详情加载到之前不动
					// A product without specs goes straight to BuyNowActivity with the model's own
					// price and an empty spec text. With specs, the popup page chooses the spec
					// and calls toastMessage.
					if (model.getGoods_spec().size() == 0) {
						Intent intent = new Intent(GoodsDetailActivity.this, BuyNowActivity.class);
						intent.putExtra("id", model.getId());
						intent.putExtra("goods_id", model.getGoods_id());
						intent.putExtra("seller_id", model.getSeller_id());
						intent.putExtra("seller_name", model.getSeller_name());
						intent.putExtra("title", model.getTitle());
						intent.putExtra("img_url", model.getImg_url());
						intent.putExtra("sell_price", model.getSell_price());
						intent.putExtra("spec_text", "");
						intent.putExtra("point", model.getPoint());
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} else {
						setPopSpecView();
					}
				}
				break;
			case R.id.tv_add_shopcart:
				if (user_id == 0) {
					startActivityForResult(new Intent(mContext, LoginActivity.class), AppConfig.LOGIN_SUCCESS_CODE);
					overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				} else if (model != null) {// 详情加载到之前不动
					// A product without specs is added with spec id 0. With specs, the popup page
					// does the adding and reports it through toCartGoodsId.
					if(model.getGoods_spec().size() == 0){
						getAddCart(0);
					}else{
						setPopSpecView();
					}
				}
				break;
			case R.id.specificationFrame:
				// The spec row opens the popup without the login or model checks. Its page URL
				// then carries whatever user_id holds, possibly 0.
				setPopSpecView();
				break;
			case R.id.shimmerTextView:
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("title", "商品详细");
				// The description opens in WebActivity at the same URL that the embedded WebView
				// loads.
				intent.putExtra("url", "http://203.0.113.10/mobile/goods_contents/" + goods_id + ".aspx");
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.fare:
				Intent intent1 = new Intent(mContext, WebActivity.class);
				intent1.putExtra("title", "查看运费");
				intent1.putExtra("url", "http://203.0.113.10/mobile/content/103.aspx");
				startActivity(intent1);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.shop_name_layout:
				Intent intent2 = new Intent(mContext, WebActivity.class);
				// The store page is chosen by the model's seller id and titled with the seller's
				// name.
				intent2.putExtra("title", model.getSeller_name());
				intent2.putExtra("url", "http://203.0.113.10/mobile/store/" + model.getSeller_id() + ".aspx");
				startActivity(intent2);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.more_comment:
				Intent intent3 = new Intent(this, CommentListActivity.class);
				// The comments screen receives the product id under the key "article_id".
				intent3.putExtra("article_id", goods_id);
				startActivity(intent3);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			default:
				break;
		}
	}

	// 广告条
	private void getAlbumsBanner(List<GoodsAlbumsModel> albums_list) {
		// Old pages are removed first, so a repeat load replaces the banner instead of appending
		// to it.
		viewPager.removeAllViews();
		// An empty album list leaves the banner's visibility as it was and adds no pages.
		if(albums_list.size() > 0){
			viewPager.setVisibility(View.VISIBLE);
			allListView = new ArrayList<>();
			for (int i = 0; i < albums_list.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.item_ads, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.pic_item);
				albums = albums_list.get(i);
				String _file_path = albums.getOriginal_path().toString();
				if(TextUtils.isEmpty(_file_path)){
					imageView.setImageResource(R.mipmap.default_image_small);
				}else{
					// Album paths are relative and are prefixed with the server host. An empty
					// path uses the small default image instead.
					imageLoader.displayImage("http://203.0.113.10" + _file_path, imageView, AppContext.options);
				}
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				allListView.add(view);
			}
			// Pages are added before play starts, so the slider begins with the full set.
			viewPager.addViews(allListView);
			viewPager.startPlay();
			viewPager.setOnItemClickListener(new AbOnItemClickListener() {
				@Override
				public void onClick(int position) {
				}
			});
		}
	}

	/**收藏**/
	private void getCollect() {
		// Collecting requires a login, just like the cart and buy actions.
		if (user_id == 0) {
			startActivityForResult(new Intent(mContext, LoginActivity.class), AppConfig.LOGIN_SUCCESS_CODE);
			overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
		} else {
			MyCustomDialog.showProgressDialog(this, "收藏中...");
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("user_id", "" + user_id);
			// This endpoint names the product parameter "good_id", while the detail request names
			// it "id".
			params.addQueryStringParameter("good_id", "" + goods_id);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configDefaultHttpCacheExpiry(0);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/goods.ashx?action=add_good_like", params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyCustomDialog.hideProgressDialog();
							// 回答不是 JSON（网关的网页、空正文）：同请求失败
							if (!JSON.isValidObject(responseInfo.result)) {
								onFailure(null, responseInfo.result);
								return;
							}
							// The status object is nested under the "success" key.
							String json = JSONObject.parseObject(responseInfo.result).getString("success");
							StatusModel statusModel = JSON.parseObject(json, StatusModel.class);
							// The same request both adds and removes a collection entry. Status 1
							// lights the star, 3 resets it, 2 only toasts, and any other value
							// changes nothing.
							switch (statusModel.getStatus()) {
								case 1:
									AbToastUtil.showToast(mContext, "收藏成功");
									collectBtn.setImageResource(R.mipmap.collect_star_light);
									break;
								case 2:
									AbToastUtil.showToast(mContext, "收藏失败");
									break;
								case 3:
									AbToastUtil.showToast(mContext, "取消收藏");
									collectBtn.setImageResource(R.mipmap.collect_star_normal);
									break;
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {
							// A failure here only hides the dialog and shows no message.
							MyCustomDialog.hideProgressDialog();
						}
					});
		}
	}

	private void getAddCart(final int spec_id) {
		if (user_id == 0) {
			startActivityForResult(new Intent(mContext, LoginActivity.class), AppConfig.LOGIN_SUCCESS_CODE);
			overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
		} else {
			MyCustomDialog.showProgressDialog(this, "加入中...");
			RequestParams params = new RequestParams();
			// The product id goes under "article_id" and the spec id under "goods_id"; a spec id
			// of 0 means the product has no specs.
			params.addQueryStringParameter("article_id", "" + goods_id);
			params.addQueryStringParameter("goods_id", "" + spec_id);
			params.addQueryStringParameter("user_id", "" + user_id);
			// The quantity is the field's current text, sent without the parsing onClick applies.
			params.addQueryStringParameter("quantity", cart_item_editNum.getText().toString());

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configDefaultHttpCacheExpiry(0);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/cart.ashx?action=cart_add", params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyCustomDialog.hideProgressDialog();
							// 回答不是 JSON（网关的网页、空正文）：同请求失败
							if (!JSON.isValidObject(responseInfo.result)) {
								onFailure(null, responseInfo.result);
								return;
							}
							String json = JSONObject.parseObject(responseInfo.result).getString("success");
							StatusModel statusModel = JSON.parseObject(json, StatusModel.class);
							switch (statusModel.getStatus()) {
								case 1:
									// On success the badge shows the server's text from the
									// status, which takes the place of the count loaded earlier.
									badge_shopcart.setVisibility(View.VISIBLE);
									badge_shopcart.setText(statusModel.getText());
									AbToastUtil.showToast(mContext, "加入购物车成功");
									break;
								case 2:
									AbToastUtil.showToast(mContext, "加入购物车失败");
									break;
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {
							MyCustomDialog.hideProgressDialog();
						}
					});
		}
	}

	private void setPopSpecView() {
		// Each call builds a new popup and WebView, so opening the popup again loads the spec page
		// afresh.
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.view_goods_spec_layout, null);
		/**关闭按钮**/
		ImageView pop_del = (ImageView) view.findViewById(R.id.pop_del);
		WebView webSpec = (WebView) view.findViewById(R.id.webSpec);
		pop_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		WebSettings settings = webSpec.getSettings();
		settings.setJavaScriptEnabled(true);//启用js
		// Scripts in the spec page reach JsInteration through the name "control".
		webSpec.addJavascriptInterface(new JsInteration(), "control");
		webSpec.setWebChromeClient(new WebChromeClient() {
		});
		webSpec.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// The spec page is addressed by product id and user id, and the page itself decides what
		// to offer for that user.
		webSpec.loadUrl("http://203.0.113.10/goods_show/" + goods_id + "/" + user_id + ".aspx");

		pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		pop.setContentView(view);
		// A focusable popup that is touchable outside can be dismissed by the back key or an
		// outside tap, and both paths end in the dismiss listener below.
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.update();
		//设置pop关闭监听，用于恢复背景透明度
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

		pop.setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		pop.setBackgroundDrawable(dw);
		// The popup is anchored to the bottom of the root layout and spans the full width.
		pop.showAtLocation(layout_root, Gravity.BOTTOM, 0, 0);

		//设置背景半透明
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window dims to 70% opacity while the popup is open, and both dismiss paths restore
		// it to 1.
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
	}

	/**
	 * Bridge exposed to the spec popup's page. The WebView invokes these methods on a thread of
	 * its own, not the main thread.
	 */
	public class JsInteration {
		public JsInteration() {
		}

		@JavascriptInterface
		public void toastMessage(String value) {
			if (user_id == 0) {
				startActivityForResult(new Intent(mContext, LoginActivity.class), AppConfig.LOGIN_SUCCESS_CODE);
				overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			} else {
				// The page sends "specId-price-specText"; for example, "12-99.5-Red" gives
				// goods_id 12, sell_price 99.5 and spec_text "Red". Only the first three parts of
				// the split are used.
				String[] _value = value.split("-");
				Intent intent = new Intent(GoodsDetailActivity.this, BuyNowActivity.class);
				// Product-level fields still come from model, while the spec id and price come
				// from the page.
				intent.putExtra("id", model.getId());
				intent.putExtra("goods_id", Integer.parseInt(_value[0]));
				intent.putExtra("seller_id", model.getSeller_id());
				intent.putExtra("seller_name", model.getSeller_name());
				intent.putExtra("title", model.getTitle());
				intent.putExtra("img_url", model.getImg_url());
				intent.putExtra("sell_price", Double.parseDouble(_value[1]));
				intent.putExtra("spec_text", _value[2]);
				intent.putExtra("point", model.getPoint());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}

		@JavascriptInterface
		public void toCartGoodsId() {
			if (user_id == 0) {
				startActivityForResult(new Intent(mContext, LoginActivity.class), AppConfig.LOGIN_SUCCESS_CODE);
				overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			} else {
				AbToastUtil.showToast(mContext, "加入购物车成功");
				loadData();
			}
		}
	}
}
