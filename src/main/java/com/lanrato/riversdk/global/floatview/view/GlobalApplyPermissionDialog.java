/*
 * Shows a dimmed modal dialog that asks for a permission and offers three choices: close, confirm,
 * or never show again. Each choice dismisses the dialog and then calls the matching
 * PermissionCallback method if a callback was given. Touches outside the dialog do not close it.
 */
package com.lanrato.riversdk.global.floatview.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.PermissionCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * 申请权限的dialog
 *  选项有关闭、确认和不再显示
 */
public class GlobalApplyPermissionDialog extends BaseDialog implements View.OnClickListener {

    private ImageView ivClose;
    private TextView tvNeverShow;
    private Button btnCommit;
    private PermissionCallback callback;
    private Context context;

    public GlobalApplyPermissionDialog(Context context,PermissionCallback callback) {
        super(context);
        // The context must be stored before initViews, because initViews inflates the layout and
        // looks up ids through it.
        this.context = context;
        this.callback = callback;
        initViews();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // An amount of 0.4 combined with FLAG_DIM_BEHIND darkens everything behind the dialog by
        // 40 percent.
        lp.dimAmount = 0.4f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void initViews() {
        // The layout and view ids are looked up by name at runtime through ResourceUtils, so these
        // names must exist as resources in the host package.
        View contentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"g1_sdk_floatview_apply_permission_dialog"),null);
        setContentView(contentView);
        ivClose = contentView.findViewById(ResourceUtils.getResourceId(context,"iv_close"));
        btnCommit = contentView.findViewById(ResourceUtils.getResourceId(context,"btn_commit"));
        tvNeverShow = contentView.findViewById(ResourceUtils.getResourceId(context,"tv_never_show"));
        // setFlags replaces all paint flags with just the underline flag. The next line turns
        // antialiasing back on, because setFlags would otherwise have cleared it.
        tvNeverShow.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        tvNeverShow.getPaint().setAntiAlias(true);// 抗锯齿
        ivClose.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        tvNeverShow.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Every click is tracked before it is dispatched, including clicks the three branches
        // below do not match.
        RiverDataMonitor.getInstance().trackViewClick(this,v);
        if(v.equals(ivClose)){
            dismiss();
            if(callback != null){
                callback.onCancel();
            }
        }else if(v.equals(btnCommit)){
            dismiss();
            if(callback != null){
                callback.onConfirm();
            }
        }else if(v.equals(tvNeverShow)){
            dismiss();
            if(callback != null){
                callback.onNeverShow();
            }
        }
    }
}
