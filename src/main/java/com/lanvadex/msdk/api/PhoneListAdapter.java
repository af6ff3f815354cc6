/*
 * Backs a popup list of saved phone accounts where each row shows a phone number. Tapping a row
 * hands that entry's phone, token and temp flag to the callback in a Bundle and closes the popup.
 * Layouts and view ids are looked up by name at runtime, and rows are reused through ViewHolder
 * tags.
 */
package com.lanvadex.msdk.api;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.listener.ZSResultListener;

import java.util.List;

public class PhoneListAdapter extends BaseAdapter {
    private final Context mContext;
    private final PopupWindow mWindow;
    private List<UserInfoBean> mPhoneList;
    private final LayoutInflater mInflater;
    private final ZSResultListener mCallBack;

    public PhoneListAdapter(Context context, PopupWindow window, LayoutInflater inflater, List<UserInfoBean> phoneList, ZSResultListener callBack) {
        mContext = context;
        mWindow = window;
        mInflater = inflater;
        mPhoneList = phoneList;
        mCallBack = callBack;
    }

    /**
     * Only swaps the reference; rows reflect the new list once the list view queries the adapter
     * again, for example after notifyDataSetChanged.
     */
    public void setList(List<UserInfoBean> list) {
        mPhoneList = list;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows, so getView is not asked for any position while the list
        // is null.
        if (mPhoneList != null) {
            return mPhoneList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mPhoneList != null) {
            return mPhoneList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and looked up once per new row; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(OutilTool.getIdByName("ry_select_account_item", "layout",
                    mContext.getPackageName(), mContext), null);
            holder = new ViewHolder();
            holder.llAccount = convertView.findViewById(OutilTool.getIdByName("ll_account", "id",
                    mContext.getPackageName(), mContext));
            holder.tvPhone = convertView.findViewById(OutilTool.getIdByName("tv_account_name", "id",
                    mContext.getPackageName(), mContext));
            holder.ivDelete = convertView.findViewById(OutilTool.getIdByName("iv_delete", "id",
                    mContext.getPackageName(), mContext));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.llAccount.setFocusable(false);
        holder.tvPhone.setText(mPhoneList.get(position).getPhone());
        // The listener reads mPhoneList when clicked, so after setList the tapped position is
        // looked up in the new list. Without a callback, the tap does nothing and the popup stays
        // open.
        holder.tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", mPhoneList.get(position).getPhone());
                    bundle.putString("token", mPhoneList.get(position).getToken());
                    bundle.putBoolean("istemp", mPhoneList.get(position).getIstemp());
                    mCallBack.onSuccess(bundle);
                    if (mWindow != null) {
                        mWindow.dismiss();
                    }
                }
            }
        });

        // The delete icon is hidden on every row but keeps its space, because INVISIBLE is used
        // rather than GONE.
        holder.ivDelete.setVisibility(View.INVISIBLE);
        return convertView;
    }

    public static class ViewHolder {
        View llAccount;
        TextView tvPhone;
        View ivDelete;
    }
}
