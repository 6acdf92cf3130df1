/*
 * Shows one shop pack received in the starting intent: its title, description, cover, a tray of
 * thumbnails that each switch a larger result preview, and a single buy button. The button either
 * uninstalls an installed pack or runs InitiateBuyAsync, which checks the network, the system
 * download provider and the app version before queuing a free pack's zip or prompting for an
 * update. A second path handles coins: in-app billing setup, inventory query, purchase and
 * consumption through mHelper, and profile responses parsed with Gson and cached in the cache
 * directory. Rewarded video callbacks set videoCompleted and hand off to a main-thread Handler.
 * The activity's fields are shared across these paths, and one wait dialog (pdWait) is reused
 * throughout.
 */
package com.ralveno.shop.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralveno.billing.IabHelper;
import com.ralveno.billing.IabResult;
import com.ralveno.billing.Inventory;
import com.ralveno.billing.Purchase;
import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.commons.asynctask.AsyncTaskCompleteListener;
import com.ralveno.commons.asynctask.DownloadWithNotifier;
import com.ralveno.commons.asynctask.FileDownloadManager;
import com.ralveno.commons.asynctask.NetworkManager;
import com.ralveno.constants.StaticVariables;
import com.ralveno.customview.CustomAlertDialogNew;
import com.ralveno.customview.CustomAlertDialogNew.AlertInterface;
import com.ralveno.dialog.FreeCoinsDialog;
import com.ralveno.exceptions.HDException;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.response.BaseResponse;
import com.ralveno.response.CoinUpdateResponse;
import com.ralveno.response.ShopEntity;
import com.ralveno.response.ShopResultDetail;
import com.ralveno.response.ShopThumbnailDetail;
import com.ralveno.shop.db.ShopDbPersister;
import com.ralveno.shop.response.ProfileObject;
import com.ralveno.shop.response.ProfileResponse;
import com.ralveno.utils.DownloadUtils;
import com.ralveno.utils.FileUtils;
import com.ralveno.utils.NetworkUtils;
import com.ralveno.utils.ShopUtils;
import com.ralveno.utils.StringUtils;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.RandomUtils;
import org.apache.http.ParseException;

public class DetailPackActivity extends Activity {

