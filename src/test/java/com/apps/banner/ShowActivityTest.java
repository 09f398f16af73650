/*
 * Drives ShowActivity through Robolectric. Setting the activity up fetches the ad type and the
 * ads, so each test waits for tasks before going on. It then clicks the show-banner button or
 * sends MESSAGE_ACTION, and checks the resulting dialog, BannerGallery items, icon and toast.
 * findGallery fixes where the gallery sits in the dialog's view tree.
 */
package com.apps.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apps.banner.activity.BannerGallery;
import com.apps.banner.util.AdsDatabase;
import com.apps.banner.util.BannerItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sample host app as a person uses it; also the README's start command, which prints what the
 * banner dialog shows.
 */
public class ShowActivityTest extends SdkTest {

    @Test
    public void tappingShowBannerShowsTheServersAdsInTheBanner() throws Exception {
        ShowActivity activity = Robolectric.buildActivity(ShowActivity.class).setup().get();
        waitForTasks();
        // Both the stored ad type and the three stored ads come from the AdServer during setup.
        assertEquals("ad", AppConfig.getPreferences().getString(AppConfig.adTypeKey, null));
        assertEquals(3, AdsDatabase.create(activity).loadAds().items.length);

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The button is found by position: the first child of the LinearLayout at the top of the
        // content view, so a layout change breaks this lookup.
        Button showBanner = (Button) ((LinearLayout) content.getChildAt(0)).getChildAt(0);
        assertEquals("show banner", showBanner.getText().toString());
        showBanner.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        BannerGallery gallery = findGallery(dialog);
        StringBuilder shown = new StringBuilder();
        // The loop reads positions 0 to 4 although the store holds three ads, so it relies on the
        // adapter giving items past the stored count.
        for (int i = 0; i < 5; i++) {
            shown.append(((BannerItem) gallery.getAdapter().getItem(i)).title).append("; ");
        }
        ImageView icon = (ImageView) ((ViewGroup) gallery.getChildAt(0)).getChildAt(0);
        // The icon is filled on another thread, which waitForTasks does not cover, hence the
        // polling wait.
        idleUntil(() -> icon.getDrawable() != null);
        System.out.println("banner dialog shows: " + shown + "icon of the first loaded: " + (icon.getDrawable() != null));
        assertTrue(shown.toString().contains("Green Notes"));
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void aMessageIsToastedInUpperCaseAndStartsTheAdFlow() throws Exception {
        ShowActivity activity = Robolectric.buildActivity(ShowActivity.class).setup().get();
        waitForTasks();
        // The extra is read under the key message2; the test expects the text upper-cased in a
        // toast and a dialog showing.
        activity.sendBroadcast(new Intent(ShowActivity.MESSAGE_ACTION).putExtra("message2", "hello"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HELLO", ShadowToast.getTextOfLatestToast());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    static BannerGallery findGallery(Dialog dialog) {
        // The dialog's content holds one root layout whose first child is the gallery; BannerTest
        // clicks that root's second child as the close button.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return (BannerGallery) root.getChildAt(0);
    }
}
