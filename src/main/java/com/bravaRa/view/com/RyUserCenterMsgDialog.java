/*
 * Lists user-center messages in a dialog. Tapping an item opens a web view whose URL is built from
 * the logged-in user and the init data, then asks the parent user center dialog to refresh its
 * unread count. onCreate inflates the layout and builds a CommonAdapter over the objects list.
 * show refills that list with one empty JSONObject and toggles between the list and the
 * empty-state text. The back icon dismisses this dialog, while the close icon calls close().
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.bravaRa.view.RyWebViewDialog;
import com.lanvadex.msdk.api.CommonAdapter;
import com.lanvadex.msdk.api.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RyUserCenterMsgDialog extends RyComDialog {

    private Context mContext;
    private View rootView;
    private ImageView ivBack;
    private ImageView ivClose;
    private ListView lvMsg;
    private TextView tvEmpty;


    private CommonAdapter msgAdapter;
    private RequestManager requestManager;
    private TgPlatFormListener loginlistener;
    private InitBeanmayi init;
    private RyUserCenterDialog userCenterDialog;


    /**
     * userCenterDialog must be non-null, because item clicks call upDateUnreadCount on it. init
     * supplies the ids appended to the detail URL.
     */
    public RyUserCenterMsgDialog(Context context, RequestManager requestManager, TgPlatFormListener loginlistener, InitBeanmayi init, RyUserCenterDialog userCenterDialog) {
        super(context);
        mContext = context;
        this.requestManager = requestManager;
        this.loginlistener = loginlistener;
        this.init = init;
        this.userCenterDialog = userCenterDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_user_center_msg_dialog", "layout", mContext), null);

        setContentView(rootView);
        initView();
        initEvent();
    }

    private void initView() {
        ivBack = rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext));
        ivClose = rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext));
        lvMsg = rootView.findViewById(OutilTool.getIdByName("list_msg", "id", mContext));
        tvEmpty = rootView.findViewById(OutilTool.getIdByName("tv_empty_msg", "id", mContext));
        // The adapter is bound to the objects field, which is initialised with the instance before
        // onCreate. This lets show refill the same list in place.
        msgAdapter = new CommonAdapter<JSONObject>(mContext, objects, OutilTool.getIdByName("ry_item_user_center_msg", "layout", mContext)) {
            @Override
            public void convert(ViewHolder helper, JSONObject item) {


                // Every row gets the same unread icon; the item's JSON content is not read.
                helper.setImageResource(OutilTool.getIdByName("iv_msg_list_icon", "id", mContext), OutilTool.getIdByName("ry_ic_msg_logo_unread", "drawable", mContext));

            }
        };
        lvMsg.setAdapter(msgAdapter);
    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                RyWebViewDialog tgWebViewDialog = new RyWebViewDialog(mContext);

                // The query string takes uid and token from the static login state, and the ad,
                // channel, platform, package and game ids from init. It adds the device id from
                // OutilInfo and the fixed osid=1 and ac=Weal.
                String webViewUrl = OutilString.WebViewUrl + "?uid=" + LoginInfomayi.zhognshangUid + "&token=" + LoginInfomayi.zhognshangToken + "&aid=" + init.getAdid() + "&cid=" + init.getchannel() + "&pid=" + init.getplatform() + "&pkid=" + init.getPkid() + "&did=" + new OutilInfo().getZsandroidid(mContext) + "&gid=" + init.getGameid() + "&osid=1&ac=Weal";
                tgWebViewDialog.setWebUrl(webViewUrl, "消息详情");
                tgWebViewDialog.show();
                // The unread count is refreshed right after opening the page, not when the page
                // closes.
                userCenterDialog.upDateUnreadCount();
            }
        });
    }


    @Override
    public void show() {
        super.show();
        JSONObject jsonObject = new JSONObject();
        // Clearing and then adding one object leaves exactly one row after each show, so setMsg
        // takes its non-empty branch from here.
        objects.clear();
        objects.add(jsonObject);
        setMsg();

    }

    /**
     * Declared after initView uses it, but field initialisers run at construction, so it is
     * non-null by onCreate.
     */
    List<JSONObject> objects = new ArrayList<>();

    private void setMsg() {
        if (objects.size() == 0) {
            lvMsg.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            lvMsg.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            // Needed because objects was changed in place rather than handed to the adapter anew.
            msgAdapter.notifyDataSetChanged();
        }
    }


}
