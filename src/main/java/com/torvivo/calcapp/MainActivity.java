/*
 * Builds a full-screen calculator screen, loads a banner ad and creates a MyControler bound to the
 * display view. initButtons looks up the digit buttons by resource name in three groups and passes
 * them to the controller together with the base selectors and the comp, word and +/- buttons. It
 * then selects HEX as the starting base. buttonClicked and selectorClicked pass each button's
 * label text to the controller, which treats that text as the command. The menu opens the app's
 * store page, and the lifecycle methods pause, resume and destroy the ad view.
 */
package com.torvivo.calcapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {
	
	private MyControler controler;
	private MyView display;
	
	public AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
				
		display = findViewById(R.id.display);
		// The controller must exist before initButtons, because every step there calls into it.
		controler = new MyControler(this,display);			
		initButtons();
	}
	
	public void buttonClicked(View v) {
        // The label text, not the id, is what the controller matches against.
        Button b = findViewById(v.getId());  
        controler.buttonClicked(b.getText().toString());
    }
	
	public void selectorClicked(View v){
		 Button b = findViewById(v.getId());
		 controler.selectorClicked(b.getText().toString());	
	}
	
	public void initButtons(){
        	
		// Group for button0 and button1, which stay enabled in every base.
		Button[] binButtons = new Button[2];      
        for(int i=0;i<binButtons.length;i++){        	
        	String name = "button"+Integer.toString(i);
        	// Ids are resolved by name at runtime in this package, so the layout ids must follow
        	// the "button" + digit pattern.
        	int resID = getResources().getIdentifier(name, "id","com.torvivo.calcapp");
        	Log.i("resID", " "+resID);
        	binButtons[i] = findViewById(resID);
        }
        
        Button[] hexButons = new Button[6];   
        // Values 10 to 15 become buttonA to buttonF.
        for(int i=10, j=0;i<16;i++,j++){
        	String name = "button"+Integer.toHexString(i).toUpperCase();
        	int resID = getResources().getIdentifier(name, "id","com.torvivo.calcapp");
        	hexButons[j] = findViewById(resID);
        }               
                 
        Button[] decButtons = new Button[8]; 
        // Collects button2 to button9, which are the digits disabled in BIN.
        for(int i=2,j=0;i<10;i++,j++){
        	String name = "button"+Integer.toString(i);
        	int resID = getResources().getIdentifier(name, "id","com.torvivo.calcapp");
        	decButtons[j] = findViewById(resID);
        }
        
        controler.setButtonLists(binButtons, hexButons, decButtons);
        
        Button selectorBin = findViewById(R.id.buttonBIN);
        Button selectorHex = findViewById(R.id.buttonHEX);
        Button selectorDec = findViewById(R.id.buttonDEC);
        
        controler.setSelectorButtons(selectorBin,selectorHex,selectorDec);
        
        Button compButton = findViewById(R.id.buttonCOMP);        
        Button wordButton = findViewById(R.id.buttonWORD);
        Button plusMinusButton = findViewById(R.id.buttonPLUSMINUS);
        // setButtons updates the +/- and comp button states right away, so these buttons must be
        // handed over before any selector change.
        controler.setButtons(compButton,wordButton,plusMinusButton);
        
        //default
        controler.selectorClicked("HEX");
        // DisplayState is static and outlives this activity instance, so the signed flag is reset
        // on every creation.
        DisplayState.setComp(false);
        controler.test();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.bottom_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {	    
	        case R.id.rate_app:
	            // The market scheme opens the store listing. If no app can handle it, the
	            // exception is swallowed and the tap does nothing.
	            Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent linkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(linkToMarket);
				} catch (ActivityNotFoundException e) { }
	            return true;	        	        
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	
	 @Override
	  protected void onPause() {
	    if (mAdView != null) {
	      mAdView.pause();
	    }
	    super.onPause();
	  }

	  @Override
	  protected void onResume() {
	    super.onResume();
	    if (mAdView != null) {
	      mAdView.resume();
	    }
	  }

	  @Override
	  protected void onDestroy() {
	    if (mAdView != null) {
	      mAdView.destroy();
	    }
	    super.onDestroy();
	  }
	
}
