/*
 * Tests appLibsService on parameter node files copied under the sysroot that ParameterNodes.copy
 * returns. The cases are password set, check and clear; reading back written nodes; refusing to
 * recreate a deleted node; and switching Ethernet through a published stub service.
 */
package com.rentalor.aexapplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentalor.stubs.EthernetServiceStub;
import com.rentalor.stubs.ParameterNodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppLibsServiceTest {
    private File sysroot;
    private appLibsService service;

    @Before
    public void setUp() throws Exception {
        sysroot = ParameterNodes.copy();
        service = new appLibsService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void passwordIsSetVerifiedAndCleared() {
        assertFalse(service.has_pass());
        // set_pass returns 32, and get_pass gives 32 upper-case hex digits rather than the plain
        // password.
        assertEquals(32, service.set_pass("1234"));
        assertEquals("81DC9BDB52D04DC20036DBD8313ED055", service.get_pass());
        assertTrue(service.has_pass());
        assertTrue(service.verify_pass("1234"));
        assertFalse(service.verify_pass("4321"));
        service.clear_pass();
        assertFalse(service.has_pass());
        assertFalse(service.verify_pass("1234"));
    }

    @Test
    public void nodesReadBackWhatWasWritten() {
        // 0x30 and 0x01 are the values held in the copied flag nodes.
        assertEquals(0x30, service.get_flag0());
        assertEquals(0x01, service.get_flag1());
        service.setUserInfo("{\"k\":\"v\"}");
        assertEquals("{\"k\":\"v\"}", service.getUserInfo());
        service.setBd_Uart("/dev/ttyS1");
        assertEquals("/dev/ttyS1", service.getBd_Uart());
    }

    @Test
    public void missingNodeIsNeitherReadNorMade() {
        File password = new File(sysroot, appLibsService.AEX_PARAMETERS_PASSWORD);
        assertTrue(password.delete());
        assertFalse(service.has_pass());
        // A negative result means the write failed, and the deleted node must not reappear as a
        // new file.
        assertTrue(service.set_pass("1234") < 0);
        assertFalse(password.exists());
    }

    @Test
    public void lanStartAndStopSwitchEthernet() {
        // publish registers the stub as the Ethernet system service, and LanStart and LanStop must
        // flip its enabled field.
        EthernetServiceStub ethernet = EthernetServiceStub.publish();
        service.LanStart();
        assertTrue(ethernet.enabled);
        service.LanStop();
        assertFalse(ethernet.enabled);
    }
}
