/*
 * Runs the app's main screen: a navigation drawer whose items swap content fragments into one
 * container, plus order-state dialogs driven by a background service. onCreate reads the
 * explorer-mode flag and starts OrderStateService. It sets up the toolbar and drawer toggle, then
 * builds the drawer from the cached user or from a network user lookup. On first creation it posts
 * message 0 so the map screen is shown, and when online it reports the app version and stores the
 * timetable. The service is bound in onStart and stopped and unbound in onStop. Local broadcasts
 * received between onResume and onPause become dialogs through onNewOrderState.
 */
package be.jaltetec.collecto.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.adapter.NavDrawerListAdapter;
import be.jaltetec.collecto.auth.UserAuthStrategyLocator;
import be.jaltetec.collecto.model.NavDrawerItem;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.model.Taxi;
import be.jaltetec.collecto.model.Timetable;
import be.jaltetec.collecto.model.User;
import be.jaltetec.collecto.network.loader.AppVersionLoader;
import be.jaltetec.collecto.network.loader.FindUserLoader;
import be.jaltetec.collecto.network.loader.TimetableLoader;
import be.jaltetec.collecto.network.retrofit.API;
import be.jaltetec.collecto.network.retrofit.response.BaseResponse;
import be.jaltetec.collecto.network.retrofit.response.FindUserResponse;
import be.jaltetec.collecto.network.retrofit.response.TimetableResponse;
import be.jaltetec.collecto.service.OrderStateService;
import be.jaltetec.collecto.ui.dialogFragment.LogInRequirementFragment;
import be.jaltetec.collecto.ui.dialogFragment.OrderFinishedFragment;
import be.jaltetec.collecto.ui.dialogFragment.OrderNoShowFragment;
import be.jaltetec.collecto.ui.dialogFragment.OrderNotServedFragment;
import be.jaltetec.collecto.ui.fragment.FavoriteDestinationFragment;
import be.jaltetec.collecto.ui.fragment.HistoryFragment;
import be.jaltetec.collecto.ui.fragment.HomeMapFragment;
import be.jaltetec.collecto.ui.fragment.OnGoingOrderFragment;
import be.jaltetec.collecto.ui.fragment.SettingsFragment;
import be.jaltetec.collecto.ui.fragment.WebViewFragment;
import be.jaltetec.collecto.util.IdFactory;
import be.jaltetec.collecto.util.InviteFriends;
import be.jaltetec.collecto.util.ManageUser;
import be.jaltetec.collecto.util.NetworkChecking;
import be.jaltetec.collecto.util.OrderManager;
import be.jaltetec.collecto.util.PreferenceUtils;

import java.util.ArrayList;

/**
 * This class is the main activity
 **/
public class HomeActivity extends BaseActivity {

    /**
     * Loader id for the user lookup; makeFindUserLoaderRequest restarts this loader and its
     * callback destroys it once the result arrives.
     */
    private static final int ID_LOADER_USER_FINDER = IdFactory.createId();

    private static final int ID_LOADER_TIMETABLE = IdFactory.createId();

    private static final int ID_LOADER_APP_VERSION = IdFactory.createId();

    /**
     * Fragment tags serve as the fragment tag, the back stack entry name and the value compared
     * with mFragmentTag, so the visible screen is not created twice.
     */
    private static final String TAG_FRAGMENT_HOME = "TAG_FRAGMENT_HOME";

    private static final String TAG_FRAGMENT_ONGOING_ORDER = "TAG_FRAGMENT_ONGOING_ORDER";

    private static final String TAG_FRAGMENT_HISTORY = "TAG_FRAGMENT_HISTORY";

    private static final String TAG_FRAGMENT_FAV_DESTINATION = "TAG_FRAGMENT_FAV_DESTINATION";

    private static final String TAG_PAYMENT_METHODS = "TAG_PAYMENT_METHODS";

    private static final String TAG_FRAGMENT_SETTINGS = "TAG_FRAGMENT_SETTINGS";

