/*
 * Shows a banner of ads as a system-alert dialog. The dialog holds a scrolling gallery, a close
 * button and a row of page dots. showIfNetworkAvailable posts message 1 to the handler, and
 * MessageHandler then calls loadBanners and, if that succeeds, showBanner. Each gallery selection
 * starts a BitmapThread that draws the dots with buildPointsBitmap and hands them to pointsView
 * through ImageLoadHandler. The close button, the dialog's cancel event and the pause, resume and
 * stop callbacks each lead to dismissBanner. Shared state lives in AppConfig statics: context,
 * imageLoader and taskDispatcher.
 */
package com.apps.banner.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.apps.banner.AppConfig;
import com.apps.banner.image.ImageLoader;
import com.apps.banner.image.TaskDispatcher;
import com.apps.banner.util.AdsDatabase;
import com.apps.banner.util.BannerPool;
import com.apps.banner.util.Util;

public class BannerActivity extends Activity {
    /**
     * Every view, dialog, window-manager and preference lookup in this class reads the AppConfig
     * context stored here, so it has to be set before any of them runs.
     */
    public BannerActivity(Context context) {
        AppConfig.context = context;
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity, so the message from requestShowBanner is handled on that thread.
     */
    public Handler handler = new MessageHandler(this);
    /**
     * This is the working subset shown in the gallery, and the click and selection listeners index
     * it directly; bannerSource holds the full set loaded from the database.
     */
    protected BannerPool banners;
    protected BannerPool bannerSource;
    protected Dialog dialog;
    protected BannerGallery gallery;
    private Button closeButton;
    ImageView pointsView;

    /*
     * handles dismiss stuff
     */
    DialogInterface.OnCancelListener cancelListener = new DismissListener(this);

    /*
     * dialog show
     */
    @SuppressLint("NewApi")
    DialogInterface.OnShowListener showListener = new ShowListener(this);

    /*
     * close button click
     */
    View.OnClickListener clickListener = new CloseListener(this);

    /*
     * banner Item click listener
     */
    AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    /**
     * build points bitmap
     */
    final Bitmap buildPointsBitmap(int count, int selection, Context context, String imageNormal, String imageSelected, int pointWidth) {
        Canvas canvas = new Canvas();
        Bitmap bitmap_normal = Util.loadScaledAssetBitmap(context, imageNormal);
        Bitmap bitmap_selected = Util.loadScaledAssetBitmap(context, imageSelected);
        // The selected image's width sets both the dot size and the step between dots, and the
        // normal image is drawn at the same offsets.
        int pointSize = bitmap_selected.getWidth();
        // Worked example: with 14 px dots and count 5 the bitmap is (14 + 10) * 6 = 144 px wide
        // and 24 px tall.
        Bitmap bitmap = Bitmap.createBitmap((pointSize + 10) * (count + 1),
                pointSize + 10, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        // Drawing starts one dot width in, so the dots land at x 14, 38, 62, 86 and 110 in that
        // example; the extra (count + 1) slot in the width pays for this left offset.
        int left = pointSize;
        for (int i = 0; i < count; i++) {
            if (i == selection) {
                canvas.drawBitmap(bitmap_selected, left, 0, null);
            } else {
                canvas.drawBitmap(bitmap_normal, left, 0, null);
            }
            left += pointSize + 10;
        }
        return bitmap;
    }

    /**
     * asynchronous load points
     */
    final void loadPointsAsync(int count, int selection, Context context,
                               ImageView view) {
        // The bitmap is drawn off the calling thread. The ImageLoadHandler is created here on the
        // caller's looper, so setImageBitmap runs back on that looper.
        new BitmapThread(this, count, selection, context, new ImageLoadHandler(this, view)).start();
    }

    /**
     * show banner
     */
    @SuppressLint("NewApi")
    final void showBanner() {
        SharedPreferences preferences = AppConfig.getPreferences();
        // The showing flag is written before any view is built; dismissBanner writes false under
        // the same key.
        preferences.edit().putBoolean("KEY_BANNER_SHOW", true).commit();
        // 取得窗口属性
        WindowManager windowManager = (WindowManager) AppConfig.context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int width = 0;
        int height = 0;
        // In landscape the base size is 80% of the display height, otherwise 80% of the width.
        // Only height is used below, as height * 0.4. Example: a 1080 px wide portrait display
        // gives 864, so the gallery and the dialog are each 345 px tall.
        int orientation = AppConfig.context.getResources().getConfiguration().orientation;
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

        // root
        RelativeLayout rootLayout = new RelativeLayout(AppConfig.context);
        // An alpha byte of 0 makes the root fully transparent, so only the dark gray gallery
        // shows.
        rootLayout.setBackgroundColor(0x00FFFFFF);

        // gallery
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(display.getWidth() - 40, (int) (height * 0.4));
        // The gallery is 40 px narrower than the display and centered horizontally.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        gallery = new BannerGallery(AppConfig.context);
        gallery.setPadding(10, 15, 0, 10);
        gallery.setLayoutParams(layoutParams);
        gallery.setBackgroundColor(Color.DKGRAY);
        gallery.setFadingEdgeLength(0);
        gallery.setSpacing(30);
        gallery.setUnselectedAlpha(1.0f);
        // The adapter reports Integer.MAX_VALUE items, so the gallery keeps scrolling over the
        // same few banners.
        gallery.setAdapter(new BannerAdapter(banners));
        // A fresh listener is made on each show, so its count of recorded stats starts again from
        // zero.
        gallery.setOnItemSelectedListener(new ItemSelectedListener(this));
        gallery.setOnItemClickListener(itemClickListener);
        rootLayout.addView(gallery);

        // close button
        // The close button has a fixed 40 x 40 px size and sits at the parent's right edge.
        RelativeLayout.LayoutParams closeButtonLayoutParam = new RelativeLayout.LayoutParams(40, 40);
        closeButtonLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonLayoutParam.setMargins(0, 0, 0, 190);
        closeButton = new Button(AppConfig.context);
        closeButton.setBackgroundDrawable(Util.createBackgroundDrawable(AppConfig.context, "close.png"));
        closeButton.setOnClickListener(clickListener);
        rootLayout.addView(closeButton, closeButtonLayoutParam);


        // points view
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.topMargin = 0;
        pointsView = new ImageView(AppConfig.context);
        rootLayout.addView(pointsView, layoutParams);

        // dialog
        dialog = new Dialog(AppConfig.context, android.R.style.Theme_Dialog);
        // A system-alert window type lets the dialog appear without an activity window of its own;
        // the platform requires the overlay permission for it.
        dialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // requestWindowFeature must come before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootLayout);
        dialog.setOnShowListener(showListener);
        dialog.setOnCancelListener(cancelListener);
        // Touches outside the dialog do nothing; the dialog closes only through the back key, the
        // close button or a lifecycle callback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // These attributes are applied after show(). The gravity comes from AppConfig.bannerGravity.
        // The dialog is 85% opaque with no dim behind it, as tall as the gallery, and 4 px
        // narrower than the display.
        WindowManager.LayoutParams dialog_attr = dialog.getWindow().getAttributes();
        dialog_attr.gravity = AppConfig.bannerGravity;
        dialog_attr.alpha = 0.85f;
        dialog_attr.dimAmount = 0.0f;
        dialog_attr.height = (int) (height * 0.4);
        dialog_attr.width = display.getWidth() - 4;
        dialog.getWindow().setAttributes(dialog_attr);
    }

    /**
     * request show banner
     */
    private void requestShowBanner() {
        Message message = handler.obtainMessage();
        // what = 1 selects the MessageHandler case that loads the ads and then shows the banner.
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * Returns false when the database gives no items or when any step throws, and MessageHandler
     * then skips showBanner. Otherwise it picks from the source with selectItems(10, ...),
     * shuffles, and resizes to 5, the same value as BannerAdapter.visibleCount.
     */
    protected boolean loadBanners() {
        boolean checkResult = true;
        try {
            bannerSource = AdsDatabase.create(AppConfig.context).loadAds();
            if (bannerSource.items == null || bannerSource.items.length < 1) {
                checkResult = false;
                return checkResult;
            } else {
                banners = bannerSource.selectItems(10,  AppConfig.context);
                banners.shuffle();
                banners.resize(5);
            }
        } catch (Exception e) {
            checkResult = false;
            e.printStackTrace();
        }
        return checkResult;
    }

    /**
     * close banner
     */
    public void dismissBanner() {
        // dialog is null until the first showBanner, and lifecycle callbacks can call this method
        // before then.
        if (dialog != null) {
            // cancel() notifies DismissListener, which calls this method again and writes the same
            // false value a second time.
            dialog.cancel();
        }

        SharedPreferences preferences = AppConfig.getPreferences();
        preferences.edit().putBoolean("KEY_BANNER_SHOW", false).commit();
    }

    /**
     * start up banner
     */
    public void showIfNetworkAvailable() {
        boolean connected = Util.isNetworkAvailable(AppConfig.context);
        // When there is no network, nothing is queued and no banner appears.
        if (connected) {
            try {
                requestShowBanner();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle state) {
        // Puts a new loader in the shared AppConfig slot; onDestroy clears it again.
        AppConfig.imageLoader = new ImageLoader(AppConfig.context);
    }

    @Override
    public void onDestroy() {
        if (AppConfig.imageLoader != null) {
            AppConfig.imageLoader = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Any banner still on screen is closed when the activity pauses, and likewise on resume
        // below.
        dismissBanner();
        super.onPause();
    }

    @Override
    protected void onResume() {
        dismissBanner();
        super.onResume();
    }

    @Override
    public void onStart() {
        // Each start makes a new dispatcher, and onStop stops it.
        AppConfig.taskDispatcher = new TaskDispatcher();
    }

    @Override
    public void onStop() {
        dismissBanner();
        if (AppConfig.taskDispatcher != null) {
            AppConfig.taskDispatcher.stop();
        }
        // onDestroy is called directly here, so the shared image loader is cleared on every stop.
        onDestroy();
        super.onStop();
    }
}
