// Stand-in for the native engine's (libmortargame) game loop: one frame about every 16 ms on the main
// looper runs the staged start-up (MyPreInit until true, then MyPostInit, GameInit, MySurfaceCreated),
// then ProcessKeys every frame. Started and stopped through GameActivity's native hooks.
package engine;

import android.os.Handler;
import android.os.Looper;

import com.taltatia.mortar.MortarGameActivity;

public final class GameLoop implements Runnable {
	public static final long FRAME_MS = 16;

	private static GameLoop s_current = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStartupDone = false;

	static synchronized void start() {
		stop();
		s_current = new GameLoop();
		s_current.mHandler.postDelayed(s_current, FRAME_MS);
	}

	static synchronized void stop() {
		if (s_current != null) {
			s_current.mHandler.removeCallbacks(s_current);
			s_current = null;
		}
	}

	public static synchronized boolean isRunning() {
		return s_current != null;
	}

	/** True once the running loop has reached GameInit and MySurfaceCreated. */
	public static synchronized boolean isStartupDone() {
		return s_current != null && s_current.mStartupDone;
	}

	@Override
	public void run() {
		if (s_current != this) {
			return;
		}
		if (!mStartupDone && MortarGameActivity.MyPreInit()) {
			MortarGameActivity.MyPostInit();
			MortarGameActivity.mGame.GameInit();
			MortarGameActivity.MySurfaceCreated();
			mStartupDone = true;
		}
		// Keys go to the engine once it is initialised (GameManager drops those queued before).
		if (mStartupDone) {
			MortarGameActivity.ProcessKeys();
		}
		if (s_current == this) {
			mHandler.postDelayed(this, FRAME_MS);
		}
	}
}
