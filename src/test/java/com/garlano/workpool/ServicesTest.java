/*
 * Checks the app's links to outside services from BookList and ApiInAppPurchase: push registration
 * and the upload of the device id, a pushed message reaching the open list, and the purchase
 * status the server reports.
 */
package com.garlano.workpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.garlano.workpool.api.ApiInAppPurchase;
import com.garlano.workpool.gcm.CommonUtilities;
import com.garlano.workpool.ui.BookList;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

public class ServicesTest extends AppTestCase {

	@Test
	public void bookListRegistersForPushThenSendsTheIdToTheServer() throws Exception {
		final String id = signIn("svPush");
		Robolectric.buildActivity(BookList.class).setup();
		final String device = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
		// The first BookList gets a registration id but has not sent it to the server yet; the id
		// reaches the server log, with type 2, only once a second BookList starts.
		assertFalse(device.equals(""));
		assertFalse(backend.log.toString().contains(device));

		Robolectric.buildActivity(BookList.class).setup();
		waitFor(() -> backend.log.contains("Device " + device + " (type 2) registered for user " + id));
	}

	@Test
	public void aPushedMessageReachesTheOpenBookListUnderAWakeLock() throws Exception {
		signIn("svMessage");
		ActivityController<BookList> bookList = Robolectric.buildActivity(BookList.class).setup();
		CommonUtilities.displayMessage(bookList.get(), "chapter assigned");
		// displayMessage broadcasts to BookList's receiver, whose log line ends with the message;
		// a wake lock was taken and is no longer held afterwards.
		waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith("BroadcastReceiver========chapter assigned")));
		assertTrue(ShadowPowerManager.getLatestWakeLock() != null);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Destroying the activity unregisters its receiver, leaving none for
		// DISPLAY_MESSAGE_ACTION.
		bookList.destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
				new android.content.Intent(CommonUtilities.DISPLAY_MESSAGE_ACTION)).isEmpty());
	}

	@Test
	public void purchaseIsUnpaidUntilTheBillingStandInIsToldOtherwise() throws Exception {
		String id = signIn("svBuyer");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Status 4 before the user is marked paid, 3 after.
		assertEquals(4, purchaseStatus(activity));
		backend.markPaid(id);
		assertEquals(3, purchaseStatus(activity));
	}

	private int purchaseStatus(Activity activity) throws Exception {
		final Message[] answer = new Message[1];
		new ApiInAppPurchase(activity, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message because the looper recycles the original once
				// handleMessage returns.
				answer[0] = Message.obtain(msg);
			}
		}).execute();
		waitFor(() -> answer[0] != null);
		// The answer must carry what 0; the status is in arg1.
		assertEquals(0, answer[0].what);
		return answer[0].arg1;
	}
}
