/*
 * Decorates a fragment transaction: every builder call is forwarded to the wrapped transaction and
 * returns the wrapper, so chained calls keep passing through it. Fragments given to add and detach
 * are collected, and a call to addToBackStack sets a flag. Each of the four commit methods first
 * hands both lists and the flag to the callback's onTransaction, then forwards the commit, so the
 * callback learns of the change before the wrapped transaction applies it.
 */
package com.garlelio.sdk.util.auth;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.ArrayList;

/**
 * Wraps a {@link FragmentTransaction} in a way to
 * notify the given {@link ActivityComponent} when the transaction
 * is committed.
 */
public class CallbackFragmentTransaction extends FragmentTransaction {

    /**
     * The real transaction; every change is applied to it, and this class only records what passes
     * through.
     */
    private final FragmentTransaction transaction;
    private final ActivityComponent callback;
    /**
     * Fragments from every add overload in call order; adding the same fragment twice lists it
     * twice.
     */
    private final ArrayList<Fragment> addedFragments = new ArrayList<>();
    /**
     * Fragments passed to detach, in call order.
     */
    private final ArrayList<Fragment> detachedFragments = new ArrayList<>();
    /**
     * Stays true once addToBackStack is called; disallowAddToBackStack does not reset it.
     */
    private boolean addedToBackStack;

    public CallbackFragmentTransaction(FragmentTransaction transaction, ActivityComponent callback) {
        // Every commit variant calls the callback without a null check, so it must be non-null.
        this.transaction = transaction;
        this.callback = callback;
    }

    @Override
    public FragmentTransaction add(Fragment fragment, String tag) {
        transaction.add(fragment, tag);
        addedFragments.add(fragment);
        // Returning the wrapper instead of the wrapped transaction's result keeps later chained
        // calls recorded.
        return this;
    }

    @Override
    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        addedFragments.add(fragment);
        return this;
    }

    @Override
    public FragmentTransaction addToBackStack(String name) {
        transaction.addToBackStack(name);
        addedToBackStack = true;
        return this;
    }

    @Override
    public FragmentTransaction detach(Fragment fragment) {
        transaction.detach(fragment);
        detachedFragments.add(fragment);
        return this;
    }

    @Override
    public int commit() {
        // The callback runs before the wrapped commit and receives this wrapper's own lists rather
        // than copies.
        callback.onTransaction(addedFragments, detachedFragments, addedToBackStack);
        // The value is the wrapped transaction's commit result, passed through unchanged.
        return transaction.commit();
    }

    @Override
    public int commitAllowingStateLoss() {
        // Same callback as commit; only how the wrapped transaction is committed differs.
        callback.onTransaction(addedFragments, detachedFragments, addedToBackStack);
        return transaction.commitAllowingStateLoss();
    }

    @Override
    public void commitNowAllowingStateLoss() {
        callback.onTransaction(addedFragments, detachedFragments, addedToBackStack);
        // commitNow variants execute synchronously, so here the callback runs just before the
        // fragments are actually added or detached.
        transaction.commitNowAllowingStateLoss();
    }

    @Override
    public void commitNow() {
        callback.onTransaction(addedFragments, detachedFragments, addedToBackStack);
        transaction.commitNow();
    }

    // The other transaction calls are forwarded unchanged; of them only add, like the adds above,
    // records its fragment.

    @Override
    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        addedFragments.add(fragment);
        return this;
    }

    @Override
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    @Override
    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    @Override
    public FragmentTransaction remove(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    @Override
    public FragmentTransaction hide(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    @Override
    public FragmentTransaction show(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    @Override
    public FragmentTransaction attach(Fragment fragment) {
        transaction.attach(fragment);
        return this;
    }

    @Override
    public FragmentTransaction setPrimaryNavigationFragment(Fragment fragment) {
        transaction.setPrimaryNavigationFragment(fragment);
        return this;
    }

    @Override
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        transaction.setCustomAnimations(enter, exit);
        return this;
    }

    @Override
    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        return this;
    }

    @Override
    public FragmentTransaction addSharedElement(View sharedElement, String name) {
        transaction.addSharedElement(sharedElement, name);
        return this;
    }

    @Override
    public FragmentTransaction setTransition(int transit) {
        transaction.setTransition(transit);
        return this;
    }

    @Override
    public FragmentTransaction setTransitionStyle(int styleRes) {
        transaction.setTransitionStyle(styleRes);
        return this;
    }

    @Override
    public FragmentTransaction disallowAddToBackStack() {
        transaction.disallowAddToBackStack();
        return this;
    }

    @Override
    public FragmentTransaction setBreadCrumbTitle(int res) {
        transaction.setBreadCrumbTitle(res);
        return this;
    }

    @Override
    public FragmentTransaction setBreadCrumbTitle(CharSequence text) {
        transaction.setBreadCrumbTitle(text);
        return this;
    }

    @Override
    public FragmentTransaction setBreadCrumbShortTitle(int res) {
        transaction.setBreadCrumbShortTitle(res);
        return this;
    }

    @Override
    public FragmentTransaction setBreadCrumbShortTitle(CharSequence text) {
        transaction.setBreadCrumbShortTitle(text);
        return this;
    }

    @Override
    public FragmentTransaction setReorderingAllowed(boolean reorderingAllowed) {
        transaction.setReorderingAllowed(reorderingAllowed);
        return this;
    }

    @Override
    public FragmentTransaction setAllowOptimization(boolean allowOptimization) {
        transaction.setAllowOptimization(allowOptimization);
        return this;
    }

    @Override
    public FragmentTransaction runOnCommit(Runnable runnable) {
        // Runnables registered here run with the wrapped transaction's commit, which happens after
        // onTransaction has returned.
        transaction.runOnCommit(runnable);
        return this;
    }

    @Override
    public boolean isEmpty() {
        // Reflects the wrapped transaction; the recorded lists play no part.
        return transaction.isEmpty();
    }

    @Override
    public boolean isAddToBackStackAllowed() {
        return transaction.isAddToBackStackAllowed();
    }
}