    /**
     * Dialog tags name the DialogFragments shown by onNewOrderState and by the explorer-mode click
     * handling.
     */
    private static final String TAG_DIALOG_FRAGMENT_NOT_SERVED = "TAG_DIALOG_FRAGMENT_NOT_SERVED";

    private static final String TAG_DIALOG_FRAGMENT_FINISHED = "TAG_DIALOG_FRAGMENT_FINISHED";

    private static final String TAG_DIALOG_FRAGMENT_NO_SHOW = "TAG_DIALOG_FRAGMENT_NO_SHOW";

    private static final String TAG_DIALOG_FRAGMENT_LOG_IN_REQUIREMENT = "TAG_DIALOG_FRAGMENT_LOG_IN_REQUIREMENT";

    /**
     * Intent extra key carrying the explorer-mode flag; startActivity writes it and onCreate reads
     * it.
     */
    private static final String TAG_IS_EXPLORER_MODE = "TAG_IS_EXPLORER_MODE";

    private static final String TAG_ORDER_ARGS = "TAG_ORDER_ARGS";

    private static final String TAG_TIMETABLE_START = "TAG_TIMETABLE_START";

    private static final String TAG_TIMETABLE_END = "TAG_TIMETABLE_END";

    private DrawerLayout mDrawerLayout;

    private ListView mDrawerList;

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Both titles are set to the activity title in settingDrawer and applied when the drawer opens
     * or closes.
     */
    private CharSequence mDrawerTitle;

    private CharSequence mTitle;

    /**
     * Backing list for the drawer adapter; an item's index is the position the click listener
     * passes on.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;


    /**
     * Evaluated when the instance is constructed; onCreate and the user lookup callbacks overwrite
     * it. displayView reads it only to decide whether to scroll the drawer list.
     */
    private boolean mIsUserLoggedIn = UserAuthStrategyLocator.getUserAuthStrategy().isLoggedIn()
            && (ManageUser.getUser() != null);

    private TextView mUserNameTextView;

    private FragmentManager mFragmentManager;

    /**
     * Tag of the screen last shown by displayView. It is empty before the first screen and after
     * back navigation, so the next selection of any screen creates a fresh fragment.
     */
    private String mFragmentTag = "";

    /**
     * Set when the bound service connects and cleared on disconnect, so it is null before binding
     * completes.
     */
    private OrderStateService mService;

    private boolean mIsExplorerMode;

    /**
     * Non-null only when the activity is recreated from saved state; the initial map screen is
     * then not posted, because the FragmentManager restores the earlier fragments.
     */
    private Bundle mSavedInstanceState;

    /**
     * Created in onCreate; onStart binds with it, which works because onCreate always runs before
     * onStart.
     */
    private Intent orderStateIntent;

    private Toolbar mToolbar;


