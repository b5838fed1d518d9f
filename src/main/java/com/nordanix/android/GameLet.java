/*
 * Main game activity. onCreate clears singletons left by an earlier instance, then moves save
 * files, gathers device and locale data, loads properties and config, picks a texture tier and
 * data file, creates the billing, purchase and content subsystems and shows a loading view.
 * initGameView then resolves the native library path, links it through GluJNI, passes device flags
 * as integer constants and swaps the loading view for the game view. Other classes, and the static
 * resolveLibraryPath, reach this activity through the static instance field. Lifecycle callbacks
 * pause and resume native code, sound and the web overlay, and onDestroy sends native shutdown
 * events before clearing the static subsystem references.
 */
package com.nordanix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

public class GameLet extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, SensorEventListener
{
    /**
     * Starts as a bare file name. resolveLibraryPath may swap it for a BuildTables variant and
     * then rewrites it to a full path under the app's lib directory.
     */
    public static String libraryFileName;
    /**
     * When BuildTables.resFileSizes is non-null, selectTextureTier replaces this with bigFileNames
     * at the final tier.
     */
    public static String dataFileName;
    /**
     * Indexed by the final tier value taken from BuildTables.tierMap; only indexes 0 to 2 hold
     * names.
     */
    public static final String[] bigFileNames;
    /**
     * resolveLibraryPath appends "-0" or "-1" to this when it picks a library variant, so its
     * value depends on call order.
     */
    public static String resFileUrl;
    public static long resFileSize;
    public static long resFileHash;
    /**
     * Set in onCreate right after cleanupGame, which nulls it. Code that can run outside an
     * instance method, such as resolveLibraryPath, depends on it.
     */
    public static GameLet instance;
    public static String[] specialFileNames;
    public static int[] specialFileSizes;
    public static String specialFileUrl;
    /**
     * True from onStop until onResume. cleanupGame only destroys the web overlay and requests a
     * process exit while this is set.
     */
    public static boolean stopped;

    static {
        System.loadLibrary("glujni");
        libraryFileName = "libdeerchal.so";
        dataFileName = "deerchal.big";
        bigFileNames = new String[] { "game.big", "wvga.big", "game_tablet.big", null, null, null, null, null, null, null, null, null, null, null, null, null };
        resFileUrl = "Glu-Res-File-URL";
        resFileSize = 1114255099782L;
        resFileHash = 265175007L;

        instance = null;
        specialFileNames = null;
        specialFileSizes = null;
        specialFileUrl = null;
        stopped = false;
    }

    public GameView gameView = null;
    /**
     * Read only through isShuttingDown here: while false, pause, resume and sensor handling do
     * nothing.
     */
    public boolean engineStarted = false;
    /**
     * Set by queueDestroy; makes isShuttingDown true.
     */
    public boolean destroyQueued = false;
    public boolean destroying = false;
    /**
     * Set by onNativeDestroyed. onDestroy then skips sending the native shutdown events, and
     * postIdleMessage stops queueing.
     */
    public boolean nativeDestroyed = false;
    /**
     * Keeps pauseGame and resumeGame from running twice in a row.
     */
    public boolean gamePaused = false;
    public boolean activityPaused = false;
    public LoadingView loadingView = null;
    /**
     * selectTextureTier tries these three texture sets in order: ATC, then high, then ultra. The
     * first one with a usable table entry wins.
     */
    public boolean atcTextures = false;
    public boolean highTextures = false;
    public boolean ultraTextures = false;
    /**
     * Set by updateLowRes. It makes resolveLibraryPath pick library entry 1 and is passed to
     * native code as 1 or 0.
     */
    public boolean lowRes = false;
    /**
     * Loaded in onCreate. If it is null, onCreate throws at its end. The URL openers read their
     * keys from it.
     */
    public Hashtable properties = null;
    /**
     * Non-null only while a lock is held. releaseWakeLock sets it back to null so the next acquire
     * builds a fresh lock.
     */
    public PowerManager.WakeLock wakeLock = null;
    /**
     * Filled in onCreate from the default display; 1 until then.
     */
    public int screenWidth = 1;
    public int screenHeight = 1;

    /** Internal, local, and persistent key/value table. */
    public Hashtable keyValueStore = new Hashtable();

    /**
     * onClick dismisses this on its default path. GlobalNavActivity sets it to the dialog that was
     * clicked before running the same logic.
     */
    public AlertDialog dialog = null;

    public String pendingUrl = null;
    public String cachedUrl = null;
    public String cachedPath = null;
    public String cachedName = null;

    /**
     * The method called when a modal dialog is clicked on; it gets set when
     * the dialog shows so it can be used whenever it is needed.
     */
    public Method modalCallback = null;

    /**
     * The system time of the last reset of the idle timer, as given by
     * "System.currentTimeMillis()".
     *
     * @see java.lang.System#currentTimeMillis()
     */
    public long lastActivityTime = -9223372036854775807L;

    // audio settings
    public boolean soundEnabled = true;
    /**
     * Passed to native code in initGameView as 1 or 0, like soundEnabled.
     */
    public boolean vibrateEnabled = true;

