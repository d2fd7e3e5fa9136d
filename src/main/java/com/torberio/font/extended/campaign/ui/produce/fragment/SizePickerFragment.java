/*
 * Shows a vertical RecyclerView of sizes whose adapter reports picks straight to the host
 * activity, cast to OnSizePickListener. A Font can be given before or after the view exists:
 * setLocalFont stores it and forwards it to the adapter if one is already built, and onCreateView
 * forwards any stored Font when it builds the adapter. The view is cached, so the adapter is
 * created only once.
 */
package com.torberio.font.extended.campaign.ui.produce.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberio.font.R;
import com.torberio.font.extended.campaign.bean.Font;
import com.torberio.font.extended.campaign.ui.produce.adapter.RecyclerSizePickerAdapter;
import com.torberio.font.extended.campaign.ui.produce.listener.OnSizePickListener;

public class SizePickerFragment  extends Fragment{
	private RecyclerView fontRV;
	private View view;

	private RecyclerSizePickerAdapter adapter;
	private Font localFont;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Reusing the cached view keeps the existing adapter and its Font.
		if (view != null) return view;
		
		view = inflater.inflate(R.layout.fragment_pick_size,null);
		
		fontRV = (RecyclerView) view.findViewById(R.id.rv_size);
		
		fontRV.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new RecyclerSizePickerAdapter(getActivity());
		// The host activity must implement OnSizePickListener or this cast throws.
		adapter.setOnSizePickListener((OnSizePickListener) getActivity());
		// Applies a Font that arrived through setLocalFont before the adapter existed.
		if (localFont != null) {
			adapter.setLocalFont(localFont);
		}
		fontRV.setAdapter(adapter);
		
		return view;
		
	}
	
	/**
	 * Safe to call at any point of the lifecycle; the Font is kept and applied when the adapter
	 * appears.
	 */
	public void setLocalFont(Font localFont) {
	  this.localFont = localFont;
	  if (adapter != null) {
		adapter.setLocalFont(this.localFont);
	  }
	}
	
}
