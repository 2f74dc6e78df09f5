/*
 * Shows a list of either live channels or recordings, built from the shared
 * DataConstant.app.m_channelvideo data, and lets the user search it and pick an entry to play. The
 * static DataConstant.m_rec_mode flag decides which list is shown. The search box and the two mode
 * buttons rebuild rows through getData, which records the row to highlight, sets config and
 * restarts timedTask. Every 500 ms timedTask either scrolls to that row once config is set, or
 * counts idle ticks and closes the screen. Choosing a row stores the channel id and stream type
 * and starts MainActivity; skip_stop decides whether onDestroy sets DataConstant.stop_play.
 */
package com.drataro.mtvstreaming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity whose list rows are maps keyed "channel_name", "channel_details", "video_number",
 * "channel_number" and "channel_info".
 */
public class PixelMagicChannelList extends Activity {
	ViewGroup.LayoutParams listpara;
	ListView  				listdata;
	boolean 				editmode=false;
	Intent 					intent;
	Intent 					listintent;
	MyBaseAdapter 			adapter;
	/**
	 * When true, onDestroy leaves DataConstant.stop_play alone; the back button, back press, info
	 * icon and idle close set it.
	 */
	boolean 				skip_stop=false;
	/**
	 * Index in the filtered list of the row to highlight and scroll to, or -1 when none; set by
	 * getData_rec and getData_channel respectively.
	 */
	int 					cur_video=-1;
	int 					cur_channel=-1;
	/**
	 * Size of m_video at creation; caps how many recordings getData_rec shows, and 0 collapses the
	 * list in recording mode.
	 */
	int						videonum=0;
	private Handler 		handler     = new Handler();
	EditText 				search;
	/**
	 * Lower-cased search text; empty means no filtering.
	 */
	String 					filter_str="";
	/**
	 * Static request for timedTask to reposition the list on its next tick; the task clears it.
	 */
	static boolean			config=false;
	int 					search_result=0;
	/**
	 * Idle ticks of timedTask; getView and each repositioning reset it to 0.
	 */
	int 					timeout=0;
	TextView 				total;
	View					recBtn;
	View					channelBtn;
	View					backBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	   super.onCreate(savedInstanceState);
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
	   getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	   setContentView(R.layout.pixelmagic_channellist);
	   // With no m_video list, videonum and search_result stay 0.
	   if(DataConstant.app.m_channelvideo.m_video!=null)
	   {
		   videonum=DataConstant.app.m_channelvideo.m_video.size();
		   search_result=videonum;
	   }
	   intent = new Intent(this, MainActivity.class);
	   Intent in=getIntent();
	   if (in!=null)
	   {
		   // Any "rec" extra, whatever its value, switches to recording mode; otherwise the static
		   // mode left from earlier stays.
		   String rec=in.getStringExtra("rec");
		   if (rec!=null)
		   {
			   DataConstant.m_rec_mode = true;
		   }
	   }
	   listintent = new Intent(this, PixelMagicVideoDetails.class);
	   listdata = (ListView) findViewById(R.id.pixelmagic_channellist);	
	   listpara=listdata.getLayoutParams();
	   total=(TextView) findViewById(R.id.totalnum);	   
	   if(DataConstant.m_rec_mode==true)
	   {
		   // With no recordings the list is shrunk to 1 pixel and the total label gets 50;
		   // listpara keeps the original size so the channel button can restore it.
		   if(videonum==0)
			   listdata.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1));
		   total.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,50));
		   total.setVisibility(View.VISIBLE);
	   }
	   else
	   {
		   total.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1));
		   total.setVisibility(View.INVISIBLE);
	   }
	   search=(EditText) findViewById(R.id.search);
	   recBtn=findViewById(R.id.rec);
	   channelBtn=findViewById(R.id.channel);
	   backBtn=findViewById(R.id.back);
	   if(DataConstant.m_rec_mode)
	   {
		   recBtn.setBackgroundResource(R.color.white);
		   channelBtn.setBackgroundResource(R.color.transparent);		   
	   }
	   else
	   {
		   recBtn.setBackgroundResource(R.color.transparent);
		   channelBtn.setBackgroundResource(R.color.white);
	   }
	   search.addTextChangedListener(new TextWatcher() 
       {
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				String oldstr;
				// oldstr is read before filter_str is overwritten so a change that keeps the
				// lower-case filter (such as only a case change) skips the rebuild and only
				// re-positions the list.
				oldstr=filter_str;
				filter_str=(search.getText()).toString();
				filter_str=filter_str.toLowerCase();
				if((filter_str!=null)&&(filter_str.equals(oldstr)))
				{
					config=true;
					return;
				}
				// Rows are recreated by reattaching the adapter, since getView picks the row
				// layout only when inflating; getData also sets config, so the list is
				// repositioned about one second later.
				listdata.setAdapter(null);
				listdata.setAdapter(adapter);
				adapter.list=getData();
				adapter.notifyDataSetChanged();
				listdata.invalidateViews();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
       }
       );
	   backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Leaving mode at false means the next opening shows channels unless the caller
            	// passes "rec".
            	skip_stop=true;
            	DataConstant.m_rec_mode=false;
            	finish();            	
            }
       });
	   channelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Pressing the button of the mode already shown does nothing.
            	if (DataConstant.m_rec_mode)
            	{
            		// The mode must change before getData so it builds channel rows and getView
            		// inflates channel layouts.
            		DataConstant.m_rec_mode = false;
		   			if(videonum==0)
		   				listdata.setLayoutParams(listpara);
		   			total.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1));
		   			total.setVisibility(View.INVISIBLE);
		   			recBtn.setBackgroundResource(R.color.transparent);
		   			channelBtn.setBackgroundResource(R.color.white);
		   			listdata.setAdapter(null);
		   			listdata.setAdapter(adapter);
		   			adapter.list=getData();
		   			adapter.notifyDataSetChanged();
		   			listdata.invalidateViews();
            	}            		
            }
		});
	   recBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (!DataConstant.m_rec_mode)
            	{
		   			if(videonum==0)
			   			listdata.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1));
		   			total.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,50));
		   			total.setVisibility(View.VISIBLE);
        			// Set before getData so recordings are listed.
        			DataConstant.m_rec_mode=true;
		   			recBtn.setBackgroundResource(R.color.white);
		   			channelBtn.setBackgroundResource(R.color.transparent);
		   			listdata.setAdapter(null);
		   			listdata.setAdapter(adapter);
		   			adapter.list=getData();
		   			adapter.notifyDataSetChanged();
		   			listdata.invalidateViews();
        		}        		
            }
       });
	   // getData is called again below; each call restarts timedTask, so only the last timer
	   // remains.
	   adapter=new MyBaseAdapter(this, getData());
	   listdata.setClickable(true);
	   listdata.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	   // If this fires the watcher, the empty text equals the empty filter, so only config is set.
	   search.setText("");
	   search.clearFocus();
	   config=true;
	   listdata.setAdapter(null);
	   listdata.setAdapter(adapter);
	   adapter.list=getData();
	   adapter.notifyDataSetChanged();
	   listdata.invalidateViews();
	   listdata.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	   {
		   // id equals position because getItemId returns position; "channel_number" holds the org
		   // id, not the displayed number.
		   public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id )
		   {
			    DataConstant.log("ZK", "Select box idx = " + id);
               intent.putExtra("mode", "play");
               String chlstr=(String)((HashMap)adapter.getItem((int)id)).get("channel_number");
               int chlnum=Integer.parseInt(chlstr);
               DataConstant.app.m_boxinfo.controlInfo.m_channelId=chlnum;
               // Stream type 1 for a recording, 0 for a live channel.
               DataConstant.app.m_boxinfo.controlInfo.m_streamtype=1;
               if (DataConstant.m_rec_mode==false)
               {
				DataConstant.app.m_boxinfo.controlInfo.m_streamtype=0;	   
			   }
               
			intent.putExtra("idx", "173173");
			// skip_stop stays false here, so onDestroy after finish sets DataConstant.stop_play.
			startActivity(intent);
			finish();	   		
		   }
	   });
	}
   
    @Override
    public void onBackPressed() {
        
        super.onBackPressed();
        DataConstant.m_rec_mode=false;
        skip_stop=true;
    }
  
   class MyBaseAdapter extends BaseAdapter 
   { 
       /**
        * Click handler for a recording row's info icon; position is the row's index in the adapter
        * list when it was bound.
        */
       class ItemButton_Click implements View.OnClickListener 
       {
	  		private Context mainActivity;
	  		private int position;
	  		ItemButton_Click(Context c, int p) 
	  		{
	  			this.mainActivity = c;
	  			this.position = p;
	  		}

	  		public void onClick(View v) 
	  		{
	  			Log.d("ZK", "ItemButton = "+ list.get(position).get("channel_name"));
	  			Log.d("ZK", "ItemButton = "	+ list.get(position).get("channel_details"));
	  			Log.d("ZK", "ItemButton = "	+ list.get(position).get("channel_number"));
	  			// Keeps onDestroy from setting stop_play while the details screen is used.
	  			skip_stop=true;
	  			
	  			String chlnumstr=list.get(position).get("channel_number");	  			
	  			int orgid=Integer.parseInt(chlnumstr);
	  			// The index passed is the position in the filtered list, not in m_videoInfo.
	  			listintent.putExtra("idx", Integer.toString(position));
	  			DataConstant.app.m_protocol.HandleGetVideoDescription(-1,orgid);	  			
	  			
    	        // Wait up to 10 x 200 ms for the description request to finish
    	        for(int i=0;i<10;i++)
    	        {
    	        	// A nonzero result ends the wait early; this runs on the UI thread, and the
    	        	// details screen is started after the loop either way.
    	        	int rv=DataConstant.app.CheckJobDone();
    	        	if (rv!=0)
    	        		break;
    	        	try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    	        }
	  			startActivity(listintent);		
	  		}
     }	
       

   private Context context;
   private LayoutInflater myInflater;
   private ArrayList<HashMap<String, String>> list = null;
   /**
    * Holder of the row bound most recently; getView reassigns it on each call.
    */
   private ViewTag viewTag;
   
   /**
    * Row view holder kept as the view tag, so recycled rows skip the findViewById lookups.
    */
   public class ViewTag 
   {
	 TextView text1;
	 TextView text2;
	 TextView text3;
	 ImageView img1;
	 ImageView img2;
	    
	 public ViewTag(TextView tx1, TextView tx2, TextView tx3, ImageView im1, ImageView im2) 
	 { 
	    text1 = tx1; 
	    text2 = tx2; 
	    text3 = tx3; 
	    img1 = im1; 
	    img2 = im2;
	 }
   }
   
   public MyBaseAdapter(Context c, ArrayList<HashMap<String, String>>  items) 
   {
	   this.context = c;
	   myInflater   = LayoutInflater.from(c);
	   list = items;
   }
   
   public int getCount() 
   { 
	  return this.list.size();
   }
   public Object getItem(int position) 
   { 
	  return this.list.get(position);
   }

   /**
    * Position doubles as id, which onItemClick relies on when it calls getItem(id).
    */
   public long getItemId(int position) 
   { 
	  return position;
   }

   public View getView(int position, View convertView, ViewGroup parent) 
   { 
      View v = convertView;
      PixelMagicChannelIcon chlicon = new PixelMagicChannelIcon();
      // Drawing rows counts as activity, holding off the idle close in timedTask.
      timeout=0;

      if (convertView == null) 
      { 	    	 
         if (DataConstant.m_rec_mode==true)
         {
         	v  = this.myInflater.inflate(R.layout.pixelmagic_videoitem, null);
        }
         else
         {
        	v  = this.myInflater.inflate(R.layout.pixelmagic_channelitem, null);	  
         }
    	 viewTag = new ViewTag(	(TextView)  v.findViewById(R.id.channel_name),
    			 				(TextView)  v.findViewById(R.id.channel_details), 
    			 				(TextView)  v.findViewById(R.id.channel_number),
    			 				(ImageView) v.findViewById(R.id.channel_info),
                                (ImageView) v.findViewById(R.id.icon));
      
    	 v.setTag(viewTag);
      }
      else 
      {
         viewTag = (ViewTag) v.getTag();
      }
      if (DataConstant.m_rec_mode==true)
      {
    	  String chlnum=list.get(position).get("channel_number");    	 
          int chl=Integer.parseInt(chlnum);
	      viewTag.text1.setText(list.get(position).get("channel_name"));
	      viewTag.text2.setText(list.get(position).get("channel_details"));
          viewTag.text3.setText(chlnum); 
          viewTag.img1.setImageResource(R.drawable.info);
          // The number column shows the low 10 bits of the video id with a colon, e.g. id 1029
          // gives 1029 & 1023 = 5, shown as "5:", while the icon uses the full id.
          String videonum=list.get(position).get("video_number");
          chl=Integer.parseInt(videonum);
          viewTag.text3.setText(Integer.toString(chl&1023)+":"); 
          viewTag.img2.setImageResource(chlicon.GetChannelIcon(chl)); 
          viewTag.img1.setVisibility(View.VISIBLE);
          // A new listener per bind captures this row's current position.
          viewTag.img1.setOnClickListener(new ItemButton_Click(context,position));
          if(position==cur_video)
	      {
		    	 v.setBackgroundResource(R.color.Grey);
	       }
	       else
	       {
	    		 v.setBackgroundResource(R.color.transparent);
	       }
       }
      else       
      {
    	  String chlnum=list.get(position).get("channel_number");
          int chl=Integer.parseInt(chlnum);
	      viewTag.text1.setText(list.get(position).get("channel_name"));
	      viewTag.text2.setText(list.get(position).get("channel_details"));
          viewTag.text3.setText(chlnum);
          viewTag.img1.setImageResource(R.drawable.yes);
          viewTag.img2.setImageResource(chlicon.GetChannelIcon(chl));
	      // Only the current channel gets the tick icon and grey background; other rows hide the
	      // icon, since recycled views keep the last state.
	      if (position==cur_channel)
          { 
	    	  viewTag.img1.setVisibility(View.VISIBLE);
          	  v.setBackgroundResource(R.color.Grey);
          }
          else
          {
        	  viewTag.img1.setVisibility(View.INVISIBLE);
	    	  v.setBackgroundResource(R.color.transparent);
          }
       }
      return v; 
   }	    
 }
	
	/**
	 * Both builders also update cur_video or cur_channel, set config and restart timedTask.
	 */
	private ArrayList<HashMap<String, String>> getData() 
	{
		if (DataConstant.m_rec_mode==true)
			return getData_rec();
		else
			return getData_channel();
	}	
	/**
	 * Walks every entry of m_name, reading the same index from m_channel and m_info, and keeps
	 * those whose "number name info" text contains the filter.
	 */
	private ArrayList<HashMap<String, String>> getData_channel() 
	{
		ArrayList<HashMap<String, String>> items;
		items   = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map; 
		String chlnum;
		String vdinfo;
		String vdid;
		String channelinfo;
		int chlnum_len;
		int videocount=0;

		if(DataConstant.app.m_channelvideo.m_name!=null)
			videocount=DataConstant.app.m_channelvideo.m_name.length;
		
		cur_channel=-1;
		int dst=0;
		for(int i=0;i<videocount;i++) 
		{
			// Only the low 10 bits are shown, padded to five characters before the name; e.g.
			// number 1029 shows as "5    " followed by the name, while the search text below uses
			// the full "1029".
			int chlnum_first=DataConstant.app.m_channelvideo.GetNumber(i,true)&1023;
			chlnum=Integer.toString(chlnum_first);
			chlnum_len=chlnum.length();
			// Pad the channel number to five characters
			for (int ii=chlnum_len;ii<5;ii++)
			{
				chlnum+=" ";		
			}
			int orignum=DataConstant.app.m_channelvideo.GetOrg(i,true);
			vdinfo=DataConstant.app.m_channelvideo.m_name[i];
			chlnum+=vdinfo;

			int chlnum_channel = DataConstant.app.m_channelvideo.GetNumber(i,true);
			channelinfo=DataConstant.app.m_channelvideo.m_info[i];
			// Channel rows carry a fixed video number of "0".
			vdid = "0";
			String temps= Integer.toString(chlnum_channel) + " " + vdinfo + " " + channelinfo;
			temps=temps.toLowerCase();
			if ((filter_str.length()>0)&&(!temps.contains(filter_str)))
				continue;
			// cur_channel is an index among the rows kept after filtering, since dst counts only
			// added rows.
			if((orignum==DataConstant.channelid))
				cur_channel=dst;	
			map = new HashMap<String, String>();
			map.put("channel_name", chlnum);
			map.put("channel_details", channelinfo);
			map.put("video_number", vdid);
			map.put("channel_number", Integer.toString(orignum));					    	
			map.put("channel_info",Integer.toString(R.drawable.info));
			items.add(map);
			dst++;
		}		
		config=true;
		// Every rebuild restarts the one timedTask, which reposts itself every 500 ms until the
		// activity is paused or destroyed.
		handler.removeCallbacks(timedTask);
		handler.postDelayed(timedTask, 1*1000);
		return items;
	}		
	/**
	 * Reads the first videonum entries of m_videoInfo, clamped to its size, pairing index i with
	 * m_video index i for the org id.
	 */
	private ArrayList<HashMap<String, String>> getData_rec() 
	{
		ArrayList<HashMap<String, String>> items;
		items   = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map; 
		String channelname;
		String vdinfo;
		String chldescription;
		int orignum;
		int videoid;
		int dst=0;
		int videonum=this.videonum;
		if (videonum>DataConstant.app.m_channelvideo.m_videoInfo.size())
			videonum=DataConstant.app.m_channelvideo.m_videoInfo.size();
		cur_video=-1;
		for(int i=0;i<videonum;i++) 
		{
			PixelMagicVideoInfo info=DataConstant.app.m_channelvideo.m_videoInfo.get(i);
			Time d=new Time();
			// m_rectime is in seconds; Time.set takes milliseconds.
			d.set(info.m_rectime*1000L);
			String chlname=info.m_channel;
			channelname=info.m_name;
			// Keep only the part of the channel name after the first '-'
			int len = chlname.length();  
			int start = 0;  
			for (int in = 0; in < len; in++) 
			{  
			     if (chlname.charAt(in) == '-') 
			     {  
			    	 start = in + 1;  
			        break;  
			     }  
			} 
			// When '-' is the last character the whole name is kept; e.g. "ab-cd" becomes "cd" but
			// "ab-" stays "ab-".
			if (start == len)
			{
				start = 0;
			}
			chlname = chlname.substring(start, len);  						
			chldescription=chlname+" "+DataConstant.getStringDur(info.m_duration)+" "+DataConstant.FormatDate(d);
			orignum=DataConstant.app.m_channelvideo.GetOrg(i,false);
			videoid=DataConstant.app.m_channelvideo.m_videoInfo.get(i).m_id;
			// Search text is low-10-bit id, trimmed channel and title, e.g. id 1030 gives "6 cd
			// title".
			vdinfo=Integer.toString(videoid&1023)+" "+chlname+" "+channelname;
			vdinfo=vdinfo.toLowerCase();
			if ((filter_str.length()>0)&&(!vdinfo.contains(filter_str)))
				continue;
			// A recording is highlighted only while DataConstant.rec_prog is true.
			if((DataConstant.rec_prog==true)&&(orignum==DataConstant.videoid))
			{
				cur_video=dst;
			}
			map = new HashMap<String, String>();
		    map.put("channel_name", channelname);
		    map.put("channel_details", chldescription);
		    map.put("video_number", Integer.toString(DataConstant.app.m_channelvideo.m_videoInfo.get(i).m_id));
		    map.put("channel_number", Integer.toString(orignum));
		    map.put("channel_info",Integer.toString(R.drawable.info));
		    items.add(map);
		    dst++;
		}
		// Count of rows after filtering, shown by timedTask in the total label.
		search_result=items.size();
		config=true;
		handler.removeCallbacks(timedTask);
		handler.postDelayed(timedTask, 1*1000);
		return items;
	}
	private Runnable timedTask = new Runnable()
    {
		public void run() 
		{
			int pos;
			int max;
			if(config==true)
			{
				config=false;
				timeout=0;
				// max ends up as visible rows minus one, e.g. first 0 and last 7 give 7.
				max=listdata.getLastVisiblePosition();
				pos=listdata.getFirstVisiblePosition();
				max-=pos;
				if(DataConstant.m_rec_mode==true)
				{
					// With max 7, cur_video 3 leaves the list at the top, while 12 or -1 goes to
					// setSelectionFromTop with that index.
					if((cur_video>=max)||(cur_video<0))
						listdata.setSelectionFromTop(cur_video, 0);
					else
						listdata.setSelectionAfterHeaderView();
					String searchlst=getString(R.string.TOTAL_STRING)+" : "+Integer.toString(search_result);
					total.setVisibility(View.VISIBLE);
					total.setText(searchlst);
				}
				else
				{
					if((cur_channel<max)&&(cur_channel>=0))
						listdata.setSelectionAfterHeaderView();
					else
						listdata.setSelectionFromTop(cur_channel, 0);
					total.setVisibility(View.INVISIBLE);					
				}
			}
			else
			{
				// At 500 ms per tick, more than 60 idle ticks (about 31 seconds) closes the screen
				// and resets the mode.
				if(timeout++>60)
				{
					skip_stop=true;
            		DataConstant.m_rec_mode=false;
					finish();
				}
			}			
			// The task always reposts itself; onPause and onDestroy remove it.
			handler.postDelayed(this, 1*500);
		}
    };
    
	@Override
	public void onDestroy() 
	{
		// Playback is flagged to stop only when the screen closes without skip_stop set.
		if(skip_stop==false)
			DataConstant.stop_play=true;
		listdata.setAdapter( null );
		if(handler!=null)
			handler.removeCallbacks(timedTask);
		super.onDestroy();	  
	}   
	@Override
	 public void onPause() 
	 {	   		
		 super.onPause();
		 // Clears the shared close request so one set while paused is seen by onResume.
		 DataConstant.m_timeout=0;
		 if(handler!=null)
			 handler.removeCallbacks(timedTask);
	 }
	@Override
	 public void onResume() 
	 {
		super.onResume();
		// The timer that onPause removed runs again, at once when asked to close
		handler.removeCallbacks(timedTask);
		// A close request made elsewhere sets timeout beyond 60 so the first tick finishes the
		// screen, unless config is set and the tick repositions instead.
		if(DataConstant.m_timeout==1)
		{
			DataConstant.m_timeout=0;
			timeout=65535;
          	handler.postDelayed(timedTask,1);
		}
		else
			handler.postDelayed(timedTask,1*1000);
	 }	   
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);	
		// A rotation or other configuration change repositions the list on the next tick.
		config=true;
	}	
}
