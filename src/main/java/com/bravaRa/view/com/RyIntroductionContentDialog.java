/*
 * Shows a dialog with a title, a body text and a close icon; the two texts come from the
 * constructor and are set once in onCreate.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

/**
 * 介绍说明弹窗
 */
public class RyIntroductionContentDialog extends RyComDialog {

    /**
     * Used for every resource lookup by name and for inflating the layout.
     */
    private Context mContext;
    private View rootView;
    private String mContent;
    private String mTitle;

    private ImageView ivClose;
    private TextView tvTitle;
    private TextView tvIntroductionContent;

    public RyIntroductionContentDialog(Context context, String mTitle, String mContent) {
        super(context);
        this.mContext = context;
        this.mContent = mContent;
        this.mTitle = mTitle;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is resolved by name in the context's package and set on the dialog's context
        // before the layout is inflated.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));

        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_introduction_content_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        // Outside taps do not close the dialog; the close icon is the way out.
        setCanceledOnTouchOutside(false);
        //初始化View
        initView();

        //初始化事件
        initEvent();

    }

    private void initView() {

        ivClose = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
        tvTitle = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_title", "id", mContext.getPackageName(), mContext));

        tvIntroductionContent = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_introduction_content", "id", mContext));

    }


    private void initEvent() {

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The texts are applied once here, so values passed later do not change what is shown.
        tvTitle.setText(mTitle);

        tvIntroductionContent.setText(mContent);
    }


}
