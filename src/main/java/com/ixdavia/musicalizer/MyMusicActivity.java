/*
 * Shows the user's recordings in one animated expandable list, merging recordings stored on the
 * device with those the service returns, sorted newest first. onCreate builds rows from the local
 * recordings right away, then a background thread fetches the remote ones and posts each to the UI
 * thread; a last posted task sorts the shared itemsGlobal list and refreshes the adapter. The
 * adapter reads that same list. Each row opens to one child with play, share and remove controls,
 * and each control branches on isYoutube. Local rows play through a single shared MediaPlayer and
 * are deleted on the device. Remote rows open PlayerViewActivity and are removed through the
 * service.
 */
package com.ixdavia.musicalizer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixdavia.common.common;
import com.ixdavia.common.constants;
import com.ixdavia.helpers.Alerter;
import com.ixdavia.helpers.Analytics;
import com.ixdavia.helpers.Functions;
import com.ixdavia.rkinterface.LocalRecordingEntry;
import com.ixdavia.rkinterface.RecordingEntry;
import com.ixdavia.rkinterface.IxdaViaInterface;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Suppresses deprecation warnings for calls such as Resources.getColor(int), which getGroupView
 * uses.
 */
@SuppressWarnings("deprecation")
public class MyMusicActivity extends Activity {

	private AnimatedExpandableListView listView;
	/**
	 * The adapter holds this same list through setData, so every add or remove must happen on the
	 * UI thread and be followed by notifyDataSetChanged.
	 */
	List<GroupItem> itemsGlobal;
	private ExampleAdapter adapter;
	private MediaPlayer mediaPlayer;
	/**
	 * Group position of the row whose file was last started. Together with isPlaying, it decides
	 * whether a play click stops the current file or switches to another.
	 */
	private int idPlaying = 0;
	protected boolean canScroll = true;
	Vector<LocalRecordingEntry> recordings = null;
	Vector<LocalRecordingEntry> recordingsServer = null;
	private IxdaViaInterface pIxdaViaInterface;
	/**
	 * Count returned by getUserSongs. The loop below reads the length of getArrayResults instead.
	 */
	private int iNumResults = 0;
	/**
	 * Holds the confirm dialog or alert shown last. Each remove click replaces it, and onPause
	 * dismisses it.
	 */
	private Dialog dialog;
	private AnimatedExpandableListView listViewServer;
	/**
	 * Loading dialog shown while the service is queried. It is dismissed from the fetch thread and
	 * again in onDestroy.
	 */
	private MyDialog pd;
	private boolean lock = false;
	public Functions myFunctions = new Functions();

	/**
	 * Lets the anonymous listeners and runnables reach the activity.
	 */
	private Activity thisActivity;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		this.setContentView(R.layout.mymusic);

		thisActivity = this;
		
		// Local recordings are read on the UI thread, before the list is built.
		LocalRecordings lr = new LocalRecordings(this);
		recordings = lr.getLocalRecordings();

		pIxdaViaInterface = new IxdaViaInterface();

		itemsGlobal = new ArrayList<GroupItem>();

		for (int i = 0; i < recordings.size(); i++) {
			GroupItem item = new GroupItem();
			item.title = recordings.get(i).strSongTitle;
			item.pLocalRecording = recordings.get(i);

			// The loop body runs once, so each group gets exactly one child row, which holds the
			// action buttons.
			for (int j = 0; j < 1; j++) {
				ChildItem child = new ChildItem();
				item.items.add(child);
			}

			// Local dates use a year-first pattern. If parsing fails, millisegundos stays 0 and
			// the row sorts to the end of the newest-first list.
			String dtStart = item.pLocalRecording.strRecordingDate;
			item.millisegundos = 0;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			try {
				Date date = format.parse(dtStart);
				item.millisegundos = date.getTime();
			} catch (ParseException e) {

			}

			// Marks a local entry. The adapter uses this flag to choose the player, share and
			// delete paths and the row styling.
			item.isYoutube = false;
			itemsGlobal.add(item);
		}
		
		pd = new MyDialog(thisActivity, R.string.loading);
		pd.show();
		
