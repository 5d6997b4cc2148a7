package util_iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of one item (a DETAILS_LIST entry of the billing service), kept as its JSON.
 */
public class SkuDetails
{
	private final String m_json;
	private final String m_sku;

	SkuDetails(String json) throws JSONException
	{
		m_json = json;
		// A missing productId gives an empty SKU. Invalid JSON throws JSONException.
		m_sku  = new JSONObject(json).optString("productId");
	}

	String getSku()           { return m_sku; }
	public String getJsonStr() { return m_json; }
}
