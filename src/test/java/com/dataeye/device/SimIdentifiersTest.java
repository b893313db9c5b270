package com.dataeye.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SimIdentifiersTest {

    private Application app;
    private ShadowTelephonyManager phone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void answersTheIdsOfADualSimPhone() {
        phone.setDeviceId("861234567890123");
        phone.setDeviceId(0, "861234567890123");
        phone.setDeviceId(1, "861234567890456");
        phone.setSubscriberId("460001234567890");
        phone.setSimOperator("46000");

        assertEquals(new HashSet<>(Arrays.asList("861234567890123", "861234567890456")),
                new HashSet<>(SimIdentifiers.getDeviceIds(app)));
        assertEquals(Collections.singletonList("460001234567890"), SimIdentifiers.getSubscriberIds(app));
        assertEquals("46000", SimIdentifiers.getSimOperator(app));
        assertEquals("zh-cn", SimIdentifiers.getLocaleCode(app));

        // no Qualcomm dual-SIM service here: null, and the failure is logged
        assertNull(SimIdentifiers.getQualcommDoubleSimIds(app, 0));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DataEye_Device")) {
            logged |= item.msg.startsWith("getQualcommDoubleSimNumber");
        }
        assertTrue(logged);
    }

    @Test
    public void dropsRepeatedAndWrongLengthIds() {
        phone.setDeviceId("000000000000000");
        phone.setDeviceId(0, "8612345678");
        phone.setDeviceId(1, "86123456789012345678");
        phone.setSubscriberId("46000123456");

        assertTrue(SimIdentifiers.getDeviceIds(app).isEmpty());
        assertEquals(Collections.singletonList("46000123456"), SimIdentifiers.getSubscriberIds(app));
    }

    @Test
    public void withoutPhoneStatePermissionNoIdIsAnsweredAndNothingThrows() {
        phone.setDeviceId("861234567890123");
        phone.setSubscriberId("460001234567890");
        phone.setReadPhoneStatePermission(false);

        assertTrue(SimIdentifiers.getDeviceIds(app).isEmpty());
        assertTrue(SimIdentifiers.getSubscriberIds(app).isEmpty());
    }

    @Test
    public void localeCodeKeepsTheRegionOnlyForChineseAndPortuguese() {
        String[][] cases = {{"zh-rTW", "zh-tw"}, {"pt-rBR", "pt-br"}, {"pt-rPT", "pt-pt"},
                {"en-rGB", "en"}, {"fr-rCA", "ca"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            assertEquals(c[0], c[1], SimIdentifiers.getLocaleCode(app));
        }
    }
}
