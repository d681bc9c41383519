/*
 * Shows one product's detail page. onCreate reads the item id, the author's user id and the
 * buyFlag/from flags from the launching Intent, then fetches the product detail and the author's
 * other products over the network. The detail response fills itemBasicInfoDO, author and
 * skuPropertyMap, and most action handlers do nothing until itemBasicInfoDO is non-null. Buy-now
 * and add-to-cart open a bottom popup that builds size and colour buttons from skuPropertyMap,
 * records choices in skuSelect, and unlocks the quantity buttons once every property is chosen.
 * Its confirm button either posts to the cart or passes a one-item list to Go2PayActivity. Like
 * and follow go through loading tasks that flip the shared isZan and isFocus flags on success.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selmero.app.EhuaApplication;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.fragment.UserItemTop20Fragment;
import com.selmero.model.DeliveryDO;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;
import com.selmero.model.ShopCarItemDO;
import com.selmero.model.SkuAssembleUnit;
import com.selmero.model.SkuPropertyUnit;
import com.selmero.model.SkuPropertyValueUnit;
import com.selmero.model.SkuSelect;
import com.selmero.model.UserDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.DiyEditProductActivity;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.NetWorkStateUtil;
import com.selmero.utils.ShareUtils;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;
import com.selmero.view.RoundImageView;
import com.selmero.widget.autoscrollpager.AutoScrollViewPager;
import com.selmero.widget.autoscrollpager.ImagePagerAdapter;
import com.selmero.widget.pagerindicator.CirclePageIndicator;
import com.selmero.widget.pagerindicator.PageIndicator;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the follow, share, like and edit views. Those four share
 * one login check before their switch.
 */
