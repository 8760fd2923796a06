/*
 * Robolectric tests that drive the serial device drivers against a named pipe in a temporary
 * folder, so bytes a driver writes come back on its next read. Before each test, setUp creates the
 * pipe, and port() wraps its path in the JSON arguments the drivers take under
 * appDeviceDriver.PORT_ADDRESS. The tests check opening and closing, raw and hex transfer, read
 * timeouts, a serial plugin object shared by every driver subclass, device names, event forwarding
 * to a listening Context and onExecute action dispatch. Printer, Keypad and CardReader are bare
 * subclasses that make the abstract drivers constructible.
 */
package com.rentalor.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.rentalor.aexapplibs.appLibsDevices;
import com.rentalor.plugins.OnBackCall;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceDriverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context ctx;
    private String fifo;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Runs the system mkfifo binary and requires exit code 0, so every test fails in setup if
        // the pipe can't be made.
        fifo = new File(tmp.getRoot(), "ttyS1").getPath();
        assertEquals(0, new ProcessBuilder("mkfifo", fifo).inheritIO().start().waitFor());
    }

    private JSONObject port(String path) throws Exception {
        return new JSONObject().put(appDeviceDriver.PORT_ADDRESS, path);
    }

    @Test
    public void idReaderReadsBackWhatItWrote() throws Exception {
        aexddIdreader reader = new aexddIdreader(ctx, port(fifo));
        assertTrue(reader.Open());
        // Mixed-case hex of three bytes counts as 3 written, and the read returns it uppercased.
        assertEquals(3, reader.WriteDataHex("A1b2C3"));
        assertEquals("A1B2C3", reader.ReciveDataHex(3, 1000));
        byte[] data = {1, 2, 3, 4, 5};
        assertEquals(5, reader.WriteData(data, 5));
        // Asking for 3 of the 5 queued bytes returns exactly those 3, leaving 4 and 5 in the pipe.
        assertArrayEquals(new byte[] {1, 2, 3}, reader.ReciveData(3, 1000));
        // Asking for 10 when only 2 remain returns the 2 once the 100 ms timeout ends, so a short
        // read is not an error.
        assertArrayEquals(new byte[] {4, 5}, reader.ReciveData(10, 100));
        assertTrue(reader.Close());
    }

    @Test
    public void missingPortDoesNotOpenAndSilentPortTimesOut() throws Exception {
        File missing = new File(tmp.getRoot(), "ttyS9");
        // Open on a path that doesn't exist returns false, and the next check shows it creates no
        // file there.
        assertFalse(new aexddIdreader(ctx, port(missing.getPath())).Open());
        assertFalse(missing.exists());

        aexddIdreader reader = new aexddIdreader(ctx, port(fifo));
        assertTrue(reader.Open());
        long start = System.currentTimeMillis();
        // With nothing written, the read returns an empty array only after the whole 200 ms wait.
        assertEquals(0, reader.ReciveData(4, 200).length);
        assertTrue(System.currentTimeMillis() - start >= 200);
        // The hex read reports a timeout as an empty string rather than null.
        assertEquals("", reader.ReciveDataHex(4, 50));
        reader.Close();
    }

    @Test
    public void appDriversShareTheSerialPluginAndTheirNames() throws Exception {
        // Printer gets the port in its constructor, while Keypad and CardReader get it later
        // through SetParams in the loop.
        appDeviceDriver[] drivers = {new Printer(ctx, port(fifo)), new Keypad(ctx), new CardReader(ctx)};
        // Even a freshly built aexddIdreader holds the very same serial object, so all driver
        // types share one instance.
        assertSame(new aexddIdreader(ctx).serial, ((Printer) drivers[0]).serial);
        assertSame(((Printer) drivers[0]).serial, ((Keypad) drivers[1]).serial);
        assertSame(((Printer) drivers[0]).serial, ((CardReader) drivers[2]).serial);
        for (appDeviceDriver driver : drivers) {
            driver.SetParams(port(fifo));
            assertTrue(driver.Open());
            // "55AA" is two bytes, so 2 are written and the same hex is read back.
            assertEquals(2, driver.WriteDataHex("55AA"));
            assertEquals("55AA", driver.ReciveDataHex(2, 1000));
            assertTrue(driver.Close());
        }
        assertEquals("通用打印机", drivers[0].getDeviceName());
        assertEquals("通用密码键盘", drivers[1].getDeviceName());
        // The keypad base class sets mDeviceType; the subclass below never touches it.
        assertEquals(appLibsDevices.AEX_DEVICE_TYPE_PASSWORD_KEYPAD, drivers[1].mDeviceType);
        assertEquals("通用多合一读卡器", drivers[2].getDeviceName());
        // A Printer can look up the NFC reader plugin by name through getPlugin.
        assertTrue(drivers[0].getPlugin("aexddNfcReader").plugin instanceof aexddNfcReader);
    }

    /**
     * A Context that is also an OnBackCall and keeps only the last event code and message it
     * received.
     */
    static class Events extends ContextWrapper implements OnBackCall {
        int code;
        String msg;

        Events(Context base) {
            super(base);
        }

        @Override
        public void onBackCallEvent(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    @Test
    public void eventsReachAContextThatListens() {
        Events events = new Events(ctx);
        appDeviceDriver[] drivers = {new aexddIdreader(events), new aexddNfcReader(events),
                new Printer(events, new JSONObject()), new Keypad(events), new CardReader(events)};
        for (appDeviceDriver driver : drivers) {
            // Clearing the code before each driver makes sure the assertion checks that driver's
            // forwarding, not a value left by the previous one.
            events.code = 0;
            driver.onBackCallEvent(0x21, "card in");
            assertEquals(0x21, events.code);
            assertEquals("card in", events.msg);
        }
        // A plain Context that doesn't listen must take the event without an exception; the test
        // fails only if one is thrown.
        new aexddNfcReader(ctx).onBackCallEvent(0x22, "nobody listens");
    }

    @Test
    public void driverActions() throws Exception {
        Keypad keypad = new Keypad(ctx);
        // The action name "pkReset" dispatches to Keypad.pkReset, and the counter of 1 shows it
        // ran exactly once.
        assertTrue(keypad.onExecute("pkReset", new JSONObject(), "cb").getBoolean("success"));
        assertEquals(1, keypad.resets);
        JSONObject args = new JSONObject();
        // "cutPaper" succeeds on both the NFC reader and the Printer, while "print" on the Printer
        // and "queryCard" on the ID reader report failure.
        assertTrue(new aexddNfcReader(ctx).onExecute("cutPaper", args, "cb").getBoolean("success"));
        assertTrue(new Printer(ctx, args).onExecute("cutPaper", args, "cb").getBoolean("success"));
        assertFalse(new Printer(ctx, args).onExecute("print", args, "cb").getBoolean("success"));
        assertFalse(new aexddIdreader(ctx).onExecute("queryCard", args, "cb").getBoolean("success"));
    }

    // What an app hands in for the abstract drivers.
    static class Printer extends aexddPrinter {
        /**
         * Every method returns a fixed value; the tests rely only on the constructors and the
         * inherited behaviour.
         */
        Printer(Context ctx, JSONObject args) { super(ctx, args); }
        public int print(String data) { return 0; }
        public int printChinese(String data) { return 0; }
        public int reset() { return 0; }
        public int checkStatus() { return 0; }
        public boolean selfTest() { return true; }
        public void setSize(int size) { }
        public void setAlign(int align) { }
        public void ln() { }
        public void ln(int line) { }
        public int cutPaper(int feeds) { return 0; }
        public int printQrcode(String qr) { return 0; }
        public int printBarcode(char cmd, char height, char width) { return 0; }
        public int ReciveDataLoop() { return 0; }
    }

    static class Keypad extends aexddPasswordKeypad {
        /**
         * Counts pkReset calls so driverActions can tell that onExecute reached this method.
         */
        int resets;
        Keypad(Context ctx) { super(ctx); }
        public int pkReadLoop(int timeout) { return 0; }
        public byte[] pkReadPacket(int timeout) { return null; }
        public void pkSendCmd(byte[] data, int timeout) { }
        public void pkSendHexCmd(String data) { }
        public String getStatusStr(int status) { return ""; }
        public boolean selfTest() { return true; }
        public boolean pkReset() { resets++; return true; }
        public String pkGetVersion() { return ""; }
        public int ReciveDataLoop() { return 0; }
    }

    static class CardReader extends aexddPbocReader {
        CardReader(Context ctx) { super(ctx); }
        public byte[] pbocReadPacket(int timeout) { return null; }
        public int pbocReadCardLoop(int timeout) { return 0; }
        public void pbocSendCmd(byte[] data, int timeout) { }
        public void pbocSendHexCmd(String data) { }
        public String getCardStatusString(int status) { return ""; }
        public boolean selfTest() { return true; }
        public String getVersion() { return ""; }
        public int queryStatus() { return 0; }
        public JSONObject getTrackInfo() { return null; }
        public boolean clearTrackInfo() { return true; }
        public int cpuPOR() { return 0; }
        public int cpuReset() { return 0; }
        public int cpuHibernate() { return 0; }
        public byte[] cpuApdu(byte[] apdu) { return null; }
        public int ReciveDataLoop() { return 0; }
    }
}
