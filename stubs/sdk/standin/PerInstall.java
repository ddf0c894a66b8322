// Helper of the SDK stand-ins (not an SDK class): one value per install, that is per running
// Application, made anew when the application changes, as a fresh install starts with empty stores.
package standin;

import android.app.ActivityThread;

import java.util.function.Supplier;

public final class PerInstall<T>
{
	private final Supplier<T> mFactory;
	private Object mInstall;
	private T mValue;

	public PerInstall(Supplier<T> factory)
	{
		mFactory = factory;
	}

	public synchronized T get()
	{
		Object install = ActivityThread.currentApplication();
		if (mValue == null || mInstall != install)
		{
			mInstall = install;
			mValue = mFactory.get();
		}
		return mValue;
	}
}
