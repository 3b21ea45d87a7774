// The host's part of running the app under Robolectric (stand-in for an Android device and its
// launcher): brings up the update-server and AV-device stand-ins, points the JVM's HTTP proxy at
// the update server, launches the manifest's launcher activity, builds each activity the app
// starts, finishes the ones it finishes, and reads what shows on the screen. Every class of the
// app comes from main.
package stubs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import jp.selvedex.avsoft.android.controlapp.common.BaseActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._BootActivity;

public class AppHost {
    public static final String UDN = "uuid:5f9ec1b3-ed59-00bb-4530-0011223344aa";
    public final UpdateServer server = new UpdateServer(new File("stubs/data/update"));
    public final AvDevice device = new AvDevice("AVR-STANDIN", "Living Room", UDN, 52323, 8102);
    /** The app's activities, bottom first; the last one is on top. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Every activity class the app opened, in order. */
    public final List<Class<?>> opened = new ArrayList<>();
    private String lastShown = "";
    public boolean print;

    public AppHost start() throws Exception {
        org.cybergarage.net.HostInterface.USE_LOOPBACK_ADDR = true;
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*");
        device.start();
        return this;
    }

    public void stop() {
        device.stop();
        server.stop();
    }

    /** Starts the app as the launcher does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), _BootActivity.class.getName());
        opened.add(_BootActivity.class);
        stack.add(Robolectric.buildActivity(_BootActivity.class, intent).setup());
        return step();
    }

    /** A first start as a user makes it: Download on the detect dialog, then the control screen. */
    public Activity toControl() {
        launch();
        waitForDialog(20000);
        click("Download");
        return waitForScreen(jp.selvedex.avsoft.android.controlapp.wrapperActivity._WebViewActivity.class, 30000);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper once, then starts and finishes activities as the app asked. */
    @SuppressWarnings("unchecked")
    public Activity step() {
        ShadowLooper.idleMainLooper();
        Intent next;
        List<Intent> started = new ArrayList<>();
        while (true) {
            // Robolectric hands back the latest start first: open them in the order the app made them.
            while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) started.add(0, next);
            if (started.isEmpty()) break;
            next = started.remove(0);
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                if (below != null && !below.get().isFinishing()) below.pause();
                opened.add(cls);
                stack.add(Robolectric.buildActivity(cls, next).setup());
                if (below != null && !below.get().isFinishing()) below.stop();
                if (print) System.out.println(lastShown = screen());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop) c.pause();
            if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            if (!c.get().isDestroyed()) c.stop().destroy();
            ShadowLooper.idleMainLooper();
        }
        if (print) {
            String shown = screen();
            if (!shown.equals(lastShown)) System.out.println(shown);
            lastShown = shown;
        }
        return top();
    }

    /** Steps the app until the condition holds; fails after the timeout. */
    public Activity waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.getAsBoolean()) return top();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "\n" + screen());
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
    }

    public <T extends Activity> T waitForScreen(Class<T> cls, long millis) {
        return cls.cast(waitFor(cls.getSimpleName(), millis, () -> cls.isInstance(top())));
    }

    public Dialog dialog() {
        Activity a = top();
        if (!(a instanceof BaseActivity) || ((BaseActivity) a).customDialog == null) return null;
        Dialog d = ((BaseActivity) a).customDialog.getDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public Dialog waitForDialog(long millis) {
        waitFor("a dialog", millis, () -> dialog() != null);
        return dialog();
    }

    /** Clicks the view on the top screen or its dialog whose text is the given one. */
    public void click(String text) {
        View v = find(dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text + " on\n" + screen());
        v.performClick();
        step();
    }

    public static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ImageButton && text.contentEquals(String.valueOf(v.getContentDescription()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The top screen as a user sees it: its class, texts and buttons, and the dialog on it. */
    public String screen() {
        Activity a = top();
        if (a == null) return "(no screen)";
        StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + "\n");
        texts(a.getWindow().getDecorView(), sb);
        if (dialog() != null) {
            sb.append("  -- dialog\n");
            texts(dialog().getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof android.widget.Button) sb.append("  [").append(((TextView) v).getText()).append("]\n");
        else if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append("  ").append(((TextView) v).getText()).append("\n");
        else if (v instanceof ImageButton) sb.append("  [").append(v.getContentDescription()).append("]\n");
        else if (v instanceof android.webkit.WebView) sb.append("  (page ").append(((android.webkit.WebView) v).getUrl()).append(")\n");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
