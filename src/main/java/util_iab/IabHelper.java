/*
 * Drives Google Play in-app billing through the bound IInAppBillingService. startSetup must
 * succeed first, because every operation reads the service it stores and returns a "not set up"
 * result while none is stored. Inventory queries and consumes run on one worker thread, and their
 * results are posted to the main thread's handler. A purchase goes through getBuyIntent and
 * startIntentSenderForResult, and its answer comes back through handleActivityResult, matched by
 * the stored request code. Each purchase from the inventory or the buy screen is checked with
 * verifyPurchase against the app's public key.
 */
package util_iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Google Play in-app billing (version 3) for MLJavaInAppPurchase: binds the Play Store's billing
 * service, queries owned items, buys and consumes them. Purchases are accepted only when their
 * signature verifies with the app's public key. Async calls run one after another on one worker
 * thread; their listeners are called on the main thread.
 */
public class IabHelper
{
	public static final String MYCLASS_TAG = "IABUTIL";

	// billing service response codes
	static final int BILLING_RESPONSE_RESULT_OK                  = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED       = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	// the helper's own codes
	static final int IABHELPER_REMOTE_EXCEPTION    = -1001;
	/**
	 * The helper's own codes are all below zero, so IabResult.isFailure holds for each of them.
	 */
	static final int IABHELPER_BAD_RESPONSE        = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	static final int IABHELPER_SEND_INTENT_FAILED  = -1004;
	static final int IABHELPER_UNKNOWN_RESULT      = -1008;

	/**
	 * Passed as the API version on every service call.
	 */
	static final int    API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener     { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener  { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface OnConsumeFinishedListener      { void onConsumeFinished(Purchase purchase, IabResult result); }

	private final Context m_context;
	private final String  m_signatureBase64;
	private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * With one thread, async operations run one at a time in the order they were submitted. As a
	 * daemon, the thread does not keep the process alive.
	 */
	private final ExecutorService m_worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "IabHelper");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Written on the main thread by the connection callbacks and read from the worker thread. Each
	 * operation copies it to a local once, so a disconnect partway through does not change the
	 * service it is using.
	 */
	private volatile IInAppBillingService m_service = null;
	private boolean m_debugLog = false;

	// the purchase waiting for its activity result
	private int m_requestCode = -1;
	/**
	 * Non-null only while a buy screen is waiting for its result.
	 */
	private OnIabPurchaseFinishedListener m_purchaseListener = null;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		m_context = ctx;
		m_signatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) { m_debugLog = enable; }

	private void logDebug(String msg) { if (m_debugLog) Log.d(MYCLASS_TAG, msg); }

