package com.lanvadex.msdk.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.bravaRa.view.com.RyAccountWindow;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountHistoryTest {

    @Test
    public void savedAccountsComeBackNewestFirstAndTheWindowPicksAndDeletesThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SPUtils.putUserToList(activity, "alice", "pw1", false);
        Thread.sleep(5);
        SPUtils.putUserToList(activity, "bob", "pw2", true);
        Thread.sleep(5);
        SPUtils.putUserToList(activity, "alice", "pw3", false);

        List<UserInfoBean> history = SPUtils.getUserToList(activity);
        assertEquals(2, history.size());
        assertEquals("alice", history.get(0).getAccount());
        assertEquals("pw3", history.get(0).getUpwd());
        assertEquals("bob", history.get(1).getAccount());

        final List<String> picked = new ArrayList<>();
        RyAccountWindow window = new RyAccountWindow(activity, history);
        window.setOnChangeListListener(new RyAccountWindow.onPopListener() {
            @Override
            public void onSuccess(String account, String password, boolean isTemp) {
                picked.add(account + "/" + password + "/" + isTemp);
            }

            @Override
            public void onFailed() {
                picked.add("cleared");
            }
        });
        ListView list = window.getView().findViewById(OutilTool.getIdByName("listaccuont", "id", activity));
        View bobRow = list.getAdapter().getView(1, null, list);
        bobRow.findViewById(OutilTool.getIdByName("tv_account_name", "id", activity)).performClick();
        bobRow.findViewById(OutilTool.getIdByName("iv_delete", "id", activity)).performClick();

        assertEquals("bob/pw2/true", picked.get(0));
        assertEquals("cleared", picked.get(1));
        List<UserInfoBean> left = SPUtils.getUserToList(activity);
        assertEquals(1, left.size());
        assertEquals("alice", left.get(0).getAccount());
    }
}
