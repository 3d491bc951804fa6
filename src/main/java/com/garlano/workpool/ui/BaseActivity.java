/*
 * Base screen for the app: it turns slide-menu item clicks into intents for the matching screens,
 * opens the slide menu from the action bar home button, shows a sign-out confirmation dialog, and
 * supplies a touch listener that sorts a down/up gesture into one of four swipe directions.
 * Subclasses must assign the static slidemenu and activity fields in their own onCreate, as
 * BookDetail does, because the menu callbacks read them. Being static, these fields are shared by
 * every subclass, so they hold whichever screen set them last.
 */
package com.garlano.workpool.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.garlano.workpool.R;
import com.garlano.workpool.slidingmenu.SlideMenu;
import com.garlano.workpool.slidingmenu.SlideMenuInterface;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Pref;

import java.util.List;

public class BaseActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener, View.OnTouchListener{
	
	/**
	 * One reference shared by all screens; onOptionsItemSelected calls show() on it, so a subclass
	 * must assign it before the home button is pressed.
	 */
	public static SlideMenu slidemenu;
	/**
	 * Assigned by subclasses, which register this detector as the touch listener of lowestLayout.
	 */
	ActivitySwipeDetector activitySwipeDetector;
	RelativeLayout lowestLayout;
	/**
	 * Current screen as set by subclasses; the sign-out item builds its dialog on this context
	 * rather than on this.
	 */
	public static Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }

    /** Slide menu item click event listener */
    @Override
    public void onSlideMenuItemClick(int itemId) {
        // Each case starts one screen; CLEAR_TOP brings an existing instance forward and drops the
        // screens above it instead of stacking a duplicate.
        switch (itemId) {
	        case R.id.write_book:
	            Intent write_book = new Intent(getBaseContext(), AddBook.class);
	            // Only this case uses NEW_TASK instead of SINGLE_TOP, and it passes MODE 1 to the
	            // add screen.
	            write_book.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	            write_book.putExtra("MODE", 1);
				startActivity(write_book);
	            break;
	        case R.id.book_list:
	            // Only this case writes Const.COMEFROM, resetting the shared static value to 0
	            // before the list opens.
	            Const.COMEFROM = 0;
	            Intent booklist_book = new Intent(getBaseContext(), BookList.class);	
	            booklist_book.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(booklist_book);
	            break;
	        case R.id.running_book:
	            
	            Intent mybook_book = new Intent(getBaseContext(), RunningBook.class);
	            mybook_book.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(mybook_book);
	            break;
	        case R.id.suggest_book:
	            Intent suggest_book = new Intent(getBaseContext(), SuggestBook.class);
	            suggest_book.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(suggest_book);
	            break;
	        case R.id.friend_list:
	            Intent friend_book = new Intent(getBaseContext(), FriendList.class);
	            friend_book.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(friend_book);
	            break;
	        case R.id.change_password:
	            Intent change_password = new Intent(getBaseContext(), ChangePassword.class);
	            change_password.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(change_password);
	            break;
	        case R.id.mn_sign_out:
	        	 // Passes the static activity, so the dialog attaches to whichever screen last set
	        	 // that field.
	        	 confirmSignOut(activity);
	            break;
        }  
    }

    /** Menu/Action item click even listener */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled, by opening the slide menu; the event still goes to
		// super, whose result is returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			slidemenu.show();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
    
    /**
     * Inner class, so each detector belongs to an enclosing BaseActivity. It stores the touch-down
     * point and on touch-up compares the travel with MIN_DISTANCE to pick a direction; horizontal
     * is tested first and wins when both axes qualify.
     */
    public class ActivitySwipeDetector implements View.OnTouchListener
    {
        static final String logTag = "ActivitySwipeDetector";
        private Activity activity;
        /**
         * Pixels in MotionEvent coordinates; the travel must be strictly greater than this to
         * count.
         */
        static final int MIN_DISTANCE = 100;
        private float downX, downY, upX, upY;
        

        public ActivitySwipeDetector(Activity activity)
        {
            this.activity = activity;
        }

        public void onRightToLeftSwipe()
        {
            Log.print(logTag, "--------------RightToLeftSwipe!");
        }

        public void onLeftToRightSwipe()
        {
            Log.print(logTag, "-------------LeftToRightSwipe!");
        }

        public void onTopToBottomSwipe()
        {
            Log.print(logTag, "---------------onTopToBottomSwipe!");
        }

        public void onBottomToTopSwipe()
        {
            Log.print(logTag, "-----------------onBottomToTopSwipe!");
        }

        public boolean onTouch(View v, MotionEvent event)
        {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN: 
                {
                    // Returning true on down is what lets this view receive the matching
                    // ACTION_UP.
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                }
                case MotionEvent.ACTION_UP:
                {
                    upX = event.getX();
                    upY = event.getY();

                    // Deltas are down minus up: down at x=300, up at x=120 gives deltaX=180, above
                    // 100, so right-to-left; a rightward move gives a negative value.
                    float deltaX = downX - upX;
                    float deltaY = downY - upY;

                    // swipe horizontal?
                    if(Math.abs(deltaX) > MIN_DISTANCE)
                    {
                        // left or right
                        if(deltaX < 0) { this.onLeftToRightSwipe(); return true; }
                        // When the absolute value exceeds 100, deltaX cannot be 0, so one of these
                        // two branches returns.
                        if(deltaX > 0) { this.onRightToLeftSwipe(); return true; }
                    }
                    else {
                        // Too short across: it may still be a vertical swipe.
                        Log.print(logTag, "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
                    }

                    // swipe vertical?
                    if(Math.abs(deltaY) > MIN_DISTANCE)
                    {
                        // top or down
                        if(deltaY < 0) { this.onTopToBottomSwipe(); return true; }
                        // Same rule vertically: down at y=50, up at y=400 gives deltaY=-350, a
                        // top-to-bottom swipe.
                        if(deltaY > 0) { this.onBottomToTopSwipe(); return true; }
                    }
                    else {
                        Log.print(logTag, "Swipe was only " + Math.abs(deltaY) + " long, need at least " + MIN_DISTANCE);
                        return false; // We don't consume the event
                    }

                    return true;
                }
            }

            // Move, cancel and other actions are not consumed.
            return false;
        }

    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so the activity's own listener never consumes a touch.
		return false;
	}
	
	/**
	 * Builds the dialog on the given context; OK signs out and leaves, Cancel only dismisses.
	 */
	public void confirmSignOut(final Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(context.getString(R.string.app_name));
		alert.setMessage(context.getString(R.string.are_you_sure_sign_out));

		alert.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				// Stores "0" under Const.PREF_REMEMBER before leaving.
				Pref.setValue(context, Const.PREF_REMEMBER, "0");
				// Opens the book list with the finish extra and CLEAR_TOP, then finishes this
				// screen; startActivity and finish here act on the enclosing BaseActivity, not on
				// context.
				Intent intent = new Intent(context, BookList.class);
				intent.putExtra("finish", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				
				// Asks for up to three running tasks and logs the activity count of the first;
				// get(0) needs the list to be non-empty.
				ActivityManager m = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
				List<ActivityManager.RunningTaskInfo> runningTaskInfo = m.getRunningTasks(3);
				
				int activityCount = runningTaskInfo.get(0).numActivities;
				Log.print(getClass().getSimpleName() +":::: activityCount ::::"+activityCount);
				// Resets the static Const.IS_FB_LOGIN flag after navigation has been started.
				Const.IS_FB_LOGIN = false;
				
			}
		});

		alert.setNegativeButton(context.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog,int whichButton) 
			{
				dialog.dismiss();
			}
		});
		alert.show();
	}
	
}
