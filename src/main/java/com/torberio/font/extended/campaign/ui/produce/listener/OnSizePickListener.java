/*
 * SizePickerFragment casts its host activity to this and gives it to the size adapter.
 */
package com.torberio.font.extended.campaign.ui.produce.listener;

public interface OnSizePickListener {
  void onSizePicked(int size);
}
