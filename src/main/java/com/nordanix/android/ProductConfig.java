/*
 * Holds static configuration tables built once when the class loads. They are product identifiers
 * mapped to prices, two gradient color pairs, comma-separated tip strings, pack settings keyed by
 * index, and a list of numeric product id strings.
 */
package com.nordanix.android;

import java.util.Hashtable;

public class ProductConfig
{
  /**
   * Built through TableBuilder's chained put calls; all ten product identifiers map to the same
   * Long value, 15L.
   */
  public static final Hashtable productPrices = new TableBuilder().put("com.nordanix.deerchal.HUNTER_POINTS_PACK1", 15L).put("com.nordanix.deerchal.HUNTER_POINTS_PACK2", 15L).put("com.nordanix.deerchal.HUNTER_POINTS_PACK3", 15L).put("com.nordanix.deerchal.HUNTER_POINTS_PACK4", 15L).put("com.nordanix.deerchal.HUNTER_POINTS_PACK5", 15L).put("com.nordanix.deerchal.CREDITS_PACK1", 15L).put("com.nordanix.deerchal.CREDITS_PACK2", 15L).put("com.nordanix.deerchal.CREDITS_PACK3", 15L).put("com.nordanix.deerchal.CREDITS_PACK4", 15L).put("com.nordanix.deerchal.CREDITS_PACK5", 15L);
  public static final int[] gradientTop = { -12500671, -10526881 };
  public static final int[] gradientBottom = { -14342875, -11382190 };
  public static final String defaultTitle = null;
  public static final String defaultMessage = null;
  public static final String[] tips = { "game,bee,bzzzz", "fun,glu,games", "change+these,example" };
  /**
   * Keys are boxed Integers 0 to 4; only key 1 has a nonzero first PackInfo argument (100), and
   * only key 4 passes true.
   */
  public static final Hashtable packInfo = new TableBuilder().put(new Integer(0), new PackInfo(0, false)).put(new Integer(1), new PackInfo(100, false)).put(new Integer(2), new PackInfo(0, false)).put(new Integer(3), new PackInfo(0, false)).put(new Integer(4), new PackInfo(0, true));
  public static final String[] productIds = { "0", "701412", "701422", "701432", "701442", "701452", "701462", "701472", "701482", "701492", "701502", "701512", "701522", "701532", "701542", "701552", "701562", "701572", "701582", "701592", "701602", "701612", "701622", "701632", "704612", "701652", "701662", "701672" };
}