    public boolean largeScreen = false;
    /**
     * Computed in initGameView: true unless the configuration reports KEYBOARD_NOKEYS.
     */
    public boolean hasKeyboard = false;
    /**
     * acquireWakeLock takes a lock only while this is false, so the screen stays on only after
     * disallowWakeLock.
     */
    public boolean wakeLockAllowed = true;
    public boolean networkBusy = false;
    public boolean modalOpen = false;
    public boolean restoreHadUpsell = false;
    /**
     * When set, onResume clears it and opens Global Nav, unless the activity is shutting down.
     */
    public boolean pendingNavigation = false;  // a "defer navigation call"
    /**
     * Set by cleanupGame when it destroys the overlay after a stop. onDestroy then ends the
     * process with System.exit(0).
     */
    public boolean exitRequested = false;
    /**
     * Stays -1 until selectTextureTier runs. Afterwards it holds a tierMap value that indexes
     * bigFileNames and the BuildTables arrays.
     */
    public int screenTier = -1;

    // properties that are collected from the device
    public String language = null;
    public String displayLanguage = null;
    public String country = null;
    public String deviceId = null;
    public String versionString = null;
    public String versionMajor = null;
    public String versionMinor = null;
    public String versionPatch = null;
    public String osRelease = null;
    public String osReleaseShort = null;
    public String timeZoneId = null;
    public String deviceModel = null;
    public String packageName = null;
    /**
     * Stays 0 until collectDeviceInfo runs. checkKeyboardChange compares it against ECLAIR to pick
     * its branch.
     */
    public int sdkVersion = 0;

    public GameSurface gameSurface = null;
    public String pendingMessage = null;
    public String savedState = null;
    /**
     * The post methods send their codes here. What each code does is decided by GameLetHandler.
     */
    public Handler handler = new GameLetHandler(this);
    /**
     * -1 matches no hardKeyboardHidden value, so the first check on that branch always counts as a
     * change and sends an event.
     */
    public int lastKeyboardState = -1;

    // handler message codes
    private static final int MSG_INIT_ENGINE = 1;
    private static final int MSG_STOP_GAME = 9;
    private static final int REFRESH_VIEW = 12;
    private static final int MSG_PAUSE_GAME = 13;
    private static final int EVENT_CHECK_TIMER = 14;
    private static final int CHECK_INPUT_AND_NETWORK = 15;
    private static final int CHECK_SOUND = 16;
    private static final int CHECK_INPUT = 17;
    private static final int CHECK_NETWORK = 18;
    private static final int SAVE_AND_QUIT_EVENT = 20;
    private static final int MSG_RUN_AUDIO = 21;

    /** Allows the wake lock again and releases the one that is held. */
    public void disableWakeLock()
    {
        // The flag goes back to true before releasing, so a later onResume will not take a new
        // lock.
        wakeLockAllowed = true;
        releaseWakeLock();
    }

    /** Turns off the idle timer by acquiring a wake lock. */
    public void disallowWakeLock()
    {
        // The flag has to be false before the call, because acquireWakeLock refuses while the lock
        // is allowed.
        wakeLockAllowed = false;
        acquireWakeLock();
    }

