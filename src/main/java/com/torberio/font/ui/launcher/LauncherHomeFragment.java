/*
 * Shows a four-column grid of software entries that a launcher shortcut asks for, and installs or
 * opens each entry when it is tapped. When the view is created, the "launch_from" argument is
 * posted to the server as gId. The JSON reply fills mSoftwareList, which the fragment and its
 * inner adapter share, and onSuccess then refreshes the grid or shows a retry prompt through
 * DataLoadUtil. A tap on an item opens the app if it is installed. If it is not, the fragment
 * reuses an APK already downloaded under a name derived from the URL, or it starts a new download.
 * The request is tagged with the launch type so that onDestroyView can cancel it.
 */
package com.torberio.font.ui.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.FileDownloader;
import com.torberio.font.R;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.SupportSoftware;
import com.torberio.font.data.model.HttpResult;
import com.torberio.font.data.model.StringCallback;
import com.torberio.font.download.listener.FileDownloadAppListener;
import com.torberio.font.helper.PackageHelper;
import com.torberio.font.receiver.InstallFontApkReceiver;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.DataLoadUtil;
import com.torberio.font.utils.DisplayUtil;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.NetworkTools;
import com.torberio.font.utils.PackageUtils;
import com.torberio.font.utils.ToastUtils;
import com.torberio.font.views.MarginDecoration;
import com.torberio.font.views.RoundAngleImageView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;

import okhttp3.Call;

public class LauncherHomeFragment extends Fragment{

    /**
     * Set by ButterKnife.bind in onCreateView and reset to null by ButterKnife.unbind in
     * onDestroyView, so it is only usable between those two calls.
     */
    @Bind(R.id.recycerview_list)
    RecyclerView mRecylerView;


    /**
     * Holds the data the adapter reads directly. It is filled by the network callback and reused
     * by loadMoreSoftList, so there is no second request once it has content.
     */
    private List<SupportSoftware> mSoftwareList = new ArrayList<>();
    private SoftwareAppAdapter mSoftwareAppAdapter;private DataLoadUtil dataLoadUtil;
    /**
     * The value of the "launch_from" argument. It is sent as gId, used as the OkHttp request tag
     * for cancelling, and used again when the user taps retry.
     */
    private int launcherType;


