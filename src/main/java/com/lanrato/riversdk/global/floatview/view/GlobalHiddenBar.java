/*
 * Draws the float ball's hide zone as a rounded box centred at the top of a FrameLayout. Sizes are
 * converted from dp once, in the constructor. A caller reads the pixel size through the getters to
 * test the ball against the zone, and switches between the two backgrounds as the ball enters or
 * leaves.
 */
package com.lanrato.riversdk.global.floatview.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.utils.DeviceUtils;

/**
 * The bar shown at the top while the float ball is dragged. Its centre area is the hide zone:
 * a ball released there is hidden. The area lights up while the ball is over it.
 */
public class GlobalHiddenBar extends FrameLayout {

    /** Hide zone size in dp. */
    private static final int AREA_WIDTH_DP = 120;
    private static final int AREA_HEIGHT_DP = 60;

    private final View hiddenArea;
    private final int areaWidth;
    private final int areaHeight;
    private final GradientDrawable idleBackground;
    private final GradientDrawable activeBackground;

    public GlobalHiddenBar(Activity activity) {
        super(activity);
        areaWidth = DeviceUtils.dpToPx(activity, AREA_WIDTH_DP);
        areaHeight = DeviceUtils.dpToPx(activity, AREA_HEIGHT_DP);
        float radius = DeviceUtils.dpToPx(activity, 8);
        // Two prebuilt drawables are swapped instead of being recoloured, so each toggle is a
        // single setBackground. Idle is a translucent black box, active a more opaque red one, and
        // both have 8 dp corners.
        idleBackground = roundRect(Color.argb(0x40, 0, 0, 0), radius);
        activeBackground = roundRect(Color.argb(0xA0, 0xE0, 0x30, 0x30), radius);

        hiddenArea = new View(activity);
        // TOP|CENTER_HORIZONTAL pins the zone to the bar's top edge, centred across it. For
        // example, on a 1080 px wide bar at density 3, the 360 px zone spans x 360 to 720.
        addView(hiddenArea, new LayoutParams(areaWidth, areaHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        hideBackground();
    }

    private static GradientDrawable roundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** Hide zone width in px. */
    public int getHiddenAreaWidth() {
        return areaWidth;
    }

    /** Hide zone height in px. */
    public int getHiddenAreaHeight() {
        return areaHeight;
    }

    /** Lights the zone: the ball is over it. */
    public void showBackground() {
        hiddenArea.setBackground(activeBackground);
    }

    public void hideBackground() {
        hiddenArea.setBackground(idleBackground);
    }
}
