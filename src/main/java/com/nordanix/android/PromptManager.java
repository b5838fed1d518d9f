package com.nordanix.android;

import android.app.AlertDialog;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The nav's prompts: dialogs with the ids that the engine names. The button pressed goes back to
 * the engine as gnsCallbackEvent(id, button). A prompt whose text the engine disabled is not shown.
 */
public class PromptManager
{
	public static PromptManager instance = null;

	/** GluCallbacks.buttonPromptCallback, the modal callback of every prompt. */
	static Method callback = null;

	/**
	 * Looked up once. If it is missing, callback stays null and prompts still show with a null
	 * modal callback.
	 */
	static
	{
		try
		{
			PromptManager.callback = GluCallbacks.class.getMethod("buttonPromptCallback", int.class);
		}
		catch(final NoSuchMethodException e)
		{
			DebugLog.logError("Error: no prompt callback.", e);
		}
	}

	/** The prompts open, by id; a simple prompt has id 0. */
	Hashtable<Integer, AlertDialog> prompts = new Hashtable<Integer, AlertDialog>();

	/** The prompt texts the engine disabled. */
	Vector<String> disabled = new Vector<String>();

	public PromptManager()
	{
		PromptManager.instance = this;
	}

	/** Returns 1 if the prompt may be shown, 0 if it was disabled. */
	public int checkPrompt(final String text)
	{
		// Matched by exact text.
		return this.disabled.contains(text) ? 0 : 1;
	}

	/** Shows an OK/Cancel prompt under the given id; returns 1 if shown. */
	public int showPrompt(final String text, final int id)
	{
		if(this.disabled.contains(text))
			return 0;

		// The activity takes both buttons and cancel.
		show(id, builder(text).setNegativeButton(android.R.string.cancel, GlobalNavActivity.instance));
		return 1;
	}

	/** Shows an OK prompt; returns 1. */
	public int showSimplePrompt(final String text)
	{
		show(0, builder(text));
		return 1;
	}

	/**
	 * Disabling twice keeps a single entry; always returns 1.
	 */
	public int setPromptEnabled(final String text, final boolean enabled)
	{
		if(enabled)
			this.disabled.removeElement(text);
		else
			if(!this.disabled.contains(text))
				this.disabled.addElement(text);
		return 1;
	}

	public void setPromptText(final int id, final String text)
	{
		final AlertDialog prompt = this.prompts.get(id);
		if(prompt != null)
			prompt.setMessage(text);
	}

	public void setPromptTitle(final int id, final String title)
	{
		final AlertDialog prompt = this.prompts.get(id);
		if(prompt != null)
			prompt.setTitle(title);
	}

	public void dismissPrompt(final int id)
	{
		// Removed before dismissing, so a closed prompt can no longer be found by id.
		final AlertDialog prompt = this.prompts.remove(id);
		if(prompt != null)
			prompt.dismiss();
	}

	/** The modal callback of a prompt: closes it and passes the button on to the engine. */
	public static void onButtonPrompt(final int button)
	{
		// The prompt answered is the one last shown, since show() stores each new prompt here.
		final AlertDialog prompt = GameLet.instance.dialog;
		prompt.dismiss();

		// Found by a scan of the open prompts; 0 if it is no longer listed.
		int id = 0;
		for(final Map.Entry<Integer, AlertDialog> entry : PromptManager.instance.prompts.entrySet())
			if(entry.getValue() == prompt)
				id = entry.getKey();
		// Removes through the values view, so the entry goes whatever its id.
		PromptManager.instance.prompts.values().remove(prompt);

		GluJNI.gnsCallbackEvent(id, button, null);
	}

	private AlertDialog.Builder builder(final String text)
	{
		return new AlertDialog.Builder(GlobalNavActivity.instance).setMessage(text).setPositiveButton(android.R.string.ok, GlobalNavActivity.instance).setOnCancelListener(GlobalNavActivity.instance);
	}

	private void show(final int id, final AlertDialog.Builder builder)
	{
		// A prompt already open under this id is dismissed first, so each id holds at most one.
		dismissPrompt(id);
		final AlertDialog prompt = builder.show();
		this.prompts.put(id, prompt);

		// The newest prompt becomes the game's dialog, so onButtonPrompt closes that one even
		// while older prompts are open.
		GameLet.instance.dialog = prompt;
		GameLet.instance.modalCallback = PromptManager.callback;
	}
}
