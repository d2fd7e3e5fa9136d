/*
 * Shows a list of apps in a RecyclerView, loaded from a CDN endpoint as a JSON array, with
 * DataLoadUtil showing the loading and failure states over it. The "software_type" argument
 * chooses the request: 1 asks for the root recommendation list, and any other value asks for the
 * list of apps that support fonts; it also sets the type used when each item is parsed.
 * onViewCreated builds the list and starts the load only when external storage is available.
 * Parsed items are kept in supportSoftwareList, so a later load reuses them, and the failure
 * view's click listener retries the load.
 */
package com.torberio.font.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.torberio.font.R;
import com.torberio.font.adapter.RecommendAppAdapter;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.SupportSoftware;
import com.torberio.font.data.net.client.FontRetrofit;
import com.torberio.font.data.net.service.FontsService;
import com.torberio.font.helper.PackageHelper;
import com.torberio.font.ui.base.BaseFragment;
import com.torberio.font.utils.DataLoadUtil;
import com.torberio.font.utils.MemoryStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 扩展推荐应用列表fragment界面
 */
public class ExpandAdapterFragment extends BaseFragment {

    LinearLayoutManager mLayoutManager;
    /**
     * Assigned by ButterKnife.bind in onCreateView and cleared by ButterKnife.unbind in
     * onDestroyView.
     */
    @Bind(R.id.recycerview)
    RecyclerView mRecyclerView;
    @Bind(R.id.load_layout)
    View mLoadLayout;

    RecommendAppAdapter mRecommendAppAdapter;

    /**
     * Wraps mLoadLayout to switch between the loading, failure and hidden states.
     */
    private DataLoadUtil dataLoadUtil;

    /**
     * Defaults to 0 when no arguments or no "software_type" key is given; only the value 1 selects
     * the root request.
     */
    private int softwareType;

    /**
     * Acts as a cache: while it is non-empty, loadAdapterSoftList skips the network and shows
     * these items.
     */
    private List<SupportSoftware> supportSoftwareList = new ArrayList<>();

    /**
     * Null args leave the fragment without arguments, so softwareType stays 0.
     */
    public static ExpandAdapterFragment newInstance(Bundle args) {
        ExpandAdapterFragment fragment = new ExpandAdapterFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_expand_adapter, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is missing, which selects the font-support list.
            softwareType = bundle.getInt("software_type");
        }
        dataLoadUtil = new DataLoadUtil(mLoadLayout, getActivity());
        //线性布局管理器
        mLayoutManager = new LinearLayoutManager(getActivity(),OrientationHelper.VERTICAL,false);
        // Lays items out from the top of the list, not anchored to the bottom.
        mLayoutManager.setStackFromEnd(false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecommendAppAdapter = new RecommendAppAdapter(getActivity());
        mRecyclerView.setAdapter(mRecommendAppAdapter);
        // Without external storage, no request is made and only a message is shown.
        if (MemoryStatus.externalMemoryAvailable()) {
            loadAdapterSoftList();
        } else {
            showAlertMsg(getString(R.string.no_sdcard));
        }
    }

    /**
     * 加载适配字体的软件列表
     */
    private void loadAdapterSoftList() {
        if (supportSoftwareList == null || supportSoftwareList.isEmpty()) {
            dataLoadUtil.showLoading();
            if (softwareType == 1) {
                // The root request sends the literal "root" together with the language and
                // channel, through a client set to the CDN host with caching on.
                FontRetrofit.getInstance().setBaseUrl(UrlConstants.CDN_HOST).saveCache(true).getRetrofit().create(FontsService.class)
                        .loadRootRecommendAppList("root", DataCenter.get().getMainfestHelper().getLang(), PackageHelper.getChannel()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful() && !TextUtils.isEmpty(response.body())) {
                            analysisNetResponseBody(response.body());
                        } else {
                            // A non-successful response or an empty body goes to the same failure
                            // display as a network error.
                            onFailure(null, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // The failure view receives clickListener, so tapping it runs
                        // loadAdapterSoftList again.
                        dataLoadUtil.showLoadFail(clickListener);
                    }
                });
            } else {
                // All values other than 1 fetch the font-support app list, which takes only the
                // language.
                FontRetrofit.getInstance().setBaseUrl(UrlConstants.CDN_HOST).saveCache(true).getRetrofit().create(FontsService.class).loadAdapterSoftList(DataCenter.get().getMainfestHelper().getLang()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful() && !TextUtils.isEmpty(response.body())) {
                            analysisNetResponseBody(response.body());
                        } else {
                            onFailure(null, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        dataLoadUtil.showLoadFail(clickListener);
                    }
                });
            }
        } else {
            onSuccess();
        }
    }

    /**
     * Parses each array element with type 0 when softwareType is 0 and type 1 otherwise, so a
     * softwareType of 2 parses as 1; null results are skipped, and a parse exception keeps the
     * items read before it.
     */
    private void analysisNetResponseBody(String string) {
        List<SupportSoftware> tempSoftList = new ArrayList<>();
        try {
            JSONArray result = new JSONArray(string);
            SupportSoftware ads;
            for (int i = 0, size = result.length(); i < size; i++) {
                ads = SupportSoftware.createSoftwareByJsonObject(result.getJSONObject(i), softwareType == 0 ? 0 : 1);
                if (ads != null) {
                    tempSoftList.add(ads);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Replaces the cache only when at least one item was parsed; an empty result shows the
            // failure view and leaves the earlier cache unchanged.
            if (!tempSoftList.isEmpty()) {
                supportSoftwareList.clear();
                supportSoftwareList.addAll(tempSoftList);
                onSuccess();
            } else {
                dataLoadUtil.showLoadFail(clickListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the cached items to the adapter and hides the overlay, or shows the failure view with
     * retry when the cache is empty.
     */
    public void onSuccess() {
        if (supportSoftwareList == null || supportSoftwareList.isEmpty()) {
            dataLoadUtil.showLoadFail(clickListener);
        } else {
            mRecommendAppAdapter.addAll(supportSoftwareList);
            mRecommendAppAdapter.notifyDataSetChanged();
            dataLoadUtil.hideLoad();
        }
    }

    /**
     * Appends an entry with the id "tuijian", a fixed package name, empty text and image fields
     * and setCanChangeFont(false) to the given list.
     */
    private void hasDLAds(List<SupportSoftware> list) {
        SupportSoftware software = new SupportSoftware();
        software.setSoftwareId("tuijian");
        software.setSoftwareName(getString(R.string.recommend_wall));
        software.setPackName("com.yijifen");//推荐应用墙的包名（固定的）
        software.setFontFolder("null");
        software.setStrPoint1("");
        software.setStrPoint2("");
        software.setStrPoint3("");
        software.setStrPoint1("");
        software.setStrDesc("");
        software.setIconUrl("");
        software.setSoftwareIconBlack("");
        software.setChangeFontPicId("");
        software.setDownloadUrl("");
        software.setType("");
        software.setCanChangeFont(false);

        software.setMainActivityName("");
        software.setSofttype("");

        list.add(software);
    }

    /**
     * Retries the load; because the cache stays empty after a failure, this makes a new network
     * request.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadAdapterSoftList();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields so the fragment keeps no views after its view is gone.
        ButterKnife.unbind(this);
    }
}
