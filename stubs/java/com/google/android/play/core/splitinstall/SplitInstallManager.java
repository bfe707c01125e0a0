// Stand-in for Play Core's SplitInstallManager (no Play Store here): installs succeed at once; state is shared by the whole process.
package com.google.android.play.core.splitinstall;

import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SplitInstallManager {
    private static final Set<String> installed = new HashSet<>();
    private static final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();
    private static int lastSessionId;

    SplitInstallManager() {
    }

    public Set<String> getInstalledModules() {
        synchronized (installed) {
            return new HashSet<>(installed);
        }
    }

    public void registerListener(SplitInstallStateUpdatedListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }
    }

    public void unregisterListener(SplitInstallStateUpdatedListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public Task<Integer> startInstall(SplitInstallRequest request) {
        int sessionId;
        synchronized (installed) {
            // Unknown module names are accepted and count as installed at once, where the real
            // manager fails the request.
            installed.addAll(request.getModuleNames());
            sessionId = ++lastSessionId;
        }
        final SplitInstallSessionState state = new SplitInstallSessionState(sessionId,
                SplitInstallSessionStatus.INSTALLED, 0, request.getModuleNames());
        new Handler(Looper.getMainLooper()).post(() -> {
            List<SplitInstallStateUpdatedListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners);
            }
            // One INSTALLED update, skipping the real manager's pending, downloading and
            // installing states.
            for (SplitInstallStateUpdatedListener l : copy) l.onStateUpdate(state);
        });
        return new Task<>(sessionId, null);
    }
}
