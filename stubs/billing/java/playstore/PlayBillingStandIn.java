/*
 * Stands in for the Play Store's billing service (Google Play in-app billing, version 3) on the
 * Robolectric host: an in-process service behind the app's IInAppBillingService interface, bound
 * the way a device answers the BIND intent of com.android.vending, with its purchase screen.
 * It answers unpaid: nothing is owned and a purchase comes back without payment (user cancelled).
 * Only a test's own setPaid() makes an item owned and paid, signed with the test's key.
 */
package playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingStandIn extends IInAppBillingService.Stub
{
	public static final String TAG = "PlayBillingStandIn";

	static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, DEVELOPER_ERROR = 5, ITEM_NOT_OWNED = 8;

	private final Application m_app;
	private final Map<String, String> m_details = new LinkedHashMap<>();       // sku -> SKU details JSON
	private final Map<String, PrivateKey> m_paid = new HashMap<>();            // sku -> key signing its purchases
	private final Map<String, String[]> m_owned = new LinkedHashMap<>();       // sku -> { purchase JSON, signature, token }
	private int m_orders = 0;

	private PlayBillingStandIn(Application app) { m_app = app; }

	//=========================================================================================================
	// Registers a fresh service for the billing BIND intent, as a device with the Play Store has it
	public static PlayBillingStandIn install(Application app)
	{
		PlayBillingStandIn service = new PlayBillingStandIn(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", PlayBillingStandIn.class.getName()), service);
		return service;
	}

	//=========================================================================================================
	// Test-only: the item is owned now, and a purchase of it comes back paid, signed with key
	public synchronized void setPaid(String sku, PrivateKey key)
	{
		m_paid.put(sku, key);
		own(sku, "");
	}

	public synchronized void addDetails(String sku, String json) { m_details.put(sku, json); }

	//=========================================================================================================
	// The purchase screen for the last buy intent the activity started: pays when the item is paid,
	// else the user leaves it without paying
	public void answerPurchase(Activity activity)
	{
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		if (request == null) throw new IllegalStateException("no buy intent started by " + activity);
		Intent buy = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
		String sku = buy.getStringExtra("sku");
		Intent data = new Intent();
		int resultCode = Activity.RESULT_CANCELED;
		synchronized (this)
		{
			if (m_paid.containsKey(sku))
			{
				String[] purchase = own(sku, buy.getStringExtra("developerPayload"));
				data.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
				resultCode = Activity.RESULT_OK;
			}
			else data.putExtra("RESPONSE_CODE", USER_CANCELED);
		}
		Log.d(TAG, "answerPurchase(" + sku + ") -> " + (resultCode == Activity.RESULT_OK ? "paid" : "not paid"));
		shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, data);
	}

	// a new purchase of sku, signed with its key
	private String[] own(String sku, String payload)
	{
		try
		{
			String token = "standin-token-" + sku + "-" + (++m_orders);
			String json = new JSONObject().put("orderId", "STANDIN." + m_orders).put("packageName", m_app.getPackageName())
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", payload).put("purchaseToken", token).toString();
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(m_paid.get(sku));
			signer.update(json.getBytes(StandardCharsets.UTF_8));
			String[] purchase = { json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP), token };
			m_owned.put(sku, purchase);
			return purchase;
		}
		catch (JSONException | GeneralSecurityException e) { throw new IllegalStateException(e); }
	}

	private static Bundle response(int code)
	{
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}

	//=========================================================================================================
	// IInAppBillingService
	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type)
	{
		// Only in-app items are supported here, so a subscriptions ("subs") query gives
		// BILLING_UNAVAILABLE. The Play Store's service supports subscriptions under API 3.
		return (apiVersion >= 3 && "inapp".equals(type)) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus == null) return response(DEVELOPER_ERROR);
		ArrayList<String> list = new ArrayList<>();
		for (String sku : skus) if (m_details.containsKey(sku)) list.add(m_details.get(sku));
		Bundle b = response(OK);
		b.putStringArrayList("DETAILS_LIST", list);
		return b;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if (!"inapp".equals(type)) return response(DEVELOPER_ERROR);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle b = response(OK);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_app, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		// The continuation token is ignored, and every owned item comes back in one bundle with no
		// token. The Play Store's service can split long lists across calls.
		ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
		if ("inapp".equals(type)) for (Map.Entry<String, String[]> e : m_owned.entrySet())
		{
			skus.add(e.getKey());
			data.add(e.getValue()[0]);
			signatures.add(e.getValue()[1]);
		}
		Bundle b = response(OK);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		for (Map.Entry<String, String[]> e : m_owned.entrySet()) if (e.getValue()[2].equals(purchaseToken))
		{
			m_owned.remove(e.getKey());
			return OK;
		}
		return ITEM_NOT_OWNED;
	}
}
