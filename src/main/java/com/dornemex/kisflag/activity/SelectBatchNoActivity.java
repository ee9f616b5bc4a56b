/*
 * Shows the batch numbers passed as a comma-separated "StrList" and returns the user's choice with
 * result code 717. Tapping a row returns that row's index with an empty SelectData. The OK button
 * instead returns the text typed in the edit box, with index -1. When resultFlag is 1, the same
 * values are also written to KdAppCls static fields. An incoming SelectIndex of 0 or more marks
 * that row with a check image, and a negative one puts BatchNO in the edit box instead.
 */
package com.dornemex.kisflag.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.kisflag.R;

public class SelectBatchNoActivity extends Activity
{
	
	private ListView listView;
	private EditText editBatchNo;
	private MyAdapter adapter;
	/**
	 * Batch numbers split from strSplit; their order fixes the positions that are returned and
	 * shown.
	 */
	private CharSequence[] items;
	private Button btnOk,btnCancel;
	private int iselect;
	private String strSplit,BatchNO;
	private int resultFlag = 0;	// 为1时表示跨Activity回传值
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectbatchno);
		
		((TextView)findViewById(R.id.title)).setText("批次列表");
		// Defaults to 0, so without the extra the first row is shown as selected.
		iselect = getIntent().getIntExtra("SelectIndex", 0);
		resultFlag = getIntent().getIntExtra("resultFlag", 0);
		strSplit = getIntent().getStringExtra("StrList");
		BatchNO = getIntent().getStringExtra("BatchNO");
		// Example: "A1,B2" gives two rows; an empty string still gives one empty element, which
		// getCount filters out.
		items = strSplit.split(",");
		Button btn_back = (Button)findViewById(R.id.back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}			
		});
		
		Button btn_ok = (Button)findViewById(R.id.bt_right);
		btn_ok.setVisibility(View.VISIBLE);
		btn_ok.setBackgroundResource(R.drawable.btn_queding);
		btn_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("SelectData",editBatchNo.getText().toString());
					// Index -1 tells the caller that SelectData holds a typed value, not a list
					// choice.
					intent.putExtra("SelectIndex", -1);
					
					setResult(717, intent);
					if(resultFlag == 1)//返回主界面
					{
						KdAppCls.bActivityResult = true;
						KdAppCls.ActivityResultSelectData = editBatchNo.getText().toString();
						KdAppCls.ActivityResultSelectIndex = -1;
					}
					finish();
			}
			
		});
		
		adapter=new MyAdapter(this);		
				
		listView=(ListView) findViewById(R.id.listViewBatchNo);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("SelectData","");
				intent.putExtra("SelectIndex", position);
				setResult(717, intent);
				if(resultFlag == 1)//返回主界面
				{
					KdAppCls.bActivityResult = true;
					KdAppCls.ActivityResultSelectData = "";
					KdAppCls.ActivityResultSelectIndex = position;
				}
				finish();
			}
		});
		
		editBatchNo = (EditText) findViewById(R.id.editBatchNo);
		editBatchNo.clearFocus();
		// A negative incoming index means the previous value was typed by hand, so that text is
		// restored.
		if(iselect < 0)
		{
			editBatchNo.setText(BatchNO);
		}
		
		
		listView.setAdapter(adapter);
		// getView reads selectItem when it draws each row, so the check mark follows this value.
		adapter.setSelectItem(iselect);
	}
	
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		private int selectItem = -1;
		
		public MyAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);			
		}
		
		public void setSelectItem(int selectItem) 
		{
			this.selectItem = selectItem;
		}
		
		@Override
		public int getCount() {
			
			int n = items.length;
					
			// Splitting an empty string yields one empty item, so the count is forced to 0 to show
			// an empty list.
			if(strSplit.equals(""))
			{
				n = 0;
			}
				
			return n;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.batchno_listitem, null);
				holder.imgSelect = (ImageView) convertView.findViewById(R.id.imgSelect);
				holder.tvMsg = (TextView) convertView.findViewById(R.id.tvMsg);
				holder.lvItem = (RelativeLayout) convertView.findViewById(R.id.lvItem);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tvMsg.setText(items[position]);
						
				// Hidden first on every bind, because a recycled row may still show the check mark
				// from its earlier position.
				holder.imgSelect.setVisibility(View.GONE);
				if(selectItem == position)
				{
					holder.imgSelect.setVisibility(View.VISIBLE);
				}
				
				// Rows are drawn as pieces of one rounded group. A lone row gets the full shape;
				// with three rows, position 0 is the top piece, 1 the middle and 2 the bottom.
				if(items.length == 1) 
				{					
					holder.lvItem.setBackgroundResource(R.drawable.btn_batchno_xml);
				}
				else if(items.length > 1)
				{	
					if(position == 0)
					{
						holder.lvItem.setBackgroundResource(R.drawable.btn_batchnoup_xml);
					}
					else if(position == (items.length - 1))
					{
						holder.lvItem.setBackgroundResource(R.drawable.btn_batchnodown_xml);
					}
					else
						holder.lvItem.setBackgroundResource(R.drawable.btn_batchnomid_xml);
				}
			
			return convertView;
		}		
	}
	
	/**
	 * Keeps a row's views so recycled rows skip findViewById.
	 */
	public static final class ViewHolder{
		public RelativeLayout lvItem;
		public TextView tvMsg;
		private ImageView imgSelect;
	}
}
