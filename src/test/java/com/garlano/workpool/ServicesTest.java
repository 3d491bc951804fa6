package com.garlano.workpool;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.garlano.workpool.api.ApiInAppPurchase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServicesTest extends AppTestCase {

	@Test
	public void purchaseIsUnpaidUntilTheBillingStandInIsToldOtherwise() throws Exception {
		String id = signIn("svBuyer");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(4, purchaseStatus(activity));
		backend.markPaid(id);
		assertEquals(3, purchaseStatus(activity));
	}

	private int purchaseStatus(Activity activity) throws Exception {
		final Message[] answer = new Message[1];
		new ApiInAppPurchase(activity, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				answer[0] = Message.obtain(msg);
			}
		}).execute();
		waitFor(() -> answer[0] != null);
		assertEquals(0, answer[0].what);
		return answer[0].arg1;
	}
}