    public void releaseWakeLock()
    {
        // Does nothing when no lock is held. Nulling the field lets acquireWakeLock create a new
        // lock later.
        if (wakeLock != null)
        {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public void acquireWakeLock()
    {
        // Skips when a lock is already held, so acquire is not called twice on the same lock.
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness.
        if ((wakeLock == null) && (!wakeLockAllowed))
        {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "GameWakeLock");
            wakeLock.acquire();
        }
    }

    /**
     * Used by onPause and onDestroy; simply releases any held lock.
     */
    public void releaseWakeLockForPause()
    {
        releaseWakeLock();
    }

    /**
     * Used by onResume. It re-takes the lock only if disallowWakeLock was called earlier.
     */
    public void acquireWakeLockForResume()
    {
        acquireWakeLock();
    }

    /** Suspends the native game, the sound and the web overlay. */
    public void pauseGame()
    {
        // Ignored during shutdown, before the engine starts, and when already paused.
        if (!isShuttingDown() && !gamePaused)
        {
            // Holding the render loop's lock keeps ready and pendingSuspend consistent with that
            // thread. onDestroy waits until pendingSuspend is cleared.
            synchronized (RenderLoop.instance.lock)
            {
                // send the suspend event now if the render loop is ready, otherwise defer it
                if (RenderLoop.instance.ready)
                    GluJNI.sendLifecycleEvent(9);
                else
                    RenderLoop.instance.pendingSuspend = true;
            }

            // Sounds and music are paused before GameUtils.flush. The web overlay is paused too if
            // it exists.
            DeviceSound.instance.pauseSounds();
            DeviceSound.instance.pauseMusic();
            GameUtils.flush();

            if (WebOverlay.instance != null)
                WebOverlay.instance.pause();

            // The flag is set before the native event so a repeated call is turned away by the
            // guard above.
            gamePaused = true;
            GluJNI.sendLifecycleEvent(1);
        }
    }

    /** Resumes what pauseGame() suspended. */
    public void resumeGame()
    {
        // Only undoes a pause: it does nothing unless gamePaused is true and the activity is not
        // shutting down.
        if (!isShuttingDown() && gamePaused)
        {
            DeviceSound.instance.resumeSounds();
            DeviceSound.instance.resumeMusic();

            if (WebOverlay.instance != null)
                WebOverlay.instance.resume();

            gamePaused = false;
            GluJNI.sendLifecycleEvent(2);
        }
    }

    /** Clears the static references of the game subsystems. */
    public void cleanupGame()
    {
        // An overlay left over after onStop is destroyed here, and the process is marked to exit
        // in onDestroy.
        if (stopped && (WebOverlay.instance != null))
        {
            WebOverlay.instance.destroy();
            WebOverlay.instance = null;
            stopped = false;
            exitRequested = true;
        }

        DebugLog.log("Deleting cache files. (i.e. web history)");
        // Deletes the app cache directory recursively, which removes stored web history.
        GameUtils.deleteRecursive(getCacheDir());

        // Nulls or resets each subsystem singleton. onCreate calls this first, so a new activity
        // starts with these cleared even if the process was reused.
        ContentManager.reset();
        SessionManager.reset();
        EventQueue.instance = null;
        GameView.instance = null;
        RenderLoop.instance = null;
        Tracker.instance = null;
        WebOverlay.instance = null;
        GluWebView.instance = null;
        GluCanvasOverlayGroup.instance = null;
        Analytics.release();
        VideoPlayer.instance = null;
        DeviceMovieActivity.instance = null;
        DeviceSound.instance = null;
        CameraCapture.instance = null;
        InAppPurchase.instance = null;
        ImagePicker.instance = null;
        PromptManager.instance = null;
        GlobalNav.instance = null;
        SensorInput.instance = null;
        Billing.shutdown();

        // onCreate reassigns instance right after this call returns.
        instance = null;
    }

    /** Called after the native shutdown routine executes. */
    public void onNativeDestroyed()
    {
        DebugLog.log("~~ onNativeDestroyed");
        nativeDestroyed = true;

        // Sound is released before finish(). onDestroy then skips the native shutdown events
        // because nativeDestroyed is set.
        DeviceSound.instance.release();

        finishApp();
    }

    public void queueDestroy()
    {
        DebugLog.log("~~ queueDestroy");
        destroyQueued = true;
    }

    public void finishApp()
    {
        DebugLog.log("finishApp() called");
        finish();
    }

    public boolean isShuttingDown()
    {
        // Also true before engineStarted is set, so startup counts as shutting down for pause,
        // resume and sensor input.
        return (destroyQueued || nativeDestroyed || destroying || !engineStarted);
    }

    public void openUpsellUrl()
    {
        // forceExternal is true, so this opens an external browser even when a web overlay exists.
        // A missing key gives null, which openUrlWithOptions ignores.
        openUrlWithOptions((String) instance.properties.get("Glu-Upsell-URL"), false, true);
    }

    public void openDemoUrl()
    {
        // closeApp is true: the URL goes to an external browser and the activity finishes
        // afterwards.
        openUrl((String) instance.properties.get("Glu-Demo-URL"), true);
    }

    public void openForcedUpgradeUrl()
    {
        openUrl((String) instance.properties.get("Glu-Forced-Upgrade-URL"), true);
    }

    public int getDeviceClass()
    {
        // Large is checked first, so a device matching both checks gets 2. Medium gives 1 and
        // anything else 0; initGameView sends this to native code.
        int result = 0;

        if (DeviceQuirks.isLargeDevice())
            result = 2;
        else
            if (DeviceQuirks.isMediumDevice())
                result = 1;

        return result;
    }

    /** Sends a keyboard state event to the native side when the state has changed. */
    public void checkKeyboardChange()
    {
        // Devices with the keyboard quirk on API 5 or later read the state through GameUtils; all
        // others read hardKeyboardHidden directly.
        if (DeviceQuirks.hasKeyboardQuirk() && (sdkVersion >= Build.VERSION_CODES.ECLAIR))
        {
            int config = GameUtils.getKeyboardState(getResources().getConfiguration());
            // The new state is stored before sending, and event 10 goes out only on a change, with
            // 1 when the keyboard is not hidden and 0 otherwise.
            boolean isNew = lastKeyboardState != config;
            lastKeyboardState = config;

            if (isNew)
                GluJNI.systemEvent(10, lastKeyboardState == Configuration.KEYBOARDHIDDEN_NO ? 1 : 0, null);
        }
        else
        {
            int hiddenStatus = getResources().getConfiguration().hardKeyboardHidden;

            boolean isNew = lastKeyboardState != hiddenStatus;
            lastKeyboardState = hiddenStatus;

            if (isNew)
                GluJNI.systemEvent(10, lastKeyboardState == Configuration.KEYBOARDHIDDEN_NO ? 1 : 0, null);
        }
    }

    /* wrapper */
    public void openUrl(String url, boolean closeApp)
    {
        openUrlWithOptions(url, closeApp, false);
    }

    /**
     * Opens a URL: purchase URLs go to the purchase handler, others go to the
     * internal web view if there is one, else to an external browser.
     */
    public void openUrlWithOptions(String url, boolean closeApp, boolean forceExternal)
    {
        // A null URL does nothing.
        if (url != null)
        {
            // Purchase URLs are not opened. They are stored on InAppPurchase, and a stop message
            // is posted.
            if (url.contains("iap.store.example"))
            {
                DebugLog.log("IAP url found: " + url);
                InAppPurchase.instance.purchaseUrl = url;
                instance.postStopMessage();
            }
            else
            {
                DebugLog.log("calling platorm request");

                // The internal web view is used only when the app stays open, an overlay exists
                // and no external browser is forced. If GluWebView is missing, this only logs.
                if (!closeApp && (WebOverlay.instance != null) && !forceExternal)
                {
                    if (GluWebView.instance == null)
                    {
                        DebugLog.log("Internal web view is null...");
                    }
                    else
                    {
                        GluWebView.instance.loadUrl(url);
                        // Shows overlay view 5 after loading the URL.
                        showWebViewOverlay();
                    }
                }
                else
                {
                    try
                    {
                        // ACTION_VIEW with FLAG_ACTIVITY_NEW_TASK lets the system pick a handler.
                        // Errors, such as ActivityNotFoundException when none exists, are logged,
                        // and closeApp is then skipped.
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        if (closeApp)
                            finishApp();
                    }
                    catch (Exception e)
                    {
                        DebugLog.log("" + e);
                    }
                }
            }
        }
    }

    public void selectTextureTier()
    {
        // The shorter screen side sets the base tier: 1280 or more gives 3, over 540 gives 2, over
        // 320 gives 1, otherwise 0. For example, 720x1280 gives a minimum of 720 and tier 2.
        int minScreenSize = Math.min(GameUtils.getScreenWidth(), GameUtils.getScreenHeight());

        if (minScreenSize >= 1280)
            screenTier = 3;
        else
            if (minScreenSize > 540)
                screenTier = 2;
            else
                if (minScreenSize > 320)
                    screenTier = 1;
                else
                    screenTier = 0;

        // fall back when there is no entry for the larger tiers
        if ((BuildTables.tierMap[screenTier] == 0) && (screenTier == 3))
            screenTier = 2;

        if ((BuildTables.tierMap[screenTier] == 0) && (screenTier == 2))
            screenTier = 1;

        // The quirk overrides come after the fallback and replace its result.
        if (DeviceQuirks.forceStandardTier())
            screenTier = 0; // standard
        else
            if (DeviceQuirks.forceHighResTier()) // high-res support only
                screenTier = 1;

        // Each texture set adds a fixed offset (4, 8, 12) and keeps it only if the tierMap entry
        // there is at least that offset. Indexes reach 3+12=15, so tierMap needs 16 entries.
        boolean matched = false;

        // try ATITC textures first
        if (atcTextures)
        {
            screenTier += 4;

            if (BuildTables.tierMap[screenTier] < 4)
                screenTier -= 4;
            else
                matched = true;
        }

        // ...then try high-res
        if (!matched && highTextures)
        {
            screenTier += 8;

            if (BuildTables.tierMap[screenTier] < 8)
                screenTier -= 8;
            else
                matched = true;
        }

        // ...finally, try ultra-high resolution
        if (!matched && ultraTextures)
        {
            screenTier += 12;

            if (BuildTables.tierMap[screenTier] < 12)
                screenTier -= 12;
        }

        // The table value replaces the index. From here on screenTier indexes bigFileNames and the
        // BuildTables resource arrays.
        screenTier = BuildTables.tierMap[screenTier];

        // The resource size, hash and URL arrays are read at the same tier as resFileSizes, so
        // they must be the same length.
        if (BuildTables.resFileSizes != null)
        {
            dataFileName = bigFileNames[screenTier];
            resFileSize = BuildTables.resFileSizes[screenTier];
            resFileHash = BuildTables.resFileHashes[screenTier];
            resFileUrl = BuildTables.resFileUrls[screenTier];
        }

        // The special file URL, name and size arrays are also indexed by the final tier together.
        if (BuildTables.specialFileNames != null)
        {
            specialFileUrl = BuildTables.specialFileUrls[screenTier];
            DebugLog.log("Special file URL for this device: " + specialFileUrl);
            specialFileNames = BuildTables.specialFileNames[screenTier];
            specialFileSizes = BuildTables.specialFileSizes[screenTier];
        }
    }

    /** Moves save files from the old save directory to the new one; old data files are deleted. */
    public void moveSaveFiles()
    {
        File oldSaveDir = new File(GameUtils.getOldSaveDir());

        File newSaveDir = new File(GameUtils.getSaveDir());

        DebugLog.log("Save dir: " + GameUtils.getSaveDir());

        // If the new directory is missing, nothing is moved and old files stay where they are.
        if (!newSaveDir.exists())
        {
            DebugLog.log("Serious error: Cannot create a local save directory!");
        }
        else
        {
            // listFiles() returns null when the old directory is missing or unreadable: then
            // there is nothing to move.
            File oldLocationFiles[] = oldSaveDir.listFiles();
            if (oldLocationFiles == null)
                oldLocationFiles = new File[0];

            if (oldLocationFiles.length > 0)
                DebugLog.log("Old location for save files found. Moving...");

            // Subdirectories are skipped. .big data files are deleted, not moved. Other files are
            // copied by name into the new directory.
            for (int i = 0; i < oldLocationFiles.length; i++)
            {
                if (!oldLocationFiles[i].isDirectory())
                {
                    if (oldLocationFiles[i].getAbsolutePath().endsWith(".big"))
                    {
                        oldLocationFiles[i].delete();
                        continue;
                    }

                    String fileName = GameUtils.getFileName(oldLocationFiles[i].getAbsolutePath());
                    File newLocation = new File(GameUtils.withTrailingSlash(GameUtils.getSaveDir()) + fileName);

                    // The old file is deleted only when the copy succeeds, so a failed copy leaves
                    // the original in place.
                    if (GameUtils.copyFile(oldLocationFiles[i], newLocation))
                        oldLocationFiles[i].delete();
                    else
                        DebugLog.log(fileName + " copy failed somehow...");
                }
            }
        }
    }

    // Called to find out information about this device.
    public void collectDeviceInfo()
    {
        // Lowercased language code, except Portuguese in Brazil, which becomes "ptbr"; for
        // example, pt_BR gives "ptbr" and en_US gives "en".
        String userLanguage = Locale.getDefault().getLanguage().toLowerCase();

        if (userLanguage.equals("pt") && Locale.getDefault().getCountry().toLowerCase().equals("br"))
            userLanguage = "ptbr";

        DebugLog.log("Locale found: " + userLanguage + "   country=" + Locale.getDefault().getCountry());

        this.language = userLanguage;
        this.displayLanguage = Locale.getDefault().getDisplayLanguage();
        this.country = Locale.getDefault().getCountry();
        // A missing ANDROID_ID is replaced with "unknown", so deviceId is never null after this
        // method.
        deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (deviceId == null)
            deviceId = "unknown";

        DebugLog.log("UDID: " + deviceId);

        // These defaults remain for any part that fails to parse. If the split gives only "2" and
        // "5", elementAt(2) throws, and the version reads 2.5.0.
        versionMajor = "1";
        versionMinor = "0";
        versionPatch = "0";

        try
        {
            versionString = GameUtils.getVersionString();
            DebugLog.log("Filtered version string: " + versionString);

            Vector<String> vec = GameUtils.split(versionString, ".");
            versionMajor = vec.elementAt(0);
            versionMinor = vec.elementAt(1);
            versionPatch = vec.elementAt(2);

            DebugLog.log("Version is: " + versionMajor + "." + versionMinor + "." + versionPatch);
        }
        catch (Exception e)
        {
            DebugLog.log("Warning: Version string unexpected format. Version is: "
                 + versionMajor
                 + "."
                 + versionMinor
                 + "."
                 + versionPatch);
        }

        DebugLog.log("Platform version codename: " + Build.VERSION.CODENAME);
        DebugLog.log("Platform version incremental: " + Build.VERSION.INCREMENTAL);
        DebugLog.log("Platform version release: " + Build.VERSION.RELEASE);
        DebugLog.log("Platform version SDK: " + Build.VERSION.SDK); // "The user-visible SDK version of the framework."
        DebugLog.log("Platform version SDK (int): " + Build.VERSION.SDK_INT); // "The SDK version of the software currently running on this hardware device."
        DebugLog.log("Device model: " + Build.MODEL); // "The end-user-visible name for the end product."
        DebugLog.log("Device manufacturer: " + Build.MANUFACTURER); // "The manufacturer of the product/hardware."
        DebugLog.log("Device \"name of industrial design\": " + Build.DEVICE); // "The name of the industrial design."
        DebugLog.log("Device product name: " + Build.PRODUCT); // "The name of the overall product."
        DebugLog.log("Device fingerprint: " + Build.FINGERPRINT);

        // "The instruction set used by native code."
        DebugLog.log("Device CPU: " + Build.CPU_ABI);

        // "The consumer-visible brand with which the product/hardware will be associated, if any."
        DebugLog.log("Device Brand/Carrier: " + Build.BRAND);

        // "The name of the underlying board, like "goldfish"."
        DebugLog.log("Device Board: " + Build.BOARD);

        DebugLog.log("Build Host: " + Build.HOST);

        // "Either a changelist number, or a label like "M4-rc20"."
        DebugLog.log("Build Identifier: " + Build.ID);

        DebugLog.log("Build Tags: " + Build.TAGS); // "Comma-separated tags describing the build, like "unsigned,debug"."

        DebugLog.log("Build Time: " + Build.TIME);

        // "The type of build, like "user" or "eng"."
        DebugLog.log("Build Type: " + Build.TYPE);

        DebugLog.log("Build User: " + Build.USER);

        // The release, time zone and model strings are capped through GameUtils.truncate.
        // osRelease and osReleaseShort are computed the same way.
        osRelease = GameUtils.truncate(Build.VERSION.RELEASE, 19);
        sdkVersion = Build.VERSION.SDK_INT;
        osReleaseShort = GameUtils.truncate(Build.VERSION.RELEASE, 19);
        timeZoneId = GameUtils.truncate(TimeZone.getDefault().getID(), 99);
        DebugLog.log("Time zone is: " + timeZoneId);

        deviceModel = GameUtils.truncate(Build.MODEL, 49);
        DebugLog.log("Passing as device model: " + deviceModel);
        // Runs during onCreate before selectTextureTier, updateLowRes and initGameView, which all
        // query DeviceQuirks.
        DeviceQuirks.identify(deviceModel, Build.MANUFACTURER, Build.DEVICE);

        packageName = getPackageName();

        GameUtils.setPlatformInfo(sdkVersion, deviceModel);
        DebugLog.log("Printing out system properties, k=v pairs...");

        Properties systemProperties = System.getProperties();
        Enumeration<?> en = systemProperties.propertyNames();

        // The key names are collected first, then each key is logged with its value, with "null"
        // for missing values.
        Vector<String> keysHack = new Vector<String>();
        while (en.hasMoreElements())
            keysHack.addElement((String) en.nextElement());

        for (int i = 0; i < keysHack.size(); ++i)
            DebugLog.log(keysHack.elementAt(i) + "=" + systemProperties.getProperty(keysHack.elementAt(i), "null"));
    }

    public void initGameSurface()
    {
        // DeviceSound is constructed only for its side effects; the object is not kept here.
        new DeviceSound();
        DebugLog.init();
        gameSurface = new GameSurface(this);
        gameSurface.init();

        gameSurface.requestFocus();
    }

    // Shows the loading view unless the startup check says otherwise.
    public void initLoadingView()
    {
        // When DebugLog reports startedInSync, no loading view is made and loadingView stays null.
        DebugLog.checkSync();

        if (!DebugLog.startedInSync)
        {
            loadingView = new LoadingView(this);
            setContentView(loadingView);
        }
    }

    // Links the native library, passes the device constants to it and shows the game view.
    public void initGameView()
    {
        // True when the shorter side is at least 320 pixels.
        GameUtils.hvgaOrLarger = (Math.min(GameUtils.getScreenWidth(), GameUtils.getScreenHeight()) >= 320);
        DebugLog.log("~~ initGameView()");
        // Must run before linking, because it resolves libraryFileName to the full path that
        // initJNILink loads.
        initGameEngine();

        // Any nonzero return aborts startup with an exception that carries the code.
        int libraryReturnValue = GluJNI.initJNILink(GameUtils.toNativeString(libraryFileName), 0);
        if (libraryReturnValue != 0)
            throw new RuntimeException("JNI link failed: " + libraryReturnValue);

        hasKeyboard = (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS);

        DebugLog.log("Keyboard: " + hasKeyboard);

        // Each flag is passed by position as 1 or 0. The Billing argument is 1 when
        // Billing.instance is null.
        GluJNI.setJavaGeneratedConstants(GameConfig.demoBuild ? 1 : 0, 0, lowRes ? 1 : 0, screenTier, hasKeyboard ? 1 : 0, soundEnabled ? 1 : 0, vibrateEnabled ? 1 : 0, largeScreen ? 1 : 0, DeviceQuirks.hasMenuQuirk() ? 1 : 0, (Billing.instance == null) ? 1 : 0, DeviceQuirks.hasTouchQuirk() ? 1 : 0, GameConfig.freeBuild ? 1 : 0, getDeviceClass(), 0,
                                         (DeviceQuirks.hasKeyboardQuirk() ? 1 : 0));

        // The game view replaces the loading view as content and takes focus, after which the
        // loading view reference is dropped.
        gameView = new GameView(instance);
        gameView.start();
        setContentView(gameView);

        gameView.requestFocus();

        loadingView = null;
    }

    public void initGameEngine()
    {
        DebugLog.log("~~ initGameEngine()");
        // resolveLibraryPath reads instance fields, so instance must already be set, as onCreate
        // does. SD card presence decides between external and internal storage.
        resolveLibraryPath();
        new SensorInput();

        if (GameUtils.hasSdCard())
            GameUtils.initExternalStorage();
        else
            GameUtils.initInternalStorage();
    }

    // Picks the library variant for this device and resolves its full path.
    public static final void resolveLibraryPath()
    {
        // Without a library table, only the path rewrite at the end runs.
        if (BuildTables.libraryNames != null)
        {
            int entryIndex = -1;

            // ATC IMAGE FORMAT
            if (instance.atcTextures && (BuildTables.libraryNames.length > 0))
            {
                DebugLog.log("Loading library: ATITC supported.");
                entryIndex = 0;
            }
            else
            // low resolution (320px screen)
            if (instance.lowRes && (BuildTables.libraryNames.length > 1))
            {
                DebugLog.log("Loading library: HVGA");
                entryIndex = 1;
            }
            else
            // by default, set the default library
            {
                DebugLog.log("Loading default library.");
                entryIndex = -1;
            }

            if (entryIndex != -1)
            {
                libraryFileName = BuildTables.libraryNames[entryIndex];

                // the data file entries must match the chosen library
                resFileUrl += ("-" + entryIndex);
                resFileSize = BuildTables.librarySizes[entryIndex];
                resFileHash = BuildTables.libraryHashes[entryIndex];
            }
        }

        // do a full path resolve
        libraryFileName = GameUtils.replace(GameUtils.withTrailingSlash(instance.getCacheDir().getAbsolutePath()), "/cache", "/lib") + GameUtils.getFileName(libraryFileName);
    }

    public void showWebViewOverlay()
    {
        // Both overlay methods toggle view 5 of the overlay group; openUrlWithOptions shows it
        // after loading a page.
        GluCanvasOverlayGroup.instance.setViewVisible(5, true);
    }

    public void hideWebViewOverlay()
    {
        GluCanvasOverlayGroup.instance.setViewVisible(5, false);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // Accuracy changes are ignored; the early return has no effect beyond that.
        if (instance.isShuttingDown())
            return;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        DebugLog.log("onActivityResult(" + requestCode + ", " + resultCode + ", data)");
        // Results are routed by request code. The Global Nav codes, including the one
        // openGlobalNav uses, are accepted with nothing to do. Billing gets its result only when
        // it is an ActivityBilling.
        if (requestCode == 0)
            DebugLog.log("Request code 0 -- assuming onActivityResult not configured.");
        else
            if (requestCode == -87368190)
            {
                if ((Billing.instance != null) && (Billing.instance instanceof ActivityBilling))
                    ((ActivityBilling) Billing.instance).onActivityResult(requestCode, resultCode, data);
            }
            else
                if (requestCode == -87368191)
                    CameraCapture.onActivityResult(requestCode, resultCode, data);
                else
                    // Global Nav returns nothing to handle
                    if ((requestCode == -87368189) || (requestCode == -87368188))
                    {
                    }
                    else
                        if (requestCode == -87368187)
                            ImagePicker.instance.resultHandler.onActivityResult(requestCode, resultCode, data);
                        else
                            DebugLog.log("Unhandled onActivityResult()");
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Cancelling only resets the idle timer and leaves the dialog state alone.
        this.resetIdleTimer();
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        // A callback that returns normally handles the dialog itself. If it throws, or none is
        // set, the dialog is dismissed and the idle timer reset.
        boolean closeDialog = true;

        // First attempt to fulfill a callback requested by JNI.
        if (modalCallback != null)
        {
            try
            {
                modalCallback.invoke(null, whichButton);

                closeDialog = false;
            }
            catch (Exception e)
            {
                DebugLog.logError("Error: Exception with the modal dialog callback.", e);
            }
        }

        // Default behaviour when there is no callback or the callback failed.
        if (closeDialog)
        {
            DebugLog.log("No callback provided (or usable) for this dialog. This onClick action will close the dialog.");

            resetIdleTimer();
            this.dialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // clear anything left over from a previous instance
        cleanupGame();
        instance = this;

        DebugLog.log("~~ onCreate");

        lastActivityTime = System.currentTimeMillis();

        // Screen size comes from the default display before any view exists.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // The AppState created by the application is reused if present; it is then started for
        // this activity.
        if (AppState.instance == null)
            new AppState();

        AppState.instance.start();

        // Save files move before device info and config are loaded.
        moveSaveFiles();

        collectDeviceInfo();

        DebugLog.setup();

        GameUtils.prepare();

        GameUtils.setActivity(this);

        GameUtils.loadConfig();

        properties = GameUtils.loadProperties();

        GameConfig.load();

        // The tier is chosen after config and properties load, and before Billing and
        // updateLowRes.
        selectTextureTier();

        Billing.init();

        new ImagePicker();
        new InAppPurchase();
        new ContentManager();

        updateLowRes();
        Analytics.init();
        SessionManager.init();

        GlobalNavActivity.resetEvents();

        this.largeScreen = GameUtils.isLargeScreen();

        // This check comes after the subsystems above have been created; a missing file aborts
        // onCreate.
        if (properties == null)
        {
            // Unrecoverable error: file read fail.
            throw new RuntimeException("No properties file!");
        }

        // immediately give the user something to look at
        initLoadingView();
    }

    @Override
    public void onDestroy()
    {
        DebugLog.log("~~ onDestroy");

        // The lock is released and sensors are disabled before any native shutdown.
        releaseWakeLockForPause();

        // Make sure sensors are disabled
        if (SensorInput.instance != null)
            SensorInput.instance.disable();

        // Native shutdown runs at most once. destroying is set first, so isShuttingDown turns true
        // and blocks pause, resume and idle messages.
        if (instance.engineStarted && !nativeDestroyed && !destroying)
        {
            destroying = true;

            // wait until a deferred suspend has been handled
            while (RenderLoop.instance.pendingSuspend)
                GameUtils.sleep(10L);

            GluJNI.sendLifecycleEvent(9);

            GluJNI.sendLifecycleEvent(3);
        }

        // the GL thread ends before the subsystems it draws with are cleared
        if (gameSurface != null)
            gameSurface.onDestroy();

        GameUtils.releaseAll();
        GameUtils.flush();
        cleanupGame();
        // Cleared after cleanupGame so a later instance does not see a stale stop.
        stopped = false;

        super.onDestroy();

        // Runs only after super.onDestroy, when cleanupGame destroyed an overlay after onStop.
        if (exitRequested)
            System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Key events go only to the web overlay; without one, false lets the system handle them.
        if (WebOverlay.instance != null)
            return WebOverlay.instance.onKeyDown(keyCode, event);

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (WebOverlay.instance != null)
            return WebOverlay.instance.onKeyUp(keyCode, event);

        return false;
    }

    @Override
    public void onPause()
    {
        DebugLog.log("~~ onPause");
        super.onPause();

        // The lock is released even during shutdown. pauseGame runs only when not shutting down.
        releaseWakeLockForPause();

        this.activityPaused = true;

        if (!this.isShuttingDown())
            pauseGame();
    }

    @Override
    public void onRestart()
    {
        DebugLog.log("~~ onRestart");
        super.onRestart(); // Android standard.
    }

    @Override
    public void onResume()
    {
        DebugLog.log("~~ onResume");

        // The stop flag is cleared before super.onResume. The lock is re-taken only if it was
        // disallowed, and resumeGame works only after a pause.
        stopped = false;
        super.onResume(); // Android standard.

        acquireWakeLockForResume();

        this.activityPaused = false;
        resumeGame();

        if (!isShuttingDown() && this.pendingNavigation)
        {
            // The flag is cleared before opening, so the deferred navigation opens only once.
            this.pendingNavigation = false;
            openGlobalNav();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (instance.isShuttingDown())
            return;

        int type = event.sensor.getType();
        float[] values = event.values;

        // Only accelerometer events are used. x and z are divided by the sensor's maximum range
        // and negated, while y is divided by standard gravity.
        if (type == Sensor.TYPE_ACCELEROMETER)
        {
            float scale = event.sensor.getMaximumRange();

            // A range of zero or less falls back to GRAVITY_EARTH. For example, with a range of
            // 19.6, x=9.8 pushes -0.5 and y=9.8 pushes 1.0.
            if (scale <= 0)
            {
                scale = SensorManager.GRAVITY_EARTH;
            }

            GameUtils.pushAccelValue(-values[0]/* x */ / scale);
            GameUtils.pushAccelValue(values[1]/* y */ / SensorManager.GRAVITY_EARTH);
            GameUtils.pushAccelValue(-values[2]/* z */ / scale);
        }
    }

    @Override
    public void onStart()
    {
        DebugLog.log("~~ onStart");
        super.onStart();

        // Billing and Analytics get start and stop calls that mirror the activity's own.
        Billing.onStart();

        Analytics.onStart();
    }

    @Override
    public void onStop()
    {
        DebugLog.log("~~ onStop");

        // Set before super.onStop so cleanupGame can tell the activity was stopped.
        stopped = true;

        super.onStop(); // Android standard.

        Billing.onStop();
        Analytics.onStop();
    }

    public void postStartMessage()
    {
        handler.sendEmptyMessage(MSG_INIT_ENGINE);
    }

    public void postResumeMessage()
    {
        handler.sendEmptyMessage(2);
    }

    public void postRestartMessage()
    {
        handler.sendEmptyMessage(3);
    }

    public void postStopMessage()
    {
        handler.sendEmptyMessage(MSG_STOP_GAME);
    }

    /** Request the execution of the "refresh view" thread-safe method. */
    public void postRefreshMessage()
    {
        handler.sendEmptyMessage(GameLet.REFRESH_VIEW);
    }

    public void postSuspendMessage()
    {
        // On releases before FROYO, the loading view is paused directly before the suspend message
        // is queued.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            loadingView.onPause();

        handler.sendEmptyMessage(GameLet.MSG_PAUSE_GAME);
    }

    /** Request the execution of the "idle check" action. */
    public void postIdleMessage()
    {
        // Idle checks are no longer queued once native shutdown has started or finished.
        if (!nativeDestroyed && !destroying)
            handler.sendEmptyMessage(GameLet.EVENT_CHECK_TIMER);
    }

    public void postPlatformMessage()
    {
        handler.sendEmptyMessage(CHECK_INPUT_AND_NETWORK);
    }

    public void postSoundMessage()
    {
        handler.sendEmptyMessage(CHECK_SOUND);
    }

    public void postInputMessage()
    {
        handler.sendEmptyMessage(CHECK_INPUT);
    }

    public void postNetworkMessage()
    {
        handler.sendEmptyMessage(CHECK_NETWORK);
    }

    public void postQuitMessage()
    {
        handler.sendEmptyMessage(SAVE_AND_QUIT_EVENT);
    }

    public void postAudioMessage()
    {
        handler.sendEmptyMessage(GameLet.MSG_RUN_AUDIO);
    }

    /** Starts the Global Nav activity. */
    public void openGlobalNav()
    {
        Intent intent = new Intent(instance, GlobalNavActivity.class);
        // This request code falls in the branch of onActivityResult that ignores the result.
        instance.startActivityForResult(intent, -87368189);
    }

    /** Reset the global idle timer. */
    public void resetIdleTimer()
    {
        lastActivityTime = System.currentTimeMillis();
    }

    public void updateLowRes()
    {
        // lowRes is set only with a non-empty library table and a shorter side of 320 or less. For
        // example, 320x480 gives true and 480x800 gives false.
        if (BuildTables.libraryNames == null)
            lowRes = false;
        else
            if (BuildTables.libraryNames.length >= 1)
                lowRes = Math.min(GameUtils.getScreenWidth(), GameUtils.getScreenHeight()) <= 320;
            else
                lowRes = false;
    }
}
