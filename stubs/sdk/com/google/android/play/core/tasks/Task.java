// Stand-in for Play Core's own tasks.Task (not the Play services one): completes on the main looper,
// as the Play Store service answers, and calls its listeners there.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<ResultT>
{
	private boolean mComplete;
	private ResultT mResult;
	private final List<Runnable> mListeners = new ArrayList<>();

	private Task()
	{
	}

	/** For the Play Core stand-ins: a task that completes with result on the main looper. */
	public static <ResultT> Task<ResultT> resultOnMainLooper(ResultT result)
	{
		Task<ResultT> task = new Task<>();
		new Handler(Looper.getMainLooper()).post(() -> {
			List<Runnable> listeners;
			synchronized (task)
			{
				task.mResult = result;
				task.mComplete = true;
				listeners = new ArrayList<>(task.mListeners);
				task.mListeners.clear();
			}
			for (Runnable listener : listeners)
			{
				listener.run();
			}
		});
		return task;
	}

	private Task<ResultT> whenComplete(Runnable listener)
	{
		synchronized (this)
		{
			if (!mComplete)
			{
				mListeners.add(listener);
				return this;
			}
		}
		new Handler(Looper.getMainLooper()).post(listener);
		return this;
	}

	public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener)
	{
		return whenComplete(() -> listener.onComplete(this));
	}

	public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener)
	{
		return whenComplete(() -> listener.onSuccess(mResult));
	}

	public synchronized boolean isComplete()
	{
		return mComplete;
	}

	public synchronized boolean isSuccessful()
	{
		return mComplete;
	}

	/** Always null: these tasks only complete successfully. */
	public Exception getException()
	{
		return null;
	}

	public synchronized ResultT getResult()
	{
		if (!mComplete)
		{
			throw new IllegalStateException("Task is not yet complete");
		}
		return mResult;
	}
}
