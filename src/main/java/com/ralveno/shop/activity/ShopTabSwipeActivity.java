/*
 * Shows the shop as six action-bar tabs over a ViewPager, and fills a local shop database either
 * from a cached JSON file or from a server download before building or refreshing the pager
 * adapter. onCreate picks one of three paths from the "First_time_refresh" preference. On a first
 * run with the cache file present, rows are written in DataWriteAsync. On a first run without it,
 * the shop is downloaded under a progress dialog. On later runs the adapter is built at once and
 * the data is refreshed in the background. Once rows are written, both DataWriteAsync and
 * NetworkRequestCompleteListner mark the first run as done, then either open the detail page for a
 * pack id passed in the launching intent or create and notify the adapter. The page listener and
 * dispatchTouchEvent share mTouchTarget, so a drag that starts on the pager keeps feeding touches
 * straight to the pager.
 */
package com.ralveno.shop.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.commons.asynctask.AsyncTaskCompleteListener;
import com.ralveno.commons.asynctask.NetworkManager;
import com.ralveno.constants.StaticVariables;
import com.ralveno.exceptions.HDException;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.response.ShopEntity;
import com.ralveno.response.ShopEntityWrapper;
import com.ralveno.shop.adapter.TabsPagerAdapter;
import com.ralveno.shop.db.ShopDbPersister;
import com.ralveno.utils.NetworkUtils;

import java.io.File;
import java.text.ParseException;
import java.util.Locale;

/**
 * Main shop screen
 */
