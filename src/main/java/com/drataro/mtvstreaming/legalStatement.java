/*
 * Shows the disclaimer followed by the raw terms resource and asks the user to agree. Agreeing
 * starts MainActivity with "accept" set to "1". Both buttons close this screen, so disagreeing
 * just leaves without that flag.
 */
package com.drataro.mtvstreaming;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.InputStream;

public class legalStatement extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		setContentView( R.layout.legalstatement);
		TextView legal = (TextView) findViewById(R.id.legal);
		String s = "\n" + getString(R.string.disclaim) ;
		
		s+="\n\n";
		// The whole resource is read into one buffer and decoded with the platform default
		// charset. If opening or reading fails, the terms are left out and only the disclaimer
		// shows.
		try (InputStream inputStream = getResources().openRawResource(R.raw.terms)) {
			byte []buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			s +=new String(buffer);
		}
		catch (Exception e){
		}
		legal.setText(s);
		   		
		View disagree = findViewById(R.id.disagree);
        View agree = findViewById(R.id.agree);
        
		disagree.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
        agree.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplication(), MainActivity.class);
        		i.putExtra("accept", "1");
        		startActivity( i);
        		
        		finish();
			}
		});        
	}
	
}
