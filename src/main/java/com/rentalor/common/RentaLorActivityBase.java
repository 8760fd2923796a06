/*
 * Base activity that runs full-screen, hosts embedded child activities through a
 * LocalActivityManager, and lets other components show, hide or toggle the action bar and the
 * system bars by broadcast. Each lifecycle callback is forwarded to the manager, and the child
 * states it saves are restored in onCreate under the same key. Full-screen changes are posted to a
 * handler after a short delay and apply only once a view has been set with setFullScreenView.
 */
package com.rentalor.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.rentalor.aexapplibs.R;
import com.rentalor.aexapplibs.appLibsService;
import com.rentalor.devices.tech.SPEC;
import com.rentalor.logger.Log;
import com.rentalor.logger.LogWrapper;
import com.rentalor.logger.MessageOnlyLogFilter;

import java.lang.reflect.Method;

public class RentaLorActivityBase extends AppCompatActivity {
    public final static String TAG = "RentaLorActivityBase";
    protected LocalActivityManager mLocalActivityManager;
    private NotifyReceiver mNotifyReceiver;
    public static String ActionControlBar = "com.rentalor.action.controlbar";
    public static String ActionFullScreen = "com.rentalor.action.fullscreen";
    public appLibsService hwservice;

	static public final int SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED = 8192;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	hwservice = new appLibsService(this);
    	
        super.onCreate(savedInstanceState);
        
        SPEC.loadZip2CityName(this);
        
        // go fullscreen
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// FLAG_FORCE_NOT_FULLSCREEN is cleared first so that it cannot override the fullscreen
		// flag set here.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        mLocalActivityManager = new LocalActivityManager(this, true);
        // Restores child activity states saved by onSaveInstanceState under STATES_KEY; on a fresh
        // start the manager gets null.
        Bundle states = (savedInstanceState != null) ? savedInstanceState
                .getBundle(STATES_KEY) : null;
        mLocalActivityManager.dispatchCreate(states);
		IntentFilter filter = new IntentFilter();

        initializeLogging();
        