@SuppressLint("NewApi")
public class ShopTabSwipeActivity extends FragmentActivity implements
        ActionBar.TabListener {
    private static final  String TAG = "ShopTabSwipeActivity";
    private ViewPager         viewPager;
    private ActionBar         actionBar;
    private TabsPagerAdapter  mAdapter;
    /**
     * The single progress dialog in use. setProgressDialog dismisses any existing one before
     * creating another, so at most one is held.
     */
    private ProgressDialog    pdWait;
    /**
     * Set to the pager when a drag starts from idle, and cleared when scrolling settles or goes
     * idle, or when the pager stops consuming an event. While it is set, dispatchTouchEvent skips
     * normal dispatch.
     */
    private View              mTouchTarget;
    // Tab titles
    private String[] tabs = {
            "Presets", "Camera", "Frames", "Overlay", "Installed", "Artistic"
    };
    /**
     * Pack id from the "packIdIntent" extra. When it is non-null, the activity opens that pack's
     * detail page and finishes once the data is written, instead of showing the tabs.
     */
    private String intentPackId;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The display size is stored in StaticVariables here, in onResume and after returning from
        // the detail page, so it tracks the current display, for example after a rotation.
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        StaticVariables.screenWidth = metrics.widthPixels;
        StaticVariables.screenHeight = metrics.heightPixels;

        // Android requires requestWindowFeature to be called before setContentView and throws if
        // content is already set.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_main_shop);

        // Extras are null when the activity is launched without any, and intentPackId then stays
        // null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intentPackId = extras.getString("packIdIntent");
        }
        viewPager = (ViewPager) findViewById(R.id.pager);

        actionBar = getActionBar();

        actionBar.setHomeButtonEnabled(false);

        // Tab navigation mode is needed for the tabs added below to be shown as tabs.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Adding Tabs
        for (String tab_name : tabs) {
            // Each tab's listener is this activity, so picking a tab moves the pager through
            // onTabSelected, while the page listener selects the matching tab when the pager
            // moves; each keeps the other in step.
            actionBar.addTab(actionBar.newTab().setText(tab_name)
                    .setTabListener(this));
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Holds the last reported scroll state, so a change can be judged by where it came
                // from.
                private int mPreviousState = ViewPager.SCROLL_STATE_IDLE;

                @Override
                public void onPageSelected(int position) {
                    actionBar.setSelectedNavigationItem(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
    
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Only a drag that begins from idle hands touches to the pager. Leaving any
                    // non-idle state for idle or settling clears it. For example, IDLE to DRAGGING
                    // sets the target, DRAGGING to SETTLING clears it, and SETTLING to IDLE clears
                    // it again with no effect.
                    if (mPreviousState == ViewPager.SCROLL_STATE_IDLE) {
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            mTouchTarget = viewPager;
                        }
                    } else if (state == ViewPager.SCROLL_STATE_IDLE
                            || state == ViewPager.SCROLL_STATE_SETTLING) {
                        mTouchTarget = null;
                    }
                    mPreviousState = state;
                }
            });

        // The flag reads "YES" until it is first written, and it is set to "NO" only after rows
        // have been persisted.
        SharedPreferences refresh_pref = getSharedPreferences(
                "Shared_pref_online", Context.MODE_PRIVATE);
        String first_time_refresh = refresh_pref.getString(
                "First_time_refresh", "YES");

        // The cache path is taken only when it is a first run and the cache file exists; a first
        // run without the file falls through to the download branch.
        if (first_time_refresh.equals("YES") && 
                new File(getApplicationContext().getCacheDir() + "/shop-details-cached.txt").exists()) {
            // This dialog is dismissed by DataWriteAsync.onPostExecute, and only when the write
            // succeeds.
            setProgressDialog(true,
                    "Preparing Shop for first time, will take few seconds..");
            try {
                JsonParser<ShopEntityWrapper> parser = new JsonParser<ShopEntityWrapper>();
                ShopEntityWrapper response = parser.DeSerialize(
                        getApplicationContext().getCacheDir()
                                + "/shop-details-cached.txt",
                        ShopEntityWrapper.class);
                // The cached file is parsed and then turned back into JSON because PersistRows
                // takes a JSON string, the same form as the server response.
                // The adapter is not created yet. onPostExecute creates it once the rows are
                // written, so the tabs never open on an empty database.
                new DataWriteAsync().execute(new Gson().toJson(response));
            }
            catch (HDException e) {
                e.printStackTrace();
                // An unreadable cache file is passed over: the shop is downloaded as on a first
                // run without it, under the dialog already shown.
                new NetworkManager(null, "get", new NetworkRequestCompleteListner(), null)
                        .execute(NetworkUtils.addParameter(NetworkUtils.addParameter(
                                StaticVariables.SHOP_REFRESH_URL, "country", getCountryCode()),
                                "language", getLanguageCode()));
            }
        } else if (first_time_refresh.equals("YES")) {
            Log.i(TAG, "This is first time refresh");
            // The query carries the default locale's country and language; for a device set to
            // en_US these are "US" and "en".
            String serverurl = NetworkUtils.addParameter(
                    StaticVariables.SHOP_REFRESH_URL, "country",
                    getCountryCode());
            serverurl = NetworkUtils.addParameter(serverurl, "language",
                    getLanguageCode());

            // The dialog stays up until NetworkRequestCompleteListner gets a response.
            setProgressDialog(true, "connecting...");
            new NetworkManager(null, "get", new NetworkRequestCompleteListner(),
                    null).execute(serverurl);
        }
        else {
            Log.i(TAG, "Doing a refresh anyway");
            // On later runs the adapter is built at once over the rows from earlier runs. The
            // download then refreshes them with no dialog, and the listener notifies the adapter.
            mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(mAdapter);
            String serverurl = NetworkUtils.addParameter(
                    StaticVariables.SHOP_REFRESH_URL, "country",
                    getCountryCode());
            serverurl = NetworkUtils.addParameter(serverurl, "language",
                    getLanguageCode());
  
            new NetworkManager(null, "get", new NetworkRequestCompleteListner(),
                    null).execute(serverurl);
        }
    }

    /**
     * Get the user's Country
     */
    private String getCountryCode() {
        // Locale.getCountry returns an empty string when the default locale has no country.
        return Locale.getDefault().getCountry();
    }

    /**
     * Get the user's Language
     */
    private String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();

        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        StaticVariables.screenWidth = metrics.widthPixels;
        StaticVariables.screenHeight = metrics.heightPixels;

    }


    @SuppressLint("NewApi")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While mTouchTarget is set, each event goes straight to its onTouchEvent, skipping child
        // views. As soon as it returns false the target is dropped, and later events pass through
        // the normal dispatch again.
        boolean retVal;

        if (mTouchTarget != null) {
            retVal = mTouchTarget.onTouchEvent(event);

            if (!retVal) {
                mTouchTarget = null;
            }
        } else {
            retVal = super.dispatchTouchEvent(event);
        }

        return retVal;
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * The tab's index is used directly as the pager's page index.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // on tab selected
        // show respected fragment view
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * Clicking a list row opens the Detail page
     */
    public void OnRowClicked(String packId, ShopEntity shopEntity) {
        // The entity travels as a Serializable under the key "entity", the same key used when a
        // detail page is opened from an intent pack id. Request code 1 brings control back to
        // onActivityResult.
        Intent detailIntent = new Intent(getApplicationContext(),
                DetailPackActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("entity", shopEntity);
        detailIntent.putExtras(b);
        startActivityForResult(detailIntent, 1);
    }

    /**
     * Once back, get the metrics and notify the adapter to refresh the View
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request and result code, refreshing the display size and the adapter each
        // time.
        super.onActivityResult(requestCode, resultCode, data);
       
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        StaticVariables.screenWidth = metrics.widthPixels;
        StaticVariables.screenHeight = metrics.heightPixels;
        // Makes the pager rebuild its pages from the current data.
        mAdapter.notifyDataSetChanged();
       
    }

    /**
     * With b true, any open dialog is replaced by a new cancelable one showing message. With b
     * false the dialog is dismissed and message is ignored, as with the "null" passed in
     * onPostExecute.
     */
    private void setProgressDialog(boolean b, String message) {
        if (b) {
            if (pdWait != null) {
                pdWait.dismiss();
                pdWait = null;
            }
            pdWait = new ProgressDialog(this);
            pdWait.setMessage(message);
            pdWait.setCancelable(true);
            // Showing a dialog can throw when the activity's window is no longer valid; the
            // failure is ignored and pdWait still holds the dialog.
            try {
                pdWait.show();
            }
            catch (Exception e) {
                // ignore
            }
        }
        else {
            if (pdWait != null) {
                pdWait.dismiss();
                pdWait = null;
            }
        }
    }

    /**
     * Writes a JSON shop response into the database off the main thread. It returns null on
     * success or "error" if PersistRows throws any of the four caught exceptions, and
     * onPostExecute acts only on null.
     */
    class DataWriteAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... jsonResponse) {
            String retVal = null;
            try {
                // Only the first argument is read; execute is called here with a single JSON
                // string.
                new ShopDbPersister(getApplicationContext())
                        .PersistRows(jsonResponse[0]);
            }
            catch (RemoteException e) {
                e.printStackTrace();
                retVal = "error";
            }
            catch (ParseException e) {
                e.printStackTrace();
                retVal = "error";
            }
            catch (OperationApplicationException e) {
                e.printStackTrace();
                retVal = "error";
            }
            catch (HDException e) {
                e.printStackTrace();
                retVal = "error";
            }
            return retVal;
        }

        @Override
        protected void onPostExecute(String result) {
            // On success the dialog is dismissed and the first run is marked done, so the cache
            // path is not taken again.
            if (null == result) {

                setProgressDialog(false, "null");
                SharedPreferences settings = getSharedPreferences(
                        "Shared_pref_online", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("First_time_refresh", "NO");
                editor.apply();

                // If a pack id was passed in, open
                // the detail page of that pack
                if (intentPackId != null) {
                    Intent intent = new Intent(getApplicationContext(),
                            DetailPackActivity.class);
                    final ShopDbPersister dbPersister = new ShopDbPersister(
                            getApplicationContext());
                    ShopEntity entity = dbPersister
                            .getShopEntity(intentPackId);

                    intent.putExtra("entity", entity);
                    startActivityForResult(intent, 1);
                    // Finishing removes the shop from the back stack, so leaving the detail page
                    // does not return here.
                    finish();
                }
                else {
                    // The adapter is still null on the cache path, because onCreate holds off
                    // creating it until the rows exist.
                    if (mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                    }
                    else {
                        Log.i(TAG, "mAdapter was null after Writing data");
                        mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

        }
    }
    

    /**
     * Callback to get the Shop details
     * Actually a listener which listens for the response
     * from the {@link NetworkManager} Async Task
     *
     */
    public class NetworkRequestCompleteListner implements
    AsyncTaskCompleteListener<String> {
        /**
         * Called with the downloaded body. A null response shows a connection error and closes the
         * dialog. An empty string takes neither branch, so nothing is written and any dialog stays
         * open.
         */
        @Override
        public void onTaskComplete(String response) {
            try {

                if (response == null) {
                    // null displays a toast message data connect_error.
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.connect_error), Toast.LENGTH_LONG)
                            .show();
                    setProgressDialog(false, "");
                }
                else if (response.isEmpty() == false) {
                    SharedPreferences refresh_pref = getSharedPreferences(
                            "Shared_pref_online", Context.MODE_PRIVATE);
                    final ShopDbPersister dbPersister = new ShopDbPersister(
                            getApplicationContext());
                    // Rows are written before the dialog is dismissed and the first run is marked
                    // done, so a failed write leaves the flag at "YES".
                    dbPersister.PersistRows(response);
                    setProgressDialog(false, "");
                    String first_time_refresh = refresh_pref.getString(
                            "First_time_refresh", "YES");
                    // The flag is written only while it still reads "YES", so later refreshes
                    // leave it alone.
                    if (first_time_refresh.equals("YES")) {
                        SharedPreferences.Editor editor = refresh_pref.edit();
                        editor.putString("First_time_refresh", "NO");
                        editor.apply();
                    }
                    // If a pack id was passed in, open
                    // the detail page of that pack
                    if (intentPackId != null) {
                        Intent intent = new Intent(getApplicationContext(),
                                        DetailPackActivity.class);
                        ShopDbPersister dbPersisters = new ShopDbPersister(
                                getApplicationContext());
                        ShopEntity entity = dbPersisters.getShopEntity(intentPackId);
                        intent.putExtra("entity", entity);
                        startActivityForResult(intent, 1);
                        finish();
                    }
                    else {

                        // On later runs the adapter already exists from onCreate and is only
                        // notified; the first-run download path creates it here.
                        if(mAdapter==null) {
                            mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
                            viewPager.setAdapter(mAdapter);
                        }
                        mAdapter.notifyDataSetChanged();
                    } 
                }
            }
            catch (Exception e) {
                // Any exception, including one from PersistRows, is printed and swallowed, leaving
                // the dialog and the flag as they were.
                e.printStackTrace();
            }

        }
    }
}
