package com.nordanix.android;

/**
 * The build's tables. tierMap maps a texture tier to an index into GameLet.bigFileNames and the
 * per-file tables; this build has no format variants, one library and no special files.
 */
public class BuildTables
{
  /**
   * Size tiers 0-3, then the ATC (+4), high-res (+8) and ultra (+12) variants of each, which all
   * fall back to the size tiers.
   */
  public static int[] tierMap = { 0, 1, 2, 2, 0, 1, 2, 2, 0, 1, 2, 2, 0, 1, 2, 2 };
  /**
   * Indexed by tierMap's result: tiers 2, 3, 6 and 7 all use the third entry, 2048.
   */
  public static long[] resFileSizes = { 40960L, 1536L, 2048L };
  /**
   * CRC32 of each resource file.
   */
  public static long[] resFileHashes = { 378945408L, 206301681L, 3743900147L };
  /**
   * Property keys that hold the server's base URL.
   */
  public static String[] resFileUrls = { "Glu-Res-File-URL", "Glu-Res-File-URL", "Glu-Res-File-URL" };
  /**
   * Null rather than empty arrays, so readers must check for null before using a length.
   */
  public static String[] libraryNames = null;
  public static long[] librarySizes = null;
  public static long[] libraryHashes = null;
  public static String[][] specialFileNames = null;
  public static String[] specialFileUrls = null;
  public static int[][] specialFileSizes = null;
}
