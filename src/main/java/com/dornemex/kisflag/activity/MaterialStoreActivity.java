/*
 * Shows one material, taken from the intent's `MaterialInformation`, with a header (image, code,
 * total stock, model, unit) and a list of its inventory records split into warehouse sections.
 * `onCreate` builds the views and sends one inventory search. The success callback appends each
 * record to `inventoryList` and `mlss`, recomputes the stock total and refreshes `MyGroupAdapter`.
 * Tapping a row stores it as the selection. The two header buttons copy the selected record's
 * properties onto `mi`, clear the selection and send message 717 or 718 to `KdAppCls.handler`.
 */
package com.dornemex.kisflag.activity;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevex.utils.AndroidUtils;
import com.dornemex.kisflag.R;
import com.dornemex.kisflag.common.SCMHelper;
import com.dornemex.kisflag.common.Utility;
import com.dornemex.kisflag.data.entity.MaterialInformation;
import com.dornemex.kisflag.data.entity.MaterialInventory;
import com.dornemex.kisflag.data.entity.QueryResponse;
import com.dornemex.kisflag.data.parser.JsonParser;
import com.dornemex.kisflag.util.AlertFactory;
import com.dornemex.kisflag.util.HttpUtil;
import com.dornemex.kisflag.view.GroupBaseAdapter;

import java.util.ArrayList;

import zlib.util.net.KDHttpRequest;

/**
 * 商品仓库信息
 * 
 */
public class MaterialStoreActivity extends CommonActivity implements KDHttpRequest.KDHttpRequestLinstener {

	private HttpUtil hu;

	/***
	 * 注销广播接收器
	 */
	private LogoutReceiver logoutReceiver;

	/**
	 * 传入的商品信息
	 */
	private MaterialInformation mi;

	/**
	 * 库存列表
	 */
	private ArrayList<MaterialInventory> inventoryList;

	/**
	 * One inner list per run of consecutive records sharing a warehouse ID; the adapter's section
	 * index is the index into this list.
	 */
	private ArrayList<ArrayList<MaterialInventory>> mlss;

	private ListView listview;

	private MyGroupAdapter adapter;

	private TextView material_stock;

	private TextView tv_no;

	public static final int TIMEOUT_ALERT = 1;

	/**
	 * The highlighted row: `mListItemSelect` is its flat adapter position, `mListSectionSelect`
	 * its section, and `mListRowSelect` its row within that section. -1 means no selection.
	 */
	private int mListItemSelect;
	private int mListSectionSelect;
	private int mListRowSelect;

	/**
	 * 分页大小
	 */
	public static final int PAGESIZE = 10;

