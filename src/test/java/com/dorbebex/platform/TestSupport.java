package com.dorbebex.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.platform.entity.HpUserInfo;
import com.dorbebex.platform.entity.ResultInit;
import com.dorbebex.stubs.server.PlatformServer;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Shared by the tests: waits on the main looper, boots a game activity, starts the server stand-in. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // Posted main-looper work is run on each pass, since callbacks are delivered there; the 5
        // ms sleep lets background threads move on.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Null means "not called yet", so a callback given null waits out the 10 s and fails.
     */
    public static <T> T await(AtomicReference<T> result) {
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** A callback that keeps what it is given. */
    public static <T> Callback<T> into(AtomicReference<T> result) {
        return result::set;
    }

    public static Activity activity() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static PlatformServer server() throws Exception {
        PlatformServer server = PlatformServer.start();
        // Clears what earlier tests left, so received() and files start empty.
        server.reset();
        return server;
    }

    /** Makes the call with a callback and returns what the callback is given. */
    public static <T> T call(Consumer<Callback<T>> call) {
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(into(result));
        return await(result);
    }

    /** init then login, as a game does; returns the platform's user. */
    public static HpUserInfo initAndLogin(Activity activity) {
        ResultInit init = call(cb -> HonorSDK.api().init(activity, cb));
        // Fails with the init message here instead of letting login time out.
        if (!init.success()) {
            throw new AssertionError("init failed: " + init.getMessage());
        }
        return call(cb -> HonorSDK.api().login(activity, cb));
    }
}
