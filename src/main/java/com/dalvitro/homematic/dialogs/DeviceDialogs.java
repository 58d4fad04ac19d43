/*
 * Builds and shows the modal dialogs a user works with to change HomeMatic device states, system
 * variables and programs on a CCU. Each public method inflates a layout into a new Dialog, stores
 * it in the shared myDialog field and fills it from the passed model or strings. It then wires
 * buttons, sliders, pickers or lists whose handlers send the chosen value through
 * DeviceSendStateHelper, VariablenHelper, CcuConnection or the local database helper, and then
 * cancel the dialog. Favourite values and the choice between the climate slider and the number
 * picker come from Home24SharedPreferences. Handlers cancel whichever dialog the field holds when
 * they run, so the field must hold the dialog the user is working in; close() cancels that dialog
 * and clears the field.
 */
package com.dalvitro.homematic.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvitro.connection.CcuConnection;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.colorpicker.ColorPicker;
import com.dalvitro.homematic.colorpicker.ColorPicker.OnColorChangedListener;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.device.DeviceCreator;
import com.dalvitro.homematic.device.DeviceSendStateHelper;
import com.dalvitro.homematic.device.DeviceType;
import com.dalvitro.homematic.device.Helper;
import com.dalvitro.homematic.device.VariablenHelper;
import com.dalvitro.homematic.device.model.HMKlima;
import com.dalvitro.homematic.device.model.HMRgbwColor;
import com.dalvitro.homematic.device.model.HMRgbwProgram;
import com.dalvitro.homematic.device.model.HMSwitch;
import com.dalvitro.homematic.device.model.HMWithSlider;
import com.dalvitro.homematic.device.model.VIRKelvin;
import com.dalvitro.homematic.device.model.VIRRgbwColor;
import com.dalvitro.homematic.util.Home24Log;
import com.dalvitro.homematic.util.Home24SharedPreferences;
import com.dalvitro.util.DialogHelper;
import com.dalvitro.util.IO;

/**
 * One instance serves every dialog opened from it, and the helpers built in the constructor are
 * shared by all of them and outlive each dialog.
 */
public class DeviceDialogs {
	
	private Context context;
	/**
	 * Sends every device state change in this class; every caller passes "1" as the fourth
	 * argument except the KeyMatic open action, which passes a database-read id.
	 */
	private DeviceSendStateHelper deviceSendStateHelper;
	/**
	 * The dialog most recently built; each dialog method overwrites it, and every button, slider
	 * and list handler cancels through this field rather than through a local variable.
	 */
	private Dialog myDialog;
	/**
	 * Supplies the three favourite slider values, the three favourite climate values and the flag
	 * that chooses slider or number picker in onKlimaDialog.
	 */
	private Home24SharedPreferences sharedPreferences;
	/**
	 * Writes system variable values for the three variable dialogs.
	 */
	private VariablenHelper variablen;
	/**
	 * Used directly only to start programs in onRunProgramDialog; it is also handed to both
	 * helpers.
	 */
	private CcuConnection ccuConnection;
	
