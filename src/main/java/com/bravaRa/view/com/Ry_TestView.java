/*
 * Shows a movable log panel sized to 40% of the screen, backed directly by the shared
 * BaseZHwanCore.strings list. A background thread wakes every 500 ms and, on the UI thread,
 * refreshes the list only when that list has grown. Each row gets a label from the stats URL it
 * contains, and the keywords are painted blue. Dragging the close icon moves the panel, and a
 * quick double tap calls the close listener.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.CommonAdapter;
import com.lanvadex.msdk.api.ViewHolder;
import com.lanvadex.msdk.api.listener.ZSResultListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Floating debug overlay that lists the log strings in BaseZHwanCore.strings and refreshes while a
 * polling loop runs. It swallows every key press, and a double tap on the close icon ends polling,
 * as does leaving the window (removal, or the activity's end); coming back to one starts it again.
 */
public class Ry_TestView extends RelativeLayout {

    private ImageView ivClose;
    private TextView tvInfo;
    private ListView lv;

    /**
     * Last list size the poll acted on; the adapter is notified only when the size rises past this
     * value.
     */
    private int count = 0;

    private BaseAdapter adapter;
    private View view;
    private Activity activity;
    private volatile boolean isLoop = false;

    /**
     * Compiled as regular expressions, lower-cased, and matched against the lower-cased row text.
     */
    private String[] keywords = {"&appid=", "pkid=", "&type="};

