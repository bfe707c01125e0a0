/*
 * Answers whether the dynamic feature module named LibgdxModule is currently installed, using a
 * Play Core SplitInstallManager created when the helper is constructed.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;

public class ModuleHelper implements LifecycleObserver {

    private SplitInstallManager splitInstallManager;

    public ModuleHelper(Context context, Lifecycle lifecycle) {
        lifecycle.addObserver(this);

        initSplitInstallManager(context);
    }

    public boolean isLibgdxModuleInstalled() {
        // The module name is matched exactly, so it must equal the name the module is declared
        // with in the build; the installed set is fetched afresh on each call.
        return splitInstallManager.getInstalledModules().contains("LibgdxModule");
    }

    private void initSplitInstallManager(Context context) {
        splitInstallManager = SplitInstallManagerFactory.create(context);
    }
}
