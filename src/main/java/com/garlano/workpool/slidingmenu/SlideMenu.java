package com.garlano.workpool.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garlano.workpool.R;
import com.garlano.workpool.WPApplication;
import com.garlano.workpool.ui.Profile;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Pref;

/**
 * The menu that slides in over a screen: the signed-in user's picture and name, a link to the
 * profile, and the items of a menu resource. It stays hidden until show().
 */
public class SlideMenu extends FrameLayout {

	private Activity act;
	private Menu menu;
	private SlideMenuInterface.OnSlideMenuItemClickListener callback;
	private int animationDuration;
	private View panel;

	public SlideMenu(Context context) {
		super(context);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity act, int menuResource, SlideMenuInterface.OnSlideMenuItemClickListener callback, int slideDuration) {
		this.act = act;
		this.callback = callback;
		this.animationDuration = slideDuration;
		menu = new PopupMenu(act, this).getMenu();
		act.getMenuInflater().inflate(menuResource, menu);

		removeAllViews();
		LayoutInflater.from(act).inflate(R.layout.slidemenu, this, true);
		panel = findViewById(R.id.menu_listview);
		setVisibility(View.GONE);

		findViewById(R.id.overlay).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hide();
			}
		});
		findViewById(R.id.menu_view_profile).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hide();
				Intent intent = new Intent(SlideMenu.this.act, Profile.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				SlideMenu.this.act.startActivity(intent);
			}
		});
		ListView list = (ListView) panel;
		list.setAdapter(new MenuAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hide();
				if (SlideMenu.this.callback != null)
					SlideMenu.this.callback.onSlideMenuItemClick(menu.getItem(position).getItemId());
			}
		});
	}

	public void show() {
		((TextView) findViewById(R.id.menu_uname)).setText(Pref.getValue(act, Const.USER_NAME, ""));
		ImageView picture = (ImageView) findViewById(R.id.img_menu_prof_pic);
		String image = Pref.getValue(act, Const.USER_IMAGE, "");
		if (!image.equals(""))
			WPApplication.imageLoader.displayImage(image, picture, WPApplication.option_round70);
		setVisibility(View.VISIBLE);
		slide(-1, 0);
	}

	public void hide() {
		slide(0, -1);
		setVisibility(View.GONE);
	}

	private void slide(float fromX, float toX) {
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromX,
				TranslateAnimation.RELATIVE_TO_SELF, toX, 0, 0, 0, 0);
		animation.setDuration(animationDuration);
		((View) panel.getParent()).startAnimation(animation);
	}

	private class MenuAdapter extends BaseAdapter {

		public int getCount() {
			return menu.size();
		}

		public Object getItem(int position) {
			return menu.getItem(position);
		}

		public long getItemId(int position) {
			return menu.getItem(position).getItemId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView : LayoutInflater.from(act).inflate(R.layout.slidemenu_listitem, null);
			MenuItem item = menu.getItem(position);
			((TextView) row.findViewById(R.id.menu_label)).setText(item.getTitle());
			((ImageView) row.findViewById(R.id.menu_icon)).setImageDrawable(item.getIcon());
			return row;
		}
	}
}
