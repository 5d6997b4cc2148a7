package util_iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its JSON (INAPP_PURCHASE_DATA) and signature.
 */
public class Purchase
{
	private final String m_json;
	private final String m_sku;
	private final String m_developerPayload;
	private final String m_token;

	/**
	 * Throws JSONException when json is not a JSON object. Fields missing from it read as empty
	 * strings, not null.
	 */
	Purchase(String json) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		m_json             = json;
		m_sku              = o.optString("productId");
		m_developerPayload = o.optString("developerPayload");
		m_token            = o.optString("purchaseToken");
	}

	public String getSku()              { return m_sku; }
	public String getDeveloperPayload() { return m_developerPayload; }
	String getToken()                   { return m_token; }

	// the purchase JSON, as the native side receives it
	@Override
	public String toString() { return m_json; }
}
