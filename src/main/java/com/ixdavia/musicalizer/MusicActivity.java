package com.ixdavia.musicalizer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixdavia.common.common;
import com.ixdavia.helpers.Analytics;
import com.ixdavia.helpers.Functions;
import com.ixdavia.rkinterface.KaraokeSong;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one row per song section from common.dataSongs; tapping a row opens MusicSongActivity for
 * that section.
 */
public class MusicActivity extends Activity 
{
	private static final int RECORDER_SAMPLERATE = 44100;
	private Activity thisActivity;
	private MediaPlayer mediaPlayer;
	private ListView listView;
	private MusicAdapter adapter;
	private int idPlaying = 0;
	private Functions MyFunctions = new Functions();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.music);
		thisActivity = this;
		common.myMusicActivity = this;

		List<GroupItem> items = new ArrayList<GroupItem>();
		String[] colors = { this.getString(R.string.iamhappy), this.getString(R.string.iaminlove), this.getString(R.string.iammotivated), 
				this.getString(R.string.iamsad) };

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		int contadorGrupo = 0;

		// This first instance is never added to the list; it is replaced when the first section is
		// found.
		GroupItem item = new GroupItem();
		// A row is added only when a song's section order exceeds the highest seen so far, so
		// dataSongs must be sorted by section order. Orders 1,1,2,3 give rows 1,2,3; orders 2,1
		// give only row 2, and an order of zero or below never gives a row.
		for(int i = 0; i < common.dataSongs.size(); i++) {
			KaraokeSong kSong = common.dataSongs.elementAt(i);
			if(kSong.iSectionOrder > contadorGrupo)
			{
				contadorGrupo = kSong.iSectionOrder;
				item = new GroupItem();
				item.title = kSong.strSectionName;
				item.SectionOrder = kSong.iSectionOrder;
				items.add(item);
			}
		}

		adapter = new MusicAdapter(this, R.layout.group_music, items);
		listView = (ListView)findViewById(R.id.listView);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				GroupItem item = adapter.getItem(position);
				Intent myIntent = new Intent(thisActivity, MusicSongActivity.class);
				myIntent.putExtra("Order", item.SectionOrder);
				// The section order is passed both as the "Order" extra and through
				// common.iSectionOrder.
				common.iSectionOrder = item.SectionOrder;
				startActivityForResult(myIntent, 0);
				overridePendingTransition(R.anim.activity_open_translate, R.anim.fade_out);
			}
		});

		ButtonGeneric buttonMusic = (ButtonGeneric)findViewById(R.id.buttonMusic);
		buttonMusic.close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called after finish() so the closing animation replaces the default transition.
				overridePendingTransition(R.anim.fade_in, R.anim.activity_close_translate);				
			}
		});

		Analytics.performCall(Analytics.RK_ANALYTICS_MUSIC_LIBRARY, this);

	}

	protected void onPause()
	{
		super.onPause();

		// Stops playback when the screen leaves the foreground; the player is released only in
		// onDestroy.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();

		overridePendingTransition(R.anim.fade_in, R.anim.activity_close_translate);
	}

	private class MusicAdapter extends ArrayAdapter<GroupItem> 
	{
		private List<GroupItem> items;
		private Context context;

		public MusicAdapter(Context context, int textViewResourceId, List<GroupItem> objects) 
		{
			super(context, textViewResourceId, objects);
			this.context = context;
			this.items = objects;
		}

		@Override
		public int getCount() 
		{
			return items.size();
		}

		@Override
		public GroupItem getItem(int i) 
		{
			return items.get(i);
		}

		@Override
		public long getItemId(int i) 
		{
			// The row id is simply its position.
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			GroupHolder holder = null;

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GroupItem item = getItem(position);
			holder = new GroupHolder();
			v = inflater.inflate(R.layout.group_music, parent, false);

			holder.title = (TextView)v.findViewById(R.id.textTitle);
			holder.title.setTypeface(common.g_typeFace);

			holder.icon = (ImageView)v.findViewById(R.id.icon);

			// The icon image is named after the section order, e.g. 3.png for order 3.
			MyFunctions.loadImage("http://media.example/api/image/musicalizer/" + item.SectionOrder + ".png", thisActivity, holder.icon);
			holder.icon2 = (TextView)v.findViewById(R.id.icon2);
			holder.icon2.setTypeface(common.g_typeFaceIcon);

			holder.layout = (RelativeLayout)v.findViewById(R.id.layout);
			holder.layout2= (RelativeLayout)v.findViewById(R.id.layout2);

			// Alternates row backgrounds: even positions use blue8, odd positions use blue7.
			if((position % 2) == 0)
			{
				holder.layout.setBackgroundResource(R.color.blue8);
			}
			else
			{
				holder.layout.setBackgroundResource(R.color.blue7);
			}

			v.setTag(holder);

			holder.title.setText(item.title);

			return v;
		}
	}

	private static class GroupItem 
	{
		String title;
		int SectionOrder;
	}

	private static class GroupHolder 
	{
		TextView title;
		ImageView icon;
		TextView icon2;
		RelativeLayout layout, layout2;
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// After release the player cannot be used again.
		mediaPlayer.release();

	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		// start Flurry Session
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() 
	{
		super.onStop();		
		// stop Flurry Session
		FlurryAgent.onEndSession(this);		
	}
}
