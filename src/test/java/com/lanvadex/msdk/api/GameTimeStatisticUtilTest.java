package com.lanvadex.msdk.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.bravaRa.view.com.RyGameTimeLimitDialog;
import com.ixlerex.tzchannellibrary.main.SDKBaseActivity;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTimeStatisticUtilTest {

    private static String limitText(Dialog dialog) {
        return ((TextView) dialog.findViewById(OutilTool.getIdByName("tv_limit_content", "id", dialog.getContext()))).getText().toString();
    }

    @Test
    public void theLoginLimitsAreWhatTheTimeLimitDialogShows() throws Exception {
        Activity activity = Robolectric.buildActivity(SDKBaseActivity.class).setup().get();
        RequestManager requestManager = new RequestManager(activity);
        LoginInfomayi.zhognshangUid = "1001";
        GameTimeStatisticUtil.recordGameLimitInfo(new JSONObject()
                .put("age_certification", 0).put("game_limit_time", 60).put("game_time", 10)
                .put("game_time_limit_unauthorized_message", "游客每日限玩60分钟").put("tourist_pay_type", 3),
                "1001", activity, requestManager);

        assertEquals(3, GameTimeStatisticUtil.antiAddictionPayType);
        RyGameTimeLimitDialog dialog = new RyGameTimeLimitDialog(activity, requestManager, false, "1001");
        dialog.show();
        assertEquals("游客每日限玩60分钟", limitText(dialog));
        // Stops the dialog's ten-second timer, which would otherwise act in a later test.
        dialog.findViewById(OutilTool.getIdByName("btn_limit_confirm", "id", activity)).performClick();
    }
}
