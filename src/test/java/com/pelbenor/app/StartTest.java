package com.pelbenor.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void homeShowsAfterConsent() {
        giveConsent();
        Activity activity = startMain(null).get();
        System.out.println(texts(activity));
        assertTrue(texts(activity).contains("Home"));
    }
}
