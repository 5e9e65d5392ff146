/*
 * Coordinates in-app self-updates. It fetches a JSON manifest of at most 4096 bytes over HTTPS and
 * downloads the APK to a .part file in the cache directory. It then checks the file's SHA-256,
 * package name, version code and signer digests against the installed app, and commits it through
 * a PackageInstaller session. handleMethodCall is the entry point for channel calls: it validates
 * arguments and queues work on a single-thread executor, and results go back to the main thread
 * through a Handler. install and startPendingInstall refuse to start while the volatile installing
 * flag is set; finishStatus or cancelUpdate clear it. A finished download can be parked in
 * pendingInstall and committed later by startPendingInstall.
 */
package unnamed;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import lu.garranix.app.update.UpdateInstallReceiver;
import lu.garranix.app.update.UpdateJobService;

import org.json.JSONObject;

/**
 * Gère le téléchargement, la vérification et l'installation des mises à jour Garranix.
 *
 * Flux :
 *   1. Récupère le VersionInfo depuis le manifeste JSON
 *   2. Télécharge l'APK dans un fichier .part
 *   3. Vérifie le SHA-256
 *   4. Vérifie que l'APK est bien Garranix (même package, même signataire)
 *   5. Installe via PackageInstaller
 */
public final class UpdateManager {

    private static final String PREFS = "garranix_mises_a_jour";
    private static final String PREF_ADRESSE = "adresse_version_json";
    private static final String PREF_AUTOMATIC = "automatiques";
    /**
     * Upper bound of 200,000,000 bytes. It applies to the manifest's size, the size argument of
     * install, the server's declared length, the running download count and a cached APK's length.
     */
    private static final long TAILLE_MAX = 200_000_000L;

    private static final int JOB_ID = 5718348;
    /**
     * 21,600,000 ms is six hours between background runs, and FLEX_MS is a one-hour flex window at
     * the end of each period. configureBackground compares a pending job's interval with this
     * value to decide whether to reschedule it.
     */
    private static final long INTERVAL_MS = 21600000L;
    private static final long FLEX_MS = 3600000L;

    public static volatile UpdateManager instance;

    public static final Companion Companion = new Companion();

    /**
     * One UpdateManager per process, built once on the application context.
     */
    public static final class Companion {
        /**
         * Double-checked locking. The volatile read avoids the lock once the instance exists, and
         * the second read under the lock stops two threads from each building a manager. The
         * application context is stored so the singleton does not hold an Activity.
         */
        public final UpdateManager getInstance(final Context context) {
            UpdateManager manager = instance;
            if (manager == null) {
                synchronized (this) {
                    manager = instance;
                    if (manager == null) {
                        manager = new UpdateManager(context.getApplicationContext());
                        instance = manager;
                    }
                }
            }
            return manager;
        }
    }

    public static final UrlUtils urlValidator = new UrlUtils(14, false);
    /**
     * Only lowercase hex is accepted, so every caller lowercases the hash before matching.
     */
    public static final Regex sha256Pattern = new Regex("^[0-9a-f]{64}$");
    /**
     * Accepts two to four dot-separated groups of one to three digits. For example, "1.2.3"
     * passes, while "1" and "1.2.3.4.5" fail.
     */
    public static final Regex versionPattern = new Regex("^[0-9]{1,3}(\\.[0-9]{1,3}){1,3}$");
    public static final Regex apkFilePattern = new Regex("^walux-([0-9]+)\\.(apk|part)$");

