/*
 * Adapts a list of AccountInfo to rows of the saved-account popup, reusing convert views. The
 * adapter keeps the caller's list object and removes entries from it on delete, so the login
 * screen and the adapter share one set of contents. Each delete refreshes the list view before the
 * listener hears about it.
 */
package com.lanrato.riversdk.global.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.model.AccountInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.ArrayList;

/**
 * Rows of the saved-account popup: the account name and a delete button. Deleting removes the row
 * from the list it was given (the login screen's own list), then tells the listener; the last
 * deletion also reports the list empty.
 */
public class AccountListAdapter extends BaseAdapter {

    /**
     * The login screen's answer to a deleted row and to an emptied list.
     */
    public interface AccountActionListener {
        void delete(AccountInfo account);

        void empty();
    }

    private final Context context;
    private final ArrayList<AccountInfo> accounts;
    private final AccountActionListener listener;

    /**
     * A null list shows no rows.
     */
    public AccountListAdapter(Context context, ArrayList<AccountInfo> accounts, AccountActionListener listener) {
        this.context = context;
        // The list is kept by reference, not copied, so any change the caller makes to it must be
        // followed by notifyDataSetChanged.
        this.accounts = accounts == null ? new ArrayList<AccountInfo>() : accounts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public AccountInfo getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so the ids shift after a delete.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(
                    ResourceUtils.getLayoutId(context, "g1_sdk_login_account_item"), parent, false);
        }
        // Every bind sets the text and a new click listener, so a recycled row never keeps the
        // previous account as its delete target.
        final AccountInfo account = accounts.get(position);
        TextView tvAccount = row.findViewById(ResourceUtils.getResourceId(context, "tv_account"));
        ImageView ivDelete = row.findViewById(ResourceUtils.getResourceId(context, "iv_delete_account"));
        tvAccount.setText(account.getAccount());
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                // remove(Object) drops the first entry that AccountInfo.equals matches; with
                // duplicates in the list, one copy stays.
                accounts.remove(account);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.delete(account);
                    // empty() follows delete() only when that delete left no rows; with no
                    // listener, neither is called.
                    if (accounts.isEmpty()) {
                        listener.empty();
                    }
                }
            }
        });
        return row;
    }
}
