package com.nordanix.android;

// Static entry points that forward callbacks to the Java subsystems.
public class GluCallbacks
{
    public static void buttonPromptCallback(int resultCode)
    {
    	PromptManager.onButtonPrompt(resultCode);
    }

    public static void iCallback(int button)
    {
    	DebugLog.onICallback(button);
    }

    public static void quitGameCallback(int resultCode)
    {
    	GameUtils.onQuitGame(resultCode);
    }

    public static void sdDialogCallback(int button)
    {
    	RenderLoop.onSdDialog(button);
    }
}
