package com.lanvadex.msdk.api;

import android.content.Context;

import com.lanvadex.db.ConversionEventBean;
import com.lanvadex.db.ConversionEventDao;

/**
 * Records the conversion funnel's events (ConversionEventBean codes); HeartbeatService uploads
 * the newest one.
 */
public enum ConversionMonitor {
    INSTANCE;

    /**
     * Stores one event for uid (empty before login) at the current time, in Unix seconds.
     */
    public void recordEvent(Context context, String uid, int event) {
        ConversionEventBean bean = new ConversionEventBean();
        bean.setUid(uid);
        bean.setEvent(event);
        // Milliseconds are divided down to whole Unix seconds, stored as text. For example,
        // 1234567 ms becomes "1234".
        bean.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        // A new DAO is made per event, and the insert runs on the calling thread.
        new ConversionEventDao(context).insertEventData(bean);
    }
}
