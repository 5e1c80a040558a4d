/*
 * Permission notice dialog for the global build that dims the screen behind it and supplies its
 * own layout. It fills the base class's view fields from that layout, looking each one up by
 * resource name. Clicks on the close icon and commit button go to this dialog's onClick, which,
 * since none is declared here, comes from the base class.
 */
package com.lanrato.riversdk.global.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;

/**
 * @desc 全球服
 */
public class GlobalNoticePermDialog extends NoticePermissionDialog implements View.OnClickListener {
    public GlobalNoticePermDialog(Context context, NoticePermissionDialog.Listener listener) {
        super(context, listener);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // On the 0 (no dim) to 1 (fully dark) scale, 0.4 darkens what lies behind the dialog by
        // 40%.
        layoutParams.dimAmount = 0.4f;
        getWindow().setAttributes(layoutParams);
        // Without FLAG_DIM_BEHIND the dimAmount above has no effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    protected void initContentView() {
        // Inflated with a null parent, so the root element's layout_ attributes have no parent to
        // apply against.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,
                "g1_sdk_notice_permission_dialog"), null);
        setContentView(view);
        this.tvContent = view.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        this.tvTitle = view.findViewById(ResourceUtils.getResourceId(context, "tv_title"));
        this.btnCommit = view.findViewById(ResourceUtils.getResourceId(context, "btn_commit"));
        this.ivCloseBtn = view.findViewById(ResourceUtils.getResourceId(context, "iv_close_btn"));
        this.ivNoticeIcon = view.findViewById(ResourceUtils.getResourceId(context, "iv_notice_icon"));

        // Only the close icon and commit button get click handling; the title, content and icon
        // views are display-only.
        this.ivCloseBtn.setOnClickListener(this);
        this.btnCommit.setOnClickListener(this);
    }
}
