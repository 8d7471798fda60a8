/*
 * Runs one of about thirty small jobs as a Runnable, each picked by an integer kind: measurement
 * startup, consent and session-id delivery, service connection handling, ad loading, auth listener
 * callbacks, a serial queue worker and a few UI steps. Every instance carries two untyped slots,
 * payload and target, and each branch of run casts them to the types it expects, so a mismatch
 * between kind and the objects passed in fails with a ClassCastException when the task runs. Kinds
 * with extra logic go to private helper methods; the rest work inline in the switch. Kind 23 is
 * the only kind with changing state: drainQueue writes the running task into payload, and toString
 * reads it together with the queue state.
 */
package app.analytics;

import measurement.AppIdentity;
import measurement.AppInfoLogger;
import measurement.AppMeasurementComponent;
import measurement.AppMeasurementServiceTask;
import measurement.ClientComponent;
import measurement.CollectionToggle;
import measurement.ConfigUtils;
import measurement.ConsentHelper;
import measurement.ConsentSettings;
import measurement.ConsentStatus;
import measurement.ConsentType;
import measurement.DeviceInfo;
import measurement.DmaConsent;
import measurement.EventBatch;
import measurement.EventInterceptorHook;
import measurement.EventStore;
import measurement.FirstOpenStore;
import measurement.FlagKey;
import measurement.InstallReferrerTask;
import measurement.JobScheduling;
import measurement.JobServiceBridge;
import measurement.LogEvents;
import measurement.MeasurementCommand;
import measurement.MeasurementConfig;
import measurement.MeasurementExecutor;
import measurement.MeasurementFlags;
import measurement.MeasurementHelpers;
import measurement.MeasurementLogger;
import measurement.MeasurementManager;
import measurement.MeasurementPreferences;
import measurement.MeasurementRuntime;
import measurement.MeasurementService;
import measurement.MeasurementServiceInterface;
import measurement.MeasurementServices;
import measurement.MeasurementTimer;
import measurement.PrefChangeListener;
import measurement.PrefChangeListenerHolder;
import measurement.ReferrerEvent;
import measurement.ResourcePackages;
import measurement.ScreenEvent;
import measurement.ServiceConnectionHolder;
import measurement.ServiceEventDispatcher;
import measurement.ServiceManager;
import measurement.SessionRecord;
import measurement.TriggerReceiver;
import measurement.UserPropertyUpdate;

import adclient.AdContainerHolder;
import adclient.AdRequestFactory;
import adclient.AdRequestInfo;

import admanager.ManagerAdRequest;
import admanager.ManagerAdView;

import adlogging.AdLog;

import appcore.AppException;
import appcore.AppHandle;

import authflow.AuthUser;
import authflow.VerificationCallbacks;

import authsession.RefreshFailureListener;
import authsession.TokenListener;
import authsession.TokenRefresher;

import authstate.AuthStateObserver;
import authstate.IdTokenObserver;

import connection.ConnectionOutcome;

import display.BackgroundApplier;

import dragging.DragHelper;

import flags.FeatureToggle;

import fonts.TypefaceCallback;

import functions.ValueConsumer;

import holders.ValueHolder;

import interception.DynamiteEventInterceptor;

import lookup.ServiceLocator;

import platform.DeviceTypes;
import platform.PackageInspector;

import receivers.ReceiverRegistrar;

import serial.SerialTaskQueue;

import storage.StringPreference;

import tokens.TokenSnapshot;

import wrapping.Unwrapper;
import wrapping.WrappedHandle;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.common.internal.I;
import com.google.android.gms.internal.ads.zzbta;
import com.google.android.gms.internal.ads.zzdqf;
import com.google.android.gms.internal.measurement.zzbz;
import com.google.android.gms.internal.measurement.zzdq;
import com.google.android.gms.internal.measurement.zzdz;
import com.google.android.gms.internal.measurement.zzgg;
import com.google.android.gms.internal.measurement.zzpf;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.tasks.Task;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.firebase.auth.FirebaseAuth;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

/**
 * Runnable that performs one of several small tasks. {@link #kind} selects the task;
 * {@link #payload} and {@link #target} hold the objects it works on.
 */
public final class MeasurementTask implements Runnable {

    /**
     * Chooses the branch in run and in toString. It is final, so an instance always does the same
     * job. Values 0 to 28 have their own branch, and any other value falls to the default branch,
     * which sets a window background.
     */
    public final int kind;
    /**
     * Holds the object the job works on. For kind 23 this field is overwritten with the task being
     * run and reset to null after each one, so it is not a constructor value for that kind.
     */
    public Object payload;
    /**
     * Holds the second object the job needs, often the owner whose state the job reads or changes.
     */
    public Object target;

    public MeasurementTask(int kind) {
        this.kind = kind;
    }

