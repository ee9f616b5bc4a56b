package com.dravevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses supply only render. Every list change goes through mLock and is followed by a change
 * notification.
 */
public abstract class CommonListAdapter<T> extends BaseAdapter {
	private final Object mLock = new Object();
	protected List<T> dataList = new LinkedList<T>();
	protected Context context;
	protected int itemLayoutId;

	public CommonListAdapter(Context context) {
		this.context = context;
	}

	public CommonListAdapter(Context context, int itemLayoutId) {
		this.context = context;
		this.itemLayoutId = itemLayoutId;
	}

	public List<T> getDataList() {
		return dataList;
	}

	public void setDataList(List<T> dataList) {
		synchronized (mLock) {
			this.dataList = dataList;
		}
		notifyDataSetChanged();
	}

	public int getItemLayoutId() {
		return itemLayoutId;
	}

	public void setItemLayoutId(int itemLayoutId) {
		this.itemLayoutId = itemLayoutId;
	}

	public void setItemLayout(int layoutID) {
		this.itemLayoutId = layoutID;
	}

	/**
	 * reset all data
	 * 
	 */
	public void reset() {
		synchronized (mLock) {
			dataList.clear();
		}
		// The notification runs outside the lock, so observers never run while mLock is held.
		notifyDataSetChanged();
	}
	
	/**
	 * reload all data
	 * 
	 * @param mObjects
	 */
	public void reload(List<T> mObjects) {
		synchronized (mLock) {
			// Passing null throws after the clear, which leaves the list empty and sends no
			// notification.
			dataList.clear();
			dataList.addAll(mObjects);
		}
		notifyDataSetChanged();
	}

	/**
	 * Adds the specified object at the end of the dataList.
	 *
	 * @param item The object to add at the end of the dataList.
	 */
	public void add(T item) {
		synchronized (mLock) {
			dataList.add(item);
		}
		notifyDataSetChanged();
	}

	/**
	 * Adds the specified list at the end of the dataList.
	 *
	 * @param items The list to add at the end of the dataList.
	 */
	public void addAll(List<T> items) {
		synchronized (mLock) {
			dataList.addAll(items);
		}
		notifyDataSetChanged();
	}

	/**
	 * remove the object to remove from the dataList.
	 */
	public void remove(T item) {
		synchronized (mLock) {
			// Removes only the first element equal to item.
			dataList.remove(item);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * remove the object list to remove from the dataList.
	 */
	public void removeAll(List<T> all) {
		synchronized (mLock) {
			dataList.removeAll(all);
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return dataList.size();
	}

	public T getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		// Ids equal positions, so an item's id shifts when earlier items are added or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		T item = getItem(position);

		// A recycled view is rendered again as it is. Only a new view is inflated from
		// itemLayoutId.
		if (convertView != null) {
			render(item, convertView, position);
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);

			View view = inflater.inflate(itemLayoutId, null);

			render(item, view, position);

			convertView = view;
		}

		return convertView;
	}

	protected abstract void render(T item, View view, int position);
}
