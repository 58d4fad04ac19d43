/*
 * Shows one control dialog over the home screen for a single widget entry, sends the chosen value
 * to the CCU and then returns to the launcher. onCreate reads a Device or Variable from the intent
 * extra, builds the connection, the state sender and the variable helper, and then picks one
 * dialog from the state type and DeviceType: a 0–100 slider, a temperature selector, a KeyMatic
 * open button, a remote key press, or a text, number or list editor for variables. Every dialog
 * writes through DeviceSendStateHelper or VariablenHelper, so both must exist before any dialog
 * opens. Cancel, exit and most actions finish the activity and launch home, and onDestroy
 * broadcasts an update so the widgets refresh.
 */
package com.dalvitro.homematic.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.device.DeviceCreator;
import com.dalvitro.homematic.device.DeviceSendStateHelper;
import com.dalvitro.homematic.device.DeviceType;
import com.dalvitro.homematic.device.VariablenHelper;
import com.dalvitro.homematic.util.Home24Log;
import com.dalvitro.homematic.util.Home24SharedPreferences;
import com.dalvitro.homematic.widget.model.Device;
import com.dalvitro.homematic.widget.model.Variable;
import com.dalvitro.util.DialogHelper;

import java.io.Serializable;

public class WidgetDialogActivity extends Activity {
	/**
	 * Holds the one dialog currently shown; each dialog method replaces it, and the button
	 * listeners cancel whatever it points to at click time.
	 */
	private Dialog myDialog = null; 
	private VariablenHelper variablen;
	private Home24SharedPreferences sharedPreferences;
	private CcuConnection ccuConnection;
	/**
	 * Sends device state changes and is created with the same update action that onDestroy
	 * broadcasts.
	 */
	private DeviceSendStateHelper deviceSendStateHelper;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Strict mode is only set up on API level 9 and above.
		if (Build.VERSION.SDK_INT >= 9) {
			MyStrictMode.setStricteMode();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linear_list_view);

		sharedPreferences = new Home24SharedPreferences(this);
		// The preferences are refreshed before any dialog reads the preset button values or the
		// climate slider switch from them.
		sharedPreferences.refreshSharedPreferences();

		// The extra is expected to be a Device or a Variable; any other object, or none, opens no
		// dialog.
		Serializable obj = getIntent().getSerializableExtra(
				"com.dalvitro.homematic.EXTRA_WIDGET_OBJ");

