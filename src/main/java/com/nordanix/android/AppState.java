package com.nordanix.android;

/**
 * State of the process, made once when it starts (GluApplication, or GameLet if that has not run).
 */
public class AppState
{
    public static AppState instance = null;

    /** Set by DebugLog.init() when the engine is started in this process. */
    public boolean engineStarted = false;

    /** Whether the engine had already run when the current activity started; read by DebugLog.checkSync(). */
    public boolean restarted = false;

    public AppState()
    {
        // The most recently made AppState becomes the process-wide instance.
        instance = this;
    }

    /** Called by each GameLet.onCreate. */
    public void start()
    {
        // Read before this activity's engine start sets the flag again, so true means an earlier
        // start in the same process.
        restarted = engineStarted;
        DebugLog.log("AppState.start(): engine already ran in this process: " + restarted);
    }
}
