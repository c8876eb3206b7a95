package com.dravara.hls.wish;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartJobTest extends JobTest {
    @Test
    public void firstStartGoesThroughGuideToMain() {
        MainActivity main = startApp();
        assertTrue(main.getClass() == MainActivity.class);
        assertTrue(logIn(main, MOBILE, PASSWORD) instanceof MainActivity);
    }
}