    /**
     * Arguments are attached only when they are non-null. Without them onViewCreated never reads
     * launch_from and loads nothing.
     */
    public static LauncherHomeFragment newInstance(Bundle args) {
        LauncherHomeFragment fragment = new LauncherHomeFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.al_fragment, container, false);
        // Must run before onViewCreated touches mRecylerView, because the binding is what fills
        // that field.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // DataLoadUtil is created with the root view, which it uses to show and hide the loading,
        // empty and failure states around the list.
        dataLoadUtil = new DataLoadUtil(view, getActivity());
        mRecylerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        mRecylerView.setLayoutManager(layoutManager);
        // Gives four columns, matching the grid span, with a 4dp spacing converted to pixels.
        MarginDecoration decoration = new MarginDecoration(4, DisplayUtil.dip2px(getActivity(), 4.0F), false);
        mRecylerView.addItemDecoration(decoration);
        mSoftwareAppAdapter = new SoftwareAppAdapter(getActivity());
        mRecylerView.setAdapter(mSoftwareAppAdapter);
        // With no arguments, the grid stays empty and DataLoadUtil keeps whatever state it shows
        // first.
        if(bundle != null) {
            launcherType = bundle.getInt("launch_from");
            loadMoreSoftList(launcherType);
        }
    }

    /**
     * Sends a request only when the list is empty. If the list already has items, for example when
     * the view is recreated while this fragment instance lives on, it just redraws them through
     * onSuccess.
     */
    private void loadMoreSoftList(int gId) {
        if (mSoftwareList != null && !mSoftwareList.isEmpty()) {
            onSuccess();
        }else {
            OkHttpUtils.post()
                    .url(UrlConstants.getHostAddress()+"/lnk/desktop/getData")
                    .addParams("gId", String.valueOf(gId))
                    .addParams("duid", DataCenter.get().getAppInfo().getDeviceId())
                    .addParams("installList", PackageHelper.getChannel())
                    .tag(""+launcherType)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dataLoadUtil.showLoadNoData();
                        }

                        @Override
                        public void onResponse(HttpResult<String> response, int id) {
                            // Parses only when errorCode is 0 and the data string is non-empty.
                            // Any other reply is shown as a debug toast followed by the no-data
                            // state.
                            if (response.getErrorCode() == 0 && !TextUtils.isEmpty(response.getData())) {
                                // Only fields marked @Expose in SupportSoftware are read from the
                                // JSON.
                                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                // The anonymous TypeToken subclass keeps the generic element type,
                                // so Gson builds SupportSoftware objects instead of plain maps.
                                Type listType = new TypeToken<ArrayList<SupportSoftware>>() { }.getType();
                                ArrayList<SupportSoftware> datas = gson.fromJson(response.getData(), listType);
                                if (!datas.isEmpty()) {
                                    // Clears the list before adding so the shared list holds
                                    // exactly the latest server result.
                                    mSoftwareList.clear();
                                    mSoftwareList.addAll(datas);
                                    onSuccess();
                                } else {
                                    dataLoadUtil.showLoadNoData();
                                }
                            } else {
                                ToastUtils.showDebug(response.toString());
                                dataLoadUtil.showLoadNoData();
                            }
                        }
                    });

        }
    }

    /**
     * Passed to showLoadFail as the retry action. The list is empty whenever that prompt shows, so
     * a retry always sends a new request.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMoreSoftList(launcherType);
        }
    };

    /**
     * Returns early when the view is already unbound, for example when a callback arrives after
     * onDestroyView. Otherwise it shows the grid for a non-empty list or hides it and offers a
     * retry.
     */
    public void onSuccess(){
        if (mRecylerView == null) {
            return;
        }
        if (mSoftwareList != null && !mSoftwareList.isEmpty()) {
            mRecylerView.setVisibility(View.VISIBLE);
            mSoftwareAppAdapter.notifyDataSetChanged();
            dataLoadUtil.hideLoad();
        } else {
            mRecylerView.setVisibility(View.GONE);
            dataLoadUtil.showLoadFail(clickListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with pauseRequests in onPause, so icon loading stops while the fragment is not in
        // the foreground.
        Glide.with(getActivity()).resumeRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        Glide.with(getActivity()).pauseRequests();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending getData request before the view is unbound, so its callback is less
        // likely to touch views that are gone.
        OkHttpUtils.getInstance().cancelTag(""+launcherType);
        ButterKnife.unbind(this);
    }

    class SoftwareAppAdapter extends RecyclerView.Adapter<SoftwareAppAdapter.TaskItemViewHolder> {

        Context mContext;

        public SoftwareAppAdapter(Context context) {
            this.mContext = context;
        }


        @Override
        public TaskItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_softwareapp, parent, false);
            return new TaskItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(TaskItemViewHolder holder, final int position) {
            // Reads straight from the fragment's shared list, so getItemCount and binding stay
            // consistent after notifyDataSetChanged.
            final SupportSoftware supportSoftware = mSoftwareList.get(position);
            holder.mAppName.setText(supportSoftware.getSoftwareName());
            // The download_default drawable is shown while the icon loads and when loading fails.
            Glide.with(LauncherHomeFragment.this)
                    .load(supportSoftware.getIconUrl())
                    .placeholder(R.drawable.download_default)
                    .error(R.drawable.download_default)
                    .dontAnimate()
                    .into(holder.angleImageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An installed package is simply launched. Otherwise the APK is installed from
                    // a cached file or downloaded.
                    boolean isInstalled = PackageUtils.isPackageInstalled(mContext, supportSoftware.getPackName());
                    if (!isInstalled) {
                        File dir = new File(Constant.FOLDER_SOFTWARE);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // The file name is the MD5 of the download URL plus ".apk", so the same
                        // URL always maps to the same file and an earlier download is found again.
                        String pathName = dir.getAbsolutePath() + "/" + MD5Generate.getMD5Pass(supportSoftware.getDownloadUrl()) + ".apk";
                        boolean extist = new File(pathName).exists();
                        if (extist) {
                            try {
                                // An APK is a zip archive, so the zip4j validity check catches
                                // partial or corrupt downloads. Those are downloaded again to the
                                // same path.
                                ZipFile zipfile = new ZipFile(new File(pathName));
                                if (!zipfile.isValidZipFile()) {
                                    downloadNecessary(supportSoftware, pathName, position);
                                } else {
                                    // Records the "necessary" source and the software name before
                                    // the installer starts.
                                    InstallFontApkReceiver.setSource("necessary", supportSoftware.getSoftwareName());
                                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                                    installIntent.setDataAndType(Uri.parse("file://" + pathName), "application/vnd.android.package-archive");
                                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(installIntent);
                                }


                            } catch (Exception e) {
                                downloadNecessary(supportSoftware, pathName, position);
                                e.printStackTrace();
                            }
                        } else {
                            downloadNecessary(supportSoftware, pathName, position);
                        }
                    } else {
                        PackageUtils.startAPP(mContext, supportSoftware.getPackName());
                    }

                }
            });
        }

        private void downloadNecessary(SupportSoftware supportSoftware, String pathName, int position) {
            // Downloads only when a network is connected. Otherwise it shows a network-unavailable
            // alert and does nothing more.
            if (NetworkTools.isNetworkConnected(mContext)) {
                FileDownloader.getImpl()
                        .create(supportSoftware.getDownloadUrl())
                        .setPath(pathName)
                        .setAutoRetryTimes(1)
                        .setListener(new FileDownloadAppListener(supportSoftware, getActivity()))
                        .start();
            } else {
                ToastUtils.showAlert(mContext.getString(R.string.network_unavailable));
            }
        }

        @Override
        public int getItemCount() {
            return mSoftwareList.size();
        }

        class TaskItemViewHolder extends RecyclerView.ViewHolder {
            RoundAngleImageView angleImageView;
            TextView mAppName;

            public TaskItemViewHolder(View itemview) {
                super(itemview);
                angleImageView = (RoundAngleImageView) itemview.findViewById(R.id.iv_softwareapp_icon);
                mAppName = (TextView) itemview.findViewById(R.id.tv_softwareapp_title);
            }
        }
    }
}
