/*
 * Helpers the setting tests share to reach screens and read list rows the way a user would, built
 * on AppHost's step, find and screen. serve swaps in another update server by repointing the JVM
 * proxy. toControl and toSettings move from the first start to the control screen and on to
 * Settings. row, tapRow, checked and idle read and press the shown list of the top activity. Each
 * helper that changes the app ends with host.step(), so activities the app started or finished are
 * applied before the caller looks at the screen.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;

import org.robolectric.Shadows;

import jp.selvedex.avsoft.android.controlapp.webview.JSInterface;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity.R;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._WebViewActivity;
import stubs.AppHost;
import stubs.UpdateServer;

/** The ways into the settings screens that the setting tests share, taken as a user takes them. */
final class Flows {
    private Flows() { }

    /** After host.start(): the update server serves the given data root instead (two categories, two regions). */
    static UpdateServer serve(String dataRoot) throws IOException {
        UpdateServer server = new UpdateServer(new File(dataRoot));
        server.start();
        // Overwrites the proxy port that AppHost.start set, so later HTTP requests through the JVM
        // proxy reach this server; calling it before host.start() would let start set the port
        // back. The caller must stop the returned server.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** First start: the detect dialog's Download installs the HTML and opens the control screen. */
    static _WebViewActivity toControl(AppHost host) {
        return (_WebViewActivity) host.toControl();
    }

    /** The control page asks for a screen, as its buttons do through the bridge. */
    static void changeScreen(AppHost host, String screen) {
        WebView web = host.top().findViewById(R.id.webViewWebView);
        ((JSInterface) Shadows.shadowOf(web).getJavascriptInterface("android")).ChangeScreen(screen);
        host.step();
    }

    /** From the control screen to Settings. */
    static _SettingActivity toSettings(AppHost host) {
        changeScreen(host, "Settings");
        return host.waitForScreen(_SettingActivity.class, 5000);
    }

    /** The list row of the top screen that shows the given text. */
    static View row(AppHost host, String text) {
        // Rows are the list's current child views, so only rows laid out on screen can be found; a
        // row scrolled out of view gives the AssertionError below.
        ListView list = list(host.top().getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        // The screen dump in the message shows which rows were there instead.
        throw new AssertionError("no row " + text + " on\n" + host.screen());
    }

    /** Taps the list row that shows the given text. */
    static void tapRow(AppHost host, String text) {
        View row = row(host, text);
        ListView list = (ListView) row.getParent();
        // Position and id come from the list itself, so the activity's item-click listener gets
        // the same arguments a real tap would give.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.step();
    }

    /** No search or connect runs: the list screens' progress layer is hidden. */
    static boolean idle(AppHost host) {
        // Reads the progress layer by its id on the top screen; the list screens share this id, so
        // the helper suits only those screens.
        return !host.top().findViewById(R.id.relativeLayoutSettingPselProgress).isShown();
    }

    /** Whether the row's check mark shows. */
    static boolean checked(AppHost host, String text) {
        View row = row(host, text), mark = row.findViewById(R.id.imageCheckMark);
        // Product rows carry imageCheckMark; region rows have none and carry ImageViewRegion
        // instead, so one helper serves both lists.
        if (mark == null) mark = row.findViewById(R.id.ImageViewRegion); // the region list's mark
        return mark.getVisibility() == View.VISIBLE;
    }

    private static ListView list(View v) {
        // Depth-first search that skips lists not shown, so the first shown list in the view tree
        // wins even if a hidden one comes earlier.
        if (v instanceof ListView && v.isShown()) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