    /**
     * Launches this screen with the mode flag; NEW_TASK together with CLEAR_TASK clears the
     * existing task so this activity becomes its root, and it allows starting from a non-activity
     * context.
     */
    public static void startActivity(Context context, boolean isExplorerMode) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(TAG_IS_EXPLORER_MODE, isExplorerMode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * In normal mode every position goes straight to displayView. In explorer mode only positions
     * 0 (home) and 5 reach displayView, position 1 opens LoginDigitsActivity, and every other
     * position shows the log-in requirement dialog.
     */
    private class SlideMenuClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mDrawerLayout.closeDrawers();
            // Resets the drawer list to its top after each selection.
            mDrawerList.smoothScrollToPosition(0);
            if (!mIsExplorerMode) {
                displayView(position);
            } else {
                if (position == 0 || position == 5) {
                    displayView(position);
                } else if (position == 1) {
                    startActivity(new Intent(HomeActivity.this, LoginDigitsActivity.class));
                } else {
                    LogInRequirementFragment.newInstance()
                            .show(getSupportFragmentManager(), TAG_DIALOG_FRAGMENT_LOG_IN_REQUIREMENT);
                }
            }
        }
    }

    /**
     * Forwards to the bound service; does nothing until the service connection has delivered it.
     */
    public void resetTimer() {
        if (mService != null) {
            mService.resetTimer();
        }
    }

    /**
     * Handler used to make changes to the UI;
     * - Display map view fragment
     **/
    private final Handler handler = new Handler(new Handler.Callback() {

        // Only what == 0 is acted on, by showing the map screen; every message is reported as
        // handled.
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                displayView(0);
            }
            return true;
        }
    });


    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if it is not running; serviceConnection receives
        // the binder.
        bindService(orderStateIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in the foreground, so order-state broadcasts sent while paused do
        // not reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("TAXI_INTENT_TAG"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mSavedInstanceState = savedInstanceState;
        }
        setContentView(R.layout.activity_home);
        // Defaults to false, meaning normal mode, when the extra is absent.
        mIsExplorerMode = getIntent().getBooleanExtra(TAG_IS_EXPLORER_MODE, false);

        mFragmentManager = getSupportFragmentManager();
        //starting service
        orderStateIntent = new Intent(this, OrderStateService.class);
        // Started explicitly here, in addition to the binding done in onStart.
        startService(orderStateIntent);
        mToolbar = findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; without it no support action bar is configured.
        if (mToolbar != null) {
            final TextView toolBarTitle = findViewById(R.id.toolbar_title);
            setSupportActionBar(mToolbar);
            // remove default title
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // use custom title
            toolBarTitle.setText(R.string.app_name);
            // show the home button on the toolbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        }
        mUserNameTextView = findViewById(R.id.textview_header);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.list_slidermenu);
        navDrawerItems = new ArrayList<NavDrawerItem>();
        // Connects the toolbar home button to the drawer; the same string is used for the open and
        // close descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name,
                R.string.app_name) {

            public void onDrawerClosed(View view) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(mTitle);
                }
                // calling onPrepareOptionsMenu() to show action bar icons
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(mDrawerTitle);
                }
                // calling onPrepareOptionsMenu() to hide action bar icons
                invalidateOptionsMenu();
                // Hides the soft keyboard when the drawer opens, using the focused view's window
                // token; with no focused view there is nothing to hide.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        final ImageView headerImage = findViewById(R.id.image_header_drawer);
        // Tapping the header image behaves like choosing the first item: it closes the drawer and
        // shows the map.
        if (headerImage != null) {
            headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.closeDrawers();
                    mDrawerList.smoothScrollToPosition(0);
                    displayView(0);
                }
            });
        }

        // Normal mode sets up authenticated API calls. A cached user builds the drawer at once;
        // otherwise, when online, the drawer is built after the lookup returns. Offline with no
        // cached user, this path builds no drawer.
        if (!mIsExplorerMode) {
            API.initWithAuthentication();
            if ((ManageUser.getUser() != null)) {
                mIsUserLoggedIn = true;
                settingDrawer();
            } else if (NetworkChecking.isConnected(this)) {
                makeFindUserLoaderRequest();
            }
        } else {
            mIsUserLoggedIn = false;
            settingDrawer();
        }
        // The map screen is posted through the handler, so it is shown after onCreate returns,
        // when the main thread processes the message.
        if (mSavedInstanceState == null) {
            handler.sendEmptyMessage(0);
        }
        // Both requests run only when a connection is available; offline, the stored timetable
        // stays as it was.
        if (NetworkChecking.isConnected(HomeActivity.this)) {
            sendAppVersion();
            makeTimetableLoaderRequest();
        }
    }

    private void sendAppVersion() {
        // initLoader reuses an existing loader with this id instead of starting a new one; the
        // response is ignored.
        getSupportLoaderManager().initLoader(ID_LOADER_APP_VERSION, null, new LoaderManager
                .LoaderCallbacks<BaseResponse>() {
            @Override
            public Loader<BaseResponse> onCreateLoader(int id, Bundle args) {
                return new AppVersionLoader(HomeActivity.this, getAppVersion());
            }

            @Override
            public void onLoadFinished(Loader<BaseResponse> loader, BaseResponse data) {
            }

            @Override
            public void onLoaderReset(Loader<BaseResponse> loader) {
            }
        });
    }

    private void makeFindUserLoaderRequest() {
        // restartLoader discards any earlier loader with this id, so each call starts a new
        // lookup.
        getSupportLoaderManager().restartLoader(ID_LOADER_USER_FINDER, null,
                new LoaderManager.LoaderCallbacks<FindUserResponse>() {
                    @Override
                    public Loader<FindUserResponse> onCreateLoader(int id, Bundle args) {
                        return new FindUserLoader(HomeActivity.this);
                    }

                    @Override
                    public void onLoadFinished(Loader<FindUserResponse> loader, FindUserResponse data) {
                        // A null response or one without a user counts as logged out. The drawer
                        // is built in both cases, then the loader is destroyed so it does not
                        // deliver again.
                        if ((data != null) && (data.getUser() != null)) {
                            manageResponseCase(data);
                        } else {
                            mIsUserLoggedIn = false;
                        }
                        settingDrawer();
                        destroyLoader(ID_LOADER_USER_FINDER);
                    }

                    @Override
                    public void onLoaderReset(Loader<FindUserResponse> loader) {
                    }
                });
    }

    /**
     * Code 0 stores the user, favourite destinations and orders through ManageUser and marks the
     * user logged in; any other code, for example 1, marks the user logged out.
     */
    private void manageResponseCase(FindUserResponse responseBody) {
        switch (responseBody.getCode()) {
            case 0:
                ManageUser.updateUserInfo(responseBody.getUser(), responseBody.getFavoriteDestinationList(),
                        responseBody.getOrders());
                mIsUserLoggedIn = true;
                break;
            case 1:
                mIsUserLoggedIn = false;
                break;
            default:
                mIsUserLoggedIn = false;
                break;
        }
    }

    @NonNull
    private String getAppVersion() {
        // Falls back to "1.0" when the package lookup throws; otherwise it uses the manifest
        // versionName.
        String version = "1.0";
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    private void makeTimetableLoaderRequest() {
        getSupportLoaderManager().restartLoader(ID_LOADER_TIMETABLE, null, new LoaderManager
                .LoaderCallbacks<TimetableResponse>() {
            @Override
            public Loader<TimetableResponse> onCreateLoader(int id, Bundle args) {
                return new TimetableLoader(HomeActivity.this);
            }

            @Override
            public void onLoadFinished(Loader<TimetableResponse> loader, TimetableResponse data) {
                // Destroyed before the checks, so the loader is released even when the response is
                // null or not successful.
                destroyLoader(ID_LOADER_TIMETABLE);
                if (data == null) {
                    return;
                }
                // Only code 0 stores anything; the timetable start and end are saved through
                // PreferenceUtils.
                if (data.getCode() == 0) {
                    Timetable timetable = data.getTimetable();
                    PreferenceUtils.setTimeTableStart(HomeActivity.this, timetable.getStart());
                    PreferenceUtils.setTimeTableEnd(HomeActivity.this, timetable.getEnd());
                }
            }

            @Override
            public void onLoaderReset(Loader<TimetableResponse> loader) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap to open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Maps the taxi's order state string to a dialog by exact match, so case and spacing matter.
     * "FINISHED" passes the order and the taxi number; "NEW" and any unknown state show nothing.
     */
    private void onNewOrderState(Taxi taxi, Order order) {

        switch (taxi.getOrderState()) {
            case "NOT SERVED":
                OrderNotServedFragment.newInstance()
                        .show(getSupportFragmentManager(), TAG_DIALOG_FRAGMENT_NOT_SERVED);
                break;

            case "FINISHED":
                OrderFinishedFragment.newInstance(order, taxi.getNumber())
                        .show(getSupportFragmentManager(), TAG_DIALOG_FRAGMENT_FINISHED);
                break;

            case "NO SHOW":
                OrderNoShowFragment.newInstance().show(getSupportFragmentManager(), TAG_DIALOG_FRAGMENT_NO_SHOW);
                break;

            case "NEW":
            default:
                break;
        }
    }

    /**
     * Positions follow the normal-mode drawer order. Cases 0 to 4 and 6 create a fragment only
     * when the current tag differs, so choosing the visible screen again keeps it. Cases 5 and 7
     * perform an action and create no fragment.
     */
    private void displayView(int position) {
        // update the main content by replacing fragments
        Fragment fragment = null;
        Order order;
        switch (position) {
            case 0:
                if (!mFragmentTag.equals(TAG_FRAGMENT_HOME)) {
                    mFragmentTag = TAG_FRAGMENT_HOME;
                    fragment = HomeMapFragment.newInstance();
                } else {
                    break;
                }
                break;
            case 1:
                if (!mFragmentTag.equals(TAG_FRAGMENT_ONGOING_ORDER)) {
                    mFragmentTag = TAG_FRAGMENT_ONGOING_ORDER;
                    // The ongoing-order screen opens on the nearest of the running orders.
                    order = OrderManager.getNearestOrder(OrderManager.getRunningOrders());
                    fragment = OnGoingOrderFragment.newInstance(order);
                } else {
                    break;
                }
                break;
            case 2:
                if (!mFragmentTag.equals(TAG_FRAGMENT_HISTORY)) {
                    mFragmentTag = TAG_FRAGMENT_HISTORY;
                    fragment = HistoryFragment.newInstance();
                } else {
                    break;
                }
                break;
            case 3:
                if (!mFragmentTag.equals(TAG_FRAGMENT_FAV_DESTINATION)) {
                    mFragmentTag = TAG_FRAGMENT_FAV_DESTINATION;
                    fragment = FavoriteDestinationFragment.newInstance();
                } else {
                    break;
                }
                break;
            case 4:
                if (!mFragmentTag.equals(TAG_PAYMENT_METHODS)) {
                    // The payment page URL is formatted with the cached user's phone number; with
                    // no cached user the tag stays unchanged and nothing is shown.
                    User user = ManageUser.getUser();
                    if (user == null) {
                        break;
                    }
                    mFragmentTag = TAG_PAYMENT_METHODS;
                    String url = getString(R.string.config_payment_methods_web_view_url, user.getPhoneNumber());
                    fragment = WebViewFragment.newInstance(url, getString(R.string.paymentmethod_title));
                } else {
                    break;
                }
                break;
            case 5:
                InviteFriends.onSendMessage(this);
                break;

            case 6:
                //when performing action back, should not re-create fragment again
                if (mFragmentTag.equals(TAG_FRAGMENT_SETTINGS)) {
                    SettingsFragment fr = (SettingsFragment) getSupportFragmentManager()
                            .findFragmentByTag(TAG_FRAGMENT_SETTINGS);
                    fr.reinitializeSettingsView();
                } else {
                    mFragmentTag = TAG_FRAGMENT_SETTINGS;
                    fragment = SettingsFragment.newInstance(mIsExplorerMode);
                    break;
                }
                break;

            case 7:
                // Logout order: sign out through the auth strategy, clear the cached user, open
                // SplashActivity, then finish this activity.
                UserAuthStrategyLocator.getUserAuthStrategy().logout();
                ManageUser.setUser(null);
                startActivity(new Intent(this, SplashActivity.class));
                finish();
                break;
            default:
                break;
        }
        // The new fragment replaces the container content and is pushed onto the back stack under
        // its tag. For example, choosing History from Home leaves two back stack entries with the
        // tag set to TAG_FRAGMENT_HISTORY.
        if (fragment != null) {
            mFragmentManager.beginTransaction().replace(R.id.frame_container, fragment, mFragmentTag)
                    .addToBackStack(mFragmentTag).commit();
            // scroll the drawer list back to the top
            if (mIsUserLoggedIn) {
                mDrawerList.smoothScrollToPosition(0);
            }

        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * Builds the drawer header and items for the current mode: eight items in normal mode and six
     * in explorer mode. The indices must match the positions handled by the click listener and
     * displayView. Items are appended to navDrawerItems, which is not cleared here.
     */
    private void settingDrawer() {
        mTitle = mDrawerTitle = getTitle();
        // nav drawer header text
        if (!mIsExplorerMode) {
            mUserNameTextView.setText((ManageUser.getUser() != null) ? ManageUser.getUser()
                    .getName() : "");
        } else {
            mUserNameTextView.setText(getString(R.string.drawer_explorer));
        }
        // load slide menu items
        String[] navMenuTitles;
        if (!mIsExplorerMode) {
            // Title and icon arrays are chosen by mode and must line up index by index.
            navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items_logged);
        } else {
            navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items_explore);
        }
        // nav drawer icons from resources
        TypedArray navMenuIcons;
        if (!mIsExplorerMode) {
            navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons_logged);
        } else {
            navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons_explore);
        }

        // adding nav drawer items to array
        if (!mIsExplorerMode) {
            // Home
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
            // Order
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1)));
            // History
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1)));
            // Favorite destinations
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1)));
            // Payment methods
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1)));
            // Invite friends
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(5, -1)));
            // Settings
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[6], navMenuIcons.getResourceId(6, -1)));
            // Log Out
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[7], navMenuIcons.getResourceId(7, -1)));
        } else {
            // Home
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
            // Log In
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1)));
            // Explorer positions 2 to 5 reach the click listener's explorer branch: 5 goes to
            // displayView, and 2 to 4 show the log-in requirement dialog.
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1)));
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1)));
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1)));
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(5, -1)));
        }
        // The TypedArray is recycled only after all icon ids have been read from it.
        navMenuIcons.recycle();

        // setting the nav drawer list adapter
        NavDrawerListAdapter adapter = new NavDrawerListAdapter(this, navDrawerItems);
        mDrawerList.setAdapter(adapter);
        // handle clicks on the drawer items
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries a bundle under "TAXI_DATA_ARGS", holding the Taxi under that
            // same key and the Order under "ORDER_DATA_ARGS".
            Bundle bundle = intent.getBundleExtra("TAXI_DATA_ARGS");
            // get all args data
            Taxi taxi = bundle.getParcelable("TAXI_DATA_ARGS");
            Order order = bundle.getParcelable("ORDER_DATA_ARGS");
            onNewOrderState(taxi, order);
        }

    };

    // BEGIN Bind service
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The binder is cast to the service's MyBinder, and this activity is handed to
            // getService, which returns the service instance.
            OrderStateService.MyBinder binder = (OrderStateService.MyBinder) iBinder;
            mService = binder.getService(HomeActivity.this);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };
    // END Bind service

    public OrderStateService getService() {
        return mService;
    }

    ////// TOOLBAR
    @Nullable
    public Toolbar getToolbar() {
        return mToolbar;
    }


    ///////// BACK PRESSED CONTROL
    @Override
    public void onBackPressed() {

        // With more than one entry, the back press goes to the default handler when Home is shown
        // and otherwise pops one entry; the tag is then cleared. With one entry or none, the
        // activity finishes. For example, from Home to History, back pops to the map, and a second
        // back finishes.
        if (mFragmentManager.getBackStackEntryCount() > 1) {
            if (mFragmentTag.equals(TAG_FRAGMENT_HOME)) {
                super.onBackPressed();
                mFragmentTag = "";
            } else {
                mFragmentManager.popBackStack();
                mFragmentTag = "";

            }
        } else {
            finish();
        }
    }

    //////// ON STOP ACTION
    public void onStop() {
        // Stops and unbinds the service. startService runs only in onCreate, so after a later
        // onStart the service is kept alive only by the binding.
        super.onStop();
        // disconnect the connection to service
        stopService(new Intent(this, OrderStateService.class));
        unbindService(serviceConnection);
    }
}
