/*
 * Checks appLibsConfig against parameter nodes that are copied fresh before each test. Whether
 * user info loads depends on flag0, and merged properties must be applied, saved and read back.
 */
package com.rentalor.aexapplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rentalor.stubs.ParameterNodes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLibsConfigTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // Resets the node files so each test starts from the same values, whatever an earlier test
        // wrote.
        ParameterNodes.copy();
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void userInfoIsLoadedOnlyWhenFlag0HasItsBits() {
        appLibsConfig config = new appLibsConfig(ctx);
        assertTrue(config.loadFromUserInfo());
        assertEquals("100000", config.propertys.optString("city"));

        // With 0x10 written to flag0, a fresh config must refuse to load user info, whereas the
        // copied value lets it load.
        new appLibsService(ctx).setRentaLorParameter(appLibsService.AEX_PARAMETERS_FLAG0, "0x10");
        assertFalse(new appLibsConfig(ctx).loadFromUserInfo());
    }

    @Test
    public void mergedPropertiesAreAppliedSavedAndLoadedBack() throws Exception {
        appLibsConfig config = new appLibsConfig(ctx);
        config.loadFromUserInfo();
        config.mergeFrom(new JSONObject("{\"volume\":5,\"city\":\"200000\"}"));
        JSONObject applied = new JSONObject("{\"other\":1}");
        // applyTo must add the config's properties and keep the target's own keys. lan is expected
        // to be "on" although it was never merged here.
        config.applyTo(applied);
        assertEquals(5, applied.getInt("volume"));
        assertEquals("200000", applied.getString("city"));
        assertEquals("on", applied.getString("lan"));
        assertEquals(1, applied.getInt("other"));

        assertTrue(config.saveToUserInfo());
        appLibsConfig loaded = new appLibsConfig(ctx);
        assertTrue(loaded.loadFromUserInfo());
        assertEquals(5, loaded.propertys.getInt("volume"));
        assertEquals("200000", loaded.propertys.getString("city"));

        appLibsConfig fromServer = new appLibsConfig(ctx);
        // Even when loading from this URL, the volume saved above is expected.
        fromServer.loadFromServer("http://localhost/config");
        assertEquals(5, fromServer.propertys.getInt("volume"));
    }
}
