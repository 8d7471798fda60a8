package com.google.firebase.auth;

import appcore.AppHandle;

import authflow.AuthUser;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the sign-in service, a host these machines lack: one instance per app, with its
 * auth-state observers ({@code b}), token listeners ({@code c}) and current user ({@code f}).
 */
public class FirebaseAuth {

    private static final Map<AppHandle, FirebaseAuth> instances = new HashMap<>();

    public final CopyOnWriteArrayList b = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList c = new CopyOnWriteArrayList();
    public AuthUser f;

    public static synchronized FirebaseAuth getInstance(AppHandle app) {
        return instances.computeIfAbsent(app, key -> new FirebaseAuth());
    }

    /** Answers with a token for the user. */
    public Task h(AuthUser user, boolean forceRefresh) {
        return new Task("token-" + Integer.toHexString(System.identityHashCode(user)), null);
    }
}
