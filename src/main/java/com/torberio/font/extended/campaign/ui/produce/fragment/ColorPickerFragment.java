/*
 * Shows three seek bars for red, green and blue and reports the combined opaque color to the host
 * activity each time any bar moves. onAttach casts the host activity to OnColorPickListener, so a
 * host that does not implement it fails with ClassCastException on attach. The view is inflated
 * once and cached in a field, so later onCreateView calls return the same view and the bars keep
 * their positions.
 */
package com.torberio.font.extended.campaign.ui.produce.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.torberio.font.R;
import com.torberio.font.extended.campaign.ui.produce.listener.OnColorPickListener;

public class ColorPickerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener{

	public interface OnColorChangeListener {
		void onColorChanged(int color);
	}
	private SeekBar redSB;
	private SeekBar greenSB;
	private SeekBar blueSB;
	private View view;
	private OnColorPickListener colorPickListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		colorPickListener = (OnColorPickListener) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		// Returning the cached view skips re-inflation and re-binding of listeners when the
		// fragment's view is requested again.
		if (view != null) return view;

		view = inflater.inflate(R.layout.fragment_pick_color, null);
		
		
		redSB = (SeekBar) view.findViewById(R.id.sb_red);
		greenSB = (SeekBar) view.findViewById(R.id.sb_green);
		blueSB = (SeekBar) view.findViewById(R.id.sb_blue);
		
		redSB.setOnSeekBarChangeListener(this);
		greenSB.setOnSeekBarChangeListener(this);
		blueSB.setOnSeekBarChangeListener(this);
		
		return view;
	}
	/**
	 * Reads all three bars, not only the one that moved, so the reported color always matches the
	 * current triple; with red at 50 the channel becomes 50/100*255 = 127.5, truncated to 127.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// progress is 0..100 per channel, scaled to 0..255
		int color = Color.argb(255, (int)(redSB.getProgress()/100.0f*255), (int)(greenSB.getProgress()/100.0f*255), (int)(blueSB.getProgress()/100.0f*255));
		// Guards against reporting before onAttach has set the listener.
		if (colorPickListener != null)
			colorPickListener.onColorPicked(color);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
