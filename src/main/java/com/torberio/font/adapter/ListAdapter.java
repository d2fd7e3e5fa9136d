/*
 * Base for list-backed adapters: it holds a nullable list, derives count, items and ids from it,
 * and calls notifyDataSetChanged after each edit, so subclasses supply only the row views.
 */
package com.torberio.font.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListAdapter<br>
 * 提供对非空列表的操作
 */
public abstract class ListAdapter<T> extends BaseAdapter {

	protected List<T> mList;

	/**
	 * The context argument is not stored; subclasses keep their own.
	 */
	public ListAdapter(Context context) {

	}

	@Override
	public int getCount() {
		if (mList != null) {
			return mList.size();
		} else {
			return 0;
		}
	}

	@Override
	public T getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	public void setList(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Each edit method does nothing while no list has been set.
	 */
	public void setT(T t) {
		if (mList != null) {
			mList.add(t);
			notifyDataSetChanged();
		}
	}

	/**
	 * remove
	 */
	public void removeT(int i) {
		if (mList != null) {
			mList.remove(i);
			notifyDataSetChanged();
		}
	}

	public void setT(int i, T t) {
		// An index at or past the end is ignored instead of thrown; a negative index still reaches
		// List.set and throws there.
		if (mList != null && i < mList.size()) {
			mList.set(i, t);
			notifyDataSetChanged();
		}
	}

	public void addT(int i, T t) {
		if (mList != null) {
			mList.add(i, t);
			notifyDataSetChanged();
		}
	}

	public List<T> getList() {
		return mList;
	}

	public void setList(T[] array) {
		// Copies into a resizable ArrayList so the add and remove helpers can change it
		// afterwards.
		List<T> list = new ArrayList<T>(array.length);
		for (T t : array) {
			list.add(t);
		}
		setList(list);
	}

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int i, View contentView, ViewGroup viewGroup);
}
