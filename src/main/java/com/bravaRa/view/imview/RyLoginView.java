/*
 * Callbacks a login presenter reports to: temporary-account lookup, registration, login success
 * and failure codes.
 */
package com.bravaRa.view.imview;

import android.os.Bundle;

import com.lanvadex.msdk.api.listener.TgPlatFormListener;

public interface RyLoginView {
    void findTempAccountSuccess(Bundle bundle);

    void registOnsuccess(TgPlatFormListener listener, Bundle bundle);

    void loginOnsuccess(TgPlatFormListener listener, Bundle bundle);

    void setOnfailture(int code, String msg);

    /**
     * The default does nothing, so views without automatic account filling need not override it.
     */
    default void setAutoAccount(TgPlatFormListener listener, Bundle bundle, String account, String pwd) {
    }
}
