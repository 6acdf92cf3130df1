/*
 * Lists the extra results of one pack, whose id comes in the packId intent extra. onCreate
 * requests them from the shop URL with that id, keeps the running request and shows a progress
 * dialog. The listener parses the JSON reply into MoreResultsResponse, gives its result details to
 * the adapter and closes the dialog. An empty or malformed reply closes the dialog and shows a
 * no-data alert instead.
 */
package com.ralveno.shop.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.commons.asynctask.AsyncTaskCompleteListener;
import com.ralveno.commons.asynctask.NetworkManager;
import com.ralveno.constants.StaticVariables;
import com.ralveno.shop.adapter.MoreResultAdapter;
import com.ralveno.shop.response.MoreResultsResponse;
import com.ralveno.utils.NetworkUtils;

public class MoreResultsActivity extends ListActivity{

    final private String TAG = "MoreResultActivity";

    MoreResultAdapter adapter;
    ProgressDialog pd = null;
    /**
     * Kept so onDestroy can cancel a request that has not yet finished.
     */
    AsyncTask<String, Void, String> request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_result);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Shared screen size read by other code, updated again in onResume.
        StaticVariables.screenWidth = displayMetrics.widthPixels;
        StaticVariables.screenHeight = displayMetrics.heightPixels;

        //sending network request to get paths
        String packId =  getIntent().getStringExtra("packId");
        String url = NetworkUtils.addParameter(StaticVariables.SHOP_MORE_PACK_URL,"id",packId);
        request = new NetworkManager(
                null,
                "get",
                new NetworkRequestCompleteListner(), null)
                .execute(url);

        adapter = new MoreResultAdapter(getApplicationContext());
        setListAdapter(adapter);

        ChangeProgressState(true,getString(R.string.please_wait));

    }

    @Override
    protected void onResume() {
        super.onResume();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        StaticVariables.screenWidth = displayMetrics.widthPixels;
        StaticVariables.screenHeight = displayMetrics.heightPixels;
    }

    public class NetworkRequestCompleteListner implements AsyncTaskCompleteListener<String> {

        @Override
        public void onTaskComplete(String result) {
            try {
                // A null reply and an empty reply are both handled as no data.
                if (result != null && !result.isEmpty()) {
                    Log.i(TAG,"Network synchronization complete");
                    MoreResultsResponse resp = new Gson().fromJson(result, MoreResultsResponse.class);
                    adapter.setResultList(resp.getResultDetails());
                    adapter.notifyDataSetChanged();
                    ChangeProgressState(false,null);
                } else {
                    ChangeProgressState(false,null);
                    alert(getString(R.string.no_data_found));
                }
            }
            catch (JsonParseException e) {
                e.printStackTrace();
                Log.i(TAG,"Response is not JSON");
                ChangeProgressState(false,null);
                alert(getString(R.string.no_data_found));

            }
        }
    }

    @Override
    protected void onDestroy() {
        // A request still running is dropped: its answer would come to a screen that is gone.
        request.cancel(true);
        ChangeProgressState(false,null);
        super.onDestroy();
    }

    /**
     * Opening replaces any existing dialog, so at most one is kept in pd; closing when none is
     * open does nothing.
     */
    private void ChangeProgressState(boolean open,String title) {
        if(open) {

            if(pd != null) {
                pd.dismiss();
                pd = null;
            }
            pd = new ProgressDialog(this);
            pd.setTitle(title);
            pd.show();
        } else {

            if(pd != null) {
                pd.dismiss();
                pd = null;
            }
        }
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // With a null listener, OK only dismisses the dialog, and the screen stays open.
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
}
