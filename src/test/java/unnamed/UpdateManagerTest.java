/*
 * Exercises UpdateManager under Robolectric through the same method channel the Dart side uses. A
 * loopback HTTPS server, trusted through a throwaway key store, serves APKs built with aapt and
 * version manifests from the shared served map. Each test starts a fresh MainActivity and manager
 * and swaps the channel's Dart handler so every message sent toward Dart lands in dart. It then
 * uses settle to let executor and main-thread work finish before reading that record. The tests
 * cover direct and automatic installs, background jobs, installer result broadcasts and manifest
 * parsing.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.provider.Settings;

import com.android.internal.pm.parsing.pkg.ParsedPackage;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import lu.garranix.app.MainActivity;
import lu.garranix.app.update.UpdateInstallReceiver;
import lu.garranix.app.update.UpdateJobService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateManagerTest.ArchiveShadow.class)
// The JDK's TLS serves the local HTTPS server; Conscrypt as first provider breaks its start-up.
@ConscryptMode(ConscryptMode.Mode.OFF)
public final class UpdateManagerTest {
    /** Plays the host's archive check: Robolectric cannot collect an APK's certificates, so none are asked for. */
    @Implements(className = "com.android.internal.pm.parsing.PackageParser2", isInAndroidSdk = false)
    public static final class ArchiveShadow {
        @RealObject
        Object parser;

        @Implementation
        protected ParsedPackage parsePackage(File file, int flags, boolean useCaches) {
            // Bit 32 is cleared from the flags before the real parsePackage runs, so the parse
            // asks for no certificates; the file and useCaches pass through unchanged.
            return Shadow.directlyOn(parser, "com.android.internal.pm.parsing.PackageParser2", "parsePackage",
                    ClassParameter.from(File.class, file), ClassParameter.from(int.class, flags & ~32), ClassParameter.from(boolean.class, useCaches));
        }
    }

    static final String PKG = "lu.garranix.app";
    /**
     * Maps request paths to response bodies; tests write it while the server's own thread reads
     * it, which is why it is a concurrent map.
     */
    static final Map<String, byte[]> served = new ConcurrentHashMap<>();
    static HttpsServer server;
    static SSLSocketFactory defaultFactory;
    static File work;
    static String base;

    Application app;
    ActivityController<MainActivity> activity;
    UpdateManager manager;
    /**
     * Holds the arguments of each call the manager makes toward Dart, in order; tests read the
     * last entry as the latest status.
     */
    final List<Object> dart = new ArrayList<>();

    static void run(String... command) throws Exception {
        // Fails the test unless the command exits with 0; the command's output goes to the test's
        // own console.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @BeforeClass
    public static void serve() throws Exception {
        work = Files.createTempDirectory("update").toFile();
        String store = new File(work, "k.p12").getPath();
        run(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-keystore", store, "-storetype", "PKCS12", "-storepass", "secret", "-keypass", "secret");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust store is the same key store, so clients built from this context accept the
        // self-signed certificate.
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Port 0 lets the system pick a free loopback port; base is built from the port actually
        // bound.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = served.get(path);
            // "/huge" declares more than the size limit and sends nothing.
            if (path.equals("/huge")) exchange.sendResponseHeaders(200, 300_000_000L);
            else exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "https://localhost:" + server.getAddress().getPort();
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Every HttpsURLConnection opened afterwards, the manager's downloads included, uses this
        // context; the previous factory is kept so that stop can restore it.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
    }

    /** An unsigned APK made by aapt, served at /name.apk; answers its SHA-256. */
    static String apk(String name, String pkg, int code) throws Exception {
        File dir = new File(work, name);
        dir.mkdirs();
        Files.writeString(new File(dir, "AndroidManifest.xml").toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\" android:versionCode=\"" + code + "\"/>");
        File out = new File(dir, "out.apk");
        // Needs aapt on the path and the framework resources at that location; -f overwrites an
        // earlier out.apk of the same name.
        run("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath());
        served.put("/" + name + ".apk", Files.readAllBytes(out.toPath()));
        // The hash is taken with UpdateManager.sha256File over the same bytes the server will
        // send.
        return UpdateManager.sha256File(out);
    }

    @Before
    public void start() {
        // Clears the singleton so that getInstance builds a manager for this test's application
        // instead of reusing an earlier one.
        UpdateManager.instance = null;
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        manager = UpdateManager.Companion.getInstance(app);
        // Calls from the manager never reach real Dart code; each one only appends its arguments
        // to dart and gets no reply.
        activity.get().channels.get("lu.garranix.app/mises_a_jour").dartSide = new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                dart.add(call.arguments);
            }
        };
    }

    /** A call from the Dart side; answers the result. */
    Object call(String method, Object... pairs) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments come as alternating key and value; an odd count runs past the end of pairs.
        for (int i = 0; i < pairs.length; i += 2) arguments.put((String) pairs[i], pairs[i + 1]);
        // The value "none" stays if the channel gives no answer before call returns; an answer
        // that comes later is lost.
        Object[] answer = {"none"};
        activity.get().channels.get("lu.garranix.app/mises_a_jour").call(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        return answer[0];
    }

    /** Lets the executor and the main thread finish what they were handed. */
    void settle() throws Exception {
        // Each round waits for an empty executor task, then runs what is queued on the main
        // looper. Three rounds cover work that passes from one to the other and back.
        for (int i = 0; i < 3; i++) {
            manager.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    Object install(String path, String sha, int code, boolean automatic) throws Exception {
        Object answer = call("install", "url", base + path, "sha256", sha, "versionCode", code, "size", 0, "automatic", automatic);
        settle();
        return answer;
    }

    void allowSilentUpdates() {
        // Allows package installs, grants the silent-update permission and records the app as its
        // own installer and source.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(app).grantPermissions("android.permission.UPDATE_PACKAGES_WITHOUT_USER_ACTION");
        shadowOf(app.getPackageManager()).setInstallSourceInfo(PKG, PKG, PKG);
    }

    @Test
    public void installDownloadsVerifiesAndInstalls() throws Exception {
        String sha = apk("v2", PKG, 2);
        // The checksum is sent in upper case and still accepted. The finished download reports 100
        // and then installing, and a PackageInstaller session exists.
        assertEquals(true, install("/v2.apk", sha.toUpperCase(), 2, false));
        assertTrue(dart.contains(100));
        assertTrue(dart.contains("installing"));
        assertFalse(app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
    }

    @Test
    public void installRefusesAndReportsFailures() throws Exception {
        String sha = apk("v2", PKG, 2);
        // These five are refused at once with false: a malformed checksum, a requested versionCode
        // of 1, an http URL, a declared size of 200000001, and a call while an install is under
        // way.
        assertEquals(false, install("/v2.apk", "abc", 2, false));
        assertEquals(false, install("/v2.apk", sha, 1, false));
        assertEquals(false, call("install", "url", "http://localhost/v2.apk", "sha256", sha, "versionCode", 2));
        assertEquals(false, call("install", "url", base + "/v2.apk", "sha256", sha, "versionCode", 2, "size", 200_000_001L));
        manager.installing = true;
        assertEquals(false, call("install", "url", base + "/v2.apk", "sha256", sha, "versionCode", 2));
        manager.installing = false;

        // Swapping every copy of the first character for another keeps a well-formed hash that
        // does not match. The call is accepted, the mismatch is reported later as checksum, and
        // nothing is left in the update directory.
        assertEquals(true, install("/v2.apk", sha.replace(sha.charAt(0), sha.charAt(0) == 'a' ? 'b' : 'a'), 2, false));
        assertEquals("checksum", dart.get(dart.size() - 1));
        assertEquals(0, manager.getUpdateDir().list().length);
        install("/other.apk", apk("other", "com.example.other", 2), 2, false);
        assertEquals("notGarranix", dart.get(dart.size() - 1));
        // A versionCode newer than the one requested is reported the same way as a foreign
        // package.
        install("/v3.apk", apk("v3", PKG, 3), 2, false);
        assertEquals("notGarranix", dart.get(dart.size() - 1));
        // /huge declares 300000000 bytes and ends in tooLarge; /missing is absent from served,
        // answers 404 and reports download.
        install("/huge", sha, 2, false);
        assertEquals("tooLarge", dart.get(dart.size() - 1));
        install("/missing", sha, 2, false);
        assertEquals("download", dart.get(dart.size() - 1));
    }

    @Test
    public void automaticInstallWaitsThenInstallNowCleanupAndContinue() throws Exception {
        allowSilentUpdates();
        String sha = apk("v2", PKG, 2);
        File stale = new File(manager.getUpdateDir(), "old.part");
        // With automatic set and silent updates allowed, the download stops at ready instead of
        // installing.
        install("/v2.apk", sha, 2, true);
        assertEquals("ready", dart.get(dart.size() - 1));
        // The stray part file is made only after the download, so cleanup must remove it while
        // keeping the downloaded APK.
        assertTrue(stale.createNewFile());
        assertNull(call("cleanup"));
        settle();
        assertEquals(Arrays.asList("garranix-2.apk"), Arrays.asList(manager.getUpdateDir().list()));

        assertEquals(true, call("installNow"));
        settle();
        assertTrue(dart.contains("installing"));
        assertEquals(false, call("installNow"));

        // continueInstall is false without a stored continueIntent; once one is stored, it starts
        // that intent as an activity.
        assertEquals(false, call("continueInstall"));
        manager.continueIntent = new Intent("confirm");
        assertEquals(true, call("continueInstall"));
        assertEquals("confirm", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(true, call("openInstallPermission"));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void configureBackgroundSchedulesOrCancels() {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        SharedPreferences prefs = app.getSharedPreferences("garranix_mises_a_jour", 0);
        call("configureBackground", "manifestUrl", base + "/version.json", "enabled", true);
        JobInfo job = jobs.getPendingJob(5718348);
        // A 6-hour period (21600000 ms) with a 1-hour flex, persisted and waiting for a battery
        // that is not low.
        assertEquals(21600000L, job.getIntervalMillis());
        assertEquals(3600000L, job.getFlexMillis());
        assertTrue(job.isPersisted() && job.isRequireBatteryNotLow());
        assertEquals(base + "/version.json", prefs.getString("adresse_version_json", null));
        // An http manifest URL turns background updates off: the job is cancelled, automatiques
        // becomes false and the stored URL is removed.
        call("configureBackground", "manifestUrl", "http://localhost/version.json", "enabled", true);
        assertNull(jobs.getPendingJob(5718348));
        assertFalse(prefs.getBoolean("automatiques", true));
        assertNull(prefs.getString("adresse_version_json", null));
    }

    @Test
    public void jobServiceInstallsNewerVersionOrAsksForReschedule() throws Exception {
        allowSilentUpdates();
        String sha = apk("v2", PKG, 2);
        served.put("/version.json", ("{\"versionCode\":2,\"versionName\":\"1.1\",\"sha256\":\"" + sha
                + "\",\"apk\":\"" + base + "/v2.apk\"}").getBytes());
        call("configureBackground", "manifestUrl", base + "/version.json", "enabled", true);
        activity.stop();
        JobParameters params = new JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null);
        UpdateJobService service = Robolectric.buildService(UpdateJobService.class).create().get();
        // A stop that comes while the check waits in the queue stops the download, with no reschedule.
        CountDownLatch queued = new CountDownLatch(1);
        // This task blocks on the latch so that the job's check waits behind it in the queue.
        manager.executor.execute(() -> { try { queued.await(); } catch (InterruptedException e) { } });
        assertTrue(service.onStartJob(params));
        assertTrue(service.onStopJob(params));
        queued.countDown();
        settle();
        // The stopped check reports download, and the job ends without asking to be rescheduled.
        assertEquals("download", dart.get(dart.size() - 1));
        assertTrue(shadowOf(service).getIsJobFinished() && !shadowOf(service).getIsRescheduleNeeded());

        service = Robolectric.buildService(UpdateJobService.class).create().get();
        // A fresh service with the same parameters downloads version 2 named by the manifest and
        // installs it.
        assertTrue(service.onStartJob(params));
        settle();
        assertTrue(dart.contains("installing"));
        assertTrue(shadowOf(service).getIsJobFinished() && !shadowOf(service).getIsRescheduleNeeded());

        call("configureBackground", "manifestUrl", base + "/missing.json", "enabled", true);
        service = Robolectric.buildService(UpdateJobService.class).create().get();
        assertTrue(service.onStartJob(params));
        settle();
        // A manifest that answers 404 makes the job ask to be rescheduled.
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
    }

    void receive(int status, Intent confirmation) {
        // The broadcast carries an installer status and, for confirmations, the intent to start;
        // idling the main looper delivers it before receive returns.
        app.sendBroadcast(new Intent(app, UpdateInstallReceiver.class).setAction("lu.garranix.app.action.RESULTAT_MISE_A_JOUR")
                .putExtra(PackageInstaller.EXTRA_STATUS, status).putExtra(Intent.EXTRA_INTENT, confirmation));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receiverHandlesEachResult() throws Exception {
        Intent confirm = new Intent("confirm");
        manager.installing = true;
        // While the activity is shown, a confirmation request starts the installer's intent
        // directly.
        receive(PackageInstaller.STATUS_PENDING_USER_ACTION, confirm);
        assertEquals("confirm", shadowOf(app).getNextStartedActivity().getAction());
        activity.stop();
        // With the activity stopped, the same request goes to Dart as confirmation, ends the
        // running install and keeps the intent for continueInstall.
        receive(PackageInstaller.STATUS_PENDING_USER_ACTION, confirm);
        assertEquals("confirmation", dart.get(dart.size() - 1));
        assertFalse(manager.installing);
        assertEquals("confirm", manager.continueIntent.getAction());
        receive(PackageInstaller.STATUS_SUCCESS, null);
        assertNull(manager.continueIntent);
        // Success clears the stored intent and sends nothing to Dart, so dart still holds only the
        // confirmation.
        assertEquals(1, dart.size());
        receive(PackageInstaller.STATUS_FAILURE_ABORTED, null);
        assertEquals("cancelled", dart.get(dart.size() - 1));
        manager.getUpdateDir().mkdirs();
        assertTrue(new File(manager.getUpdateDir(), "garranix-2.apk").createNewFile());
        // A failure reports install and empties the update directory, which is read only after
        // settle.
        receive(PackageInstaller.STATUS_FAILURE, null);
        settle();
        assertEquals("install", dart.get(dart.size() - 1));
        assertEquals(0, manager.getUpdateDir().list().length);
    }

    @Test
    public void parserRejectsBadManifests() {
        String sha = "ab".repeat(32);
        // Spaces around versionName, an upper-case checksum and a host differing in case from the
        // expected one are accepted. The checksum comes back in lower case, and taille is read
        // into mandatory.
        String good = "{\"versionCode\":7,\"versionName\":\" 1.2.3 \",\"sha256\":\"" + sha.toUpperCase() + "\",\"taille\":10,\"apk\":\"https://Host.example/a.apk\"}";
        VersionInfo info = UpdateManager.parseVersionJson(good, "host.example");
        assertEquals(7, info.versionCode);
        assertEquals(sha, info.checksum);
        assertEquals(10, info.mandatory);
        // Each pair is a text swap that breaks one rule: a quoted versionCode, a versionCode of 0,
        // a versionName of 1.x, a checksum one digit short, a negative or over-limit taille, an
        // http link, another host and a top-level array.
        for (String[] change : new String[][] {{"7", "\"7\""}, {"7", "0"}, {"1.2.3", "1.x"}, {"\"AB", "\"A"},
                {"10", "-1"}, {"10", "200000001"}, {"https", "http"}, {"Host", "other"}, {"{", "["}}) {
            assertNull(change[1], UpdateManager.parseVersionJson(good.replace(change[0], change[1]), "host.example"));
        }
    }
}
