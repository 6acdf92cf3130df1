/*
 * Replaces the layout of a ProgressDialog with a custom one that holds a loading text and a
 * progress bar, sized from a screen width. Callers set the message, the dimensions and the bar's
 * visibility before showing the dialog, because onCreate reads them once. release afterwards
 * clears the container and drops the view and context references.
 */
package com.ralveno.customview;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.constants.StaticVariables;

public class CustomDialog extends ProgressDialog {

    LinearLayout phool_pattiContainer;
    LinearLayout.LayoutParams progressParams;
    TextView textLoading;
    ProgressBar progressbar;
    /**
     * While this stays null, the loading text keeps whatever the layout defines.
     */
    String message = null;
    Context context;
    ImageView loadingImage;
    boolean phoolVisible = true;
    int screenWidth, screenHeight;

    public CustomDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void messageString(String message) {
        this.message = message;
    }

    public void setScreenDimens(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    public void setPhoolVisible(boolean isVisible) {
        this.phoolVisible = isVisible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_progress_dialog);
        // Any failure while building the views is printed and swallowed, which leaves the dialog
        // with whatever was set up before the failure.
        try {
            phool_pattiContainer = (LinearLayout) findViewById(R.id.phool_pattiContainer);
            setProgressStyle(R.style.SpinnerDialog);

            // A non-zero global screen width takes precedence over the value from setScreenDimens.
            // The bar is a square one fifth of that width, for example 216 px for 1080.
            if (StaticVariables.screenWidth != 0)
                progressParams = new LinearLayout.LayoutParams(StaticVariables.screenWidth / 5, StaticVariables.screenWidth / 5);
            else
                progressParams = new LinearLayout.LayoutParams(screenWidth / 5, screenWidth / 5);

            progressParams.gravity = Gravity.CENTER;
            Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

            textLoading = (TextView) findViewById(R.id.textLoading);
            textLoading.setTypeface(myTypeface);

            // In both branches the loading text is set to 28sp.
            if (StaticVariables.screenWidth != 0)
                textLoading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
            else
                textLoading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);

            progressbar = (ProgressBar) findViewById(R.id.progressBar);

            // phoolVisible defaults to true. GONE removes the bar from the layout instead of only
            // hiding it.
            if (phoolVisible)
                progressbar.setVisibility(View.VISIBLE);
            else
                progressbar.setVisibility(View.GONE);

            progressbar.setLayoutParams(progressParams);

            if (message != null) textLoading.setText(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empties the container and nulls the references, but does not dismiss the dialog itself. Any
     * exception is printed.
     */
    public void release() {
        try {
            if (phool_pattiContainer != null) {
                phool_pattiContainer.removeAllViews();
                phool_pattiContainer = null;
            }
            if (loadingImage != null) loadingImage = null;
            if (progressbar != null) progressbar = null;
            if (context != null) context = null;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
