/*
 * Implemented by the host of ColorPickerFragment to receive each opaque ARGB color.
 */
package com.torberio.font.extended.campaign.ui.produce.listener;

public interface OnColorPickListener {
  void onColorPicked(int color);
}
