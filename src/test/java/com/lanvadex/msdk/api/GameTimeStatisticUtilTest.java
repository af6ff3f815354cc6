package com.lanvadex.msdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;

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
        confirm(dialog);
    }

    @Test
    public void aMinorAtTheLimitGetsTheTimeLimitDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(SDKBaseActivity.class).setup().get();
        LoginInfomayi.zhognshangUid = "2002";
        GameTimeStatisticUtil.recordGameLimitInfo(new JSONObject()
                .put("age_certification", 1).put("game_limit_time", 90).put("game_time", 90)
                .put("game_time_limit_alert_message", "今日游戏时长已用完"),
                "2002", activity, new RequestManager(activity));

        Dialog shown = null;
        for (int i = 0; i < 50 && !(shown instanceof RyGameTimeLimitDialog); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown = ShadowDialog.getLatestDialog();
        }
        assertTrue(shown instanceof RyGameTimeLimitDialog);
        assertTrue(shown.isShowing());
        assertEquals("今日游戏时长已用完", limitText(shown));
        confirm(shown);
    }

    /** The press stops the dialog's 10-second auto-advance, which would otherwise act in a later test. */
    private static void confirm(Dialog dialog) {
        dialog.findViewById(OutilTool.getIdByName("btn_limit_confirm", "id", dialog.getContext())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
