/*
 * Tests RentaLorActivityBase under Robolectric, where start() gives it a toolbar above a fragment
 * container, like an app's layout. The checks cover the full-screen window, the zip table and log
 * chain set up on create, and broadcast receivers that live as long as the activity. They also
 * cover hiding and showing the toolbar by broadcast, the quit dialog from the home button, and
 * counting rapid clicks. The last cases are switching fragments with the back stack and passing
 * activity results to an embedded child activity.
 */
package com.rentalor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rentalor.devices.tech.SPEC;
import com.rentalor.logger.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RentaLorActivityBaseTest {
    /**
     * Ids given to the views built in start(), so initActionBar and showFragment can find them.
     */
    static final int TOOLBAR = 0x7f0b0001;
    static final int CONTAINER = 0x7f0b0002;

    // The layout an app gives: a toolbar over a fragment container.
    static RentaLorActivityBase start() {
        RentaLorActivityBase activity = Robolectric.buildActivity(RentaLorActivityBase.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setId(TOOLBAR);
        FrameLayout container = new FrameLayout(activity);
        container.setId(CONTAINER);
        layout.addView(toolbar);
        layout.addView(container);
        // The layout is set after setup, so onCreate runs without it. Tests that need the toolbar
        // call initActionBar themselves.
        activity.setContentView(layout);
        return activity;
    }

    @Test
    public void startsFullScreenWithLoggingAndStopsCleanly() {
        ActivityController<RentaLorActivityBase> controller = Robolectric.buildActivity(RentaLorActivityBase.class).setup();
        RentaLorActivityBase activity = controller.get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // No support action bar exists until initActionBar is called with a toolbar id.
        assertNull(activity.getSupportActionBar());
        assertEquals("北京市", SPEC.zip2CityName.get("100000"));
        // A receiver for the control bar action is registered by the time setup ends. After
        // destroy, the full-screen action must have no receiver left.
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(RentaLorActivityBase.ActionControlBar)));

        Log.d("AexLog", "logged");
        // The entry reaches ShadowLog under its tag only because the activity has set a log node
        // for Log.
        assertEquals("logged", ShadowLog.getLogsForTag("AexLog").get(0).msg);

        controller.pause().stop().destroy();
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(RentaLorActivityBase.ActionFullScreen)));
    }

    private static void broadcast(RentaLorActivityBase activity, String action, String flag) {
        activity.sendBroadcast(new Intent(action).putExtra("flag", flag));
        // Idling the main looper delivers the broadcast before the next assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastsHideAndShowTheControlBar() {
        RentaLorActivityBase activity = start();
        activity.initActionBar(TOOLBAR);
        Toolbar toolbar = activity.findViewById(TOOLBAR);
        assertNotNull(toolbar.getLogo());
        assertNotNull(toolbar.getNavigationIcon());
        ActionBar bar = activity.getSupportActionBar();
        assertTrue(bar.isShowing());

        broadcast(activity, RentaLorActivityBase.ActionControlBar, "hide");
        assertFalse(bar.isShowing());
        broadcast(activity, RentaLorActivityBase.ActionControlBar, "show");
        assertTrue(bar.isShowing());
        broadcast(activity, RentaLorActivityBase.ActionControlBar, "toggle");
        assertFalse(bar.isShowing());
        // A broadcast with no flag brings the hidden bar back.
        broadcast(activity, RentaLorActivityBase.ActionControlBar, null);
        assertTrue(bar.isShowing());

        // ActionFullScreen drives the same bar with the same flags.
        broadcast(activity, RentaLorActivityBase.ActionFullScreen, "hide");
        assertFalse(bar.isShowing());
        broadcast(activity, RentaLorActivityBase.ActionFullScreen, "show");
        assertTrue(bar.isShowing());
        broadcast(activity, RentaLorActivityBase.ActionFullScreen, "toggle");
        assertFalse(bar.isShowing());
    }

    @Test
    public void homeAsksBeforeQuitting() {
        RentaLorActivityBase activity = start();
        // The home item is consumed and opens a confirmation dialog rather than quitting at once.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定", shadowOf(dialog).getTitle().toString());
        assertEquals("确定要退出程序吗?", shadowOf(dialog).getMessage().toString());
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void rapidClicksAreCounted() {
        RentaLorActivityBase activity = start();
        View view = new View(activity);
        final List<Integer> counts = new ArrayList<Integer>();
        RentaLorActivityBase.registerMultClickListener(view, new OnMultClickListener() {
            @Override
            public boolean OnMultClick(View v, int times) {
                counts.add(times);
                return times == 3;
            }
        });
        view.performClick();
        view.performClick();
        view.performClick();
        view.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        view.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        view.performClick();
        // The clock doesn't move between the first four clicks, so they count 1, 2, 3 and then 1:
        // the series restarts after the listener returned true at 3. After 100 ms the count goes
        // on to 2, but after 400 ms it falls back to 1. So the allowed gap between clicks lies
        // between 100 and 400 ms.
        assertEquals(List.of(1, 2, 3, 1, 2, 1), counts);
    }

    @Test
    public void showFragmentBringsAnItemBackFromTheBackStack() {
        RentaLorActivityBase activity = start();
        DummyContent.setContext(activity);
        DummyContent.DummyItem first = new DummyContent.DummyItem("first", "First", "", Fragment.class, "", true);
        DummyContent.DummyItem second = new DummyContent.DummyItem("second", "Second", "", Fragment.class, "", true);
        // The fragment transaction runs only when the main looper is idled, so the test idles
        // before checking.
        activity.showFragment(CONTAINER, first);
        shadowOf(Looper.getMainLooper()).idle();
        activity.showFragment(CONTAINER, second);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second.view, activity.getSupportFragmentManager().findFragmentByTag("second"));
        // Showing the second item takes the first out of the container.
        assertFalse(first.view.isAdded());

        activity.showFragment(CONTAINER, first);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.view.isAdded());
        assertFalse(second.view.isAdded());
        // Showing the first item again reuses its fragment and leaves a single back-stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Records what onActivityResult receives so the test can compare it.
     */
    static class Child extends Activity {
        int requestCode;
        Intent data;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.data = data;
        }
    }

    @Test
    public void activityResultReachesTheEmbeddedChild() {
        RentaLorActivityBase activity = start();
        final Child child = new Child();
        // The manager is replaced so that id "child" resolves to the Child instance and any other
        // id gives null.
        activity.mLocalActivityManager = new LocalActivityManager(activity, true) {
            @Override
            public Activity getActivity(String id) {
                return "child".equals(id) ? child : null;
            }
        };
        Intent data = new Intent("picked");
        // The result must reach the child found by that id, with the same request code and the
        // same Intent.
        activity.dispatchActivityResult("child", 7, Activity.RESULT_OK, data);
        assertEquals(7, child.requestCode);
        assertSame(data, child.data);
    }
}
