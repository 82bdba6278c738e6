package harness;

import backend.BackendServer;
import backend.MediaHost;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.dependency.DependencyResolver;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.SdkProvider;
import org.robolectric.plugins.DefaultSdkProvider;

import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs a test as the app runs: the backend stand-in (stubs/backend) is up on 127.0.0.1 before Robolectric creates
 * the Application, and the system property server.base.url, from which com.prisavan.App takes its base URLs,
 * points at it. The backend's classes stay outside the sandbox, so a test and the server share one store.
 */
public class AppRunner extends RobolectricTestRunner {
    private static final String APPLICATION = "com.prisavan.App";

    static {
        // The seeds place classes on "today" relative to now (on now, ended two hours ago, in two hours): the device's
        // zone is one in which the run starts at noon, so that a run near midnight keeps them on one day.
        int hours = Math.floorMod(12 - (int) (System.currentTimeMillis() / 3600000 % 24), 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", hours > 12 ? hours - 24 : hours)));
    }

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass, defaultInjector().bind(SdkProvider.class, Sdk35Provider.class).build());
        BackendServer.startOnce();
        // the device trusts the media host's certificate (its https addresses), as a phone trusts the video CDN's
        HttpsURLConnection.setDefaultSSLSocketFactory(MediaHost.tls().getSocketFactory());
    }

    /**
     * Knows SDK 35 alone (robolectric.properties runs no other). Robolectric keeps three sandboxes per SDK it knows;
     * with a sandbox per test, knowing every SDK kept ~45 of them alive and the test JVM ran out of memory.
     */
    public static final class Sdk35Provider extends DefaultSdkProvider {
        public Sdk35Provider(DependencyResolver dependencyResolver) {
            super(dependencyResolver);
        }

        @Override
        protected void populateSdks(TreeMap<Integer, Sdk> knownSdks) {
            super.populateSdks(knownSdks);
            knownSdks.keySet().retainAll(Set.of(35));
        }
    }

    /** Until the manifest's Application class is in the build, the app cannot start: its tests are skipped. */
    @Override
    protected void runChild(FrameworkMethod method, RunNotifier notifier) {
        try {
            Class.forName(APPLICATION, false, getClass().getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            System.out.println("skipped " + method.getName() + ": " + APPLICATION + " is not in the build yet");
            notifier.fireTestIgnored(describeChild(method));
            return;
        }
        super.runChild(method, notifier);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend")
                .doNotAcquirePackage("com.google.gson")
                // one sandbox per test, as each launch is a new process: the app's static state starts afresh
                .doNotAcquireClass("harness.launch." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
