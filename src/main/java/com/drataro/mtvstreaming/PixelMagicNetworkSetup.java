/*
 * Lets the user edit a host address and port that are kept in the shared DataConstant.app box
 * info. onCreate fills both fields from the stored values, starts a one-second inactivity tick,
 * and wires up a text watcher and the Yes and No buttons. Yes checks the input, writes the values
 * back and opens the settings menu. No and the inactivity tick open the same menu without saving.
 * Every exit passes along the idx value received from the caller.
 */
package com.drataro.mtvstreaming;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class PixelMagicNetworkSetup extends Activity{

	private Button yesBtn;
	private Button noBtn;
	private EditText host;
	private EditText port;
	String m_host = "";
	String m_port = "";
	String m_idx = "1";
	Intent set_intent;
	int timeout = 0;
	/**
	 * Runs the inactivity tick; onDestroy removes its pending callback.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);       
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        setContentView(R.layout.manualnetwork);
        
        host = (EditText)findViewById(R.id.host);
        host.setText(""); 
        port= (EditText)findViewById(R.id.port);
        port.setText("");
        
        handler.postDelayed(timedTask,1000); 
        
        // Any typing resets the inactivity timer
        TextWatcher watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				timeout = 0;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};

		port.addTextChangedListener(watcher);
		host.addTextChangedListener(watcher);
        
        Intent intent = getIntent();
        
        m_host = DataConstant.app.m_boxinfo.m_usrdefine.m_address;
        // These setText calls fire the watcher added above, which only resets timeout, and timeout
        // is still zero at this point.
        host.setText(m_host);
        
        // The stored port is an int, so a stored 0 shows as "0" rather than an empty field.
        m_port = Integer.toString(DataConstant.app.m_boxinfo.m_usrdefine.m_port);
        port.setText(m_port);
        
        if(intent != null)
        {
        	m_idx = intent.getStringExtra("idx");
        	if(m_idx == null)
        	{
        		// An intent without an idx extra falls back to "0", not to the field's initial
        		// "1".
        		m_idx = "0";
        	}
        }
        
        // One intent is shared by every exit path, so extras added on any path stay on it.
        set_intent = new Intent(PixelMagicNetworkSetup.this,PixelMagicSettingMenu.class);
        yesBtn = (Button)findViewById(R.id.yes);
        noBtn = (Button)findViewById(R.id.no);
        
        
        yesBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String hs = host.getText().toString();
				String pr = port.getText().toString();
				String msg = " ";
				
				// With an empty host the empty-port message is skipped, but an empty port still
				// gets the range message because p stays -1.
				if(hs.isEmpty())
				{
					msg += " " + getString(R.string.EMPTY_IP_STRING);
				}
				else if(pr.isEmpty())
				{
					msg += " " + " " + getString(R.string.EMPTY_PORT_STRING);
				}
				
				int p = -1;
				try
				{
					 p = Integer.parseInt(pr);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// A port that is empty or not numeric leaves p at -1, so this check also catches
				// it; the upper bound is the last TCP/UDP port.
				if(p < 1 || p > 65535)
				{
					msg += " " + getString(R.string.PORT_RANGE_STRING);
				}
				
				// Anything beyond the initial blank means a validation error was appended
				if(msg.length() > 3)
				{
					Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_SHORT).show();
					return;
				}
				
				DataConstant.app.m_boxinfo.m_usrdefine.m_address = hs;
				// This parse cannot throw because the range check above already accepted pr;
				// parseInt also takes a leading plus, so "+8080" is stored as 8080.
				DataConstant.app.m_boxinfo.m_usrdefine.m_port = Integer.parseInt(pr);
				
		   	    set_intent.putExtra("idx",m_idx);
			    
			    startActivity(set_intent); 
			    finish();
			}
 		});

        noBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goback();
			}
		});
        
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(handler!=null)
		{
			handler.removeCallbacks(timedTask);
		}

	}
	
	// Returns to the settings menu after 30 seconds without input
	private Runnable timedTask = new Runnable(){  
        public void run() {   
        	// Typing sets timeout to 0, and the following ticks see 0, 1, up to 30, so the return
        	// happens on about the 31st tick after the last keystroke.
        	if(timeout >= 30)
        	{
        		set_intent.putExtra("timeout","1");
        		goback();
        	}
        	timeout++;
        	// The task reposts itself every second until onDestroy removes it.
        	handler.postDelayed(timedTask,1000); 
        }
	};
	
	/**
	 * Leaves without saving, so edits made in the fields are dropped.
	 */
	private void goback(){
		set_intent.putExtra("idx",m_idx);
	    startActivity(set_intent); 
	    finish();
	}
}
