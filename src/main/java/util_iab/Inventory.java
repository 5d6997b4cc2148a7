/*
 * Collects purchases and item details keyed by SKU. The package-private adders fill the two maps
 * and the public getters read them. Adding an entry whose SKU is already present replaces the
 * earlier one.
 */
package util_iab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned purchases and item details found by IabHelper.queryInventoryAsync, by SKU.
 */
public class Inventory
{
	/**
	 * Insertion-ordered, so both list getters return items in the order they were added.
	 */
	private final Map<String, Purchase>   m_purchases = new LinkedHashMap<>();
	private final Map<String, SkuDetails> m_details   = new LinkedHashMap<>();

	public Purchase getPurchase(String sku)     { return m_purchases.get(sku); }
	public List<SkuDetails> getAllSkuDetails()  { return new ArrayList<>(m_details.values()); }

	List<String> getAllOwnedSkus()              { return new ArrayList<>(m_purchases.keySet()); }
	void addPurchase(Purchase p)                { m_purchases.put(p.getSku(), p); }
	void addSkuDetails(SkuDetails d)            { m_details.put(d.getSku(), d); }
}