    private final String TAG = "ShopEffectActivity";
    ImageView resultImageView;
    private TextView selectedTextView;
    private LinearLayout thumbnailsTray;
    private ShopEntity entityDetail;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions, displayOptionsTray;
    String thumbnailName;
    Button buyButton, discoverButton;
    /**
     * pdWait is the single reusable wait dialog managed only through setProgressDialog. pdDownload
     * is rebuilt on each call to downloadAndInstall.
     */
    ProgressDialog pdWait, pdDownload;
    ProfileResponse profile;
    ImageView coverImageView;
    String currentPackId;
    SharedPreferences onlinePref;
    CustomAlertDialogNew customAlertDialog;
    /**
     * Starts empty and is replaced with ShopUtils.getSkuList() each time initiateCoinPurchase
     * runs. The inventory listener walks it in order.
     */
    List<String> skuList = new ArrayList<String>();
    /**
     * Null until initiateCoinPurchase creates it. The billing callbacks return early while it is
     * null.
     */
    IabHelper mHelper;
    /**
     * Set by initiateBuy just before a purchase flow starts, and compared later by
     * verifyDeveloperPayload. That check therefore needs initiateBuy to have run first on this
     * same instance.
     */
    String payload;
    final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Set by the video listener only after a fully watched ad. It is cleared in onAdEnd once the
     * handler has been signalled, and again when a purchase profile update completes.
     */
    private boolean videoCompleted = false;
    final String app_id = "YOUR_VUNGLE_APP_ID";
    AdConfig overrideConfig;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.preset_detail_activity );

        // Screen size is written to shared static fields that inflateViews and
        // showCustomAlertDialog read. onResume and onActivityResult refresh them so they stay
        // current when this screen comes back.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
        Display display = wm.getDefaultDisplay();
        display.getMetrics( displaymetrics );
        
        StaticVariables.screenWidth = displaymetrics.widthPixels;
        StaticVariables.screenHeight = displaymetrics.heightPixels;

        int sHeight = StaticVariables.screenHeight;
        int sWidth = StaticVariables.screenWidth;

        // The starting intent must carry the pack as a Serializable extra under the key "entity".
        // Everything below reads from it.
        Bundle b = getIntent().getExtras();
        entityDetail = (ShopEntity) b.getSerializable( "entity" );

        currentPackId = entityDetail.getPackId();

        // The ad SDK is initialised and given the listener here, before WatchVideo can call
        // playAd.
        vunglePub.init(this, app_id);
        vunglePub.setEventListener(vungleListener);

        // The ImageLoader singleton is initialised with a default configuration. This must happen
        // before any displayImage call, including those made inside inflateViews.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder( getApplicationContext() ).build();
        ImageLoader.getInstance().init( config );
        imageLoader = ImageLoader.getInstance();

        // Two option sets are kept: large spinner and error images for the cover and result
        // previews, and small ones for tray thumbnails. Both cache downloads on disk.
        displayOptions = new DisplayImageOptions.Builder().cacheOnDisk( true )
                .showImageOnLoading( R.drawable.spinner_big )
                .showImageOnFail( R.drawable.error_big )
                .build();
        displayOptionsTray = new DisplayImageOptions.Builder().cacheOnDisk( true )
                .showImageOnLoading( R.drawable.spinner_small )
                .showImageOnFail( R.drawable.error_small )
                .build();

        if ( entityDetail != null ) {

            // Sizes are fractions of the screen. On a 1080x1920 display the title is 810x192, the
            // buy button 270x96 with margins of 1080/63 = 17, and the white backing 1080x810, a
            // 4:3 box below the title container.
            RelativeLayout.LayoutParams layoutParamTitle = new RelativeLayout.LayoutParams( ( sWidth * 3 ) / 4, sHeight / 10 );
            int marginSmall = sWidth / 63;
            layoutParamTitle.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
            TextView titleView = (TextView) findViewById( R.id.title_effect );
            titleView.setLayoutParams( layoutParamTitle );
            titleView.setText( entityDetail.getTitle() );

            RelativeLayout.LayoutParams layoutParambuy = new RelativeLayout.LayoutParams( sWidth / 4, sHeight / 20 );
            layoutParambuy.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
            layoutParambuy.addRule( RelativeLayout.RIGHT_OF, R.id.title_effect );
            layoutParambuy.addRule( RelativeLayout.CENTER_VERTICAL );
            layoutParambuy.setMargins( marginSmall, marginSmall, marginSmall, marginSmall );
            Button buyView = (Button) findViewById( R.id.buy_effect );
            buyView.setLayoutParams( layoutParambuy );

            RelativeLayout.LayoutParams layoutParamimg = new RelativeLayout.LayoutParams( sWidth, sWidth * 3 / 4 );
            layoutParamimg.addRule( RelativeLayout.BELOW, R.id.title_container );
            ImageView whiteBack = (ImageView) findViewById( R.id.white_back );
            whiteBack.setBackgroundColor( Color.WHITE );
            whiteBack.setLayoutParams( layoutParamimg );

            int thumbSize = sHeight / 8;

            TextView description = (TextView) findViewById( R.id.description_effect );
            description.setText( entityDetail.getDescription() );

            thumbnailsTray = (LinearLayout) findViewById( R.id.presetsTray );

            boolean isFrame = entityDetail.getType().equalsIgnoreCase( "Frames" );
            // Building the tray also selects the first thumbnail, so the result preview and a
            // highlighted label are shown as soon as the screen opens.
            inflateViews( thumbnailsTray, entityDetail );

            coverImageView = (ImageView) findViewById( R.id.cover_effect );
            String coverUrl = entityDetail.getCover();
            imageLoader.displayImage( coverUrl, coverImageView, displayOptions );

            ImageView revertToCover = (ImageView) findViewById( R.id.revert_to_cover );
            // While a finger is down the result image is made fully transparent, and lifting the
            // finger restores full opacity. Returning true on ACTION_DOWN is what lets the view
            // receive the later ACTION_UP.
            revertToCover.setOnTouchListener( new View.OnTouchListener() {
                public boolean onTouch( View v, MotionEvent event ) {
                    boolean ret = false;
                    switch ( event.getAction() ) {
                    case MotionEvent.ACTION_DOWN:
                        ( (ImageView) findViewById( R.id.result_effect ) ).setAlpha( (float) 0.0 );
                        ret = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        ( (ImageView) findViewById( R.id.result_effect ) ).setAlpha( (float) 1.0 );
                        ret = true;
                        break;
                    }
                    return ret;
                }
            } );
        }

        // The label follows pack state. An installed flag of "YES" gives "UnInstall", a price of
        // "0" gives "Download", and any other price such as "50" gives "50 coins". The click
        // handler uses the same installed test to pick its action.
        buyButton = (Button) findViewById( R.id.buy_effect );
        if ( entityDetail.getInstalled().equalsIgnoreCase( "YES" ) ) {
            buyButton.setText( "UnInstall" );
        } else if ( entityDetail.getPrice().equalsIgnoreCase( "0" ) ) {
            buyButton.setText( "Download" );
        } else {
            buyButton.setText( entityDetail.getPrice() + " " + "coins" );
        }
        buyButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The button is disabled at once so a second tap cannot start a second uninstall
                // or buy task. Each branch below re-enables it.
                buyButton.setClickable( false );
                buyButton.setEnabled( false );
                if ( entityDetail.getInstalled().equalsIgnoreCase( "YES" ) ) {
                    // A null return from unInstall means success: the user sees a toast and the
                    // screen closes. Any other value is an error text shown in an alert.
                    String str = FileUtils.unInstall( entityDetail.getPackId(), getApplicationContext(), true );
                    if ( str == null ) {
                        
                        Toast.makeText( getApplicationContext(), "UnInstallFinished", Toast.LENGTH_LONG ).show();
                        finish();
                        buyButton.setClickable( true );
                        buyButton.setEnabled( true );
                    } else {
                        alert( str );
                        buyButton.setClickable( true );
                        buyButton.setEnabled( true );
                    }
                } else {
                    // Buying and downloading are handed to InitiateBuyAsync, whose onPreExecute
                    // re-enables this button while its non-cancelable wait dialog covers the
                    // screen.
                    new InitiateBuyAsync().execute();
                }
            }
        } );

    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
        Display display = wm.getDefaultDisplay();
        display.getMetrics( displaymetrics );
        StaticVariables.screenWidth = displaymetrics.widthPixels;
        StaticVariables.screenHeight = displaymetrics.heightPixels;
        // Billing results arrive here after launchPurchaseFlow, with request code 1. The helper
        // consumes the ones it recognises, and only the rest go to the default handling.
        if ( !mHelper.handleActivityResult( requestCode, resultCode, data ) ) {
            super.onActivityResult( requestCode, resultCode, data );
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pause the SDK
        vunglePub.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
        Display display = wm.getDefaultDisplay();
        display.getMetrics( displaymetrics );
        StaticVariables.screenWidth = displaymetrics.widthPixels;
        StaticVariables.screenHeight = displaymetrics.heightPixels;

        // resume the SDK
        vunglePub.onResume();
    }

    /**
     * Only the label colour marks the selection: the new label turns dark red (163,0,6), and the
     * previously selected one is reset to black. The image argument is not used.
     */
    public void toggleSelection( ImageView v, TextView tv ) {
        tv.setTextColor( Color.argb( 255, 163, 0, 6 ) );
        if ( selectedTextView != null ) {
            selectedTextView.setTextColor( Color.BLACK );
        }
        selectedTextView = tv;
    }

    /* OnClick Functions */

    public void WatchVideo() {
        // Plays an ad only when the "videoAd" preference reads "available", which
        // onCachedAdAvailable writes. A missing preference defaults to "notAvailable" and shows
        // the no-video alert.
        onlinePref = getSharedPreferences( "Shared_pref_online", MODE_PRIVATE );
        String videoReady = onlinePref.getString( "videoAd", "notAvailable" );
        if ( videoReady.equals( "available" ) ) {
            vunglePub.playAd( overrideConfig );
        } else {
            alert( getString( R.string.no_video_available ) );
        }
    }

    public void OnClickDiscover( View v ) {
        Toast.makeText( getApplicationContext(), "This Feature is comming Soon! Stay with us to be the first to use.", Toast.LENGTH_SHORT ).show();
    }

    /* Helper Functions */

    private void inflateViews( ViewGroup layout, ShopEntity entityDetail ) {

        boolean isFrameSelected = false;

        // Each thumbnail gets a square cell one eighth of the screen height. At height 1920 that
        // is 240x240, split into a 240x210 image at the top and a 240x30 label at the bottom.
        for ( ShopThumbnailDetail thumb : entityDetail.getThumbnails() ) {

            int scrH = StaticVariables.screenHeight;
            RelativeLayout cell = new RelativeLayout( getApplicationContext() );
            RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams( scrH / 8, scrH / 8 );
            cell.setLayoutParams( cellParams );

            RelativeLayout.LayoutParams layoutParamImage = new RelativeLayout.LayoutParams( scrH / 8, scrH / 8 - 30 );
            layoutParamImage.addRule( RelativeLayout.ALIGN_PARENT_TOP );
            ImageView photo = new ImageView( getApplicationContext() );
            photo.setLayoutParams( layoutParamImage );
            // The tag keeps the thumbnail name, which ChangeResult later matches against result
            // names.
            photo.setTag( thumb.getThumbnailName() );

            // Declared final so the image's click listener can pass this cell's label to
            // toggleSelection.
            final TextView tv = new TextView( getApplicationContext() );
            photo.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    ChangeResult( v );
                    toggleSelection( (ImageView) v, tv );
                }

            } );

            String tText = StringUtils.getFileName( thumb.getThumbnailName() );
            tv.setText( tText );
            tv.setGravity( Gravity.CENTER );
            tv.setTextColor( getResources().getColor( R.color.iconColor ) );
            tv.setTextSize( 10 );
            RelativeLayout.LayoutParams layoutParamstv = new RelativeLayout.LayoutParams( scrH / 8, 30 );
            layoutParamstv.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
            tv.setLayoutParams( layoutParamstv );

            cell.addView( tv );
            cell.addView( photo );
            layout.addView( cell );

            // Only the first thumbnail in the list is auto-selected. The flag stops later
            // iterations from overriding it.
            if ( !isFrameSelected ) {
                ChangeResult( photo );
                toggleSelection( photo, tv );
                isFrameSelected = true;
            }

            String thumbURL = thumb.getThumbnailUrl();
            imageLoader.displayImage( thumbURL, photo, displayOptionsTray );
        }
    }

    /**
     * Finds the first result whose file name equals, case-insensitively, the file name of the
     * tapped view's tag, after both pass through StringUtils.getFileName, and loads its URL into
     * the result preview. If nothing matches, the preview keeps its current image.
     */
    private void ChangeResult( View v ) {

        String resultUrl = null;
        for ( ShopResultDetail resultDetail : entityDetail.getResults() ) {

            if ( StringUtils.getFileName( resultDetail.getResultName() ).equalsIgnoreCase( StringUtils.getFileName( (String) v.getTag() ) ) ) {
                resultUrl = resultDetail.getResultUrl();
                break;
            }
        }
        if ( resultUrl != null ) {
            resultImageView = (ImageView) findViewById( R.id.result_effect );
            imageLoader.displayImage( resultUrl, resultImageView, displayOptions );
        }
    }

    /**
     * Returns "update" when the pack needs a newer app version and "Error" if the app's own
     * package info cannot be read. Otherwise it returns null after either queuing a free pack or
     * showing a toast for a paid one.
     */
    private String initiatePackBuy() {
        try {
            int currentVersion;
            PackageInfo pInfo = null;
            pInfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
            currentVersion = pInfo.versionCode;

            // The pack's compatibility string is compared as an integer with the installed
            // versionCode. For example, compatibility "12" against versionCode 10 returns "update"
            // before anything is downloaded.
            if ( Integer.parseInt( entityDetail.getCompatibility() ) > currentVersion ) {

                return "update";
            }

        } catch ( NameNotFoundException e ) {

            e.printStackTrace();
            return "Error";

        }

        if ( entityDetail.getPrice().equalsIgnoreCase( "0" ) ) {

            // The final pack URL is the shop base URL plus the pack path, with a type=finalPack
            // query parameter added.
            String downloadURL = StaticVariables.getShopBaseUrl() + entityDetail.getPackFinal();
            downloadURL = NetworkUtils.addParameter( downloadURL, "type", "finalPack" );

            // Any previous copy of the pack is removed and the database marks it as installing
            // before the download is queued. Database failures are only logged, and the download
            // still proceeds.
            FileUtils.unInstall( currentPackId, getApplicationContext(), false );

            try {
                new ShopDbPersister( getApplicationContext() ).UpdateInstallingStatus( entityDetail.getPackId() );
            } catch ( RemoteException e ) {
                e.printStackTrace();
            } catch ( OperationApplicationException e ) {
                e.printStackTrace();
            }

            // The system download manager gets a file URI in external cache, named after the pack
            // id, for example <cache>/<packId>.zip.
            String filePath = "file://" + getApplicationContext().getExternalCacheDir() + "/";           
            DownloadUtils.downloadViaManager( downloadURL , entityDetail.getTitle(), filePath + entityDetail.getPackId() + ".zip", getApplicationContext(), entityDetail );

        } else {

            // Paid packs are not bought on this path: the user only gets a toast asking for an
            // update.
            try {
                Toast.makeText( getApplicationContext(), "Please Update to buy Premium Packs", Toast.LENGTH_SHORT ).show();

            } catch ( Exception e ) {
                e.printStackTrace();
                alert( "error while profile parsing." );
            }
        }

        return null;
    }

    /**
     * Runs a FileDownloadManager with a non-cancelable horizontal progress dialog scaled 0 to 100,
     * saving into internal cache. Install is enabled, and the end is reported to
     * DownloadFinishedListner.
     */
    private void downloadAndInstall( String downloadUrl ) {

        pdDownload = new ProgressDialog( this );
        pdDownload.setMessage( "Downloading file. Please wait..." );
        pdDownload.setIndeterminate( false );
        pdDownload.setMax( 100 );
        pdDownload.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
        pdDownload.setCancelable( false );
        pdDownload.setProgressDrawable( getResources().getDrawable( R.drawable.dialog_progress ) );

        FileDownloadManager downloadTask;
        downloadTask = new FileDownloadManager( new DownloadFinishedListner(), getApplicationContext().getCacheDir() + "/", pdDownload,
                getApplicationContext(), this );

        downloadTask.setInstall( true );

        downloadTask.execute( downloadUrl );

    }

    /**
     * Notification id for the most recent background download. It is redrawn for each download.
     */
    int downloadId = 1;

    private void downloadAndNotifyAndInstall( String downloadUrl ) {
        NotificationManager mNotifyManager =
                (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( this );
        mBuilder.setContentTitle( entityDetail.getTitle() + " - Ralveno" )
                .setContentText( "Download in progress" )
                .setSmallIcon( R.drawable.notification_icon );

        // RandomUtils.nextInt(1, 100) excludes the upper bound, so the id falls in 1..99. It is
        // passed along with the manager and builder so the download task can post progress under
        // it.
        downloadId = RandomUtils.nextInt( 1, 100 );
        DownloadWithNotifier downloadTask;
        downloadTask = new DownloadWithNotifier( new DownloadFinishedListner(), getApplicationContext().getCacheDir() + "/",
                mNotifyManager, mBuilder, downloadId, entityDetail.getPackId(), getApplicationContext() );

        downloadTask.setInstall( true );

        downloadTask.execute( downloadUrl );
    }

    void alert( String message ) {
        android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder( this );
        bld.setMessage( message );
        bld.setCancelable( false );
        // Only this exact text gets an OK button that closes the screen. ProfileUpdatedListner
        // passes the same literal, so the two strings must stay identical.
        if ( message.equals( "This will be downloaded in background." ) ) {
            bld.setNeutralButton( "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    finish();
                }

            } );
        } else {
            bld.setNeutralButton( "OK", null );
        }
        bld.create().show();
    }

    /**
     * Keeps at most one wait dialog. Turning it on dismisses any existing one before showing a
     * new, non-cancelable one, and turning it off ignores the message. Exceptions from showing or
     * dismissing are printed and swallowed.
     */
    private void setProgressDialog( boolean onOFF, String message ) {
        try {

            if ( onOFF ) {
                if ( pdWait != null ) {
                    pdWait.dismiss();
                    pdWait = null;
                }
                pdWait = new ProgressDialog( this );
                pdWait.setMessage( message );
                pdWait.setCancelable( false );
                pdWait.show();
            } else {
                if ( pdWait != null ) {
                    pdWait.dismiss();
                    pdWait = null;
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    /**
     * The balance is compared with the cost inclusively. A balance of 50 against a cost of 50 gets
     * the purchase dialog, and 40 against 50 gets the buy-coins dialog. The method always returns
     * false.
     */
    public boolean showConfirmationDialog( ProfileObject profile, int costCoins ) {
        if ( profile.getCoinBalance() >= costCoins ) {
            SufficientBalanceDialog sufficientDialog = new SufficientBalanceDialog( this, costCoins );
            sufficientDialog.getWindow().setBackgroundDrawableResource( android.R.color.transparent );
            sufficientDialog.show();
        } else {
            InSufficientBalanceDialog insufficientDialog = new InSufficientBalanceDialog( this, costCoins );
            insufficientDialog.getWindow().setBackgroundDrawableResource( android.R.color.transparent );
            insufficientDialog.show();
        }
        return false;
    }

    /**
     * Confirmation dialog shown when the balance covers the cost. Its window background is set
     * transparent by the caller before show.
     */
    public class SufficientBalanceDialog extends Dialog implements android.view.View.OnClickListener {

        public Activity parent;
        public Dialog d;
        public Button buy;
        TextView tv;
        int coins;

        public SufficientBalanceDialog( Activity parent, int coins ) {
            super( parent );
            this.parent = parent;
            this.coins = coins;
        }

        @Override
        protected void onCreate( Bundle savedInstanceState ) {
            super.onCreate( savedInstanceState );
            requestWindowFeature( Window.FEATURE_NO_TITLE );
            setContentView( R.layout.dialog_purchase_sufficient_balance );
            buy = (Button) findViewById( R.id.dialog_sufficient_balance_purchase_button );
            tv = (TextView) findViewById( R.id.dialog_sufficient_balance_text );
            tv.setText( "This Pack costs" + coins + "coins" );
            buy.setOnClickListener( this );
        }

        /**
         * Tapping buy puts up the activity's wait dialog and closes this one.
         */
        @Override
        public void onClick( View v ) {
            setProgressDialog( true, "Please wait while we update profile." );
            dismiss();
        }

    }

    /**
     * Shown when the balance is short. It offers either a billing coin purchase or the free coins
     * dialog.
     */
    public class InSufficientBalanceDialog extends Dialog implements android.view.View.OnClickListener {

        public Activity parent;
        public Dialog d;
        public Button buyCoins, freeCoins;
        TextView tv1, tv2;
        int coins;

        public InSufficientBalanceDialog( Activity parent, int coins ) {
            super( parent );
            this.parent = parent;
            this.coins = coins;
        }

        @Override
        protected void onCreate( Bundle savedInstanceState ) {
            super.onCreate( savedInstanceState );
            requestWindowFeature( Window.FEATURE_NO_TITLE );
            setContentView( R.layout.dialog_purchase_insufficient_balance );
            buyCoins = (Button) findViewById( R.id.dialog_insufficient_balance_coinpurchase_button1 );
            freeCoins = (Button) findViewById( R.id.dialog_insufficient_balance_coinpurchase_button2 );
            tv1 = (TextView) findViewById( R.id.dialog_insufficient_balance_text1 );
            tv1.setText( "This Pack costs" + coins + "coins" );
            tv2 = (TextView) findViewById( R.id.dialog_insufficient_balance_text2 );
            // Reads the activity's profile field, so a parsed ProfileResponse must already be
            // stored there before this dialog is shown.
            tv2.setText( "You have " + profile.getProfile().getCoinBalance() + "coins" );
            buyCoins.setOnClickListener( this );
            freeCoins.setOnClickListener( this );
        }

        @Override
        public void onClick( View v ) {
            // Each button closes this dialog after starting its action. The first starts billing
            // setup through initiateCoinPurchase, and the second opens FreeCoinsDialog on the
            // activity.
            switch ( v.getId() ) {
            case R.id.dialog_insufficient_balance_coinpurchase_button1:
                initiateCoinPurchase();
                dismiss();
                break;
            case R.id.dialog_insufficient_balance_coinpurchase_button2:
                new FreeCoinsDialog( DetailPackActivity.this, getApplicationContext() ).show();
                dismiss();
                break;
            default:
                break;
            }
        }

    }

    /**
     * Receives the profile JSON fetched after registration. A null response means the request
     * failed and shows a connection alert; otherwise the profile is stored and the pack buy is
     * retried.
     */
    public class ProfileRecievedListner implements AsyncTaskCompleteListener<String> {

        @Override
        public void onTaskComplete( String responseJson ) {

            setProgressDialog( false, null );
            if ( responseJson != null ) {
                try {
                    // The parsed profile replaces the activity's profile field, which the
                    // insufficient-balance dialog reads later.
                    profile = new Gson().fromJson( responseJson, ProfileResponse.class );

                    JsonParser<ProfileResponse> parser = new JsonParser<ProfileResponse>();
                    // The profile is cached to profile-data-cached.txt in internal cache.
                    // ProfileUpdatedForPurchaseListner and ProfileUpdatedListner write the same
                    // file.
                    parser.Serialize( profile, getApplicationContext().getCacheDir() + "/profile-data-cached.txt" );
                    initiatePackBuy();
                } catch ( JsonSyntaxException e ) {
                    e.printStackTrace();
                } catch ( HDException e ) {
                    e.printStackTrace();
                    Toast.makeText( getApplicationContext(), "error while Parsing data", Toast.LENGTH_SHORT ).show();
                }
            } else
                try {
                    alert( "Problem Connecting internet." );
                } catch ( ParseException e ) {
                    e.printStackTrace();
                }
        }

    }

    /**
     * Handles the profile returned after a coin-balance change. Null or empty responses only
     * dismiss the wait dialog.
     */
    public class ProfileUpdatedForPurchaseListner implements AsyncTaskCompleteListener<String> {

        @Override
        public void onTaskComplete( String profileResponse ) {
            setProgressDialog( false, null );
            // Cleared here so a finished video cannot credit coins twice.
            videoCompleted = false;
            try {
                if ( profileResponse != null && !profileResponse.isEmpty() ) {
                    profile = new Gson().fromJson( profileResponse, ProfileResponse.class );
                    // A status code of "202" is treated as a failed update. Any other code is
                    // accepted, cached and reported with the new balance.
                    if ( profile.getStatusCode().equalsIgnoreCase( "202" ) ) {
                        alert( "Error occured while updating your profile" );
                    } else {
                        JsonParser<ProfileResponse> parser = new JsonParser<ProfileResponse>();
                        parser.Serialize( profile, getApplicationContext().getCacheDir() + "/profile-data-cached.txt" );
                        alert( "You have updated your coin balance to " + profile.getProfile().getCoinBalance() );
                    }
                }

            } catch ( JsonSyntaxException e ) {
                e.printStackTrace();
            } catch ( HDException e ) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reports the end of a pack download started by downloadAndInstall or
     * downloadAndNotifyAndInstall: null means it failed, otherwise it holds the installed file's
     * path. The toasts use the application context, as this screen may be finished by then.
     */
    public class DownloadFinishedListner implements AsyncTaskCompleteListener<String> {

        @Override
        public void onTaskComplete( String filePath ) {
            setProgressDialog( false, null );
            if ( filePath == null ) {
                Toast.makeText( getApplicationContext(), getString( R.string.downloading_error ), Toast.LENGTH_LONG ).show();
            } else {
                Toast.makeText( getApplicationContext(), entityDetail.getTitle() + " installed", Toast.LENGTH_SHORT ).show();
            }
        }

    }

    public class CoinsUpdatedListner implements AsyncTaskCompleteListener<String> {

        @Override
        public void onTaskComplete( String jsonResponse ) {

            try {
                if ( jsonResponse != null && !jsonResponse.isEmpty() ) {
                    CoinUpdateResponse updateResponse = new Gson().fromJson( jsonResponse, CoinUpdateResponse.class );
                    if ( updateResponse.getStatusCode().equalsIgnoreCase( "202" ) ) {

                    } else {

                    }
                }
            } catch ( JsonSyntaxException e ) {
                e.printStackTrace();
            }

        }

    }

    /**
     * After a successful profile update, starts the pack's background download with notifications
     * and caches the new profile. A "202" status only shows an error.
     */
    public class ProfileUpdatedListner implements AsyncTaskCompleteListener<String> {

        @Override
        public void onTaskComplete( String profileResponse ) {
            setProgressDialog( false, "" );
            try {
                if ( profileResponse != null && !profileResponse.isEmpty() ) {
                    profile = new Gson().fromJson( profileResponse, ProfileResponse.class );
                    if ( profile.getStatusCode().equalsIgnoreCase( "202" ) ) {
                        alert( "Error occured while updating your profile" );
                    } else {

                        // The URL is built the same way as in initiatePackBuy, and the old pack
                        // files are removed before the new download starts.
                        String downloadURL = StaticVariables.getShopBaseUrl() + entityDetail.getPackFinal();
                        downloadURL = NetworkUtils.addParameter( downloadURL, "type", "finalPack" );

                        FileUtils.unInstall( currentPackId, getApplicationContext(), false );

                        downloadAndNotifyAndInstall( downloadURL );

                        // This alert's OK closes the screen. The download was already started
                        // above and reports to DownloadFinishedListner.
                        alert( "This will be downloaded in background." );
                        JsonParser<ProfileResponse> parser = new JsonParser<ProfileResponse>();
                        parser.Serialize( profile, getApplicationContext().getCacheDir() + "/profile-data-cached.txt" );
                    }
                }

            } catch ( JsonSyntaxException e ) {
                e.printStackTrace();
            } catch ( HDException e ) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Handles the registration reply. A null response shows an error, status "201" records the
     * registration and fetches the profile, and any other status does nothing.
     */
    public class AppRegisteredListner implements AsyncTaskCompleteListener<String> {

        @Override
        public void onTaskComplete( String jsonResponse ) {
            try {
                if ( jsonResponse == null ) {
                    alert( "Error while connecting.." );
                    return;
                }
                BaseResponse baseResponse;
                baseResponse = new Gson().fromJson( jsonResponse, BaseResponse.class );
                if ( baseResponse.getStatusCode().equalsIgnoreCase( "201" ) ) {

                    SharedPreferences onlinePref = getSharedPreferences( "Shared_pref_online", MODE_PRIVATE );
                    SharedPreferences.Editor editor = onlinePref.edit();
                    editor.putBoolean( "IsRegistered", true );
                    editor.apply();

                    setProgressDialog( true, "Fetching profile..." );

                    // The profile is looked up by the stored RegisteredEmail. If none was saved,
                    // the literal "none" is sent as the id.
                    String email = onlinePref.getString( "RegisteredEmail", "none" );

                    String finalURL = NetworkUtils.addParameter( StaticVariables.SHOP_PROFILE_URL, "id", email );

                    new NetworkManager( null, "get", new ProfileRecievedListner(), null ).execute( finalURL );

                }
            } catch ( JsonSyntaxException e1 ) {
                e1.printStackTrace();
            }

        }

    }

    /**
     * A fresh 8-character payload is stored for each purchase and attached to it, so the purchase
     * callback can check that the returned purchase belongs to this flow. Request code 1 is what
     * onActivityResult forwards to the helper.
     */
    public void initiateBuy( String skuId ) {

        payload = StringUtils.generateRandomString( 8 );

        mHelper.launchPurchaseFlow( this, skuId, 1, mPurchaseFinishedListener, payload );

    }

    /**
     * Compares the purchase's developer payload with the one stored by initiateBuy.
     */
    boolean verifyDeveloperPayload( Purchase p ) {
        String payloads = p.getDeveloperPayload();

        return this.payload.equals( payloads );
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Dismisses the setup wait dialog. On success, it consumes the first SKU in skuList order
        // that the inventory still owns, one item per query.
        public void onQueryInventoryFinished( IabResult result, Inventory inventory ) {

            setProgressDialog( false, null );

            if ( mHelper == null )
                return;

            // Is it a failure?
            if ( result.isFailure() ) {
                alert( "Failed to query inventory: " + result );
                return;
            }

            // consume the first previously bought item that is still owned
            for ( String lSkuStr : skuList ) {
                Purchase purchase = inventory.getPurchase( lSkuStr );
                if ( purchase != null ) {
                    setProgressDialog( true, "consuming previously brought item..." );
                    mHelper.consumeAsync( inventory.getPurchase( lSkuStr ), mConsumeFinishedListener );
                    break;
                }
            }

        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // On success, a new wait dialog is shown; on failure the billing result text is shown in
        // an alert.
        public void onConsumeFinished( Purchase purchase, IabResult result ) {

            setProgressDialog( false, null );

            if ( mHelper == null )
                return;

            if ( result.isSuccess() ) {

                setProgressDialog( true, getString( R.string.please_wait ) );

            } else {

                alert( "Error while consuming: " + result );
            }

        }
    };

    // Callback for when the purchase flow has concluded
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        
        // Checks in order: helper still present, purchase succeeded, payload matches. Only a
        // purchase that passes all three is consumed, which allows the same SKU to be bought
        // again.
        public void onIabPurchaseFinished( IabResult result, Purchase purchase ) {
           
            if ( mHelper == null ) {

                Toast.makeText( getApplicationContext(), "mHelper has been disposed off", Toast.LENGTH_LONG ).show();
                return;
            }
            
            if ( result.isFailure() ) {
                alert( "Error purchasing: " + result );
                return;
            }

            if ( !verifyDeveloperPayload( purchase ) ) {

                alert( "Error purchasing. Authenticity verification failed." );
                return;

            } else {

                setProgressDialog( true, "Consuming..." );
                mHelper.consumeAsync( purchase, mConsumeFinishedListener );
            }

        }
    };

    /**
     * Each call builds a new IabHelper with the public key and starts setup asynchronously. Only
     * after setup succeeds does it query the inventory for skuList, including item details.
     */
    private void initiateCoinPurchase() {

        skuList = ShopUtils.getSkuList();

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        mHelper = new IabHelper( this, base64EncodedPublicKey );

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging( true );

        // start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup( new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished( IabResult result ) {

                if ( !result.isSuccess() ) {
                    // Oh noes, there was a problem.
                    alert( "Problem setting up in-app billing: " + result );
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if ( mHelper == null )
                    return;

                // The wait dialog stays up until mGotInventoryListener dismisses it.
                setProgressDialog( true, getString( R.string.please_wait ) );
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                mHelper.queryInventoryAsync( true, skuList, mGotInventoryListener );
            }
        } );
    }

    public void RevertToCover( View v ) {

    }

    /**
     * Runs the buy checks off the main thread and returns a status string. onPostExecute matches
     * that string literally, so both sides must use the same strings.
     */
    class InitiateBuyAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            setProgressDialog( true, "Please Wait..." );
            buyButton.setClickable( true );
            buyButton.setEnabled( true );
        }

        @Override
        protected String doInBackground( String... params ) {
            String str;
            // Checks run in order: network first, then the download provider's enabled flag, then
            // version compatibility, then price. The first failure decides the result.
            if ( !NetworkUtils.isNetworkAvailable( getApplicationContext() ) ) {
                str = "Network Not Available";
            } else {
                
                ApplicationInfo ai = null;
                try {
                    ai = getApplicationContext().getPackageManager().getApplicationInfo( "com.android.providers.downloads", 0 );
                } catch ( NameNotFoundException e ) {
                    // Without the system download provider the pack cannot be downloaded.
                    e.printStackTrace();
                    return "Error";
                }
                // A download provider that is installed but disabled sends the user to its
                // settings page instead of queuing a download.
                if(!ai.enabled){
                    str = "Disabled Download Manager";
                } else {
                    int currentVersion;
                    PackageInfo pInfo = null;
                    try {
                        pInfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
                        currentVersion = pInfo.versionCode;

                        // For example, compatibility "3" with versionCode 5 passes on to the price
                        // check.
                        if ( Integer.parseInt( entityDetail.getCompatibility() ) > currentVersion ) {

                            return "update";
                        }

                    } catch ( NameNotFoundException e ) {

                        e.printStackTrace();
                        return "Error";

                    }

                    // Free packs follow the same uninstall, mark-installing and queue-download
                    // steps as initiatePackBuy, but run here on the background thread.
                    if ( entityDetail.getPrice().equalsIgnoreCase( "0" ) ) {

                        FileUtils.unInstall( currentPackId, getApplicationContext(), false );

                        try {
                            new ShopDbPersister( getApplicationContext() ).UpdateInstallingStatus( entityDetail.getPackId() );
                        } catch ( RemoteException e ) {
                            e.printStackTrace();
                        } catch ( OperationApplicationException e ) {
                            e.printStackTrace();
                        }

                        String filePath = "file://" + getApplicationContext().getExternalCacheDir() + "/";

                        String downloadURL = StaticVariables.getShopBaseUrl() + entityDetail.getPackFinal();
                        downloadURL = NetworkUtils.addParameter( downloadURL, "type", "finalPack" );

                        DownloadUtils.downloadViaManager( downloadURL, entityDetail.getTitle(), filePath + entityDetail.getPackId() + ".zip", getApplicationContext(),
                                entityDetail );
                        // "download" makes onPostExecute show a toast and close the screen while
                        // the system download continues.
                        str = "download";

                    } else {

                        // Any price other than "0" leads to the prompt to update the app.
                        str = "Premium Packs";
                    }
                }
            }
            return str;
        }
        @Override
        protected void onPostExecute( String result ) {
            // The branches are independent if statements, and each one hides the wait dialog. Any
            // string not listed, such as null from a path that sets nothing, is not handled here.
            if ( result.equals( "Network Not Available" ) ) {
                setProgressDialog( false, "null" );
                Toast.makeText( getApplicationContext(), "Network Not Available", Toast.LENGTH_SHORT ).show();
            }
            if ( result.equalsIgnoreCase( "Error" ) ) {
                setProgressDialog( false, "null" );
                Toast.makeText( getApplicationContext(), "Some Error Occured", Toast.LENGTH_SHORT ).show();
            }

            if ( result.equalsIgnoreCase( "download" ) ) {
                setProgressDialog( false, "null" );
                Toast.makeText( getApplicationContext(), "Download will continue in background", Toast.LENGTH_SHORT ).show();
                finish();
            }
            if ( result.equalsIgnoreCase( "update" ) ) {
                setProgressDialog( false, "null" );
                // OK dismisses the custom dialog and opens the app's store page in a viewer.
                // Cancel does nothing beyond the dialog's own handling.
                AlertInterface updateDialogCallback = new AlertInterface() {

                    @Override
                    public void onOKPressed() {
                        if ( customAlertDialog != null ) {
                            customAlertDialog.dismiss();
                        }
                        Intent browserIntent = new Intent( "android.intent.action.VIEW", Uri.parse( "https://play.google.com/store/apps/details?id=com.ralveno.camera.photoeditor.paid" ) );
                        startActivity( browserIntent );
                    }

                    @Override
                    public void onCancelPressed() {

                    }
                };
                showCustomAlertDialog("Update","Cancel", "Update",
                        "This pack is not compatible with current Version. Update the Application now?", updateDialogCallback, true,0);
            }
            if ( result.equalsIgnoreCase( "Premium Packs" ) ) {
                setProgressDialog( false, "null" );
                AlertInterface updateDialogCallback = new AlertInterface() {

                    @Override
                    public void onOKPressed() {
                        if ( customAlertDialog != null ) {
                            customAlertDialog.dismiss();
                        }
                        Intent browserIntent = new Intent( "android.intent.action.VIEW", Uri.parse( "https://play.google.com/store/apps/details?id=com.ralveno.camera.photoeditor.paid" ) );
                        startActivity( browserIntent );
                    }

                    @Override
                    public void onCancelPressed() {

                    }
                };
                showCustomAlertDialog("Update","Cancel", "Update",
                        "Premium Packs are available on updated version. Update the Application now?", updateDialogCallback, true,0);
            }
            // The button is re-enabled here as well before the settings prompt is shown.
            if(result.equals( "Disabled Download Manager" )){
                buyButton.setClickable( true );
                buyButton.setEnabled( true );
                setProgressDialog( false, "null" );
                AlertInterface updateDialogCallback = new AlertInterface() {

                    @Override
                    public void onOKPressed() {
                        if ( customAlertDialog != null ) {
                            customAlertDialog.dismiss();
                        }
                        // Opens the system app-details screen for the downloads provider package,
                        // where it can be enabled.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", "com.android.providers.downloads", null);
                        intent.setData(uri);
                        startActivity( intent );
                    }

                    @Override
                    public void onCancelPressed() {

                    }
                };
                showCustomAlertDialog("Enable Now","Cancel", "Enable Download Manager",
                        "Click on \"Enable Now\".\nThis will take you to Download Manager App Settings, where you have to press Enable.", updateDialogCallback, true,0);
            }
            
        }
    }  
    
    
    /**
     * Builds a new CustomAlertDialogNew each call and keeps it in customAlertDialog, so the OK
     * callbacks can dismiss it. It can be cancelled by back or by touching outside, and is sized
     * from the static screen metrics.
     */
    private void showCustomAlertDialog(String okString, String cancelString,String title, String message,
            AlertInterface mCallback, boolean cancelButtonVisibility, int titleLeftDrawableRes) {
        customAlertDialog = new CustomAlertDialogNew(this, R.style.Theme_Custom_Dialog);
        customAlertDialog.setCancelable(true);
        customAlertDialog.setCancelButtonVisibility(cancelButtonVisibility);
        customAlertDialog.setCanceledOnTouchOutside(true);
        customAlertDialog.setOkString(okString);
        customAlertDialog.setCancelString(cancelString);
        customAlertDialog.setBgResource(R.drawable.rate_us_shape);
        customAlertDialog.setScreenWidth(StaticVariables.screenWidth);
        customAlertDialog.setScreenHeight(StaticVariables.screenHeight);
        customAlertDialog.setAlertTitle(title);
        customAlertDialog.setMessage(message);
        customAlertDialog.setmCallback(mCallback);
        // A title icon is added only for a non-zero resource id, drawn at 25x25 pixels. Every call
        // in this class passes 0.
        if(titleLeftDrawableRes != 0){
            Drawable left = getApplicationContext().getResources().getDrawable(
                    titleLeftDrawableRes);
            left.setBounds(0, 0, 25, 25);
            customAlertDialog.setTitleLeftDrawable(left);
        }
        customAlertDialog.show();
    }

    // =============== Vungle Listener ================//
    private final EventListener vungleListener = new EventListener() {

        // Only a view reported as completed sets the flag. Partial views leave it unchanged.
        @Override
        public void onVideoView( boolean isCompletedView, int watchedMillis, int videoDurationMillis ) {
            if ( isCompletedView ) {
                videoCompleted = true;
            }
        }

        @Override
        public void onAdStart() {

        }

        @Override
        public void onAdEnd( boolean wasCallToActionClicked ) {
            // Completion is handed to videoCompleteHandler rather than handled in the callback,
            // and the flag is cleared so the same ad cannot trigger twice.
            if ( videoCompleted ) {
                videoCompleteHandler.sendEmptyMessage( 0 );
                videoCompleted = false;
            }
        }

        @Override
        public void onCachedAdAvailable() {
            // Records that a cached ad exists, which lets WatchVideo play.
            onlinePref = getSharedPreferences( "Shared_pref_online", MODE_PRIVATE );
            SharedPreferences.Editor editor = onlinePref.edit();
            editor.putString( "videoAd", "available" );
            editor.apply();
        }

        @Override
        public void onAdUnavailable( String reason ) {
            alert( getString( R.string.no_video_available ) );
        }
    };

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * dialogs. The message content is ignored.
     */
    private Handler videoCompleteHandler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage( msg );
            
            // A Purchase marked with SKU "videoAd" is created and the coin-update wait dialog is
            // shown.
            Purchase purchase = new Purchase();
            purchase.setmSku( "videoAd" );
            setProgressDialog( true, "updating your coin balance..." );
        }
    };

}
