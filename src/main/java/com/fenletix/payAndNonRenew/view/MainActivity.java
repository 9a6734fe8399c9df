/*
 * Single activity that hosts the navigation graph and bottom navigation bar and publishes app-wide
 * state through public statics. onCreate fills PACKAGE_NAME and APP_VERSION, which GuideWebView
 * reads when building its page context, wires the bottom bar to the nav controller and creates the
 * notification channel. onStart resets the startup flags and the guide-home lock every time the
 * activity becomes visible, and onDestroy removes the content-download notification.
 */
package com.fenletix.payAndNonRenew.view;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.utils.locks.GuideHomeStartupLock;

public class MainActivity extends AppCompatActivity {
    public static final String TAG = MainActivity.class.getSimpleName();
    public static final int DOWNLOADING_CONTENT_NOTIFICATION_ID = 1000;
    public static BottomNavigationView BOTTOM_NAVIGATION;
    public static String PACKAGE_NAME;
    public static String APP_VERSION = "";
    /**
     * Both startup flags are reset to true in every onStart.
     */
    public static boolean NO_CONTENT_STARTUP_TASKS = true;
    public static boolean SANFORD_GUIDE_STARTUP_TASKS = true;
    public static boolean RETURN_HOME_FLAG = true; // Used to determine whether they will be returned to the guide home screen or not
    private NavHostFragment mNavHostFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in effect when the layout is
        // inflated.
        setTheme(R.style.AppTheme_Light);
        super.onCreate(savedInstanceState);
        // A launcher start into a task whose root is another activity finishes this new copy,
        // leaving the existing stack in front.
        if (!isTaskRoot()) {
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.sg_one_activity_main);

        PACKAGE_NAME = getApplicationContext().getPackageName();

        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            // On failure the catch leaves APP_VERSION at its previous value, initially the empty
            // string.
            APP_VERSION = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            // Doesn't throw exception
        }

        // Must be looked up before initBottomNavigation, which returns early when it is null.
        mNavHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        initBottomNavigation();

        createNotificationChannel();
    }


    @Override
    public void onStart() {
        super.onStart();

        NO_CONTENT_STARTUP_TASKS = true;
        SANFORD_GUIDE_STARTUP_TASKS = true;
        // Clears the guide-home lock on every start.
        GuideHomeStartupLock.unlock();
    }


    @Override
    public void onDestroy() {
        // Cancels the notification posted under DOWNLOADING_CONTENT_NOTIFICATION_ID so it does not
        // outlive the activity.
        NotificationManagerCompat.from(getApplication()).cancel(DOWNLOADING_CONTENT_NOTIFICATION_ID);
        super.onDestroy();
    }



    /**
     * Initialize Bottom Navigation
     */
    private void initBottomNavigation() {
        // Assigned before the null check so setBottomNavVisibility works even when no nav host was
        // found.
        BOTTOM_NAVIGATION = findViewById(R.id.bottom_navigation_view);

        if (mNavHostFragment == null) {
            return;
        }
        NavigationUI.setupWithNavController(BOTTOM_NAVIGATION, mNavHostFragment.getNavController());

        // Replaces the selection handling that setupWithNavController installed with the logic
        // below.
        BOTTOM_NAVIGATION.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning to the guide home first pops back to an existing web view or guide menu screen
                // if one is on the back stack; otherwise the selected destination is navigated to afresh.
                try {
                    if (item.getItemId() == R.id.guideHomeFragment && !RETURN_HOME_FLAG &&
                            mNavHostFragment.getNavController().popBackStack(R.id.webViewFragment, false)) {
                        return true;
                    } else if (item.getItemId() == R.id.guideHomeFragment && !RETURN_HOME_FLAG &&
                            mNavHostFragment.getNavController().popBackStack(R.id.guideMenuFragment, false)) {
                        return true;
                    } else {
                        // Any selection that reaches this branch sets the flag false, so the first
                        // home tap navigates afresh and later home taps try the back-stack pops
                        // first.
                        RETURN_HOME_FLAG = false;

                        // Remove all screens and instances above current fragment
                        mNavHostFragment.getNavController().popBackStack(item.getItemId(), true);
                        mNavHostFragment.getNavController().navigate(item.getItemId());
                    }
                    return true;
                } catch (IllegalArgumentException e) {
                    // navigate throws IllegalArgumentException for an id not in the graph;
                    // returning false leaves the item unselected.
                    Log.e(TAG, "Fragment with id: " + item.getItemId() + " was not found in the navigation controller.");
                    return false;
                }
            }
        });
    }


    public static void setBottomNavVisibility(int visibility)
    {
        // Static so other screens can call it without an activity reference; until onCreate
        // assigns the bar, the call does nothing.
        if(BOTTOM_NAVIGATION == null){
            return;
        }
        BOTTOM_NAVIGATION.setVisibility(visibility);
    }


    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "contentDownload";
            String description = "description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Notifications must use the channel id notificationChannel to post to this channel on
            // API 26 and later.
            NotificationChannel channel = new NotificationChannel("notificationChannel", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
