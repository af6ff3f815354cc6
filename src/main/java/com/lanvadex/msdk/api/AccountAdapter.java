/*
 * Binds the saved-account list to popup rows whose layout and view ids are looked up by name
 * through OutilTool. The list is kept by reference to the caller's object, so a delete here
 * shrinks the caller's list too. The shorter list is then written back through SPUtils and the
 * rows are redrawn. Tapping a name packs account, upwd and istemp into a Bundle for onSuccess,
 * then closes the window.
 */
package com.lanvadex.msdk.api;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.api.listener.ZSResultListener;

import java.util.List;

/**
 * List adapter for saved accounts in a popup; tapping an account sends it back through the
 * callback and closes the window, and the delete icon removes it from the saved history.
 */
public class AccountAdapter extends BaseAdapter {
    private final Context mContext;
    private final PopupWindow mWindow;
    /**
     * May be null; getCount then reports 0, so getView, which reads the list without a check, is
     * not reached.
     */
    private final List<UserInfoBean> mAccountList;
    private final LayoutInflater mInflater;
    private final ZSResultListener mCallBack;

    public AccountAdapter(Context context, PopupWindow window, LayoutInflater inflater, List<UserInfoBean> accountList, ZSResultListener callBack) {
        mContext = context;
        mWindow = window;
        mInflater = inflater;
        mAccountList = accountList;
        mCallBack = callBack;
    }

    @Override
    public int getCount() {
        return mAccountList == null ? 0 : mAccountList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccountList == null ? null : mAccountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows reuse PhoneListAdapter's holder type, and a recycled row gives its holder back
        // through its tag, so setTag must stay in the inflate branch.
        PhoneListAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(OutilTool.getIdByName("ry_select_account_item", "layout",
                    mContext.getPackageName(), mContext), null);
            holder = new PhoneListAdapter.ViewHolder();
            holder.llAccount = convertView.findViewById(OutilTool.getIdByName("ll_account", "id",
                    mContext.getPackageName(), mContext));
            holder.tvPhone = convertView.findViewById(OutilTool.getIdByName("tv_account_name", "id",
                    mContext.getPackageName(), mContext));
            holder.ivDelete = convertView.findViewById(OutilTool.getIdByName("iv_delete", "id",
                    mContext.getPackageName(), mContext));
            convertView.setTag(holder);
        } else {
            holder = (PhoneListAdapter.ViewHolder) convertView.getTag();
        }
        holder.llAccount.setFocusable(false);
        // Both listeners are set again on every bind, because a recycled row would otherwise act
        // on the account it showed before.
        final UserInfoBean user = mAccountList.get(position);
        holder.tvPhone.setText(user.getAccount());
        holder.tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("account", user.getAccount());
                    bundle.putString("upwd", user.getUpwd());
                    bundle.putBoolean("istemp", user.getIstemp());
                    mCallBack.onSuccess(bundle);
                }
                // The window closes even when no callback is set.
                if (mWindow != null) {
                    mWindow.dismiss();
                }
            }
        });
        holder.ivDelete.setVisibility(View.VISIBLE);
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // remove(Object) matches with equals, which UserInfoBean does not override, so
                // only this exact entry goes, not another with the same account.
                mAccountList.remove(user);
                SPUtils.putUserList(mContext, mAccountList);
                // Runs after the save so getCount sees the shorter list; onFailure then gets a
                // fixed notice rather than an error.
                notifyDataSetChanged();
                if (mCallBack != null) {
                    mCallBack.onFailure("账号已删除");
                }
            }
        });
        return convertView;
    }
}
