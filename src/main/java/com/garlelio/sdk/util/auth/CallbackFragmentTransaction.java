package com.garlelio.sdk.util.auth;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * Wraps a {@link FragmentTransaction} in a way to
 * notify the given {@link ActivityComponent} when the transaction
 * is committed.
 */
public class CallbackFragmentTransaction extends FragmentTransaction {

    /**
     * Every call is forwarded to this transaction, and the wrapper records what the callback
     * needs.
     */
    private final FragmentTransaction transaction;
    private final ActivityComponent callback;
    /**
     * These lists are never cleared. Each notification passes the same instances with everything
     * recorded so far.
     */
    private final ArrayList<Fragment> addedFragments = new ArrayList<>();
    private final ArrayList<Fragment> detachedFragments = new ArrayList<>();
    private boolean addedToBackStack;

    public CallbackFragmentTransaction(FragmentTransaction transaction, ActivityComponent callback) {
        this.transaction = transaction;
        this.callback = callback;
    }

    @Override
    public FragmentTransaction add(Fragment fragment, String tag) {
        transaction.add(fragment, tag);
        addedFragments.add(fragment);
        // Returns the wrapper, not the inner transaction, so chained calls keep being recorded.
        return this;
    }

    @Override
    public FragmentTransaction a(int containerViewId, Fragment fragment, String tag) {
        transaction.a(containerViewId, fragment, tag);
        addedFragments.add(fragment);
        return this;
    }

    @Override
    public FragmentTransaction addToBackStack(String name) {
        transaction.addToBackStack(name);
        addedToBackStack = true;
        return this;
    }

    /**
     * Recorded as detached. The callback gets it in the second list.
     */
    @Override
    public FragmentTransaction a(Fragment fragment) {
        transaction.a(fragment);
        detachedFragments.add(fragment);
        return this;
    }

    /**
     * Each of these four notifies the callback first and then delegates, so the callback runs
     * before the inner transaction does.
     */
    @Override
    public int c() {
        callback.onTransaction(addedFragments, detachedFragments, addedToBackStack);
        return transaction.c();
    }

    @Override
    public int d() {
        callback.onTransaction(addedFragments, detachedFragments, addedToBackStack);
        return transaction.d();
    }

    @Override
    public void f() {
        callback.onTransaction(addedFragments, detachedFragments, addedToBackStack);
        transaction.f();
    }

    @Override
    public void e() {
        callback.onTransaction(addedFragments, detachedFragments, addedToBackStack);
        transaction.e();
    }
}