    /**
     * General form used by kinds whose constructor has no special shape. The caller must pass
     * objects whose types match what the branch for this kind casts them to.
     */
    public MeasurementTask(int kind, Object payload, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /** Same as the three-argument form, with the two objects given in swapped order. */
    public MeasurementTask(int kind, Object target, Object payload, boolean unused) {
        // The boolean is never read; it only makes this overload distinct so callers can pass
        // target before payload.
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /** kind 24 */
    public MeasurementTask(ConfigUtils unused, zzdqf latencyBuilder, Long startTimeMillis) {
        // The start time must come from SystemClock.elapsedRealtime, because recordLatency
        // subtracts it from that clock; any other clock gives a meaningless duration.
        this.kind = 24;
        this.payload = latencyBuilder;
        this.target = startTimeMillis;
    }

    /** kind 4 — {@code payload} is the install-referrer service, {@code target} the receiver. */
    public MeasurementTask(InstallReferrerTask receiver, zzbz referrerService, InstallReferrerTask unused) {
        // The third argument is ignored. Case 4 later reads the receiver's services and
        // packageName through target, so the receiver must not be null.
        this.kind = 4;
        this.payload = referrerService;
        this.target = receiver;
    }

    /** kind 22 — token refresh for the app with the given name. */
    public MeasurementTask(TokenRefresher owner, String appName) {
        // The app name is kept as payload so that refreshToken can look up the matching
        // FirebaseAuth instance when the task runs, not when it is built.
        this.kind = 22;
        this.target = owner;
        I.e(appName);
        this.payload = appName;
    }

    /** kind 23 — worker of a {@link SerialTaskQueue}. */
    public MeasurementTask(SerialTaskQueue queue) {
        // payload starts as null, so toString reports the queue state rather than a running task
        // until drainQueue picks one up.
        this.kind = 23;
        this.target = queue;
    }

    /** kind 28 — settles a swiped view ({@code target} = behavior, {@code payload} = view). */
    public MeasurementTask(SwipeDismissBehavior<?> behavior, View view, boolean unused) {
        // The boolean only keeps this overload apart from the others; continueSettle reposts this
        // same instance on the view, so one object serves every animation frame of a settle.
        this.kind = 28;
        this.target = behavior;
        this.payload = view;
    }

    /**
     * Works out the current session id and sends it to the receiver in payload, or sends null.
     * Null is sent when analytics storage consent is not granted, when the stored session has
     * expired at the current wall-clock time, or when the stored id is 0, so 0 is never reported
     * as a real id.
     */
    private final void sendSessionId() {
        MeasurementManager manager = (MeasurementManager) this.target;
        MeasurementComponent tracker = manager.getSessionTracker();
        Long sessionId;
        if (!tracker.getPreferences().getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
            tracker.getLogger().notice.log("Analytics storage consent denied; will not get session id");
            sessionId = null;
        } else {
            MeasurementPreferences prefs = tracker.getPreferences();
            // Both checks are needed: an unexpired session with id 0 still counts as having no
            // session, and an expired session is dropped even though its id is still stored.
            if (!prefs.isSessionExpired(System.currentTimeMillis()) && prefs.sessionId.get() != 0L) {
                sessionId = prefs.sessionId.get();
            } else {
                sessionId = null;
            }
        }
        MeasurementRuntime runtime = (MeasurementRuntime) manager.runtime;
        zzdq receiver = (zzdq) payload;
        // The long goes through the helper object, which must have finished initializing;
        // otherwise checkInitialized rejects the call before anything is sent.
        if (sessionId != null) {
            MeasurementHelpers utils = runtime.utils;
            MeasurementRuntime.checkInitialized(utils);
            utils.sendLong(receiver, sessionId);
            return;
        }
        // A RemoteException while replying is logged and swallowed, so the receiver may never get
        // an answer in that case.
        try {
            receiver.zza(null);
        } catch (RemoteException e) {
            MeasurementLogger logger = runtime.logger;
            MeasurementRuntime.checkPresent(logger);
            logger.error.log("getSessionId failed with exception", e);
        }
    }

    /**
     * Applies the DMA consent in payload only when its source outranks the stored one; a proposal
     * from a lower-precedence source is logged and dropped. The new value is written to shared
     * preferences before the service is told, so a later read of dma_consent_settings already sees
     * it.
     */
    private final void applyDmaConsent() {
        MeasurementComponent component = (MeasurementManager) this.target;
        MeasurementPreferences prefs = component.getPreferences();
        // The preferences are read and written below, which must happen on the worker thread.
        prefs.checkOnWorkerThread();
        // A missing key reads as null, and whatever DmaConsent.parse returns for null becomes the
        // baseline the proposal is compared against.
        DmaConsent stored = DmaConsent.parse(prefs.getSharedPreferences().getString("dma_consent_settings", null));
        DmaConsent proposed = (DmaConsent) payload;
        int storedSource = stored.source;
        int proposedSource = proposed.source;
        // The comparison order matters: the proposed source is the first argument, the stored one
        // the second.
        if (ConsentSettings.hasPrecedence(proposedSource, storedSource)) {
            SharedPreferences.Editor editor = prefs.getSharedPreferences().edit();
            editor.putString("dma_consent_settings", proposed.serialized);
            // apply writes the change asynchronously; the in-memory SharedPreferences already
            // returns the new value to later reads in this process.
            editor.apply();
            component.getLogger().verbose.log("Setting DMA consent(FE)", proposed);
            MeasurementRuntime runtime = (MeasurementRuntime) component.runtime;
            MeasurementService service = ServiceLocator.measurementService(runtime);
            // A local service, or a remote one whose reported GMS version is at least 241200, gets
            // a MeasurementCommand of type 0 built with the service attached. Only older remote
            // services take the app-info path below.
            if (!service.usesRemoteService() || service.getUtils().getGmsVersion() >= 241200) {
                MeasurementCommand command = new MeasurementCommand(0);
                command.service = service;
                service.runOrQueue(command);
                return;
            }
            // On the older path nothing is sent when the service says it cannot receive, and the
            // consent stays only in the preferences.
            if (service.canSendToService()) {
                SessionRecord record = service.buildAppInfo(false);
                service.runOrQueue(new ServiceEventDispatcher(service, record, 4));
            }
            return;
        }
        // The proposed source is logged so the rejection can be traced to the caller that sent it.
        MeasurementLogger logger = component.getLogger();
        logger.info.log("Lower precedence consent source ignored, proposed source", proposedSource);
    }

    /**
     * Pushes the screen in payload to the bound service binder. Without a binder it only logs an
     * error and drops the update; nothing is queued for a later connection.
     */
    private final void sendCurrentScreen() {
        MeasurementService service = (MeasurementService) this.target;
        MeasurementServiceInterface binder = service.binder;
        if (binder == null) {
            service.getLogger().error.log("Failed to send current screen to service");
            return;
        }
        try {
            ScreenEvent screen = (ScreenEvent) payload;
            // A null screen is sent as id 0 with null name and class, together with the package
            // name, which is the form the binder receives when there is no current screen.
            if (screen == null) {
                binder.setCurrentScreen(0L, null, null, ((MeasurementRuntime) service.runtime).context.getPackageName());
            } else {
                binder.setCurrentScreen(screen.screenId, screen.screenName, screen.screenClass,
                        ((MeasurementRuntime) service.runtime).context.getPackageName());
            }
            // The service is marked active only after a successful call; a RemoteException skips
            // this and is logged instead.
            service.markServiceActive();
        } catch (RemoteException e) {
            service.getLogger().error.log("Failed to send current screen to the service", e);
        }
    }

    /**
     * Ends a job that has finished its upload work by passing the JobParameters in target to the
     * bridge held inside payload's ValueHolder.
     */
    private final void finishJob() {
        Log.v("FA", "AppMeasurementJobService processed last Scion upload request.");
        ((JobServiceBridge) ((ValueHolder) payload).value).finishJob((JobParameters) target);
    }

    /**
     * Adds the runnable in target to the store's pending tasks and runs processPendingTasks
     * straight away, on the store's worker thread.
     */
    private final void queueStoreTask() {
        EventStore store = (EventStore) payload;
        store.ensureInitialized();
        store.getExecutor().checkOnWorkerThread();
        // The list is created lazily on first use, so a store that never receives a task keeps it
        // null.
        if (store.pendingTasks == null) {
            store.pendingTasks = new ArrayList<>();
        }
        store.pendingTasks.add((Runnable) target);
        store.processPendingTasks();
    }

    /**
     * Forwards the AppException in target to the verification callbacks in payload, with no other
     * handling.
     */
    private final void reportVerificationFailure() {
        ((VerificationCallbacks) payload).onVerificationFailed((AppException) target);
    }

    /**
     * Passes the FirebaseAuth instance in target to one auth state observer.
     */
    private final void notifyAuthStateObserver() {
        ((AuthStateObserver) payload).onAuthStateChanged((FirebaseAuth) target);
    }

    /**
     * Passes the FirebaseAuth instance in target to one ID token observer.
     */
    private final void notifyIdTokenObserver() {
        ((IdTokenObserver) payload).onIdTokenChanged((FirebaseAuth) target);
    }

    /**
     * Tells every token listener about the new token snapshot, then every auth state observer
     * about the auth instance, in that order. Iteration over a CopyOnWriteArrayList works on a
     * snapshot, so listeners added or removed during the loop do not affect this pass.
     */
    private final void notifyAuthListeners() {
        FirebaseAuth auth = (FirebaseAuth) payload;
        for (TokenListener listener : (CopyOnWriteArrayList<TokenListener>) auth.c) {
            listener.onTokenChanged((TokenSnapshot) target);
        }
        // Observers run only after all token listeners have been called, so an observer can rely
        // on the token listeners having seen the new snapshot.
        for (AuthStateObserver observer : (CopyOnWriteArrayList<AuthStateObserver>) auth.b) {
            observer.onAuthStateChanged(auth);
        }
    }

    /**
     * Looks up the FirebaseAuth instance for the app named in payload and, if a user is signed in,
     * starts a token refresh and attaches a failure listener that holds this task.
     */
    private final void refreshToken() {
        FirebaseAuth instance = FirebaseAuth.getInstance(AppHandle.forName((String) payload));
        AuthUser user = instance.f;
        // With no signed-in user nothing is started or logged, so the task ends quietly.
        if (user != null) {
            Task task = instance.h(user, true);
            TokenRefresher.logger.log("Token refreshing started");
            task.addOnFailureListener(new RefreshFailureListener(this, 3));
        }
    }

    /**
     * Entry point for kind 23. RuntimeExceptions from queued tasks are caught inside drainQueue,
     * so only an Error gets here.
     */
    private final void runWorker() {
        try {
            drainQueue();
        } catch (Error e) {
            // the worker died; mark the queue idle so a new worker can be started
            synchronized (((SerialTaskQueue) target).queue) {
                ((SerialTaskQueue) target).state = 1;
            }
            // The Error is rethrown after the state has been set to 1 (IDLE) under the queue lock.
            // Without that reset the state would stay at 4 (RUNNING), and drainQueue in a new
            // worker would see a running worker and leave at once.
            throw e;
        }
    }

    /**
     * Records the time since the start value under the key cld_r. For example, a start of 10000 ms
     * read at an elapsedRealtime of 10350 ms records 350.
     */
    private final void recordLatency() {
        long elapsed = SystemClock.elapsedRealtime() - (Long) this.target;
        ConfigUtils.recordLatency((zzdqf) payload, "cld_r", elapsed);
    }

    /**
     * Unwraps the handle in target into a View and adds it to the container held by payload.
     */
    private final void attachView() {
        View view = (View) Unwrapper.unwrap((WrappedHandle) target);
        ((AdContainerHolder) payload).container.addView(view);
    }

    /**
     * The holder's value may be null, in which case the typeface is dropped without error.
     */
    private final void deliverTypeface() {
        TypefaceCallback callback = (TypefaceCallback) ((ValueHolder) payload).value;
        if (callback != null) {
            callback.deliverTypeface((Typeface) target);
        }
    }

    /**
     * Moves the swipe settle forward by one step. While DragHelper reports more settling, this
     * same task is posted for the next animation frame, so the loop stops when settling ends or
     * when the behavior has no helper.
     */
    private final void continueSettle() {
        DragHelper dragHelper = ((SwipeDismissBehavior) target).a;
        if (dragHelper != null && dragHelper.continueSettling()) {
            ((View) payload).postOnAnimation(this);
        }
    }

    /**
     * Runs the job chosen by kind. Each branch returns on its own, and kinds outside 0 to 28 run
     * the default branch.
     */
    @Override
    public final void run() {
        switch (kind) {
            // Sends the ad request built from the context and request info to the loader service.
            // A RemoteException is only logged, so the caller gets no failure signal.
            case 0: {
                AdFetcher loader = (AdFetcher) payload;
                AdRequestInfo request = (AdRequestInfo) target;
                try {
                    loader.loaderService.zzg(AdRequestFactory.create(loader.context, request));
                } catch (RemoteException e) {
                    AdLog.error("Failed to load ad.", e);
                }
                return;
            }
            // Loads the ad through the view's delegate. An IllegalStateException is reported with
            // the tag BaseAdView.loadAd and not rethrown.
            case 1: {
                AdViewBase host = (AdViewBase) payload;
                AdRequestSpec adRequest = (AdRequestSpec) target;
                try {
                    host.delegate.load(adRequest.requestInfo);
                } catch (IllegalStateException e) {
                    zzbta.zza(host.getContext()).zzh(e, "BaseAdView.loadAd");
                }
                return;
            }
            // Same as kind 1 for the manager ad view, reported with its own tag so the two paths
            // can be told apart.
            case 2: {
                ManagerAdView host = (ManagerAdView) payload;
                AdRequestSpec adRequest = (ManagerAdRequest) target;
                try {
                    host.delegate.load(adRequest.requestInfo);
                } catch (IllegalStateException e) {
                    zzbta.zza(host.getContext()).zzh(e, "AdManagerAdView.loadAd");
                }
                return;
            }
            // Prepares the component first. When FeatureToggle is on, the same task is posted to
            // the component's executor and does nothing else here; otherwise the toggle is cleared
            // and run.
            case 3: {
                AppMeasurementComponent runtime = (AppMeasurementComponent) payload;
                runtime.prepare();
                if (FeatureToggle.isEnabled()) {
                    runtime.getExecutor().post(this);
                } else {
                    CollectionToggle toggle = (CollectionToggle) target;
                    // The schedule time is read before it is cleared, so execute runs only if the
                    // toggle had been scheduled (nonzero). A second run of this branch finds 0 and
                    // does nothing.
                    boolean wasOngoing = toggle.scheduledAt != 0L;
                    toggle.scheduledAt = 0L;
                    if (wasOngoing) {
                        toggle.execute();
                    }
                }
                return;
            }
            // Asks the install referrer service for a response for the receiver's package. This
            // must run on the measurement worker thread, which checkOnWorkerThread enforces.
            case 4: {
                InstallReferrerTask receiver = (InstallReferrerTask) target;
                MeasurementServices services = receiver.services;
                MeasurementRuntime runtime = services.runtime;
                MeasurementExecutor executor = runtime.executor;
                MeasurementRuntime.checkPresent(executor);
                executor.checkOnWorkerThread();
                zzbz referrerService = (zzbz) payload;
                MeasurementLogger logger = runtime.logger;
                Bundle bundle = new Bundle();
                bundle.putString("package_name", receiver.packageName);
                try {
                    // A null response and any exception are both only logged; neither stops the
                    // steps that follow.
                    if (referrerService.zza(bundle) == null) {
                        MeasurementRuntime.checkPresent(logger);
                        logger.error.log("Install Referrer Service returned a null response");
                    }
                } catch (Exception e) {
                    MeasurementRuntime.checkPresent(logger);
                    logger.error.log("Exception occurred while retrieving the Install Referrer", e.getMessage());
                }
                executor.checkOnWorkerThread();
                throw new IllegalStateException("Unexpected call on client side");
            }
            // Kind 5 builds the measurement runtime's components in a fixed order on the worker
            // thread, then applies stored and default consent, checks app ids and schedules
            // background work. Later steps read fields set by earlier ones, so the order matters.
            case 5: {
                // Creates and initializes the measurement components in order.
                MeasurementRuntime pipeline = (MeasurementRuntime) target;
                MeasurementExecutor executor = pipeline.executor;
                MeasurementRuntime.checkPresent(executor);
                executor.checkOnWorkerThread();
                // Device info is created and registered before the identity, so it is already in
                // place when the identity and the later components are built.
                DeviceInfo deviceInfo = new DeviceInfo(pipeline);
                deviceInfo.register();
                pipeline.deviceInfo = deviceInfo;
                EventBatch batch = (EventBatch) payload;
                long version = batch.version;
                AppIdentity appIdentity = new AppIdentity(pipeline);
                appIdentity.lastResetTime = 0L;
                appIdentity.userId = null;
                // The dynamite version from the batch is copied into the identity here, before
                // initialize runs, so initialize already sees it.
                appIdentity.dynamiteVersion = version;
                appIdentity.initialize();
                pipeline.identity = appIdentity;
                ServiceManager serviceManager = new ServiceManager(pipeline);
                serviceManager.initialize();
                pipeline.serviceManager = serviceManager;
                MeasurementService measurementService = new MeasurementService(pipeline);
                measurementService.initialize();
                pipeline.measurementService = measurementService;
                MeasurementHelpers utils = pipeline.utils;
                // Each component below follows the same pattern: reject a second initialization,
                // do the work, bump initializedComponentCount, then set initialized. The count is
                // checked against expectedComponentCount later to find components that were
                // skipped.
                if (utils.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                utils.checkOnWorkerThread();
                // A zero random id is redrawn once. If the second draw is also zero, only a
                // warning is logged and zero is stored anyway.
                Random freshRandom = new SecureRandom();
                long random = freshRandom.nextLong();
                if (random == 0L) {
                    random = freshRandom.nextLong();
                    if (random == 0L) {
                        utils.getLogger().warn.log("Utils falling back to Random for random id");
                    }
                }
                utils.randomId.set(random);
                ((MeasurementRuntime) utils.runtime).initializedComponentCount.incrementAndGet();
                utils.initialized = true;
                MeasurementPreferences prefs = pipeline.preferences;
                if (prefs.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                // The preferences file is opened in private mode, and has_been_opened is read
                // before it is written, so hasBeenOpened is false only on the first launch after
                // install or after data was cleared.
                prefs.sharedPreferences = ((MeasurementRuntime) prefs.runtime).context
                        .getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
                prefs.hasBeenOpened = prefs.sharedPreferences.getBoolean("has_been_opened", false);
                if (!prefs.hasBeenOpened) {
                    SharedPreferences.Editor editor = prefs.sharedPreferences.edit();
                    editor.putBoolean("has_been_opened", true);
                    editor.apply();
                }
                // A negative flag value is clamped to 0 before the health monitor timer is
                // created.
                long monitorInterval = Math.max(0L, MeasurementFlags.MONITOR_INTERVAL.get(null));
                prefs.healthMonitor = new MeasurementTimer(prefs, monitorInterval);
                ((MeasurementRuntime) prefs.runtime).initializedComponentCount.incrementAndGet();
                prefs.initialized = true;
                AppIdentity info = pipeline.identity;
                if (info.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                MeasurementRuntime runtime = (MeasurementRuntime) info.runtime;
                Context context = runtime.context;
                String resourcePackage = runtime.resourcePackageName;
                String packageName = context.getPackageName();
                PackageManager packageManager = context.getPackageManager();
                // These defaults stay in place when the package manager is missing or a lookup
                // fails. A versionCode of Integer.MIN_VALUE marks a code that could not be read.
                String installerPackageName = "unknown";
                String versionName = "Unknown";
                int versionCode = Integer.MIN_VALUE;
                String appName;
                if (packageManager == null) {
                    MeasurementLogger logger = info.getLogger();
                    AppInfoLogger appId = MeasurementLogger.forAppId(packageName);
                    logger.error.log("PackageManager is null, app identity information might be inaccurate. appId", appId);
                    installerPackageName = "unknown";
                    versionName = "Unknown";
                    appName = "Unknown";
                } else {
                    // If getInstallerPackageName throws, installerPackageName keeps its value of
                    // unknown.
                    try {
                        installerPackageName = packageManager.getInstallerPackageName(packageName);
                    } catch (IllegalArgumentException e) {
                        MeasurementLogger logger = info.getLogger();
                        AppInfoLogger appId = MeasurementLogger.forAppId(packageName);
                        logger.error.log("Error retrieving app installer package name. appId", appId);
                    }
                    // A null installer is recorded as manual_install, and the com.android.vending
                    // installer is recorded as an empty string. Any other installer name is kept
                    // as it is.
                    if (installerPackageName == null) {
                        installerPackageName = "manual_install";
                    } else if ("com.android.vending".equals(installerPackageName)) {
                        installerPackageName = "";
                    }
                    appName = "Unknown";
                    try {
                        // The label is used only when it is non-empty. A NameNotFoundException
                        // leaves appName as Unknown and the version fields at their defaults, and
                        // is logged with the appId.
                        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                        if (packageInfo != null) {
                            CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                            if (!TextUtils.isEmpty(applicationLabel)) {
                                appName = applicationLabel.toString();
                            } else {
                                appName = "Unknown";
                            }
                            versionName = packageInfo.versionName;
                            versionCode = packageInfo.versionCode;
                        } else {
                            appName = "Unknown";
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        MeasurementLogger logger = info.getLogger();
                        AppInfoLogger appId = MeasurementLogger.forAppId(packageName);
                        logger.error.log("Error retrieving package info. appId, appName", appId, appName);
                    }
                }
                info.packageName = packageName;
                info.installerPackage = installerPackageName;
                info.versionName = versionName;
                info.versionCode = versionCode;
                info.appName = appName;
                info.installTime = 0L;
                String appIdOverride = runtime.appIdOverride;
                // The override id counts only when it is non-empty and the runtime origin is
                // exactly am.
                boolean useOverride = !TextUtils.isEmpty(appIdOverride) && "am".equals(runtime.origin);
                // States 0 to 8 each log their own message, except 2 and 5, which fall to the
                // generic disabled message plus an internal error. Only state 0 counts as enabled
                // below.
                int measurementState = runtime.getMeasurementState();
                if (measurementState == 0) {
                    info.getLogger().verbose.log("App measurement collection enabled");
                } else if (measurementState != 1) {
                    if (measurementState == 3) {
                        info.getLogger().info.log("App measurement disabled by setAnalyticsCollectionEnabled(false)");
                    } else if (measurementState == 4) {
                        info.getLogger().info.log("App measurement disabled via the manifest");
                    } else if (measurementState == 6) {
                        info.getLogger().notice.log("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics");
                    } else if (measurementState == 7) {
                        info.getLogger().info.log("App measurement disabled via the global data collection setting");
                    } else if (measurementState != 8) {
                        info.getLogger().info.log("App measurement disabled");
                        info.getLogger().internalError.log("Invalid scion state in identity");
                    } else {
                        info.getLogger().info.log("App measurement disabled due to denied storage consent");
                    }
                } else {
                    info.getLogger().info.log("App measurement deactivated via the manifest");
                }
                boolean enabled = measurementState == 0;
                info.gmpAppId = "";
                info.admobAppId = "";
                // The override is set first as the admob id. It is replaced below only when a
                // google_app_id resource is found.
                if (useOverride) {
                    info.admobAppId = appIdOverride;
                }
                List list = null;
                try {
                    I.h(context);
                    Resources resources = context.getResources();
                    // An empty resourcePackageName makes the lookup use the package from
                    // ResourcePackages.resolve. An identifier of 0 means the resource does not
                    // exist and gives a null id.
                    int identifier = resources.getIdentifier("google_app_id", "string",
                            !TextUtils.isEmpty(resourcePackage) ? resourcePackage : ResourcePackages.resolve(context));
                    String googleAppId;
                    if (identifier != 0) {
                        try {
                            googleAppId = resources.getString(identifier);
                        } catch (Resources.NotFoundException e) {
                            googleAppId = null;
                        }
                    } else {
                        googleAppId = null;
                    }
                    // A missing google_app_id is stored as an empty string, never as null, so
                    // later checks use TextUtils.isEmpty.
                    info.gmpAppId = TextUtils.isEmpty(googleAppId) ? "" : googleAppId;
                    // Once a google_app_id exists, admobAppId is overwritten by the admob_app_id
                    // resource, which can be null, even if an override was set above.
                    if (!TextUtils.isEmpty(googleAppId)) {
                        int admobIdentifier = resources.getIdentifier("admob_app_id", "string",
                                TextUtils.isEmpty(resourcePackage) ? ResourcePackages.resolve(context) : resourcePackage);
                        String admobId;
                        if (admobIdentifier != 0) {
                            try {
                                admobId = resources.getString(admobIdentifier);
                            } catch (Resources.NotFoundException e) {
                                admobId = null;
                            }
                        } else {
                            admobId = null;
                        }
                        info.admobAppId = admobId;
                    }
                    // The log shows gmpAppId, or admobAppId when gmpAppId is empty.
                    if (enabled) {
                        info.getLogger().verbose.log("App measurement enabled for app package, google app id", info.packageName,
                                TextUtils.isEmpty(info.gmpAppId) ? info.admobAppId : info.gmpAppId);
                    }
                } catch (IllegalStateException e) {
                    MeasurementLogger logger = info.getLogger();
                    AppInfoLogger appId = MeasurementLogger.forAppId(packageName);
                    logger.error.log("Fetching Google App Id failed with exception. appId", appId, e);
                }
                info.safelistedEvents = null;
                MeasurementConfig metadataConfig = runtime.config;
                I.e("analytics.safelisted_events");
                BaseBundle bundle = metadataConfig.getMetadata();
                Integer resourceId;
                // The metadata value is an int resource id pointing at a string array. A null
                // bundle, a missing key or a missing resource all leave the list null.
                if (bundle == null) {
                    metadataConfig.getLogger().error.log("Failed to load metadata: Metadata bundle is null");
                    resourceId = null;
                } else if (bundle.containsKey("analytics.safelisted_events")) {
                    resourceId = bundle.getInt("analytics.safelisted_events");
                } else {
                    resourceId = null;
                }
                if (resourceId != null) {
                    try {
                        String[] stringArray = ((MeasurementRuntime) metadataConfig.runtime).context.getResources()
                                .getStringArray(resourceId);
                        if (stringArray != null) {
                            list = Arrays.asList(stringArray);
                        }
                    } catch (Resources.NotFoundException e) {
                        metadataConfig.getLogger().error.log("Failed to load string array from metadata: resource not found", e);
                    }
                }
                // safelistedEvents stays null in three cases: no list, an empty list (logged) or
                // any entry rejected by isValidEventName. For example, a list of three names with
                // an invalid second one is dropped whole.
                if (list == null) {
                    info.safelistedEvents = list;
                } else if (list.isEmpty()) {
                    info.getLogger().notice.log("Safelisted event list is empty. Ignoring");
                } else {
                    // the list is kept only when every entry is a valid event name
                    boolean allValid = true;
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        if (!info.getUtils().isValidEventName("safelisted event", (String) it.next())) {
                            allValid = false;
                            break;
                        }
                    }
                    if (allValid) {
                        info.safelistedEvents = list;
                    }
                }
                // Without a package manager the instant app check is skipped and the flag is 0.
                if (packageManager != null) {
                    info.instantAppFlag = DeviceTypes.isInstantApp(context) ? 1 : 0;
                } else {
                    info.instantAppFlag = 0;
                }
                ((MeasurementRuntime) info.runtime).initializedComponentCount.incrementAndGet();
                info.initialized = true;
                // jobScheduling.initialize runs before the initialized guard below, so the guard
                // only protects the scheduler lookup and the count increment that follow.
                JobScheduling jobScheduling = new JobScheduling(pipeline);
                jobScheduling.initialize();
                pipeline.jobScheduling = jobScheduling;
                if (jobScheduling.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                jobScheduling.scheduler = (JobScheduler) ((MeasurementRuntime) jobScheduling.runtime).context
                        .getSystemService(Context.JOB_SCHEDULER_SERVICE);
                ((MeasurementRuntime) jobScheduling.runtime).initializedComponentCount.incrementAndGet();
                jobScheduling.initialized = true;
                MeasurementLogger logger = pipeline.logger;
                MeasurementRuntime.checkPresent(logger);
                // This version number is only logged here.
                Long sdkVersion = 118003L;
                LogEvents infoLog = logger.info;
                infoLog.log("App measurement initialized, version", sdkVersion);
                MeasurementRuntime.checkPresent(logger);
                infoLog.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                String appPackage = appIdentity.getAppPackage();
                boolean noOverride = TextUtils.isEmpty(pipeline.appIdOverride);
                MeasurementConfig config = pipeline.config;
                // The debug logging hints are printed only when no app id override is set.
                if (noOverride) {
                    if (utils.isDebugApp(appPackage, config.debugPackage)) {
                        MeasurementRuntime.checkPresent(logger);
                        infoLog.log("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
                    } else {
                        MeasurementRuntime.checkPresent(logger);
                        infoLog.log("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                                + appPackage);
                    }
                }
                MeasurementRuntime.checkPresent(logger);
                logger.debug.log("Debug-level message logging enabled");
                int expectedCount = pipeline.expectedComponentCount;
                AtomicInteger counter = pipeline.initializedComponentCount;
                // A mismatch is only logged; startup goes on and marks the runtime initialized
                // anyway.
                if (expectedCount != counter.get()) {
                    MeasurementRuntime.checkPresent(logger);
                    logger.error.log("Not all components initialized", expectedCount, counter.get());
                }
                pipeline.initialized = true;
                zzdz initParams = batch.initParams;
                executor.checkOnWorkerThread();
                FlagKey clientUploadFlag = MeasurementFlags.CLIENT_UPLOAD;
                // Client upload needs the flag to be on and the upload scheduler to report
                // CLIENT_UPLOAD_ELIGIBLE. The same value decides both the receiver registration
                // and the upload scheduling below.
                boolean clientUploadEligible = config.isEnabled(null, clientUploadFlag)
                        && pipeline.getUploadScheduler().getUploadEligibility() == zzgg.zzo.zzb.CLIENT_UPLOAD_ELIGIBLE;
                boolean registerReceiver = false;
                if (zzpf.zza() && config.isEnabled(null, MeasurementFlags.TRIGGER_URIS)) {
                    MeasurementRuntime.checkInitialized(utils);
                    utils.checkOnWorkerThread();
                    if (utils.getTriggerSupport() == 1L) {
                        registerReceiver = true;
                    }
                }
                // One exported receiver is registered for either reason. It always listens for
                // TRIGGERS_AVAILABLE and also for BATCHES_AVAILABLE when the client upload flag is
                // on, even when only trigger support caused the registration.
                if (registerReceiver || clientUploadEligible) {
                    MeasurementRuntime.checkInitialized(utils);
                    utils.checkOnWorkerThread();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                    MeasurementRuntime utilsRuntime = (MeasurementRuntime) utils.runtime;
                    if (utilsRuntime.config.isEnabled(null, clientUploadFlag)) {
                        filter.addAction("com.google.android.gms.measurement.BATCHES_AVAILABLE");
                    }
                    TriggerReceiver receiver = new TriggerReceiver(utilsRuntime);
                    ReceiverRegistrar.registerReceiver(utilsRuntime.context, receiver, filter, Context.RECEIVER_EXPORTED);
                    utils.getLogger().debug.log("Registered app receiver");
                }
                if (clientUploadEligible) {
                    pipeline.getUploadScheduler().scheduleUpload(MeasurementFlags.UPLOAD_DELAY.get(null));
                }
                MeasurementRuntime.checkInitialized(prefs);
                // consent starts as the stored settings and is replaced below if defaults or
                // bundle values take over; applyConsent then applies the final choice.
                ConsentSettings consent = prefs.getConsentSettings();
                ConsentStatus adStorage = config.getConsentDefault("google_analytics_default_allow_ad_storage", false);
                ConsentStatus analyticsStorage = config.getConsentDefault("google_analytics_default_allow_analytics_storage", false);
                ConsentStatus uninitialized = ConsentStatus.UNINITIALIZED;
                MeasurementManager manager = pipeline.manager;
                ConsentSettings manifestConsent = null;
                // A stored consent_source is read with 100 when absent. The defaults at source -10
                // are used only if at least one of them is set and -10 outranks the stored source.
                if (adStorage == uninitialized && analyticsStorage == uninitialized
                        || !ConsentSettings.hasPrecedence(-10, prefs.getSharedPreferences().getInt("consent_source", 100))) {
                    // With a gmp app id and a stored source of 0, 10, 30 or 40, a settings object
                    // with source -10 and no values is set without the flag that the manifest path
                    // below uses.
                    if (!TextUtils.isEmpty(pipeline.getIdentity().getGmpAppId())
                            && (consent.source == 0 || consent.source == 10 || consent.source == 30 || consent.source == 40)) {
                        MeasurementRuntime.checkComponentInitialized(manager);
                        manager.setConsent(new ConsentSettings(-10), false);
                    } else if (TextUtils.isEmpty(pipeline.getIdentity().getGmpAppId()) && initParams != null
                            && initParams.zzg != null
                            && ConsentSettings.hasPrecedence(30, prefs.getSharedPreferences().getInt("consent_source", 100))) {
                        // Without a gmp app id, bundle consent at source 30 is used only if 30
                        // outranks the stored source and at least one value in it is not
                        // UNINITIALIZED.
                        ConsentSettings bundled = ConsentSettings.fromBundle(30, initParams.zzg);
                        Iterator iterator = bundled.consents.values().iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next() != uninitialized) {
                                manifestConsent = bundled;
                                break;
                            }
                        }
                    }
                } else {
                    // Only the two storage types go into the map, both at source -10.
                    EnumMap map = new EnumMap<>(ConsentType.class);
                    map.put(ConsentType.AD_STORAGE, adStorage);
                    map.put(ConsentType.ANALYTICS_STORAGE, analyticsStorage);
                    manifestConsent = new ConsentSettings(map, -10);
                }
                // The chosen settings are saved through the manager with the flag set to true and
                // then become the consent applied just below.
                if (manifestConsent != null) {
                    MeasurementRuntime.checkComponentInitialized(manager);
                    manager.setConsent(manifestConsent, true);
                    consent = manifestConsent;
                }
                MeasurementRuntime.checkComponentInitialized(manager);
                manager.applyConsent(consent);
                prefs.checkOnWorkerThread();
                // The DMA source is read from the stored settings and steers the three branches
                // below, in the same way as the consent source above.
                int dmaSource = DmaConsent.parse(prefs.getSharedPreferences().getString("dma_consent_settings", null)).source;
                ConsentStatus adPersonalization = config.getConsentDefault("google_analytics_default_allow_ad_personalization_signals", true);
                if (adPersonalization != uninitialized) {
                    MeasurementRuntime.checkPresent(logger);
                    logger.verbose.log("Default ad personalization consent from Manifest", adPersonalization);
                }
                ConsentStatus adUserData = config.getConsentDefault("google_analytics_default_allow_ad_user_data", true);
                MeasurementRuntime managerRuntime = (MeasurementRuntime) manager.runtime;
                // A configured ad user data default at source -10 wins when -10 outranks the
                // stored DMA source. Otherwise a gmp app id with DMA source 0 or 30 gets an empty
                // setting at -10.
                if (adUserData != uninitialized && ConsentSettings.hasPrecedence(-10, dmaSource)) {
                    MeasurementRuntime.checkComponentInitialized(manager);
                    EnumMap map = new EnumMap<>(ConsentType.class);
                    map.put(ConsentType.AD_USER_DATA, adUserData);
                    manager.setDmaConsent(new DmaConsent(map, -10, null, null), true);
                } else if (!TextUtils.isEmpty(pipeline.getIdentity().getGmpAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                    MeasurementRuntime.checkComponentInitialized(manager);
                    manager.setDmaConsent(new DmaConsent(-10, null, null, null), true);
                } else {
                    // Without a gmp app id, bundle DMA values at source 30 are applied only when
                    // 30 outranks the stored source and at least one value is set.
                    if (TextUtils.isEmpty(pipeline.getIdentity().getGmpAppId()) && initParams != null
                            && initParams.zzg != null && ConsentSettings.hasPrecedence(30, dmaSource)) {
                        DmaConsent bundled = DmaConsent.fromBundle(30, initParams.zzg);
                        boolean hasValue = false;
                        Iterator iterator = bundled.consents.values().iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next() != uninitialized) {
                                hasValue = true;
                                break;
                            }
                        }
                        if (hasValue) {
                            MeasurementRuntime.checkComponentInitialized(manager);
                            manager.setDmaConsent(bundled, true);
                        }
                    }
                    // allow_personalized_ads is set from the bundle only when no ad
                    // personalization signal is stored yet, and only if the bundle yields a
                    // non-null value.
                    if (TextUtils.isEmpty(pipeline.getIdentity().getGmpAppId()) && initParams != null
                            && initParams.zzg != null && prefs.adPersonalizationSignal.get() == null) {
                        Boolean allowPersonalizedAds = DmaConsent.adPersonalization(initParams.zzg);
                        if (allowPersonalizedAds != null) {
                            MeasurementRuntime.checkComponentInitialized(manager);
                            String origin = initParams.zze;
                            String value = allowPersonalizedAds.toString();
                            manager.setUserProperty(origin, "allow_personalized_ads", value, false, System.currentTimeMillis());
                        }
                    }
                }
                Boolean tcfEnabled = config.getManifestBoolean("google_analytics_tcf_data_enabled");
                // TCF is on unless the manifest sets it to false; a missing value counts as
                // enabled.
                if (tcfEnabled == null || tcfEnabled) {
                    MeasurementRuntime.checkPresent(logger);
                    logger.debug.log("TCF client enabled.");
                    MeasurementRuntime.checkComponentInitialized(manager);
                    manager.checkOnWorkerThread();
                    manager.getLogger().debug.log("Register tcfPrefChangeListener.");
                    // The listener holder is created only once per manager, so later runs register
                    // the same object again.
                    if (manager.prefListener == null) {
                        manager.tcfTask = new PrefChangeListener(manager, managerRuntime, 2);
                        PrefChangeListenerHolder holder = new PrefChangeListenerHolder();
                        holder.manager = manager;
                        manager.prefListener = holder;
                    }
                    manager.getPreferences().getDefaultSharedPreferences().registerOnSharedPreferenceChangeListener(manager.prefListener);
                    MeasurementRuntime.checkComponentInitialized(manager);
                    manager.refreshTcfData();
                }
                FirstOpenStore firstOpen = prefs.firstOpenTime;
                long storedFirstOpen = firstOpen.get();
                long startTime = pipeline.startTime;
                // First open is written only when none is stored (0), using the runtime start
                // time.
                if (storedFirstOpen == 0L) {
                    MeasurementRuntime.checkPresent(logger);
                    logger.verbose.log("Persisting first open", startTime);
                    firstOpen.set(startTime);
                }
                MeasurementRuntime.checkComponentInitialized(manager);
                ConsentHelper consentHelper = manager.consentHelper;
                // Consent diagnostics are cleared only when the helper is enabled and reports that
                // a reset is needed.
                if (consentHelper.isEnabled() && consentHelper.needsReset()) {
                    MeasurementPreferences helperPrefs = consentHelper.runtime.preferences;
                    MeasurementRuntime.checkInitialized(helperPrefs);
                    helperPrefs.consentDiagnostics.set(null);
                }
                // When upload is impossible but measurement is enabled, each missing permission or
                // component is logged and nothing more is done. When measurement is disabled,
                // nothing is logged here.
                if (!pipeline.canUpload()) {
                    if (pipeline.isMeasurementEnabled()) {
                        MeasurementRuntime.checkInitialized(utils);
                        if (!utils.hasPermission("android.permission.INTERNET")) {
                            MeasurementRuntime.checkPresent(logger);
                            logger.error.log("App is missing INTERNET permission");
                        }
                        if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                            MeasurementRuntime.checkPresent(logger);
                            logger.error.log("App is missing ACCESS_NETWORK_STATE permission");
                        }
                        Context runtimeContext = pipeline.context;
                        // The receiver and service checks are skipped for instant apps and when
                        // the config skips service checks.
                        if (!PackageInspector.forContext(runtimeContext).isCallerInstantApp() && !config.skipsServiceChecks()) {
                            if (!MeasurementHelpers.isReceiverEnabled(runtimeContext)) {
                                MeasurementRuntime.checkPresent(logger);
                                logger.error.log("AppMeasurementReceiver not registered/enabled");
                            }
                            if (!MeasurementHelpers.isServiceEnabled(runtimeContext)) {
                                MeasurementRuntime.checkPresent(logger);
                                logger.error.log("AppMeasurementService not registered/enabled");
                            }
                        }
                        MeasurementRuntime.checkPresent(logger);
                        logger.error.log("Uploading is not possible. App measurement disabled");
                    }
                } else {
                    boolean noGmpAppId = TextUtils.isEmpty(pipeline.getIdentity().getGmpAppId());
                    StringPreference appInstanceId = prefs.appInstanceId;
                    // The app id check runs when either a gmp app id or an admob app id is
                    // present.
                    boolean checkAppIds = true;
                    if (noGmpAppId) {
                        AppIdentity identity = pipeline.getIdentity();
                        identity.ensureInitialized();
                        if (TextUtils.isEmpty(identity.admobAppId)) {
                            checkAppIds = false;
                        }
                    }
                    if (checkAppIds) {
                        pipeline.checkReady();
                        String gmpAppId = pipeline.getIdentity().getGmpAppId();
                        prefs.checkOnWorkerThread();
                        String storedGmpAppId = prefs.getSharedPreferences().getString("gmp_app_id", null);
                        AppIdentity identity = pipeline.getIdentity();
                        identity.ensureInitialized();
                        String admobAppId = identity.admobAppId;
                        prefs.checkOnWorkerThread();
                        // On an app id change every stored preference is wiped except
                        // measurement_enabled, which is read first and written back only if it was
                        // present. Then the local database is reset, the service is reconnected,
                        // first open is reset to the start time and the app instance id is
                        // cleared.
                        if (MeasurementHelpers.appIdChanged(gmpAppId, storedGmpAppId, admobAppId,
                                prefs.getSharedPreferences().getString("admob_app_id", null))) {
                            MeasurementRuntime.checkPresent(logger);
                            logger.info.log("Rechecking which service to use due to a GMP App Id change");
                            prefs.checkOnWorkerThread();
                            Boolean measurementEnabled;
                            if (prefs.getSharedPreferences().contains("measurement_enabled")) {
                                measurementEnabled = prefs.getSharedPreferences().getBoolean("measurement_enabled", true);
                            } else {
                                measurementEnabled = null;
                            }
                            SharedPreferences.Editor editor = prefs.getSharedPreferences().edit();
                            editor.clear();
                            editor.apply();
                            if (measurementEnabled != null) {
                                prefs.checkOnWorkerThread();
                                SharedPreferences.Editor editor2 = prefs.getSharedPreferences().edit();
                                editor2.putBoolean("measurement_enabled", measurementEnabled);
                                editor2.apply();
                            }
                            pipeline.getLocalStore().resetDatabase();
                            pipeline.measurementService.disconnect();
                            pipeline.measurementService.connectIfNeeded();
                            firstOpen.set(startTime);
                            appInstanceId.set(null);
                        }
                        // The current ids are always stored after the check, so the next startup
                        // compares against this run's values.
                        String newGmpAppId = pipeline.getIdentity().getGmpAppId();
                        prefs.checkOnWorkerThread();
                        SharedPreferences.Editor editor = prefs.getSharedPreferences().edit();
                        editor.putString("gmp_app_id", newGmpAppId);
                        editor.apply();
                        String newAdmobAppId = identity.admobAppId;
                        prefs.checkOnWorkerThread();
                        SharedPreferences.Editor editor2 = prefs.getSharedPreferences().edit();
                        editor2.putString("admob_app_id", newAdmobAppId);
                        editor2.apply();
                    }
                    // Without analytics storage consent the stored app instance id is cleared
                    // before it is handed to the manager, so the manager gets null.
                    if (!prefs.getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        appInstanceId.set(null);
                    }
                    MeasurementRuntime.checkComponentInitialized(manager);
                    manager.setAppInstanceId(appInstanceId.get());
                    MeasurementRuntime.checkInitialized(utils);
                    // The class load is only a presence test. If the class is missing, any stored
                    // rollout state is logged and cleared.
                    try {
                        ((MeasurementRuntime) utils.runtime).context.getClassLoader()
                                .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                    } catch (ClassNotFoundException e) {
                        StringPreference rollouts = prefs.rolloutState;
                        if (!TextUtils.isEmpty(rollouts.get())) {
                            MeasurementRuntime.checkPresent(logger);
                            logger.warn.log("Remote config removed with active feature rollouts");
                            rollouts.set(null);
                        }
                    }
                    boolean hasAppId = true;
                    if (TextUtils.isEmpty(pipeline.getIdentity().getGmpAppId())) {
                        AppIdentity identity = pipeline.getIdentity();
                        identity.ensureInitialized();
                        if (TextUtils.isEmpty(identity.admobAppId)) {
                            hasAppId = false;
                        }
                    }
                    if (hasAppId) {
                        boolean collectionEnabled = pipeline.isMeasurementEnabled();
                        SharedPreferences storedPrefs = prefs.sharedPreferences;
                        // The deferred collection flag is written only if it has never been
                        // stored, and not at all when the manifest explicitly deactivates
                        // collection.
                        if (storedPrefs == null || !storedPrefs.contains("deferred_analytics_collection")) {
                            Boolean deactivated = config.getManifestBoolean("firebase_analytics_collection_deactivated");
                            if (!Boolean.TRUE.equals(deactivated)) {
                                prefs.setDeferredAnalyticsCollection(!collectionEnabled);
                            }
                        }
                        if (collectionEnabled) {
                            MeasurementRuntime.checkComponentInitialized(manager);
                            manager.startCollection();
                        }
                        ClientComponent client = pipeline.clientComponent;
                        MeasurementRuntime.checkComponentInitialized(client);
                        // The client component's delayed runner is cancelled before the app
                        // instance id request and the consent snapshot are sent to the remote
                        // service.
                        client.delayedRunner.cancel();
                        pipeline.getRemoteService().requestAppInstanceId(new AtomicReference<>());
                        pipeline.getRemoteService().sendConsentSnapshot(prefs.consentSnapshot.read());
                    }
                }
                if (zzpf.zza() && config.isEnabled(null, MeasurementFlags.TRIGGER_URIS)) {
                    MeasurementRuntime.checkInitialized(utils);
                    utils.checkOnWorkerThread();
                    if (utils.getTriggerSupport() == 1L) {
                        // The delay is the flag's seconds times 1000, plus up to 4999 ms of random
                        // jitter, minus the time since boot, and at least 500 ms. For example,
                        // with a flag of 90 and jitter of 1200 ms at 60000 ms after boot, the wait
                        // is 31200 ms; at 200000 ms after boot it is 500.
                        long bootDelay = MeasurementFlags.TRIGGER_BOOT_DELAY_SECONDS.get(null) * 1000L
                                + new Random().nextInt(5000);
                        long delay = Math.max(500L, bootDelay - SystemClock.elapsedRealtime());
                        // Only a delay above the 500 ms minimum is logged, so the log line appears
                        // only when boot was recent.
                        if (delay > 500L) {
                            MeasurementRuntime.checkPresent(logger);
                            logger.verbose.log("Waiting to fetch trigger URIs until some time after boot. Delay in millis", delay);
                        }
                        MeasurementRuntime.checkComponentInitialized(manager);
                        manager.checkOnWorkerThread();
                        // The trigger URI task is created once per manager and rescheduled with
                        // the new delay on each run.
                        if (manager.triggerUriTask == null) {
                            manager.triggerUriTask = new PrefChangeListener(manager, managerRuntime, 0);
                        }
                        manager.triggerUriTask.schedule(delay);
                    }
                }
                // Set last, so this flag is true only after every earlier startup step has run
                // without throwing.
                prefs.startupComplete.set(true);
                return;
            }
            // Applies one user property change. A null value removes the property and any other
            // value sets it, but only when the store has app info for the appId; otherwise the
            // change is dropped.
            case 6: {
                AppMeasurementServiceTask task = (AppMeasurementServiceTask) target;
                task.store.ensureInitialized();
                UserPropertyUpdate update = (UserPropertyUpdate) payload;
                Object value = update.property.getValue();
                EventStore store = task.store;
                if (value == null) {
                    String appId = update.appId;
                    I.h(appId);
                    SessionRecord appInfo = store.getAppInfo(appId);
                    if (appInfo != null) {
                        store.removeUserProperty(update, appInfo);
                    }
                } else {
                    String appId = update.appId;
                    I.h(appId);
                    SessionRecord appInfo = store.getAppInfo(appId);
                    if (appInfo != null) {
                        store.setUserProperty(update, appInfo);
                    }
                }
                return;
            }
            // Sets the new user id on the identity. The change hook runs only when a previous id
            // existed and differs, so going from null to abc does not fire it, while abc to xyz,
            // or abc to null, does.
            case 7: {
                MeasurementComponent component = (MeasurementManager) payload;
                AppIdentity identity = ((MeasurementRuntime) component.runtime).getIdentity();
                String currentUserId = identity.userId;
                String newUserId = (String) target;
                boolean changed = currentUserId != null && !currentUserId.equals(newUserId);
                identity.userId = newUserId;
                if (changed) {
                    ((MeasurementRuntime) component.runtime).getIdentity().onUserIdChanged();
                }
                return;
            }
            // Adds referrer events to the pending triggers only on Android R (API 30) or later; on
            // older versions the list is ignored.
            case 8: {
                MeasurementManager manager = (MeasurementManager) payload;
                manager.checkOnWorkerThread();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    SparseArray timestamps = manager.getPreferences().getTriggerTimestamps();
                    for (ReferrerEvent event : (List<ReferrerEvent>) target) {
                        // An event is skipped when a timestamp stored under its key is at or after
                        // the event's. For example, a stored 500 skips events with timestamp 400
                        // or 500 and keeps one with 600.
                        if (timestamps.contains(event.key) && (Long) timestamps.get(event.key) >= event.timestamp) {
                            continue;
                        }
                        manager.getPendingTriggers().add(event);
                    }
                    // processTriggers runs once after the whole list has been filtered, even if no
                    // event was added.
                    manager.processTriggers();
                }
                return;
            }
            // Installs the event interceptor on the manager behind the dynamite service, on the
            // worker thread and after the manager is initialized.
            case 9: {
                MeasurementManager manager = ((AppMeasurementDynamiteService) target).a.manager;
                MeasurementRuntime.checkComponentInitialized(manager);
                DynamiteEventInterceptor interceptor = (DynamiteEventInterceptor) payload;
                manager.checkOnWorkerThread();
                manager.ensureInitialized();
                EventInterceptorHook current = manager.interceptor;
                // Passing the interceptor that is already installed skips the check, so setting
                // the same one twice is allowed.
                if (interceptor != current) {
                    I.j("EventInterceptor already set.", current == null);
                }
                manager.interceptor = interceptor;
                return;
            }
            case 10:
                sendSessionId();
                return;
            case 11:
                applyDmaConsent();
                return;
            // The Boolean in payload is passed with true as the second argument.
            case 12:
                ((MeasurementManager) target).setMeasurementEnabled((Boolean) payload, true);
                return;
            case 13:
                sendCurrentScreen();
                return;
            // Handles a disconnect: if a binder was held it is dropped, the event is logged with
            // payload, and a new connection is attempted. If there was no binder nothing happens,
            // so repeated disconnects reconnect only once.
            case 14: {
                MeasurementService service = ((ServiceConnectionHolder) target).service;
                service.checkOnWorkerThread();
                if (service.binder != null) {
                    service.binder = null;
                    service.getLogger().verbose.log("Disconnected from device MeasurementService", payload);
                    service.checkOnWorkerThread();
                    service.connectIfNeeded();
                }
                return;
            }
            // The binder is always cleared. The failure handler runs unless the IGNORE_ERROR_7777
            // flag is on and the outcome's error code is 7777, so that code is ignored only while
            // the flag is on.
            case 15: {
                ServiceConnectionHolder holder = (ServiceConnectionHolder) target;
                MeasurementService service = holder.service;
                service.binder = null;
                if (!((MeasurementRuntime) service.runtime).config.isEnabled(null, MeasurementFlags.IGNORE_ERROR_7777)
                        || ((ConnectionOutcome) payload).errorCode != 7777) {
                    holder.service.handleConnectionFailure();
                }
                return;
            }
            case 16:
                finishJob();
                return;
            case 17:
                queueStoreTask();
                return;
            case 18:
                reportVerificationFailure();
                return;
            case 19:
                notifyAuthStateObserver();
                return;
            case 20:
                notifyIdTokenObserver();
                return;
            case 21:
                notifyAuthListeners();
                return;
            case 22:
                refreshToken();
                return;
            case 23:
                runWorker();
                return;
            case 24:
                recordLatency();
                return;
            case 25:
                attachView();
                return;
            case 26:
                deliverTypeface();
                return;
            // Hands target to the consumer in payload; any exception goes to the thread running
            // the task.
            case 27:
                ((ValueConsumer) payload).accept(target);
                return;
            case 28:
                continueSettle();
                return;
            // Also reached by any kind outside 0 to 28, so a wrong kind lands here and fails on
            // its casts.
            default: {
                ((BackgroundApplier) payload).host.activity.getWindow()
                        .setBackgroundDrawable((BitmapDrawable) target);
                return;
            }
        }
    }

    /**
     * For kind 23, reports the task running now if there is one, and otherwise the queue state.
     * States 1 to 4 read as IDLE, QUEUING, QUEUED and RUNNING, and any other value as null. Every
     * other kind uses Object's default text.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 23:
                Runnable currentlyRunning = (Runnable) payload;
                if (currentlyRunning != null) {
                    return "SequentialExecutorWorker{running=" + currentlyRunning + "}";
                }
                int state = ((SerialTaskQueue) target).state;
                String explanation =
                        state != 1 ? state != 2 ? state != 3 ? state != 4 ? "null" : "RUNNING" : "QUEUED" : "QUEUING" : "IDLE";
                return "SequentialExecutorWorker{state=" + explanation + "}";
            default:
                return super.toString();
        }
    }

    // --- kind 23: SerialTaskQueue worker loop --------------------------------

    /** Runs queued tasks one after another until the queue is empty. */
    public void drainQueue() {
        // A worker first claims the queue by setting state 4 under the queue lock, and leaves at
        // once if another worker already holds it. It then polls tasks until the queue is empty,
        // sets state 1 and stops, so at most one worker runs tasks at a time.
        SerialTaskQueue taskQueue = (SerialTaskQueue) this.target;
        boolean iAmWorker = false;
        boolean interrupted = false;
        try {
            while (true) {
                synchronized (taskQueue.queue) {
                    if (!iAmWorker) {
                        if (taskQueue.state == 4) {
                            break;
                        }
                        // workerRunCount goes up once per claimed run, not once per task.
                        taskQueue.workerRunCount += 1L;
                        taskQueue.state = 4;
                        iAmWorker = true;
                    }
                    // Polling and the switch to IDLE on an empty queue happen under the same lock,
                    // so a task offered under that lock is either polled by this worker or found
                    // by a caller after the state is already IDLE.
                    Runnable next = taskQueue.queue.poll();
                    this.payload = next;
                    if (next == null) {
                        taskQueue.state = 1;
                        break;
                    }
                }
                // Thread.interrupted clears the flag so that an interrupt does not reach the next
                // task, and the OR keeps a record that one happened.
                interrupted |= Thread.interrupted();
                // Each task runs outside the lock, so other threads can enqueue while it runs.
                try {
                    ((Runnable) payload).run();
                } catch (RuntimeException e) {
                    // A RuntimeException is logged and the loop goes on to the next task; an Error
                    // escapes to runWorker.
                    SerialTaskQueue.logger.log(Level.SEVERE, "Exception while executing runnable " + payload, e);
                } finally {
                    // Cleared in finally so toString stops naming a task once it has ended,
                    // whether it returned or threw.
                    payload = null;
                }
            }
        } finally {
            // A swallowed interrupt is restored on the thread when the worker leaves, so the
            // executor that owns the thread still sees it.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
