/*
 * Backs a list of a running book's chapters and picks each row's actions from the chapter's
 * complition and assigned strings: read a finished chapter, write it yourself, assign it, cancel
 * an assignment, or delete it after a right-to-left swipe. Clicks read the chapter id, row
 * position and title back from "#"-joined view tags, then start an activity or an Api task. Every
 * Api task is given the one handler, which branches on msg.arg1. Assigning runs in a fixed order:
 * the assign button saves the row position in Pref, a dialog offers friend or random, a friend
 * list and then a day list show in dialogs, and the chosen days start ApiAssignChapter. These
 * steps share the chapter_id, friend_id and NoOfDays fields, Const.DAY_MODE and the Pref keys
 * ARRAY_POS and FRIEND_NAME, which the success branch reads to update the row before clearing
 * them.
 */
package com.garlano.workpool.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlano.workpool.R;
import com.garlano.workpool.api.ApiAssignChapter;
import com.garlano.workpool.api.ApiAssignDays;
import com.garlano.workpool.api.ApiAssignDelete;
import com.garlano.workpool.api.ApiDelete;
import com.garlano.workpool.api.ApiFriendList;
import com.garlano.workpool.bean.ChapterBean;
import com.garlano.workpool.bean.FriendBean;
import com.garlano.workpool.ui.OnFlingGestureListener;
import com.garlano.workpool.ui.ReadBook;
import com.garlano.workpool.ui.WriteBook;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Pref;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.util.ArrayList;

