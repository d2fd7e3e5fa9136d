/*
 * Builds the font list shown in a RecyclerView: a default entry, the phone's fonts from
 * CampaignDataCenter, and a closing more entry. It hands this list to RecyclerFontPickerAdapter,
 * whose picks go straight to the host activity. The view is created once and kept in a field, so a
 * later onCreateView returns the same view and list without reloading.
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
import com.torberio.font.extended.campaign.data.CampaignConstants;
import com.torberio.font.extended.campaign.data.CampaignDataCenter;
import com.torberio.font.extended.campaign.ui.produce.adapter.RecyclerFontPickerAdapter;
import com.torberio.font.extended.campaign.ui.produce.listener.OnFontPickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the default font, the fonts on the phone and a last "more fonts" entry (id
 * CampaignConstants.MORE_FONT_ID). The host activity must implement OnFontPickListener.
 */
public class FontPickerFragment extends Fragment {
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view is returned as it is, so fonts added to the campaign after the first
		// creation are not shown here.
		if (view != null) return view;

		// Inflated with a null parent, so the layout root's own layout params are not applied.
		view = inflater.inflate(R.layout.fragment_pick_size, null);
		RecyclerView fontRV = (RecyclerView) view.findViewById(R.id.rv_size);
		fontRV.setLayoutManager(new LinearLayoutManager(getActivity()));
		RecyclerFontPickerAdapter adapter = new RecyclerFontPickerAdapter(getActivity());
		// The cast throws ClassCastException at creation if the host activity does not implement
		// OnFontPickListener.
		adapter.setOnFontPickListener((OnFontPickListener) getActivity());
		adapter.setFonts(loadFonts());
		fontRV.setAdapter(adapter);
		return view;
	}

	private List<Font> loadFonts() {
		List<Font> fonts = new ArrayList<>();
		// The default entry always comes first and the more entry always last. The list therefore
		// has at least two rows even when the phone has no fonts.
		fonts.add(new Font(0, CampaignConstants.DEFAULT_FONT_ID, getString(R.string.campaign_produce_default_font), null, 0));
		// getLocalFonts may return null; null is treated like an empty list.
		List<Font> localFonts = CampaignDataCenter.getInstance().getCampaign().getLocalFonts();
		if (localFonts != null) {
			fonts.addAll(localFonts);
		}
		fonts.add(new Font(0, CampaignConstants.MORE_FONT_ID, getString(R.string.campaign_produce_more_font), null, 0));
		return fonts;
	}
}