		// the uploaded songs come from the service, off the UI thread
		new Thread(new Runnable() {
			public void run() {
				// Runs on the background thread so the service call does not block the UI. Results
				// are then read back from getArrayResults.
				iNumResults = pIxdaViaInterface.getUserSongs(
						common.g_strUserID, 0);

				for (int i = 0; i < pIxdaViaInterface.getArrayResults().length; i++) {

					final RecordingEntry pRecording = (RecordingEntry) pIxdaViaInterface
							.getArrayResultsElement(i);

					// Null entries in the result array are skipped.
					if (pRecording != null) {

						final GroupItem item = new GroupItem();

						item.title = pRecording.strRecordingTitle;
						item.pRecording = pRecording;

						String dtStart = item.pRecording.strRecordingDate;
						item.millisegundos = 0;
						// Remote dates use a day-first pattern, unlike the local ones.
						SimpleDateFormat format = new SimpleDateFormat(
								"dd/MM/yyyy HH:mm:ss");

						try {
							Date date = format.parse(dtStart);
							item.millisegundos = date.getTime();
						} catch (ParseException e) {

						}

						for (int j = 0; j < 1; j++) {
							ChildItem child = new ChildItem();
							item.items.add(child);
						}

						item.isYoutube = true;
						// The add is posted to the UI thread because the adapter reads itemsGlobal
						// while laying out rows.
						thisActivity.runOnUiThread(new Runnable() {
							public void run() {
								itemsGlobal.add(item);
							}
						});

						// Hides the loading dialog once the first non-null remote entry is
						// handled. It is hidden again after the loop in case there were none.
						pd.dismiss();

					}
				}

				// Runnables posted from this thread run on the main looper in order. The sort
				// therefore runs after every add posted above.
				thisActivity.runOnUiThread(new Runnable() {
					public void run() {
						Collections.sort(itemsGlobal, new Comparator<GroupItem>() {
							public int compare(GroupItem s1, GroupItem s2) {
								long o1 = s1.millisegundos;
								long o2 = s2.millisegundos;
								// Descending by time: for values 2000 and 1000 it returns -1, so
								// the newer row comes first. Explicit comparison avoids truncating
								// a long difference to int.
								return o1 > o2 ? -1 : o1 == o2 ? 0 : 1;
							};
						});
						
						pd.dismiss();
						// The adapter field is already set here. Posted runnables cannot run until
						// onCreate, which assigns it below, has returned.
						adapter.notifyDataSetChanged();
						// the screen may have closed while the service answered
						if (itemsGlobal.size() < 1 && !isFinishing()) {
							dialog = Alerter.ShowAlert(thisActivity, R.string.user, R.string.notsongs);
						}
					}
				});
			}
		}).start();
		
		adapter = new ExampleAdapter(this);
		// Passes the same list reference, not a copy, so later changes to itemsGlobal reach the
		// adapter.
		adapter.setData(itemsGlobal);

		listView = (AnimatedExpandableListView) findViewById(R.id.listView);

