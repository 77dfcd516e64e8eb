/*
 * Shows the in-app notifications list and keeps the notification manager in step with whether the
 * user is looking at it. The host activity picks which of two layouts to inflate. Once the
 * activity exists, the list view is looked up in whichever layout was inflated. Resume and pause
 * flip the manager's viewed-in-app flag on and off, and destroying the view detaches the list's
 * listener.
 */
package com.garlelio.app.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.BottomNavActivity;
import com.garlelio.sdk.api.action.OpenedNotificationsAction;
import com.garlelio.sdk.util.BaseFragment;

public class NotificationsFragment extends BaseFragment {
    private PktNotificationsView notificationsView;

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a BottomNavActivity, or the cast in isNewLayout throws.
        return inflater.inflate(isNewLayout() ? R.layout.frag_pkt_notifications2 : R.layout.frag_pkt_notifications, container, false);
    }

    private boolean isNewLayout() {
        return ((BottomNavActivity) getActivity()).isNewLayout();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        notificationsView = (PktNotificationsView) findViewInRoot(R.id.dataview);

        // The new layout hosts the list under a different id, so the first lookup is replaced
        // whenever isNewLayout is true.
        if (isNewLayout()) {
            notificationsView = (PktNotificationsView) findViewInRoot(R.id.toolbared_content);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opening the screen clears the unread badge, marks notifications as being viewed in the
        // app and reports the open; onPause turns the viewed flag back off.
        App.getNotificationManager().setBadgeVisible(false);
        App.getNotificationManager().getPresenter().setViewedInApp(true);
        new OpenedNotificationsAction(null).send();
    }


    @Override
    public void onPause() {
        super.onPause();
        App.getNotificationManager().getPresenter().setViewedInApp(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // notificationsView is set in onActivityCreated, so that call must have run before this
        // point or the call here fails on null.
        notificationsView.unregisterListener();
        notificationsView = null;
    }

    @Override
    public String getFragmentTitle() {
        return "notifications";
    }
}
