package com.weldanor.chiesi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldanor.chiesi.entity.User;
import com.weldanor.chiesi.utils.MyService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.apache.commons.codec.binary.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.BackendServer;

/**
 * Shared by the screen tests: starts the backend replacement (a fresh one per test, on the port that
 * ApiHelper's setting names), plays the host's part where a test needs it, and waits for replies
 * by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected BackendServer server;
    protected MyApplication app;

    @Before
    public void startServer() throws Exception {
        if (System.getProperty("chiesi.server") == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("chiesi.server", "http://127.0.0.1:" + free.getLocalPort());
            }
        }
        String base = System.getProperty("chiesi.server");
        server = BackendServer.start(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)));
        app = (MyApplication) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The host binds MyService for HomeActivity.LoginChatServer.
        MyService service = Robolectric.setupService(MyService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MyService.class), service.onBind(null));
    }

    @After
    public void stopServer() {
        app.getVolleyQueue().stop();
        server.stop();
    }

    /** Runs the step with the backend down, waits for its request to fail, then restarts the backend. */
    protected void whileDown(Runnable step) throws IOException {
        AtomicInteger failed = new AtomicInteger();
        // Only the step's own requests count: one the screen sent before may finish meanwhile.
        int before = app.getVolleyQueue().getSequenceNumber();
        RequestQueue.RequestFinishedListener<Object> listener = request -> {
            if (request.getSequence() > before) failed.incrementAndGet();
        };
        app.getVolleyQueue().addRequestFinishedListener(listener);
        int port = server.port();
        server.stop();
        step.run();
        waitUntil(() -> failed.get() > 0);
        app.getVolleyQueue().removeRequestFinishedListener(listener);
        server = BackendServer.start(port);
    }

    /** Idles the main looper until the condition holds, failing after 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs a seeded user in as LoginActivity leaves it (null name: the visitor). */
    protected User signIn(String name) throws Exception {
        User user = new User();
        user.setId(-1);
        if (name != null) {
            Map<String, Object> seeded = server.userByName(name);
            user.setId((Integer) seeded.get("id"));
            user.setName(name);
            user.setTrueName((String) seeded.get("trueName"));
            user.setMobile((String) seeded.get("mobile"));
            user.setHasCode((Integer) seeded.get("hasCode"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(user);
        app.getSharedPreferences("base64", 0).edit()
                .putString("user", new String(Base64.encodeBase64(bytes.toByteArray()))).commit();
        app.setUser(user);
        return user;
    }

    protected static <T extends Activity> T start(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return start(screen, intent);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The next activity the screen started, or null. */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The screen's list rows as its adapter binds them (header views left out). */
    protected static ListAdapter rows(PullToRefreshListView list) {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Row i as the list binds it. */
    protected static View row(PullToRefreshListView list, int i) {
        return rows(list).getView(i, null, list.getRefreshableView());
    }

    protected static void waitRows(PullToRefreshListView list, int count) {
        waitUntil(() -> rows(list) != null && rows(list).getCount() == count);
    }

    /** The screen's paged list (listview, or listviews on the search screens). */
    protected static PullToRefreshListView list(Activity screen) {
        View list = screen.findViewById(R.id.listview);
        return list(screen.getWindow().getDecorView(), list != null ? R.id.listview : R.id.listviews);
    }

    protected static PullToRefreshListView list(View root, int id) {
        return (PullToRefreshListView) root.findViewById(id);
    }

    protected static String rowText(PullToRefreshListView list, int i) {
        return shown(row(list, i));
    }

    /** The texts of the list's header views. */
    protected static String header(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < view.getHeaderViewsCount(); i++) {
            out.append(shown(view.getAdapter().getView(i, null, view)));
        }
        return out.toString();
    }

    /** Pulls the list up (next page) or down (page 1) as PullToRefresh calls its listener. */
    @SuppressWarnings("unchecked")
    protected static void pull(Object screen, PullToRefreshListView list, boolean up) {
        OnRefreshListener2<ListView> listener = (OnRefreshListener2<ListView>) screen;
        if (up) listener.onPullUpToRefresh(list);
        else listener.onPullDownToRefresh(list);
    }

    /** Every text shown under the view, for checks of what the user sees. */
    protected static String shown(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(shown(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
