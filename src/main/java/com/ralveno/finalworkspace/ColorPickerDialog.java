package com.ralveno.finalworkspace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.constants.StaticVariables;

public class ColorPickerDialog extends AlertDialog {
	Context context;
	int initialColor;
	private final OnColorSelectedListener onColorSelectedListener;
	private ColorPicker colorPickerView = null;

	private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				// The picker only exists once onCreate has run. This path reports the colour
				// without dismissing; only the negative button dismisses.
				int selectedColor = colorPickerView.getColor();
				onColorSelectedListener.onColorSelected(selectedColor);
				break;
			}
		}
	};

	public ColorPickerDialog(Context context, int initialColor,
			OnColorSelectedListener onColorSelectedListener,int theme) {
		super(context, theme);
		this.context = context;
		this.initialColor = initialColor;
		this.onColorSelectedListener = onColorSelectedListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// fetch width and height of screen to define the width and height for
		// popup
		int width = (int) (StaticVariables.screenWidth * .95);
		// For a 1080 x 1920 screen the popup is 1026 x 1248 pixels.
		int height = (int) (StaticVariables.screenHeight * .65);
		setContentView(R.layout.color_picker_dialog);
		
		// get window object to set the parameters of popup
		getWindow().getAttributes().width = width;
		getWindow().getAttributes().height = height;

		RelativeLayout colorDialogContainer = (RelativeLayout) findViewById(R.id.colorDialogContainer);
		LinearLayout colorContainer = (LinearLayout) findViewById(R.id.colorContainer);
		// create a parameter for color picker container
		RelativeLayout.LayoutParams colorParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// set the parameter to CENTER of RelativeLayout
		colorParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		// create an instance of ColorPicker and set the color of it by
		// previously selected color
		colorPickerView = new ColorPicker(context);
		// The picker is built here, so both OK handlers rely on the dialog having been created.
		colorPickerView.setColor(initialColor);
		// add ColorPicker to container with its parameter
		colorContainer.addView(colorPickerView, colorParam);

		// Each button is half the popup width and a ninth of the screen width tall. On a
		// 1080-pixel screen that is 513 x 120, so the two buttons fill one row side by side.
		TextView colorOK = (TextView) findViewById(R.id.colorOK);
		// set the width and height of OK button
		RelativeLayout.LayoutParams colorOK_param = new RelativeLayout.LayoutParams(
				(int) (StaticVariables.screenWidth * .95) / 2,
				StaticVariables.screenWidth / 9);
		// set the position of the OK button in its RelativeLayout
		colorOK_param.addRule(RelativeLayout.CENTER_IN_PARENT);
		colorOK_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		colorOK.setLayoutParams(colorOK_param);
		// set the size of text according to screen width and display density
		colorOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, (StaticVariables.screenWidth * .03f)
				* context.getResources().getDisplayMetrics().density);
		colorOK.setText("OK");
		colorOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get selected color from ColorPicker
				int selectedColor = colorPickerView.getColor();
				// The listener is told before dismiss, so it gets the colour while the dialog is
				// still showing.
				onColorSelectedListener.onColorSelected(selectedColor);
				dismiss();
			}
		});

		RelativeLayout.LayoutParams colorCANCEL_param = new RelativeLayout.LayoutParams(
				(int) (StaticVariables.screenWidth * .95) / 2,
				StaticVariables.screenWidth / 9);
		colorCANCEL_param.addRule(RelativeLayout.CENTER_IN_PARENT);
		colorCANCEL_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView colorCANCEL = (TextView) findViewById(R.id.colorCancel);
		// Same raw-pixel size as OK. For example, 1080 x 0.03 x density 3.0 gives 97.2 px.
		colorCANCEL.setTextSize(TypedValue.COMPLEX_UNIT_PX, (StaticVariables.screenWidth * .03f)
				* context.getResources().getDisplayMetrics().density);
		colorCANCEL.setLayoutParams(colorCANCEL_param);
		colorCANCEL.setText("Cancel");
		colorCANCEL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes without calling the listener.
				dismiss();
			}
		});
	}

	public interface OnColorSelectedListener {
		public void onColorSelected(int color);
	}

	@Override
	public void onDetachedFromWindow() {
		Log.i("dialog detached", "DialogDetached");
		super.onDetachedFromWindow();
	}
}
