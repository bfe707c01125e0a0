/*
 * Checks that CrashLogger passes log lines and exceptions to FirebaseCrashlytics. Each line
 * reaches Crashlytics as "priority/tag: message", and the checks read these back from the log
 * through TestSupport.logged. A second test shadows Crashlytics so every call throws. It expects
 * CrashLogger to absorb the failure, write a "log" line under the FabricHelper tag, and let
 * nothing reach Crashlytics.
 */
package com.privolor.keyboard.theme.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privolor.keyboard.theme.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashLoggerTest {

    /** A Crashlytics that fails on every call. */
    @Implements(FirebaseCrashlytics.class)
    public static class FailingCrashlytics {
        /**
         * Replaces the real methods under this test's shadow config, so every log and
         * recordException call throws.
         */
        @Implementation
        protected void log(String message) {
            throw new IllegalStateException("down");
        }

        @Implementation
        protected void recordException(Throwable t) {
            throw new IllegalStateException("down");
        }
    }

    // Job 38: lines (priority/tag: message) and exceptions reach Crashlytics.
    @Test
    public void linesAndExceptionsHandedOver() {
        // The two-argument form comes out with priority 3, the value of Log.DEBUG. Log.WARN is 5,
        // as the second expected line shows.
        CrashLogger.log("Main", "started");
        CrashLogger.log(Log.WARN, "Ads", "no fill");
        CrashLogger.logException(new IllegalStateException("boom"));
        assertTrue(TestSupport.logged("FirebaseCrashlytics", "log 3/Main: started"));
        assertTrue(TestSupport.logged("FirebaseCrashlytics", "log 5/Ads: no fill"));
        assertTrue(TestSupport.logged("FirebaseCrashlytics", "recordException java.lang.IllegalStateException: boom"));
    }

    // Job 38: a failing Crashlytics is swallowed; the failed line is noted in the log.
    @Test
    @Config(shadows = FailingCrashlytics.class, instrumentedPackages = "com.google.firebase.crashlytics")
    public void failuresSwallowed() {
        CrashLogger.log("Main", "started");
        // Both calls hit the throwing shadow; the test only reaches the asserts if CrashLogger
        // caught the failures.
        CrashLogger.logException(new RuntimeException("boom"));
        assertTrue(TestSupport.logged("FabricHelper", "log"));
        assertFalse(TestSupport.logged("FirebaseCrashlytics", "started"));
    }
}