	//=========================================================================================================
	// Binds the billing service and checks that it supports in-app items
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		logDebug("Starting in-app billing setup.");
		ServiceConnection conn = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				if (binder == null)
				{
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try
				{
					int response = service.isBillingSupported(API_VERSION, m_context.getPackageName(), ITEM_TYPE_INAPP);
					// The service is stored only when in-app items are supported; otherwise it
					// stays null and every later operation returns notSetUp.
					if (response == BILLING_RESPONSE_RESULT_OK) m_service = service;
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing v3 not supported.");
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				logDebug("Setup finished: " + result);
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				logDebug("Billing service disconnected.");
				// Later operations report "not set up" until onServiceConnected stores a service
				// again.
				m_service = null;
			}
		};

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When binding is refused, the listener is called at once, inside startSetup.
		if (!m_context.bindService(intent, conn, Context.BIND_AUTO_CREATE))
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	//=========================================================================================================
	// Owned items (each signature-verified) and their details, delivered on the main thread
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		// Each query fills its own new Inventory, which is handed to the listener only after
		// queryInventory returns.
		m_worker.execute(() -> {
			Inventory inv = new Inventory();
			IabResult result = queryInventory(inv);
			logDebug("Inventory query finished: " + result);
			// On an error, inv may already hold purchases from earlier pages. For example, if the
			// second page fails, the first page's purchases arrive along with a failure result.
			m_mainHandler.post(() -> listener.onQueryInventoryFinished(result, inv));
		});
	}

	private IabResult queryInventory(Inventory inv)
	{
		IInAppBillingService service = m_service;
		if (service == null) return notSetUp();
		String pkg = m_context.getPackageName();
		try
		{
			String continuationToken = null;
			// Pages are fetched until the service returns no continuation token, starting with a
			// null token.
			do
			{
				Bundle owned = service.getPurchases(API_VERSION, pkg, ITEM_TYPE_INAPP, continuationToken);
				int response = getResponseCode(owned);
				if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error querying owned items.");
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				if (data == null || signatures == null) return new IabResult(IABHELPER_BAD_RESPONSE, "getPurchases() answer lacks its lists.");
				// The i-th signature belongs to the i-th purchase JSON.
				for (int i = 0; i < data.size(); ++i)
				{
					// A purchase that fails verification is only logged, so it never appears as
					// owned.
					if (verifyPurchase(data.get(i), signatures.get(i))) inv.addPurchase(new Purchase(data.get(i)));
					else Log.w(MYCLASS_TAG, "Purchase signature verification FAILED, not adding: " + data.get(i));
				}
				continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continuationToken));

			// Details are asked for only the verified owned SKUs. With none, no getSkuDetails call
			// is made and the result is a success with an empty inventory.
			ArrayList<String> skus = new ArrayList<>(inv.getAllOwnedSkus());
			if (!skus.isEmpty())
			{
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", skus);
				Bundle details = service.getSkuDetails(API_VERSION, pkg, ITEM_TYPE_INAPP, query);
				int response = getResponseCode(details);
				if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error querying item details.");
				ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
				if (list == null) return new IabResult(IABHELPER_BAD_RESPONSE, "getSkuDetails() answer lacks DETAILS_LIST.");
				for (String json : list) inv.addSkuDetails(new SkuDetails(json));
			}
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		}
		catch (RemoteException e) { return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while querying inventory."); }
		catch (JSONException e)   { return new IabResult(IABHELPER_BAD_RESPONSE, "Bad JSON in inventory: " + e.getMessage()); }
	}

	//=========================================================================================================
	// Consumes a purchase by its token; the listener is called on the main thread
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		m_worker.execute(() -> {
			IabResult result = consume(purchase);
			logDebug("Consume of " + purchase.getSku() + " finished: " + result);
			m_mainHandler.post(() -> listener.onConsumeFinished(purchase, result));
		});
	}

	private IabResult consume(Purchase purchase)
	{
		IInAppBillingService service = m_service;
		if (service == null) return notSetUp();
		try
		{
			// The purchase is consumed by its token, and the service's response code becomes the
			// result.
			int response = service.consumePurchase(API_VERSION, m_context.getPackageName(), purchase.getToken());
			return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
		}
		catch (RemoteException e) { return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while consuming " + purchase.getSku()); }
	}

	//=========================================================================================================
	// Gets a buy intent and starts it for result; a refused request reaches the listener at once
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		IInAppBillingService service = m_service;
		IabResult result;
		if (service == null) result = notSetUp();
		else try
		{
			// extraData is sent as the developer payload of the buy request.
			Bundle buy = service.getBuyIntent(API_VERSION, m_context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buy);
			if (response == BILLING_RESPONSE_RESULT_OK)
			{
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				logDebug("Launching buy intent for " + sku + ", request code " + requestCode);
				// The request code and listener are stored before the screen starts, so
				// handleActivityResult can match the answer.
				m_requestCode = requestCode;
				m_purchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item " + sku);
		}
		catch (IntentSender.SendIntentException e)
		{
			// The pending state is cleared so that a later result with this code is not taken as
			// ours.
			m_requestCode = -1;
			m_purchaseListener = null;
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send buy intent.");
		}
		catch (RemoteException e) { result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while launching purchase flow."); }
		// Every path that starts no buy screen ends here, with the listener called at once and a
		// null purchase.
		Log.e(MYCLASS_TAG, "launchPurchaseFlow(): " + result);
		listener.onIabPurchaseFinished(result, null);
	}

	//=========================================================================================================
	// The activity result of the purchase screen: false when it is not ours
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result for another request returns false so the caller can handle it.
		if (requestCode != m_requestCode) return false;
		OnIabPurchaseFinishedListener listener = m_purchaseListener;
		// The pending state is cleared before the listener runs, so the listener can start another
		// purchase.
		m_requestCode = -1;
		m_purchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
		// Cases: RESULT_OK with a response of 0 checks the data, RESULT_OK with another response
		// (for example 7) reports that response, RESULT_CANCELED reports USER_CANCELED, and any
		// other code is UNKNOWN_RESULT.
		if (data == null) result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result.");
		else if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
		{
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try
			{
				if (json == null || signature == null) result = new IabResult(IABHELPER_UNKNOWN_RESULT, "Purchase data or signature missing.");
				else
				{
					// The purchase is parsed before verification, so the listener gets it even
					// with VERIFICATION_FAILED.
					purchase = new Purchase(json);
					result = verifyPurchase(json, signature)
						? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
						: new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for " + purchase.getSku());
				}
			}
			catch (JSONException e) { result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase JSON: " + e.getMessage()); }
		}
		else if (resultCode == Activity.RESULT_OK) result = new IabResult(response, "Problem purchasing item.");
		else if (resultCode == Activity.RESULT_CANCELED) result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
		else result = new IabResult(IABHELPER_UNKNOWN_RESULT, "Unknown purchase result code " + resultCode);

		logDebug("Purchase result: " + result);
		if (listener != null) listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	//=========================================================================================================
	private static IabResult notSetUp()
	{
		// The "unavailable" code is reused so that callers see a plain billing failure.
		return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "In-app billing is not set up.");
	}

	// RESPONSE_CODE of a service answer; absent means OK
	private static int getResponseCode(Bundle b)
	{
		// A missing bundle or key counts as OK. An Integer or Long 7 gives 7, and a non-number
		// such as the String "7" gives BAD_RESPONSE.
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		if (o == null) return BILLING_RESPONSE_RESULT_OK;
		if (o instanceof Number) return ((Number) o).intValue();
		Log.e(MYCLASS_TAG, "Unexpected type for RESPONSE_CODE: " + o.getClass().getName());
		return IABHELPER_BAD_RESPONSE;
	}

	// SHA1withRSA signature of the purchase JSON, checked with the app's X.509 public key (base64);
	// a key or signature that can't be read refuses the purchase
	private boolean verifyPurchase(String signedData, String signature)
	{
		try
		{
			// The key is decoded again on every check. Invalid base64 throws
			// IllegalArgumentException, which the catch below turns into a refusal.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(m_signatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			// The signature is base64, and only a match with the UTF-8 bytes of the JSON accepts
			// the purchase.
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			// A key or signature that cannot be read counts as a failed verification.
			Log.e(MYCLASS_TAG, "Purchase verification refused: " + e);
			return false;
		}
	}
}
