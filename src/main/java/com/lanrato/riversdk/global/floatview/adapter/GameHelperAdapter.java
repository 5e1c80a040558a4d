/*
 * Binds each menu function to a row showing its name, icon and red dot. The name prefers the entry
 * for the current game language, and the icon is loaded with Glide behind a placeholder. Row taps
 * go to the listener set through setOnItemClickListener.
 */
package com.lanrato.riversdk.global.floatview.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.floatview.listener.ItemClickListener;

import java.util.List;
import java.util.Map;

public class GameHelperAdapter extends RecyclerView.Adapter<GameHelperAdapter.GameHelperViewHolder> {

    private Context mContext;
    /**
     * Kept by reference, not copied, so the owner's changes show after a notify call.
     */
    private List<MenuFunctionInfo> mData;

    private ItemClickListener<MenuFunctionInfo> mListener;

    public GameHelperAdapter(Context context, List<MenuFunctionInfo> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public GameHelperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "g1_sdk_game_helper_item"), parent, false);
        return new GameHelperViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(final GameHelperViewHolder holder, final int position) {
        final MenuFunctionInfo information = mData.get(position);
        // FUNCTION_NAME is the fallback. With language "en" and the map {en=Gift} the row reads
        // Gift; a missing map, missing key or empty value keeps FUNCTION_NAME.
        holder.nameView.setText(information.getFUNCTION_NAME());

        Map langNames = information.getFUNCTION_LANG_NAME();

        if (langNames != null) {
            String langName = (String) langNames.get(GameInfoManager.getInstance().getLanguage());
            if (!TextUtils.isEmpty(langName)) {
                holder.nameView.setText(langName);
            }
        }

        // Only the exact string "1" shows the dot; null or any other value hides it.
        if ("1".equals(information.getHAS_RED_POINT())) {
            holder.redPointView.setVisibility(View.VISIBLE);
        } else {
            holder.redPointView.setVisibility(View.GONE);
        }

        String iconUrl = information.getFUNCTION_ICON();

        if (!TextUtils.isEmpty(iconUrl)) {
            // The placeholder is the same drawable the no-icon branch shows, so loading and
            // missing icons look alike.
            Drawable placeholderDrawable = mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext, "g1_sdk_game_helper_item_bg"));
            Glide.with(mContext.getApplicationContext()).load(iconUrl).placeholder(placeholderDrawable).into(holder.iconView);
        } else {
            // A recycled holder drops the earlier item's icon and shows the layout's default.
            Glide.clear(holder.iconView);
            holder.iconView.setImageResource(ResourceUtils.getDrawableId(mContext, "g1_sdk_game_helper_item_bg"));
        }

        // A click handler is attached only if a listener is set when the row is bound, so set it
        // before the rows are bound.
        if (null != mListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RiverDataMonitor.getInstance().trackViewClick(this, v);
                    // Reports the position captured when the row was bound.
                    mListener.onItemClick(holder.itemView, information, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Follows the shared list's current size.
        return mData.size();
    }


    public void setOnItemClickListener(ItemClickListener<MenuFunctionInfo> listener) {
        mListener = listener;
    }


    /**
     * Looks up the three child views by resource name once per holder, so binding does not search
     * again.
     */
    public static class GameHelperViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView iconView;
        ImageView redPointView;

        public GameHelperViewHolder(Context context, View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ResourceUtils.getResourceId(context, "tv_funciton_name"));
            iconView = itemView.findViewById(ResourceUtils.getResourceId(context, "iv_function_logo"));
            redPointView = itemView.findViewById(ResourceUtils.getResourceId(context, "iv_red_point"));
        }
    }

}
