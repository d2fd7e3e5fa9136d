package com.torberio.font.proxy;

import com.torberio.font.FontApp;
import com.torberio.font.data.AccountInfo;

/**
 * App-wide operations on stored state.
 */
public class SystemProxy {

    /**
     * Logs out locally: the stored user, the binding state and the account files go.
     */
    public static void clearAccountData() {
        AccountInfo.loginOut(FontApp.getInstance());
    }
}
