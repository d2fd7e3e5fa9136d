/*
 * Starts a subclass's upload once per fragment and keeps that fact across saved state, so a
 * recreated fragment does not start a second upload. The flag is read back in onCreateView, set in
 * onResume just before upload() is called, and written out in onSaveInstanceState.
 */
package com.torberio.font.extended.campaign.ui.upload;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberio.font.ui.base.BaseFragment;

public abstract class UploadBaseFragment extends BaseFragment {
    private static final String KEY_UPLOADING = "is_uploading";
    private boolean isUploading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // This restore happens before onResume, so a recreated fragment that had already
            // started sees true and skips upload().
            isUploading = savedInstanceState.getBoolean(KEY_UPLOADING, false);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isUploading) {
            // The flag is set before upload() and never cleared, so a failed upload is not retried
            // on a later resume.
            isUploading = true;
            upload();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_UPLOADING, isUploading);
    }

    protected abstract void upload();
}
