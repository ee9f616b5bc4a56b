/*
 * Lets the user pick a material category from the list passed in the "MaterialTypeList" extra,
 * shown as two sections: a single "所有类别" entry with ID -1, then the passed categories. Tapping a
 * row stores its ID in Const.selectMaterialType, returns the chosen MaterialType in the
 * "MaterialType" extra with RESULT_OK, and closes the screen. Each row shows its check mark when
 * its ID equals Const.selectMaterialType, so the previous choice is marked when the screen opens.
 */
package com.dornemex.kisflag.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.kisflag.R;
import com.dornemex.kisflag.common.Const;
import com.dornemex.kisflag.data.entity.MaterialType;
import com.dornemex.kisflag.util.AlertFactory;
import com.dornemex.kisflag.view.GroupBaseAdapter;

import java.util.ArrayList;

public class MaterialTypeActivity extends CommonActivity {

	public final static int TIMEOUT_DIALOG = 1;
	public final static int MATERIAL_SELECT_REQUEST = 1;

	private ListView listview;
	private ArrayList<Object> materialTypeList;
	private MyAdapter adapter;
	private MaterialType defaultMaterialType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.materialtype);
		
		// The list may be absent; getRowCount then treats the second section as empty.
		materialTypeList = (ArrayList<Object>)getIntent().getSerializableExtra("MaterialTypeList");

		// Section 0 always shows this entry, with ID -1.
		defaultMaterialType=new MaterialType(-1, "", "所有类别");
		
		loadView();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case TIMEOUT_DIALOG:
			dialog = AlertFactory.makeTimeoutDilaog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (materialTypeList != null) {
			materialTypeList.clear();
			materialTypeList = null;
		}
	}

	private void loadView() {

		TextView tv_title = (TextView)findViewById(R.id.title);	
		tv_title.setText(R.string.material_category);
		
		Button bt_back = (Button)findViewById(R.id.back);
		bt_back.setVisibility(View.VISIBLE);
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});

		listview = (ListView)findViewById(R.id.listview);
		listview.setAdapter(adapter = new MyAdapter(this, materialTypeList));

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Positions whose row is -1 are ignored, so only row views select a category.
				GroupBaseAdapter.IndexPath indexPath = adapter.getIndexPath(position);
				if(indexPath.getRow()>-1){
					adapter.notifyDataSetChanged();
					MaterialType mt = (MaterialType)adapter.getRowItem(indexPath.getRow(), indexPath.getSection());
					Const.selectMaterialType=mt.getMaterialTypeID();
					Intent intent = new Intent().putExtra("MaterialType", mt);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
	private class MyAdapter extends GroupBaseAdapter{
		private LayoutInflater mInflater;
		private ArrayList<Object> materialTypeList;
		
		public MyAdapter(Context context, ArrayList<Object> materialTypeList){
			mInflater = LayoutInflater.from(context);
			this.materialTypeList=materialTypeList;
		}
		
		@Override
		public int getSectionCount() {
			// Section 0 holds the fixed all-categories entry and section 1 holds the passed list.
			return 2;
		}

		@Override
		public int getRowCount(int section) {
			if(section==0) return 1;
			return materialTypeList != null ? materialTypeList.size() : 0;
		}

		@Override
		public View getSectionView(int section, int position, View convertView, ViewGroup parent) {
			// The tag tells section and row views apart, so a recycled view is reused only for the
			// same kind; otherwise a new one is inflated.
			if(convertView==null || !convertView.getTag().equals("section")){
				convertView = mInflater.inflate(R.layout.space, null);
				convertView.setTag("section");
			}
			return convertView;
		}

		@Override
		public View getRowView(int row, int section, int position, View convertView, ViewGroup parent) {
			if(convertView==null || !convertView.getTag().equals("row")){		
				convertView = mInflater.inflate(R.layout.listitem, null);
				convertView.setTag("row");
			}
			MaterialType mt;
			
			if(section==0)
				mt=defaultMaterialType;
			else 
				mt = (MaterialType)materialTypeList.get(row);
			
			TextView ctv = (TextView)convertView.findViewById(R.id.text);			
			ctv.setText(mt.toString());
			View chooser =convertView.findViewById(R.id.chooser);
			// The check mark follows the shared Const.selectMaterialType, not the tapped position.
			if(Const.selectMaterialType == mt.getMaterialTypeID()){
				chooser.setVisibility(View.VISIBLE);
			}else{
				chooser.setVisibility(View.GONE);
			}
			//设置样式			
			if(section==0){
				convertView.setBackgroundResource(R.drawable.lsitem_all);
			}else{
				if(row==0){
					convertView.setBackgroundResource(R.drawable.lsitem_top);
				if(materialTypeList.size()==1)
					convertView.setBackgroundResource(R.drawable.lsitem_all);
				}
				else if(row==materialTypeList.size()-1)
					convertView.setBackgroundResource(R.drawable.lsitem_bottom);
				else
					convertView.setBackgroundResource(R.drawable.lsitem_middle);
			}
			return convertView;
		}

		/**
		 * Only sections 0 and 1 are handled here; any other section falls back to the base class.
		 */
		@Override
		public Object getRowItem(int row, int section) {
			if(section==0)
				return defaultMaterialType;
			else if(section==1)
				return materialTypeList.get(row);
			else
				return super.getRowItem(row, section);
		}
	}
}