	/**
	 * Builds the preferences and both helpers once per instance; the state helper also receives
	 * the action string com.dalvitro.homematic.VIEW_UPDATE_RECEIVER together with the context and
	 * the connection.
	 */
	public DeviceDialogs(Context context, CcuConnection ccuConnection) {
		super();
		this.context = context;
		this.ccuConnection = ccuConnection;
		sharedPreferences = new Home24SharedPreferences(this.context);
		if (deviceSendStateHelper == null) {
			this.deviceSendStateHelper = new DeviceSendStateHelper(this.context, ccuConnection,"com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
		}
		if (variablen == null) {
			this.variablen = new VariablenHelper(this.context, ccuConnection);
		}
	}
	
    /**
     * May be called when no dialog exists. A null field is ignored, and a dialog is cancelled only
     * if it is still showing. The reference is then dropped, so a second call does nothing.
     */
    public void close() {
        if (myDialog != null) {
            if (myDialog.isShowing()) myDialog.cancel();
            myDialog = null;
        }
    }
    
    private void updateViews() {
    	
    }
	
	/**
	 * Shows a 0 to 100 slider for dimmers, blinds and WinMatic channels, with three favourite
	 * percentage buttons. The title and the stop button depend on DeviceType.getType of the
	 * model's device and state types. LEVEL_SLATS and LEVEL_2 channels get neither a stop button
	 * nor favourites, and releasing the slider on them also resends the channel's LEVEL value.
	 */
	public void onSlider100Dialog(final HMWithSlider hm) {
		Home24Log.setDebug("onSlider100Dialog");
		myDialog = new Dialog(context);
		myDialog.setContentView(R.layout.dialog_slider);
		
		// The slider layout is shared with onKlimaDialog and also holds the climate number picker,
		// which this dialog hides.
		final NumberPicker numberPicker = (NumberPicker) myDialog.findViewById(R.id.klimaNumberPicker1);
		numberPicker.setVisibility(View.GONE);
		
		Button buttonStop = (Button) myDialog.findViewById(R.id.ButtonJaloStop);

		// Only blind channels can show the stop button; WinMatic and all other types fall through
		// to hiding it.
		if (DeviceType.getType(hm.getDeviceType(), hm.getStateType()) == DeviceType.Type.jaJALOUSIE) {
			myDialog.setTitle(context.getString(R.string.jalousie));
			// Stop-Button nicht bei LEVEL_SLATS / LEVEL_2
			if (hm.getStateType().equals("LEVEL_SLATS") || hm.getStateType().equals("LEVEL_2")) {
				// kein Stop
			} else {
				// Stop sends "1" to the STOP datapoint, using the model's own stop id. It does not
				// depend on the slider position.
				buttonStop.setVisibility(View.VISIBLE);
				buttonStop.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deviceSendStateHelper.setDeviceState("STOP", hm.getDeviceType(), hm.getStopIseId(), "1", "1");							
						updateViews();
						myDialog.cancel();
					}
				});
			}
		} else
		
		if (DeviceType.getType(hm.getDeviceType(), hm.getStateType()) == DeviceType.Type.wiWINMATIC) {
			myDialog.setTitle("WinMatic");
			buttonStop.setVisibility(View.GONE);
		} else {
			myDialog.setTitle(context.getString(R.string.dimmer));
			buttonStop.setVisibility(View.GONE);
		}
		
		// Favorieten Button für jeden Slider
		final String buttonValue1 = sharedPreferences.getSliderButton1();
		final String buttonValue2 = sharedPreferences.getSliderButton2();
		final String buttonValue3 = sharedPreferences.getSliderButton3();

		// Favourites are plain strings from preferences. A stored "50" is labelled "50 %" and sent
		// unchanged as "50" for the channel's own state.
		LinearLayout layout = (LinearLayout) myDialog.findViewById(R.id.favoSliderLayout);
		layout.setVisibility(View.VISIBLE);
		
	    Button button1 = (Button) myDialog.findViewById(R.id.button1);
	    button1.setText(buttonValue1 + " " + "%" );
		button1.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(
					hm.getStateType(), hm.getDeviceType(), hm.getStateId(), "1", buttonValue1);	
				updateViews();
				myDialog.cancel();
			}
		});
		Button button2 = (Button) myDialog.findViewById(R.id.button2);
		button2.setText(buttonValue2 + " " + "%" );
		button2.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(
					hm.getStateType(), hm.getDeviceType(), hm.getStateId(), "1", buttonValue2);	
				updateViews();
				myDialog.cancel();
			}
		});
	    
		Button button3 = (Button) myDialog.findViewById(R.id.button3);
		button3.setText(buttonValue3 + " " + "%" );
		button3.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(
					hm.getStateType(), hm.getDeviceType(), hm.getStateId(), "1", buttonValue3);	
				updateViews();
				myDialog.cancel();
			}
		});

		// The buttons are hidden after their listeners are attached, so slat and LEVEL_2 channels
		// never show favourites even though the row layout itself is made visible above.
		if (hm.getStateType().equals("LEVEL_SLATS") || hm.getStateType().equals("LEVEL_2")) {
			button1.setVisibility(View.GONE);
			button2.setVisibility(View.GONE);
			button3.setVisibility(View.GONE);
		}
		
		// If the state value is not an integer, for example "0.5", the error is logged and the
		// slider starts at 0.
		int dimmWert = 0;
		try{
			dimmWert = Integer.parseInt(hm.getStateValue());
		} catch(Exception e) {
			Home24Log.setError(e);
		}
		TextView seekBarText = (TextView)myDialog.findViewById(R.id.TextSlider);
		seekBarText.setText(hm.getChannelName());
		
		final SeekBar seekBar;
		final TextView seekBarValue = (TextView)myDialog.findViewById(R.id.TextSlider2);
		
		seekBar = (SeekBar)myDialog.findViewById(R.id.SeekBar01);
		// Progress maps one to one onto percent, so progress 35 is sent as "35".
		seekBar.setMax(100);
		seekBar.setProgress(dimmWert);
		seekBarValue.setText(String.valueOf(dimmWert));
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				seekBarValue.setText(String.valueOf(progress));
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			// The value is read from the label, not from the progress argument. Both hold the same
			// number because onProgressChanged rewrites the label on every change. Sending happens
			// only when the finger lifts, so a long drag produces a single command.
			public void onStopTrackingTouch(SeekBar seekBar) {
				String stateNewValue = seekBarValue.getText().toString();
				deviceSendStateHelper.setDeviceState(hm.getStateType(), hm.getDeviceType(), hm.getStateId(), "1", stateNewValue);
				// LEVEL mit aktuellem Wert mitsenden
				if (hm.getStateType().equals("LEVEL_SLATS") || hm.getStateType().equals("LEVEL_2")) {
					// For slat and LEVEL_2 channels a second write follows on the LEVEL datapoint
					// of the same channel. It uses the id and the current value that DeviceCreator
					// holds for that channel, so the main level is sent along with the new slat
					// position.
					deviceSendStateHelper.setDeviceState("LEVEL", hm.getDeviceType(), DeviceCreator.getExtraId(hm.getChannelId(),"LEVEL"), "1", DeviceCreator.getExtraValue(hm.getChannelId(),"LEVEL"));
				}
				updateViews();
				myDialog.cancel();
			}
		});
		
		Button buttonExit = (Button) myDialog.findViewById(R.id.ButtonExitSlider);
		buttonExit.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
		
		// The dialog returned by autoClose replaces the stored one before show(), and the
		// listeners above reach it through the field.
		myDialog = DialogHelper.autoClose(myDialog);
		
		myDialog.show();
		// The window layout is set after show() to give full width and content height.
		Window window = myDialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Dialog für RgbwColor
	 */
	public void onRgbwColorDialog(final HMRgbwColor rgbwColor) {
		Home24Log.setDebug("onFernbedienungDialog");
		
		// Two modes share the dialog_rgbw layout. A seven-colour model gets a row of fixed colour
		// buttons that send immediately. Any other model gets a white button plus a ColorPicker,
		// whose device position is sent on OK.
		myDialog = new Dialog(context);
		myDialog.setContentView(R.layout.dialog_rgbw);
		final String title = context.getString(R.string.color);
		myDialog.setTitle(title);
		
		TextView text = (TextView)myDialog.findViewById(R.id.TextRGBWChannelName);
		text.setText(rgbwColor.getChannelName());
		
		LinearLayout layout = (LinearLayout)myDialog.findViewById(R.id.LinearLayoutRGBW);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		final ColorPicker colorPicker = new ColorPicker(context);
		colorPicker.setShowOldCenterColor(false);
		
		// read value for rgbw
		int oldColor = 199;
		// The description value is read as the device's colour number, with 199 kept when it is
		// not an integer. Either number is converted by Helper.getRgbwColor into the colour the
		// picker starts on.
		try {
			oldColor = Integer.parseInt(rgbwColor.getDescriptionValue());
		} catch (NumberFormatException e) { }
		oldColor = Helper.getRgbwColor(oldColor);
		
		colorPicker.setColor(oldColor);
		// Every change recomputes the picker's device position, so OK sends the position of the
		// last colour touched; here the value is only logged.
		colorPicker.setOnColorChangedListener(new OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				colorPicker.fetchPositionForHMRgbw();
				String sendValue = "" + colorPicker.getPositionForHMRgbw();
				Home24Log.setDebug("" + sendValue);
			}
		});

		if (rgbwColor.isSevenColor()) {
			// In seven-colour mode the picker is created but never added to the layout.
			createRgbwSevenButton(layout,rgbwColor);
		} else {
			Button colorWhite = new Button(context,null, R.style.ButtonRGBWhite);
			colorWhite.setBackgroundResource(R.drawable.button_bg_rgbw_white);
			colorWhite.setMaxWidth(100);
			colorWhite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is set to 200 after the colour is set, so 200 is the value
					// stored last and the one OK reads.
					colorPicker.setColor(Color.WHITE);
					colorPicker.setPositionForHMRgbw(200);
				}
			});
			layout.addView(colorWhite);
			layout.addView(colorPicker);
		}
		
		Button buttonOK = (Button) myDialog.findViewById(R.id.ButtonOK);
		
		if (rgbwColor.isSevenColor()) {
			// INVISIBLE keeps the OK button's space in the layout, while the colour buttons send
			// on their own.
			buttonOK.setVisibility(View.INVISIBLE);
		}
		
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Home24Log.setInfo("ColorPicker: " + colorPicker.getColor());
				// The sent value is the picker's device position as a decimal string, not the ARGB
				// colour that is logged above.
				String sendValue = ""+colorPicker.getPositionForHMRgbw();
				deviceSendStateHelper.setDeviceState(
					rgbwColor.getStateType(), rgbwColor.getDeviceType(), rgbwColor.getStateId(), "1", sendValue);			
				myDialog.cancel();
				updateViews();
			}
		});

		Button buttonExit = (Button) myDialog.findViewById(R.id.ButtonExit);
		buttonExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
		
		myDialog.show();
	}
	
	/**
	 * Adds eight fixed buttons to the layout. Each sends its literal number as the new state and
	 * closes the dialog: the button_bg_rgbw_grey button sends 0, blue 1, green 2, turquoise 3, red
	 * 4, purple 5, yellow 6 and white 7. The addView order sets the on-screen order, while each
	 * sent number comes only from the literal in its handler.
	 */
	private void createRgbwSevenButton(LinearLayout layout, final HMRgbwColor rgbwColor) {
		Button colorGrey = new Button(context,null, R.style.ButtonRGBWhite);
		colorGrey.setBackgroundResource(R.drawable.button_bg_rgbw_grey);
		colorGrey.setMaxWidth(100);
		colorGrey.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(
					rgbwColor.getStateType(), rgbwColor.getDeviceType(), rgbwColor.getStateId(), "1", "0");					
				myDialog.cancel();
				updateViews();
			}
		});
		layout.addView(colorGrey);
	
		Button colorBlue = new Button(context,null, R.style.ButtonRGBWhite);
		colorBlue.setBackgroundResource(R.drawable.button_bg_rgbw_blue);
		colorBlue.setMaxWidth(100);
		colorBlue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(
					rgbwColor.getStateType(), rgbwColor.getDeviceType(), rgbwColor.getStateId(), "1", "1");					
				myDialog.cancel();
				updateViews();
			}
		});
		layout.addView(colorBlue);
		
		Button colorGreen = new Button(context,null, R.style.ButtonRGBWhite);
		colorGreen.setBackgroundResource(R.drawable.button_bg_rgbw_green);
		colorGreen.setMaxWidth(100);
		colorGreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(
					rgbwColor.getStateType(), rgbwColor.getDeviceType(), rgbwColor.getStateId(), "1", "2");					
				myDialog.cancel();
				updateViews();
			}
		});
		layout.addView(colorGreen);
		
		Button colorTuerkis = new Button(context,null, R.style.ButtonRGBWhite);
		colorTuerkis.setBackgroundResource(R.drawable.button_bg_rgbw_tuerkis);
		colorTuerkis.setMaxWidth(100);
		colorTuerkis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(
					rgbwColor.getStateType(), rgbwColor.getDeviceType(), rgbwColor.getStateId(), "1", "3");					
				myDialog.cancel();
				updateViews();
			}
		});
		layout.addView(colorTuerkis);
		
		Button colorRed = new Button(context,null, R.style.ButtonRGBWhite);
		colorRed.setBackgroundResource(R.drawable.button_bg_rgbw_red);
		colorRed.setMaxWidth(100);
		colorRed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(
					rgbwColor.getStateType(), rgbwColor.getDeviceType(), rgbwColor.getStateId(), "1", "4");					
				myDialog.cancel();
				updateViews();
			}
		});
		layout.addView(colorRed);
		
		Button colorPurple = new Button(context,null, R.style.ButtonRGBWhite);
		colorPurple.setBackgroundResource(R.drawable.button_bg_rgbw_purple);
		colorPurple.setMaxWidth(100);
		colorPurple.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(
					rgbwColor.getStateType(), rgbwColor.getDeviceType(), rgbwColor.getStateId(), "1", "5");					
				myDialog.cancel();
				updateViews();
			}
		});
		layout.addView(colorPurple);
		
		Button colorYellow = new Button(context,null, R.style.ButtonRGBWhite);
		colorYellow.setBackgroundResource(R.drawable.button_bg_rgbw_yellow);
		colorYellow.setMaxWidth(100);
		colorYellow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(
					rgbwColor.getStateType(), rgbwColor.getDeviceType(), rgbwColor.getStateId(), "1", "6");					
				myDialog.cancel();
				updateViews();
			}
		});
		layout.addView(colorYellow);
		
		Button colorWhite = new Button(context,null, R.style.ButtonRGBWhite);
		colorWhite.setBackgroundResource(R.drawable.button_bg_rgbw_white);
		colorWhite.setMaxWidth(100);
		colorWhite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(
					rgbwColor.getStateType(), rgbwColor.getDeviceType(), rgbwColor.getStateId(), "1", "7");					
				myDialog.cancel();
				updateViews();
			}
		});
		layout.addView(colorWhite);
	}

	
	/**
	 * Dialog für RgbwProgram
	 */
	public void onRgbwProgramDialog(final HMRgbwProgram rgbwProgram) {
		Home24Log.setDebug("onFernbedienungDialog");
		
		// Lists the colour programs of an RGBW channel as buttons that send on tap; the title
		// appends the model's description in parentheses.
		myDialog = new Dialog(context);
		myDialog.setContentView(R.layout.dialog_rgbw);
		final String title = context.getString(R.string.programs);
		myDialog.setTitle(title + " (" + rgbwProgram.getDescription() + ")");
		
		TextView text = (TextView)myDialog.findViewById(R.id.TextRGBWChannelName);
		text.setText(rgbwProgram.getChannelName());
		
		LinearLayout layout = (LinearLayout)myDialog.findViewById(R.id.LinearLayoutRGBW);
		// The orientation is vertical here, unlike the colour dialog, so each program gets its own
		// row.
		layout.setOrientation(LinearLayout.VERTICAL);
		
		
        // The program names come from the string array resource named rgb_program_text, which is
        // looked up by name at run time. The array index is the value sent, so entry 0 sends "0",
        // and reordering the array changes which program each label starts.
        int resId = IO.getResourceId(context, "rgb_program_text", "array", "com.dalvitro.homematic");
        String programs[] = context.getResources().getStringArray(resId);
        
        for (int j = 0; j < programs.length; j ++) {
			Button button = new Button(context,null, R.style.Button);
			button.setBackgroundResource(R.drawable.button_bg_neu);
			button.setText(programs[j]);
			// The index is copied into a final local on each iteration so that every listener
			// keeps its own number.
			final String sendValue = "" +j;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deviceSendStateHelper.setDeviceState(rgbwProgram.getStateType(), 
							rgbwProgram.getDeviceType(), rgbwProgram.getStateId(), "1", sendValue);					
					myDialog.cancel();
					updateViews();
				}
			});
			layout.addView(button);
        }
        
		
		Button buttonOK = (Button) myDialog.findViewById(R.id.ButtonOK);
		// Programs send on tap, so OK is removed from the layout.
		buttonOK.setVisibility(View.GONE);
			
		Button buttonExit = (Button) myDialog.findViewById(R.id.ButtonExit);
		buttonExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
		
		myDialog = DialogHelper.autoClose(myDialog);
		myDialog.show();
	}
	
	/**
	 * Dialog für die Textanzeige
	 */
	public void onKeyDialogChangeButtonText(final String channelName, final String iseId, final String buttonText) {
		
		// Renames a remote button only locally: OK stores the edited text for the given ise id
		// through DataBaseHelperSDK11 and sends nothing to the CCU. The current text appears both
		// in the title and as the editor's starting text.
		myDialog = new Dialog(context);
		myDialog.setContentView(R.layout.dialog_button_text);
		final String title = context.getString(R.string.remoteText);
		myDialog.setTitle(title + " (" + buttonText + ")");
		
		TextView text = (TextView)myDialog.findViewById(R.id.ButtonText);
		text.setText(channelName);
		final EditText editText = (EditText)myDialog.findViewById(R.id.ButtonTextEditText01);
		editText.setText(buttonText);
		
		Button buttonOk = (Button) myDialog.findViewById(R.id.ButtonTextButtonOk);
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DataBaseHelperSDK11.updateButtonText(context, iseId, editText.getText().toString());
				myDialog.cancel();
				updateViews();
			}
		});	

		Button buttonExit = (Button) myDialog.findViewById(R.id.ButtonTextButtonExit);
		buttonExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
		
		myDialog = DialogHelper.autoClose(myDialog);
		myDialog.show();
	}
	
	/**
	 * Dialog für Fernbedienung
	 */
	public void onKeyDialog(Integer id, final String channelName, final String channelId, final String stateType, final String deviceType, final String stateId, final String stateValue, final String bez) {
		Home24Log.setDebug("onFernbedienungDialog");
		
		// A confirmation for a remote-control key: OK always sends the fixed value "1" to the
		// given state type and id, and Exit only closes the dialog.
		myDialog = new Dialog(context);
		myDialog.setContentView(R.layout.dialog_fernbedienung);
		final String title = context.getString(R.string.remoteText);
		myDialog.setTitle(title + " (" + bez + ")");
		
		TextView text = (TextView)myDialog.findViewById(R.id.TextFernbedienung);

		text.setText(channelName);
		
		Button buttonOk = (Button) myDialog.findViewById(R.id.ButtonOK);
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String stateNewValue =  "1";
				deviceSendStateHelper.setDeviceState(
					stateType, deviceType, stateId, "1", stateNewValue);			
				myDialog.cancel();
				updateViews();
			}
		});	

		Button buttonExit = (Button) myDialog.findViewById(R.id.ButtonExit);
		buttonExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
		
		myDialog = DialogHelper.autoClose(myDialog);
		myDialog.show();
	}
	
	/**
	 * Lets the user set a thermostat set point either with a slider or with a number picker in
	 * half-degree steps, chosen by isShowKlimaSlider. Both controls write their choice into the
	 * same label. The slider sends on release, while the picker needs the execute button. Three
	 * favourite buttons send stored temperatures. Newer and HmIP thermostat types also get a boost
	 * button, and the newer type also gets auto and manual mode buttons.
	 */
	public void onKlimaDialog(Integer id, final HMKlima hm) {
		Home24Log.setDebug("onKlimaDialog");

		myDialog = new Dialog(context);
		myDialog.setContentView(R.layout.dialog_slider);
		myDialog.setTitle(R.string.klima);
		
		// Favorieten Button für jeden Slider
		final String buttonValue1 = sharedPreferences.getClemateButton1();
		// A favourite is sent with ".0" appended to the stored string, so "21" is labelled "21 °C"
		// and sent as "21.0".
		final String buttonValue2 = sharedPreferences.getClemateButton2();
		final String buttonValue3 = sharedPreferences.getClemateButton3();
		
		LinearLayout layout = (LinearLayout) myDialog.findViewById(R.id.favoSliderLayout);
		layout.setVisibility(View.VISIBLE);
		Button buttonKlima1 = (Button) myDialog.findViewById(R.id.button1);
		buttonKlima1.setText(buttonValue1 + " \u00B0C");
		buttonKlima1.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(hm.getStateType(), hm.getDeviceType(), hm.getStateId(), "1", buttonValue1 + ".0");	
				myDialog.cancel();
				updateViews();
			}
		});
		Button buttonKlima2 = (Button) myDialog.findViewById(R.id.button2);
		buttonKlima2.setText(buttonValue2 + " \u00B0C");
		buttonKlima2.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(hm.getStateType(), hm.getDeviceType(), hm.getStateId(), "1", buttonValue2 + ".0");	
				myDialog.cancel();
				updateViews();
			}
		});
		Button buttonKlima3 = (Button) myDialog.findViewById(R.id.button3);
		buttonKlima3.setText(buttonValue3 + " \u00B0C");
		buttonKlima3.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(hm.getStateType(), hm.getDeviceType(), hm.getStateId(), "1", buttonValue3 + ".0");	
				myDialog.cancel();
				updateViews();
			}
		});
	
		// The set point falls back to 6.0 when it is missing or not a number, and the error is
		// logged.
		double sollWert = 6.0;
		try{
			sollWert = Double.parseDouble(hm.getSetPointValue());
		} catch(Exception e) {
			Home24Log.setError(e);
		}
		TextView seekBarText = (TextView)myDialog.findViewById(R.id.TextSlider);
		seekBarText.setText(hm.getChannelName());
		final SeekBar seekBar;
		final TextView seekBarValue = (TextView)myDialog.findViewById(R.id.TextSlider2);
		
		seekBar = (SeekBar)myDialog.findViewById(R.id.SeekBar01);
		if(sharedPreferences.isShowKlimaSlider() == false) {
			seekBar.setVisibility(View.GONE);
		} else {
			seekBar.setVisibility(View.VISIBLE);
		}
		// The slider maps half degrees to integers with progress = 2 × temperature − faktor and
		// temperature = (faktor + progress) / 2. The default faktor 9 with max 52 spans 4.5 to
		// 30.5 °C; klKLIMA uses 12 and 48 to span 6.0 to 30.0 °C. For example, 21.5 °C gives 43 −
		// 9 = 34, and 34 maps back to (9 + 34) / 2 = 21.5.
		int faktor = 9;
		seekBar.setMax(52);
		if (DeviceType.getType(hm.getDeviceType(), hm.getStateType()) == DeviceType.Type.klKLIMA) {
			faktor = 12;
			seekBar.setMax(48);
		}
		final int faktorF = faktor;
		// The int cast drops anything below a half degree. A set point of 21.3 doubles to 42.6,
		// truncates to 42 and sits at progress 33, which is 21.0, while the label still shows
		// 21.3.
		int dimmProgressWert = (int) (2 * sollWert) - faktorF;
		seekBar.setProgress(dimmProgressWert);
		seekBarValue.setText(String.valueOf(sollWert) + " \u00B0C");
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				double progressDouble = progress;
				// Dividing as a double keeps the half: progress 34 gives "21.5", and whole values
				// print as "21.0".
				String progressString = String.valueOf((faktorF + progressDouble) / 2);
				seekBarValue.setText(progressString + " \u00B0C");
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The label text with the unit removed is exactly what gets sent, so the label
				// format decides the command value.
				String stateNewValue = seekBarValue.getText().toString().replace(" \u00B0C", "");
				Log.d("Home24 DeviceView", "Klima new Value:  " + stateNewValue);
				deviceSendStateHelper.setDeviceState(hm.getStateType(), hm.getDeviceType(), hm.getStateId(), "1", stateNewValue);
				myDialog.cancel();
				updateViews();
			}
		});
		
		final NumberPicker numberPicker = (NumberPicker) myDialog.findViewById(R.id.klimaNumberPicker1);
		
		if(sharedPreferences.isShowKlimaSlider() == false) {
			numberPicker.setVisibility(View.VISIBLE);
		} else {
			numberPicker.setVisibility(View.GONE);
		}
		
		// Builds one label per half degree: 53 labels from 4.5 to 30.5 °C by default, or 49 labels
		// from 6.0 to 30.0 °C for klKLIMA, matching the slider ranges. Both counts fit in the byte
		// counters.
		numberPicker.setMinValue(0);
		byte zaehleBis = 53;
		double num = 4.5;   
		if (DeviceType.getType(hm.getDeviceType(), hm.getStateType()) == DeviceType.Type.klKLIMA) {
			zaehleBis = 49;
			num = 6.0;
		}
		final String[] displayedValues = new String[zaehleBis];
		byte setValuePos = 0;
		for (byte i = 0; i < zaehleBis; i++) {
	        displayedValues[i] = num + " \u00B0C";
	        // Exact double comparison works for set points on the half-degree grid, because halves
	        // are exact in binary. A set point off the grid or outside the range matches nothing
	        // and leaves the picker at index 0, the lowest temperature.
	        if (num == sollWert) {
	        	setValuePos = i;
	        }
	        num = num + 0.5;
		}
		numberPicker.setMaxValue(displayedValues.length-1);
		numberPicker.setDisplayedValues(displayedValues);
	    numberPicker.setWrapSelectorWheel(true);
	    numberPicker.setValue(setValuePos);
	    
	    // On API levels up to 20 the picker handles its own touches. During a move it asks its
	    // parent not to intercept, so an enclosing scrolling view does not take the gesture. On
	    // release it performs a click. It always forwards the event to itself and reports it as
	    // handled.
	    if (Build.VERSION.SDK_INT <= 20) {	    
		    numberPicker.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (v.getParent() != null) {
							v.getParent().requestDisallowInterceptTouchEvent(true);
						}
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						v.performClick();
					}
					v.onTouchEvent(event);
					return true;
				};
			});
	    }
	    // The picker only updates the shared label; nothing is sent until execute is pressed.
	    numberPicker.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				seekBarValue.setText(displayedValues[newVal]);
			}
		}); 
	    
		// Execute appears only in picker mode, because in slider mode onStopTrackingTouch already
		// sends on release.
		Button buttonExecute = (Button) myDialog.findViewById(R.id.ButtonExecuteSlider);
		if(sharedPreferences.isShowKlimaSlider() == false) {
			buttonExecute.setVisibility(View.VISIBLE);
		} else {
			buttonExecute.setVisibility(View.GONE);
		}
		buttonExecute.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				String stateNewValue = seekBarValue.getText().toString().replace(" \u00B0C", "");
				Log.d("Home24 DeviceView", "Klima new Value: " + stateNewValue);
				deviceSendStateHelper.setDeviceState(hm.getStateType(), hm.getDeviceType(), hm.getStateId(), "1", stateNewValue);
				myDialog.cancel();
				updateViews();
			}
		});
		
		Button buttonExit = (Button) myDialog.findViewById(R.id.ButtonExitSlider);
		buttonExit.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
		
		// Boost is offered only for the two newer thermostat types; the auto and manual buttons
		// below are limited further to rtHEIZUNGSTELLER_NEU.
		if (DeviceType.getType(hm.getDeviceType(), hm.getStateType()) == DeviceType.Type.rtHEIZUNGSTELLER_NEU || 
			DeviceType.getType(hm.getDeviceType(), hm.getStateType()) == DeviceType.Type.rtHEIZUNGSTELLER_HMIP) {
			
			Button buttonBoost = (Button) myDialog.findViewById(R.id.ButtonKlimaBoost);
			buttonBoost.setVisibility(View.VISIBLE);
			buttonBoost.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					// Boost, auto and manual mode each target their own datapoint on the channel,
					// whose id DeviceCreator.getExtraId looks up by name, and each always sends
					// "1".
					deviceSendStateHelper.setDeviceState("BOOST_MODE", hm.getDeviceType(), DeviceCreator.getExtraId(hm.getChannelId(), "BOOST_MODE"), "1", "1");	
					myDialog.cancel();
				}
			});
		} 
		
		if (DeviceType.getType(hm.getDeviceType(), hm.getStateType()) == DeviceType.Type.rtHEIZUNGSTELLER_NEU) {
			// Manu oder Auto
			Button buttonAuto = (Button) myDialog.findViewById(R.id.ButtonKlimaAuto);
			buttonAuto.setVisibility(View.VISIBLE);
			buttonAuto.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					deviceSendStateHelper.setDeviceState("AUTO_MODE", hm.getDeviceType(), DeviceCreator.getExtraId(hm.getChannelId(), "AUTO_MODE"), "1", "1");	
					myDialog.cancel();
				}
			});
			
			Button buttonManu = (Button) myDialog.findViewById(R.id.ButtonKlimaManu);
			buttonManu.setVisibility(View.VISIBLE);
			buttonManu.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					deviceSendStateHelper.setDeviceState("MANU_MODE", hm.getDeviceType(), DeviceCreator.getExtraId(hm.getChannelId(), "MANU_MODE"), "1", "1");	
					myDialog.cancel();
				}
			});
		}
		
		myDialog = DialogHelper.autoClose(myDialog);
		myDialog.show();
		Window window = myDialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Offers three actions for a KeyMatic channel. The first image button sends "false" and the
	 * second sends "true" to the given state. The third sends "false" to the OPEN datapoint,
	 * passing the channel's OPEN state id read from the database as the fourth argument next to
	 * the given stateId.
	 */
	public void onKeyMaticDialog(final String channelName, final String channelId, final String stateType, final String deviceType, final String stateId) {
		Home24Log.setDebug("onKeyMaticDialog");
		
		myDialog = new Dialog(context);
		myDialog.setContentView(R.layout.dialog_keymatic);
		final String title = "KeyMatic";
		myDialog.setTitle(title);
		
		TextView text = (TextView)myDialog.findViewById(R.id.KeyMaticText);
		text.setText(channelName);
		
		ImageButton button1 = (ImageButton) myDialog.findViewById(R.id.KeyMaticButton1);
		button1.setFocusable(true);
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(
					stateType, deviceType, stateId, "1", "false");			
				myDialog.cancel();
				updateViews();
			}
		});	
		
		ImageButton button2 = (ImageButton) myDialog.findViewById(R.id.KeyMaticButton2);
		button2.setFocusable(true);
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceSendStateHelper.setDeviceState(
					stateType, deviceType, stateId, "1", "true");	
				myDialog.cancel();
				updateViews();
			}
		});	
		
		ImageButton button3 = (ImageButton) myDialog.findViewById(R.id.KeyMaticButton3);
		button3.setFocusable(true);
		button3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The OPEN id is looked up when the button is clicked, not when the dialog opens.
				final String openId = DataBaseHelperSDK11.getStateId(context,channelId,"OPEN");
				deviceSendStateHelper.setDeviceState(
					"OPEN", deviceType, stateId, openId, "false");	
				myDialog.cancel();
				updateViews();
			}
		});	

		Button buttonExit = (Button) myDialog.findViewById(R.id.KeyMaticExit);
		buttonExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
		
		myDialog = DialogHelper.autoClose(myDialog);
		myDialog.show();
	}

	/**
	 * for setting variable 
	 */
	public void onVariableDialog(final String varName, final String varValue, final String varId) {
		Log.i("Home24 DeviceView" ,"SetVar1: "+varId+" value: "+varValue);
		
		// Toggles a boolean system variable. OK writes the opposite of varValue: "true" in any
		// letter case becomes "false", and any other text becomes "true". varValue must be
		// non-null, because equalsIgnoreCase is called on it.
		myDialog = new Dialog(context);
		myDialog.setContentView(R.layout.dialog_fernbedienung);
		final String title = context.getString(R.string.variables);
		myDialog.setTitle(title);
		
		final TextView text = (TextView)myDialog.findViewById(R.id.TextFernbedienung);

		text.setText(varName);
		
		Button buttonOk = (Button) myDialog.findViewById(R.id.ButtonOK);
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String sendVarValue;
				if (varValue.equalsIgnoreCase("true")) {
					sendVarValue = "false";
				} else {
					sendVarValue = "true";
				}
				// The write is keyed by the variable id only; the displayed name is not sent.
				variablen.setVariableState(varId,sendVarValue);			
				myDialog.cancel();
				updateViews();
			}
		});	

		Button buttonExit = (Button) myDialog.findViewById(R.id.ButtonExit);
		buttonExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
		
		myDialog = DialogHelper.autoClose(myDialog);
		myDialog.show();
	}
	
	/**
	 * for "value" as text
	 */
	public void onVariableTextDialog(final String varName, final String varValue, final String varId, boolean varIsNumber) {
		
		// Edits a variable as free text. Number variables get a phone-style keypad with the
		// decimal flag, and all others get a text keyboard.
		myDialog = new Dialog(context);
		myDialog.setContentView(R.layout.dialog_variables_text);
		final String title = context.getString(R.string.variables);
		myDialog.setTitle(title);
		final TextView text = (TextView)myDialog.findViewById(R.id.VariableText);
		text.setText(varName);
		final EditText editText = (EditText)myDialog.findViewById(R.id.VariablesEditText01);
	
		if (varIsNumber) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		}
		editText.setText(varValue);
		
		Button buttonOk = (Button) myDialog.findViewById(R.id.VariablesButtonOk);
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lese Textfelder aus
				String sendVarValue = editText.getText().toString();
				// Whatever the field holds is written as is; nothing here checks that a number
				// variable received a number.
				variablen.setVariableState(varId,sendVarValue);	
				myDialog.cancel();
				updateViews();
			}
		});	

		Button buttonExit = (Button) myDialog.findViewById(R.id.VariablesButtonExit);
		buttonExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
		
		// This dialog is shown without DialogHelper.autoClose, as are both colour dialogs.
		myDialog.show();
	}
	
	/**
	 * Dieser Dialog wird benutzt um Value als Liste darzustellen
	 * value listview 
	 */
	public void onVariableWertDialog(final String varName,final String varId) {
		
		// Shows a value-list variable as a ListView built in code, with the labels taken from the
		// database entry for varId and split by VariablenHelper.values.
		myDialog = new Dialog(context);
		myDialog.setContentView(R.layout.dialog_variables_wert);
		final String title = context.getString(R.string.variables);
		myDialog.setTitle(title);
		
		Button buttonExit = (Button) myDialog.findViewById(R.id.VariablesButtonExit);
		buttonExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
		
		final TextView text = (TextView)myDialog.findViewById(R.id.VariableText);
		text.setText(varName);
		
		final String valueList = DataBaseHelperSDK11.getSysvarValueList(context,varId);
		final String values[] = variablen.values(valueList);

		final LinearLayout ll = (LinearLayout) myDialog.findViewById(R.id.VariblenLinearLayout);
		final ListView lv = new ListView(context);
			
		int itemZaehler = 0;
		try {
			// If the adapter cannot be built, the stack trace is printed, the list stays empty and
			// itemZaehler stays 0.
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.row, R.id.RowText01,values);
			lv.setAdapter(adapter);
			itemZaehler = adapter.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tapped row index is written, not its label, so choosing the third entry
				// sends "2".
				String varPosition = String.valueOf(position);
				variablen.setVariableState(varId,varPosition);
				myDialog.cancel();
				updateViews();
			}
		});
		
		final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// The list height is fixed at 80 pixels per item, with one row's height for zero or one
		// item; four items give 320.
		if (itemZaehler > 1) {
			lp.height = itemZaehler*80;
		} else {
			lp.height = 80;
		}
		lv.setLayoutParams(lp);
		ll.addView(lv);
		
		myDialog = DialogHelper.autoClose(myDialog);
		myDialog.show();
	}
	
	/**
	 * Confirms and starts a CCU program by id. Any exception from runProgram is logged, and the
	 * dialog closes either way.
	 */
	public void onRunProgramDialog(final String progName,final String progId) {

		myDialog = new Dialog(context);
		myDialog.setContentView(R.layout.dialog_fernbedienung);
		final String title = context.getString(R.string.programs);
		myDialog.setTitle(title);
		
		TextView text = (TextView)myDialog.findViewById(R.id.TextFernbedienung);

		text.setText(progName);
		
		Button buttonOk = (Button) myDialog.findViewById(R.id.ButtonOK);
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exception is caught so that cancel() and updateViews() still run after a
				// failed start.
				try {	
					ccuConnection.runProgram(progId);
				} catch (Exception e) {
					Log.e("Home24 DeviceView" ,e.getMessage(), e);
				}
				myDialog.cancel();
				updateViews();
			}
		});	

		Button buttonExit = (Button) myDialog.findViewById(R.id.ButtonExit);
		buttonExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
		
		myDialog = DialogHelper.autoClose(myDialog);
		myDialog.show();
	}

	/**
	 * Dialog für RgbwColor
	 */
	public void onVIRRgbwColorDialog(final VIRRgbwColor rgbwColor) {
		Home24Log.setDebug("onFernbedienungDialog");
		
		// Works like onRgbwColorDialog without the seven-colour mode, but the value goes in and
		// out through Helper's string conversions. The picker starts at Helper.getColorFromString
		// of the description value, and OK sends Helper.getStringFromColor of the picker colour
		// instead of the device position.
		myDialog = new Dialog(context);
		myDialog.setContentView(R.layout.dialog_rgbw);
		final String title = context.getString(R.string.color);
		myDialog.setTitle(title);
		
		TextView text = (TextView)myDialog.findViewById(R.id.TextRGBWChannelName);
		text.setText(rgbwColor.getChannelName());
		
		LinearLayout layout = (LinearLayout)myDialog.findViewById(R.id.LinearLayoutRGBW);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		final ColorPicker colorPicker = new ColorPicker(context);
		colorPicker.setShowOldCenterColor(false);
		
		// read value for rgbw
		int oldColor = Helper.getColorFromString(rgbwColor.getDescriptionValue());
		colorPicker.setColor(oldColor);
		// The device position computed here is only logged; the OK handler below builds its value
		// from the picker colour.
		colorPicker.setOnColorChangedListener(new OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				colorPicker.fetchPositionForHMRgbw();
				String sendValue = "" + colorPicker.getPositionForHMRgbw();
				Home24Log.setDebug("" + sendValue);
			}
		});

		Button colorWhite = new Button(context,null, R.style.ButtonRGBWhite);
		colorWhite.setBackgroundResource(R.drawable.button_bg_rgbw_white);
		colorWhite.setMaxWidth(100);
		colorWhite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				colorPicker.setColor(Color.WHITE);
				colorPicker.setPositionForHMRgbw(200);
			}
		});
		layout.addView(colorWhite);
		layout.addView(colorPicker);
		
		Button buttonOK = (Button) myDialog.findViewById(R.id.ButtonOK);
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Home24Log.setInfo("ColorPicker: " + colorPicker.getColor());
				String sendValue = Helper.getStringFromColor(colorPicker.getColor());
				deviceSendStateHelper.setDeviceState(
					rgbwColor.getStateType(), rgbwColor.getDeviceType(), rgbwColor.getStateId(), "1", sendValue);			
				myDialog.cancel();
				updateViews();
			}
		});

		Button buttonExit = (Button) myDialog.findViewById(R.id.ButtonExit);
		buttonExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
		
		myDialog.show();
	}

	/**
	 * Sets colour temperature with a slider from 2000 to 6500 K in 100 K steps. The title and stop
	 * button follow the same DeviceType choice as onSlider100Dialog, except that the stop id is
	 * derived from the state id.
	 */
	public void onSliderVIRKelvin(final VIRKelvin hm) {
		
		Home24Log.setDebug("onSlider100Dialog");
		myDialog = new Dialog(context);
		myDialog.setContentView(R.layout.dialog_slider);
		
		final NumberPicker numberPicker = (NumberPicker) myDialog.findViewById(R.id.klimaNumberPicker1);
		numberPicker.setVisibility(View.GONE);
		
		Button buttonStop = (Button) myDialog.findViewById(R.id.ButtonJaloStop);

		if (DeviceType.getType(hm.getDeviceType(), hm.getStateType()) == DeviceType.Type.jaJALOUSIE) {
			myDialog.setTitle(context.getString(R.string.jalousie));
			buttonStop.setVisibility(View.VISIBLE);
			buttonStop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int j = 0;
					try {
						// The stop id is the numeric state id plus one: "4711" sends STOP to
						// "4712". A non-numeric id falls back to 0 and sends to "1".
						j = Integer.parseInt(hm.getStateId());
					} catch (Exception e) { }
					j++;
					String newStateIdStop = j + "";
					deviceSendStateHelper.setDeviceState("STOP", hm.getDeviceType(), newStateIdStop, "1", "1");							
					myDialog.cancel();
					updateViews();
				}
			});
			
		} else if (DeviceType.getType(hm.getDeviceType(), hm.getStateType()) == DeviceType.Type.wiWINMATIC) {
			myDialog.setTitle("WinMatic");
			buttonStop.setVisibility(View.GONE);
		} else {
			myDialog.setTitle(context.getString(R.string.dimmer));
			buttonStop.setVisibility(View.GONE);
		}
		
		int kelvinWert = 0;
		try{
			// A description such as "2700K" loses its K and parses to 2700; any parse failure
			// leaves 0.
			kelvinWert = Integer.parseInt(hm.getDescriptionValue().replace("K", ""));
		} catch(Exception e) {}
		
		TextView seekBarText = (TextView)myDialog.findViewById(R.id.TextSlider);
		seekBarText.setText(hm.getChannelName());
		
		final SeekBar seekBar;
		final TextView seekBarValue = (TextView)myDialog.findViewById(R.id.TextSlider2);
		
		seekBar = (SeekBar)myDialog.findViewById(R.id.SeekBar01);
		seekBar.setMax(45);
		// The slider maps with progress = kelvin / 100 − 20 and label = (progress + 20) × 100, so
		// 2700 K gives progress 7 and max 45 reaches 6500 K. Integer division drops the tens, so
		// 2750 K also sits at progress 7.
		seekBar.setProgress((kelvinWert / 100)-20);
		seekBarValue.setText(String.valueOf(kelvinWert));
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				seekBarValue.setText(String.valueOf((progress+20)*100));
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The label text is sent; once the slider has moved, it is always a multiple of
				// 100.
				String stateNewValue = seekBarValue.getText().toString();
				deviceSendStateHelper.setDeviceState(hm.getStateType(), hm.getDeviceType(), hm.getStateId(), "1", stateNewValue);
				myDialog.cancel();
				updateViews();
			}
		});
		
		Button buttonExit = (Button) myDialog.findViewById(R.id.ButtonExitSlider);
		buttonExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
		
		myDialog = DialogHelper.autoClose(myDialog);
		myDialog.show();
		Window window = myDialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Confirms and then sends the switch's stored state value to its state id. Exceptions from the
	 * helper are logged, and the dialog still closes.
	 */
	public void onSendRequestDialog(final HMSwitch hm) {
	
		myDialog = new Dialog(context);
		myDialog.setContentView(R.layout.dialog_fernbedienung);
		final String title = context.getString(R.string.programs);
		myDialog.setTitle(title);
		
		TextView text = (TextView)myDialog.findViewById(R.id.TextFernbedienung);
		text.setText(hm.getChannelName());
		
		Button buttonOk = (Button) myDialog.findViewById(R.id.ButtonOK);
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {	
					deviceSendStateHelper.setDeviceState(hm.getStateType(), hm.getDeviceType(), hm.getStateId(), "1", hm.getStateValue());
				} catch (Exception e) {
					Log.e("Home24 DeviceView" ,e.getMessage(), e);
				}
				myDialog.cancel();
				updateViews();
			}
		});	

		Button buttonExit = (Button) myDialog.findViewById(R.id.ButtonExit);
		buttonExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
		
		myDialog = DialogHelper.autoClose(myDialog);
		myDialog.show();
	}

}
