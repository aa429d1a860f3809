package com.pelsalia.mobileapp.applicationClass;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.Arrays;
import java.util.Comparator;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * Robolectric automatically uses "Test" + the manifest's application class when such a class is on
 * the test classpath (AndroidTestEnvironment.getTestApplicationName).
 *
 * <p>Robolectric 4.18.1 parses the manifest's {@code <provider>}s but does not instantiate them (its
 * AndroidTestEnvironment.installContentProviders flag is false and nothing sets it). Android does so
 * before Application.onCreate(), and PicassoProvider (Picasso.get()) and
 * ProcessLifecycleOwnerInitializer depend on it, so do the same here.
 */
public class TestApplicationClass extends ApplicationClass {

    @Override
    public void onCreate() {
        // Providers go first, because code in Application.onCreate may already reach them, as on a
        // device, where they exist by then.
        installManifestProviders();
        super.onCreate();
    }

    private void installManifestProviders() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA)
                    .providers;
            if (providers == null) {
                return;
            }
            ProviderInfo[] ordered = providers.clone();
            // Higher initOrder goes first, as on Android; equal values keep manifest order because
            // sorting objects is stable.
            Arrays.sort(ordered, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
            for (ProviderInfo info : ordered) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name)
                        .getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info); // calls onCreate()
                // An authority attribute may list several names separated by ';', and all of them
                // are served by this one instance.
                for (String authority : info.authority.split(";")) {
                    ShadowContentResolver.registerProviderInternal(authority, provider);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("cannot install manifest providers", e);
        }
    }
}