	// 显示loading
	private View loadingView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.material_store);
		logoutReceiver = new LogoutReceiver(this);
		logoutReceiver.regLogout();

		// Starting at -1 means nothing is highlighted, and the buttons copy nothing until a row is
		// tapped.
		mListItemSelect = -1;
		mListSectionSelect = -1;
		mListRowSelect = -1;

		mi = (MaterialInformation) this.getIntent().getSerializableExtra("MaterialInformation");
		inventoryList = new ArrayList<MaterialInventory>();
		mlss = new ArrayList<ArrayList<MaterialInventory>>();
		// `loadView` makes the loading view visible before the search is sent; every callback
		// hides it.
		loadView();

		hu = new HttpUtil(this);
		hu.setLinstener(this);

		startSearch();

	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(logoutReceiver);
		if (hu != null) {
			hu.release();
		}
		inventoryList.clear();
		inventoryList = null;
		super.onDestroy();
	}

	/**
	 * Back is forwarded only when the parent is an `ActivityGroup`; otherwise the press does
	 * nothing, since super is not called.
	 */
	public void onBackPressed() {
		if (getParent() instanceof ActivityGroup) {
			((ActivityGroup) getParent()).onBackPressed();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case TIMEOUT_ALERT:
			// The dialog is built on the parent activity's context.
			dialog = AlertFactory.makeTimeoutDilaog(this.getParent());
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Converts a flat list position to a row index by counting one position for each section
	 * header followed by one for each of its rows. For example, with sections of sizes 2 and 3,
	 * position 3 is the second header and gives -1, while position 4 gives row 0. The result is
	 * also stored in `mListRowSelect`.
	 */
	private int GetSelectRow(int position) {
		int i, j;

		if (position != -1) {
			int num = -1;
			boolean bflag = false;
			for (i = 0; i <= mlss.size() - 1; i++) {
				if (!bflag) {
					num++;
					if (num == position) {
						mListRowSelect = -1;
						break;
					}
					for (j = 0; j <= mlss.get(i).size() - 1; j++) {
						num++;
						if (num == position) {
							i--;
							mListRowSelect = j;
							bflag = true;
							break;
						}
					}
				} else {
					break;
				}
			}
		} else {
			mListRowSelect = -1;
		}
		return mListRowSelect;
	}

	/**
	 * Tapping the row that is already selected clears the section and item, so a second tap
	 * toggles the highlight off.
	 */
	private void freshListViewExt(int isection, int iitem) {
		if (mListSectionSelect == isection && mListItemSelect == iitem) {
			mListSectionSelect = -1;
			mListItemSelect = -1;
		} else {
			mListSectionSelect = isection;
			mListItemSelect = iitem;
		}

		GetSelectRow(iitem);

		adapter.notifyDataSetChanged();
	}

	private void loadView() {
		LinearLayout mHeader = (LinearLayout) findViewById(R.id.listviewhead);
		listview = (ListView) findViewById(R.id.listViewWarehouse);
		adapter = new MyGroupAdapter(this);
		listview.setAdapter(adapter);

		ImageView imageView = (ImageView) mHeader.findViewById(R.id.imageview);
		TextView tv_name = (TextView) mHeader.findViewById(R.id.material_name);
		material_stock = (TextView) mHeader.findViewById(R.id.material_stock);
		tv_no = (TextView) mHeader.findViewById(R.id.material_no);
		TextView tv_model = (TextView) mHeader.findViewById(R.id.material_model);
		TextView tv_unit = (TextView) mHeader.findViewById(R.id.material_unit);
		if (mi != null) {
			loadBitmap(mi.getMaterialID(), imageView);
			tv_name.setText(mi.getMaterialName());
			tv_no.setText("代码: " + mi.getMaterialNo());
			material_stock.setText("库存总量: "
					+ KdAppCls.formatZeroAndDot(String.valueOf(Utility.stringFromNumber(mi.getQty()))));

			// The literal text "null" from the data is shown as an empty model.
			if (mi.getModel().equalsIgnoreCase("null"))
				tv_model.setText("规格型号：");
			else
				tv_model.setText("规格型号：" + mi.getModel());

			tv_unit.setText("单位 ：" + mi.getUnit());
		}
		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);
		Button btnAddbill = (Button) mHeader.findViewById(R.id.btnAddbill);
		Button btnAddstock = (Button) mHeader.findViewById(R.id.btnAddstock);
		btnAddbill.setOnClickListener(new BtnClick());
		btnAddstock.setOnClickListener(new BtnClick());
	}

	// 得到库存总量
	private double getSumStock() {
		double dsum = 0;
		int len = inventoryList.size();
		for (int i = 0; i < len; i++) {
			dsum += inventoryList.get(i).getwQty();
		}

		return dsum;
	}

	private void loadBitmap(int materialID, ImageView imageView) {

		boolean isDraw = false;
		if (!isDraw) {
			// The image is read from a file named after the material ID; if the file is missing or
			// cannot be decoded, `decodeFile` returns null and the default drawable is shown.
			String path = SCMHelper.SCM_FILE_PATH + materialID + ".jpg";
			Bitmap bmp = BitmapFactory.decodeFile(path);

			if (bmp != null) {
				imageView.setImageBitmap(bmp);
			} else {
				imageView.setImageResource(R.drawable.material_default);
			}
		}
	}

	private void startSearch() {
		if (mi != null) {
			hu.inventorySearch(mi.getMaterialID(), 1, -1);
		} else {
			Log.e("StoreDetailActivity", "MaterialInformation is null");
		}
	}

	@Override
	public void onRequsetSuccess(KDHttpRequest request) {
		Log.d("StoreDetailActivity", request.getResponseString());
		// Hidden on every reply, before the flag is checked.
		loadingView.setVisibility(View.GONE);
		// 根据标识处理（17：库存查询）
		if (request.getFlag() == HttpUtil.INVENTORY_LIST_FLAG) {

			String strMsg = request.getResponseString();
			strMsg = HttpUtil.DealJsonStr(strMsg);
			QueryResponse qr = JsonParser.parserStoreResponse(strMsg);
			if (qr == null) {
				Toast.makeText(this, "服务端返回数据异常", Toast.LENGTH_SHORT).show();
				return;
			}
			int result = qr.result;

			// Result 1 carries records, and 10 shows the timeout dialog. Any other result shows
			// the server message unless it equals the "no data" string.
			if (result == 1) {
				if (qr.data != null && qr.data.size() > 0) {
					int warehouseID = -1;
					ArrayList<MaterialInventory> mls = null;
					// 按仓库分组
					for (Object o : qr.data) {
						MaterialInventory ml = (MaterialInventory) o;
						inventoryList.add(ml);
						// A new section starts whenever the warehouse ID differs from the previous
						// record's. IDs 5, 5, 7, 5 therefore give sections [5,5], [7], [5], so
						// non-adjacent records of one warehouse are not merged.
						if (ml.getWarehouseID() != warehouseID) {
							if (mls != null) {
								this.mlss.add(mls);
							}
							mls = new ArrayList<MaterialInventory>();
							mls.add(ml);
							warehouseID = ml.getWarehouseID();
						} else {
							mls.add(ml);
						}
					}
					// Adds the last open group, which the loop never adds itself.
					if (mls != null) {
						this.mlss.add(mls);
					}

					material_stock.setText("库存总量: "
							+ KdAppCls.formatZeroAndDot(String.valueOf(Utility.stringFromNumber(getSumStock()))));

					adapter.notifyDataSetChanged();
				}
			} else if (result == 10) {

				// 验证是否失败 需要再次登入
				showDialog(TIMEOUT_ALERT);

			} else {
				String noData = AndroidUtils.s(R.string.nodata);
				String message = qr.getMessage();
				if (!noData.equals(message)) {
					Toast.makeText(this, qr.message, Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	@Override
	public void onRequsetFailed(KDHttpRequest request) {
		loadingView.setVisibility(View.GONE);
		Toast.makeText(this, R.string.connect_exception, Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onRequsetError(KDHttpRequest request, Exception e) {
		loadingView.setVisibility(View.GONE);
		Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Cached on each row view under `R.id.tag_row` so recycled rows skip the `findViewById`
	 * lookups.
	 */
	public static final class ViewHolder {
		public TextView tvTotal;
		public TextView tvAssist;
		public TextView tvBatchNo;
		public LinearLayout btnLayout;
	}

	public class BtnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ly1: { // 点击单行获取线性布局的id，选中改行显示高亮背景
				// The tag is "section,position" as set in `getRowView`; the second part is the
				// flat adapter position, not the row index.
				String[] clickinfo = ((String) v.getTag()).split(",");
				if (clickinfo != null) {
					freshListViewExt(Integer.valueOf(clickinfo[0]), Integer.valueOf(clickinfo[1]));
				}
				break;
			}
			case R.id.btnAddbill:
				if (KdAppCls.handler != null) {
					// Copying happens only when both the section and the row are set; otherwise
					// the message is still sent with `mi` unchanged.
					if (mListSectionSelect >= 0 && mListRowSelect >= 0) {
						mi.setOtherPropertyID(mlss.get(mListSectionSelect).get(mListRowSelect).getOtherPropertyID());
						mi.setOtherProperty(mlss.get(mListSectionSelect).get(mListRowSelect).getOtherProperty());

						mListSectionSelect = -1;
						mListRowSelect = -1;
					}
					KdAppCls.handler.sendEmptyMessage(717);

				}
				break;
			case R.id.btnAddstock:
				if (KdAppCls.handler != null) {
					if (mListSectionSelect >= 0 && mListRowSelect >= 0) {
						mi.setOtherPropertyID(mlss.get(mListSectionSelect).get(mListRowSelect).getOtherPropertyID());
						mi.setOtherProperty(mlss.get(mListSectionSelect).get(mListRowSelect).getOtherProperty());
						// Unlike `btnAddbill`, this also copies the batch number and the warehouse
						// ID and name.
						mi.setBatchNO(mlss.get(mListSectionSelect).get(mListRowSelect).getBatchNo());
						mi.setStockID(mlss.get(mListSectionSelect).get(mListRowSelect).getWarehouseID());
						mi.setStockName(mlss.get(mListSectionSelect).get(mListRowSelect).getWarehouseName());
						mListSectionSelect = -1;
						mListRowSelect = -1;
					}
					KdAppCls.handler.sendEmptyMessage(718);

				}
				break;
			default:
				break;
			}
		}
	}

	class MyGroupAdapter extends GroupBaseAdapter {
		private LayoutInflater mInflater;

		public MyGroupAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public Object getRowItem(int row, int section) {
			return mlss.get(section).get(row);
		}

		public int getSectionCount() {
			return mlss != null ? mlss.size() : 0;
		}

		public int getRowCount(int section) {
			ArrayList<MaterialInventory> mls = mlss.get(section);
			return mls.size();
		}

		public View getSectionView(int section, int position, View convertView, ViewGroup parent) {

			// The plain tag marks a view's kind, so a recycled row view is not reused as a section
			// header; reinflating sets the tag again.
			if (convertView == null || (!convertView.getTag().equals("section"))) {
				convertView = mInflater.inflate(R.layout.store_section, null);
				convertView.setTag("section");
			}
			ArrayList<MaterialInventory> mls = mlss.get(section);

			TextView tv_group = (TextView) convertView.findViewById(R.id.txt_section);

			// Safe to read element 0, because every group is created holding one record.
			tv_group.setText(mls.get(0).getWarehouseName());

			return convertView;
		}

		public View getRowView(int row, int section, int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null || (!convertView.getTag().equals("row"))) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.store_row, null);
				holder.tvTotal = (TextView) convertView.findViewById(R.id.text2);
				holder.tvAssist = (TextView) convertView.findViewById(R.id.text3);
				holder.tvBatchNo = (TextView) convertView.findViewById(R.id.text4);
				holder.btnLayout = (LinearLayout) convertView.findViewById(R.id.ly1);
				holder.btnLayout.setOnClickListener(new BtnClick());

				convertView.setTag("row");
				// Two tags are used: the plain tag for the view kind and the keyed tag for the
				// holder.
				convertView.setTag(R.id.tag_row, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.tag_row);
			}

			MaterialInventory ml = mlss.get(section).get(row);
			if (ml != null) {

				String strNum = "数量：" + KdAppCls.formatZeroAndDot(String.valueOf(ml.getwQty())) + ml.getBaseUnitIDName();
				
				// A preference value of "0" shows the sale-unit quantity, anything else the
				// storage-unit quantity. The second unit is shown only when it differs from the
				// base unit.
				if (KdAppCls.GetKeySharedPreferences(MaterialStoreActivity.this, "stockListShowUnit").equals("0")) {
					if (ml.getBaseUnitID() != ml.getSaleUnitID())
						strNum += "  |  " + KdAppCls.formatZeroAndDot(String.valueOf(ml.getSaleUnitIDQty())) + ml.getSaleUnitIDName();
				} else {
					if (ml.getBaseUnitID() != ml.getStoreUnitID())
						strNum += "  |  " + KdAppCls.formatZeroAndDot(String.valueOf(ml.getStoreUnitIDQty())) + ml.getStoreUnitIDName();
				}

				holder.tvTotal.setText(strNum);

				holder.tvAssist.setText("辅助属性：" + (ml.getOtherProperty().equals("") ? "无" : ml.getOtherProperty()));
				holder.tvBatchNo.setText("批号：" + ml.getBatchNo());

				// The flat position is stored so that a click can be mapped back through
				// `GetSelectRow`.
				holder.btnLayout.setTag(section + "," + position);
			}

			// Backgrounds alternate by flat position; the selected row's highlight below overrides
			// them.
			if (position % 2 == 0) {
				holder.btnLayout.setBackgroundResource(R.drawable.list_store_graybg_xml);
			} else {
				holder.btnLayout.setBackgroundResource(R.drawable.list_store_whitebg_xml);
			}

			if (mListSectionSelect == section && mListItemSelect == position)
				holder.btnLayout.setBackgroundResource(R.drawable.listbg_white_storeclick);
			return convertView;
		}

	}

}
