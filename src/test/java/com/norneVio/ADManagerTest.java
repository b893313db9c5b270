package com.norneVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ADManagerTest {

    @Test
    public void opensInterstitialThroughThe4399Agent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADManager manager = ADManager.getInstance();
        manager.init(activity, new ADSourceParam("app4399"));

        ADParam plaque = new ADParam(1, ADParam.TYPE_INTERSTITIAL, "pos1");
        manager.openAD(plaque);

        assertEquals(Boolean.TRUE, plaque.getOpenResult());
        assertTrue(manager.getResults().contains("plaque#1 load ok"));
        assertTrue(manager.getResults().contains("plaque#1 show ok"));
    }
}