		if (ccuConnection == null) {
			ccuConnection = new CcuConnection(this.getApplicationContext(),
					GlobalDataPool.CCU_INTERFACE, GlobalDataPool.CONNECT_TIMEOUT);
		}
		// The CCU address is fetched before the helpers below receive this connection, so every
		// send they make uses it.
		ccuConnection.fetchCCUIp();
		if (deviceSendStateHelper == null) {
			deviceSendStateHelper = new DeviceSendStateHelper(
					this.getApplicationContext(), ccuConnection,
					"com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
		}
		if (variablen == null)
			variablen = new VariablenHelper(getApplicationContext(),
					ccuConnection);

		if (obj instanceof Device) {
			final Device dev = (Device) obj;
			Home24Log.setDebug("DEV:" + dev.getStateType());

			// Only a LEVEL state on a dimmer, blind or WinMatic opens the slider;
			// DeviceType.getType is evaluated again for each comparison in the condition.
			if (dev.getStateType().equals("LEVEL")
					&& (DeviceType.getType(dev.getDeviceType(),
							dev.getStateType()) == DeviceType.Type.diDIMMER
							|| DeviceType.getType(dev.getDeviceType(),
									dev.getStateType()) == DeviceType.Type.jaJALOUSIE || DeviceType
								.getType(dev.getDeviceType(), dev.getStateType()) == DeviceType.Type.wiWINMATIC)) {
				this.onSlider100Dialog(dev);
			} else if ((DeviceType.getType(dev.getDeviceType(),
					dev.getStateType()) == DeviceType.Type.klKLIMA && dev
					.getStateType().equals("SETPOINT"))
					|| (DeviceType.getType(dev.getDeviceType(),
							dev.getStateType()) == DeviceType.Type.rtHEIZUNGSTELLER_NEU && dev
							.getStateType().equals("SET_TEMPERATURE"))
					|| (DeviceType.getType(dev.getDeviceType(),
							dev.getStateType()) == DeviceType.Type.rtHEIZUNGSTELLER_HMIP && dev
							.getStateType().equals("SET_POINT_TEMPERATURE"))) {
				this.onKlimaDialog(dev);
			} else if (DeviceType.getType(dev.getDeviceType(),
					dev.getStateType()) == DeviceType.Type.keKEY_MATIC
					&& (dev.getStateType().equals("OPEN"))) {
				this.onKeyMaticDialog(dev);
			} else if (dev.getStateType().equals("PRESS_SHORT")) {
				this.onKeyDialog(dev, getString(R.string.keyshort));
			} else if (dev.getStateType().equals("PRESS_LONG")) {
				this.onKeyDialog(dev, getString(R.string.keylong));
			}

		} else if (obj instanceof Variable) {
			Variable var = (Variable) obj;
			// The state type is compared as a string; "20" gives a free-text editor, "4" the same
			// editor with numeric input, "16" a pick list, and any other value opens nothing.
			if (var.getStateType().equals("20")) {
				this.onVariableTextDialog(var, false);
			} else if (var.getStateType().equals("4")) {
				this.onVariableTextDialog(var, true);
			} else if (var.getStateType().equals("16")) {
				this.onVariableWertDialog(var);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The connection reference is dropped, but nothing else in the class closes it.
		if (ccuConnection != null) {
			ccuConnection = null;
		}

		// Broadcasts the update action with no extras when the activity is destroyed, whichever
		// dialog path ended it.
		Intent intentWidget = new Intent();
		intentWidget.setAction("com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
		sendBroadcast(intentWidget);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Only the first BACK event is consumed; repeated events from holding the key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			myBackToHomeScreen();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Finishes this activity and then starts the launcher, so the user lands on the home screen
	 * rather than on whatever activity lay underneath.
	 */
	private void myBackToHomeScreen() {
		this.finish();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	/**
	 * Slider Dialog
	 */
	protected void onSlider100Dialog(final Device dev) {

		myDialog = new Dialog(this);
		myDialog.setContentView(R.layout.dialog_slider);

		// The slider layout is shared with the climate dialog, so the number picker and the
		// execute button, which only the climate dialog uses, are hidden here.
		NumberPicker numberPicker = (NumberPicker) myDialog
				.findViewById(R.id.klimaNumberPicker1);
		numberPicker.setVisibility(View.GONE);
		Button buttonExecute = (Button) myDialog
				.findViewById(R.id.ButtonExecuteSlider);
		buttonExecute.setVisibility(View.GONE);
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				myBackToHomeScreen();
			}
		});
		if (DeviceType.getType(dev.getDeviceType(), dev.getStateType()) == DeviceType.Type.jaJALOUSIE) {
			myDialog.setTitle(getString(R.string.jalousie));
			Button buttonStop = (Button) myDialog
					.findViewById(R.id.ButtonJaloStop);
			buttonStop.setVisibility(View.VISIBLE);

			// STOP is sent to a different state of the same channel, whose id is looked up by
			// channel id and the name "STOP", always with the value "1".
			buttonStop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					deviceSendStateHelper.setDeviceState("STOP",
							dev.getDeviceType(),
							DataBaseHelperSDK11.getStateId(getApplicationContext(),
									dev.getChannelId(), "STOP"), "1", "1");

					myDialog.cancel();
					onResume();
				}
			});
		} else if (DeviceType.getType(dev.getDeviceType(), dev.getStateType()) == DeviceType.Type.wiWINMATIC) {
			myDialog.setTitle("WinMatic");
		} else {
			myDialog.setTitle(getString(R.string.dimmer));
		}

		// Preset percentages come from the preferences as strings and are sent exactly as stored,
		// without a unit.
		final String buttonValue1 = sharedPreferences.getSliderButton1();
		final String buttonValue2 = sharedPreferences.getSliderButton2();
		final String buttonValue3 = sharedPreferences.getSliderButton3();
		LinearLayout layout = (LinearLayout) myDialog
				.findViewById(R.id.favoSliderLayout);
		layout.setVisibility(View.VISIBLE);