public class RunningBookDetailsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Click listeners and the handler write these and read them in later steps of the assign flow,
	 * so they hold the values of the most recent click, not of any one row.
	 */
	private String chapter_id, friend_id, NoOfDays;
	/**
	 * Rows are rebuilt from this list, so the handler changes chapter state here and then calls
	 * notifyDataSetChanged to redraw.
	 */
	private ArrayList<ChapterBean> arrItem = null;
	/**
	 * Reassigned on every getView call, so listeners rely on view tags and the final position
	 * rather than on this field.
	 */
	private ChapterBean bean;
	private LayoutInflater inflater = null;
	private ImageView btn_close;
	private ListView listview;
	private ViewFriendsAdapter adapter;
	/**
	 * Filled from msg.obj, once with friends and once with day options, and shown in the same
	 * dialog layout both times.
	 */
	private ArrayList<FriendBean> arrFriend = null;

	/** Constructor to initialize values */
	public RunningBookDetailsAdapter(Context context, ArrayList<ChapterBean> arrChapter) {
		this.context = context;
		this.arrItem = arrChapter;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of throwing.
		return arrItem != null ? arrItem.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return arrItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row identity comes only from position.
		return 0;
	}

	/**
	 * Caches a row's views in the row's tag so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		TextView txt_chapter, txt_run_chap_name, txt_read, btn_assign, btn_self, txt_lbl_assign, txt_assign_name, txt_assign_days, btn_running_chap_delete;
		RelativeLayout rl_assign, rl_container, rl_right_panel;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means a new row is inflated; otherwise the recycled row's holder is
		// reused and only its contents are reset below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.running_book_detail_list_row, null);
			holder.txt_chapter = (TextView) convertView.findViewById(R.id.txt_chapter);
			holder.txt_run_chap_name = (TextView) convertView.findViewById(R.id.txt_run_chap_name);
			holder.btn_running_chap_delete = (TextView) convertView.findViewById(R.id.btn_running_chap_delete);
			holder.btn_assign = (TextView) convertView.findViewById(R.id.btn_assign);
			holder.btn_self = (TextView) convertView.findViewById(R.id.btn_self);
			holder.txt_read = (TextView) convertView.findViewById(R.id.txt_read);
			holder.txt_lbl_assign = (TextView) convertView.findViewById(R.id.txt_lbl_assign);
			holder.txt_assign_name = (TextView) convertView.findViewById(R.id.txt_assign_name);
			holder.txt_assign_days = (TextView) convertView.findViewById(R.id.txt_assign_days);
			holder.rl_assign = (RelativeLayout) convertView.findViewById(R.id.rl_assign);
			holder.rl_container = (RelativeLayout) convertView.findViewById(R.id.rl_container);
			holder.rl_right_panel = (RelativeLayout) convertView.findViewById(R.id.rl_right_panel);
			// Fonts are set only when a row is inflated, because a recycled row keeps them.
			Utils.fontAssets((Activity) context, holder.txt_run_chap_name, Typeface.ITALIC);
			Utils.fontAssets((Activity) context, holder.txt_read, Typeface.NORMAL);
			Utils.fontAssets((Activity) context, holder.btn_assign, Typeface.NORMAL);
			Utils.fontAssets((Activity) context, holder.btn_self, Typeface.NORMAL);
			Utils.fontAssets((Activity) context, holder.txt_lbl_assign, Typeface.NORMAL);
			Utils.fontAssets((Activity) context, holder.txt_assign_name, Typeface.NORMAL);
			Utils.fontAssets((Activity) context, holder.txt_assign_days, Typeface.NORMAL);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The chapter number comes from list position, not from the bean, so position 0 shows
		// "Chapter 1".
		holder.txt_chapter.setText("Chapter " + (position + 1));
		bean = arrItem.get(position);
		// A complition of "1" shows only the read action. Every visibility is set explicitly
		// because a recycled row may still carry another state's settings.
		if (bean.complition.equals("1")) {

			holder.rl_right_panel.setVisibility(View.VISIBLE);
			holder.btn_self.setVisibility(View.GONE);
			holder.btn_assign.setVisibility(View.GONE);
			holder.txt_read.setVisibility(View.VISIBLE);
			holder.rl_assign.setVisibility(View.GONE);
			holder.rl_container.setVisibility(View.VISIBLE);
			holder.btn_running_chap_delete.setVisibility(View.GONE);

			// Packs id and title into one tag, for example "42#Dawn", which the click handler
			// splits back apart.
			holder.txt_read.setTag(bean.chapterid + "#" + bean.chapter_title);
			holder.txt_read.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String chapter_title = "";
					String strvalue = (String) v.getTag();
					// A title containing "#" splits into more than two parts and is then passed as
					// empty; an empty title is also passed as empty.
					String str[] = strvalue.toString().split("#");
					if (str.length > 0) {
						chapter_id = str[0];
						if (str.length == 2 && !str[1].equals("")) {
							chapter_title = str[1].toString();
						}
					}

					Intent intent = new Intent(context, ReadBook.class);
					// The whole chapter list and this row's position go to ReadBook with COMEFROM
					// 6, so the reader has every chapter, not only the one tapped.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("COMEFROM", 6);
					Bundle bundle = new Bundle();
					Log.print("ArrayList Size ===>", arrItem.size() + "");
					bundle.putSerializable("ARRAYLIST", arrItem);
					intent.putExtras(bundle);
					intent.putExtra("CHAPTER", chapter_id);
					intent.putExtra("POSITION", position);
					intent.putExtra("CHAPTER_TITLE", chapter_title);
					context.startActivity(intent);
				}
			});

		} else {
			// A null assigned leaves the row's visibility exactly as its previous use set it.
			if (bean.assigned != null) {

				if (bean.assigned.equals("") && (bean.complition.equals("0") || bean.complition.equals("2"))) {

					// The first chapter offers only the self-write action; later chapters also
					// offer assign.
					if (position == 0) {
						holder.btn_self.setVisibility(View.VISIBLE);
						holder.btn_assign.setVisibility(View.GONE);
						holder.txt_read.setVisibility(View.GONE);
						holder.rl_assign.setVisibility(View.GONE);
						holder.rl_container.setVisibility(View.VISIBLE);
						holder.btn_running_chap_delete.setVisibility(View.GONE);
					} else {
						holder.btn_assign.setVisibility(View.VISIBLE);
						holder.btn_self.setVisibility(View.VISIBLE);
						holder.txt_read.setVisibility(View.GONE);
						holder.rl_assign.setVisibility(View.GONE);
						holder.rl_container.setVisibility(View.VISIBLE);
						holder.btn_running_chap_delete.setVisibility(View.GONE);
					}
					// btn_self's text matters beyond display, because its click handler chooses
					// between writing and cancelling by comparing this text.
					holder.btn_self.setText(context.getString(R.string.btn_self));
					holder.btn_self.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_assign, 0, 0, 0);
					holder.btn_self.setCompoundDrawablePadding(3);
					holder.btn_self.setBackgroundResource(R.drawable.bg_running_book_btn_border);

				} else if (bean.assigned.equals("assigned") && bean.complition.equals("0")) {

					// An assigned, unfinished chapter offers cancel in the self button's place and
					// shows who holds it and for how many days.
					holder.btn_assign.setVisibility(View.GONE);
					holder.btn_self.setVisibility(View.VISIBLE);
					holder.txt_read.setVisibility(View.GONE);

					holder.rl_assign.setVisibility(View.VISIBLE);
					holder.rl_container.setVisibility(View.VISIBLE);
					holder.btn_running_chap_delete.setVisibility(View.GONE);
					holder.btn_self.setText(context.getString(R.string.btn_cancel));
					holder.btn_self.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cross, 0, 0, 0);
					holder.btn_self.setCompoundDrawablePadding(3);
					holder.btn_self.setBackgroundResource(R.drawable.bg_running_book_btn);
					// Name and days are set only when present, so a recycled row may keep the
					// previous chapter's values.
					if (bean.friendname != null)
						holder.txt_assign_name.setText(bean.friendname);
					if (bean.duretion != null)
						holder.txt_assign_days.setText(context.getString(R.string.txt_days, bean.duretion));
				}
				// Set for both unfinished states and also when assigned matches neither branch.
				holder.rl_right_panel.setVisibility(View.VISIBLE);
			}
		}

		holder.txt_run_chap_name.setText(bean.chapter_title + "");
		// The assign tag is "id#position" and the self tag is "id#position#title". For chapter 42
		// at row 3 titled Dawn they are "42#3" and "42#3#Dawn".
		holder.btn_assign.setTag(bean.chapterid + "#" + position);
		holder.btn_self.setTag(bean.chapterid + "#" + position + "#" + bean.chapter_title);
		holder.btn_running_chap_delete.setTag(bean.chapterid);

		// Focus and selection are forced on the assign button on every bind.
		holder.btn_assign.setFocusable(true);
		holder.btn_assign.setSelected(true);
		holder.btn_assign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					// Exceptions are caught and logged so a malformed tag cannot crash the list.
					String strvalue = (String) v.getTag();
					Log.print("Assign ====>" + chapter_id);
					String pos = "0";
					String str[] = strvalue.toString().split("#");
					if (str.length > 0) {
						chapter_id = str[0];
						if (str.length == 2) {
							pos = str[1];
							// The row position is saved only when the tag has exactly two parts.
							// The handler's success branch reads it later to know which row to
							// mark as assigned.
							Pref.setValue(context, Const.ARRAY_POS, pos);
						}
					}

					Log.print("Assign array ====>" + chapter_id + " ::" + pos + "::" + str.length);
					// Opens the friend-or-random choice for the chapter just parsed.
					alertAssign(chapter_id);
				} catch (Exception e) {
					e.printStackTrace();
					Log.error(getClass().getSimpleName(), e);
					Log.debug(getClass().getSimpleName(), e + "");
				}
			}
		});

		holder.btn_self.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = 0;
				// The current text decides the action: the self string starts writing, and any
				// other text cancels the assignment.
				String button_name = holder.btn_self.getText().toString();
				String chapter_title = "";
				String strvalue = (String) v.getTag();
				String str[] = strvalue.toString().split("#");
				if (str.length > 0) {
					chapter_id = str[0];
					// A missing or empty position part leaves position at 0. A missing title
					// leaves the title empty.
					if (str.length > 1) {
						if (!str[1].equals(""))
							position = Integer.parseInt(str[1].toString());
						if (str.length == 3 && !str[2].equals(""))
							chapter_title = str[2].toString();
					}
				}
				if (button_name.equals(context.getString(R.string.btn_self))) {
					Intent intent = new Intent(context.getApplicationContext(), WriteBook.class);
					// NEW_TASK is set because the intent is built on the application context
					// rather than the activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					intent.putExtra("MODE", 2);
					Log.print(getClass().getSimpleName() + " :: Chapter ID on Btn Self ==>" + chapter_id + " ::" + chapter_title);
					intent.putExtra("CHAP_ID", chapter_id);
					intent.putExtra("CHAP_TITLE", chapter_title);
					context.startActivity(intent);
				} else {
					// Cancelling requires a connection. The task gets btn_self and the parsed
					// position, and the handler's branch 7 resets the row.
					if (WebInterface.isOnline(context)) {
						Log.print("Button cancel chapter_id ==>" + chapter_id);
						new ApiAssignDelete(context, handler, chapter_id, holder.btn_self, position).execute();
					} else {
						Utils.showAlert(context, context.getString(R.string.title_internet), context.getString(R.string.Check_Internet_connection),
								context.getString(R.string.ok));
					}
				}
			}
		});

		// A swipe on the row toggles between the normal panel and the delete button, and vertical
		// swipes are ignored.
		convertView.setOnTouchListener(new OnFlingGestureListener() {
			@Override
			public void onTopToBottom() {
			}

			@Override
			public void onRightToLeft() {

				// The delete listener is set only after a right-to-left swipe, so the delete
				// button does nothing before the row has been swiped.
				holder.rl_container.setVisibility(View.GONE);
				holder.btn_running_chap_delete.setVisibility(View.VISIBLE);
				holder.btn_running_chap_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						AlertDialog.Builder alert = new AlertDialog.Builder(context);
						alert.setTitle(context.getString(R.string.app_name));
						alert.setMessage(context.getString(R.string.are_you_sure_delete_this_chapter));
						alert.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								if (WebInterface.isOnline(context)) {
									// The delete button's tag holds just the chapter id. The
									// position comes from getView, and the handler's branch 9
									// removes the row at that position.
									String chapter = (String) v.getTag();
									Log.print("Chapter ID on Delete ===>" + chapter + " :: position ===>" + position);
									new ApiDelete(context, handler, chapter, position, 1).execute();
								} else {
									Utils.showAlert(context, context.getString(R.string.title_internet),
											context.getString(R.string.Check_Internet_connection), context.getString(R.string.ok));
								}
								// The row is restored either way, whether or not a request was
								// sent.
								holder.btn_running_chap_delete.setVisibility(View.GONE);
								holder.rl_container.setVisibility(View.VISIBLE);
							}
						});
						alert.setNegativeButton(context.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								holder.btn_running_chap_delete.setVisibility(View.GONE);
								holder.rl_container.setVisibility(View.VISIBLE);
							}
						});
						alert.show();
					}
				});
			}

			@Override
			public void onLeftToRight() {

				// Swiping back hides the delete button without asking.
				holder.btn_running_chap_delete.setVisibility(View.GONE);
				holder.rl_container.setVisibility(View.VISIBLE);
			}

			@Override
			public void onBottomToTop() {
			}
		});
		return convertView;
	}

	private void alertAssign(final String chapter_id) {
		// A translucent, title-less dialog offers three choices: a friend, random, or cancel.
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.custom_assign_alert);
		TextView assign_friends = (TextView) dialog.findViewById(R.id.assign_friends);
		TextView assign_randomly = (TextView) dialog.findViewById(R.id.assign_randomly);
		TextView assign_cancel = (TextView) dialog.findViewById(R.id.assign_cancel);

		assign_friends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty chapter id becomes 0 rather than failing in parseInt.
				Const.Friend_Mode = 0;
				dialog.dismiss();
				int chapterId = 0;
				if (!chapter_id.equals(""))
					chapterId = Integer.parseInt(chapter_id);
				
				selectFriend(chapterId);
			}
		});

		assign_randomly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// DAY_MODE 1 marks a random assignment. When the user picks days, the handler
				// sends type "2" with no friend id instead of type "1" with friend_id.
				Const.DAY_MODE = 1;
				int chapterId = 0;
				if (!chapter_id.equals(""))
					chapterId = Integer.parseInt(chapter_id);
				
				// Stores "random" as the name that the success branch copies into the row.
				Pref.setValue(context, Const.FRIEND_NAME, "random");
				viewDays(chapterId);
			}
		});

		assign_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancelling clears the saved name and row position so a later assignment does not
				// reuse them.
				Pref.setValue(context, Const.FRIEND_NAME, "");
				Pref.setValue(context, Const.ARRAY_POS, "");
			}
		});

		dialog.show();
	}

	private void selectFriend(final int chapterId) {
		// Without a connection, an alert is shown and no request starts.
		if (WebInterface.isOnline(context)) {
			new ApiFriendList((Activity) context, handler, chapterId).execute();
		} else {
			Utils.showAlert(context, context.getString(R.string.title_internet), context.getString(R.string.Check_Internet_connection), context.getString(R.string.ok));
		}
	}

	private void viewDays(final int chapterId) {
		if (WebInterface.isOnline(context)) {
			// Fetches the day options, which return to handler branch 3 carrying the chapter id in
			// arg2.
			new ApiAssignDays((Activity) context, handler, chapterId).execute();
		} else {
			Utils.showAlert(context, context.getString(R.string.title_internet), context.getString(R.string.Check_Internet_connection), context.getString(R.string.ok));
		}
	}

	/**
	 * Only messages with what 0 are handled. arg1 picks the outcome and arg2 carries a chapter id
	 * or row position, depending on the branch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Branch 1 lists friends. Picking one saves friend_id and the friend's username,
				// then asks for day options with DAY_MODE 0.
				if (msg.arg1 == 1) {
					// Friend List
					arrFriend = (ArrayList<FriendBean>) msg.obj;
					final int chapterId = msg.arg2;
					if (arrFriend != null && arrFriend.size() > 0) {
						final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.custom_friend_list);
						btn_close = (ImageView) dialog.findViewById(R.id.ic_close);
						listview = (ListView) dialog.findViewById(R.id.lv_select_friend);
						adapter = new ViewFriendsAdapter(context, arrFriend);
						listview.setAdapter(adapter);
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
								// friend_id stays in the field until the days are chosen, when it
								// is sent with ApiAssignChapter.
								friend_id = arrFriend.get(arg2).friendid;
								Log.print("UsaerID =====>" + arrFriend.get(arg2).friendid + "::" + arrFriend.get(arg2).first_name);
								String name = arrFriend.get(arg2).username;
								if (!name.equals(""))
									Pref.setValue(context, Const.FRIEND_NAME, name);

								dialog.dismiss();
								// Clearing empties the list object that was passed in and is also
								// held by arrFriend, before branch 3 replaces arrFriend with the
								// day options.
								arrFriend.clear();

								Const.DAY_MODE = 0;
								viewDays(chapterId);
							}
						});

						dialog.show();
						btn_close.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}
						});
					}
				} else if (msg.arg1 == 2) {
					// No Data Available
					Toast.makeText(context, context.getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 3) {
					// Assign Days List

					Const.Friend_Mode = 1;

					// Branch 3 reuses the friend list dialog to show day options. Each option's
					// days value becomes NoOfDays.
					arrFriend = (ArrayList<FriendBean>) msg.obj;

					final int chapterId = msg.arg2;
					if (arrFriend != null && arrFriend.size() > 0) {

						final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.custom_friend_list);
						btn_close = (ImageView) dialog.findViewById(R.id.ic_close);
						listview = (ListView) dialog.findViewById(R.id.lv_select_friend);
						dialog.show();
						btn_close.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						adapter = new ViewFriendsAdapter(context, arrFriend);
						listview.setAdapter(adapter);
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
								NoOfDays = arrFriend.get(arg2).days;
								Log.print("Days ===>" + arrFriend.get(arg2).days);
								Log.print("chapter_id ===>" + chapterId);
								if (WebInterface.isOnline(context)) {
									// DAY_MODE chooses the request: mode 0 sends type "1" with the
									// chosen friend_id, and other modes send type "2" with an
									// empty friend id.
									if (Const.DAY_MODE == 0) {
										new ApiAssignChapter((Activity) context, handler, chapterId, "1", friend_id, NoOfDays, 0).execute();
										// Redraws the list as it stands; the row itself is marked
										// assigned later, in branch 5.
										notifyDataSetChanged();
									} else {
										new ApiAssignChapter((Activity) context, handler, chapterId, "2", "", NoOfDays, 1).execute();
										notifyDataSetChanged();
									}
								} else {
									Utils.showAlert(context, context.getString(R.string.title_internet), context.getString(R.string.Check_Internet_connection),
											context.getString(R.string.ok));
								}
								dialog.dismiss();
							}
						});
					}
				} else if (msg.arg1 == 5) {
					try {
						// Branch 5 handles a successful assignment. msg.obj is the day count, and
						// the row position and name come from Pref, saved earlier in the flow.
						String days = (String) msg.obj;
						String pos = Pref.getValue(context, Const.ARRAY_POS, "");
						if (!pos.equals("")) {
							// The code is wrapped in a try block, so a non-numeric saved position
							// is caught and logged. Row 0 is never updated here.
							int position = Integer.parseInt(pos);
							if (position > 0) {
								arrItem.get(position).assigned = "assigned";
								arrItem.get(position).complition = "0";
								
								arrItem.get(position).friendname = Pref.getValue(context, Const.FRIEND_NAME, "");
								// The stored duration is the day count with "days" appended, so
								// "5" becomes "5days" before the txt_days string formats it.
								arrItem.get(position).duretion = days + "days";
								notifyDataSetChanged();

								Log.print("Assign Book Handler position ====>" + position + ":: days ===>" + days + ":: name ===>" + arrItem.get(position).friendname);
							}
						}

						Toast.makeText(context, context.getString(R.string.chapter_assign), Toast.LENGTH_SHORT).show();

					} catch (Exception e) {
						e.printStackTrace();
						Log.error(getClass().getSimpleName(), e);
						Log.debug(getClass().getSimpleName(), e + "");
					}
					// Runs after both success and caught failure, so the next assignment starts
					// with no saved name or position.
					Pref.setValue(context, Const.FRIEND_NAME, "");
					Pref.setValue(context, Const.ARRAY_POS, "");
				} else if (msg.arg1 == 6) {
					// Already Assigned
					Toast.makeText(context, context.getString(R.string.chapter_already_assigned), Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 7) {
					// Delete Assign
					int position = msg.arg2;
					// Branch 7 resets the row to unassigned and unfinished, so on redraw it shows
					// the assign and self buttons again. Position 0 is skipped.
					if (position > 0) {
						arrItem.get(position).complition = "0";
						arrItem.get(position).assigned = "";
						notifyDataSetChanged();
						Log.print("Cancel Assign Book Handler position ====>" + position);
					}

					Toast.makeText(context, context.getString(R.string.assign_cancel_success), Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 8) {
					// Please Try Again
					Toast.makeText(context, context.getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 9) {
					// Delete Chapter
					int pos = msg.arg2;
					// Branch 9 removes the row at the position sent with the delete request, and
					// the remaining chapters shift up and renumber.
					arrItem.remove(pos);
					notifyDataSetChanged();
					Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 10) {
					// Branch 10 shows the same retry message as branch 8.
					Toast.makeText(context, context.getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
