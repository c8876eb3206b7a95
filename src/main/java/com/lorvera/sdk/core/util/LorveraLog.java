/*
 * Sends SDK log messages to Android's Log under one fixed tag. Plain debug calls print only when
 * remote debug is enabled in LorveraSettingsManager, while info and error always print. Overloads
 * that take an object prefix the message with that object's simple class name and, for a
 * LorveraController, its identifier. The reload, network, video and MRAID helpers add a one-letter
 * marker in remote mode. Otherwise they fall back to LorveraManager's debug flag and use a
 * category word with no class name.
 */
package com.lorvera.sdk.core.util;

import android.util.Log;

import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.settings.LorveraSettingsManager;
import com.lorvera.sdk.manager.LorveraManager;

public class LorveraLog {
	
	public static void debug(String msg)
	{
		if (LorveraSettingsManager.isRemoteDebug()) {
			Log.d("Lorvera-4.5.1-6", msg);
		}
	}
	
	public static void debug(String msg, Exception e)
	{
		if (LorveraSettingsManager.isRemoteDebug()) {
			Log.d("Lorvera-4.5.1-6", msg, e);
		}
	}
	
	public static void error(String msg)
	{
		// Errors print regardless of any debug setting.
		Log.e("Lorvera-4.5.1-6", msg);
	}
	
	public static void error(String msg, Exception e)
	{
		Log.e("Lorvera-4.5.1-6", msg, e);
	}
	
	/**
	 * The object must be non-null whenever the message is actually printed, since its class name
	 * is read then. With remote debug off, a null object causes no error. Example: a controller
	 * with identifier A7 and the message load prints "[ClassName] A7 load".
	 */
	public static void debug(String msg, Object o)
	{
		msg = addControllerIdentifier(msg, o);
		
		if (LorveraSettingsManager.isRemoteDebug()) {
			Log.d("Lorvera-4.5.1-6", "[" + o.getClass().getSimpleName() + "] " + msg);
		}
	}
	
	public static void debug(String msg, Exception e, Object o)
	{
		msg = addControllerIdentifier(msg, o);
		
		if (LorveraSettingsManager.isRemoteDebug()) {
			Log.d("Lorvera-4.5.1-6", "[" + o.getClass().getSimpleName() + "] " + msg, e);
		}
	}
	
	public static void info(String msg, Object o)
	{
		msg = addControllerIdentifier(msg, o);
		
		Log.i("Lorvera-4.5.1-6", "[" + o.getClass().getSimpleName() + "] " + msg);
	}
	
	public static void error(String msg, Object o)
	{
		msg = addControllerIdentifier(msg, o);
		
		Log.e("Lorvera-4.5.1-6", "[" + o.getClass().getSimpleName() + "] " + msg);
	}
	
	public static void error(String msg, Exception e, Object o)
	{
		msg = addControllerIdentifier(msg, o);
		
		Log.e("Lorvera-4.5.1-6", "[" + o.getClass().getSimpleName() + "] " + msg, e);
	}
	
	/**
	 * This Throwable overload lets errors as well as exceptions be logged with their stack trace.
	 */
	public static void error(String msg, Throwable t, Object o)
	{
		msg = addControllerIdentifier(msg, o);
		
		Log.e("Lorvera-4.5.1-6", "[" + o.getClass().getSimpleName() + "] " + msg, t);
	}
	
	// reload log
	public static void reloadDebug(String msg, Object o)
	{
		// The identifier is prepended here once and is used by both the remote and local debug
		// routes.
		msg = addControllerIdentifier(msg, o);
		
		// Remote debug takes precedence over local debug, so each message prints at most once.
		if (LorveraSettingsManager.isRemoteDebug()) {
			Log.d("Lorvera-4.5.1-6", "[" + o.getClass().getSimpleName() + "] [R] " + msg);
		}
		else if (LorveraManager.isDebug()) {
			// The local route never reads o's class, so a null o can only fail in the remote
			// branch.
			Log.d("Lorvera-4.5.1-6", "[RELOAD] " + msg);
		}
	}
	
	// network log
	public static void networkDebug(String msg, Object o)
	{
		msg = addControllerIdentifier(msg, o);
		
		if (LorveraSettingsManager.isRemoteDebug()) {
			Log.d("Lorvera-4.5.1-6", "[" + o.getClass().getSimpleName() + "] [N] " + msg);
		}
		else if (LorveraManager.isDebug()) {
			Log.d("Lorvera-4.5.1-6", "[NETWORK] " + msg);
		}
	}
	
	// video player log
	public static void videoDebug(String msg, Object o)
	{
		msg = addControllerIdentifier(msg, o);
		
		if (LorveraSettingsManager.isRemoteDebug()) {
			Log.d("Lorvera-4.5.1-6", "[" + o.getClass().getSimpleName() + "] [V] " + msg);
		}
		else if (LorveraManager.isDebug()) {
			Log.d("Lorvera-4.5.1-6", "[VIDEO] " + msg);
		}
	}
	
	// mraid log
	public static void mraidDebug(String msg, Object o)
	{
		msg = addControllerIdentifier(msg, o);
		
		if (LorveraSettingsManager.isRemoteDebug()) {
			Log.d("Lorvera-4.5.1-6", "[" + o.getClass().getSimpleName() + "] [M] " + msg);
		}
		else if (LorveraManager.isDebug()) {
			Log.d("Lorvera-4.5.1-6", "[MRAID] " + msg);
		}
	}
	
	/**
	 * Only LorveraController instances get an identifier prefix; any other object, including null,
	 * leaves msg unchanged.
	 */
	private static String addControllerIdentifier(String msg, Object o)
	{
		if (o instanceof LorveraController) {
			msg = ((LorveraController) o).getIdentifier() + " " + msg;
		}
		
		return msg;
	}
}
