/*
 * Builds the float ball view from a Builder: a FrameLayout holding the logo image, with a red
 * point image on top that starts hidden. In the normal state the logo comes from DownloadManager's
 * cached copy when there is one, otherwise from the URL through Glide, otherwise from a drawable.
 * The two edge states use their own drawables. The Builder is kept by reference, so its values are
 * read again on each state change.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.floatview.download.DownloadManager;

import java.io.File;

/**
 * The float ball: its logo and a red point for unread menu entries. State 1 shows the whole logo,
 * state 2 the logo clinging to the left edge, state 3 to the right edge.
 */
public class FloatLogo extends FrameLayout {

    public static final int STATE_NORMAL = 1;
    public static final int STATE_HIDE_LEFT = 2;
    public static final int STATE_HIDE_RIGHT = 3;

    /**
     * Read again by setState and refresh rather than copied, so setters called on the builder
     * after build still take effect.
     */
    private final Builder builder;
    private final Params params;
    private final ImageView logoView;
    private final ImageView redPointView;
    /**
     * Starts at 0, which matches no state, so the constructor's first setState always loads an
     * image.
     */
    private int state;

    private FloatLogo(Activity activity, Builder builder) {
        super(activity);
        this.builder = builder;
        this.params = new Params(builder.logoSize);

        int logoPx = DeviceUtils.dpToPx(activity, builder.logoSize);
        logoView = new ImageView(activity);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Both children sit at the top-left by default, and the red point, added second, is drawn
        // over the logo.
        addView(logoView, new LayoutParams(logoPx, logoPx));

        int redPointPx = DeviceUtils.dpToPx(activity, builder.redPointSize);
        redPointView = new ImageView(activity);
        redPointView.setImageResource(ResourceUtils.getDrawableId(activity, builder.redPointPicResName));
        redPointView.setVisibility(GONE);
        addView(redPointView, new LayoutParams(redPointPx, redPointPx));

        setState(STATE_NORMAL);
        // Position 1 puts the red point at the top right.
        refresh(1);
    }

    /**
     * 1 shows the whole logo, 2 and 3 the half logo clinging to the left or right edge.
     */
    public void setState(int state) {
        // Skipping a repeated state avoids restarting a Glide load or resetting the image on every
        // call.
        if (this.state == state) {
            return;
        }
        this.state = state;
        Context context = getContext();
        if (state == STATE_HIDE_LEFT || state == STATE_HIDE_RIGHT) {
            // Cancels any Glide load still under way for the logo; when it completed, it would
            // replace the edge drawable.
            Glide.clear(logoView);
            String name = state == STATE_HIDE_LEFT ? builder.hideLeftLogoResName : builder.hideRightLogoResName;
            logoView.setImageResource(ResourceUtils.getDrawableId(context, name));
            return;
        }
        int logoId = ResourceUtils.getDrawableId(context, builder.logoResName);
        // With no URL, the drawable is the logo itself rather than only a placeholder.
        if (TextUtils.isEmpty(builder.logoImgUrl)) {
            logoView.setImageResource(logoId);
            return;
        }
        // The downloaded copy is used when there is one, otherwise the image is loaded from its URL.
        File local = DownloadManager.getLocalFile(context, builder.logoImgUrl);
        if (local.exists()) {
            Glide.with(context.getApplicationContext()).load(local)
                    .placeholder(context.getResources().getDrawable(logoId)).into(logoView);
        } else {
            Glide.with(context.getApplicationContext()).load(builder.logoImgUrl)
                    .placeholder(context.getResources().getDrawable(logoId)).into(logoView);
        }
    }

    /**
     * Puts the red point on the corner away from the edge the ball sits at (1 left, 2 right).
     */
    public void refresh(int position) {
        int margin = DeviceUtils.dpToPx(getContext(), builder.redPointMargin);
        LayoutParams lp = (LayoutParams) redPointView.getLayoutParams();
        // Example: position 2 gives TOP|LEFT, and any other value gives TOP|RIGHT. The margin,
        // converted from dp, is set on all four sides.
        lp.gravity = Gravity.TOP | (position == 2 ? Gravity.LEFT : Gravity.RIGHT);
        lp.setMargins(margin, margin, margin, margin);
        // Setting the params again is what makes the frame lay the red point out anew.
        redPointView.setLayoutParams(lp);
    }

    public void setRedPointState(boolean show) {
        redPointView.setVisibility(show ? VISIBLE : GONE);
    }

    public Params getParams() {
        return params;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * The ball's size in dp.
     */
    public static class Params {
        /**
         * Kept in dp as given to setLogoParams; no pixel conversion is done here.
         */
        private final int size;

        Params(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }
    }

    /**
     * Unset names stay null and unset sizes stay 0. The constructor uses the logo, red point and
     * size values at once, so set these before build.
     */
    public static class Builder {
        private String logoResName;
        private int logoSize;
        private String hideLeftLogoResName;
        private String hideRightLogoResName;
        private String redPointPicResName;
        private int redPointMargin;
        private int redPointSize;
        private String logoImgUrl;

        /** Drawable name of the logo, shown while the logo URL loads or when there is none. */
        public Builder setLogoResName(String logoResName) {
            this.logoResName = logoResName;
            return this;
        }

        /** Logo size in dp. */
        public Builder setLogoParams(int size) {
            this.logoSize = size;
            return this;
        }

        public Builder setHideLeftLogoResName(String hideLeftLogoResName) {
            this.hideLeftLogoResName = hideLeftLogoResName;
            return this;
        }

        public Builder setHideRightLogoResName(String hideRightLogoResName) {
            this.hideRightLogoResName = hideRightLogoResName;
            return this;
        }

        public Builder setRedPointPicResName(String redPointPicResName) {
            this.redPointPicResName = redPointPicResName;
            return this;
        }

        /** Red point margin from the logo's corner in dp. */
        public Builder setRedPointMargin(int margin) {
            this.redPointMargin = margin;
            return this;
        }

        /** Red point size in dp. */
        public Builder setRedPointParams(int size) {
            this.redPointSize = size;
            return this;
        }

        public Builder setLogoImgUrl(String logoImgUrl) {
            this.logoImgUrl = logoImgUrl;
            return this;
        }

        public FloatLogo build(Activity activity) {
            return new FloatLogo(activity, this);
        }
    }
}
