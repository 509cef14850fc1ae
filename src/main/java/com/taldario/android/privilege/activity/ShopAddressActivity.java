/*
 * Lets the user edit the list of store entries (address, phone, store name) and the city of a
 * MerchantInfo received through the launching intent, then returns the edited MerchantInfo as the
 * activity result. onCreate builds a ListView whose header holds the city picker and whose footer
 * holds the add-store and confirm controls, and the inner adapter renders one editable row per
 * PoiInfo in shopBeans. Text watchers write each edit straight into the PoiInfo at the row's
 * tagged position. shopBeans is therefore the state that the adapter, the delete dialog, the add
 * button and the confirm button all change. isEmpty together with a one-item list tells the
 * adapter to show a reduced row without the store-name field and delete button.
 */
package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.locationa.CityManager;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.entity.MerchantInfo;
import com.taldario.android.privilege.entity.PoiInfo;
import com.taldario.android.util.DdUtil;

import java.util.ArrayList;

//修改商家信息中的门店地址
public class ShopAddressActivity extends BaseActivity {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; this class
	 * itself starts only the city picker.
	 */
	public static final int CHOOSE_CITY_REQUEST_CODE = 0x1234; // 选择城市的activity的返回值
	public static final int CHOOSE_SHOP_REQUEST_CODE = 0x2345; // 修改门店名称activity的返回值

	private View shopAddressListHeaderView;
	private View shopAddressListFooterView;
	private ListView shop_address_listView;
	private ShopAddressAdapter shopAddressAdapter;

	// header内部控件
	private TextView city_name_tv;
	private RelativeLayout choose_city_rl; // 选择城市的控件
	// footer内部控件
	private TextView add_new_shop_tv;
	private Button make_sure_btn;

	private MerchantInfo merchantInfo;
	/**
	 * Backing list for the adapter, taken from merchantInfo.getPoiList(), or a new list when that
	 * is null or there is no intent.
	 */
	private ArrayList<PoiInfo> shopBeans;
	/**
	 * True while the list holds only a placeholder or nameless row; getView reads it with
	 * size()==1 to collapse the row. The add button sets it false, and a delete that empties the
	 * list sets it true again.
	 */
	private boolean isEmpty = true;

