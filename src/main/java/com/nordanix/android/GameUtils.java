package com.nordanix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Static helpers shared by the activities, views and native callbacks.
 */
public class GameUtils
{
    /** Asset read by loadProperties(). */
    public static String propertiesFile = "game.properties";
    /** File in the save folder that holds GameLet.keyValueStore. */
    public static final String configFile = "config.dat";

    public static Activity activity = null;
    public static GluCanvasOverlayGroup overlayGroup = null;
    public static boolean hvgaOrLarger = false;
    public static boolean deviceMovieMode = false;
    public static String dataPath = null;
    public static int sdkVersion = 0;
    public static String deviceModel = null;

    /** Last accelerometer x, y and z, in the order pushAccelValue() receives them. */
    public static final float[] accelValues = new float[3];
    /**
     * Rotates 0, 1, 2, so three pushes fill x, y and z.
     */
    private static int accelIndex = 0;

    /** Files, assets and resources come from the application; dialogs go on the activity. */
    private static Context context()
    {
        // The application outlives the activities, so these helpers work between them.
        return GluApplication.instance;
    }

    /** Clears what a previous activity left here before a new one starts. */
    public static void prepare()
    {
        activity = null;
        overlayGroup = null;
        // The next pushAccelValue() writes x again.
        accelIndex = 0;
    }

    public static void setActivity(Activity a)
    {
        activity = a;
    }

    /** Drops the references to the activity and the overlay views. */
    public static void releaseAll()
    {
        activity = null;
        overlayGroup = null;
    }

    public static void setOverlayGroup(GluCanvasOverlayGroup group)
    {
        overlayGroup = group;
    }

    /** Reads GameLet.keyValueStore from the save folder. */
    public static void loadConfig()
    {
        File f = new File(withTrailingSlash(getSaveDir()) + configFile);
        // Without a file, keyValueStore keeps its current value.
        if (!f.exists())
            return;
        try
        {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
            // A file holding another type fails the cast and is only logged.
            GameLet.instance.keyValueStore = (Hashtable) in.readObject();
            in.close();
        }
        catch (Exception e)
        {
            DebugLog.logError("Could not read " + f, e);
        }
    }

    /** Writes GameLet.keyValueStore to the save folder. */
    public static void flush()
    {
        // Nothing is written before a GameLet exists.
        if (GameLet.instance == null)
            return;
        try
        {
            // The whole file is replaced on each write.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(withTrailingSlash(getSaveDir()) + configFile));
            out.writeObject(GameLet.instance.keyValueStore);
            out.close();
        }
        catch (Exception e)
        {
            DebugLog.logError("Could not write " + configFile, e);
        }
    }

    /** The assets properties file as a table, or null when it is missing. */
    public static Hashtable loadProperties()
    {
        try
        {
            InputStream in = context().getAssets().open(propertiesFile);
            Properties p = new Properties();
            p.load(in);
            in.close();
            // Keys and values are Strings read from the assets file.
            return new Hashtable(p);
        }
        catch (Exception e)
        {
            DebugLog.log("Properties file " + propertiesFile + " not read: " + e);
            return null;
        }
    }

