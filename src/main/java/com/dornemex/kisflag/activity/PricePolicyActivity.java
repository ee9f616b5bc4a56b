/*
 * Lets the user pick one price list from the PricePolicy items passed in the starting intent, and
 * returns the pick as the result. The row whose policyID and policyNo match the intent's current
 * choice shows a marker, and lastIndex records that row during binding. A tap moves the marker to
 * the tapped row, and the screen then closes with RESULT_OK.
 */
package com.dornemex.kisflag.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.data.entity.PricePolicy;

import java.util.ArrayList;

/**
 * 价目表选择
 */
public class PricePolicyActivity extends CommonActivity {

	private PolicyAdapter adapter;
	private ArrayList<PricePolicy> pricepolicys;
	/**
	 * Together with policyNo it identifies the current choice; both default to 0 when the extras
	 * are absent.
	 */
	private int policyID;
	private int policyNo;
	/**
	 * Position of the marked row, set during binding; it stays -1 until that row has been bound.
	 */
	private int lastIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pricepolicy);
		Intent intent = getIntent();
		policyID = intent.getIntExtra("policyID", 0);
		policyNo = intent.getIntExtra("policyNo", 0);
		// May be null, in which case the adapter shows no rows.
		pricepolicys = (ArrayList<PricePolicy>) intent.getSerializableExtra("pricepolicys");
		loadView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private class PolicyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		public PolicyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return pricepolicys == null ? 0 : pricepolicys.size();
		}

		@Override
		public Object getItem(int position) {
			return pricepolicys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.policy_row, null);
			}
			
			PricePolicy pp = pricepolicys.get(position);
			TextView tv1 = (TextView)convertView.findViewById(R.id.text1);
			tv1.setText(pp.policyName);
			TextView tv2 = (TextView)convertView.findViewById(R.id.text2);
			tv2.setText(pp.pricePolicy);
			View chooser = convertView.findViewById(R.id.chooser);
			// Both the ID and the number must match for the marker to show.
			if (pp.policyID == policyID&&pp.policyNo == policyNo) {
				chooser.setVisibility(View.VISIBLE);
				lastIndex = position;
			} else {
				chooser.setVisibility(View.INVISIBLE);
			}
			// The background is chosen as top, bottom or middle by position; a single row gets the
			// all-round background below instead.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.lsitem_top);
			} else if (position == pricepolicys.size() - 1) {
				convertView.setBackgroundResource(R.drawable.lsitem_bottom);
			} else {
				convertView.setBackgroundResource(R.drawable.lsitem_middle);
			}
			if(pricepolicys.size()==1) {
				convertView.setBackgroundResource(R.drawable.lsitem_all);
			}
			return convertView;
		}
		
	}
	private void loadView() {
		// 初始化标题栏
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(R.string.pricepolicy_select);

		Button btn_back = (Button) findViewById(R.id.back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter = new PolicyAdapter(this));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the previously marked row needs hiding, and only if it is on screen; for
				// example, lastIndex 7 with 5 as the first visible position is child 2.
				if (lastIndex > -1 && position != lastIndex) {
					// 子视图下标相对于第一个可见项
					View itemView = listview.getChildAt(lastIndex - listview.getFirstVisiblePosition());
					if (itemView != null) {
						itemView.findViewById(R.id.chooser).setVisibility(View.INVISIBLE);
					}
				}
				view.findViewById(R.id.chooser).setVisibility(View.VISIBLE);
				PricePolicy pricepolicy = (PricePolicy) adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("PricePolicy", pricepolicy);
				// Returns the chosen policy under the PricePolicy key and closes at once.
				setResult(RESULT_OK, intent);
				finish();
			}
			
		});
		
	}
}
