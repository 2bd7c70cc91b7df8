package net.calleto.common.iab_util;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the owned purchases (with valid signatures) and the details of the
 * asked products, both by product id.
 */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
	Map<String, String> mSkuDetailsMap = new HashMap<String, String>();
}
