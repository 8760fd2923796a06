/*
 * Tests WebviewFragment inside the activity from RentaLorActivityBaseTest.start(). setUp shows it
 * on a local page and takes the javaBridge object it added to the WebView. Tests call bridge
 * methods by reflection as a page script would, then wait for the javascript: URL the fragment
 * loads as its answer. The cases are device info, same-origin navigation, and the callback format
 * for a working plugin, a missing plugin and arguments that aren't JSON. The last two are the
 * device event function and the refresh menu.
 */
package com.rentalor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WebviewFragmentTest {
    private WebviewFragment fragment;
    private ShadowWebView web;
    private Object bridge;

    @Before
    public void setUp() {
        RentaLorActivityBase activity = RentaLorActivityBaseTest.start();
        DummyContent.setContext(activity);
        DummyContent.DummyItem item = new DummyContent.DummyItem("web", "Web", "", WebviewFragment.class,
                "url=http://localhost/index.html", true);
        activity.showFragment(RentaLorActivityBaseTest.CONTAINER, item);
        // The fragment's view exists only after the transaction runs, so the looper is idled
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (WebviewFragment) item.view;
        web = shadowOf((WebView) fragment.getView());
        bridge = web.getJavascriptInterface("javaBridge");
    }

    // Calls the bridge as a page script does: a method marked @JavascriptInterface, by its name.
    private Object script(String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                // The first matching method is invoked and its result returned. When nothing
                // matches, NoSuchMethodException fails the test.
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    // The bridge's work hops through a Handler, a thread and runOnUiThread.
    private String awaitPageCall(String prefix) throws InterruptedException {
        // 500 rounds of idling and 10 ms sleeps wait about five seconds for the answer to be
        // posted back to the main thread. After that the test fails, naming the last URL loaded.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = web.getLastLoadedUrl();
            if (url != null && url.startsWith(prefix))
                return url;
            Thread.sleep(10);
        }
        throw new AssertionError("no page call " + prefix + ", last: " + web.getLastLoadedUrl());
    }

    @Test
    public void loadsItsUrlWithTheBridge() throws Exception {
        assertEquals("http://localhost/index.html", web.getLastLoadedUrl());
        assertNotNull(bridge);
        // The serial field is expected to echo ANDROID_ID, which is set here before the call.
        Settings.Secure.putString(fragment.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        JSONObject info = new JSONObject((String) script("getDeviceInfo"));
        assertEquals("1.1", info.getString("version"));
        assertEquals("a1b2c3", info.getString("serial"));
    }

    @Test
    public void navigationStaysOnThePagesOrigin() {
        WebViewClient client = web.getWebViewClient();
        WebView view = (WebView) fragment.getView();
        assertFalse(client.shouldOverrideUrlLoading(view, "http://localhost/next.html"));
        // false lets the WebView load a URL on the page's own host; true stops a URL on another
        // host.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://other.example/index.html"));
    }

    @Test
    public void executeActionCallsThePageBack() throws Exception {
        script("jbExecuteAction", "aexddNfcReader", "cutPaper", "{}", "cb");
        // The callback is called with false first and then the plugin's result as JSON text.
        assertEquals("javascript:cb(false,{\"success\":true});", awaitPageCall("javascript:cb("));

        script("jbExecuteAction", "noSuchPlugin", "cutPaper", "{}", "cb2");
        String call = awaitPageCall("javascript:cb2(");
        assertTrue(call, call.startsWith("javascript:cb2(false,{\"success\":false,\"message\":"));

        script("jbExecuteAction", "aexddNfcReader", "cutPaper", "not json", "cb3");
        call = awaitPageCall("javascript:cb3(");
        // Arguments that aren't JSON still get a callback, written with bare keys success:false
        // and a message.
        assertTrue(call, call.startsWith("javascript:cb3(false,{success:false,message:"));
    }

    @Test
    public void deviceEventsCallThePagesEventFunction() throws Exception {
        script("setEventFunction", "onEvt");
        shadowOf(Looper.getMainLooper()).idle();
        fragment.onDeviceEvent(0x12, "{\"a\":1}");
        // Event code 0x12 is passed as the quoted hex text '12', after true and before the message
        // JSON.
        assertEquals("javascript:onEvt(true,'12',{\"a\":1});", awaitPageCall("javascript:onEvt("));
    }

    @Test
    public void refreshMenuReloads() {
        RoboMenu menu = new RoboMenu(fragment.getActivity());
        fragment.onCreateOptionsMenu(menu, null);
        assertEquals("刷新", menu.getItem(0).getTitle().toString());
        ((RoboMenuItem) menu.getItem(0)).click();
        // Clicking the refresh item must reload the WebView exactly once.
        assertEquals(1, web.getReloadInvocations());
    }
}
