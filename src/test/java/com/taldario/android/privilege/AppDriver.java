package com.taldario.android.privilege;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.backend.Backend;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared by the tests and the start: the backend replacement, the looper, and acting on screens as a user. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts the backend replacement on the port of the app's own server URL string. */
    public static Backend server() throws Exception {
        return Backend.start(RuntimeEnvironment.getApplication().getString(R.string.server_url));
    }

    /** Runs the main looper until it and the app's AsyncTasks have been quiet for a while. */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            boolean busy = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && !busy ? quiet + 1 : 0;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An account row in the backend's users table (a phone only when given), as registering leaves it. */
    public static java.util.Map<String, String> user(String name, String password, String phone, String gold) throws Exception {
        java.util.Map<String, String> u = new java.util.LinkedHashMap<>();
        u.put("userid", server().state.newId());
        u.put("username", name);
        u.put("password", password);
        u.put("nickname", name);
        if (phone != null) u.put("phone", phone);
        u.put("gold", gold);
        server().state.rows("users").add(u);
        return u;
    }

    /** No location handler, fix or located city, as in a fresh process (statics outlive a test in this JVM). */
    public static void noFix() throws Exception {
        Field handler = LocationHandler.class.getDeclaredField("handler");
        handler.setAccessible(true);
        handler.set(null, null);
        LocationHandler.lastLocation = LocationHandler.staticLastKnowLocation = null;
        LocationHandler.locationcityid = 0;
    }

    /** A fresh process on a device standing at the given point: no location handler, fix or located city yet. */
    public static void locate(double longitude, double latitude) throws Exception {
        noFix();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(longitude);
        here.setLatitude(latitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** Starts the app from its launcher as on a first run, picks 上海, and returns the home screen. */
    public static Activity home() throws Exception {
        launch(com.taldario.android.privilege.activity.LogoActivity.class, new Intent());
        click(follow(), "上海");
        return follow();
    }

    /** Registers a new account through the app's UserManager, which leaves the app signed in as it. */
    public static void signUp(Activity a, String name, String password) throws InterruptedException {
        com.taldario.android.util.UserManager.getInstance()
                .userReg(a, false, false, name, "", password, null, name, null, (uid, m) -> { });
        settle();
    }

    /** Registers a new account by phone, with the code that get_code would have sent: an account that can buy. */
    public static void signUpByPhone(Activity a, String phone, String password) throws Exception {
        java.util.Map<String, String> code = new java.util.LinkedHashMap<>();
        code.put("phone", phone);
        code.put("code", "246810");
        server().state.rows("codes").add(code);
        com.taldario.android.util.UserManager.getInstance()
                .userReg(a, true, false, phone, "", password, "246810", phone, null, (uid, m) -> { });
        settle();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) throws InterruptedException {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        settle();
        layout(c.get());
        return c.get();
    }

    /** Launches the next activity that the app starts, as the system would, or returns null when none comes. */
    @SuppressWarnings("unchecked")
    public static Activity follow() throws Exception {
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) { // the app may start it from a timer or a callback
            settle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || next.getComponent() == null) return null;
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(type, next);
    }

    public static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The texts of the shown text views, in screen order. */
    public static List<String> texts(Activity a) {
        layout(a);
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out, null);
        return out;
    }

    /** Clicks the shown view whose text is the given one, through its nearest clickable parent. */
    public static boolean click(Activity a, String text) throws InterruptedException {
        layout(a);
        return click(a.getWindow().getDecorView(), text);
    }

    /** Clicks the item with the given text in the latest popup window (a quick action grid). */
    public static boolean clickInPopup(String text) throws InterruptedException {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && click(popup.getContentView(), text);
    }

    private static boolean click(View root, String text) throws InterruptedException {
        List<View> found = new ArrayList<>();
        collect(root, new ArrayList<>(), found);
        for (View v : found) {
            if (!text.equals(((TextView) v).getText().toString())) continue;
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.hasOnClickListeners()) {
                    p.performClick();
                    settle();
                    return true;
                }
            }
        }
        return false;
    }

    private static void collect(View v, List<String> texts, List<View> views) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
            if (views != null) views.add(v);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts, views);
    }

    public static void screenshot(Activity a, String path) throws Exception {
        layout(a);
        Bitmap bm = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        a.getWindow().getDecorView().draw(new Canvas(bm));
        try (FileOutputStream o = new FileOutputStream(path)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