	// 选择城市的变量
	private String chooseCityNo;
	/**
	 * Only set from the city picker's result; chooseCityNo is what gets sent to the picker and
	 * written to merchantInfo.
	 */
	private String chooseCityName;
	private Animation btnAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_address_layout);
		initView();
		accessData();
	}

	private void initView() {
		initShopAddressList();
	}

	private void initShopAddressList() {

		  btnAnimation =  AnimationUtils.loadAnimation(mthis, R.anim.changealpha_but);

		DdUtil.setTitle(mthis, "店在哪里");

		// The caller passes MerchantInfo under the "bundle" extra and "merchantInfo" key. Without
		// a bundle an empty MerchantInfo is made and finish() is requested, but finish() does not
		// return, so the rest of setup still runs on that empty object.
		Intent data = getIntent();
		if (data != null) {
			Bundle bundle = data.getBundleExtra("bundle");
			if (bundle != null) {
				merchantInfo = (MerchantInfo) bundle
						.getSerializable("merchantInfo");
			} else {
				merchantInfo = new MerchantInfo();
				mthis.finish();
			}
			shopBeans = (ArrayList<PoiInfo>) merchantInfo.getPoiList();
			if (shopBeans == null) {
				shopBeans = new ArrayList<PoiInfo>();
			}
		} else {
			shopBeans = new ArrayList<PoiInfo>();
		}

		// Example: an empty list or one all-blank item gives 0, and a fresh blank PoiInfo is added
		// as a placeholder row. One item with an address but no name gives -1 and is kept but
		// shown collapsed. Any other list keeps its rows expanded.
		int checkListResult = checkPoiList(); // 检测shopBeans的size, 如果size为0,或者只有一个item
												// 并且该item没有数据
			if (checkListResult == 0) {
				PoiInfo sbBean = new PoiInfo();
				shopBeans.add(sbBean);
				isEmpty = true;
			} else if (checkListResult == -1) {
				isEmpty = true;
			} else {
				isEmpty = false;
			}

		// Header and footer are inflated without a parent and added before setAdapter, so the
		// ListView wraps the adapter with them; adapter positions still index shopBeans directly.
		shopAddressListHeaderView = mthis.getLayoutInflater().inflate(
				R.layout.shop_address_list_header_view, null);
		shopAddressListFooterView = mthis.getLayoutInflater().inflate(
				R.layout.shop_address_list_footer_view, null);
		shopAddressAdapter = new ShopAddressAdapter();
		shop_address_listView = (ListView) findViewById(R.id.shop_address_listView);
		shop_address_listView.addHeaderView(shopAddressListHeaderView);
		shop_address_listView.addFooterView(shopAddressListFooterView);
		shop_address_listView.setAdapter(shopAddressAdapter);
		shop_address_listView.setDivider(null);
		choose_city_rl = (RelativeLayout) shopAddressListHeaderView
				.findViewById(R.id.choose_city_rl);
		add_new_shop_tv = (TextView) shopAddressListFooterView
				.findViewById(R.id.add_new_shop_tv);
		make_sure_btn = (Button) shopAddressListFooterView
				.findViewById(R.id.make_sure_btn);

		// 给添加新门店的tv添加下划线
		add_new_shop_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// 给选择城市控件添加监听
		city_name_tv = (TextView) shopAddressListHeaderView
				.findViewById(R.id.city_name_tv);

		// With no cityno stored, the device's current city from DdUtil is used. If that is empty
		// or "-1", a fixed default name and id are used. The id is written back into merchantInfo
		// so it is returned even if the picker is never opened.
		chooseCityNo = merchantInfo.getCityno();
		if (TextUtils.isEmpty(chooseCityNo)) { //当没有cityno时,就是第一次是进入,设置默认值
			chooseCityNo = DdUtil.getCurrentCityId(mthis);
			if (TextUtils.isEmpty(chooseCityNo)
					|| chooseCityNo.equalsIgnoreCase("-1")) {
				city_name_tv.setText("上海");
				chooseCityNo = "21";
			} else {
				city_name_tv.setText(DdUtil.getCurrentCityName(mthis));
			}
			merchantInfo.setCityno(chooseCityNo);
		} else {
			city_name_tv.setText(CityManager.getCityName(mthis, chooseCityNo));
		}

		// The picker receives the "chooseCity" flag and the current id; its reply arrives in
		// onActivityResult under CHOOSE_CITY_REQUEST_CODE.
		choose_city_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, ChangeCityActivty.class);
				it.putExtra("chooseCity", "true");
				it.putExtra("chooseCityNo", chooseCityNo);
				startActivityForResult(it, CHOOSE_CITY_REQUEST_CODE);
			}
		});

		// Before this tap the list always holds at least one row, so after it there are at least
		// two. Clearing isEmpty keeps rows expanded even if later deletes bring the list back to
		// one.
		add_new_shop_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(btnAnimation);
					isEmpty = false;
					PoiInfo sbBean = new PoiInfo();
					shopBeans.add(sbBean);
					shopAddressAdapter.notifyDataSetChanged();
			}
		});
		// Running checkPoiList again drops a single all-blank row, so an untouched placeholder is
		// returned as an empty list; the return value is not needed here. The result uses the same
		// "bundle"/"merchantInfo" keys the input arrived under.
		make_sure_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				Bundle bundle = new Bundle();
				checkPoiList(); // 如果只有一个item并且该item的值都为空, 则将其移除
				merchantInfo.setPoiList(shopBeans);
				bundle.putSerializable("merchantInfo", merchantInfo);
				result.putExtra("bundle", bundle);
				setResult(RESULT_OK, result);
				mthis.finish();
			}
		});
	}

	
	/*
	 * 
	 * 检测shopBeans: 如果只有一个item并且该item里面的值都为空,则移除该item并返回0;如果shopbeans的size==1,并且门店名称为空,则返回-1; 其他情况,返回shopbeans的数量
	 */
	private int checkPoiList() {
		// Counts items whose name, address and phone are all empty; the count only matters when
		// the list has exactly one item.
		int additionalNum = 0;
		for (int i = 0; i < shopBeans.size(); i++) {
			PoiInfo poiInfo = shopBeans.get(i);
			if (TextUtils.isEmpty(poiInfo.getPoiname())
					&& TextUtils.isEmpty(poiInfo.getPoiaddress())
					&& TextUtils.isEmpty(poiInfo.getPoitel())) {
				additionalNum += 1;
			}
		}
		int shopNum;
		// Example: [{name "", address "", tel ""}] gives additionalNum 1, the item is removed and
		// 0 is returned. [{name "", address "X"}] gives additionalNum 0 and falls to the -1
		// branch. An empty list skips both branches and returns size 0.
		if (shopBeans.size() == 1 && additionalNum == 1) {
			shopBeans.remove(0);
			shopNum = 0;
		} else if (shopBeans.size() == 1
				&& TextUtils.isEmpty(shopBeans.get(0).getPoiname())) {
			shopNum = -1;
		} else {
			shopNum = shopBeans.size();
		}
		return shopNum;
	}

	private void accessData() {
	}

	/**
	 * The picker's reply carries "cityNo" and "cityName"; label, field and merchantInfo are
	 * updated whenever data is non-null, without reading resultCode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CHOOSE_CITY_REQUEST_CODE:
			if (data != null) {
				chooseCityNo = data.getStringExtra("cityNo");
				chooseCityName = data.getStringExtra("cityName");
				city_name_tv.setText(chooseCityName);
				merchantInfo.setCityno(chooseCityNo);
			}
			break;
		case CHOOSE_SHOP_REQUEST_CODE:
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Row count equals shopBeans.size(); getItem returns the position itself rather than the
	 * PoiInfo.
	 */
	public class ShopAddressAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ShopAddressAdapter() {
			mInflater = ShopAddressActivity.this.mthis.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return shopBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vHolder;
			if (position < 0 || position > shopBeans.size() - 1) {
				return convertView;
			}
			// A new row view gets its three watchers once. Each EditText's tag holds the position
			// it currently shows, and the watcher reads that tag at edit time, so a recycled view
			// writes into the PoiInfo it now displays.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.shop_address_item_layout, null);

				vHolder = new ViewHolder();
				vHolder.address_item_ll = (LinearLayout) convertView
						.findViewById(R.id.address_item_ll);
				vHolder.address_et = (EditText) convertView
						.findViewById(R.id.address_et);
				vHolder.phone_item_ll = (LinearLayout) convertView
						.findViewById(R.id.phone_item_ll);
				vHolder.phone_et = (EditText) convertView
						.findViewById(R.id.phone_et);
				vHolder.phone_divider_image = (ImageView) convertView
						.findViewById(R.id.phone_divider_image);
				vHolder.shop_name_item_ll = (LinearLayout) convertView
						.findViewById(R.id.shop_name_item_ll);
				vHolder.shop_name_et = (EditText) convertView
						.findViewById(R.id.shop_name_et);
				vHolder.shop_divider_image = (ImageView) convertView
						.findViewById(R.id.shop_divider_image);
				vHolder.delete_shop_btn = (Button) convertView
						.findViewById(R.id.delete_shop_btn);
				vHolder.item_bottom_ll = (LinearLayout) convertView
						.findViewById(R.id.item_bottom_ll);
				vHolder.address_et.setTag(position);
				vHolder.address_et.addTextChangedListener(new CustTextWatch(vHolder) {
					@Override
					public void afterTextChanged(Editable s,
							ViewHolder holder) {
						int p = (Integer)holder.address_et.getTag();
						cacheAddressData(s.toString(), p);
					}
				});
				vHolder.phone_et.setTag(position);
				vHolder.phone_et.addTextChangedListener(new CustTextWatch(vHolder) {
					@Override
					public void afterTextChanged(Editable s,
							ViewHolder holder) {
						int p = (Integer)holder.phone_et.getTag();
						cachePhoneData(s.toString(), p);
					}
				});
				vHolder.shop_name_et.setTag(position);
				vHolder.shop_name_et.addTextChangedListener(new CustTextWatch(vHolder) {
					@Override
					public void afterTextChanged(Editable s, ViewHolder holder) {
						int p = (Integer)holder.shop_name_et.getTag();
						cacheShopNameData(s.toString(), p);
					}
				});
				convertView.setTag(vHolder);
			} else {
				// Tags are moved to the new position before the setText calls below. setText fires
				// the watchers, which then write each row's own value back to its own item rather
				// than into the row the view showed before.
				vHolder = (ViewHolder) convertView.getTag();
				vHolder.address_et.setTag(position);
				vHolder.phone_et.setTag(position);
				vHolder.shop_name_et.setTag(position);
			}
			// A lone row that is placeholder or nameless hides the delete button, the store-name
			// field and two dividers, leaving address and phone.
			if (isEmpty && shopBeans.size() == 1) {
				vHolder.delete_shop_btn.setVisibility(View.GONE);
				vHolder.shop_divider_image.setVisibility(View.GONE);
				vHolder.shop_name_item_ll.setVisibility(View.GONE);
				vHolder.phone_divider_image.setVisibility(View.GONE);
			} else {
				vHolder.delete_shop_btn.setVisibility(View.VISIBLE);
				vHolder.shop_divider_image.setVisibility(View.VISIBLE);
				vHolder.shop_name_item_ll.setVisibility(View.VISIBLE);
				vHolder.phone_divider_image.setVisibility(View.VISIBLE);
			}
			PoiInfo shopBean = shopBeans.get(position);
			vHolder.address_et.setText(shopBean.getPoiaddress());
			vHolder.phone_et.setText(shopBean.getPoitel());
			vHolder.shop_name_et.setText(shopBean.getPoiname());

			// 给删除按钮添加监听
			vHolder.delete_shop_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position < 0 || position > shopBeans.size() - 1) {
						return;
					}
					showMakeSureDeleteDialog(position);
				}
			});
			return convertView;
		}

		/**
		 * p comes from the EditText tag, so it is the index set at the last bind.
		 */
		void cacheAddressData(String value, int p) {
			PoiInfo shopBean = shopBeans.get(p);
			shopBean.setPoiaddress(value);
		}

		void cachePhoneData(String value, int p) {
			PoiInfo shopBean = shopBeans.get(p);
			shopBean.setPoitel(value);
		}

		void cacheShopNameData(String value, int p) {
			PoiInfo shopBean = shopBeans.get(p);
			shopBean.setPoiname(value);
		}

		/**
		 * Confirm removes the captured position. If the list becomes empty, a blank placeholder is
		 * added and isEmpty is set, so the list never drops below one row. notifyDataSetChanged
		 * then rebinds every row, which refreshes the tags and delete listeners with the new
		 * positions.
		 */
		void showMakeSureDeleteDialog(final int position) {
			final Dialog dialog=new Dialog(mthis);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    LayoutInflater inflater = LayoutInflater.from(mthis);
	        View view = inflater.inflate(R.layout.dialog_make_sure_delete_layout, null);
	        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		dialog.dismiss();
	        	}
			});
	        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						shopBeans.remove(position);
						if (shopBeans.size() == 0) {
							PoiInfo sbBean = new PoiInfo();
							shopBeans.add(sbBean);
							isEmpty = true;
						}
						notifyDataSetChanged();
						dialog.dismiss();
				}
			});
	        dialog.setContentView(view);
			dialog.show();
		}

		/**
		 * Binds the row's holder when constructed and passes it to the two-argument
		 * afterTextChanged, giving each watcher access to its EditText's current tag; the other
		 * callbacks do nothing.
		 */
		private abstract class CustTextWatch implements TextWatcher {
			private ViewHolder mViewHolder;

			public CustTextWatch(ViewHolder holder) {
				mViewHolder = holder;
			}

			@Override
			public void afterTextChanged(Editable s) {
				afterTextChanged(s, mViewHolder);
			}

			public abstract void afterTextChanged(Editable s, ViewHolder holder);

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		}
	}

	/**
	 * Views of one row, kept as the row view's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		LinearLayout address_item_ll;
		EditText address_et;
		LinearLayout phone_item_ll;
		EditText phone_et;
		ImageView phone_divider_image;
		LinearLayout shop_name_item_ll;
		EditText shop_name_et;
		ImageView shop_divider_image;
		Button delete_shop_btn;
		ImageView address_divider_image;
		LinearLayout item_bottom_ll;
	}
}
