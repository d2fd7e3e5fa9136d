/*
 * Selects, in list order, the fonts whose banner position starts with a given prefix, skipping
 * null positions and duplicates by equals.
 */
package com.torberio.font.ui.fragment;

import com.torberio.font.data.bean.RecommendFont;

import java.util.ArrayList;
import java.util.List;

public class RecommendFontFilterHelper {

    public static List<RecommendFont> filterStart(List<RecommendFont> list, String string) {
        // A null or empty list is returned as the same reference, not as a new list.
        if (list == null || list.isEmpty()) return list;
        List<RecommendFont> temp = new ArrayList<>();
        for (RecommendFont font : list) {
            String value = font.getBannerPosition();
            if (value == null) {
                continue;
            }
            if (value.startsWith(string) && !temp.contains(font)) {
                temp.add(font);
            }
        }
        return temp;
    }

}
