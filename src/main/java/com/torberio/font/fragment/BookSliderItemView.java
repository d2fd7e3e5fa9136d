/*
 * Builds a carousel page for one book: a RatioImageView that fills its parent and shows the book's
 * large image stretched with FIT_XY. A click opens the book through BannerFilter.openReaderApp.
 * The source passed in is sent with the suffix "_slider" added, so "boy" becomes "boy_slider".
 */
package com.torberio.font.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.torberio.font.data.bean.BookBean;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.utils.BannerFilter;
import com.torberio.font.views.RatioImageView;

public class BookSliderItemView extends BaseSliderView {

    private Context context;
    private String source;
    private BookBean bookBean;

    /**
     * The source string tells where the page was shown, and the bean supplies both the image URL
     * and the book to open.
     */
    public BookSliderItemView(Context context, String source, BookBean bean) {
        super(context);
        this.context = context;
        this.source = source;
        this.bookBean = bean;
    }

    @Override
    public View getView() {
        String url = bookBean.getBookBigImg();

        // A new image view is built on each getView call, with no layout inflation.
        ImageView target = new RatioImageView(context);

        //设置布局参数
        ViewGroup.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
        target.setLayoutParams(params);

        //设置ScaleType
        target.setScaleType(ImageView.ScaleType.FIT_XY);

        //加载数据
        ImageLoaderHelper.loadImage(target, url, context);

        //跳转事件
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookBean == null) {
                    return;
                }

                // The click tracking and the open request share one source label, built from the
                // constructor's source.
                BannerFilter.openReaderApp(context, source + "_slider", bookBean, 0);
            }
        });

        return target;
    }
}