    /**
     * Dispatches each channel call by method name and answers through result exactly once per
     * call. Unknown names get notImplemented.
     */
    public static void handleMethodCall(final UpdateManager manager, final MethodCall call, final MethodChannel.Result result) {
        switch (call.method) {
            case "canInstall":
                // Before Android O there is no per-app install permission, so the answer is always
                // true there.
                result.success(Build.VERSION.SDK_INT < Build.VERSION_CODES.O || manager.context.getPackageManager().canRequestPackageInstalls());
                break;

            case "openInstallPermission": {
                final Context context = manager.context;

                boolean opened = false;
                // Below O no settings screen is opened and false is returned. From O on, the
                // result is false only if starting the activity throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final Intent intent = new Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + context.getPackageName())
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    boolean failed = false;
                    try {
                        context.startActivity(intent);
                    } catch (Throwable t) {
                        failed = true;
                    }
                    opened = !failed;
                }
                result.success(opened);
                break;
            }

            case "installNow":
                result.success(manager.startPendingInstall(true));
                break;

            case "continueInstall": {
                final Intent pending = manager.continueIntent;
                boolean started = false;

                if (pending != null) {
                    boolean failed = false;
                    try {
                        // A copy of the stored intent is launched with NEW_TASK because the
                        // context is the application context, not an Activity.
                        manager.context.startActivity(new Intent(pending).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Throwable t) {
                        failed = true;
                    }

                    started = !failed;
                    if (started) {
                        // The intent is cleared only after a successful launch, so a failed
                        // attempt can be retried with the same intent.
                        manager.continueIntent = null;
                    }
                }
                result.success(started);
                break;
            }

            case "cleanup":
                // Cleanup is skipped while an update is running, so files in use are not removed.
                // The call still answers null either way.
                if (!manager.installing) {
                    manager.executor.execute(new UpdateTask(manager, 3));
                }
                result.success(null);
                break;

            case "configureBackground": {
                final String address = (String) call.argument("manifestUrl");
                final Boolean enabledArgument = (Boolean) call.argument("enabled");
                boolean enabled = enabledArgument != null ? enabledArgument : false;
                final Context context = manager.context;

                // Background checks stay enabled only when the flag is true and the manifest
                // address passes validation. When disabled, the stored address is replaced by
                // null.
                enabled = enabled && address != null && UrlUtils.isValid(address);

                manager.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean(PREF_AUTOMATIC, enabled)
                        .putString(PREF_ADRESSE, enabled ? address : null)
                        .apply();

                final JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                if (jobScheduler != null) {
                    // Periodic jobs are only scheduled on Android S and later. Below S any
                    // existing job is cancelled even when enabled is true.
                    if (!enabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        try {
                            jobScheduler.cancel(JOB_ID);
                        } catch (Throwable ignored) {
                            // La tâche n'a pas pu être annulée : rien d'autre à faire.
                        }
                    } else {
                        JobInfo existing;
                        try {
                            existing = jobScheduler.getPendingJob(JOB_ID);
                        } catch (Throwable t) {
                            existing = null;
                        }

                        // Ne replanifie que si la tâche manque ou a un autre intervalle.
                        if (existing == null || existing.getIntervalMillis() != INTERVAL_MS) {
                            final JobInfo job = new JobInfo.Builder(
                                    JOB_ID,
                                    new ComponentName(context, UpdateJobService.class)
                            )
                                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                                    .setRequiresBatteryNotLow(true)
                                    .setPeriodic(INTERVAL_MS, FLEX_MS)
                                    .setPersisted(true)
                                    .build();

                            try {
                                jobScheduler.schedule(job);
                            } catch (Throwable ignored) {
                                // La planification a échoué : rien d'autre à faire.
                            }
                        }
                    }
                }
                result.success(null);
                break;
            }

            case "install": {
                final String address = (String) call.argument("url");
                final String hash = (String) call.argument("sha256");
                final Number versionCodeArgument = (Number) call.argument("versionCode");
                // A missing versionCode leaves code null, which makes the call answer false. A
                // missing size becomes 0, which prepareUpdate treats as unknown when choosing the
                // progress total.
                final Long code = versionCodeArgument != null ? versionCodeArgument.longValue() : null;
                final Number sizeArgument = (Number) call.argument("size");
                final long size = sizeArgument != null ? sizeArgument.longValue() : 0L;
                final Boolean automaticArgument = (Boolean) call.argument("automatic");
                boolean automatic = automaticArgument != null ? automaticArgument : false;

                boolean accepted = false;

                if (address != null && hash != null && code != null) {
                    final String sha = hash.toLowerCase(Locale.ROOT);
                    // Every condition must hold. For example, with version 41 installed,
                    // versionCode 42 and size 0 pass, but versionCode 41 or a size of 250,000,000
                    // is refused.
                    final boolean ready = !manager.installing &&
                            UrlUtils.isValid(address) &&
                            sha256Pattern.matches(sha) &&
                            code > manager.getInstalledVersionCode() &&
                            size >= 0L && size <= TAILLE_MAX;

                    accepted = ready;
                    if (ready) {
                        // State is reset on the calling thread before queuing, so a second install
                        // call made while the task waits in the executor already sees installing
                        // set and is refused.
                        manager.installing = true;
                        manager.cancelable = false;
                        manager.cancelRequested.set(false);
                        manager.continueIntent = null;
                        manager.executor.execute(new InstallTask(manager, code, address, sha, size, automatic));
                    }
                }
                result.success(accepted);
                break;
            }

            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Returns the SHA-256 of each signing certificate as a joined hex string, gathered into a set.
     * From P on, multi-signer packages use the current content signers, while single-signer
     * packages use the full certificate history so rotated keys are included. A missing
     * SigningInfo gives an empty set, and null entries are skipped.
     */
    public static Set getSignerHashes(final PackageInfo packageInfo) throws IOException, NoSuchAlgorithmException {
        Signature[] signatures = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final SigningInfo signing = packageInfo.signingInfo;
            if (signing == null) {
                return SetsKt.emptySet();
            }
            signatures = signing.hasMultipleSigners() ? signing.getApkContentsSigners() : signing.getSigningCertificateHistory();
        } else {
            signatures = packageInfo.signatures;
        }

        if (signatures == null) {
            signatures = new Signature[0];
        }

        final List signers = new ArrayList();
        for (Signature signature : signatures) {
            if (signature != null) {
                signers.add(signature);
            }
        }

        final List hashes = new ArrayList(signers.size());
        for (Object object : signers) {
            final Signature signature = (Signature) object;
            final byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            hashes.add(ArraysKt.joinToString(digest, "", "", "", -1, "...", new HexFormatter(0)));
        }
        return CollectionsKt.toSet(hashes);
    }

    /**
     * Returns null for any missing, mistyped or out-of-range field and for any exception thrown
     * while parsing. The JSON number types are checked directly, so a versionCode written as 42.0
     * is rejected.
     */
    public static VersionInfo parseVersionJson(final String body, final String expectedHost) {
        try {
            final JSONObject json = new JSONObject(body);

            final Object rawVersionCode = json.opt("versionCode");
            long versionCode = 0L;

            if (rawVersionCode instanceof Integer) {
                versionCode = ((Number) rawVersionCode).intValue();
            } else if (rawVersionCode instanceof Long) {
                versionCode = ((Number) rawVersionCode).longValue();
            } else {
                return null;
            }
            // The version code must be between 1 and Integer.MAX_VALUE inclusive.
            if (versionCode <= 0L || versionCode > Integer.MAX_VALUE) {
                return null;
            }

            final Object rawVersionName = json.opt("versionName");
            final String versionName = rawVersionName instanceof String ? (String) rawVersionName : null;
            if (versionName == null) {
                return null;
            }

            final String version = StringsKt.trim(versionName).toString();
            if (version == null || !versionPattern.matches(version)) {
                return null;
            }

            final Object rawSha256 = json.opt("sha256");
            final String sha256 = rawSha256 instanceof String ? (String) rawSha256 : null;
            if (sha256 == null) {
                return null;
            }

            final String trimmedSha = StringsKt.trim(sha256).toString();
            if (trimmedSha == null) {
                return null;
            }

            final String hash = trimmedSha.toLowerCase(Locale.ROOT);
            if (!sha256Pattern.matches(hash)) {
                return null;
            }

            final Object rawSize = json.opt("taille");
            long size = 0L;

            // taille is optional: absent or JSON null leaves size at 0. A present value that is
            // not an integer rejects the whole manifest.
            if (rawSize != null && !rawSize.equals(JSONObject.NULL)) {
                if (rawSize instanceof Integer) {
                    size = ((Number) rawSize).intValue();
                } else if (rawSize instanceof Long) {
                    size = ((Number) rawSize).longValue();
                } else {
                    return null;
                }
            }
            if (size < 0L || size > TAILLE_MAX) {
                return null;
            }

            final Object rawUrl = json.opt("apk");
            final String url = rawUrl instanceof String ? (String) rawUrl : null;
            if (url == null) {
                return null;
            }

            final String apkUrl = StringsKt.trim(url).toString();
            if (apkUrl == null || !UrlUtils.isValid(apkUrl)) {
                return null;
            }

            // An APK URL without a host makes toLowerCase throw. The catch below turns that into a
            // null result.
            final String host = new URI(apkUrl).getHost();
            final String hostname = host.toLowerCase(Locale.ROOT);

            // L'APK doit être servi par le même hôte que le manifeste.
            if (!hostname.equals(expectedHost)) {
                return null;
            }

            // The values are stored as checked: the hash is trimmed and lowercased and the URL is
            // trimmed.
            return new VersionInfo(versionCode, apkUrl, hash, size);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Streams the file through a single digest in 64 KiB chunks, so large APKs are never held in
     * memory. The loop ends when read returns -1.
     */
    public static String sha256File(final File file) throws IOException, NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");

        try (final FileInputStream input = new FileInputStream(file)) {
            final byte[] buffer = new byte[65536];
            int count;

            while ((count = input.read(buffer)) >= 0) {
                digest.update(buffer, 0, count);
            }
        }
        return ArraysKt.joinToString(digest.digest(), "", "", "", -1, "...", new HexFormatter(1));
    }

    public final Context context;
    public final Handler mainHandler;
    public final ExecutorService executor;
    /**
     * downloadTo polls this flag between reads, but only honours it while cancelable is true.
     */
    public final AtomicBoolean cancelRequested;
    public final UpdateTask deferredTask;

    /**
     * Guards against overlapping updates. It is set by install and startPendingInstall, and
     * cleared by finishStatus for any status except "installing" and by cancelUpdate.
     */
    public volatile boolean installing;
    public UpdateListener listener;
    /**
     * The verified APK and its version, set when prepareUpdate returns "ready". prepareUpdate
     * clears it before a fresh download and before an immediate install.
     */
    public volatile PendingInstall pendingInstall;
    public volatile boolean installBlocked;
    public volatile boolean cancelable;

    /**
     * The intent relaunched by continueInstall. It is cleared after a successful launch, by
     * install and by cancelUpdate.
     */
    public Intent continueIntent;

    public UpdateManager(final Context context) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // A single worker thread runs queued update tasks one at a time in submission order.
        this.executor = Executors.newSingleThreadExecutor();
        this.cancelRequested = new AtomicBoolean(false);
        this.deferredTask = new UpdateTask(this, 2);
    }

    /**
     * True only on Android S and later, and only when all of these hold: the app may request
     * package installs, it holds UPDATE_PACKAGES_WITHOUT_USER_ACTION, and its install source names
     * itself as installer. From Android 14 the update owner must also be unset or itself. Any
     * failed lookup gives false.
     */
    public final boolean canUpdateSilently() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            final Context context = this.context;

            // This check always passes once the S check above holds, since S is later than O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!context.getPackageManager().canRequestPackageInstalls()) {
                    return false;
                }
            }

            if (context.checkSelfPermission("android.permission.UPDATE_PACKAGES_WITHOUT_USER_ACTION") == PackageManager.PERMISSION_GRANTED) {
                InstallSourceInfo info;
                try {
                    info = context.getPackageManager().getInstallSourceInfo(context.getPackageName());
                } catch (Throwable t) {
                    info = null;
                }

                if (info != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        final String owner = info.getUpdateOwnerPackageName();
                        if (owner != null && !owner.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                    return Objects.equals(info.getInstallingPackageName(), context.getPackageName());
                }
            }
        }
        return false;
    }

    /**
     * Returns false when nothing is pending or an update is running. Without force, a set
     * installBlocked also refuses. installNow passes force as true to bypass it.
     */
    public final boolean startPendingInstall(final boolean force) {
        final PendingInstall install = pendingInstall;

        if (install == null || installing) {
            return false;
        }
        if (!force && installBlocked) {
            return false;
        }
        // The flag is set before queuing so a concurrent call sees the update as running.
        installing = true;
        executor.execute(new StatusTask(1, this, install));
        return true;
    }

    /**
     * Streams the whole file into a new install session, fsyncs it and commits it. The result is
     * reported by a broadcast to UpdateInstallReceiver.
     */
    public final void installApk(final File file) throws IOException {
        final Context context = this.context;
        final PackageInstaller installer = context.getPackageManager().getPackageInstaller();

        final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(context.getPackageName());
        params.setSize(file.length());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From S on, the session asks to skip the user confirmation. canUpdateSilently decides
            // whether prepareUpdate expects this to succeed.
            params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
        }
        final int sessionId = installer.createSession(params);

        try {
            try (final PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (final OutputStream output = session.openWrite("garranix.apk", 0L, file.length())) {
                    try (final FileInputStream input = new FileInputStream(file)) {
                        ByteStreamsKt.copyTo(input, output, ConstantsKt.DEFAULT_BUFFER_SIZE);
                    }
                    // fsync runs before the stream closes so the bytes are persisted before
                    // commit.
                    session.fsync(output);
                }
                final Intent intent = new Intent(context, UpdateInstallReceiver.class)
                        .setAction("lu.garranix.app.action.RESULTAT_MISE_A_JOUR")
                        .setPackage(context.getPackageName());

                // The session id is the request code, so each session gets its own PendingIntent
                // instead of sharing one. From S the intent must be mutable because the installer
                // adds its status extras to it.
                final PendingIntent resultIntent = PendingIntent.getBroadcast(
                        context,
                        sessionId,
                        intent,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                                : PendingIntent.FLAG_UPDATE_CURRENT
                );

                session.commit(resultIntent.getIntentSender());
            }
        } catch (final Exception e) {
            try {
                installer.abandonSession(sessionId);
            } catch (Throwable ignored) {
                // La session est abandonnée au mieux ; l'erreur d'origine est relancée.
            }
            throw e;
        }
    }

    /**
     * Copies in 64 KiB chunks and reports the cumulative byte count after each write. The output
     * is left as written when the method stops early, and the caller deletes it.
     */
    public final DownloadResult downloadTo(final InputStream input, final File file, final DownloadProgress progress) throws IOException {
        final byte[] buffer = new byte[65536];
        long total = 0L;
        int count;

        try (final FileOutputStream output = new FileOutputStream(file)) {
            while (true) {
                // A cancellation request is checked before every read, but only takes effect while
                // cancelable is true.
                if (cancelable && cancelRequested.get()) {
                    return DownloadResult.STOPPED;
                }
                count = input.read(buffer);
                if (count < 0) {
                    break;
                }
                total += count;
                // The limit is checked before writing, so the chunk that crosses it is never
                // written. For example, 199,990,000 bytes plus a 65,536-byte read gives
                // 200,055,536, which returns TOO_LARGE.
                if (total > TAILLE_MAX) {
                    return DownloadResult.TOO_LARGE;
                }
                output.write(buffer, 0, count);
                progress.report(total);
            }
        }
        return DownloadResult.DONE;
    }

    /**
     * Deletes every entry in the update directory except the given file. Passing null deletes them
     * all, and a missing directory is ignored.
     */
    public final void deleteOldFiles(final File exception) {
        final File[] files = getUpdateDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (!Objects.equals(file, exception)) file.delete();
            }
        }
    }

    /**
     * This returns one of "download", "tooLarge", "checksum", "notGarranix", "ready" or "installing".
     */
    public final String prepareUpdate(
            final String address,
            final String expectedSha,
            final long expectedCode,
            final long expectedSize,
            final boolean automatic
    ) throws IOException, NoSuchAlgorithmException {
        // The APK is named by version code, so a file left by an earlier call for the same version
        // can be reused when its length and hash still match.
        final File finalFile = new File(getUpdateDir(), "garranix-" + expectedCode + ".apk");
        final File parent = finalFile.getParentFile();
        if (parent != null) parent.mkdirs();

        final boolean cached = finalFile.isFile() && finalFile.length() > 0L &&
                finalFile.length() <= TAILLE_MAX &&
                sha256File(finalFile).equals(expectedSha);

        // Before a fresh download, any parked install and all older files are dropped, so stale
        // .part and .apk files do not pile up.
        if (!cached) {
            pendingInstall = null;
            deleteOldFiles(null);

            final File partFile = new File(getUpdateDir(), "garranix-" + expectedCode + ".part");
            String stopped = null;
            HttpsURLConnection connection = null;

            try {
                final URLConnection openConnection = new URL(address).openConnection();

                if (!(openConnection instanceof HttpsURLConnection)) {
                    connection = null;
                } else {
                    connection = (HttpsURLConnection) openConnection;
                }

                if (connection == null) {
                    stopped = "download";
                } else {
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setUseCaches(false);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("User-Agent", "Garranix-Android/" + getInstalledVersionCode());
                    connection.setRequestProperty("Cache-Control", "no-cache");

                    // Redirects are followed, but the final URL must still use https and the
                    // response must be 200. Otherwise the download is treated as failed.
                    if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK ||
                            !Objects.equals(connection.getURL().getProtocol(), "https")
                    ) {
                        stopped = "download";
                    } else {
                        final long declaredSize = connection.getContentLengthLong();
                        final long total;

                        // The caller's size, when positive, is the progress total; otherwise the
                        // server's length is used, which may be -1 when unknown. Only a declared
                        // length above the limit is refused up front.
                        if (expectedSize > 0L) {
                            total = expectedSize;
                        } else {
                            total = declaredSize;
                        }
                        if (declaredSize > TAILLE_MAX) {
                            stopped = "tooLarge";
                        } else {
                            final Ref.IntRef previousReport = new Ref.IntRef();
                            previousReport.element = -1;

                            final DownloadResult result;
                            try (final InputStream input = connection.getInputStream()) {
                                result = downloadTo(
                                        input,
                                        partFile,
                                        new DownloadProgress(total, previousReport, this)
                                );
                            }

                            switch (result) {
                                case TOO_LARGE:
                                    stopped = "tooLarge";
                                    break;

                                case DONE:
                                    break;

                                case STOPPED: {
                                    stopped = "download";
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                stopped = "download";
            } finally {
                if (connection != null) connection.disconnect();
            }

            if (stopped != null) {
                partFile.delete();
                return stopped;
            }
            // The .part file only becomes the .apk after a complete download. The hash is then
            // checked on the renamed file.
            if (!partFile.renameTo(finalFile)) {
                partFile.delete();
                return "download";
            }
            if (!sha256File(finalFile).equals(expectedSha)) {
                // The .apk is left in place here. finishStatus deletes it for this and every other
                // status except "installing" and "ready".
                return "checksum";
            }
        }
        final int archiveFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                PackageManager.GET_SIGNING_CERTIFICATES :
                PackageManager.GET_SIGNATURES;

        PackageInfo garranix;
        try {
            final PackageManager pm = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                garranix = pm.getPackageArchiveInfo(
                        finalFile.getPath(),
                        PackageManager.PackageInfoFlags.of(archiveFlags)
                );
            } else {
                garranix = pm.getPackageArchiveInfo(finalFile.getPath(), archiveFlags);
            }
        } catch (Throwable t) {
            garranix = null;
        }

        boolean garranixVersion = false;
        if (garranix != null && Objects.equals(garranix.packageName, context.getPackageName())) {
            long versionCode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = garranix.getLongVersionCode();
            } else {
                versionCode = garranix.versionCode;
            }
            // The archive must carry this app's package name, exactly the expected version code,
            // and a version newer than the installed one.
            garranixVersion = versionCode == expectedCode && versionCode > getInstalledVersionCode();
        }
        if (!garranixVersion) {
            return "notGarranix";
        }
        final int signingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                PackageManager.GET_SIGNING_CERTIFICATES :
                PackageManager.GET_SIGNATURES;

        final PackageInfo installed = getOwnPackageInfo(signingFlags);
        boolean trusted = true;

        // Every signer digest of the archive must appear among the installed app's digests. The
        // comparison is made only when the installed package info is found and both sets are
        // non-empty.
        if (installed != null) {
            final Set archiveHashes = getSignerHashes(garranix);
            final Set installedHashes = getSignerHashes(installed);
            if (!archiveHashes.isEmpty() && !installedHashes.isEmpty()) {
                trusted = true;
                for (Object hash : archiveHashes) {
                    if (!installedHashes.contains(hash)) {
                        trusted = false;
                        break;
                    }
                }
            }
        }
        if (!trusted) {
            return "notGarranix";
        }
        // An automatic update that can install silently is parked as "ready" instead of being
        // committed when installBlocked is set or cancelable is false. Every other case commits
        // immediately.
        if (automatic && canUpdateSilently()) {
            if (installBlocked || !cancelable) {
                pendingInstall = new PendingInstall(finalFile, expectedCode);
                return "ready";
            }
        }
        pendingInstall = null;
        installApk(finalFile);
        return "installing";
    }

    /**
     * Returns null for an invalid address, a non-HTTPS connection, a non-200 response, an
     * oversized body or any exception while fetching. A URISyntaxException from parsing the
     * address is thrown before the connection opens.
     */
    public final VersionInfo fetchVersionInfo(final String address) throws URISyntaxException {
        if (!UrlUtils.isValid(address)) {
            return null;
        }
        final String host = new URI(address).getHost();
        // The manifest host is lowercased here so parseVersionJson can require the APK to be
        // served by the same host.
        final String hostname = host.toLowerCase(Locale.ROOT);

        HttpsURLConnection https = null;

        try {
            final URLConnection openConnection = new URL(address).openConnection();

            if (!(openConnection instanceof HttpsURLConnection)) {
                https = null;
            } else {
                https = (HttpsURLConnection) openConnection;
            }

            if (https == null) return null;

            https.setRequestMethod("GET");
            https.setConnectTimeout(15000);
            https.setReadTimeout(30000);
            https.setUseCaches(false);
            https.setInstanceFollowRedirects(true);
            https.setRequestProperty("User-Agent", "Garranix-Android/" + getInstalledVersionCode());
            https.setRequestProperty("Cache-Control", "no-cache");

            if (https.getResponseCode() != HttpsURLConnection.HTTP_OK ||
                    !Objects.equals(https.getURL().getProtocol(), "https")) return null;

            // Le manifeste est limité à 4096 octets.
            final byte[] bytes;
            try (final InputStream input = https.getInputStream()) {
                final byte[] buffer = new byte[4097];
                int total = 0;
                int count;

                // The loop reads until 4097 bytes are buffered or the stream ends. A 4096-byte
                // body gets one more read that returns -1 and is accepted. A 5000-byte body stops
                // at 4097 bytes and is rejected below.
                while (total <= 4096 && (count = input.read(buffer, total, 4097 - total)) >= 0) {
                    total += count;
                }
                if (total > 4096) {
                    bytes = null;
                } else {
                    bytes = Arrays.copyOf(buffer, total);
                }
            }

            if (bytes == null) {
                return null;
            }
            return parseVersionJson(new String(bytes, StandardCharsets.UTF_8), hostname);
        } catch (Exception e) {
            return null;
        } finally {
            if (https != null) {
                https.disconnect();
            }
        }
    }

    /**
     * For example, status "checksum" for version 42 deletes garranix-42.apk and clears installing.
     * "ready" keeps the file and posts UpdateTask with mode 0 on the main thread. "installing"
     * keeps both the file and the flag.
     */
    public final void finishStatus(final long version, final String status) {
        if (!status.equals("installing") && !status.equals("ready")) {
            new File(getUpdateDir(), "garranix-" + version + ".apk").delete();
        }
        if (!status.equals("installing")) {
            installing = false;
        }
        if (status.equals("ready")) {
            mainHandler.post(new UpdateTask(this, 0));
        }
    }

    /**
     * Returns 0 when the app's own package info cannot be read, so any positive version code
     * counts as newer.
     */
    public final long getInstalledVersionCode() {
        final PackageInfo packageInfo = getOwnPackageInfo(0);

        if (packageInfo != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return packageInfo.getLongVersionCode();
            }
            return packageInfo.versionCode;
        }
        return 0L;
    }

    /**
     * A new File is returned on each call, and the directory is not created here. prepareUpdate
     * creates it before downloading.
     */
    public final File getUpdateDir() {
        return new File(context.getCacheDir(), "mises-a-jour");
    }

    /**
     * From Android 13 the PackageInfoFlags overload is used. Any failure yields null.
     */
    public final PackageInfo getOwnPackageInfo(final int flags) {
        final Context context = this.context;
        PackageInfo result;

        try {
            final PackageManager packageManager = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result = packageManager.getPackageInfo(
                        context.getPackageName(),
                        PackageManager.PackageInfoFlags.of(flags)
                );
            } else {
                result = packageManager.getPackageInfo(context.getPackageName(), flags);
            }
        } catch (Throwable t) {
            result = null;
        }

        return result;
    }

    /**
     * Always clears the stored continue intent and the installing flag. Unless finished is true,
     * it also queues UpdateTask with mode 1 and then posts "cancelled" or "install" depending on
     * cancelled.
     */
    public final void cancelUpdate(final boolean finished, final boolean cancelled) {
        continueIntent = null;
        installing = false;
        if (finished) {
            return;
        }
        executor.execute(new UpdateTask(this, 1));

        if (cancelled) {
            postStatus("cancelled");
        } else {
            postStatus("install");
        }
    }

    /**
     * The status is delivered through a StatusTask posted to the main thread's Handler.
     */
    public final void postStatus(final String status) {
        final StatusTask task = new StatusTask(0, this, status);
        mainHandler.post(task);
    }
}
