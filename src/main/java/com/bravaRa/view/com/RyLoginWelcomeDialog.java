/*
 * Shows a welcome dialog to a logged-in user and closes it about three seconds after the dialog is
 * constructed. The constructor builds the default greeting from the username and starts the timer.
 * onCreate inflates the layout by resource name and picks the text from the per-uid
 * SharedPreferences. It uses a stored tourist message only when age_certification is 0 and that
 * message is non-empty.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

public class RyLoginWelcomeDialog extends RyComDialog {

    private Context mContext;
    private CharSequence mMessage;
    private String text;
    private String uid;
    TextView textView;


    public RyLoginWelcomeDialog(Context context, String username, String uid) {
        super(context);
        this.uid = uid;
        mContext = context;
        // Default greeting, used whenever the tourist branch in onCreate supplies no message; a
        // null username is concatenated as the text "null".
        text = "欢迎" + username + "进入游戏，祝您游戏愉快！";
        // 3秒后自动关闭
        new Thread() {
            @Override
            public void run() {
                try {
                    // The countdown starts at construction, not at show, so a dialog shown late
                    // stays up for less than three seconds. An interrupt skips the dismiss
                    // entirely.
                    Thread.sleep(3000);
                    dismiss();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setAttributes(getWindow().getAttributes());
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_Mdialog", "style", mContext.getPackageName(), mContext));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(OutilTool.getIdByName("ry_landport_login_welcome_dialog", "layout", mContext.getPackageName(), mContext), null);
        textView = contentView.findViewById(OutilTool.getIdByName("tv_login_welcome", "id", mContext.getPackageName(), mContext));
        ImageView ivLogo = contentView.findViewById(OutilTool.getIdByName("iv_logo", "id", mContext.getPackageName(), mContext));

        setContentView(contentView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // The preferences file name includes the uid, so each account reads its own
        // age_certification and tourist message.
        SharedPreferences preferences = mContext.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE);

        // A missing key defaults to 2, which falls to the else branch and shows the default
        // greeting.
        int isTraveler = preferences.getInt("age_certification", 2);

        if (isTraveler == 0) {
            String message = preferences.getString("tourist_toast_message", "");
            // An empty stored message falls back to the username greeting.
            if (message.equals("") || message.isEmpty()) {
                textView.setText(text);
            } else {
                textView.setText(message);
            }
        } else {
            textView.setText(text);
        }
    }
}
