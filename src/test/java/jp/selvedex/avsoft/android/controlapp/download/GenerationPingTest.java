/*
 * Calls the control WebView's WebViewClient.onPageFinished directly, with addresses built from the
 * last loaded URL, and counts how often the AppHost server received the sub-info XML request with
 * its query. A page under a generation folder triggers one fetch, and MemoryController records the
 * query. Another such page on the same day triggers nothing until baseSubXmlDownloadDate is moved
 * back. The second test feeds parseDataVersion XML with no DataVersion, an empty one and a
 * non-numeric one.
 */
package jp.selvedex.avsoft.android.controlapp.download;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.memory.XML.XmlBaseSubInfo;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity.R;
import stubs.AppHost;

/** A page under generation<N>/ fetches the sub-info XML once a day and records the query. */
@RunWith(RobolectricTestRunner.class)
public class GenerationPingTest {
    /**
     * The exact request path with its query; subRequests counts only equal strings, so a request
     * with any other query is not counted.
     */
    private static final String SUB = "/smartphone_app/common/controlapp/ControlApp_BasicSubInfo.xml?c=0&g=1";
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    private long subRequests() {
        return host.server.requests.stream().filter(SUB::equals).count();
    }

    @Test
    public void generationPageRecordsQueryOncePerDay() throws Exception {
        host.start();
        WebView web = host.toControl().findViewById(R.id.webViewWebView);
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        // A page the control page opens in the category's generation1 folder.
        String page = Shadows.shadowOf(web).getLastLoadedUrl().replace("basic/Index.html", "avr/generation1/Home.html");
        MemoryController memory = MemoryController.getInstance();

        client.onPageFinished(web, page);
        host.waitFor("the query recorded", 20000, () -> memory.containsConnectDevice("?c=0&g=1"));
        assertEquals(1, subRequests());

        // The same day: not fetched again.
        client.onPageFinished(web, page);
        // The status is read at once after the call; DOWNLOAD_NOT_RUNNING shows that the same-day
        // page started no sub-info fetch.
        assertEquals(DownloadController.eDownloadStatus.DOWNLOAD_NOT_RUNNING, DownloadController.getInstance().baseSubXmlStatus);

        // The next day the record is cleared and the query fetched again.
        memory.baseSubXmlDownloadDate -= 86400000L;
        client.onPageFinished(web, page);
        // Waits for a second request and for the query to be recorded again after the record was
        // cleared.
        host.waitFor("the query recorded again", 20000, () -> subRequests() == 2 && memory.containsConnectDevice("?c=0&g=1"));

        // An address that ends in the generation number, with no '/' after it: nothing is fetched.
        client.onPageFinished(web, page.replace("generation1/Home.html", "generation2"));
        assertEquals(DownloadController.eDownloadStatus.DOWNLOAD_NOT_RUNNING, DownloadController.getInstance().baseSubXmlStatus);
    }

    @Test
    public void subInfoWithoutUsableVersionGivesMinusOne() {
        for (String xml : new String[] {"<Root/>", "<Root><DataVersion/></Root>", "<Root><DataVersion>x</DataVersion></Root>"}) {
            // The XML text is the assertion message, so a failure names the input that did not
            // give -1.
            assertEquals(xml, -1, XmlBaseSubInfo.parseDataVersion(xml.getBytes()));
        }
    }
}