public class ItemDetailActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Root layout of the page. The dimming shadow view is added here when a popup opens and
	 * removed when it is dismissed.
	 */
	private RelativeLayout itemDetailPanel;

	private static final int DEFAULT_INDEX = 0;
	public String TAG = ItemDetailActivity.class.getName();

	private Context context;
	private Activity thisActivity;
	private ScrollView containerView;

	private LinearLayout shareItemLayout;
	private LinearLayout zanItemLayout;
	private TextView focusView;
	private TextView zanView;
	private TextView editProductView;

	/**
	 * Replaced on every renderUserItemTop20 call, so it always refers to the most recently
	 * committed fragment.
	 */
	private UserItemTop20Fragment userItemTop20Fragment;

	/**
	 * Shared by the share popup and the SKU popup. Each show inflates a new view and overwrites
	 * these two fields, and every later findViewById in the SKU helpers reads the latest one.
	 */
	private View popUpView;
	private PopupWindow popupWindow;

	/**
	 * Null until GetItemDetailTask succeeds. The null checks on it keep buttons from acting before
	 * the detail is loaded.
	 */
	private ItemInfoDO itemBasicInfoDO;
	private ArrayList<DeliveryDO> deliveries;
	private RelativeLayout itemDetailSkuPanel;

	private ImageLoader imageLoader;

	/**
	 * Recreated each time the SKU popup opens, so a previous selection is dropped whenever the
	 * popup is reopened.
	 */
	private SkuSelect skuSelect;
	/**
	 * Keyed by property id: "1000" for sizes and "1001" for colours, as set in
	 * parseItemSkuJsonObject. An empty map means the item has no SKU.
	 */
	private Map<String, SkuPropertyUnit> skuPropertyMap;
	private Map<String, SkuAssembleUnit> skuAssembleMap;
	/**
	 * isFocus and isZan choose between the add and delete tasks on the next click. They are set
	 * from the detail response and from each task's success branch.
	 */
	private boolean isFocus = false;
	private boolean isZan = false;

	/**
	 * The flag values "0" (with a non-empty from) and "1" make parseRenderDetailJsonObject open
	 * the share popup or the add-to-cart popup automatically.
	 */
	private String buyFlag;
	private String from;
	private UserDO author;
	/**
	 * Defaults to 0 when the Intent carries no itemId, and that value is still sent as the id
	 * parameter.
	 */
	private Long itemId;
	/**
	 * Sent as itemUserId to load the author's other products. It is null when the extra is absent.
	 */
	private String userId;

	/**
	 * These buttons get click listeners only in listenItemCount. Deselecting a SKU value sets
	 * their listeners back to null.
	 */
	private ImageView addItemCountImageView;
	private ImageView reduceItemCountImageView;

	/**
	 * Created again every time the share popup opens.
	 */
	private IWXAPI api;

	/**
	 * Holds only the latest shadow view. Each dismiss listener removes whatever view this field
	 * points to at the moment of dismissal.
	 */
	private View skuPropertiesBackgroundShadowView;

	private long firstClickBackTime = 0;

	/**
	 * The extras are read before initView because initView immediately starts the requests that
	 * use itemId and userId.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_frame_layout);
		context = getApplicationContext();

		// Registers this activity in the application-wide activity list.
		EhuaApplication.getInstance().getActivityList().add(this);
		thisActivity = this;
		imageLoader = VolleySingleton.getInstance().getImageLoader();
		//加载该页面的主面板
		itemDetailPanel = (RelativeLayout) findViewById(R.id.item_detail_all_layout);

		from = getIntent().getStringExtra("from");
		buyFlag = getIntent().getStringExtra("buyFlag");
		itemId = getIntent().getLongExtra("itemId", 0L);
		//userId 有的页面传String，有的传long
		Object extraUserId = getIntent().getExtras() == null ? null : getIntent().getExtras().get("userId");
		// get() plus toString() accepts either type of userId extra. For example, a long 42 and a
		// String "42" both become "42".
		userId = extraUserId == null ? null : extraUserId.toString();
		initView();
		addBtnListener();
	}

	/**
	 * Binds the header controls, then starts two independent requests: the product detail and the
	 * author's other items. Their callbacks can arrive in either order.
	 */
	public void initView() {
		containerView = (ScrollView) this.findViewById(R.id.item_detail_lazy_scroll_view);
		// Keeps the page at the top when it is first shown. onResume repeats this.
		containerView.smoothScrollTo(0, 0);
		shareItemLayout = (LinearLayout) this.findViewById(R.id.share_item);
		zanItemLayout = (LinearLayout) this.findViewById(R.id.goodLayout);
		focusView = (TextView) this.findViewById(R.id.focus_my);
		focusView.setOnClickListener(this);
		shareItemLayout.setOnClickListener(this);
		zanItemLayout.setOnClickListener(this);
		zanView = (TextView) this.findViewById(R.id.item_detail_zan);
		editProductView = (TextView) this.findViewById(R.id.edit_my_diy_product);
		editProductView.setOnClickListener(this);
		//加载这商品详细信息
		initItemDetail();
		//初始化作者的其他作品
		initUserTop20Items();
	}

	/**
	 * The buy, cart and DIY listeners check itemBasicInfoDO when clicked. Wiring them here, before
	 * the detail arrives, is therefore harmless.
	 */
	private void addBtnListener() {
		RelativeLayout backRelativeLayout = (RelativeLayout) findViewById(R.id.itemDetail_top_back_btn);
		backRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		Button buyButton = (Button) findViewById(R.id.item_detail_buy_btn);
		buyButton.setOnClickListener(new BuyNowClickListener());
		// Kept in a field because parseRenderDetailJsonObject uses it as the anchor view for the
		// popup that opens automatically when buyFlag is "1".
		add2carButton = (Button) findViewById(R.id.add_2itemCart_btn);
		add2carButton.setOnClickListener(new Add2ItemCarClickListener());

		ImageView seeShopCarButton = (ImageView) findViewById(R.id.detail_shopping_cart);
		seeShopCarButton.setOnClickListener(new SeeShopCarClickListener());

		Button toDiyButton = (Button) findViewById(R.id.item_2my_diy);
		toDiyButton.setOnClickListener(new ToDiyClickListener());
	}

	/**
	 * A logged-out user is sent to LoginActivity without a result code. The tapped action is then
	 * not performed, and the user must tap it again after logging in.
	 */
	@Override
	public void onClick(View v) {
		if (!SessionUtil.getSession().isLogin()) {
			Intent intent = new Intent(thisActivity, LoginActivity.class);
			startActivity(intent);
		} else {
			switch (v.getId()) {
				case R.id.focus_my:
					//关注该商品的diyer（详情加载之后）
					if (null == author)
						break;
					// Follow requires the author, which renderUserInfo sets. Before the detail
					// arrives the tap is ignored.
					Map<String, String> params = new HashMap<>();
					params.put("diyUserId", author.getUserId());
					if (!isFocus)
						new FocusAddTask(ItemDetailActivity.this, "请稍后...").execute(params);
					else
						new FocusDelTask(ItemDetailActivity.this, "请稍后...").execute(params);

					break;
				case R.id.edit_my_diy_product:
					//编辑商品diyer自己的商品
					if (null != itemBasicInfoDO) {
						// An upState of 1 blocks editing with a "taken off the shelf" toast. The
						// return exits onClick directly.
						if (itemBasicInfoDO.getUpState() == 1) {
							ActivityUtil.showToast(thisActivity, "该商品已下架");
							return;
						}
						Intent intent = new Intent(thisActivity,
								DiyEditProductActivity.class);

						Bundle bundle = new Bundle();
						bundle.putSerializable("itemInfo", itemBasicInfoDO);
						intent.putExtras(bundle);
						// Request code 2 makes onActivityResult finish this page when the editor
						// returns, whatever the result code.
						startActivityForResult(intent, 2);
					}
					break;
				case R.id.share_item:
					 //分享到微信（详情加载之后）
					if (null == itemBasicInfoDO)
						break;
					showSharePopWindow(v);
					break;
				case R.id.goodLayout:
					//给商品点赞（详情加载之后）
					if (null == itemBasicInfoDO)
						break;
					// The like endpoints take the key "productid". The cart request uses
					// "productId".
					params = new HashMap<String, String>();
					params.put("productid", itemBasicInfoDO.getItemId() + "");

					if (isZan)
						new ZanDelTask(this, "请稍后...").execute(params);
					else
						new ZanAddTask(this, "请稍后...").execute(params);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Checks connectivity first, then adds the shadow, inflates the share panel, shows it at the
	 * bottom and wires the WeChat buttons. Dismissing the popup removes the shadow again.
	 */
	private void showSharePopWindow(View view) {
		if (NetWorkStateUtil.isNoConnected(context)) {
			ActivityUtil.show(thisActivity, "亲，你的网络不给力哟");
		} else {
			setBackgroundShadowView();
			popUpView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.detail_share_panel,
					null);
			// On devices whose manufacturer reports "Meizu", the spacer view in the panel is fixed
			// at 100 pixels high.
			if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
				TextView autoHeightView = (TextView) popUpView.findViewById(R.id.item_detail_popup_auto_hight);
				autoHeightView.getLayoutParams().height = 100;
			}
			popupWindow = new PopupWindow(popUpView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setAnimationStyle(R.style.item_sku_animation);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// Giving the window a background drawable, together with outside-touchable, lets taps
			// outside the popup dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			listenShareButton();

			// This listener is the only place the shadow is removed. Every path that dismisses the
			// popup goes through it.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					itemDetailPanel.removeView(skuPropertiesBackgroundShadowView);
				}
			});
		}
	}

	/**
	 * Both share handlers read the item's name and h5Url when tapped, not when the popup opens.
	 * h5Url may be null if the detail response lacked it.
	 */
	private void listenShareButton() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

		LinearLayout shareWeixinFriendBtn = (LinearLayout) popUpView.findViewById(R.id.share_weixin_friend);
		shareWeixinFriendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = itemBasicInfoDO.getName();
				String url = itemBasicInfoDO.getH5Url();
				ShareUtils.shareUrl2Friend(api, url, title);
			}
		});

		LinearLayout shareWeixinCircleBtn = (LinearLayout) popUpView.findViewById(R.id.share_weixin_circle);
		shareWeixinCircleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = itemBasicInfoDO.getName();
				String url = itemBasicInfoDO.getH5Url();

				ShareUtils.shareUrl2Circle(api, url, title);
			}
		});
	}

	/**
	 * actionType is passed through to the confirm button and must be "add2Car" or "buyNow". The
	 * three setup calls all read popUpView, so they must run after the inflate above.
	 */
	private void showItemInfoPopWindow(View view, final String actionType) {
		if (NetWorkStateUtil.isNoConnected(context)) {
			ActivityUtil.show(thisActivity, "亲，你的网络不给力哟");
		} else {
			setBackgroundShadowView();
			popUpView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.detail_sku_select_panel,
					null);
			itemDetailSkuPanel = (RelativeLayout) popUpView.findViewById(R.id.item_detail_sku_panel);

			if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
				TextView autoHeightView = (TextView) popUpView.findViewById(R.id.item_detail_popup_auto_hight);
				autoHeightView.getLayoutParams().height = 100;
			}
			//设置popupwindow 的一个基本内容缩略图
			popupWindow = new PopupWindow(popUpView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
					true);
			popupWindow.setAnimationStyle(R.style.item_sku_animation);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			initItemThumbnail();
			initSkuProperties(popUpView);
			listenConfirmButton(actionType);

			RelativeLayout confirmButtonLayout = (RelativeLayout) popUpView.findViewById(R.id.item_detail_buy_bottom_layout);
			confirmButtonLayout.setVisibility(View.VISIBLE);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					itemDetailPanel.removeView(skuPropertiesBackgroundShadowView);
				}
			});
		}
	}

	/**
	 * Creates a fresh full-size shadow view on every call. The previous field value is simply
	 * replaced.
	 */
	private void setBackgroundShadowView() {
		skuPropertiesBackgroundShadowView = new View(this);
		skuPropertiesBackgroundShadowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		skuPropertiesBackgroundShadowView.setBackgroundColor(getResources().getColor(R.color.detail_sku_out_bg_shadow));

		itemDetailPanel.addView(skuPropertiesBackgroundShadowView);
	}

	/**
	 * For each SKU property, adds a title, one or more horizontal rows of value buttons wrapped to
	 * the panel width, and a divider line. All lookups go through popUpView.
	 */
	public void initSkuProperties(View view) {
		addItemCountImageView = (ImageView) popUpView.findViewById(R.id.item_buy_count_add_btn);

		reduceItemCountImageView = (ImageView) popUpView.findViewById(R.id.item_buy_count_reduce_btn);

		final TextView selectSkuNotice = (TextView) popUpView.findViewById(R.id.item_detail_sku_select_notice);

		Display display = getWindowManager().getDefaultDisplay();
		// Usable row width is the screen width minus the left and right margins. For example, a
		// 1080 px screen with 30 px margins gives 1050 px.
		final int maxWidth = display.getWidth() - getResources().getDimensionPixelSize(R.dimen.detail_sku_panel_dynamic_fill_margin_left_right) * 2;

		final int buttonHeight = getResources().getDimensionPixelSize(R.dimen.detail_sku_property_btn_height);
		final int skuTitleMarginTop = getResources().getDimensionPixelSize(R.dimen.detail_sku_title_margin_top);
		final int skuLineMarginTop = getResources().getDimensionPixelSize(R.dimen.detail_sku_line_margin_top);
		final int skuBtnRightMargin = getResources().getDimensionPixelSize(R.dimen.detail_sku_property_btn_margin_right);
		final int skuBtnTopMargin = getResources().getDimensionPixelSize(R.dimen.detail_sku_property_btn_margin_top);
		final int skuLineHeight = getResources().getDimensionPixelSize(R.dimen.detail_sku_line_height);

		LinearLayout.LayoutParams skuTitleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		skuTitleLayoutParams.setMargins(0, skuTitleMarginTop, 0, 0);

		// hasSKU was set in parseRenderDetailJsonObject to whether skuPropertyMap is non-empty.
		if (itemBasicInfoDO.isHasSKU()) {
			skuSelect = new SkuSelect();
			//sku没有选择的时候进行提示
			selectSkuNotice.setVisibility(View.VISIBLE);

			LinearLayout skuPropertiesLayout = (LinearLayout) popUpView.findViewById(R.id.item_detail_dynamic_sku_properties);
			final TextView itemCountTextView = (TextView) popUpView.findViewById(R.id.item_buy_count);
			final TextView quantityView = (TextView) popUpView.findViewById(R.id.item_deatil_sku_quantity_txt);

			//拼装所有的sku
			for (Map.Entry<String, SkuPropertyUnit> entry : skuPropertyMap.entrySet()) {
				// skuPropertyMap is a HashMap, so the order in which size and colour appear is not
				// fixed.
				final SkuPropertyUnit skuProperty = entry.getValue();
				TextView textView = new TextView(ItemDetailActivity.this);
				textView.setText(skuProperty.getPropName());
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.detail_sku_title_size));
				textView.setTextColor(getResources().getColor(R.color.global_font));
				// The property id becomes the view id through Integer.valueOf, so "1000" gives id
				// 1000. Value buttons below use their value ids the same way.
				textView.setId(Integer.valueOf(skuProperty.getPropId()));
				textView.setLayoutParams(skuTitleLayoutParams);
				skuPropertiesLayout.addView(textView);

				// Registers the property in skuSelect so the click handler can fetch its
				// SkuPropertySelect by property id.
				skuSelect.put(skuProperty.getPropId(), skuProperty.getPropName());
				// Holds only this property's buttons, so resetting their colours leaves other
				// properties' selections alone.
				final List<Button> skuViewList = new ArrayList<>();
				// A property with no values gets only its title and divider, with no buttons.
				if (null != skuProperty.getValues() && skuProperty.getValues().entrySet().size() > 0) {

					// linearLayout stacks the rows vertically. newlinearLayout is the row
					// currently being filled.
					LinearLayout linearLayout = new LinearLayout(ItemDetailActivity.this);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

					linearLayout.setLayoutParams(layoutParams);

					LinearLayout newlinearLayout = new LinearLayout(ItemDetailActivity.this);
					newlinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					newlinearLayout.setOrientation(LinearLayout.HORIZONTAL);
					newlinearLayout.setLayoutParams(layoutParams);

					// Running width of the current row, counting each button's measured width plus
					// its right margin.
					int widthSoFar = 0;
					//属性值列表
					for (Map.Entry<String, SkuPropertyValueUnit> skuEntry : skuProperty.getValues().entrySet()) {
						final String skuId = skuEntry.getKey();
						final String skuName = skuEntry.getValue().getName();

						final Button skuButton = new Button(ItemDetailActivity.this);
						LinearLayout.LayoutParams skuLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight);
						skuLayoutParams.setMargins(0, skuBtnTopMargin, skuBtnRightMargin, 0);

						skuButton.setText(skuName);

						// A measure spec of 0 means UNSPECIFIED with size 0, so getMeasuredWidth
						// returns the width the text needs.
						skuButton.measure(0, 0);

						skuButton.setId(Integer.valueOf(skuId));
						skuButton.setClickable(true);

						skuButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.detail_sku_property_size));
						skuButton.setTextColor(getResources().getColor(R.color.global_font));
						skuButton.setLayoutParams(skuLayoutParams);
						skuButton.setSingleLine();
						skuButton.setBackgroundResource(R.drawable.sku_button_unselect_bg);
						skuButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Clears every button in this property first. The tapped button is
								// then highlighted in the else branch, or left clear on a
								// deselect.
								for (Button allButton : skuViewList) {
									allButton.setTextColor(Color.parseColor("#ff000000"));
									allButton.setBackgroundResource(R.drawable.sku_button_unselect_bg);
								}
								SkuSelect.SkuPropertySelect skuPropertySelect = (SkuSelect.SkuPropertySelect) skuSelect.getSkuSelectMap().get(skuProperty.getPropId());
								// Tapping the value that is already selected deselects it. The
								// quantity buttons are locked again, the count returns to 1 and
								// the quantity text is cleared.
								if (skuPropertySelect.isSelected() && skuId.equals(skuPropertySelect.getSkuId())) {
									//如果用户再次点击了已经选择的sku就取消选择
									selectSkuNotice.setVisibility(View.VISIBLE);
									skuPropertySelect.setSelected(false);
									addItemCountImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_count_plus_disable));
									reduceItemCountImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_count_reduce_disable));
									addItemCountImageView.setOnClickListener(null);
									reduceItemCountImageView.setOnClickListener(null);
									itemCountTextView.setText("1");
									quantityView.setText("");
								} else {
									skuButton.setTextColor(getResources().getColor(R.color.detail_sku_select_text_color));
									skuButton.setBackgroundResource(R.drawable.sku_button_select_bg);
									// Records the chosen value id and name for this property.
									// These feed getPpath and the all-selected check.
									skuSelect.setSelectedSkuId(skuProperty.getPropId(), skuId, skuName);
									//判断是否选择了所有的sku属性
									if (skuSelect.isSelectedAllSkus()) {
										// Only when every property has a value does the notice
										// hide and the quantity buttons become live. A repeat call
										// just reattaches the same kind of listeners.
										selectSkuNotice.setVisibility(View.GONE);
										listenItemCount();
									}
								}
							}
						});

						skuViewList.add(skuButton);
						skuButton.measure(0, 0);
						// Example: with maxWidth 1050 and buttons 300 px wide plus a 20 px margin,
						// the totals are 320, 640 and 960. The fourth button reaches 1280, which
						// is at least 1050, so it starts a new row.
						widthSoFar += skuButton.getMeasuredWidth() + skuBtnRightMargin;
						if (widthSoFar >= maxWidth) {
							// The full row is committed before a new row is started. The new row's
							// width restarts at just this button's width, without the margin.
							linearLayout.addView(newlinearLayout);
							newlinearLayout = new LinearLayout(ItemDetailActivity.this);
							newlinearLayout.setOrientation(LinearLayout.HORIZONTAL);
							newlinearLayout.setLayoutParams(layoutParams);

							newlinearLayout.addView(skuButton);
							widthSoFar = skuButton.getMeasuredWidth();
						} else {
							newlinearLayout.addView(skuButton);
						}
					}
					// The last, partly filled row is added here, because the loop only commits
					// rows when they overflow.
					linearLayout.addView(newlinearLayout);
					skuPropertiesLayout.addView(linearLayout);
				}

				//添加下划线
				View lineView = new View(ItemDetailActivity.this);
				// One divider follows every property, including one that has no values.
				lineView.setBackgroundColor(getResources().getColor(R.color.global_single_line));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, skuLineHeight);
				layoutParams.setMargins(0, skuLineMarginTop, 0, 0);
				lineView.setLayoutParams(layoutParams);
				skuPropertiesLayout.addView(lineView);
			}
		} else {
			// Without SKU data, a toast is shown and quantity editing is enabled at once, since
			// there is nothing to select.
			ActivityUtil.showToast(thisActivity, "商品没有尺寸数据");
			listenItemCount();
		}
	}

	//数量加减，选齐了sku或者商品没有sku时才能改
	private void listenItemCount() {
		// The count lives only as text in item_buy_count and is parsed on every tap. The total is
		// recomputed from that count and the item's price string.
		final TextView itemCountTextView = (TextView) popUpView.findViewById(R.id.item_buy_count);
		addItemCountImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer itemCount = Integer.valueOf(itemCountTextView.getText().toString());
				itemCount = itemCount + 1;
				itemCountTextView.setText(itemCount.toString());
				// The reduce icon is shown as enabled once the count is above 1.
				if (itemCount > 1)
					reduceItemCountImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_count_reduce_enable));
				TextView totalPriceView = (TextView) popUpView.findViewById(R.id.item_total_price);
				// Example: price "59.9" and count 3. BigDecimal(double) holds 59.899999…, times 3
				// gives 179.699…, and HALF_UP at scale 2 gives 179.70, so doubleValue displays
				// "¥179.7".
				BigDecimal priceUnit = new BigDecimal(Double.valueOf(itemBasicInfoDO.getPrice()));
				totalPriceView.setText("¥" +new BigDecimal(itemCount).multiply(priceUnit).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());

			}
		});
		reduceItemCountImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Integer itemCount = Integer.valueOf(itemCountTextView.getText().toString());
				// The count never goes below 1. At 1 the tap changes nothing, and the reduce icon
				// turns disabled again when the count reaches 1.
				if (itemCount != 1) {
					itemCount = itemCount - 1;
					itemCountTextView.setText(itemCount.toString());
					if (itemCount == 1) {
						reduceItemCountImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_count_reduce_disable));
					}
					TextView totalPriceView = (TextView) popUpView.findViewById(R.id.item_total_price);
					BigDecimal priceUnit = new BigDecimal(Double.valueOf(itemBasicInfoDO.getPrice()));
					totalPriceView.setText("¥" +new BigDecimal(itemCount).multiply(priceUnit).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());

				}
			}
		});
	}


	/**
	 * Fills the popup header from itemBasicInfoDO: a print title cut to 14 characters plus "..."
	 * when longer, the unit price in the Roboto asset font, a starting total equal to the unit
	 * price, and the thumbnail loaded through Volley.
	 */
	public void initItemThumbnail() {
		String pic = itemBasicInfoDO.getPicUrl();
		String title = itemBasicInfoDO.getPrintTitle();

		TextView titleTextView = (TextView) popUpView.findViewById(R.id.item_deatil_sku_title_txt);
		//处理后的title前十四个字符
		if (null != title && title.length() > 14)
			titleTextView.setText(title.substring(0, 14).concat("..."));
		else
			titleTextView.setText(title);

		TextView priceTextView = (TextView) popUpView.findViewById(R.id.item_deatil_sku_price_txt);
		// The typeface is read from assets again each time the popup opens.
		Typeface face = Typeface.createFromAsset(EhuaApplication.getInstance().getAssets(), "font/Roboto.ttf");
		priceTextView.setTypeface(face);
		priceTextView.setText("¥".concat(itemBasicInfoDO.getPrice()));


		TextView totalPriceView = (TextView) popUpView.findViewById(R.id.item_total_price);
		totalPriceView.setText("¥".concat(itemBasicInfoDO.getPrice()));

		ImageView imageView = (ImageView) popUpView.findViewById(R.id.item_detail_sku_sm_img);

		ImageLoader.ImageListener listener = imageLoader.getImageListener(imageView,
				R.drawable.item_image_empty, R.drawable.item_image_fail);

		// The listener shows item_image_empty while loading and item_image_fail on error.
		imageLoader.get(pic, listener);

	}

	Button add2carButton;


	/**
	 * Registers the popup's confirm handler. It re-checks login, requires every SKU property to be
	 * chosen, extracts the size and colour ids, then branches on actionType.
	 */
	public void listenConfirmButton(final String actionType) {
		final Button confirmButton = (Button) popUpView.findViewById(R.id.item_detail_buy_confirm_btn);
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Here login is started for a result with LoginActivity.LOGIN_FROM_ITEM_DETAIL,
				// unlike the other login redirects on this page.
				if (!SessionUtil.getSession().isLogin()) {
					Intent intent = new Intent(thisActivity, LoginActivity.class);
					startActivityForResult(intent, LoginActivity.LOGIN_FROM_ITEM_DETAIL);
				} else {
					String sizeId = "";
					String colorId = "";

					// The prompt lists the property names from skuSelect. Checking skuSelect for
					// null keeps a missing selection object from blocking the order.
					if (itemBasicInfoDO.isHasSKU() && null != skuSelect && !skuSelect.isSelectedAllSkus())
						ActivityUtil.show(thisActivity, "请先选择".concat(skuSelect.getPropNameString()));
					else {
						if (itemBasicInfoDO.isHasSKU()) {
							// getPpath is parsed as "propId:valueId" pairs joined by ";". For
							// example, "1000:12;1001:5" gives sizeId "12" and colorId "5". Without
							// SKU both stay "".
							String ppath = skuSelect.getPpath();
							//sku（1000尺寸,1001颜色）
							for (String p : ppath.split(";")) {
								String type = p.split(":")[0];
								if ("1000".equals(type))
									sizeId = p.split(":")[1];
								if ("1001".equals(type))
									colorId = p.split(":")[1];
							}
						}

						// The count shown in the popup is the quantity sent to the cart or passed
						// to payment.
						final TextView itemCountTextView = (TextView) popUpView.findViewById(R.id.item_buy_count);
						Integer itemCount = Integer.valueOf(itemCountTextView.getText().toString());

						// Add-to-cart sends these four fields to Add2CarTask. Success is handled
						// in that task's onPostExecute.
						if ("add2Car".equals(actionType)) {
							Map<String, String> params = new HashMap<>();
							params.put("productId", itemBasicInfoDO.getItemId() + "");
							params.put("sizeId", sizeId);
							params.put("colorId", colorId);
							params.put("productNum", itemCount + "");
							new Add2CarTask(thisActivity, "处理中...").execute(params);
						} else {
							if ("buyNow".equals(actionType)) {
								// finish only schedules this page to close, so the code below
								// still runs and starts Go2PayActivity.
								finish();
								// Builds a one-entry list shaped like a cart line, with id, count,
								// size, colour, picture, title and price, for the payment screen.
								List<ItemDataObject> itemDataObjects = new ArrayList<>();
								ItemDataObject itemDataObject = new ItemDataObject();
								itemDataObjects.add(itemDataObject);

								ShopCarItemDO shopCarItemDO = new ShopCarItemDO();
								itemDataObject.setData(shopCarItemDO);
								shopCarItemDO.setItemCount(itemCount + "");
								shopCarItemDO.setItemId(itemBasicInfoDO.getItemId() + "");
								shopCarItemDO.setSizeId(sizeId);
								shopCarItemDO.setColorId(colorId);

								shopCarItemDO.setItemPic(itemBasicInfoDO.getPicUrl());
								shopCarItemDO.setItemTitle(itemBasicInfoDO.getPrintTitle());
								shopCarItemDO.setItemPrice(itemBasicInfoDO.getPrice());

								Intent intent = new Intent(thisActivity, Go2PayActivity.class);
								Bundle bundle = new Bundle();
								// The cast works because ArrayList is Serializable.
								bundle.putSerializable("needPayItems", (Serializable) itemDataObjects);
								intent.putExtras(bundle);
								startActivity(intent);
								return;
							}
							ActivityUtil.showToast(thisActivity, "不支持的操作类型");
						}
					}
				}
			}
		});
	}

	/**
	 * Request code 1 comes from ZoomImageActivity and reloads the author's other items. Code 2
	 * comes from the product editor and closes this page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				initUserTop20Items();
				break;
			case 2:
				//从编辑页返回后直接finish
				finish();
				break;
			default:
				break;
		}
	}

	//加载商品的详细信息
	protected void initItemDetail() {
		// Sends the item id to the product-detail endpoint. With no connection only a toast is
		// shown, and the page stays empty.
		if (NetWorkStateUtil.isNoConnected(context)) {
			ActivityUtil.show(thisActivity, "亲，你的网络不给力哟");
		} else {
			Map<String, String> params = new HashMap<>();
			params.put("id", itemId + "");
			new GetItemDetailTask(thisActivity, "加载中...").execute(params);
		}
	}

	/**
	 * Any exception during the post is printed and turned into a null result, which onPostExecute
	 * reports as a network error.
	 */
	class GetItemDetailTask extends TaskWithLoading<Object, JSONObject, Object> {

		protected GetItemDetailTask(Activity activity, String msg) {
			super(activity, msg);
		}

		@Override
		protected Object doInBackground(Object... params) {
			Map<String, String> map = (Map<String, String>) params[0];
			String reqUrl = MData.url + "diyproduct/getProductDetail";

			JSONObject response = null;
			try {
				response = OkHttpClientUtil.doPost(reqUrl, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Object obj) {
			super.onPostExecute(obj);
			JSONObject result = (JSONObject) obj;
			if (null == result)
				ActivityUtil.showToast(thisActivity, "网络错误");
			else
				try {
					// A missing code or any code other than 200 shows the server's msg and closes
					// the page. A JSON error during rendering also closes the page.
					if (!result.has("code") || result.getInt("code") != 200) {
						ActivityUtil.showToast(thisActivity, result.getString("msg"));
						finish();
					} else
						parseRenderDetailJsonObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
					finish();
					ActivityUtil.showToast(thisActivity, e.getMessage());
				}
		}
	}

	/**
	 * Requests eight of the author's other items. The listener decodes the response with
	 * getDesJsonMessage before parsing it into item objects for the fragment.
	 */
	public void initUserTop20Items() {
		if (NetWorkStateUtil.isNoConnected(context)) {
			ActivityUtil.show(thisActivity, "亲，你的网络不给力哟");
		} else {
			Map<String, String> params = new HashMap<>();
			params.put("itemUserId", userId);
			params.put("rows", "8");
			OkHttpClientUtil.volleyPost(MData.url + "diyproduct/getOtherProducts", params, new DesVolleyResponseListener() {
				@Override
				public void doResponse() {
					renderUserItemTop20((ArrayList<ItemDataObject>) JsonObjectConvertUtil.parseItemsJsonObject(getDesJsonMessage()));
				}
			});
		}
	}
	//解析渲染json对象
	public void parseRenderDetailJsonObject(JSONObject jsonObject) throws JSONException {

		// The order matters. The SKU map is built before hasSKU is set, and renderUserInfo sets
		// author before the edit-button check compares user ids. The automatic popups open last,
		// once all the data they read is in place.
		JSONObject dataJson = jsonObject.getJSONObject("data");
		itemBasicInfoDO = JsonObjectConvertUtil.parseJson2ItemInfo(dataJson);
		//分享的商品页面地址
		itemBasicInfoDO.setH5Url(dataJson.optString("h5Url", null));

		// isFoucs and isZan are "1" for true. Any other value, including null, is treated as
		// false.
		if ("1".equals(itemBasicInfoDO.getIsFoucs())) {
			isFocus = true;
			focusView.setText("已关注");
			focusView.setBackgroundColor(0xff888888);
		} else {
			isFocus = false;
			focusView.setText("关注我");
			focusView.setBackgroundColor(0xff000000);
		}

		if ("1".equals(itemBasicInfoDO.getIsZan())) {
			zanView.setText(itemBasicInfoDO.getZanCount() + "人点赞");
			isZan = true;
		} else {
			zanView.setText(itemBasicInfoDO.getZanCount() + "人点赞");
			isZan = false;
		}

		//解析SKU的json对象
		parseItemSkuJsonObject(dataJson);
		// hasSKU becomes true when the response has a "sizes" or a "colors" key, even if the array
		// inside is empty.
		itemBasicInfoDO.setHasSKU(!skuPropertyMap.isEmpty());
		//渲染多个商品图片包含原始图片和预览
		renderAutoScrollItemPics(dataJson);
		//渲染DIYER个人基本信息
		renderUserInfo(dataJson);
		//渲染商品基本信息
		renderItemBaseInfo(dataJson);

		// The edit button appears only when the logged-in user's id equals the author's id.
		if (null != SessionUtil.getSession().getUser() && SessionUtil.getSession().getUser().getUserId().equals(author.getUserId()))
			editProductView.setVisibility(View.VISIBLE);
		else
			editProductView.setVisibility(View.GONE);

		// buyFlag "0" opens the share popup only when from is non-empty. buyFlag "1" opens the SKU
		// popup in add-to-cart mode.
		if ("0".equals(buyFlag) && StringUtils.isNotEmpty(from)) {
			showSharePopWindow(shareItemLayout);
		}
		if ("1".equals(buyFlag)) {
			showItemInfoPopWindow(add2carButton, "add2Car");
		}
	}

	/**
	 * The keys "title" and "prin_title" are required. getString throws JSONException when either
	 * is missing, and GetItemDetailTask then closes the page.
	 */
	private void renderItemBaseInfo(JSONObject jsonObject) throws JSONException {
		TextView priceView = (TextView) findViewById(R.id.item_price);
		priceView.setText("¥".concat(itemBasicInfoDO.getPrice()));
		String title = jsonObject.getString("title");

		TextView itemDescView = (TextView) findViewById(R.id.item_detail_desc_txt);
		itemDescView.setText(title);

		String printTitle = jsonObject.getString("prin_title");
		TextView printTextView = (TextView) findViewById(R.id.item_detail_title_top_txt);
		printTextView.setText(printTitle);
	}

	private void renderUserInfo(JSONObject jsonObject) throws JSONException {
		// "diyUser" and its "usin_pic" are required in the same way. The avatar request starts
		// before the user object is parsed.
		JSONObject userJson = jsonObject.getJSONObject("diyUser");

		RoundImageView userPhotoView = (RoundImageView) findViewById(R.id.item_source_tag_logo);
		userPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);//设置 imageView 显示样式 为整图的一部分

		ImageLoader.ImageListener listener = imageLoader.getImageListener(userPhotoView,
				R.drawable.item_image_empty, R.drawable.item_image_fail);

		imageLoader.get(userJson.getString("usin_pic"), listener);
		author = JsonObjectConvertUtil.parserUserJson(userJson);

		TextView userNameView = (TextView) findViewById(R.id.item_detail_title_txt);
		userNameView.setText(author.getNick());
	}


	/**
	 * Collects up to three banner images in a fixed order: pic_url, prin_picUrl and prpi_pic. Each
	 * is added only if its key exists, is not JSON null and is non-empty. A tap opens the current
	 * image in ZoomImageActivity.
	 */
	private void renderAutoScrollItemPics(JSONObject json) throws JSONException {

		final List<ItemDataObject> itemDataObjectList = new ArrayList<>();

		if (json.has("pic_url") && !json.isNull("pic_url") && StringUtils.isNotEmpty(json.getString("pic_url"))) {
			ItemDataObject itemDataObject = new ItemDataObject();
			ItemInfoDO itemInfoDO = new ItemInfoDO();
			itemInfoDO.setPicUrl(json.getString("pic_url"));
			itemDataObject.setData(itemInfoDO);
			itemDataObjectList.add(itemDataObject);
		}
		if (json.has("prin_picUrl") && !json.isNull("prin_picUrl") && StringUtils.isNotEmpty(json.getString("prin_picUrl"))) {
			ItemDataObject itemDataObject = new ItemDataObject();
			ItemInfoDO itemInfoDO = new ItemInfoDO();
			itemInfoDO.setPicUrl(json.getString("prin_picUrl"));
			itemDataObject.setData(itemInfoDO);
			itemDataObjectList.add(itemDataObject);
		}
		if (json.has("prpi_pic") && !json.isNull("prpi_pic") && StringUtils.isNotEmpty(json.getString("prpi_pic"))) {
			ItemDataObject itemDataObject = new ItemDataObject();
			ItemInfoDO itemInfoDO = new ItemInfoDO();
			itemInfoDO.setPicUrl(json.getString("prpi_pic"));
			itemDataObject.setData(itemInfoDO);
			itemDataObjectList.add(itemDataObject);
		}

		LinearLayout bannerView = (LinearLayout) findViewById(R.id.auto_scroll_view_layout);
		bannerView.setVisibility(View.VISIBLE);
		bannerView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		final AutoScrollViewPager autoScrollViewPager = (AutoScrollViewPager) bannerView.findViewById(R.id.auto_scroll_view_pager);
		// The pager is half the screen height, from getDmHeight.
		autoScrollViewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDmHeight()));
		//指示器
		PageIndicator pageIndicator = (CirclePageIndicator) bannerView.findViewById(R.id.auto_scroll_view_pager_indicator);
		// With all three keys absent the list is empty, and the pager is still shown.
		autoScrollViewPager.setAdapter(new ImagePagerAdapter(context, itemDataObjectList));
		//3000毫秒轮播效果
		autoScrollViewPager.setInterval(3000);
		autoScrollViewPager.startAutoScroll();
		//为指示器添加viewPager
		pageIndicator.setViewPager(autoScrollViewPager);

		// The index is bounds-checked against the list before use. The zoom screen is started with
		// request code 1, so returning from it reloads the author's items.
		autoScrollViewPager.setOnSingleTouchListener(new AutoScrollViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				int currentItemIndex = autoScrollViewPager.getCurrentItem();
				if (null != itemDataObjectList && currentItemIndex >= 0 && currentItemIndex < itemDataObjectList.size()) {
					ItemDataObject itemDataObject = itemDataObjectList.get(currentItemIndex);
					if (null != itemDataObject) {
						ItemInfoDO infoDO = (ItemInfoDO) itemDataObject.getData();

						Intent intent = new Intent(thisActivity, ZoomImageActivity.class);

						Bundle bundle = new Bundle();
						bundle.putString("big_image_url", infoDO.getPicUrl());
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}
				}
			}
		});
	}

	private int getDmHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 1920 px tall display gives a 960 px banner.
		int DmHeight = dm.heightPixels;
		return DmHeight / 2;
	}


	/**
	 * Wraps the items in a bundle under the fragment's tag and swaps the fragment into
	 * item_detail_more_info_content.
	 */
	private void renderUserItemTop20(ArrayList<ItemDataObject> itemDataObjects) {

		Bundle bundle = new Bundle();
		bundle.putSerializable(UserItemTop20Fragment.USER_ITEM_TOP20_TAG, itemDataObjects);
		userItemTop20Fragment = UserItemTop20Fragment.newInstance(bundle);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// commitAllowingStateLoss avoids the IllegalStateException that commit throws when the
		// network callback arrives after the activity has saved its state.
		fragmentTransaction.replace(R.id.item_detail_more_info_content, userItemTop20Fragment).commitAllowingStateLoss();
	}


	//解析sku对象
	private void parseItemSkuJsonObject(JSONObject skuInfoJson) throws JSONException {

		// Rebuilds both maps on each parse. skuAssembleMap is created here as an empty map.
		skuAssembleMap = new HashMap<>();
		skuPropertyMap = new HashMap<>();

		// The "sizes" and "colors" arrays are converted the same way into properties "1000" and
		// "1001". Each value is keyed by its id, so a repeated id keeps only the last entry.
		if (skuInfoJson.has("sizes")) {
			SkuPropertyUnit skuPropertyUnit = new SkuPropertyUnit();
			skuPropertyUnit.setPropId("1000");
			skuPropertyUnit.setPropName("尺码");

			JSONArray values = skuInfoJson.getJSONArray("sizes");
			Map<String, SkuPropertyValueUnit> skuPropertyValueUnits = new HashMap<>();
			for (int j = 0; j < values.length(); j++) {
				JSONObject value = values.getJSONObject(j);
				SkuPropertyValueUnit skuPropertyValueUnit = new SkuPropertyValueUnit();
				if (value.has("name"))
					skuPropertyValueUnit.setName(value.getString("name"));
				if (value.has("id"))
					skuPropertyValueUnit.setValueId(value.getString("id"));
				skuPropertyValueUnits.put(skuPropertyValueUnit.getValueId(), skuPropertyValueUnit);
			}
			skuPropertyUnit.setValues(skuPropertyValueUnits);
			skuPropertyMap.put(skuPropertyUnit.getPropId(), skuPropertyUnit);
		}
		if (skuInfoJson.has("colors")) {
			SkuPropertyUnit skuPropertyUnit = new SkuPropertyUnit();
			skuPropertyUnit.setPropId("1001");
			skuPropertyUnit.setPropName("颜色");

			Map<String, SkuPropertyValueUnit> skuPropertyValueUnits = new HashMap<>();
			JSONArray values = skuInfoJson.getJSONArray("colors");
			for (int k = 0; k < values.length(); k++) {
				JSONObject value = values.getJSONObject(k);
				SkuPropertyValueUnit skuPropertyValueUnit = new SkuPropertyValueUnit();
				if (value.has("name"))
					skuPropertyValueUnit.setName(value.getString("name"));
				if (value.has("id"))
					skuPropertyValueUnit.setValueId(value.getString("id"));
				skuPropertyValueUnits.put(skuPropertyValueUnit.getValueId(), skuPropertyValueUnit);
			}
			skuPropertyUnit.setValues(skuPropertyValueUnits);
			skuPropertyMap.put(skuPropertyUnit.getPropId(), skuPropertyUnit);
		}
	}

	/**
	 * Opens the cart when logged in. Otherwise it opens LoginActivity, and the user must tap the
	 * cart again afterwards.
	 */
	private class SeeShopCarClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (!SessionUtil.getSession().isLogin()) {
				Intent intent = new Intent(thisActivity, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(thisActivity, ShopCarActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Does nothing until the detail has loaded. After that it opens the SKU popup in buy-now mode.
	 */
	private class BuyNowClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (null != itemBasicInfoDO) {
				showItemInfoPopWindow(v, "buyNow");
			}
		}
	}

	/**
	 * Opens DiyProxyActivity once the detail has loaded. No item data is passed in the Intent.
	 */
	private class ToDiyClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (null != itemBasicInfoDO) {
				Intent intent = new Intent(thisActivity, DiyProxyActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Same as buy-now, but the confirm button then posts to the cart.
	 */
	private class Add2ItemCarClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (null != itemBasicInfoDO) {
				showItemInfoPopWindow(v, "add2Car");
			}
		}
	}

	/**
	 * Posts the cart line as JSON. On success it dismisses the popup, closes this page and opens
	 * ShopCarActivity. On failure the popup stays open so the user can try again.
	 */
	class Add2CarTask extends TaskWithLoading<Object, JSONObject, Object> {

		protected Add2CarTask(Activity activity, String msg) {
			super(activity, msg);
		}

		@Override
		protected Object doInBackground(Object... params) {
			Map<String, String> map = (Map<String, String>) params[0];
			String reqUrl = MData.url + "cart/save";

			JSONObject response = null;
			try {
				response = OkHttpClientUtil.doPostJSON(reqUrl, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Object obj) {
			super.onPostExecute(obj);
			JSONObject response = (JSONObject) obj;

			if (null == response)
				ActivityUtil.show(thisActivity, "网络错误");
			else
				try {
					if (!response.has("code") || response.getInt("code") != 200) {
						ActivityUtil.show(thisActivity, response.getString("msg"));
					} else {
						popupWindow.dismiss();
						ActivityUtil.show(thisActivity, "成功加入购物车");
						finish();
						Intent intent = new Intent(thisActivity, ShopCarActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.show(thisActivity, e.getMessage());
				}
		}
	}

	/**
	 * On success it increments the local count parsed from the zan-count string and sets isZan.
	 * The count is not fetched again from the server.
	 */
	class ZanAddTask extends TaskWithLoading<Object, JSONObject, Object> {

		protected ZanAddTask(Activity activity, String msg) {
			super(activity, msg);
		}

		@Override
		protected Object doInBackground(Object... params) {
			Map<String, String> map = (Map<String, String>) params[0];
			String reqUrl = MData.url + "diyproduct/addZan";

			JSONObject response = null;
			try {
				response = OkHttpClientUtil.doPostJSON(reqUrl, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Object obj) {
			super.onPostExecute(obj);
			JSONObject result = (JSONObject) obj;
			if (null == result)
				ActivityUtil.showToast(thisActivity, "网络错误");
			else
				try {
					if (!result.has("code") || result.getInt("code") != 200) {
						ActivityUtil.showToast(thisActivity, result.getString("msg"));
					} else {
						isZan = true;
						int zanCount = Integer.valueOf(itemBasicInfoDO.getZanCount()) + 1;
						itemBasicInfoDO.setZanCount(zanCount + "");
						zanView.setText(zanCount + "人点赞");
						ActivityUtil.showToast(thisActivity, "已点赞");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.showToast(thisActivity, e.getMessage());
				}
		}
	}

	class ZanDelTask extends TaskWithLoading<Object, JSONObject, Object> {

		protected ZanDelTask(Activity activity, String msg) {
			super(activity, msg);
		}

		@Override
		protected Object doInBackground(Object... params) {
			Map<String, String> map = (Map<String, String>) params[0];
			String reqUrl = MData.url + "diyproduct/deleteZan";
			JSONObject response = null;
			try {
				response = OkHttpClientUtil.doPostJSON(reqUrl, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Object obj) {
			super.onPostExecute(obj);
			JSONObject result = (JSONObject) obj;
			if (null == result)
				ActivityUtil.showToast(thisActivity, "网络错误");
			else
				try {
					if (!result.has("code") || result.getInt("code") != 200) {
						ActivityUtil.showToast(thisActivity, result.getString("msg"));
					} else {
						isZan = false;
						// The decremented count is floored at zero. For example, a count of "0"
						// would give -1, which becomes 0.
						int zanCount = (Integer.valueOf(itemBasicInfoDO.getZanCount()) - 1) > 0 ? (Integer.valueOf(itemBasicInfoDO.getZanCount()) - 1) : 0;
						itemBasicInfoDO.setZanCount(zanCount + "");
						zanView.setText(zanCount + "人点赞");
						ActivityUtil.showToast(thisActivity, "已取消");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.showToast(thisActivity, e.getMessage());
				}
		}
	}


	/**
	 * On success it marks the author as followed and restyles focusView the same way the detail
	 * rendering does.
	 */
	class FocusAddTask extends TaskWithLoading<Object, JSONObject, Object> {

		protected FocusAddTask(Activity activity, String msg) {
			super(activity, msg);
		}

		@Override
		protected Object doInBackground(Object... params) {
			Map<String, String> map = (Map<String, String>) params[0];
			String reqUrl = MData.url + "foucs/add";
			JSONObject response = null;
			try {
				response = OkHttpClientUtil.doPostJSON(reqUrl, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Object obj) {
			super.onPostExecute(obj);
			JSONObject result = (JSONObject) obj;
			if (null == result)
				ActivityUtil.showToast(thisActivity, "网络错误");
			else
				try {
					if (!result.has("code") || result.getInt("code") != 200) {
						ActivityUtil.showToast(thisActivity, result.getString("msg"));
					} else {
						isFocus = true;
						focusView.setText("已关注");
						focusView.setBackgroundColor(0xff888888);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.showToast(thisActivity, e.getMessage());
				}
		}
	}


	/**
	 * On success it clears the follow flag and restores the "follow me" label and background.
	 */
	class FocusDelTask extends TaskWithLoading<Object, JSONObject, Object> {

		protected FocusDelTask(Activity activity, String msg) {
			super(activity, msg);
		}

		@Override
		protected Object doInBackground(Object... params) {
			Map<String, String> map = (Map<String, String>) params[0];
			String reqUrl = MData.url + "foucs/delete";
			JSONObject response = null;
			try {
				response = OkHttpClientUtil.doPostJSON(reqUrl, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Object obj) {
			super.onPostExecute(obj);
			JSONObject result = (JSONObject) obj;
			if (null == result)
				ActivityUtil.showToast(thisActivity, "网络错误");
			else
				try {
					if (!result.has("code") || result.getInt("code") != 200) {
						ActivityUtil.showToast(thisActivity, result.getString("msg"));
					} else {
						isFocus = false;
						focusView.setText("关注我");
						focusView.setBackgroundColor(0xff000000);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.showToast(thisActivity, e.getMessage());
				}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Returns the page to the top each time it comes back to the foreground. This includes returns
	 * from the zoom and login screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//回到页面时滚动到顶部
		if (null != containerView)
			containerView.smoothScrollTo(0, 0);
	}
}
