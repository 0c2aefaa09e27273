package org.zalrivan.morningdew;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Android creates the manifest's content providers when the process starts; Robolectric creates
 * the application but not them (robolectric issue 8461), so tests and the launch program create
 * them here, once per test, as the process start would.
 */
public final class AndroidStart {

    private AndroidStart() {
    }

    public static Application providers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Class<? extends ContentProvider> type = Class.forName(provider.name).asSubclass(ContentProvider.class);
            Robolectric.buildContentProvider(type).create(provider);
        }
        return app;
    }
}
