/*
 * Contract for a header view in a pull-to-refresh container: it receives the pull length against
 * the maximum and supplies the view to show.
 */
package com.torberio.font.pull2refresh.protocol;

import android.view.View;

public interface Refreshable {

    void onPullLengthChange(int pullLength, int maxLength);

    View getView();

    /**
     * State of refreshable view
     */
    enum RefreshableState {
        PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING,
    }
}
