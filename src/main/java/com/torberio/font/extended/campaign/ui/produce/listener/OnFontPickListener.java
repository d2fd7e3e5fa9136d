/*
 * Callback that hands one Font object to whoever implements it.
 */
package com.torberio.font.extended.campaign.ui.produce.listener;

import com.torberio.font.extended.campaign.bean.Font;

public interface OnFontPickListener {
  void onLocalFontPicked(Font font);
}
