/*
 * Turns the game's snake_case order JSON into the camelCase key map that ZSwanCore.pay expects,
 * adding the uid and token that IXLEREX cached at login. The pay outcome arrives through
 * payCallback, which IXLEREX.onCreate registers. That callback forwards to the IPayListener that
 * IXLEREX.pay stores in its payListener field before calling this method.
 */
package com.ixlerex.tzchannellibrary.channelsdk;

import android.app.Activity;

import com.lanvadex.msdk.ZSwanCore;
import com.ixlerex.tzchannellibrary.channelsdk.listener.IPayListener;
import com.ixlerex.tzchannellibrary.main.IXLEREX;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKPay {

    public static void pay(Activity activity, String jsonString, IPayListener listener) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            HashMap<String, String> map = new HashMap<>();
            // optString returns an empty string for a missing key, so absent order fields are sent
            // as "" rather than raising an error.
            map.put("gameOrder", jsonObject.optString("order_no"));
            map.put("server", jsonObject.optString("server_id"));
            map.put("money", jsonObject.optString("money"));
            map.put("goodsId", jsonObject.optString("goods_id"));
            map.put("goodName", jsonObject.optString("goods_name"));
            map.put("gooddescribe", jsonObject.optString("goods_dec"));
            map.put("goodsNum", jsonObject.optString("goods_num"));
            map.put("roleLevel", jsonObject.optString("role_level"));
            map.put("rolename", jsonObject.optString("role_name"));
            map.put("roleid", jsonObject.optString("role_id"));
            map.put("serverName", jsonObject.optString("server_name"));
            map.put("pext", "");
            map.put("vipLevel", jsonObject.optString("vip"));
            // These are the values from the latest login or account-change callback; before any
            // login they are null, and after a logout they are null again.
            map.put("uid", IXLEREX.getInstance().getUserId());
            map.put("token", IXLEREX.getInstance().getToken());
            ZSwanCore.getInstance().pay(activity, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
