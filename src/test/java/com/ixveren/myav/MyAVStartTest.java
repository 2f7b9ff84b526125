package com.ixveren.myav;

import android.view.View;

import com.ixveren.myav_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MyAVStartTest {

    @Test
    public void firstStartShowsTheBlankProfile() throws Exception {
        MyAV activity = AppStart.start();
        assertEquals(999, MyAV.currentLayout);
        View settings = activity.findViewById(R.id.main).findViewWithTag("SETTINGS-ADV");
        assertNotNull("the blank profile's settings button", settings);
    }
}
