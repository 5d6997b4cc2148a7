package elreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norridor.getdicey.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;

import natdicey.NatDiceyDriver;
import util_iab.IabHelper;

/** In-app purchases: inventory, the purchase flow from engine request 12, consumption, signature checks. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	static final String INVENTORY = "nativeIAPOnQueryInventoryFinished(";
	static final String FINISHED  = "nativeIAPOnPurchaseFinished(";
	static final String CONSUMED  = "nativeIAPConsumePurchase(";
	static final String DETAILS   = "{\"productId\":\"diam_pack1\",\"type\":\"inapp\",\"price\":\"$0.99\"}";

	static void startInventory()
	{
		Host.start();
		assertEquals(List.of(INVENTORY + "SKUCNT=0:)"), Host.await(INVENTORY, 1));
	}

	static void purchasesUpdated()
	{
		// This broadcast makes the app query the inventory again.
		Host.activity().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
	}

	// engine request 12 for diam_pack1, then the Play Store's purchase screen answers
	static String purchase()
	{
		// Counted first, so the method returns only this purchase's finish notification.
		int before = Host.calls(FINISHED).size();
		NatDiceyDriver.queueSpecialAction(12, "diam_pack1", "");
		// Request 12 is handled in this frame. Only after that does a buy intent exist for
		// answerPurchase to answer.
		Host.frames(1);
		Host.billing.answerPurchase(Host.activity());
		List<String> finished = Host.calls(FINISHED);
		assertEquals(before + 1, finished.size());
		return finished.get(before);
	}

	@Test
	public void inventoryOnStartAndOnPurchasesUpdated()
	{
		startInventory();
		purchasesUpdated();
		assertEquals(List.of(INVENTORY + "SKUCNT=0:)", INVENTORY + "SKUCNT=0:)"), Host.await(INVENTORY, 2));
	}

	@Test
	public void unpaidPurchaseAndAResultOfAnotherRequest()
	{
		startInventory();
		NatDiceyDriver.queueSpecialAction(12, "diam_pack1", "");
		Host.frames(1);
		assertEquals(List.of("nativeIAPOnPurchaseStarted(diam_pack1)"), Host.calls("nativeIAPOnPurchaseStarted"));

		// a result for another request code is not the helper's: it goes on to Activity, the purchase stays open
		assertFalse(DemoRenderer.mDemoRenderer_MLJavaInAppPurchase.jipOnActivityResult(77, Activity.RESULT_OK, new Intent()));
		assertTrue(Host.calls(FINISHED).isEmpty());

		Host.billing.answerPurchase(Host.activity());
		// A cancelled purchase finishes with 0 and is never consumed.
		assertEquals(List.of(FINISHED + "??,0,IabResult: User canceled. (response 1))"), Host.calls(FINISHED));
		assertTrue(Host.calls(CONSUMED).isEmpty());
	}

	@Test
	public void paidPurchaseCountsOnlyUnderTheKeyThatSignedIt() throws Exception
	{
		startInventory();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// The test alone holds this key, so the app's own key cannot verify what it signs.
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		Host.billing.setPaid("diam_pack1", keys.getPrivate());
		Host.billing.addDetails("diam_pack1", DETAILS);

		// the app's placeholder key: the owned pack is not taken, the paid purchase is refused
		purchasesUpdated();
		// Index 1 is the inventory from the broadcast, after the one from start.
		assertEquals(INVENTORY + "SKUCNT=0:)", Host.await(INVENTORY, 2).get(1));
		assertEquals(FINISHED + "diam_pack1,0,IabResult: Signature verification failed for diam_pack1 (response -1003))", purchase());
		assertTrue(Host.calls(CONSUMED).isEmpty());

		// a helper with the test's key: the owned pack is found and consumed
		MLJavaInAppPurchase iap = DemoRenderer.mDemoRenderer_MLJavaInAppPurchase;
		// Only the key differs from the app's helper. Setup then queries into the same listener
		// the app uses.
		iap.mHelper = new IabHelper(Host.activity(), Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		iap.mHelper.startSetup(result -> iap.mHelper.queryInventoryAsync(iap.mGotInventoryListener));
		// The third inventory now holds the pack with its details.
		assertEquals(INVENTORY + "SKUCNT=1:" + DETAILS + ")", Host.await(INVENTORY, 3).get(2));
		// The owned pack is consumed, and its purchase JSON reaches the engine.
		assertTrue(Host.await(CONSUMED, 1).get(0).contains("\"productId\":\"diam_pack1\""));

		// then a paid purchase goes through and is consumed
		assertEquals(FINISHED + "diam_pack1,1,)", purchase());
		// Two consumes in all: the pack owned earlier and this purchase.
		assertEquals(2, Host.await(CONSUMED, 2).size());

		// nothing is left owned
		purchasesUpdated();
		// Both were consumed, so the fourth inventory is empty.
		assertEquals(INVENTORY + "SKUCNT=0:)", Host.await(INVENTORY, 4).get(3));
	}
}
