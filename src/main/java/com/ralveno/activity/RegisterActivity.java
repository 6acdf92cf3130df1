/*
 * Runs the registration screen, which first lays a terms-and-conditions page and an "I Agree"
 * button over the layout. Once these are dismissed, the user either picks one of the device's
 * e-mail accounts from a list or types an address. A picked row's tag supplies the address, which
 * is copied into the edit field. The start button validates that field's text, saves it to private
 * preferences and to ACRA's preferences, starts the register and shop-refresh services, and
 * finishes with result code 2. Back only strips the overlay views, which it finds by their tags.
 */
package com.ralveno.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.service.AppRegisterService;
import com.ralveno.service.ShopRefreshService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.acra.ACRA;

public class RegisterActivity extends Activity {
	DisplayMetrics displayMetrics;
	RelativeLayout mainContainer;
	int screenWidth, screenHeight;
	Typeface tf;
	TextView title;
	SharedPreferences onlinePref;
	EditText emailEditText;
	/**
	 * Address last chosen from the list or accepted from the edit field; it stays null until then,
	 * and while it is null ResetText does nothing.
	 */
	String currentEmail = null;
	/**
	 * Checkbox of the currently selected row, kept so the previous one can be unchecked when
	 * another row is picked.
	 */
	CheckBox checkBox;
	TextView okay = null;
	WebView TNC;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

		mainContainer = (RelativeLayout) findViewById(R.id.dialogBG);

