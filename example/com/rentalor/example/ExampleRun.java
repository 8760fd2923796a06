/*
 * Drives ExampleActivity under Robolectric and prints each step as it goes. It builds the
 * activity, finds the javaBridge object the page's WebView carries, and calls its methods by
 * reflection the way a page script would. The bridge answers from another thread, so pageCall
 * keeps running the main looper and polls the last URL the WebView loaded until a javascript: call
 * with the expected function name appears. It then opens an aexddIdreader on the port given by the
 * example.port system property, writes bytes, and reads some back. The hex it read is sent as a
 * device event, which is expected to call the page's event function.
 */
package com.rentalor.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.rentalor.devices.aexddIdreader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/**
 * Runs ExampleActivity with Robolectric as its host: calls the page's javaBridge as a
 * page script would, and talks to an ID reader on the serial port named by -Dexample.port.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private ShadowWebView web;

    // What a page script does: javaBridge.name(args...)
    private void script(Object bridge, String name, Object... args) throws Exception {
        // getMethods sees only public methods. A method is invoked only when its name, its
        // argument count and its @JavascriptInterface mark all match, which is what the WebView
        // itself would accept.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    // Waits for the page to be called back: the bridge answers from another thread.
    private String pageCall(String prefix) throws InterruptedException {
        // 500 rounds of idling and 10 ms sleeps wait about five seconds. After that the text "(no
        // answer)" is printed instead of failing the run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = web.getLastLoadedUrl();
            if (url.startsWith(prefix))
                return url;
            Thread.sleep(10);
        }
        return "(no answer)";
    }

    @Test
    public void run() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        web = shadowOf((WebView) activity.page().getView());
        System.out.println("page loaded: " + web.getLastLoadedUrl());

        Object bridge = web.getJavascriptInterface("javaBridge");
        script(bridge, "jbExecuteAction", "aexddNfcReader", "cutPaper", "{}", "onCut");
        System.out.println("bridge answered: " + pageCall("javascript:onCut("));
        // The event function must be named before the reader's event arrives. Idling the main
        // looper lets any work this call posts finish first.
        script(bridge, "setEventFunction", "onDevice");
        shadowOf(Looper.getMainLooper()).idle();

        String port = System.getProperty("example.port");
        aexddIdreader reader = new aexddIdreader(activity, new JSONObject().put(aexddIdreader.PORT_ADDRESS, port));
        boolean open = reader.Open();
        System.out.println("serial port " + port + " open: " + open);
        assertTrue("-Dexample.port must name a serial port or a FIFO (mkfifo)", open);
        System.out.println("bytes written: " + reader.WriteDataHex("AA5501FE"));
        String back = reader.ReciveDataHex(4, 1000);
        System.out.println("bytes read back: " + back);
        // Event code 0x21, with a JSON message carrying the hex just read, is expected to come out
        // as a javascript:onDevice( call on the page.
        reader.onBackCallEvent(0x21, "{\"data\":\"" + back + "\"}");
        System.out.println("page event: " + pageCall("javascript:onDevice("));
        reader.Close();
    }
}