		Button button1 = (Button) myDialog.findViewById(R.id.button1);
		button1.setText(buttonValue1 + " %");
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				deviceSendStateHelper.setDeviceState(dev.getStateType(),
						dev.getDeviceType(), dev.getIseId(), "1",
						buttonValue1);
				myDialog.cancel();
				// The preset buttons call onResume directly instead of going home; returning to
				// the launcher here depends on the cancel listener above.
				onResume();
			}
		});

		Button button2 = (Button) myDialog.findViewById(R.id.button2);
		button2.setText(buttonValue2 + " %");
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				deviceSendStateHelper.setDeviceState(dev.getStateType(),
						dev.getDeviceType(), dev.getIseId(), "1",
						buttonValue2);
				myDialog.cancel();
				onResume();
			}
		});

		Button button3 = (Button) myDialog.findViewById(R.id.button3);
		button3.setText(buttonValue3 + " %");
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View convertView) {
				deviceSendStateHelper.setDeviceState(dev.getStateType(),
						dev.getDeviceType(), dev.getIseId(), "1",
						buttonValue3);
				myDialog.cancel();
				onResume();
			}
		});
		int dimmWert = 0;
		// A value that is not a whole number, for example "55.5" or an empty string, is logged and
		// the slider starts at 0.
		try {
			dimmWert = Integer.parseInt(dev.getValue());
		} catch (Exception e) {
			Log.e("Home24 DeviceView", "ParseException" + e);
		}

		// **********s SeekBar *************************//
		TextView seekBarText = (TextView) myDialog
				.findViewById(R.id.TextSlider);
		seekBarText.setText(dev.getName());
		SeekBar seekBar = (SeekBar) myDialog.findViewById(R.id.SeekBar01);
		seekBar.setMax(100);
		seekBar.setProgress(dimmWert);
		final TextView seekBarValue = (TextView) myDialog
				.findViewById(R.id.TextSlider2);
		seekBarValue.setText(String.valueOf(dimmWert));

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sends the label text rather than the progress value; onProgressChanged keeps the
				// two equal, e.g. a drag that stops at 42 sends "42".
				String stateNewValue = (String) seekBarValue.getText();
				deviceSendStateHelper.setDeviceState(dev.getStateType(),
						dev.getDeviceType(), dev.getIseId(), "1",
						stateNewValue);

				// The extra LEVEL write uses the id and value that DeviceCreator keeps for the
				// channel's LEVEL state.
				if (dev.getStateType().equals("LEVEL_SLATS")
						|| dev.getStateType().equals("LEVEL_2")) {
					deviceSendStateHelper.setDeviceState("LEVEL",
							dev.getDeviceType(),
							DeviceCreator.getExtraId(dev.getChannelId(), "LEVEL"), "1",
							DeviceCreator.getExtraValue(dev.getChannelId(), "LEVEL"));
				}

				myDialog.cancel();
				myBackToHomeScreen();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				seekBarValue.setText(String.valueOf(progress));
			}
		});
		// **********e SeekBar *************************//

		Button buttonExit = (Button) myDialog
				.findViewById(R.id.ButtonExitSlider);
		buttonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
				myBackToHomeScreen();
			}
		});
		// autoClose may return a different dialog object, so myDialog is reassigned before show
		// and getWindow use it.
		myDialog = DialogHelper.autoClose(myDialog);
		myDialog.show();

		Window myWindow = myDialog.getWindow();

		// full width
		myWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Klima Dialog
	 */
	protected void onKlimaDialog(final Device dev) {
		// Strips the letter "s" and the "°C" unit from the stored value so it can be parsed, e.g.
		// "21.5°C" becomes "21.5".
		String stateValue = "";
		stateValue = dev.getValue().replace("s", "");
		stateValue = stateValue.replace("°C", "");

		myDialog = new Dialog(this);
		myDialog.setContentView(R.layout.dialog_slider);
		myDialog.setTitle(R.string.klima);

		// The preset temperatures are whole numbers stored as strings; ".0" is appended when they
		// are sent, e.g. "21" goes out as "21.0".
		final String buttonValue1 = sharedPreferences.getClemateButton1();
		final String buttonValue2 = sharedPreferences.getClemateButton2();
		final String buttonValue3 = sharedPreferences.getClemateButton3();

		LinearLayout layout = (LinearLayout) myDialog
				.findViewById(R.id.favoSliderLayout);
		layout.setVisibility(View.VISIBLE);

		Button buttonKlima1 = (Button) myDialog.findViewById(R.id.button1);
		buttonKlima1.setText(buttonValue1 + " °C");
		buttonKlima1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				deviceSendStateHelper.setDeviceState(dev.getStateType(),
						dev.getDeviceType(), dev.getIseId(), "1",
						buttonValue1 + ".0");
				myDialog.cancel();
				onResume();
			}
		});

		Button buttonKlima2 = (Button) myDialog.findViewById(R.id.button2);
		buttonKlima2.setText(buttonValue2 + " °C");
		buttonKlima2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				deviceSendStateHelper.setDeviceState(dev.getStateType(),
						dev.getDeviceType(), dev.getIseId(), "1",
						buttonValue2 + ".0");
				myDialog.cancel();
				onResume();
			}
		});

		Button buttonKlima3 = (Button) myDialog.findViewById(R.id.button3);
		buttonKlima3.setText(buttonValue3 + " °C");
		buttonKlima3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View convertView) {
				deviceSendStateHelper.setDeviceState(dev.getStateType(),
						dev.getDeviceType(), dev.getIseId(), "1",
						buttonValue3 + ".0");
				myDialog.cancel();
				onResume();
			}
		});

		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				myBackToHomeScreen();
			}
		});

		// A value that cannot be parsed leaves the start temperature at 6.
		double sollWert = 6;
		try {
			sollWert = Double.parseDouble(stateValue);
		} catch (Exception e) {
			// keep the default value
		}

		TextView seekBarText = (TextView) myDialog
				.findViewById(R.id.TextSlider);
		seekBarText.setText(dev.getName());
		SeekBar seekBar = (SeekBar) myDialog.findViewById(R.id.SeekBar01);
		// The preference picks one input: with the slider on, only the seek bar is shown; with it
		// off, the number picker and the execute button are shown instead.
		if (!sharedPreferences.isShowKlimaSlider()){
			seekBar.setVisibility(View.GONE);
		}else{
			seekBar.setVisibility(View.VISIBLE);
		}
		
		// The seek bar moves in half-degree steps with progress = 2 × temperature − factor. For
		// the default types the factor is 9 and the maximum 52, covering 4.5 to 30.5 °C; klKLIMA
		// uses 12 and 48, covering 6.0 to 30.0 °C. For example 21.0 °C gives 2 × 21 − 9 = 33.
		int faktor = 9;
		seekBar.setMax(52);
		if (DeviceType.getType(dev.getDeviceType(), dev.getStateType()) == DeviceType.Type.klKLIMA) {
			faktor = 12;
			seekBar.setMax(48);
		}
		final int faktorF = faktor;
		final int dimmProgressWert = (int) ((2 * sollWert) - faktorF);
		seekBar.setProgress(dimmProgressWert);
		final TextView seekBarValue = (TextView) myDialog
				.findViewById(R.id.TextSlider2);
		// String.valueOf on a double always shows a decimal point, so 21 is shown as "21.0 °C";
		// the send handlers later strip only the " °C" suffix.
		seekBarValue.setText(String.valueOf(sollWert) + " °C");

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The label is the single source of the new value for both the seek bar and the
				// picker paths, e.g. "21.0 °C" is sent as "21.0".
				String stateNewValue = ((String) seekBarValue.getText()).replace(" °C", "");
				Log.d("Home24 DeviceView", "Klima new Value:  " + stateNewValue);
				deviceSendStateHelper.setDeviceState(dev.getStateType(),
						dev.getDeviceType(), dev.getIseId(), "1",
						stateNewValue);

				myDialog.cancel();
				myBackToHomeScreen();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Reverses the progress formula: with factor 9, progress 33 gives (33 + 9) / 2 =
				// 21.0.
				double wert = progress + faktorF;
				wert /= 2;
				String seekBarValueString = String.valueOf(wert);
				seekBarValue.setText(seekBarValueString + " °C");
			}
		});

		NumberPicker numberPicker = (NumberPicker) myDialog
				.findViewById(R.id.klimaNumberPicker1);
		if (!sharedPreferences.isShowKlimaSlider()){
			numberPicker.setVisibility(View.VISIBLE);
		}else{
			numberPicker.setVisibility(View.GONE);
		}
		
		numberPicker.setMinValue(0);
		// The picker lists the same half-degree range as the seek bar: 53 entries from 4.5 up to
		// 30.5, or 49 entries from 6.0 up to 30.0 for klKLIMA.
		int zaehleBis = 53;
		double num = 4.5;
		if (DeviceType.getType(dev.getDeviceType(), dev.getStateType()) == DeviceType.Type.klKLIMA) {
			zaehleBis = 49;
			num = 6;
		}
		final String[] displayedValues = new String[zaehleBis];
		int setValuePos = 0;
		for (int i = 0; i < displayedValues.length; i++) {
			displayedValues[i] = num + " °C";
			// An exact double comparison is enough because all values are multiples of 0.5; a
			// current value outside the list or off the half-degree grid, e.g. 21.3, leaves the
			// picker on the first entry.
			if (num == sollWert) {
				setValuePos = i;
			}
			num = num + 0.5;
		}

		numberPicker.setMaxValue(displayedValues.length - 1);
		numberPicker.setDisplayedValues(displayedValues);
		numberPicker.setWrapSelectorWheel(true);
		numberPicker.setValue(setValuePos);
		
		// On API level 20 and below, the picker's move events stop the parent from intercepting
		// the drag, a lift triggers performClick, and every event is passed to the picker and
		// reported as consumed.
		if (Build.VERSION.SDK_INT <= 20) {
			numberPicker.setOnTouchListener(new View.OnTouchListener() {

		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            if(event.getAction() == MotionEvent.ACTION_MOVE){
		                if (v.getParent() != null) {
		                    v.getParent().requestDisallowInterceptTouchEvent(true);
		                }
		            }
		            if (event.getAction() == MotionEvent.ACTION_UP){
		                v.performClick();
		            }
		            v.onTouchEvent(event);
		            return true;
		        }
		    });
		    
		}
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Only the shared label is updated; nothing is sent until the execute button is
				// pressed.
				seekBarValue.setText(displayedValues[newVal]);
			}
		});

		Button buttonExecute = (Button) myDialog
				.findViewById(R.id.ButtonExecuteSlider);
		if (!sharedPreferences.isShowKlimaSlider()){
			buttonExecute.setVisibility(View.VISIBLE);
		}else{
			buttonExecute.setVisibility(View.GONE);
		}
		
		buttonExecute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the label, which the picker listener keeps current, and sends it without
				// the unit.
				String stateNewValue = seekBarValue.getText().toString().replace(" °C", "");
				Log.d("Home24 DeviceView", "Klima new Value: " + stateNewValue);

				deviceSendStateHelper.setDeviceState(dev.getStateType(),
						dev.getDeviceType(), dev.getIseId(), "1",
						stateNewValue);

				myDialog.cancel();
				myBackToHomeScreen();
			}
		});

		Button buttonExit = (Button) myDialog
				.findViewById(R.id.ButtonExitSlider);
		buttonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
				myBackToHomeScreen();
			}
		});
		myDialog = DialogHelper.autoClose(myDialog);
		myDialog.show();

		Window myWindow = myDialog.getWindow();
		// The climate dialog also spans the full screen width.
		myWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

	}

	/**
	 * KeyMatic Dialog
	 */
	protected void onKeyMaticDialog(final Device dev) {

		myDialog = new Dialog(this);
		myDialog.setContentView(R.layout.dialog_keymatic);
		myDialog.setTitle("KeyMatic");
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				myBackToHomeScreen();
			}
		});
		TextView text = (TextView) myDialog.findViewById(R.id.KeyMaticText);
		text.setText(dev.getName());

		// Only the third image button is shown and wired; the first two are hidden.
		ImageButton button1 = (ImageButton) myDialog
				.findViewById(R.id.KeyMaticButton1);
		button1.setVisibility(View.GONE);
		ImageButton button2 = (ImageButton) myDialog
				.findViewById(R.id.KeyMaticButton2);
		button2.setVisibility(View.GONE);

		ImageButton button3 = (ImageButton) myDialog
				.findViewById(R.id.KeyMaticButton3);
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Sends the OPEN state with the fixed value "false"; the id and "1" are passed in
				// the opposite order to the other setDeviceState calls in this class.
				deviceSendStateHelper.setDeviceState("OPEN",
						dev.getDeviceType(), "1", dev.getIseId(), "false");

				myDialog.cancel();
				myBackToHomeScreen();
			}
		});

		Button buttonExit = (Button) myDialog.findViewById(R.id.KeyMaticExit);
		buttonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
				myBackToHomeScreen();
			}
		});

		myDialog = DialogHelper.autoClose(myDialog);
		myDialog.show();

		Window myWindow = myDialog.getWindow();
		// The KeyMatic, remote and variable dialogs wrap their content instead of spanning the
		// full width.
		myWindow.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Variablen Dialog
	 */
	protected void onVariableTextDialog(final Variable var,
			final boolean varIsNumber) {

		myDialog = new Dialog(this);
		myDialog.setContentView(R.layout.dialog_variables_text);
		final String title = getString(R.string.variables);
		myDialog.setTitle(title);
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				myBackToHomeScreen();
			}
		});

		TextView text = (TextView) myDialog.findViewById(R.id.VariableText);
		text.setText(var.getName());
		final EditText editText = (EditText) myDialog
				.findViewById(R.id.VariablesEditText01);

		// Numeric variables get a phone-style keypad with the decimal flag; text variables get a
		// name-style text keyboard.
		if (varIsNumber) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		}
		// The field starts with the current value so an unchanged OK sends the same value back.
		editText.setText(var.getValue());
		Button buttonOk = (Button) myDialog
				.findViewById(R.id.VariablesButtonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The entered text is sent as typed, with no check for an empty or non-numeric
				// input.
				String sendVarValue = editText.getText().toString();
				variablen.setVariableState(var.getIseId(), sendVarValue);

				myDialog.cancel();
				myBackToHomeScreen();
			}
		});

		Button buttonExit = (Button) myDialog
				.findViewById(R.id.VariablesButtonExit);
		buttonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
				myBackToHomeScreen();
			}
		});

		// This dialog is shown without going through DialogHelper.autoClose.
		myDialog.show();

		Window myWindow = myDialog.getWindow();
		myWindow.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Variablen Dialog
	 */
	protected void onVariableWertDialog(final Variable var) {

		myDialog = new Dialog(this);
		myDialog.setContentView(R.layout.dialog_variables_wert);
		final String title = getString(R.string.variables);
		myDialog.setTitle(title);
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				myBackToHomeScreen();
			}
		});

		Button buttonExit = (Button) myDialog
				.findViewById(R.id.VariablesButtonExit);
		buttonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
				myBackToHomeScreen();
			}
		});
		TextView text = (TextView) myDialog.findViewById(R.id.VariableText);
		text.setText(var.getName());
		LinearLayout ll;
		ListView lv;
		// The value list stored for this system variable is split by VariablenHelper into the
		// labels shown in the list.
		String valueList = DataBaseHelperSDK11.getSysvarValueList(this, var.getIseId());
		String[] values = this.variablen.values(valueList);

		ll = (LinearLayout) myDialog.findViewById(R.id.VariblenLinearLayout);

		lv = new ListView(this);
		ArrayAdapter<String> adapter;
		int itemZaehler = 0;
		// If the adapter cannot be built from the values, the error is printed, the list stays
		// empty and the item count stays 0.
		try {
			adapter = new ArrayAdapter<String>(this, R.layout.row, R.id.RowText01, values);
			lv.setAdapter(adapter);
			itemZaehler = adapter.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The index of the tapped row is sent as the new value, not its label, e.g.
				// tapping the third entry sends "2".
				String varPosition = String.valueOf(position);
				variablen.setVariableState(var.getIseId(), varPosition);
				myDialog.cancel();
				myBackToHomeScreen();
			}
		});
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);

		// Each row is given 80 pixels, e.g. 4 entries make the list 320 pixels tall; with zero or
		// one entry it is 80 pixels.
		if (itemZaehler > 1) {
			lp.height = (itemZaehler * 80);
		} else {
			lp.height = 80;
		}

		lv.setLayoutParams(lp);

		// The list is created in code and added to the layout's container before the dialog is
		// shown.
		ll.addView(lv);
		myDialog = DialogHelper.autoClose(myDialog);
		myDialog.show();

		Window myWindow = myDialog.getWindow();
		myWindow.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Fernbedienung Dialog
	 */
	protected void onKeyDialog(final Device dev, final String bez) {
		Home24Log.setDebug("onFernbedienungDialog");

		myDialog = new Dialog(this);
		myDialog.setContentView(R.layout.dialog_fernbedienung);
		final String title = getString(R.string.remoteText);

		// The title joins the remote label and the press kind, e.g. the remote text followed by
		// the short-press label in parentheses.
		myDialog.setTitle(title + " (" + bez + ")");
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				myBackToHomeScreen();
			}
		});

		TextView text = (TextView) myDialog.findViewById(R.id.TextFernbedienung);
		text.setText(dev.getName());

		Button buttonOk;
		buttonOk = (Button) myDialog.findViewById(R.id.ButtonOK);
		buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A key press is always sent as the value "1" to the device's own state,
				// PRESS_SHORT or PRESS_LONG.
				String stateNewValue = "1";

				deviceSendStateHelper.setDeviceState(dev.getStateType(),
						dev.getDeviceType(), dev.getIseId(), "1",
						stateNewValue);

				myDialog.cancel();
				myBackToHomeScreen();
			}
		});

		Button buttonExit = (Button) myDialog.findViewById(R.id.ButtonExit);
		buttonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
				myBackToHomeScreen();
			}
		});

		myDialog = DialogHelper.autoClose(myDialog);
		myDialog.show();

		Window myWindow = myDialog.getWindow();
		myWindow.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

	}

}
