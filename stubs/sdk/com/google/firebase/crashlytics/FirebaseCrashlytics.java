// Stand-in for Firebase Crashlytics: the user id, custom keys, log lines and recorded exceptions are
// kept (per install) for reading instead of being sent.
package com.google.firebase.crashlytics;

import standin.PerInstall;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics
{
	private static final PerInstall<FirebaseCrashlytics> sInstance = new PerInstall<>(FirebaseCrashlytics::new);

	private String mUserId;
	private final Map<String, Object> mKeys = new LinkedHashMap<>();
	private final List<String> mLogs = new ArrayList<>();
	private final List<Throwable> mExceptions = new ArrayList<>();

	public static FirebaseCrashlytics getInstance()
	{
		return sInstance.get();
	}

	public synchronized void setUserId(String identifier)
	{
		mUserId = identifier;
	}

	public synchronized void setCustomKey(String key, String value)
	{
		mKeys.put(key, value);
	}

	public synchronized void setCustomKey(String key, float value)
	{
		mKeys.put(key, value);
	}

	public synchronized void setCustomKey(String key, int value)
	{
		mKeys.put(key, value);
	}

	public synchronized void log(String message)
	{
		mLogs.add(message);
	}

	public synchronized void recordException(Throwable throwable)
	{
		mExceptions.add(throwable);
	}

	/** Test hook: the user id last set. */
	public synchronized String userIdForTest()
	{
		return mUserId;
	}

	/** Test hook: the custom keys with their last values (String, Float or Integer). */
	public synchronized Map<String, Object> customKeysForTest()
	{
		return new LinkedHashMap<>(mKeys);
	}

	/** Test hook: the log lines, in order. */
	public synchronized List<String> logsForTest()
	{
		return new ArrayList<>(mLogs);
	}

	/** Test hook: the recorded exceptions, in order. */
	public synchronized List<Throwable> recordedExceptionsForTest()
	{
		return new ArrayList<>(mExceptions);
	}
}