		// Any failure while building the overlay is swallowed, so the screen then shows without
		// the terms and the registration controls below are still set up.
		try {
			{
				okay = new TextView(getApplicationContext());

				// A fixed id is needed so the web view's ABOVE rule can refer to this button; the
				// web view gets its own fixed id below.
				okay.setId(1287341);
				RelativeLayout.LayoutParams okayParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				okay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
				okay.setBackgroundColor(Color.argb(255, 48, 117, 182));
				okay.setTextColor(Color.WHITE);
				okay.setTypeface(tf);
				okay.setGravity(Gravity.CENTER);
				okay.setText("I Agree");
				okayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				okayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				okay.setLayoutParams(okayParams);
				// onBackPressed looks views up by the tags "OKAY" and "TNC", so these strings must
				// match the ones used there.
				okay.setTag("OKAY");
				okay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Agreeing reuses the Back logic, which removes both overlay views and
						// reveals the registration form beneath.
						onBackPressed();
					}
				});
			}

			{

				TNC = new WebView(getApplicationContext());
				TNC.setTag("TNC");
				TNC.setId(129837);
				RelativeLayout.LayoutParams TNCParams = new RelativeLayout.LayoutParams(
						screenWidth, (int) (screenHeight * 0.9));
				TNCParams.addRule(RelativeLayout.ABOVE, okay.getId());
				TNCParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				TNC.setLayoutParams(TNCParams);
				TNC.loadUrl("file:///android_asset/" + "tnc.html");
				mainContainer.addView(TNC);
				mainContainer.addView(okay);
			}
		} catch (Exception ex) {

		}

		ListView emailList = (ListView) findViewById(R.id.email_listview);
		emailList.setAdapter(new EmailAdapter());
		emailList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// The row's tag holds its address, set in EmailAdapter.getView; if anything in
					// this block throws, the catch redoes the selection using the Html.toHtml form
					// of the tag text.
					currentEmail = view.getTag().toString();
					// Unchecking the previous row's box first keeps at most one box checked.
					if (checkBox != null)
						checkBox.setChecked(false);
					checkBox = (CheckBox) view
							.findViewById(R.id.email_checkbox);
					checkBox.setChecked(true);

				} catch (Exception ex) {
					SpannableString text = new SpannableString(view.getTag()
							.toString());
					currentEmail = Html.toHtml(text).toString();
					if (checkBox != null)
						checkBox.setChecked(false);
					checkBox = (CheckBox) view
							.findViewById(R.id.email_checkbox);
					checkBox.setChecked(true);
				}
				// Copies the chosen address into the edit field, so the start button always reads
				// the address from there.
				ResetText(currentEmail);

			}
		});

		title = (TextView) findViewById(R.id.choose_email);
		title.setTypeface(tf);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.5f);

		TextView startEdit = (TextView) findViewById(R.id.register_start);
		startEdit.setTypeface(tf);
		startEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);

		TextView diffEmailId = (TextView) findViewById(R.id.differentEmail);
		diffEmailId.setTypeface(tf);
		diffEmailId.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

		emailEditText = (EditText) findViewById(R.id.different_email_address);
		emailEditText.setTypeface(tf);

		RelativeLayout.LayoutParams editLayoutParams = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.9), LayoutParams.WRAP_CONTENT);
		// A 90% width with a 5% left margin centers the field: on a 1080-pixel screen it is 972
		// pixels wide and starts 54 pixels in.
		editLayoutParams.setMargins((int) (screenWidth * 0.05), 0, 0, 0);
		editLayoutParams.addRule(RelativeLayout.ABOVE, startEdit.getId());
		emailEditText.setLayoutParams(editLayoutParams);

		startEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Editable emailId = emailEditText.getText();
				// Only a matching address is saved; otherwise a toast is shown and the screen
				// stays open.
				if (isEmailValid(emailId.toString())) {

					try {
						currentEmail = emailId.toString();
					} catch (Exception ex) {
						currentEmail = Html.toHtml(emailId).toString();
					}
					onlinePref = getSharedPreferences("Shared_pref_online",
							MODE_PRIVATE);
					SharedPreferences.Editor edit = onlinePref.edit();
					edit.putString("RegisteredEmail", currentEmail);

					// apply writes the app's own preference asynchronously, while the ACRA entry
					// below uses commit, which writes before returning.
					edit.apply();
					final SharedPreferences prefs = ACRA
							.getACRASharedPreferences();
					prefs.edit().putString("acra.user.email", currentEmail)
							.commit();
					Log.i("Acra email = ", currentEmail);

					startService(new Intent(getApplicationContext(),
							AppRegisterService.class));
					startService(new Intent(getApplicationContext(),
							ShopRefreshService.class));

					// The caller receives REGISTER (2) as the result code, and finish then closes
					// the screen.
					setResult(REGISTER);
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.not_valid_email, Toast.LENGTH_SHORT)
							.show();
				}

			}

		});

	}

	private final int REGISTER = 2;

	// Checks whether the string is an e-mail address
	public boolean isEmailValid(CharSequence email) {
		boolean isValid = false;

		String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	// Puts the current e-mail into the edit text
	public void ResetText(String t) {

		// Reads the field currentEmail rather than the argument t, and does nothing while either
		// the edit field or the address is null.
		if (emailEditText != null && currentEmail != null) {
			emailEditText.setText(currentEmail);
		}

	}

	// Collects the device accounts whose names are e-mail addresses
	private List<String> getEmailIds(Context context) {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		// Account names that Patterns.EMAIL_ADDRESS does not match are skipped.
		Account[] accounts = AccountManager.get(context).getAccounts();

		// Map keys keep each address only once
		Map<String, String> emails = new HashMap<String, String>();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;
				if (!emails.containsKey(possibleEmail)) {
					emails.put(possibleEmail, possibleEmail);
				}
			}
		}
		// HashMap key order is unspecified, so the list order need not follow the account order.
		return new ArrayList<String>(emails.keySet());
	}

	private class EmailAdapter extends BaseAdapter {
		/**
		 * Built once, when the adapter is created in onCreate, so accounts added afterwards do not
		 * appear while this adapter is in use.
		 */
		List<String> emailList = getEmailIds(getApplicationContext());

		@Override
		public int getCount() {
			// An empty account list gives a count of zero and leaves the list view empty.
			if (emailList.size() != 0)
				return emailList.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not used; row clicks read the address from the row view's tag
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// A fresh row is inflated for every position, and convertView is never reused.
			View emailChBx = getLayoutInflater().inflate(
					R.layout.email_checkbox_entity, null);

			RelativeLayout.LayoutParams paramsTV = new RelativeLayout.LayoutParams(
					(int) (screenWidth * 0.9), (int) (screenWidth * 0.1));
			paramsTV.addRule(RelativeLayout.RIGHT_OF, R.id.email_checkbox);
			paramsTV.setMargins(10, 0, 0, 0);
			paramsTV.addRule(RelativeLayout.CENTER_VERTICAL);

			TextView email_tv = (TextView) emailChBx
					.findViewById(R.id.email_text);
			email_tv.setLayoutParams(paramsTV);
			email_tv.setTypeface(tf);
			email_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			if (emailList != null)
				email_tv.setText(emailList.get(pos));

			email_tv.setTextColor(getResources().getColor(
					R.color.linearBGColor));
			RelativeLayout.LayoutParams paramsCB = new RelativeLayout.LayoutParams(
					(int) (screenWidth * 0.1), (int) (screenWidth * 0.1));
			paramsCB.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			CheckBox email_checkBox = (CheckBox) emailChBx
					.findViewById(R.id.email_checkbox);
			email_checkBox.setLayoutParams(paramsCB);
			// onItemClick reads this tag as the selected address.
			emailChBx.setTag(emailList.get(pos));

			return emailChBx;
		}

	}

	// Back only dismisses the terms overlay; it does not leave the screen
	@Override
	public void onBackPressed() {
		// Once both views are removed and their fields set to null, later presses find neither tag
		// and change nothing.
		if (mainContainer != null) {
			if (mainContainer.findViewWithTag("TNC") != null) {
				mainContainer.removeView(TNC);
				TNC = null;
			}

			if (mainContainer.findViewWithTag("OKAY") != null) {
				mainContainer.removeView(okay);
				okay = null;
			}
		}

	}
}
