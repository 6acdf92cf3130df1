/*
 * Shows an alert dialog with a title, a message and an OK button, plus an optional Cancel button
 * and divider, and sizes all of them from a screen width the caller supplies. Callers fill the
 * fields through the setters before the dialog is shown, because onCreate reads them once to build
 * the layout. The Context given to the constructor must implement AlertInterface. onClick routes
 * each button press by its tag to that callback, and release then empties the content and
 * dismisses the dialog.
 */
package com.ralveno.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveno.camera.photoeditor.paid.R;

public class AlertDialogCustomView extends Dialog implements View.OnClickListener {

    /**
     * Set only in onCreate, by casting the context, so it stays null until the dialog has been
     * created.
     */
    AlertInterface mCallback;
    /**
     * The labels default to empty strings so the isEmpty checks in onCreate fall back to "OK" and
     * "Cancel".
     */
    String alertTitle, message, cancelString="", okString="";
    boolean cancelButtonVisibility ,isCancelledOnTouchOutside, isCancellable;
    Context context;
    /**
     * screenWidth drives every size computed in onCreate. If it is left at 0, the window and
     * buttons get zero width.
     */
    int screenWidth, screenHeight, bgResId;
    TextView okAlert, cancelAlert;
    View divider;
    RelativeLayout alertDialogContainer;
    /**
     * onClick compares against these tags to tell which button was pressed.
     */
    String OK_TAG = "ok", CANCEL_TAG = "cancel";
    RelativeLayout.LayoutParams dividerParams, okParams, cancelParams;

    public boolean getCancelButtonVisibility() {
        return cancelButtonVisibility;
    }

    public void setCancelButtonVisibility(boolean cancelButtonVisibility) {
        this.cancelButtonVisibility = cancelButtonVisibility;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCancelString() {
        return cancelString;
    }

    public void setCancelString(String cancelString) {
        this.cancelString = cancelString;
    }

    public String getOkString() {
        return okString;
    }

    public void setOkString(String okString) {
        this.okString = okString;
    }

    public void setBgResource(int res) {
        this.bgResId = res;
    }

    public AlertDialogCustomView(Context context) {
        super(context);
        this.context = context;
    }

    public AlertDialogCustomView(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected AlertDialogCustomView(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        // The window is 85% of screenWidth wide, for example 918 px for 1080, and its height wraps
        // the content.
        super.getWindow().getAttributes().width = (int) (screenWidth * 0.85);
        super.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // This cast throws ClassCastException unless the constructor's Context implements
        // AlertInterface.
        mCallback = (AlertInterface) context;

        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

        RelativeLayout.LayoutParams bottomContainerParams;

        alertDialogContainer = (RelativeLayout) findViewById(R.id.alertDialogContainer);
        alertDialogContainer.setBackgroundResource(bgResId);

        final TextView alertTitleText = (TextView) findViewById(R.id.alertTitle);

        alertTitleText.setTypeface(myTypeface);
        alertTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26.5f);
        alertTitleText.setText(getAlertTitle());

        TextView alertMessageText = (TextView) findViewById(R.id.alertMessage);
        alertMessageText.setTypeface(myTypeface);
        alertMessageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        alertMessageText.setText(getMessage());

        bottomContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        bottomContainerParams.addRule(RelativeLayout.BELOW, alertMessageText.getId());
        // The button row sits below the message with a gap of screenWidth/45, for example 24 px
        // for 1080.
        bottomContainerParams.topMargin = screenWidth / 45;

        RelativeLayout bottomContainer = (RelativeLayout) findViewById(R.id.bottomAlert);
        bottomContainer.setLayoutParams(bottomContainerParams);

        // With Cancel shown, OK takes the left half of the dialog width (918/2 = 459 px for 1080).
        // Otherwise it spans the full 918 px. In both cases the button height is screenWidth/9,
        // 120 px for 1080.
        if (getCancelButtonVisibility()) {
            okParams = new RelativeLayout.LayoutParams((int) (screenWidth * 0.85) / 2, screenWidth / 9);
            okParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            okParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            okParams = new RelativeLayout.LayoutParams((int) (screenWidth * 0.85), screenWidth / 9);
            okParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        if (getCancelButtonVisibility()) {
            cancelParams = new RelativeLayout.LayoutParams((int) (screenWidth * 0.85) / 2, screenWidth / 9);
            cancelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // The cancel view and divider are looked up and made visible only in this branch, so
            // cancelAlert and divider stay null when Cancel is off.
            cancelAlert = (TextView) findViewById(R.id.alertCancel);
            cancelAlert.setTypeface(myTypeface);
            cancelAlert.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.5f);
            cancelAlert.setVisibility(View.VISIBLE);
            cancelAlert.setLayoutParams(cancelParams);
            cancelAlert.setTag(CANCEL_TAG);

            if (this.cancelString.isEmpty())
                cancelAlert.setText("Cancel");
            else
                cancelAlert.setText(getCancelString());

            cancelAlert.setOnClickListener(this);

            // The divider is 3 px wide and screenWidth/15 tall (72 px for 1080), centred where the
            // two half-width buttons meet.
            dividerParams = new RelativeLayout.LayoutParams(3, screenWidth / 15);
            dividerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            divider = findViewById(R.id.divider1);
            divider.setVisibility(View.VISIBLE);
            divider.setLayoutParams(dividerParams);
        }

        okAlert = (TextView) findViewById(R.id.alertOK);
        okAlert.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.5f);
        okAlert.setTypeface(myTypeface);
        okAlert.setTag(OK_TAG);
        okAlert.setLayoutParams(okParams);

        if (this.okString.isEmpty())
            okAlert.setText("OK");
        else
            okAlert.setText(getOkString());

        okAlert.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both tags are checked independently. OK empties the container before calling the
        // callback, and both paths end in release.
        if (v.getTag().toString().equals(OK_TAG)) {
            alertDialogContainer.removeAllViews();
            mCallback.onOKPressed();
            release();
        }
        if (v.getTag().toString().equals(CANCEL_TAG)) {
            mCallback.onCancelPressed();
            release();
        }
    }

    /**
     * Drops the context, empties the container and dismisses the dialog, swallowing any exception.
     * Because context is now null, onCreate cannot rebuild this instance afterwards.
     */
    public void release() {
        try {
            if (context != null) context = null;

            if (alertDialogContainer != null) alertDialogContainer.removeAllViews();

            dismiss();
        } catch (Exception exe) {
        }
    }

    /**
     * Implemented by the hosting Context, and called once per matching button press before the
     * dialog is dismissed.
     */
    public interface AlertInterface {
        public void onOKPressed();

        public void onCancelPressed();
    }

}
