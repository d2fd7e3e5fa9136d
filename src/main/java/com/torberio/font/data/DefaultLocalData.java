package com.torberio.font.data;

public interface DefaultLocalData {

    String MAIN_CATEGORY_PATH = "default_data/main_category.data";

    String MAIN_RACOMEND_BANNER_PATH = "default_data/main_racomend_banner_path.data";

    String MAIN_RACOMEND_LIST_PATH = "default_data/main_racomend_list_path.data";

    String DEFAULT_SUBJECT = "assets://default_data/subject_fonts";

    String DEFAULT_CH_SUBJECT_DATA = "assets://default_data/default_ch_subject.data";

    String DEFAULT_FONT_PATH = "default_data/default_font.data";

    //========================ad
    String ADS_PATH = "default_data/ads.data";

}
