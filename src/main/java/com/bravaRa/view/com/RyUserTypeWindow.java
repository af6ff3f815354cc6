/*
 * Shows a list of strings in a popup as wide as the display and passes each item click, with its
 * index and text, to an onPopListener. The constructor inflates the layout by name, casts its
 * context to Activity to get the display width, and may apply immersive flags depending on the
 * config file. clickOutSideClose is read only by the root-view click handler that setClickDismiss
 * installs.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;

import java.util.List;
import java.util.Properties;

public class RyUserTypeWindow extends PopupWindow {
    private View.OnClickListener listener;
    private onPopListener onPopListener;
    private Context context;
    private boolean clickOutSideClose = true;
    private View view;
    private List<String> strs;
    private ListView lv;
    private ArrayAdapter arrayAdapter;

    public RyUserTypeWindow(Context context, List<String> strs) {
        super(context);
        this.context = context;
        this.strs = strs;
        view = View.inflate(context, OutilTool.getIdByName("ry_select_account_popup_dialog", "layout", this.context.getPackageName(), this.context), null);
        // The context must be an Activity or this cast throws; the width is the default display
        // width in pixels.
        int w = (((Activity) this.context).getWindowManager().getDefaultDisplay().getWidth());
        Properties properties = OutilTool.readProperties(this.context, OutilString.CONFIG_FILE);
        String isFullscreen = properties.getProperty("isFullscreen", "0");
        // A missing isFullscreen key defaults to "0", which applies the immersive flags to the
        // popup's content.
        if ("0".equals(isFullscreen)) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        this.setContentView(view);
        System.out.println(w);
        this.setWidth(w);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);// 设置popupwindow可点击
        this.setOutsideTouchable(true);// 设置popupwindow外部可点击
        this.update();// 刷新状态
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 实例化一个透明的ColorDrawable
        this.setAnimationStyle(OutilTool.getIdByName("ry_AnimationPreview", "style", this.context.getPackageName(), this.context));// 设置动画

        lv = (ListView) view.findViewById(OutilTool.getIdByName("listaccuont", "id", this.context.getPackageName(), this.context));
        // The adapter is backed by the same strs list, so onItemClick returns the entry at that
        // position from it.
        arrayAdapter = new ArrayAdapter<String>(this.context, OutilTool.getIdByName("ry_item_simple_list", "layout", context), strs);
        lv.setAdapter(arrayAdapter);

        arrayAdapter.notifyDataSetChanged();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, item clicks are ignored.
                if (onPopListener != null) {
                    onPopListener.onSuccess(view, position, strs.get(position));
                }
            }
        });
    }

    /**
     * Only changes what the handler from setClickDismiss does; it has no effect before that method
     * is called.
     */
    public void clickOutSideClose(boolean b) {
        clickOutSideClose = b;

    }

    /**
     * The flag is read at click time, so later calls to clickOutSideClose still take effect.
     */
    public void setClickDismiss() {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                if (clickOutSideClose) {
                    dismiss();
                }
            }
        });
    }


    public View getView() {
        return view;
    }

    public void setOnChangeListListener(onPopListener e) {
        onPopListener = e;
    }

    public interface onPopListener {
        void onSuccess(View v, int position, String txt);

        void onFailed();

    }
}