		listView.setAdapter(adapter);
		// Returning true consumes the click, so the list's default, unanimated expand or collapse
		// does not also run.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				if (listView.isGroupExpanded(groupPosition)) {
					listView.collapseGroupWithAnimation(groupPosition);
				} else {
					listView.expandGroupWithAnimation(groupPosition);
				}

				return true;
			}

		});

		// One player is shared by all rows, so starting a new file always stops the previous one.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		ButtonGeneric buttonShowcase = (ButtonGeneric) findViewById(R.id.buttonShowcase);

		// The close button leaves with the same transition as the back button.
		buttonShowcase.close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.fade_in,
						R.anim.activity_close_translate);
			}
		});
		
		Analytics.performCall(Analytics.RK_ANALYTICS_MY_RECORDINGS, this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Playback stops when the screen is paused. The player itself is kept until onDestroy
		// releases it.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}

		// Dismissing the dialog here keeps it from outliving the activity's window.
		if (dialog != null) {
			dialog.dismiss();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player's native resources. The player cannot be used after this.
		mediaPlayer.release();
		pd.dismiss();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		overridePendingTransition(R.anim.fade_in,
				R.anim.activity_close_translate);
	}

	/**
	 * A data model for an item in the list
	 */
	private static class GroupItem {
		/**
		 * One list row. When isYoutube is true only pRecording is set; otherwise only
		 * pLocalRecording. millisegundos is the parsed date in epoch milliseconds, or 0 if it
		 * could not be parsed.
		 */
		String title;
		RecordingEntry pRecording;
		LocalRecordingEntry pLocalRecording;
		/**
		 * Child rows. onCreate adds exactly one.
		 */
		List<ChildItem> items = new ArrayList<ChildItem>();
		boolean isYoutube = false;
		long millisegundos = 0;
	}

	private static class ChildItem {
		String title;
		String hint;
	}

	private static class GroupHolder {
		TextView title;
		TextView love;
		TextView iconlove;
		ImageView iconnext;
		ImageView imgdefault;
	}

	/**
	 * Caches a child row's views so a recycled convertView skips the findViewById lookups.
	 */
	private static class ChildHolder {
		TextView play;
		TextView share;
		TextView iplay;
		TextView ishare;
		TextView iRemove;

		RelativeLayout rplay;
		RelativeLayout rshare;
		RelativeLayout rRemove;
	}

	/**
	 * Adapter for our list of {@link GroupItem}s.
	 */
	private class ExampleAdapter extends
			AnimatedExpandableListView.AnimatedExpandableListAdapter {
		private LayoutInflater inflater;

		/**
		 * The activity's itemsGlobal list, set through setData.
		 */
		private List<GroupItem> items;

		public ExampleAdapter(Context context) {
			inflater = LayoutInflater.from(context);

		}

		public void setData(List<GroupItem> items) {
			this.items = items;
		}

		@Override
		public ChildItem getChild(int groupPosition, int childPosition) {
			return items.get(groupPosition).items.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, and hasStableIds reports true for them.
			return childPosition;
		}

		@Override
		public View getRealChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			getChild(groupPosition, childPosition);
			// Captured at bind time so the listeners below know which kind of row they act on.
			final GroupItem itemGroup = getGroup(groupPosition);

			final ChildHolder holder;
			// Inflates only when there is no recycled view; otherwise the cached holder is reused.
			if (convertView == null) {
				holder = new ChildHolder();

				convertView = inflater.inflate(R.layout.lmymusic_item, parent,
						false);

				holder.play = (TextView) convertView.findViewById(R.id.textPlay);
				holder.share = (TextView) convertView
						.findViewById(R.id.textShare);

				holder.iplay = (TextView) convertView
						.findViewById(R.id.iconPlay);
				holder.ishare = (TextView) convertView
						.findViewById(R.id.iconShare);

				holder.iRemove = (TextView) convertView
						.findViewById(R.id.iconRemove);

				holder.rplay = (RelativeLayout) convertView
						.findViewById(R.id.layoutPlay);
				holder.rshare = (RelativeLayout) convertView
						.findViewById(R.id.layoutShare);

				holder.rRemove = (RelativeLayout) convertView
						.findViewById(R.id.layoutRemove);

				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}

			// Typefaces are set on every bind, including for recycled views.
			holder.play.setTypeface(common.g_typeFace);
			holder.share.setTypeface(common.g_typeFace);

			holder.iplay.setTypeface(common.g_typeFaceIcon);
			holder.ishare.setTypeface(common.g_typeFaceIcon);
			holder.iRemove.setTypeface(common.g_typeFaceIcon);

			// Listeners are replaced on every bind, so each one refers to the group position of
			// the current bind.
			holder.rplay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					if (!itemGroup.isYoutube) {

						// A second click on the row that is playing stops it and restores the play
						// label. Any other case loads this row's file.
						if (mediaPlayer.isPlaying()
								&& groupPosition == idPlaying) {
							mediaPlayer.stop();

							holder.iplay.setText("e");
							holder.play.setText(R.string.play);

						} else {

							try {

								// reset returns the player to its idle state from any state, which
								// setDataSource requires.
								if (mediaPlayer.isPlaying()) {
									mediaPlayer.stop();
								}

								mediaPlayer.reset();

								mediaPlayer.setDataSource(
										getApplicationContext(),
										Uri.parse(getGroup(groupPosition).pLocalRecording.strFilename));
								// Prepares synchronously. On any failure the click returns early
								// and leaves idPlaying and the labels unchanged.
								mediaPlayer.prepare();

							} catch (Exception e) {
								return;
							}

							// Recorded only after a successful prepare, so the stop check above
							// matches the file that is actually loaded.
							idPlaying = groupPosition;

							mediaPlayer.start();

							// The icon and label switch to the pause state.
							holder.iplay.setText("r");
							holder.play.setText(R.string.pause);
						}

					} else {

						RecordingEntry pRecording = getGroup(groupPosition).pRecording;
						
						try {

							SimpleDateFormat sdf = new SimpleDateFormat(
								"dd/MM/yyyy HH:mm:ss");
							// A date this format cannot parse throws here and is caught below, so
							// nothing opens.
							sdf.parse(pRecording.strRecordingDate);

							// Remote rows stay blocked for iCounterUploadSeconds after their date.
							// With a value of 600, a row dated T opens only after T + 600000 ms;
							// before that, an alert is shown.
							if (System.currentTimeMillis() < itemGroup.millisegundos
									+ constants.iCounterUploadSeconds * 1000) {
								Alerter.ShowAlert(thisActivity, "Musicalizer",
										getString(R.string.youtubetime));
							} else {
								Intent myIntent = new Intent(thisActivity,
										PlayerViewActivity.class);
								// The YouTube id is passed under the key strYoutubeId.
								myIntent.putExtra("strYoutubeId",
										pRecording.strRecordingYoutubeId);

								thisActivity.startActivityForResult(myIntent, 0);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			});

			holder.rshare.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// Remote rows share plain text. The #title#, #user# and #youtube# placeholders
					// in the string templates are filled from the entry.
					if (itemGroup.isYoutube) {
						
						RecordingEntry pRecording = getGroup(groupPosition).pRecording;
						
						Intent shareIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");

						String subject = getString(R.string.shareemsubject);

						subject = subject.replace("#title#",
								pRecording.strRecordingTitle);
						subject = subject.replace("#user#",
								pRecording.strRecordingUser);

						String message = getString(R.string.shareemmessage);

						message = message.replace("#title#",
								pRecording.strRecordingTitle);
						message = message.replace("#youtube#",
								pRecording.strRecordingYoutubeId);
						message = message.replace("#user#",
								pRecording.strRecordingUser);

						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
								message);
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

						startActivity(Intent.createChooser(shareIntent,
								getString(R.string.share)));

						// The analytics call carries the recording id as a query parameter.
						Analytics.performCall(Analytics.RK_ANALYTICS_SHARE_RECORDING + "?recordingid="+pRecording.strRecordingID, thisActivity);
					} else {
						
						// Local rows attach the file itself. The user name comes from
						// common.g_strUsername, and the #youtube# placeholder is emptied.
						LocalRecordingEntry pRecording = getGroup(groupPosition).pLocalRecording;
						
						Intent shareIntent = new Intent(
								android.content.Intent.ACTION_SEND);

						String subject = getString(R.string.shareemsubject);

						subject = subject.replace("#title#",
								pRecording.strSongTitle);
						subject = subject.replace("#user#",
								common.g_strUsername);

						String message = getString(R.string.shareemmessage2);

						message = message.replace("#title#",
								pRecording.strSongTitle);
						message = message.replace("#youtube#", "");
						message = message.replace("#user#",
								common.g_strUsername);

						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
								message);

						shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

						shareIntent.setType("video/mp4");
						File file = new File(pRecording.strFilename);

						// The file is passed as a file Uri in EXTRA_STREAM, with type video/mp4.
						Uri imageUri = Uri.fromFile(file);
						shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

						startActivity(Intent.createChooser(shareIntent,
								getString(R.string.share)));

						Analytics.performCall(Analytics.RK_ANALYTICS_SHARE_RECORDING + "?songid="+pRecording.strSongID, thisActivity);
					}

				}
			});
			
			holder.rRemove.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					// Both branches ask for confirmation in the same full-screen dialog, but the
					// OK actions differ.
					if (!itemGroup.isYoutube) {
						dialog = new Dialog(thisActivity,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

						dialog.setContentView(R.layout.choose);

						TextView textAlert = (TextView) dialog
								.findViewById(R.id.textAlert);
						textAlert.setTypeface(common.g_typeFace);
						textAlert.setText(getString(R.string.areyousure));

						View buttonCancel = dialog
								.findViewById(R.id.buttonCancel);
						buttonCancel.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						View buttonOK = dialog.findViewById(R.id.buttonOK);
						buttonOK.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();

								// The deletion uses the local entry's id. The row is removed from
								// the list only if it reports success.
								if (LocalRecordings.DeleteLocalRecording(thisActivity, getGroup(groupPosition).pLocalRecording.id)) {
									Alerter.ShowAlert(thisActivity, R.string.recordings, R.string.localfiledeleted);

									// Removes by the group position captured when this row was
									// bound.
									itemsGlobal.remove(groupPosition);
									adapter.notifyDataSetChanged();
								} else {
									Alerter.ShowAlert(thisActivity, R.string.recordings, R.string.localfilefaileddeleted);
								}

							}
						});

						dialog.show();
					} else {
					
						dialog = new Dialog(thisActivity,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

						dialog.setContentView(R.layout.choose);

						TextView textAlert = (TextView) dialog
								.findViewById(R.id.textAlert);
						textAlert.setTypeface(common.g_typeFace);
						textAlert.setText(getString(R.string.areyousure));

						View buttonCancel = dialog
								.findViewById(R.id.buttonCancel);
						buttonCancel.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						View buttonOK = dialog.findViewById(R.id.buttonOK);
						buttonOK.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();

								
								// Remote removal calls the service off the UI thread, keyed by the
								// YouTube id and the user id.
								final RecordingEntry pRecording = getGroup(groupPosition).pRecording;
								
								// the service is called off the UI thread
								new Thread(new Runnable() {
									public void run() {
										final String result = pIxdaViaInterface.removeRecording(pRecording.strRecordingYoutubeId, common.g_strUserID);
										
										thisActivity.runOnUiThread(new Runnable() {
											public void run() {
												// Skips the alert and the list change if the
												// activity closed while the service was answering.
												if (isFinishing()) {
													return;
												}
												// Success is detected by finding this result element
												// anywhere in the response text.
												if (result.contains("<result>OK</result>")) {
													Alerter.ShowAlert(thisActivity, R.string.recordings, R.string.remotefiledeleted);
													
													itemsGlobal.remove(groupPosition);
													adapter.notifyDataSetChanged();
												} else {
													Alerter.ShowAlert(thisActivity, R.string.recordings, R.string.remotefilefaileddeleted);
												}
											}
										});
									}
								}).start();

							}
						});

						dialog.show();
					}
				}
			});

			return convertView;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {

			// One for each row built by onCreate.
			return items.get(groupPosition).items.size();
		}

		@Override
		public GroupItem getGroup(int groupPosition) {
			return items.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return items.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			GroupItem item = getGroup(groupPosition);
			// Inflates a new row on every call and never reuses convertView, so the tag set below
			// is not read back.
			GroupHolder holder = new GroupHolder();

			convertView = inflater.inflate(R.layout.gmymusic_item, parent,
					false);

			holder.title = (TextView) convertView.findViewById(R.id.textTitle);
			holder.iconlove = (TextView) convertView
					.findViewById(R.id.iconLove);
			holder.love = (TextView) convertView.findViewById(R.id.textLove);
			holder.iconnext = (ImageView) convertView
					.findViewById(R.id.iconNext);
			holder.imgdefault = (ImageView) convertView
					.findViewById(R.id.imgdefault);
	
			convertView.setTag(holder);

			holder.title.setText(item.title);
			holder.title.setTypeface(common.g_typeFace);
			holder.iconlove.setTypeface(common.g_typeFaceIcon);

			// Local rows hide the like count and load a preview from the file path.
			if (!item.isYoutube) {
				holder.love.setVisibility(View.INVISIBLE);
				holder.iconlove.setText("z");
				holder.iconlove.setTextColor(getResources().getColor(
						R.color.blue1));

				myFunctions.loadImageVideo(
						item.pLocalRecording.strFilename,
						thisActivity, holder.imgdefault);
			} else {
				holder.love.setVisibility(View.VISIBLE);
				holder.love.setTypeface(common.g_typeFace);
				holder.love.setText(item.pRecording.strlikes);
				holder.iconlove.setText("c");
				holder.iconlove.setTextColor(getResources().getColor(
						R.color.redkar));
				myFunctions.loadImageYoutube(
						item.pRecording.strRecordingYoutubeId,
						thisActivity, holder.imgdefault);

				// The like count is compared as text. "0" hides both the count and its icon.
				if (item.pRecording.strlikes.equals("0")) {
					holder.iconlove.setVisibility(View.INVISIBLE);
					holder.love.setVisibility(View.INVISIBLE);
				}
			}
			
			LinearLayout ly = (LinearLayout) convertView
					.findViewById(R.id.layout0);
			// An open row switches to the highlighted colours and hides the arrow. A closed row
			// restores the default colours and the arrow.
			if (isExpanded) {

				ly.setBackgroundResource(R.color.blue1);

				holder.iconnext.setImageResource(R.color.transparent);

				holder.title.setTextColor(
						MyMusicActivity.this.getResources().getColor(R.color.white));
				
				holder.love.setTextColor(
						MyMusicActivity.this.getResources().getColor(R.color.white));
				
			} else {

				ly.setBackgroundResource(R.color.cyan1);
				holder.iconnext.setImageResource(R.drawable.showinfo_btn_icon);

				holder.title.setTextColor(
						MyMusicActivity.this.getResources().getColor(R.color.blue6));
				
				holder.love.setTextColor(
						MyMusicActivity.this.getResources().getColor(R.color.red3));
				
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Safe to report as stable only because ids are positions and rows are identified by
			// position.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows can be selected.
			return true;
		}

	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session. onStop ends it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