		filter.addAction(ActionFullScreen);
		filter.addAction(ActionControlBar);
		mNotifyReceiver = new NotifyReceiver();
		// Registered here for both actions and unregistered in onDestroy, so the receiver lives
		// from create to destroy.
		registerReceiver(mNotifyReceiver, filter);
    }

    public class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For the control-bar action, a missing or "toggle" flag toggles the bar, "show" and
            // "hide" set it, and any other value is ignored.
            if (ActionControlBar.equals(intent.getAction())) {
                String flag = intent.getStringExtra("flag");
                if (flag == null) {
                    ToggleControlBar();
                } else if (flag.equals("show")) {
                    ShowControlBar();
                } else if (flag.equals("hide")) {
                    HideControlBar();
                } else if (flag.equals("toggle")) {
                    ToggleControlBar();
                }
            } else if (ActionFullScreen.equals(intent.getAction())) {
                // For the full-screen action, "show" reveals the system bars and "hide" enters
                // full screen; the bar extra, true by default, decides whether the action bar
                // follows. Example: flag "hide" with bar false only calls EnableFullScreen, which
                // applies after 500 ms.
                String flag = intent.getStringExtra("flag");
                boolean bar = intent.getBooleanExtra("bar", true);
                if (flag == null) {
                    if (bar)
                        ToggleControlBar();
                    ToggleFullScreen();
                } else if (flag.equals("show")) {
                    if (bar)
                        ShowControlBar();
                    DisableFullScreen();
                } else if (flag.equals("hide")) {
                    if (bar)
                        HideControlBar();
                    EnableFullScreen();
                } else if (flag.equals("toggle")) {
                    if (bar)
                        ToggleControlBar();
                    ToggleFullScreen();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLocalActivityManager.dispatchResume();
    }

    private static final String STATES_KEY = "android:states";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves child states under the key that onCreate reads back.
        Bundle state = mLocalActivityManager.saveInstanceState();
        if (state != null) {
            outState.putBundle(STATES_KEY, state);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing tells the manager whether the children are being finished or only paused.
        mLocalActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocalActivityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNotifyReceiver);
        mLocalActivityManager.dispatchDestroy(isFinishing());
    }

    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home (navigation) button asks to quit instead of navigating up.
                showExitDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public Activity getCurrentActivity() {
        return mLocalActivityManager.getCurrentActivity();
    }
    
    public final LocalActivityManager getLocalActivityManager() {
        return mLocalActivityManager;
    }
    
    public void dispatchActivityResult(String who, int requestCode,
                                       int resultCode, Intent data) {
        // A null who, or an id the manager does not know, is ignored, and a reflection failure is
        // only printed.
        if (who != null) {
            Activity act = mLocalActivityManager.getActivity(who);
            if (act != null) {
                // onActivityResult is protected in Activity: deliver the result as ActivityGroup does.
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(act, requestCode, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    public View activityToView(String id, Intent intent) {
        // Asks the manager to start the child under id and returns its decor view, made visible
        // and focusable after its descendants; returns null when the manager gives no window.
        Window w = mLocalActivityManager.startActivity(id, intent);
        View wd =  w != null ? w.getDecorView() : null;
        if (wd != null) {
            wd.setVisibility(View.VISIBLE);
            wd.setFocusableInTouchMode(true);
            ((ViewGroup) wd).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
        return wd;
    }
    
    
    
    public void initializeLogging() {
        // Wraps Android's native log framework.
        LogWrapper logWrapper = new LogWrapper();
        // Using Log, front-end to the logging chain, emulates android.util.log method signatures.
        Log.setLogNode(logWrapper);

        // Filter strips out everything except the message text.
        MessageOnlyLogFilter msgFilter = new MessageOnlyLogFilter();
        logWrapper.setNext(msgFilter);
    }
    
    public void showExitDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.str_ok)
                .setMessage(R.string.str_query_quit)
                .setPositiveButton(R.string.str_quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Quit ends the whole process rather than finishing only this activity;
                        // cancel just dismisses the dialog.
                        System.exit(0);
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();
    }
    public void initActionBar(int resId) {
        Toolbar toolbar = (Toolbar) findViewById(resId);
        setSupportActionBar(toolbar);
        // With no view under resId, no logo or navigation icon is set.
        if (toolbar != null) {
            toolbar.setLogo(R.drawable.rentalor);
            toolbar.setNavigationIcon(R.drawable.back);
        }
    }

	/**
	 * The view whose system UI flags setFullScreen changes; until it is set, full-screen requests
	 * have no effect and mFullScreenDisabled keeps its value.
	 */
	private View mFullScreenView = null;
	/**
	 * Tracks the action bar state as last set by ShowControlBar or HideControlBar, starting
	 * visible.
	 */
	protected boolean mControlBarVisible = true;
	protected static final boolean AUTO_HIDE = true;
	/**
	 * False at start, so the first ToggleFullScreen calls DisableFullScreen.
	 */
	protected boolean mFullScreenDisabled = false;
	protected static final int AUTO_HIDE_DELAY_MILLIS = 3000;

	/**
	 * Delay before the system UI visibility is changed.
	 */
	protected static final int UI_ANIMATION_DELAY = 500;
	/**
	 * Runs the delayed show, hide and control-bar runnables on the looper of the thread that
	 * constructed the activity.
	 */
	protected final Handler mHideHandler = new Handler();
	protected final Runnable mHidePart2Runnable = new Runnable() {
		@SuppressLint("InlinedApi")
		@Override
		public void run() {
			setFullScreen(true);
		}
	};
	protected final Runnable mShowPart2Runnable = new Runnable() {
		@Override
		public void run() {
            setFullScreen(false);
		}
	};
	protected final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			HideControlBar();
		}
	};

	protected void setFullScreenView(View v) {
		mFullScreenView = v;
	}

	protected void setFullScreen(boolean value) {
        if (mFullScreenView == null)
            return;
		// Immersive sticky flags hide the status and navigation bars and hide them again after a
		// swipe briefly reveals them.
		if (value) {
			mFullScreenView
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED);
			mFullScreenDisabled = false;
		} else {
			mFullScreenView
			// Set the content to appear under the system bars so that the
			// content
			// doesn't resize when the system bars hide and show.
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							|  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION			
							);
			mFullScreenDisabled = true;
		}
	}

	public void ToggleFullScreen() {
		if (mFullScreenDisabled) {
            Log.d("Fullscreen", "toggle fullscreen  hide");
			EnableFullScreen();
		} else {
            Log.d("Fullscreen", "toggle fullscreen show");
			DisableFullScreen();
		}
	}

	public void DisableFullScreen() {
		// Cancelling the opposite pending runnable makes the last request within the 500 ms window
		// win: EnableFullScreen and then DisableFullScreen 200 ms later leaves only the show
		// runnable to run.
		mHideHandler.removeCallbacks(mHidePart2Runnable);
		mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
	}

	public void EnableFullScreen() {
		// Delayed removal of status and navigation bar
		mHideHandler.removeCallbacks(mShowPart2Runnable);
		mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
	}

	public void ToggleControlBar() {
		if (mControlBarVisible) {
			HideControlBar();
		} else {
			ShowControlBar();
		}
	}

	public void ShowControlBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.show();
		// The flag changes even when there is no action bar, so ToggleControlBar still alternates.
		mControlBarVisible = true;
	}

	public void HideControlBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.hide();
		mControlBarVisible = false;
	}

	/**
	 * Each call cancels the pending hide, so repeated calls keep pushing the hide back by
	 * delayMillis.
	 */
	public void delayedHide(int delayMillis) {
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

    
    /**
     * Counts clicks that each follow the previous one by at most 350 ms and reports the running
     * count. A null listener leaves the view's click listener unchanged; otherwise any existing
     * one is replaced.
     */
    public static void registerMultClickListener(View view, final OnMultClickListener listener) {
        if (listener == null)
            return;
        view.setOnClickListener(new View.OnClickListener() {
            private long lastClick = 0;
            private int times = 0;
            private static final int DOUBLE_CLICK_TIME = 350;

            @Override
            public void onClick(View v) {
                // The gap is measured from the previous click, not the first: clicks at 0, 200 and
                // 500 ms report 1, 2 and 3, and a click 400 ms later restarts at 1.
                if (SystemClock.uptimeMillis() - lastClick > DOUBLE_CLICK_TIME ) {
                    times = 1;
                    lastClick = SystemClock.uptimeMillis();
                } else {
                    times++;
                    lastClick = SystemClock.uptimeMillis();
                }
                // Returning true resets the count, so the next click reports 1 whatever its
                // timing.
                if (listener.OnMultClick(v, times)) {
                    times = 0;
                    lastClick = 0;
                }
            }
        });
    }

    public void showFragment(int res, DummyContent.DummyItem info) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // If the item's fragment already exists and a back-stack entry named by its id is found,
        // popping to that entry (flag 0 keeps it) shows it again, and the transaction begun above
        // is left uncommitted.
        if ( info.hasView() && fragmentManager.popBackStackImmediate(info.id, 0)) {
            return;
        }
        // Otherwise the container res gets the item's fragment, tagged and pushed onto the back
        // stack under the item id so a later call can find it.
        ft.replace(res, info.getView(), info.id);
        ft.addToBackStack(info.id);
        ft.commit();
    }

}
