package com.belvora.chemoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.SplashActivity;
import com.belvora.chemoo.util.http.CookieUtils;
import com.belvora.chemoo.util.http.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import android.widget.EditText;

import com.belvora.chemoo.ui.user.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Stack;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Starts the app as the Android host would, against the backend stand-in, and idles its main looper. */
public final class AppRunner {

    private AppRunner() {
    }

    /** Runs the main looper (where network callbacks arrive) until the condition holds or ms pass (three times
     *  that, as a busy two-core machine answers slower). */
    public static boolean idleUntil(BooleanSupplier condition, long ms) {
        // The deadline is 3 * ms, e.g. 10000 gives 30 seconds.
        long end = System.currentTimeMillis() + 3 * ms;
        while (true) {
            // Runs everything posted to the main looper so far before checking. The sleep then
            // gives request threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The activity that the given one started, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // A timeout is not an error here. The check below fails with the last toast shown, which
        // usually tells why.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent
                    + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launcher -> MainActivity of a fresh install (no one logged in), with the backend stand-in running. */
    public static MainActivity start() {
        return next(launch(), MainActivity.class);
    }

    /** The launcher's SplashActivity on a fresh install: no one logged in, nothing saved, no <sdcard>/CheMaHe. */
    public static SplashActivity launch() {
        device();
        Backend.start();
        CookieUtils.clear();
        // Deleting goes depth-first because File.delete does not remove a folder that still has
        // files. A missing folder lists null and is left as it is.
        delete(new File(Constants.BASE_CACHE));
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Logs in on LoginActivity as a user would; the app goes on through Splash (extra "1" = 666) to MainActivity. */
    public static MainActivity login(String phone, String password) {
        device();
        Backend.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        SplashActivity splash = next(login, SplashActivity.class);
        if (splash.getIntent().getIntExtra("1", 0) != 666) {
            throw new AssertionError("Splash started without the after-login extra");
        }
        return next(splash, MainActivity.class);
    }

    /** The page at the URL, as a browser would fetch it from the stand-in server. */
    public static String page(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError("cannot load " + url, e);
        }
    }

    /** The backend stand-in, started and holding just its seed, once no earlier start's request can reach it. */
    public static void freshBackend() {
        endEarlierRun();
        Backend.start();
        Backend.reset();
    }

    /** What a device gives an installed app before it starts: its folder /data/data/<package> (RegionDBUtil copies
     *  region.db there), and a new process, where nothing of an earlier start runs. */
    private static void device() {
        endEarlierRun();
        // mkdirs does nothing when the folder already exists.
        new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName()).mkdirs();
    }

    /** Screens of an earlier start (or test: they share this JVM) stay alive and their requests go on. Those are
     *  cancelled and waited for, their late answers run now and what those open is dropped, so that none of them
     *  answers into the new start, nor reaches its fresh backend with an old token (401 logs the new user out).
     *  A cancelled request can leave its pooled connection shut down or never given back, so the new start gets
     *  a new HttpUtil, with its own client and pool, as a new process would. */
    private static void endEarlierRun() {
        try {
            // The private field is read directly because calling getInstance would make the
            // instance this check looks for.
            Field made = HttpUtil.class.getDeclaredField("instance");
            made.setAccessible(true);
            if (made.get(null) != null) { // made here before, or by the app's first request
                AsyncHttpClient client = HttpUtil.getInstance().getHttpClient();
                // true interrupts requests that are already running, not just those still queued.
                client.cancelAllRequests(true);
                ThreadPoolExecutor requests = (ThreadPoolExecutor) client.getThreadPool();
                // Each step depends on the one before. First wait until no request thread runs.
                // Then deliver the answers they posted. Then drop the screens those answers
                // started. Only then forget the instance, so the next getInstance builds a new
                // client.
                idleUntil(() -> requests.getActiveCount() == 0, 10000);
                shadowOf(Looper.getMainLooper()).idle();
                shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
                made.set(null, null);
            }
            // HttpUtil is made here, so that its first requests run in RequestContext too. It reads the screen on top,
            // which the new process has not shown yet; without one it sends VersionCode 1, the manifest's, all the same.
            Field screens = ActivityManager.class.getDeclaredField("actStack");
            screens.setAccessible(true);
            Object shown = screens.get(null);
            // The stack's top entry is null, so HttpUtil sees no screen rather than an earlier
            // test's activity.
            Stack<Activity> none = new Stack<>();
            none.push(null);
            screens.set(null, none);
            AsyncHttpClient client;
            try {
                client = HttpUtil.getInstance().getHttpClient();
            } finally {
                // The real stack comes back even if building HttpUtil throws.
                screens.set(null, shown);
            }
            Field context = AsyncHttpClient.class.getDeclaredField("httpContext");
            context.setAccessible(true);
            // Every request of this client now reads and writes through its own thread's context.
            context.set(client, new RequestContext(client.getHttpContext()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** android-async-http runs all requests of its client with one HttpContext, where a request's interceptors can
     *  read the connection that another request has just given back ("Connection has been shut down", about one
     *  request in a thousand when eight run at once on a busy machine). Here each request thread keeps what it sets, over
     *  the client's shared context. */
    private static final class RequestContext implements HttpContext {
        private final ThreadLocal<HttpContext> own;

        RequestContext(HttpContext shared) {
            // A BasicHttpContext with a parent looks up its own attributes first, then the shared
            // ones. Set and remove touch only its own. A pooled thread keeps its context over the
            // requests it runs.
            own = ThreadLocal.withInitial(() -> new BasicHttpContext(shared));
        }

        @Override
        public Object getAttribute(String id) {
            return own.get().getAttribute(id);
        }

        @Override
        public void setAttribute(String id, Object obj) {
            own.get().setAttribute(id, obj);
        }

        @Override
        public Object removeAttribute(String id) {
            return own.get().removeAttribute(id);
        }
    }
}
