/*
 * Shows the boxes held in DataConstant.app.m_boxinfo, keeps them in step with PixelMagicDB rows,
 * and opens MainActivity to play or refresh, or the settings menu for one box. onCreate stores
 * each box in the database, copies its saved autonetwork and quality back, and may schedule
 * timedTask to start the previous or only box by itself. Every tap passes checknetwork, the m_cap
 * check and the m_ready gate. DisableClick locks taps and schedules timedTask to unlock them.
 * setupusr loads the chosen box's saved row into m_usrdefine before each launch.
 */
package com.drataro.mtvstreaming;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PixelMagicList extends Activity
{
    /**
     * Static, so the value outlives this instance; onCreate resets it from
     * DataConstant.first_time, and DisableClick or any automatic launch clears it, so automatic
     * start happens at most once per entry.
     */
    static    boolean m_auto = true;
    boolean  editmode = false;
    boolean m_noitem = false;
    ListView list;
    MyBaseAdapter    adapter;
    Intent intent;
    Intent set_intent;
    /**
     * Gates every tap; it is false from a launch until the next timedTask run.
     */
    boolean m_ready = true;
    /**
     * onPause sets it to 1, so onResume rebuilds the list only after a real pause and not on first
     * start.
     */
    int pause = 0;
    private Handler handler = new Handler();
    /**
     * getData leaves a cursor open inside this helper that getEachData reads, so column reads must
     * follow a successful getData and end with finishQuery.
     */
    final PixelMagicDB m_db = new PixelMagicDB(this);
    
 /**
  * Plays two roles: after DisableClick it runs with m_ready false and only unlocks taps, while the
  * run scheduled by onCreate finds m_ready true and, if m_auto is still set, starts the chosen
  * box.
  */
 private Runnable timedTask = new Runnable(){
	    @Override
	    public void run() {
		      if (!m_ready) {
		    	  m_ready = true;
		    	  return;
		      }
		      if (m_auto) {
		    	  int i = findPrevBoxAva();
		    	  // -1 means neither a single box nor a box matching the previous one.
		    	  if (i != -1) {
		
		    		  // A box with m_cap false cannot stream, so auto mode ends with a dialog
		    		  // instead of a launch.
		    		  if (!DataConstant.app.m_boxinfo.box.get(i).m_cap) {
				    		builder1.setMessage(R.string.START_STREAM_DISABLE_STRING);
				        	builder1.setCancelable(true);
				        	builder1.setPositiveButton(R.string.OK_STRING, new DialogInterface.OnClickListener() {
				        		public void onClick(DialogInterface dialog, int id) {
				        			dialog.cancel();
				        		}
				        	});
				    		builder1.create().show();		    			
		    			m_auto = false;
		           		return;    					    			
		    		}  
		    		DataConstant.log("ZK", "Select box idx timer = " + i);
	
		            m_ready = false;
		            DisableClick();
	 	            intent.putExtra("mode", "play");
		            intent.putExtra("idx", Integer.toString(i));
		            // Must run before startActivity so m_usrdefine holds this box's saved settings
		            // when MainActivity starts.
		            setupusr(DataConstant.app.m_boxinfo.box.get(i).m_cpu, DataConstant.app.m_boxinfo.box.get(i).m_name);
                    startActivity(intent);
				
		            m_auto = false;	
		    	  }
		      }
	     }
	 };


    /**
     * Builds one map per box in list order, so a row position equals the box index used by the
     * click handlers and selectitem.
     */
    private ArrayList<HashMap<String, String>> getData(){
         ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
         int count = DataConstant.app.m_boxinfo.box.size();

        for (int i=0;i<count;i++){
            HashMap<String, String> map = new HashMap<String, String>();
            PixelMagicBox box = DataConstant.app.m_boxinfo.box.get(i);
           	map.put("box_name", box.m_name);		
           	map.put("box_ip", box.m_address.toString());
            map.put("info", Integer.toString(R.drawable.info));
            list.add(map);
        }
        return list;
    }

    class MyBaseAdapter    extends BaseAdapter{
        private ArrayList<HashMap<String, String>> list = null;
        private LayoutInflater    myInflater;
        private ViewTag    viewTag;
        private Context context;
        public MyBaseAdapter( Context context, ArrayList<HashMap<String, String>>  list){
            this.context = context;
            myInflater = LayoutInflater.from(context);
            this.list = list;
        }
        
        @Override
        public int getCount(){
            return list.size();
        }

        @Override
        public Object getItem(int position){
            return list.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            if (convertView == null)
            {
                // The layout is inflated only for a new row; recycled rows take their cached
                // ViewTag from the view tag.
                convertView = myInflater.inflate(R.layout.pixelmagicitem, null);
                    viewTag = new ViewTag(
                            (TextView) convertView.findViewById(R.id.box_name),
                            null,
                            (ImageView)convertView.findViewById(R.id.info));
                            // The edit image is assigned after construction because the
                            // constructor takes only the name text and the info image.
                            viewTag.img2 = (ImageView)convertView.findViewById(R.id.edit);
                convertView.setTag(viewTag);
            }
            else
            {
                viewTag = (ViewTag) convertView.getTag();
            }
            viewTag.text1.setText(list.get(position).get("box_name"));
            viewTag.img1.setImageResource(R.drawable.info);

            //deal with the button-----Click
            viewTag.img1.setOnClickListener(new ItemButton_Click(context, position));
            // Listeners are made again on every bind so a recycled row acts on its current
            // position.
            viewTag.img2.setOnClickListener(new PlayButton_Click(context, position));
            return convertView;
        }

        /**
         * Opens the settings menu for the tapped box after the network check passes.
         */
        class ItemButton_Click implements View.OnClickListener
        {

            private Context mainActivity;
            private int position;
            ItemButton_Click(Context context, int position){
                mainActivity = context;
                this.position = position;
            }
            @Override
            public void onClick(View arg0) {             
            	
                Log.d("ZK", "ItemButton = " + list.get(position).get("box_name"));
                Log.d("ZK", "ItemButton = " + list.get(position).get("box_ip"));
 
			// On a mismatch checknetwork has already started a refresh and finished this activity.
			if (!checknetwork()) {
				return;
			}
			
			// Taps during the lockout after a previous action are ignored.
			if (m_ready){

            DisableClick();
            set_intent.putExtra("idx", Integer.toString(position));          					
 	    	PixelMagicBox	target = DataConstant.app.m_boxinfo.box.get(position);
 	    	set_intent.putExtra("cpu", target.m_cpu);
	    	setupusr(target.m_cpu, target.m_name);
            startActivity(set_intent);
	    	// The list closes so it is built fresh when it is shown again.
	    	finish();
			}
			}
        }


        /**
         * Starts playback through the same path as tapping the row.
         */
        class PlayButton_Click implements View.OnClickListener
        {
            private Context mainActivity;
            private int position;
            PlayButton_Click(Context context, int position){
                mainActivity = context;
                this.position = position;
            }
            @Override
            public void onClick(View arg0) {           	        
                selectitem(position);

            }

        }

        /**
         * Holds the row's name text, info image and edit image.
         */
        public  class ViewTag
        {
            
            ImageView img2;
            public ViewTag(TextView text1, TextView text2, ImageView img1){
                this.text1 = text1;
                this.img1 = img1;
            }
            TextView text1;

            ImageView img1;
        }
    }

 
 /**
  * Returns 0 whenever there is exactly one box, without looking at m_prev; otherwise returns the
  * index of the first box whose address and port equal m_prev's, or -1 if m_prev is null or
  * nothing matches. Example: m_prev at address A port 8000, boxes [A:9000, A:8000] gives 1.
  */
 private int findPrevBoxAva() {
	 int i;
	 PixelMagicInfo m_boxinfo = DataConstant.app.m_boxinfo;
	 
			if (m_boxinfo.box.size() == 1) {
				return(0);
			} 
			if (m_boxinfo.m_prev == null) {
				return( -1 );
			}  
			
		String ip = m_boxinfo.m_prev.m_address;
		for (i=0; i<m_boxinfo.box.size(); i++) {
			if (ip.contentEquals(m_boxinfo.box.get(i).m_address)) {
				if (m_boxinfo.m_prev.m_port == m_boxinfo.box.get(i).m_port) {
					break;
				}				
			}
		}
	 		
		 // Without a break the loop leaves i equal to the size, which maps to -1.
		 return (i < m_boxinfo.box.size()) ? i : -1;

}
 
	/**
	 * Locks taps for 2 seconds: timedTask then sees m_ready false, sets it true and returns; it
	 * also ends auto mode.
	 */
	private   void DisableClick() {
		m_ready = false;
		handler.postDelayed(timedTask, 2000);

		m_auto = false;		 
	 }


	/**
	 * Walks ids upward from 0, skipping ids with no row, and turns each stored row into a box put
	 * at the front of the list.
	 */
	private  void AddUserDefineBox() {
		int i=0;
		int count = 0;
		int sz = m_db.getDatasCount();
		String mtvname;
		String host;
		int port;
		int autonetwork;
		String cpu;
	
		for (count=0; count<sz; ) {
			// Stops once the rows read reach db_newidx, as well as at the row count sz.
			if (count >= DataConstant.db_newidx) {
				break;
			}
			// getData returns -1 for an id with no row; that id is skipped without counting.
			if (m_db.getData(i) < 0) {
				i++;
				continue;
			}
 			
			count++;
		
			mtvname = m_db.getEachData(PixelMagicDB.mtvname);
			
			// Integer columns come back as text through getEachData and are parsed here.
			int quality = Integer.parseInt(m_db.getEachData(PixelMagicDB.streamquality));
			host = m_db.getEachData(PixelMagicDB.host);
			port = Integer.parseInt(m_db.getEachData(PixelMagicDB.port));
			autonetwork = Integer.parseInt(m_db.getEachData(PixelMagicDB.autonetwork));
			cpu = m_db.getEachData(PixelMagicDB.cpu);

			try {
				PixelMagicBox box = new PixelMagicBox(mtvname, host, port, cpu);
			
				// Inserting at index 0 puts stored boxes ahead of discovered ones, in reverse read
				// order.
				DataConstant.app.m_boxinfo.box.add(0, box);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			i++;			
		}
		// Closes the cursor and database left open by the last getData.
		m_db.finishQuery();		
	}

	/**
	 * Returns true only when the network matches DataConstant.m_wifi: on mobile data, only when
	 * m_wifi is false; on another network type, only when m_wifi is true and the Wi-Fi DHCP
	 * address matches m_currip; with no connected network, false.
	 */
	private boolean checknetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean match = true;
        NetworkInfo network = null;
        if(cm != null) {
       		network = cm.getActiveNetworkInfo();
        }
        if(network != null && network.isConnected()) {	
        	if(network.getType() == ConnectivityManager.TYPE_MOBILE) {
        		if (DataConstant.m_wifi)
        			match = false;
        	}
        	else {
        		if (DataConstant.m_wifi){
			       	WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		        	int k = wm.getDhcpInfo().ipAddress;
		        	// The int address becomes its decimal text, so 1234 becomes "1234";
		        	// String.matches then treats m_currip as a regular expression.
		        	String add = String.valueOf(k);
		        	// compared with the Wi-Fi address that MainActivity stored at start
		        	if (!add.matches(DataConstant.m_currip)) {
		        		match = false;
		        	}
        		}
        		else {
        			match = false;
        		}
        	}
        }
        else {
        	match = false;
        }      
        // On a mismatch the cached channel videos are cleared and MainActivity starts over in
        // refresh mode, then this list closes.
        if (!match) {
        	  intent.putExtra("mode", "refresh");
              DataConstant.app.m_channelvideo.m_video.clear();
              DataConstant.app.m_channelvideo.m_videoInfo.clear();
              startActivity(intent);
        	finish();
        }
		return(match);
	}
	
		 
	 /**
	  * One builder serves every dialog; each use sets its message and button again before create.
	  */
	 AlertDialog.Builder builder1 = null;
	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		 // Auto start is allowed only when DataConstant.first_time is set.
		 m_auto = DataConstant.first_time;
		 // Stays 1 while this activity exists; onDestroy sets it back to 0.
		 DataConstant.m_list = 1;
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		 

		 setContentView(R.layout.pixelmagic_list);

         intent = new Intent(this, MainActivity.class);
         set_intent = new Intent(this, PixelMagicSettingMenu.class);  
		 list = (ListView) findViewById(R.id.pixelmagiclist);	
		 
		 // Counts the boxes, or 0 when any link of the chain is null.
		 int total = (DataConstant.app != null && DataConstant.app.m_boxinfo != null && DataConstant.app.m_boxinfo.box != null) ? DataConstant.app.m_boxinfo.box.size() : 0;
		 int i = 0;
		 PixelMagicBox box;
		 
		 // Starts one past the highest stored id, so ids 1, 2 and 5 give 6.
		 DataConstant.db_newidx = m_db.generateUnique(); 
		 builder1 = new AlertDialog.Builder(this);
		 // With no boxes, the Retry button restarts discovery through MainActivity in refresh
		 // mode.
		 if (DataConstant.app.m_boxinfo.box.size()==0){
	    		builder1.setMessage(R.string.NO_MTV_STRING);
	        	builder1.setCancelable(true);
	        	builder1.setPositiveButton(R.string.RETRY_STRING, new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int id) {
	                    intent.putExtra("mode", "refresh");
	                    DataConstant.app.m_channelvideo.m_video.clear();
	                    DataConstant.app.m_channelvideo.m_videoInfo.clear();
	                    startActivity(intent);
	                	finish();
	                					
	        			dialog.cancel();
	        		}
	        	});
	    		AlertDialog alert = builder1.create();
	    		alert.show();
			
		}
		else {
		 for (; i<total; i++) {
			 box = DataConstant.app.m_boxinfo.box.get(i);
			 	 
			 // Inserts a row only when no row has this box's cpu value, returning 1, or 0 when the
			 // row exists; a new row stores -1 for both qualities and an empty host.
			 int ret = m_db.addData(DataConstant.db_newidx, box.m_name, -1, "", box.m_port, box.m_autonetwork ?  1 : 0,
					 box.m_cpu, box.m_autoip, box.m_autoport, -1);
			
			 // Adding ret moves the next id on only after an insert: from 6, a new box takes id 6
			 // and leaves 7, while a known box leaves 6.
			 DataConstant.db_newidx += ret;
			 if (ret == 0) {
				 // CheckAva returns the stored id and also fills curr_stream_qual and
				 // wifi_stream_qual, which are read below.
				 ret = m_db.CheckAva(box.m_cpu);	//find idx
				 // getData opens the row by id so getEachData can read its columns.
				 if (ret != -1 && m_db.getData(ret) >= 0) {
					
					 DataConstant.app.m_boxinfo.box.get(i).m_autonetwork = (Integer.parseInt(m_db.getEachData(PixelMagicDB.autonetwork)) != 0);
					 // The Wi-Fi quality is used when DataConstant.m_wifi is set, the general
					 // quality otherwise.
					 DataConstant.app.m_boxinfo.box.get(i).m_quality = 
							 (DataConstant.m_wifi) ? m_db.wifi_stream_qual : m_db.curr_stream_qual;				
				 }
			 }
			 
		 }
             // Auto start is scheduled after 4 seconds when a previous box is known and auto mode
             // is on, or whenever exactly one box exists.
             if (((DataConstant.app.m_boxinfo.m_prev != null) && (m_auto)) 
            	|| DataConstant.app.m_boxinfo.box.size()==1) {
		handler.postDelayed(timedTask, 4000);
             }  
		 }
		 
	    ImageView refresh = (ImageView)findViewById(R.id.refresh);
	    refresh.setOnClickListener(new View.OnClickListener() {

    	@Override
			public void onClick(View v) {
			   // Refresh is ignored during the lockout.
			   if (!m_ready) {
	        		return;
	        	}
	            DisableClick();

				
                    intent.putExtra("mode", "refresh");
                    DataConstant.app.m_channelvideo.m_video.clear();
                    DataConstant.app.m_channelvideo.m_videoInfo.clear();
                    startActivity(intent);
                	finish();
			}
		});
	    adapter = new MyBaseAdapter(this, getData());
	    list.setAdapter(adapter);
	    list.setClickable(true);
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	// The adapter's item id is the position, which is also the box index.
	        	selectitem(id); 
			}
	        });              
	}

	 /**
	  * After the network, m_cap and m_ready checks, opens MainActivity in play mode with the index
	  * as text; the list is not finished, so it stays below.
	  */
	 public void selectitem(long id) {	                 
         DataConstant.log("ZK", "Select box idx 0 = " + id);
		 if (!checknetwork()) {
			 return;
		 }
		 
    	 if (!DataConstant.app.m_boxinfo.box.get((int)id).m_cap) {
    		builder1.setMessage(R.string.START_STREAM_DISABLE_STRING);
        	builder1.setCancelable(true);
        	builder1.setPositiveButton(R.string.OK_STRING, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			dialog.cancel();
        		}
        	});
    	  
    		AlertDialog alert = builder1.create();
    		alert.show();
    			    			    		
    		return;
    	}

            if (!m_ready) {
            	return;
            }

            DisableClick();
            // Cached channel videos are kept only when the same box as DataConstant.app.m_idx is
            // opened again.
            if (id != DataConstant.app.m_idx) {
                DataConstant.app.m_channelvideo.m_video.clear();
                DataConstant.app.m_channelvideo.m_videoInfo.clear();
            }
            intent.putExtra("mode", "play");
            intent.putExtra("idx", Integer.toString((int)id));
            setupusr(DataConstant.app.m_boxinfo.box.get((int)id).m_cpu, DataConstant.app.m_boxinfo.box.get((int)id).m_name);
            startActivity(intent);
    }
    
	@Override
	public void onDestroy(){
		list.setAdapter(null);
		if(handler!=null){			
			// Removes every pending post of timedTask so no unlock or automatic launch runs after
			// destroy.
			handler.removeCallbacks(timedTask);
		}
		super.onDestroy();  
		DataConstant.m_list = 0;
	}

   @Override
   public void onPause(){
	   super.onPause();
	   pause = 1;
   }

   @Override
   public void onResume(){
       super.onResume();
       // After a pause the box list is read again into the adapter, since it may have changed.
       if (pause == 1) {
    	  pause = 0;
          list.setAdapter(null);
          list.setAdapter(adapter);

          adapter.list = getData();
          adapter.notifyDataSetChanged();    	  
          list.invalidateViews();
       }
	   // Runs on every resume, so a changed network sends the user to a refresh.
	   checknetwork();
   }

    /**
     * Clears m_usrdefine, then, if a row exists for the target cpu, builds a box with the given
     * display name and the stored host, port, quality and autonetwork; with no row it stays null.
     */
    private    void setupusr(String target, String mapname) {
    	DataConstant.app.m_boxinfo.m_usrdefine = null;
    	
    	int ret = m_db.CheckAva(target);	//find idx
    	if (ret >= 0) {
    		// The id found by CheckAva is opened so its columns can be read.
    		m_db.getData(ret);
    		String name = m_db.getEachData(PixelMagicDB.mtvname);
    		String host = m_db.getEachData(PixelMagicDB.host);
    		String port = m_db.getEachData(PixelMagicDB.port);
			
    		PixelMagicBox box = new PixelMagicBox(mapname, host, Integer.parseInt(port), target);
    		// The wifiqual column is used on Wi-Fi and streamquality otherwise; rows added by
    		// onCreate hold -1 in both.
    		box.m_quality = (DataConstant.m_wifi) ? Integer.parseInt(m_db.getEachData(PixelMagicDB.wifiqual)) : Integer.parseInt(m_db.getEachData(PixelMagicDB.streamquality));
    		box.m_autonetwork = Integer.parseInt(m_db.getEachData(PixelMagicDB.autonetwork)) > 0;
    		DataConstant.app.m_boxinfo.m_usrdefine = box;
    		// Reached only after getData opened the row, so the cursor and database it opened are
    		// closed here.
    		m_db.finishQuery();

    	}
    }
	    
   }
