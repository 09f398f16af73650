/*
 * Supplies item views for a BannerPool shown in a gallery that loops without end. getCount reports
 * Integer.MAX_VALUE, and every position wraps back into the items array with position modulo its
 * length. When getView gets no recycled view, it builds a horizontal row: a square icon sized from
 * the display, then a white title above a two-line description. The window manager and display are
 * read once, when the adapter is created, from AppConfig.context.
 */
package com.apps.banner.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.banner.AppConfig;
import com.apps.banner.util.BannerPool;
import com.apps.banner.util.Util;

public class BannerAdapter extends BaseAdapter {
    private BannerPool banners;

    /**
     * This runs at construction, so AppConfig.context must already be set when the adapter is
     * built.
     */
    WindowManager windowManager = (WindowManager) AppConfig.context
            .getSystemService(Context.WINDOW_SERVICE);

    Display display = windowManager.getDefaultDisplay();

    /**
     * 最多展示5个
     */
    public static int visibleCount = 5;

    /**
     * 构造
     */
    public BannerAdapter(BannerPool banners) {
        this.banners = banners;
    }

    @Override
    public int getCount() {
        // The count is so large that scrolling forward never reaches an end; real data comes only
        // from the wrapped index.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int i) {
        // Example: position 12 over 5 items returns items[2].
        return banners.items[i % banners.items.length];
    }

    @Override
    public long getItemId(int i) {
        // The id is the raw position, so it is unique per slot even where the same banner repeats.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // An instance is needed because fillImage is called on the object, unlike the static Util
        // helpers.
        Util util = new Util();
        LinearLayout linearLayout = new LinearLayout(AppConfig.context);

        if (view == null) {
            // image
            ImageView imageView = new ImageView(AppConfig.context);
            // 最好赋上一个resID, 因为后面会用到.
            imageView.setId(4097);
            int width = 0;
            int height = 0;
            // This is the same 80% rule as in showBanner. The icon takes a fifth of it on each
            // side: a 1080 px wide portrait display gives 864, so the icon is 172 px square.
            int orientation = AppConfig.context.getResources()
                    .getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = (int) (display.getHeight() * 0.8);
                height = (int) (display.getHeight() * 0.8);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = (int) (display.getWidth() * 0.8);
                height = (int) (display.getWidth() * 0.8);
            } else {
                width = (int) (display.getWidth() * 0.8);
                height = (int) (display.getWidth() * 0.8);
            }
            Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
                    (int) (width * 0.2), (int) (width * 0.2));
            imageView.setLayoutParams(layoutParams);
            // FIT_XY stretches the loaded icon to fill the square whatever its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // The shared background image is set first, and fillImage then loads the icon from the
            // item's iconUrl.
            Util.setBackground(AppConfig.context, imageView,
                    Util.backgroundImageName);
            util.fillImage(banners.items[position % banners.items.length].iconUrl,
                    imageView);
            linearLayout.addView(imageView);

            // content
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The 10 px left margin separates the text block from the icon.
            linearLayoutParams.setMargins(10, 0, 2, 2);
            RelativeLayout relativeLayout = new RelativeLayout(
                    AppConfig.context);
            relativeLayout.setLayoutParams(linearLayoutParams);
            linearLayout.addView(relativeLayout);

            TextView titleView = new TextView(AppConfig.context);
            // 为后面的定位, xml的时候, 用"@+id" 默认是没有设置id什么都找不到...
            titleView.setId(4098);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(16);
            // The title stays on one line, which keeps the description directly below it at a
            // fixed height.
            titleView.setSingleLine();
            titleView.setText(banners.items[position % banners.items.length].title);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleParams.bottomMargin = 6;
            titleView.setLayoutParams(titleParams);
            relativeLayout.addView(titleView);

            RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // 让descriptionView在titleView 之下
            descriptionParams.addRule(RelativeLayout.BELOW, titleView.getId());
            // 外边距
            descriptionParams.rightMargin = 30;
            TextView descriptionView = new TextView(AppConfig.context);
            // 为后面的定位, xml的时候, 用"@+id"
            // 默认是没有设置id什么都找不到...
            descriptionView.setId(4099);
            descriptionView.setTextColor(Color.WHITE);
            descriptionView.setTextSize(12);
            descriptionView.setText(banners.items[position % banners.items.length].description);
            // The description is held to exactly two lines, and longer text ends in an ellipsis.
            descriptionView.setLines(2);
            descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            descriptionView.setLayoutParams(descriptionParams);
            relativeLayout.addView(descriptionView);
        }
        return linearLayout;
    }
}
