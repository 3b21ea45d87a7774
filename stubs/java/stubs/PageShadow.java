// Stand-in for a device's WebView, part of the host: Robolectric's WebView runs no JavaScript and
// finishes no page load. StartApp and the tests apply it as a shadow.
package stubs;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import jp.selvedex.avsoft.android.controlapp.webview.WebViewActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity.R;

/**
 * Records every URL the app loads, finishes each page load as a WebView would, answers getUrl() with
 * the page that shows, and plays the part of the stand-in Index.html that needs JavaScript:
 * JumpEachHomeScreen() opens Home.html of the directory given to SetTargetDevice; call() makes the
 * page's calls as the WebView does.
 */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
    public static final List<String> urls = new CopyOnWriteArrayList<>();
    @RealObject private WebView real;
    private String page = "", target = "";

    @Implementation
    @Override
    protected void loadUrl(String url) {
        urls.add(url);
        super.loadUrl(url);
        if (url.startsWith("javascript:SetTargetDevice('")) target = url.split("'")[1];
        if (url.equals("javascript:JumpEachHomeScreen()")) url = page.replace("basic/Index.html", target + "/Home.html");
        // Only file URLs load here: any other scheme makes File(URI) throw, and a missing file
        // gets no callbacks, unlike WebView, which fetches other schemes and still calls
        // onPageFinished after a failed load.
        if (url.startsWith("javascript:") || !new File(URI.create(url)).isFile()) return; // a missing page never finishes
        page = url;
        String loaded = url;
        new Handler(Looper.getMainLooper()).post(() -> {
            getWebViewClient().onPageStarted(real, loaded, null);
            getWebViewClient().onPageFinished(real, loaded);
        });
    }

    @Implementation
    @Override
    protected String getUrl() {
        // Before any page has loaded this gives an empty string, unlike WebView, which gives null.
        return page;
    }

    /** Starts the app and goes on as a first start does (detect dialog, Download) to the control screen's Home page. */
    public static WebViewActivity controlScreen(AppHost host) throws Exception {
        host.start();
        WebViewActivity a = (WebViewActivity) host.toControl();
        host.waitFor("the Home page", 10000, () -> a.findViewById(R.id.webViewWebView).getVisibility() == View.VISIBLE);
        return a;
    }

    /** How many URLs the app loaded start with the given text, ignoring case. */
    public static long count(String start) {
        return urls.stream().filter(u -> u.toLowerCase().startsWith(start.toLowerCase())).count();
    }

    /** The page calls window.android.method(args): only annotated methods, on the WebView's bridge thread. */
    public static void call(WebView webView, String method, String... args) throws Throwable {
        Object bridge = Shadows.shadowOf(webView).getJavascriptInterface("android");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        if (m.getAnnotation(JavascriptInterface.class) == null) throw new AssertionError(method + " is closed to the page");
        Throwable[] thrown = new Throwable[1];
        Thread t = new Thread(() -> {
            try { m.invoke(bridge, (Object[]) args); } catch (InvocationTargetException e) { thrown[0] = e.getCause(); } catch (Throwable e) { thrown[0] = e; }
        }, "JavaBridge");
        t.start();
        t.join();
        if (thrown[0] != null) throw thrown[0];
    }
}
