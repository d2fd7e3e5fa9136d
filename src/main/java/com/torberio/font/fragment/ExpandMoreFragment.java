/*
 * Fetches a JSON list of SupportSoftware entries from the CDN host and shows it in a ListView,
 * with a loading indicator and a retryable fail view in between. onCreateView binds an
 * ExpandAdapter to the fragment's own supportSoftwareList. It then starts loadMoreSoftList only
 * when external storage is available. loadMoreSoftList requests data only while that list is
 * empty, parses the response into beans and passes control to onSuccess. onSuccess picks between
 * showing the list and showing the fail view. The adapter and the fragment share one list
 * instance, so updates use clear and addAll rather than reassigning the field.
 */
package com.torberio.font.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torberio.font.R;
import com.torberio.font.adapter.ExpandAdapter;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.SupportSoftware;
import com.torberio.font.data.net.client.FontRetrofit;
import com.torberio.font.data.net.service.FontsService;
import com.torberio.font.ui.base.BaseFragment;
import com.torberio.font.utils.DataLoadUtil;
import com.torberio.font.utils.MemoryStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExpandMoreFragment extends BaseFragment{
    ListView lv_more;
    ExpandAdapter adapter;
    private View view;
    /**
     * The list belongs to the fragment instance and outlives onDestroyView, so a recreated view
     * finds it already filled and skips the network request.
     */
    private List<SupportSoftware> supportSoftwareList = new ArrayList<>();
    private DataLoadUtil dataLoadUtil;
    /**
     * Passed unchanged to the ExpandAdapter constructor.
     */
    private static final String DOWNLOAD_EXPAND_MORE_SUCCESS_NEW = "zh_download_necessary";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_expand_more, container, false);
        // DataLoadUtil is built around the freshly inflated view, so it has to exist before any
        // loading or fail state is shown below.
        dataLoadUtil = new DataLoadUtil(view, getActivity());
        lv_more = (ListView) view.findViewById(R.id.list_detail);

        adapter = new ExpandAdapter(getActivity(), DOWNLOAD_EXPAND_MORE_SUCCESS_NEW);
        adapter.setList(supportSoftwareList);

        lv_more.setAdapter(adapter);
        // The list stays hidden until onSuccess finds entries to show.
        lv_more.setVisibility(View.GONE);

        // Without external storage no request is made, and the alert is shown without any retry
        // listener.
        if (MemoryStatus.externalMemoryAvailable()) {
            loadMoreSoftList();
        } else {
            showAlertMsg(getString(R.string.no_sdcard));
        }
        return view;
    }


    private void loadMoreSoftList() {
        // Only an empty list triggers a request; a list that already has entries, as after view
        // recreation, goes straight to onSuccess.
        if (supportSoftwareList == null || supportSoftwareList.isEmpty()) {
            dataLoadUtil.showLoading();
            lv_more.setVisibility(View.GONE);

            // The request for the "more" list uses the language from the manifest helper and
            // caching enabled; the callbacks run later, after this method has returned.
            FontRetrofit.getInstance().setBaseUrl(UrlConstants.CDN_HOST).saveCache(true).getRetrofit().create(FontsService.class).loadMoreRecommendAppList("more", DataCenter.get().getMainfestHelper().getLang()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A non-success status or an empty body is handled exactly like a network
                    // error by calling onFailure directly.
                    if (response.isSuccessful() && !TextUtils.isEmpty(response.body())) {
                        List<SupportSoftware> temp = new ArrayList<SupportSoftware>();
                        SupportSoftware bean;
                        JSONArray jsonArr;
                        try {
                            jsonArr = new JSONArray(response.body());
                            for (int i = 0; i < jsonArr.length(); i++) {
                                // The factory may return null for an entry; such entries are
                                // skipped, so temp holds only usable beans.
                                bean = SupportSoftware.createSoftwareByJsonObject(jsonArr.getJSONObject(i), 2);
                                if (bean != null)
                                    temp.add(bean);
                            }
                        } catch (Exception e) {
                            // A parse error ends the loop but keeps what was parsed: a 5-element
                            // array that fails at index 3 leaves 3 beans in temp.
                            e.printStackTrace();
                        }

                        // Only a non-empty parse replaces the list. A body that yields no beans
                        // keeps the previous contents, which onSuccess shows, or offers a retry
                        // for when there are none.
                        if (!temp.isEmpty()) {
                            supportSoftwareList.clear();
                            supportSoftwareList.addAll(temp);
                        }
                        onSuccess();

                    } else {
                        onFailure(null,null);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Passing clickListener lets a tap on the fail view rerun loadMoreSoftList.
                    dataLoadUtil.showLoadFail(clickListener);
                    lv_more.setVisibility(View.GONE);
                }
            });

        } else {
            onSuccess();
        }
    }

    /**
     * Retry handler for the fail view; loadMoreSoftList requests again only while the list is
     * still empty.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMoreSoftList();
        }
    };

    /**
     * Visibility depends only on the list contents. Empty shows the fail view with retry, while
     * non-empty shows the list, refreshes the adapter and hides the loading indicator.
     */
    public void onSuccess(){
        if(supportSoftwareList == null || supportSoftwareList.isEmpty()){
            lv_more.setVisibility(View.GONE);
            dataLoadUtil.showLoadFail(clickListener);
        }else{
            lv_more.setVisibility(View.VISIBLE);
            adapter.setList(supportSoftwareList);
            adapter.notifyDataSetChanged();
            dataLoadUtil.hideLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
    }
}
