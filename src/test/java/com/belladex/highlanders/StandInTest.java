package com.belladex.highlanders;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belladex.highlanders.stub.RestaurantServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/*
* Runs each test against a fresh stand-in server, which the app reaches through Java's proxy setting
* */
public abstract class StandInTest {
    protected RestaurantServer server;

    @Before
    public void startServer() throws Exception {
        server = new RestaurantServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /* lets the main looper run until the condition holds, as answers come in from the loader's threads */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
