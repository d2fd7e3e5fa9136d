/*
 * Shows a list of books for category "2" in a RecyclerView, loaded once over HTTP and parsed from
 * text by BookBean. onCreateView creates the DataLoadUtil, configures the list and then starts
 * loading, because the callbacks need both in place. Each failure shows a fail view whose click
 * runs loadBooksData again, and onSuccess is the one place that fills the adapter and hides the
 * loading view.
 */
package com.torberio.font.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberio.font.R;
import com.torberio.font.adapter.BookListAdapter;
import com.torberio.font.data.bean.BookBean;
import com.torberio.font.ui.base.BaseFragment;
import com.torberio.font.utils.DataLoadUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class BookGirlsFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_list, container, false);
        // Created before loading starts, since the request callbacks and onSuccess both use it.
        dataLoadUtil = new DataLoadUtil(view, getActivity());
        initView(view);
        loadBooksData();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private RecyclerView recyclerView;
    private BookListAdapter adapter;
    private DataLoadUtil dataLoadUtil;
    /**
     * Empty at first, so the first load requests from the network. A later view rebuild on the
     * same instance reuses the filled list.
     */
    private ArrayList<BookBean> books = new ArrayList<>();

    private void initView(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_book_list);

        //实例化必要参数，绑定适配器
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The "girls" tag passed to the adapter is, with the category "2", what distinguishes this
        // list from the other two.
        adapter = new BookListAdapter(getContext(), "girls");
        recyclerView.setAdapter(adapter);

        //设置 Item 增加、移除动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //设置 Item Divider
        recyclerView.addItemDecoration(new BookListAdapter.ItemDivider(getContext(), R.drawable.book_list_item_divder));
    }

    private void loadBooksData() {
        // A filled list skips the request and is bound again straight away.
        if (books != null && !books.isEmpty()) {
            onSuccess();
            return;
        }

        String format = "http://203.0.113.10:8080/asg/portal/fontButler/getInfo.do?channel=zitiguanjia&category=%s";
        String url = String.format(format, "2");

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dataLoadUtil.showLoadFail(clickListener);
            }

            @Override
            public void onResponse(String response, int id) {
                // An empty body, a parse exception (leaving newBooks null) and an empty parsed
                // list each show the retryable fail view.
                if (TextUtils.isEmpty(response)) {
                    dataLoadUtil.showLoadFail(clickListener);
                    return;
                }

                ArrayList<BookBean> newBooks = null;
                try {
                    newBooks = BookBean.createBooksByString(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (newBooks == null || newBooks.isEmpty()) {
                    dataLoadUtil.showLoadFail(clickListener);
                    return;
                }

                // Replacing instead of appending keeps repeated loads from duplicating entries.
                books.clear();
                books.addAll(newBooks);
                onSuccess();
            }
        });
    }

    /**
     * Retry handler for every fail view here; it calls loadBooksData, which fetches only while
     * books is empty.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadBooksData();
        }
    };

    public void onSuccess() {
        // Rechecks the list because the cached path also arrives here; an empty list shows the
        // fail view instead.
        if (books == null || books.isEmpty()) {
            dataLoadUtil.showLoadFail(clickListener);
            return;
        }

        adapter.setBooks(books);
        dataLoadUtil.hideLoad();
    }
}
