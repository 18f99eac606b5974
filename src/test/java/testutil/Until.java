package testutil;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/** Waits (8 s at most) for work on other threads, running the main looper's posted work in between. */
public final class Until {
	/** Calls c until it gives non-null. */
	public static <T> T until(Callable<T> c) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		T v;
		while ((v = c.call()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("timed out", v);
		return v;
	}

	/** Waits until ok holds; what names it in the failure. */
	public static void until(String what, BooleanSupplier ok) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("timed out: " + what, until(() -> ok.getAsBoolean() ? Boolean.TRUE : null));
	}

	/** Lets ms of real time pass for the other threads, running the main looper meanwhile. */
	public static void idle(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
	}
}
