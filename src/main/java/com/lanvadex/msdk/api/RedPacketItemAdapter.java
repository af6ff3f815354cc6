/*
 * Binds RedPacketItem rows into an inflated layout, showing money and detail text and styling one
 * reward button per row. getView derives the button's background and label from the activity flags
 * and the item status. View lookups are cached in a ViewHolder tag.
 */
package com.lanvadex.msdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

import java.util.List;

public class RedPacketItemAdapter extends ArrayAdapter<RedPacketItem> {


    /**
     * Layout passed to the constructor; every row is inflated from it.
     */
    private int resourceId;

    /**
     * Background for the one reward-ready case; UNCLICKABLE_COLOR covers every other case.
     */
    private int CLICKABLE_COLOR = Color.parseColor("#D69400");
    private int UNCLICKABLE_COLOR = Color.parseColor("#B4B4B4");

    public RedPacketItemAdapter(Context context,int resource, List<RedPacketItem> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RedPacketItem redPacketItem = getItem(position);

        ViewHolder viewHolder;

        if (convertView == null) {
            // parent is passed with attachToRoot false, so the row gets the parent's layout params
            // without being added to it here.
            convertView = LayoutInflater.from(getContext()).inflate(resourceId,parent,false);
            viewHolder = new ViewHolder();
            viewHolder.tvBenefitTaskMoney = convertView.findViewById(OutilTool.getIdByName("tv_benefit_task_money", "id", getContext()));
            viewHolder.tvBenefitTaskDetail = convertView.findViewById(OutilTool.getIdByName("tv_benefit_task_detail", "id", getContext()));
            viewHolder.btnGetReward = convertView.findViewById(OutilTool.getIdByName("btn_get_reward", "id", getContext()));
            // Captures the label from a freshly inflated layout before any status text overwrites
            // it, so recycled rows can restore it.
            viewHolder.rewardText = viewHolder.btnGetReward.getText();
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvBenefitTaskMoney.setText(redPacketItem.getBenefitTaskMoney());
        viewHolder.tvBenefitTaskDetail.setText(redPacketItem.getBenefitTaskDetail());

        // A recycled row starts from the layout's own label; statuses 2 and 3 replace it.
        viewHolder.btnGetReward.setText(viewHolder.rewardText);
        int itemStatus = redPacketItem.getItemStatus();
        boolean isDuringBenefitActivity = redPacketItem.isDuringBenefitActivity();
        boolean isJoinBenefitActivity = redPacketItem.isJoinBenefitActivity();
        
        // Only a row that is inside the activity, joined and at status 1 gets CLICKABLE_COLOR; for
        // example, a joined row at status 0 reaches the default branch and stays gray. A status-2
        // row outside the activity keeps the layout's label, because the text swaps happen only on
        // the joined path. Only text and color change here; no click listener is attached.
        if (!isDuringBenefitActivity) {//不在活动日期内
            viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
        }else {//在活动日期内
            if(isJoinBenefitActivity) {//已参加活动
                switch (itemStatus){
                    case 1://已完成
                        viewHolder.btnGetReward.setBackgroundColor(CLICKABLE_COLOR);
                        break;
                    case 2://已领取
                        viewHolder.btnGetReward.setText("已领取");
                        viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
                        break;
                    case 3://已过期
                        viewHolder.btnGetReward.setText("已过期");
                        viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
                        break;
                    default:
                        viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
                        break;
                }
            }else {//未参加活动
                viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
            }

        }

        return convertView;
    }

    static class ViewHolder {

        TextView tvBenefitTaskMoney;

        TextView tvBenefitTaskDetail;

        TextView btnGetReward;

        CharSequence rewardText;

    }
}