    public Ry_TestView(Activity activity, ZSResultListener closeListener) {
        super(activity);
        this.activity = activity;
        int layout = OutilTool.getIdByName("ry_item_test_view", "layout", activity);
        view = LayoutInflater.from(activity).inflate(layout, null);
        addView(view);
        ivClose = (ImageView) view.findViewById(OutilTool.getIdByName("iv_close", "id", activity));
        tvInfo = (TextView) view.findViewById(OutilTool.getIdByName("tv_info", "id", activity));
        lv = (ListView) view.findViewById(OutilTool.getIdByName("lv", "id", activity));
        //获取屏幕宽、高
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;  // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;  // 屏幕高度（像素）

        // addView without params gives the child RelativeLayout.LayoutParams, so the cast holds;
        // on a 1080x1920 screen the panel becomes 432x768.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.width = (int) (screenWidth * 0.4);
        layoutParams.height = (int) (screenHeight * 0.4);
        // The adapter reads BaseZHwanCore.strings itself, so new entries appear once
        // notifyDataSetChanged runs; each row is rendered by dealInfo.
        adapter = new CommonAdapter<String>(activity, BaseZHwanCore.strings,
                OutilTool.getIdByName("ry_item_test_simple_list", "layout", activity)) {
            @Override
            public void convert(ViewHolder holder, String s) {
                dealInfo(holder, s);
            }
        };
        lv.setAdapter(adapter);
        // Set before starting the thread so the loop runs, and so onAttachedToWindow sees true and
        // does not start a second one.
        isLoop = true;
        getData(activity);
        ivClose.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //当触碰屏幕时
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        isMove = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Pixel distance from the last anchor; from (100,100) to (130,140) it is
                        // exactly 50, which does not move the panel.
                        double distance = Math.sqrt(((int) event.getRawX() - x) * ((int) event.getRawX() - x) + ((int) event.getRawY() - y) * ((int) event.getRawY() - y));
                        if (distance > 50) {
                            moveView(view, (int) event.getRawX(), (int) event.getRawY());
                            // The anchor moves with the panel, so the next move is measured from
                            // here, and isMove keeps the lift from counting as a tap.
                            x = (int) event.getRawX();
                            y = (int) event.getRawY();
                            isMove = true;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!isMove) {
                            //第一次点击或两次点击时间间距超过2秒
                            if (System.currentTimeMillis() - clickStartTime > 2000) {
                                ivCloseClickCount = 1;
                            } else {
                                ivCloseClickCount++;
                            }
                            clickStartTime = System.currentTimeMillis();
                            // A null listener never closes, and the taps keep counting; on close,
                            // the count resets and polling stops.
                            if (closeListener != null && ivCloseClickCount >= 2) {
                                closeListener.onSuccess(null);
                                ivCloseClickCount = 0;
                                isLoop = false;
                            }
                        }
                        break;
                }
                // Lift and any other action return false, so they are not marked as handled.
                return false;
            }
        });

    }

    /**
     * Each call starts a new thread that sleeps first, then posts its check to the UI thread, so
     * count and the adapter are only touched there.
     */
    private void getData(Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // isLoop is volatile, so a stop from the UI thread is seen at the next check.
                while (isLoop) {
                    //轮询获取日志信息
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (lv != null) {
                                int curCount = BaseZHwanCore.strings.size();
                                if (curCount > count) {
                                    count = curCount;
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        }
                    });
                }
            }
        }).start();
    }

    private int screenWidth = 0; // 屏幕宽度（像素）
    private int screenHeight = 0; // 屏幕高度（像素）
    /**
     * Raw screen coordinates of the last drag anchor, set on press and after each move.
     */
    int x = 0;
    int y = 0;
    private boolean isMove = false;
    private int ivCloseClickCount = 0;
    private long clickStartTime = 0;

    /**
     * The row layout must hold a TextView with id android.R.id.text1. Labels are tried in order,
     * so a URL matching several types gets the first one, such as login.
     */
    private void dealInfo(ViewHolder holder, String s) {
        TextView textView = holder.getConvertView().findViewById(android.R.id.text1);
        if (s.contentEquals("http://api.sdkstats.example")) {
            s = "日志：" + s;
        }
        if (isExist(s, "http://api.sdkstats.example")) {
            if (isExist(s, "&type=login&")) {
                s = "统计【login】" + s;
            } else if (isExist(s, "&type=open&")) {
                s = "统计【open】" + s;
            } else if (isExist(s, "&type=entry&")) {
                s = "统计【entry】" + s;
            } else if (isExist(s, "&type=role&")) {
                s = "统计【role】" + s;
            } else if (isExist(s, "&type=level&")) {
                s = "统计【level】" + s;
            } else if (isExist(s, "&type=game_view&")) {
                s = "统计【game_view】" + s;
            } else if (isExist(s, "&type=online&")) {
                s = "统计【online】" + s;
            } else {
                s = "统计：" + s;
            }

        }
        textView.setText(matcherSearchTitle(Color.BLUE, s, keywords));

    }

    /**
     * The second argument is compiled as a regex, so '.' in the URLs matches any character.
     */
    public static boolean isExist(String text, String sensitive) {
        Pattern pattern = Pattern.compile(sensitive);
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }

    /**
     * Matching runs on a lower-cased copy, while the spans go on the original text at the same
     * offsets. For "x&AppId=1", blue covers characters 1 to 8.
     */
    public static SpannableString matcherSearchTitle(int color, String text, String[] keyword) {
        String tempText = text.toLowerCase(); //这里注意要和输入的文字同一个格式，要么都大写，要么都小写  默认都小写

        SpannableString s = new SpannableString(text);

        for (String key : keyword) {
            Pattern p = Pattern.compile(key.toLowerCase());
            Matcher m = p.matcher(tempText);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                s.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

    /**
     * Puts the panel's right edge under the finger and its top 50 px above it, then clamps it on
     * screen. With width 432 and x=300, left is -132 and is clamped to 0.
     */
    private void moveView(View view, int x, int y) {
        int left = x - view.getWidth();
        int top = y - 50;
        //边界处理
        if (left < 0) {
            left = 0;
        }
        if (left > screenWidth - view.getWidth()) {
            left = screenWidth - view.getWidth();
        }
        if (top < 0) {
            top = 0;
        }
        if (top > screenHeight - view.getHeight()) {
            top = screenHeight - view.getHeight();
        }
        // Sets the frame directly instead of changing the layout params.
        view.layout(left, top, left + view.getWidth(), top + view.getHeight());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts polling only if it was stopped, so reattaching never runs two threads.
        if (!isLoop) {
            isLoop = true;
            getData(activity);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The thread stops at its next check, within about 500 ms.
        isLoop = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
