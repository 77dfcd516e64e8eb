/*
 * Builds and tracks undo bars for archive and delete actions. showUndo dismisses every active bar,
 * then picks title and confirmation strings from the first action's type and the action count. The
 * bar follows the user across activities, shown on each resumed activity and hidden on pause. When
 * it dismisses, its activity listener and its entry in the active set are removed.
 */
package com.garlelio.app.undo;

import android.app.Activity;
import android.content.res.Resources;

import com.owen.AgainPro.R;
import com.garlelio.app.ActivityTracker;
import com.garlelio.app.App;
import com.garlelio.sdk.api.action.ItemAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.api.action.UndoArchiveAction;
import com.garlelio.sdk.api.action.UndoDeleteAction;
import com.garlelio.sdk2.api.convert.ItemConverter;
import com.garlelio.sdk2.api.generated.thing.Item;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Presents an undo for a set of ItemActions
 * <pre>
 * If the undo is clicked, the on click handler will undo the action.
 *
 * Only the most recent UndoAction shown will be active at a particular time. Showing a new Undo, will instantly remove
 * any active Undo.
 * </pre>
 */
public class UndoHelper {

    /**
     * Bars shown and not yet dismissed. Each removes itself through its dismiss listener, so the
     * set is empty after hideAll.
     */
    private static final Set<UndoBar> activeBars = new HashSet<>();

    public static void showUndo(ItemAction action) {
        ArrayList<ItemAction> actions = new ArrayList<>();
        actions.add(action);
        showUndo(actions);
    }

    public static void showUndo(ArrayList<ItemAction> actions) {
        // Earlier bars are dismissed first, so at most one undo bar is active at a time.
        hideAll();

        Resources resources = App.getApp().getContext().getResources();
        int count = actions.size();

        String title;
        String confirmation;
        // The list must hold at least one action, and only the first one's type decides the
        // wording. Example: three UndoArchiveActions give the plural archived and re-added texts
        // for 3; one UndoDeleteAction gives the singular deleted and restored texts.
        if (actions.get(0) instanceof UndoArchiveAction) {
            if (count > 1) {
                title = resources.getQuantityString(R.plurals.ts_bulk_edit_archived, count, count);
                confirmation = resources.getQuantityString(R.plurals.ts_bulk_edit_readded, count, count);
            } else {
                title = resources.getString(R.string.ts_item_archived);
                confirmation = resources.getString(R.string.ts_item_readded);
            }
        } else {
            if (count > 1) {
                title = resources.getQuantityString(R.plurals.ts_bulk_edit_deleted, count, count);
                confirmation = resources.getQuantityString(R.plurals.ts_bulk_edit_restored, count, count);
            } else {
                title = resources.getString(R.string.ts_item_deleted);
                confirmation = resources.getString(R.string.ts_item_restored);
            }
        }

        final UndoBar bar = new UndoBar(title, confirmation, actions);

        final ActivityTracker.ActivityListener listener = new ActivityTracker.NoOpActivityListener() {
            @Override
            public void onResumed(Activity activity) {
                bar.showOn(activity);
            }

            @Override
            public void onPaused(Activity activity) {
                bar.hideOn(activity);
            }
        };

        final ActivityTracker tracker = App.getApp().getActivityTracker();
        tracker.addListener(listener);

        // Unregisters the activity listener on dismissal, so later resumes no longer show this
        // bar.
        bar.setListener(new UndoBar.DismissListener() {
            @Override
            public void onDismiss() {
                tracker.removeListener(listener);
                activeBars.remove(bar);
            }
        });

        // Posted so it runs after bar.show below has set the shown time, which lets showOn start
        // the fade-in from zero. If no activity is resumed, the tracker listener shows the bar on
        // the next resume.
        App.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                Activity resumedActivity = tracker.getCurrentActivity();
                if (resumedActivity != null)
                    bar.showOn(resumedActivity);
            }
        });

        bar.show();
        activeBars.add(bar);
    }

    public static void hideAll() {
        // Iterates a copy because each dismiss removes its bar from activeBars through the
        // listener.
        Set<UndoBar> copy = new HashSet<>(activeBars);
        for (UndoBar b : copy) {
            b.dismiss();
        }
    }

    public static void archive(Item item) {
        UndoArchiveAction action = new UndoArchiveAction(ItemConverter.convert(item), UiContext.from(UiTrigger.UNDO));
        showUndo(action);
    }

    /**
     * alertOnCount is passed to the delete action unchanged.
     */
    public static void delete(Item item, int alertOnCount) {
        UndoDeleteAction action = new UndoDeleteAction(ItemConverter.convert(item), UiContext.from(UiTrigger.UNDO), alertOnCount);
        showUndo(action);
    }
}
