/*
 * Shows a shop screen of overlay packs and returns a downloaded item's file path to the calling
 * activity. The screen has a tray of pack icons, a cover image and a two-column grid of the
 * selected pack's items. On start it reads a cached JSON response from the cache directory. If
 * there is no cache file, it fetches the list from the server behind a progress dialog. With
 * cached data on screen, it fetches again when the stored refresh time is more than 15 minutes
 * old. Each good reply is cached, sorted and passed to InflateDynamicTray, and tapping a grid item
 * checks compatibility and then downloads that item.
 */
package com.ralveno.shop.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.commons.asynctask.AsyncTaskCompleteListener;
import com.ralveno.commons.asynctask.FileDownloadManager;
import com.ralveno.commons.asynctask.NetworkManager;
import com.ralveno.constants.StaticVariables;
import com.ralveno.customview.CustomAlertDialogNew;
import com.ralveno.customview.CustomDialog;
import com.ralveno.exceptions.HDException;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.response.DynamicOverlay;
import com.ralveno.response.DynamicOverlayResponse;
import com.ralveno.shop.adapter.DynamicOverlayAdapter;
import com.ralveno.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.http.ParseException;

public class DynamicOverlayActivity extends FragmentActivity {
    private static final String TAG = "DynamicOverlayActicity";
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;
    DynamicOverlayAdapter dynamicGridAdapter;
    CustomDialog pdConnecting;
    CustomAlertDialogNew customAlertDialog;
    ProgressDialog pdDownload;
    ImageView coverImageView;
    DisplayMetrics displayMetrics;
    SharedPreferences onlinePref;
    /**
     * Display size in pixels, read again in onCreate and onResume and used to size the tray, the
     * cover and the dialogs.
     */
    int screenWidth,screenHeight;
    /**
     * The overlay list now on screen, set from the cache file in onCreate or by
     * InflateDynamicTray; while it is null, connection alerts close the screen because there is
     * nothing else to show.
     */
    DynamicOverlayResponse parentResponse;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_overlay);

        // The disk cache for pack images is capped at 30 * 1024 * 1024 = 31,457,280 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).diskCacheSize(30 * 1024 * 1024)
                .build();
        displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Copied into StaticVariables so other code, such as the dialog sizing in
        // showCustomAlertDialog, reads the same dimensions.
        StaticVariables.screenWidth = screenWidth;
        StaticVariables.screenHeight = screenHeight;


        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();

        displayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.spinner_small)
                .showImageOnFail(R.drawable.error_small)
                .resetViewBeforeLoading(true).build();
        RelativeLayout parent_layout = (RelativeLayout) findViewById(R.id.dynamicoverlay_parentContainer);
        parent_layout.setBackgroundColor(0xfff5f5f5);

        GridView gridView = (GridView) findViewById(R.id.overlay_gridview);
        gridView.setNumColumns(2);

        // The same cache path is read here and written by NetworkRequestCompleteListner, so the
        // two strings must stay equal.
        File serialFile = new File(getApplicationContext().getCacheDir() + "/overlay-data-cached.txt");
        if(!serialFile.exists()) {

            Log.i(TAG,"No cached dynamic Overlay file found, Starting contatctinng network for update");
            String url = StaticVariables.SHOP_DYNAMIC_OVERLAY_URL;
                // This dialog stays up until NetworkRequestCompleteListner dismisses it; while it
                // is set, the timed refresh below is skipped.
                setProgressDialog(true, "Fetching Overlay Details");

                new NetworkManager(
                        null,
                        "get",
                        new NetworkRequestCompleteListner(), null)
                        .execute(url);
        }else
        {//data is available from cached file.Just display it and check for updates
            try {
                Log.i(TAG,"Cached dynamic Overlay found");
                // Cached packs are sorted by sortOrder, just as server data is; a parse failure
                // leaves parentResponse null and the tray empty.
                parentResponse =  new JsonParser<DynamicOverlayResponse>().DeSerialize(getApplicationContext().getCacheDir() + "/overlay-data-cached.txt", DynamicOverlayResponse.class);
                Collections.sort(parentResponse.getDynamicOverlayList(), new SortPacks());

            } catch (HDException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Error while Parsing Dynamic Response Object", Toast.LENGTH_SHORT).show();
            }
        }


		/*INFLATE TRAY ITEMS*/

        dynamicGridAdapter = new DynamicOverlayAdapter(
                getApplicationContext());
        dynamicGridAdapter.setScreenWidth(screenWidth,screenHeight);

        GridView gridview = (GridView) findViewById(R.id.overlay_gridview);
        gridView.setNumColumns(2);
        gridview.setAdapter(dynamicGridAdapter);

        // Only cached data can be shown at this point; on the network path the tray is filled
        // later from the callback.
        if(parentResponse != null)
        {
            InflateDynamicTray(parentResponse);
        }

        // pdConnecting is set only when no cache file was found and the first fetch is already
        // running, so this timed refresh runs only when cached data was loaded.
        if(pdConnecting == null){
            //contacting the server at interval of 15 minutes
            onlinePref = getSharedPreferences("Shared_pref_online", Context.MODE_PRIVATE);
            long currentTime = System.currentTimeMillis();
            long lastRefreshTime = onlinePref.getLong(
                    "lastDynamicRefreshTime", 0);

            // 15 * 60 * 1000 = 900,000 ms; a missing preference reads as 0, so the first check
            // passes. The refresh URL also carries the registered email, or none, and the device
            // language.
            if(currentTime-lastRefreshTime > 15*60*1000){
                String email = onlinePref.getString("RegisteredEmail", "none");
                String url = NetworkUtils.addParameter(StaticVariables.SHOP_DYNAMIC_OVERLAY_URL, "email", email);
                // add language code as parameter for returning data in associate language
                url = NetworkUtils.addParameter(url, "language",getLanguageCode());
                new NetworkManager(
                        null,
                        "get",
                        new NetworkRequestCompleteListner(), null)
                        .execute(url);
            }
        }

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes the results of the pack currently selected in the adapter,
                // which is the pack whose items the grid shows.
                downloadDynamicItem(position);
            }
        });
    }


    @Override
    public void onBackPressed() {

        // Going back still returns RESULT_OK, but with an empty tempOverlayItem, so the caller
        // gets no file path.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("tempOverlayItem","");

        setResult(RESULT_OK, returnIntent);
        finish();

        super.onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reads the size again each time the screen comes back to the foreground, so the shared
        // copy stays current.
        displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        StaticVariables.screenWidth = screenWidth;
        StaticVariables.screenHeight = screenHeight;
    }

    /**
     * Compatibility is the pack's minimum version code as a string: with a compatibility of 42 and
     * a versionCode of 40, 42 > 40 marks the pack incompatible, and an update dialog is shown
     * instead of a download. If the package lookup fails, the pack counts as compatible.
     */
    private void downloadDynamicItem(int position) {
        boolean compatible = true;
         try {
             //Check for compatibility before downloading

             PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
             int currentVersion = pInfo.versionCode;
             if(Integer.parseInt(dynamicGridAdapter.getPackDetails().getCompatibility()) > currentVersion)
                compatible = false;

         }catch (PackageManager.NameNotFoundException e) {
             e.printStackTrace();
             Log.i(TAG,"Error in checking compatibility");
         }
        if(!compatible){
            // Any connecting dialog is closed before the update prompt appears.
            setProgressDialog(false,"null");
            CustomAlertDialogNew.AlertInterface updateDialogCallback = new CustomAlertDialogNew.AlertInterface() {
                @Override
                public void onOKPressed() {
                    if (customAlertDialog != null)
                        customAlertDialog.dismiss();


                    // OK opens the app's store page; Cancel only closes the dialog.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ralveno.camera.photoeditor.paid"));

                    startActivity(browserIntent);
                }

                @Override
                public void onCancelPressed() {

                }
            };
            // titleLeftDrawableRes 0 means no icon beside the title.
            showCustomAlertDialog("Update", "Cancel", "Update", "This pack is not compatible with current Version. Update the Application now?", updateDialogCallback, true, 0);
        }
        else {
            // The download dialog is kept in pdDownload so onDestroy can dismiss it if the screen
            // closes during a download.
            pdDownload = new ProgressDialog(this);
            pdDownload.setMessage("Downloading file. Please wait...");
            pdDownload.setCancelable(true);
            FileDownloadManager fileDownloadAsync = new FileDownloadManager(new ItemDownloadListner(), getCacheDir().getAbsolutePath(), pdDownload, getApplicationContext(), this);
            String fileName = dynamicGridAdapter.getPackDetails().getResults().get(position).getResultName();
            // The name from the server is checked before it is used as a path, so a name that
            // resolves outside the cache directory is reported as a download error and nothing is
            // fetched.
            if (!isInsideCacheDir("/" + fileName)) {
                alert(getString(R.string.downloading_error), true);
                return;
            }
            fileDownloadAsync.setFileName("/" + fileName);
            String tempDownloadAddress =  dynamicGridAdapter.getPackDetails().getResults().get(position).getResultUrl();
            fileDownloadAsync.execute(tempDownloadAddress);
        }
    }


    /**
     * Both paths are made canonical, which resolves .. and symbolic links, and the target must lie
     * under the base plus a separator. With a cache directory /data/c, /a.zip gives /data/c/a.zip
     * and passes, while /../a.zip gives /data/a.zip and fails, as does /../cx giving /data/cx. Any
     * IOException counts as outside.
     */
    private boolean isInsideCacheDir(String relativeName) {
        try {
            String base = getCacheDir().getCanonicalPath();
            String target = new File(getCacheDir(), relativeName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private String getLanguageCode(){
        // The default locale's ISO language code, sent so the server can return data in that
        // language.
        return Locale.getDefault().getLanguage();
    }


    /**
     * Rebuilds the tray from resp and selects its first pack. Callers must clear the tray's old
     * icons first, since this only adds views.
     */
    private void InflateDynamicTray(DynamicOverlayResponse resp) {
        // Stores the shown response so later connection failures know there is data on screen.
        parentResponse = resp;
        RelativeLayout coverContainer = (RelativeLayout) findViewById(R.id.overlay_cover_container);
        // The cover height is screenWidth / 2.25, so on a 1080-pixel-wide screen the cover is 480
        // pixels tall.
        RelativeLayout.LayoutParams overlay_cover_containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int)(screenWidth/2.25f));
        coverContainer.setLayoutParams(overlay_cover_containerParams);

        LinearLayout quickEditScrollView = (LinearLayout) findViewById(R.id.overlay_scrollView_linearLayout);
        quickEditScrollView.setBackgroundColor(0xffe5e5e5);
        // Each icon is a square with a side of screenWidth / 6, side margins of screenWidth / 35
        // and top and bottom margins of screenWidth / 70. At 1080 pixels these are 180, 30 and 15
        // after integer division, and all icons share this one params object.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                screenWidth/6,
                screenWidth/6);
        params.setMargins(screenWidth/35, screenWidth/70, screenWidth/35, screenWidth/70);
        // Icons are added in list order, which is sortOrder order when the caller sorted first.
        for (DynamicOverlay dynamicPack : resp.getDynamicOverlayList()) {
            ImageView image = new ImageView(getApplicationContext());
            image.setLayoutParams(params);
            String imageUrl = dynamicPack.getIcon();
            imageLoader
                    .displayImage(imageUrl,
                            image, displayOptions);

            setupDynamicPackClickListener(image, dynamicPack);

            quickEditScrollView.addView(image);
        }

        coverImageView = (ImageView) findViewById(R.id.overlay_cover);
        // An empty list selects no pack: no cover and an empty grid.
        DynamicOverlay first = resp.getDynamicOverlayList().isEmpty() ? null : resp.getDynamicOverlayList().get(0);
        String imageUrl =  first == null ? null : first.getCover();
        imageLoader
                .displayImage(imageUrl,
                        coverImageView, displayOptions);
        // The grid then shows the first pack's items, the same pack whose cover was just loaded.
        dynamicGridAdapter.setPackDetails(first);
        dynamicGridAdapter.notifyDataSetChanged();
    }

    /**
     * Each icon holds its own pack, so a tap switches the cover and grid to that pack without
     * rebuilding the tray.
     */
    private void setupDynamicPackClickListener(ImageView image,
                                         final DynamicOverlay packDetails) {
        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                coverImageView = (ImageView) findViewById(R.id.overlay_cover);
                String imageUrl = packDetails.getCover();
                imageLoader
                        .displayImage(imageUrl,
                                coverImageView, displayOptions);
                dynamicGridAdapter.setPackDetails(packDetails);
                dynamicGridAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * true replaces any showing dialog with a new one carrying message. false dismisses it and
     * clears pdConnecting, which onCreate reads to skip the timed refresh. Closing when no dialog
     * is showing does nothing.
     */
    private void setProgressDialog(boolean stateMode, String message) {
        if (stateMode) {
            if (pdConnecting != null && pdConnecting.isShowing()) {
                pdConnecting.dismiss();
                pdConnecting = null;
            }
            pdConnecting = new CustomDialog(this);
            pdConnecting.setScreenDimens(screenWidth, screenHeight);
            pdConnecting.setMessage(message);
            pdConnecting.setCancelable(true);
            pdConnecting.show();
        } else {
            if (pdConnecting != null && pdConnecting.isShowing()) {
                pdConnecting.dismiss();
                pdConnecting = null;
            }
        }
    }


    /**
     * Gets the downloaded file's path from FileDownloadManager, and null means the download
     * failed.
     */
    public class ItemDownloadListner implements AsyncTaskCompleteListener<String> {
        public ItemDownloadListner(){}
        @Override
        public void onTaskComplete(String filePath) {
            try{
                if (filePath == null) {
                    // This alert closes the screen with RESULT_CANCELED once OK is pressed.
                    alert(
                            getString(R.string.downloading_error), true);
                    return;

                }
                else
                {
                    Intent returnIntent = new Intent();
                    // The caller reads the path from tempOverlayItem, the same key that
                    // onBackPressed fills with an empty string.
                    returnIntent.putExtra("tempOverlayItem",filePath);

                    setResult(RESULT_OK,returnIntent);
                    Log.i("Downloaded Address",filePath);
                    finish();
                }
            }catch(ParseException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Orders packs by their sortOrder strings read as numbers, lowest first: "1" against "3" gives
     * 1 - 3 = -2, so the first pack comes first. If either value is null, the pair compares as
     * equal; a value that is not a number makes Integer.parseInt throw NumberFormatException.
     */
    public class SortPacks implements Comparator<DynamicOverlay> {
        @Override
        public int compare(DynamicOverlay pack1, DynamicOverlay pack2) {
            if((pack1.getSortOrder() != null) && (pack2.getSortOrder() != null))
                return Integer.parseInt(pack1.getSortOrder()) - Integer.parseInt(pack2.getSortOrder());
            else
                return 0;
        }
    }

    /**
     * Handles both the first fetch and the timed refresh, so it begins by closing any connecting
     * dialog.
     */
    public class NetworkRequestCompleteListner implements AsyncTaskCompleteListener<String> {
        public NetworkRequestCompleteListner() {
        }

        @Override
        public void onTaskComplete(String result) {
            setProgressDialog(false, null);
            try {
                if (result != null) {
                    try {
                        DynamicOverlayResponse resp = new Gson().fromJson(result, DynamicOverlayResponse.class);
                        // An empty reply, or one that parses but has no overlay list, is treated
                        // like a lost connection, and the cached file is left as it was.
                        if (resp == null || resp.getDynamicOverlayList() == null) {
                            alert("Unable to connect to internet", parentResponse == null);
                        } else {
                            //serialise data to the  file
                            JsonParser<DynamicOverlayResponse> parser = new JsonParser<DynamicOverlayResponse>();
                            // The reply is cached before display so the next start can show it; if
                            // Serialize throws HDException, the tray keeps its old content and a
                            // toast is shown.
                            parser.Serialize(resp, getApplicationContext().getCacheDir() + "/overlay-data-cached.txt");
                            LinearLayout trayScrollView = (LinearLayout) findViewById(R.id.overlay_scrollView_linearLayout);
                            // Old icons are removed first because InflateDynamicTray only adds
                            // views.
                            trayScrollView.removeAllViews();
                            Collections.sort(resp.getDynamicOverlayList(), new SortPacks());
                            InflateDynamicTray(resp);
                        }
                    } catch (IllegalStateException e) {

                    } catch (JsonSyntaxException e) {

                    }
                } else {
                    try {
                        // The screen closes only when it has no cached overlays to show.
                        alert("Problem Connecting to internet.", parentResponse == null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (HDException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "error while Parsing data", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * With finishTag true, pressing OK closes the screen with RESULT_CANCELED; with false, the
     * dialog only informs. Any exception while the dialog is being shown is discarded.
     */
    void alert(String message, final boolean finishTag) {
        try{
            AlertDialog.Builder bld = new AlertDialog.Builder(this);
            bld.setMessage(message);
            bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(finishTag) {
                        setResult(RESULT_CANCELED);
                        DynamicOverlayActivity.this.finish();
                    }
                }
            });
            bld.create().show();
        } catch (Exception e){

        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs belong to this activity's window, so they are dismissed before it is
        // destroyed.
        setProgressDialog(false, null);
        if (pdDownload!=null && pdDownload.isShowing())
            pdDownload.dismiss();
        super.onDestroy();
    }



    /**
     * okString and cancelString label the buttons. A non-zero titleLeftDrawableRes is a drawable resource
     * id.
     */
    private void showCustomAlertDialog(String okString, String cancelString, String title, String message, CustomAlertDialogNew.AlertInterface mCallback, boolean needCancelButton, int titleLeftDrawableRes) {
        // Kept in customAlertDialog so the update callback can dismiss it when OK is pressed.
        customAlertDialog = new CustomAlertDialogNew(this, R.style.Theme_Custom_Dialog);
        customAlertDialog.setCancelable(true);
        customAlertDialog.setCancelButtonVisibility(needCancelButton);
        customAlertDialog.setCanceledOnTouchOutside(true);
        customAlertDialog.setOkString(okString);
        customAlertDialog.setCancelString(cancelString);
        customAlertDialog.setBgResource(R.drawable.rate_us_shape);
        // Sized from the StaticVariables copy of the screen size, which onCreate and onResume keep
        // current.
        customAlertDialog.setScreenWidth(StaticVariables.screenWidth);
        customAlertDialog.setScreenHeight(StaticVariables.screenHeight);
        customAlertDialog.setAlertTitle(title);
        customAlertDialog.setMessage(message);
        customAlertDialog.setmCallback(mCallback);
        // a non-zero value is a drawable resource shown left of the title
        if (titleLeftDrawableRes != 0){
            Drawable indicator = getApplicationContext().getResources().getDrawable(titleLeftDrawableRes);
            // The title icon is drawn in a fixed 25 by 25 pixel box.
            indicator.setBounds(0,0,25,25);
            customAlertDialog.setTitleLeftDrawable(indicator);
        }


        customAlertDialog.show();
    }

}
