/*
 * Runs MainViewModel's startup work under Robolectric: installing the Play Core split modules, and
 * reading the Play Store install referrer once. setUp empties the static set of installed modules
 * and builds a fresh view model on the test Application. The referrer test first runs with no
 * store package, so the lookup fails. It then registers a fake store service whose bound stub
 * counts its calls. That count shows that once a referrer is saved, a later start does not fetch
 * it again.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.lifecycle.LifecycleRegistry;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.privolor.keyboard.theme.TestSupport;
import com.privolor.keyboard.theme.utils.ModuleHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainViewModelStartTest {
    private Application app;
    private MainViewModel vm;
    /**
     * Raised by the bound referrer stub. The last assertion needs it to be exactly 1 after a
     * second start, which shows the saved referrer was not fetched again.
     */
    private int referrerCalls;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the Play Core stand-in keeps installed modules for the whole process
        ReflectionHelpers.<Set<String>>getStaticField(SplitInstallManager.class, "installed").clear();
        vm = new MainViewModel(app);
    }

    // Job 35: start requests LibgdxModule and ResourcesModule; the installed modules are reported.
    @Test
    public void startInstallsModules() {
        assertFalse(vm.hasLibgdxModule() || vm.hasResourcesModule());
        vm.start();
        // The flags are read only after idling, because start's install results arrive after it
        // returns.
        TestSupport.idle(50);
        assertTrue(vm.hasLibgdxModule() && vm.hasResourcesModule());
        // A separate ModuleHelper, whose lifecycle owner returns null, must also see the module,
        // so the install is visible process-wide and not only inside this view model.
        assertTrue(new ModuleHelper(app, new LifecycleRegistry(() -> null)).isLibgdxModuleInstalled());
    }

    /** Makes the Play Store's install referrer service answer with referrer. */
    private void playStore(String referrer) throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 90000000;
        // Installing the store package, adding its referrer service and an intent filter for the
        // bind action makes the service resolvable. setComponentNameAndServiceForBindService then
        // hands the stub below to whatever binds it.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(store);
        ComponentName svc = new ComponentName(store.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        pm.addServiceIfNotPresent(svc);
        pm.addIntentFilterForService(svc, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(svc, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle a(Bundle in) {
                // Counts each referrer query so the test can tell a new fetch from a saved value.
                referrerCalls++;
                Bundle b = new Bundle();
                b.putString("install_referrer", referrer);
                return b;
            }
        });
    }

    // Job 36: without the Play Store the failure is logged and retried next start; then the referrer is saved once.
    @Test
    public void installReferrerReadOnce() throws Exception {
        vm.checkInstallReferrer();
        TestSupport.idle(50);
        // With no store package installed, the view model only logs FEATURE_NOT_SUPPORTED and
        // saves nothing, so the second call below still performs the read.
        assertTrue(TestSupport.logged("MainViewModel", "error code: FEATURE_NOT_SUPPORTED"));
        String ref = "utm_source=google-play&utm_medium=organic&shortName=neon%20wave";
        playStore(ref);
        vm.checkInstallReferrer();
        TestSupport.idle(50);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(ref, sp.getString("install_referrer", null));
        // The query string is split into referrer_<key> entries and URL-decoded, so
        // shortName=neon%20wave is stored as "neon wave".
        assertEquals("organic", sp.getString("referrer_utm_medium", null));
        assertEquals("neon wave", sp.getString("referrer_shortName", null));
        // A new view model uses the same default preferences, so its start finds the saved
        // referrer and referrerCalls stays at 1.
        new MainViewModel(app).start();
        TestSupport.idle(50);
        assertEquals(1, referrerCalls);
    }
}