    public static String getSaveDir()
    {
        // getDir() makes the folder when it is missing.
        return context().getDir("saves", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /** Where earlier versions kept the saves; made on demand, so it always exists. */
    public static String getOldSaveDir()
    {
        return context().getDir("save", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static boolean copyFile(File from, File to)
    {
        try
        {
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            // The target is overwritten; copying stops at end of stream.
            for (int n; (n = in.read(buf)) > 0;)
                out.write(buf, 0, n);
            in.close();
            out.close();
            return true;
        }
        catch (Exception e)
        {
            DebugLog.logError("copyFile " + from + " -> " + to, e);
            return false;
        }
    }

    public static String getFileName(String path)
    {
        // With no slash the whole path is the name; a trailing slash gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String withTrailingSlash(String path)
    {
        return path.endsWith("/") ? path : path + "/";
    }

    public static String replace(String s, String from, String to)
    {
        return s.replace(from, to);
    }

    public static Vector<String> split(String s, String delimiter)
    {
        Vector<String> parts = new Vector<String>();
        int start = 0;
        // "a,,b" split on "," gives "a", "" and "b". A string without the delimiter gives one
        // element.
        for (int i; (i = s.indexOf(delimiter, start)) >= 0; start = i + delimiter.length())
            parts.addElement(s.substring(start, i));
        parts.addElement(s.substring(start));
        return parts;
    }

    public static String truncate(String s, int max)
    {
        // max counts chars, not bytes.
        return (s.length() > max) ? s.substring(0, max) : s;
    }

    public static char[] truncateChars(String s, int max)
    {
        return truncate(s, max).toCharArray();
    }

    /** The package's version name, cut before the first character that is no digit or dot. */
    public static String getVersionString() throws Exception
    {
        Context c = context();
        String v = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        int i = 0;
        // "2.1.0 beta" gives "2.1.0"; a name starting with a letter gives "".
        while (i < v.length() && (Character.isDigit(v.charAt(i)) || v.charAt(i) == '.'))
            i++;
        return v.substring(0, i);
    }

    public static void setPlatformInfo(int sdk, String model)
    {
        sdkVersion = sdk;
        deviceModel = model;
    }

    public static boolean isLargeScreen()
    {
        // Size classes are ordered, so xlarge screens count as large too.
        return (context().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidth()
    {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight()
    {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait()
    {
        return getScreenHeight() > getScreenWidth();
    }

    /** Scales a size designed for a 320 pixel wide screen to the shorter side of this one. */
    public static int scale(int value)
    {
        // On 480x800, scale(10) is 10 * 480 / 320 = 15; integer division rounds down.
        return value * Math.min(getScreenWidth(), getScreenHeight()) / 320;
    }

    /** Scales a size designed for a 480 pixel long screen to the longer side of this one. */
    public static int scaleToScreen(int value)
    {
        // On 480x800, scaleToScreen(10) is 10 * 800 / 480 = 16, rounded down from 16.7.
        return value * Math.max(getScreenWidth(), getScreenHeight()) / 480;
    }

    // An anchor packs x in bits 0-11, y in bits 12-23 and the justify flags in bits 24-31.
    public static int getAnchorX(int anchor)
    {
        // 0x050C8064 gives x 100, y 200 and flags 5.
        return anchor & 0xfff;
    }

    public static int getAnchorY(int anchor)
    {
        return (anchor >> 12) & 0xfff;
    }

    public static int getAnchorFlags(int anchor)
    {
        // >>> with the mask keeps the flags in 0 to 255 even when bit 31 is set.
        return (anchor >>> 24) & 0xff;
    }

    public static int getKeyboardState(Configuration config)
    {
        return config.keyboardHidden;
    }

    public static boolean isPaused()
    {
        return GameLet.instance.activityPaused || GameLet.instance.gamePaused;
    }

    public static String getString(int id)
    {
        return context().getString(id);
    }

    public static Drawable getDrawable(int id)
    {
        return context().getResources().getDrawable(id);
    }

    public static boolean isSdCardAvailable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSdCard()
    {
        return isSdCardAvailable();
    }

    public static void initExternalStorage()
    {
        // The data path is the SD card file's folder, made first if it is missing.
        File dir = new File(getSdCardFilePath()).getParentFile();
        dir.mkdirs();
        setDataPath(dir.getAbsolutePath());
    }

    public static void initInternalStorage()
    {
        setDataPath(context().getFilesDir().getAbsolutePath());
    }

    public static void setDataPath(String path)
    {
        dataPath = path;
    }

    public static String getInternalFilePath()
    {
        return context().getFilesDir().getAbsolutePath() + "/" + GameLet.dataFileName;
    }

    public static String getSdCardFilePath()
    {
        return Environment.getExternalStorageDirectory() + "/glu/deerchal/" + GameLet.dataFileName;
    }

    public static String getLegacySdCardFilePath()
    {
        return Environment.getExternalStorageDirectory() + "/" + GameLet.dataFileName;
    }

    public static String getInternalDownloadUrl()
    {
        // The file name is appended to the base URL as is, so the base must end with its own
        // slash.
        return GameLet.instance.properties.get(GameLet.resFileUrl) + GameLet.dataFileName;
    }

    public static String getSdCardDownloadUrl()
    {
        return getInternalDownloadUrl();
    }

    /** The folder of the first resource file found (internal, SD card, legacy SD card). */
    public static String getResourceBase()
    {
        // Same order as GameSession.isSpecialPending(). With no file present, the internal folder
        // is used.
        String[] paths = { getInternalFilePath(), getSdCardFilePath(), getLegacySdCardFilePath() };
        for (int i = 0; i < paths.length; i++)
            if (new File(paths[i]).exists())
                return new File(paths[i]).getParent();
        return new File(paths[0]).getParent();
    }

    public static String toResourcePath(String base)
    {
        return withTrailingSlash(base) + GameLet.dataFileName;
    }

    public static String resolveMoviePath(String name)
    {
        return withTrailingSlash(getResourceBase()) + name.trim();
    }

    public static boolean isMovieSupported()
    {
        return true;
    }

    public static boolean isDeviceMovieMode()
    {
        return deviceMovieMode;
    }

    /** UTF-8 bytes, with a closing zero byte for native code when terminate is set. */
    public static byte[] encodeChars(char[] chars, boolean terminate)
    {
        byte[] b = new String(chars).getBytes(StandardCharsets.UTF_8);
        if (!terminate)
            return b;
        // A new array is zero-filled, so the extra last byte is the terminator: "ab" becomes 61 62
        // 00 in hex.
        byte[] t = new byte[b.length + 1];
        System.arraycopy(b, 0, t, 0, b.length);
        return t;
    }

    public static byte[] toBytes(char[] chars, boolean terminate)
    {
        return encodeChars(chars, terminate);
    }

    public static byte[] toBytes(String s)
    {
        return encodeChars(s.toCharArray(), true);
    }

    public static byte[] toNativeString(String s)
    {
        return encodeChars(s.toCharArray(), true);
    }

    /** The text before the first zero byte. */
    public static String bytesToString(byte[] b)
    {
        int n = 0;
        // Without a zero byte, the whole array is text.
        while (n < b.length && b[n] != 0)
            n++;
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }

    /** A native file name as a path in the resource folder (absolute names stay as they are). */
    public static String bytesToPath(byte[] b)
    {
        String name = bytesToString(b);
        return name.startsWith("/") ? name : withTrailingSlash(getResourceBase()) + name;
    }

    /** A native product id for the log: zero bytes and padding removed. */
    public static String toReadable(String s)
    {
        return (s == null) ? "null" : s.replace('\0', ' ').trim();
    }

    /** Keeps the number of a price text, with a decimal point: "$1,99" gives "1.99". */
    public static String normalizePrice(String price)
    {
        return price.replaceAll("[^0-9.,]", "").replace(',', '.');
    }

    public static String formatBytes(long bytes)
    {
        // String.format uses the default locale, so the decimal mark may be a comma; 1536 gives
        // "1.5 KB" in English.
        if (bytes < 1024)
            return bytes + " B";
        if (bytes < 1024 * 1024)
            return String.format("%.1f KB", bytes / 1024.0);
        return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
    }

    public static String formatSize(long bytes)
    {
        return formatBytes(bytes);
    }

    public static void pushAccelValue(float value)
    {
        accelValues[accelIndex] = value;
        accelIndex = (accelIndex + 1) % 3;
    }

    public static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
        }
    }

    /** Shows a message with one button; with no modalCallback the click closes it. */
    public static void showDialog(String url, String text, String buttonLabel)
    {
        // Cleared first, so this dialog's click only closes it.
        GameLet.instance.modalCallback = null;
        // The dialog belongs to the current activity when one is set, else to GameLet. GameLet
        // takes both the click and the cancel.
        GameLet.instance.dialog = new AlertDialog.Builder((activity != null) ? activity : GameLet.instance)
                .setMessage((url == null) ? text : text + "\n" + url)
                .setPositiveButton(buttonLabel, GameLet.instance)
                .setOnCancelListener(GameLet.instance)
                .show();
    }

    public static void setKeepScreenOn(final boolean on)
    {
        final Activity a = GameLet.instance;
        // Window flags change on the UI thread, so this may be called from any thread.
        a.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (on)
                    a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteRecursive(File f)
    {
        File[] children = f.listFiles();
        // A plain file has no listing and is just deleted; failed deletes are ignored.
        if (children != null)
            for (int i = 0; i < children.length; i++)
                deleteRecursive(children[i]);
        f.delete();
    }

    /** Empties the cache folder. */
    public static void clearCache()
    {
        // Only the contents go; the cache folder itself stays.
        File[] children = GameLet.instance.getCacheDir().listFiles();
        if (children != null)
            for (int i = 0; i < children.length; i++)
                deleteRecursive(children[i]);
    }

    /** Whether the file exists; a native name ends at its first zero character. */
    public static boolean fileExists(String path)
    {
        int end = path.indexOf('\0');
        // "a.pak\0xyz" checks "a.pak".
        return new File((end < 0) ? path : path.substring(0, end)).exists();
    }

    public static void flushLogs()
    {
        System.out.flush();
        System.err.flush();
    }

    /** The quit dialog's callback: the positive button quits, any other closes the dialog. */
    public static void onQuitGame(int button)
    {
        // Dismissed for any button; only the positive one also quits.
        GameLet.instance.dialog.dismiss();
        if (button == DialogInterface.BUTTON_POSITIVE)
            GameLet.instance.finishApp();
    }
}
