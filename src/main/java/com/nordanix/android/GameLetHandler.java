package com.nordanix.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

/**
 * Runs the game's requests on the main thread; the codes are those of the GameLet.post*Message()
 * methods and of GluJNICallback.facebookEvent.
 */
public class GameLetHandler extends Handler
{
    private final GameLet game;

    public GameLetHandler(GameLet game)
    {
        this.game = game;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Codes not listed (10, 11, 19 and above 21) are ignored.
        switch (msg.what)
        {
            case 1: // start the game
                // The surface comes first, since the view is built on it.
                game.initGameSurface();
                game.initGameView();
                break;
            case 2:
                game.resumeGame();
                break;
            case 3: // back to the download screen
                game.initLoadingView();
                break;
            case 4:
                FacebookManager.instance.login();
                break;
            case 5:
                FacebookManager.instance.logout();
                break;
            case 6:
            // The code itself goes along, so FacebookManager can tell the three requests apart.
            case 7:
            case 8:
                FacebookManager.instance.request(msg.what, game.savedState);
                break;
            case 9: // a movie or a purchase takes over
            case 13:
                game.pauseGame();
                break;
            case 12:
                // A repaint asked for before the view exists is dropped.
                if (game.gameView != null)
                    game.gameView.invalidate();
                break;
            case 14:
                checkIdle();
                break;
            case 15:
                game.checkKeyboardChange();
                checkNetwork();
                break;
            case 16:
                // the release the engine asked for (sound event 4)
                if ((DeviceSound.instance != null) && DeviceSound.instance.releaseRequested)
                {
                    // Cleared before release(), so one request releases once.
                    DeviceSound.instance.releaseRequested = false;
                    DeviceSound.instance.release();
                }
                break;
            case 17:
                game.checkKeyboardChange();
                break;
            case 18:
                checkNetwork();
                break;
            case 20: // save and quit
                // The key-value store is written before the activity ends.
                GameUtils.flush();
                game.finishApp();
                break;
            case 21:
                GluJNI.requestAudioData();
                break;
        }
    }

    /**
     * Once the player has been idle for the system's screen timeout the wake lock is let go, so
     * the screen may sleep; input resets the timer and the lock is taken again.
     */
    private void checkIdle()
    {
        // 30000 ms when the setting is missing.
        long timeout = Settings.System.getInt(game.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);

        // With a 30000 ms timeout, 31 seconds since the last input lets the lock go; any input
        // before that keeps it.
        if (System.currentTimeMillis() - game.lastActivityTime >= timeout)
            game.releaseWakeLock();
        else
            game.acquireWakeLock();
    }

    private void checkNetwork()
    {
        NetworkInfo info = ((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only logs the network type, or "none".
        DebugLog.log("Network: " + (((info != null) && info.isConnected()) ? info.getTypeName() : "none"));
    }
}
