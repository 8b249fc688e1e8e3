/*
 * Checks the home screen through Robolectric against the test server from ServerTest: tab
 * switching, the navigation drawer, the update offer, the About dialog and the Share intent. Each
 * test opens its own HomePageActivity with `open()`. Work is driven by `settle`/`settleUntil` on
 * the main looper. The helpers `versionDialog`, `openDrawer` and `frames` wait for the
 * asynchronous update dialog and push the drawer animation forward, which Robolectric would
 * otherwise never draw. The third test changes the installed versionCode, so the same server reply
 * gives an offer at 1 and none at 2.
 */
package com.nordelor.changreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.nordelor.changreader.ui.activity.HomePageActivity;
import com.nordelor.changreader.ui.activity.SettingActivity;
import com.nordelor.changreader.ui.fragment.BookShelfFragment;
import com.nordelor.changreader.ui.fragment.BookStoreFragment;
import com.nordelor.changreader.ui.fragment.RankListFragment;
import com.nordelor.changreader.ui.view.CustomToolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Home (tabs, drawer, version check), About and Share, and the version-check rule. */
public class HomeJobsTest extends ServerTest {

    @Test
    public void tabsSwitchTheDrawerOpensAndClosesAndANewerVersionIsOffered() throws Exception {
        HomePageActivity home = open();
        CustomToolbar toolbar = home.findViewById(R.id.toolbar);
        TabWidget tabs = ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget();
        // Both arrays are indexed by tab position, so they must stay in the order of the tab
        // widget's children.
        Class<?>[] fragments = {BookShelfFragment.class, BookStoreFragment.class, RankListFragment.class};
        int[] titles = {R.string.book_shelf, R.string.book_store, R.string.rank_list};
        assertEquals(3, tabs.getTabCount());
        // Tab 0 comes last, so every tab is reached by a click from another tab, and the loop ends
        // back on the first one.
        for (int tab : new int[] {1, 2, 0}) {
            tabs.getChildTabViewAt(tab).performClick();
            settle();
            assertEquals(fragments[tab], home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass());
            assertEquals(home.getString(titles[tab]), toolbar.getTitle());
        }

        // The update offer comes in asynchronously after the activity starts. With the default
        // package info it appears, and the avatar icon and the settings hint only switch to their
        // hint state alongside it.
        AlertDialog offer = versionDialog();
        assertEquals(R.drawable.hint_avatar_menu_icon, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_setting_hint).getVisibility());
        // Accepting the offer starts the settings screen with `showhint` set and the newer version
        // name the server returned. No call to finish is expected.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("showhint", false));
        assertEquals("1.1.0", settings.getStringExtra("newversion"));

        DrawerLayout drawer = openDrawer(home);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Back with the drawer open closes the drawer instead of leaving. `isFinishing` stays
        // false.
        home.onBackPressed();
        // The close is animated, so it only registers once the frames have run.
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(home.isFinishing());
    }

    @Test
    public void aboutShowsAndShareSendsTheVersionName() throws Exception {
        HomePageActivity home = open();
        // Waits for the update offer first, so the latest dialog read below is the About dialog
        // rather than an offer that pops up later.
        versionDialog();
        openDrawer(home);
        home.findViewById(R.id.nav_about_tv).performClick();
        settle();
        String versionName = home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName;
        // An empty name would still pass the format comparison. This check keeps that comparison
        // meaningful.
        assertFalse(versionName.isEmpty());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.current_version_format, versionName), message.getText().toString());

        home.findViewById(R.id.nav_share_tv).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The share text is built from the About message, so the two must show the same version
        // string.
        assertEquals("畅阅 " + message.getText(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aCurrentVersionGetsNoOfferAndNoHintAndCancelOnlyCloses() throws Exception {
        // Raising the package's versionCode to 2 makes this install current for the server's
        // reply, so no offer should follow.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        // Only requests made after this point count, so an `/upgrade` call from an earlier
        // activity cannot satisfy the wait.
        int requests = server.requestLog().size();
        HomePageActivity current = open();
        assertTrue(settleUntil(() -> server.requestLog().stream().skip(requests).anyMatch(r -> r.contains("/upgrade"))));
        // Seeing the request does not mean its reply was handled. The extra settles give a late
        // dialog time to appear before the null check.
        for (int i = 0; i < 10; i++) {
            settle();
        }
        assertNull(ShadowDialog.getLatestDialog());
        CustomToolbar toolbar = current.findViewById(R.id.toolbar);
        assertEquals(R.drawable.default_avatar_menu_icon, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());

        // At versionCode 1 the same reply produces an offer again. Cancelling it must only close
        // the dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 1;
        HomePageActivity older = open();
        AlertDialog offer = versionDialog();
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(offer.isShowing());
        assertNull(shadowOf(older).getNextStartedActivity());
    }

    /**
     * `setup()` runs the activity through create, start and resume, so its startup requests are
     * already under way when it returns.
     */
    private static HomePageActivity open() {
        return Robolectric.buildActivity(HomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class)).setup().get();
    }

    private static AlertDialog versionDialog() throws Exception {
        // The cast fails if the latest dialog is some other dialog type. That is how the helper
        // rejects the wrong dialog.
        assertTrue(settleUntil(() -> ShadowDialog.getLatestDialog() != null));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the avatar, the toolbar's navigation button, and lets the drawer slide. */
    private static DrawerLayout openDrawer(HomePageActivity home) {
        CustomToolbar toolbar = home.findViewById(R.id.toolbar);
        // The toolbar's navigation button has no id. It is found as the ImageButton whose drawable
        // is the same object as the navigation icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
            }
        }
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        frames(drawer);
        return drawer;
    }

    /** Runs the drawer's slide as drawing frames would; Robolectric draws none by itself. */
    private static void frames(DrawerLayout drawer) {
        // Twenty steps of 32 ms give the drawer 640 ms of looper time. `computeScroll` advances
        // its slide by one step each time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
            drawer.computeScroll();
        }
    }
}
