/*
 * Lets the user unlock the pro version by entering a code, or go to the store or an order page to
 * get one. onCreate looks up the code field, info text and buttons once. onResume shows the pro or
 * free label and disables the inputs once the app is unlocked. The public handlers taking a View
 * have the signature of layout onClick handlers.
 */
package com.dalvitro.homematic.preferences;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.util.ProVersionUtil;

public class ProVersionActivity extends Activity {
	private EditText editTextProCode;
	private Button buttonProCodeSave;
	private Button buttonProSale;
	private TextView textProInfo;

    @Override
    protected void onCreate(Bundle frameBundle)
    {
		// StrictMode is turned on only from API 9 upward, before super.onCreate.
		if (Build.VERSION.SDK_INT >= 9)
			MyStrictMode.setStricteMode();

		super.onCreate(frameBundle);
		
		setContentView(R.layout.pro_version);
		
		// Passes false to MyActionBar.setActionBar, where the other settings screens pass true.
		MyActionBar.setActionBar(this, false);
		
		editTextProCode = (EditText) findViewById( R.id.editTextProCode );
		textProInfo = (TextView) findViewById( R.id.textProInfo );
		
		buttonProCodeSave = (Button) findViewById( R.id.buttonProCodeSave );
		buttonProSale = (Button) findViewById( R.id.buttonProSale );
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    protected void onResume()
    {
        super.onResume();

        // textProInfo is null-checked only here; the unlocked branch below uses it without a
        // check.
        if (textProInfo != null)
            textProInfo.setText(getString(R.string.app_name) + " - " +ProVersionUtil.getProOrFreeText(getApplicationContext()));
        
        // Once unlocked, the code field, the text and both buttons are disabled, so no code can be
        // entered twice. The check runs on every resume.
        if (ProVersionUtil.isAppUnlocked(getApplicationContext()))
        {
      	    editTextProCode.setEnabled(false);
      	    editTextProCode.setFocusable(false);
      	    
      	    textProInfo.setEnabled(false);
      	    
      	    buttonProCodeSave.setEnabled(false);
      	    buttonProSale.setEnabled(false);
        }
        
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.actions, menu);
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            
    		// Respond to the action bar's Up/Home button
            case android.R.id.home:
            	finish();
                break;
        }
        // Returns true for every item, including ones that are not handled.
        return true;
    }
	   
    public void onProButton(View view) 
    {
   	    Log.d("Home24", "Pro Button");
   	    
        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        // A market URI opens the store listing of the separate unlocker package.
        goToMarket.setData(Uri.parse("market://details?id=com.dalvitro.homematic.unlocker"));

        startActivity(goToMarket);
    	 
    }

    public void onProButtonSale(View view) 
    {
        Log.d("Home24", "Pro Button");

        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        // Opens an external order page in the browser. The intent carries no data from this
        // screen.
        goToMarket.setData(Uri.parse("https://order.shareit.com/product?vendorid=VENDOR_ID&productid=PRODUCT_ID"));

        startActivity(goToMarket);

    }
      
    public void onProCodeSaveButton(View view)
    {
        if (editTextProCode != null)
        {
            // The typed code is read as text; an empty field gives an empty string, which goes to
            // isProKey unchanged.
            String proCode = editTextProCode.getText().toString();
            // Only that a code was entered is logged, never the code itself.
            Log.d("Home24", "ProCode entered");

            // If isProKey accepts the code, setUnlocked stores the pro state; otherwise only a
            // toast reports the wrong code. The field does not refresh to disabled until the next
            // onResume.
            if (ProVersionUtil.isProKey(proCode))
            {
                ProVersionUtil.setUnlocked(getApplicationContext());

                Toast toast = Toast.makeText(this, getResources().getString(R.string.prefProCodeCorrect), Toast.LENGTH_LONG);
                toast.show();
            }
            else
            {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.prefProCodeWrong), Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }
}
