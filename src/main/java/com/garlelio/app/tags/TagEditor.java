/*
 * Builds the argument Bundle for tagging items and opens the tag screens. Every path that builds
 * arguments ends in the four-list createArgs, which stores item ids, urls, chosen tags and ui
 * contexts under the ARG_ keys. A single item becomes one-element lists, while several items get
 * empty url and tag lists. show starts ItemsTaggingActivity with those arguments or, when they are
 * null, puts TagListFragment into the host. There, clicking a tag opens a dialog to rename or
 * delete it.
 */
package com.garlelio.app.tags;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.fragment.FragmentLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the tag screens: tagging items (ItemsTaggingActivity with the arguments built here), and,
 * with no arguments, the user's tag list, where a tag is renamed or deleted.
 */
public final class TagEditor {

    /**
     * These are the keys of the Bundle handed to ItemsTaggingActivity; createArgs writes under
     * them.
     */
    static final String ARG_IDS = "item_ids";
    static final String ARG_URLS = "urls";
    static final String ARG_TAGS = "tags";
    static final String ARG_UI_CONTEXTS = "ui_contexts";

    private TagEditor() {}

    /**
     * item must not be null. Its current tags become the tags already chosen when the screen
     * opens.
     */
    public static Bundle createArgs(Item2 item, UiContext uiContext) {
        return createArguments(item.getUrl(), item.getItemId(), item.getTags(), uiContext);
    }

    /**
     * Wraps one item into one-element lists. A null tags list becomes an empty one, and a non-null
     * list is copied into a new ArrayList. A null url or id still goes in as a list holding one
     * null.
     */
    public static Bundle createArguments(String url, String itemId, List<String> tags, UiContext uiContext) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(itemId);
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        ArrayList<UiContext> contexts = new ArrayList<>();
        contexts.add(uiContext);
        return createArgs(ids, urls, tags != null ? new ArrayList<>(tags) : new ArrayList<>(), contexts);
    }

    /** Tagging several items at once; they start with no tags chosen. */
    public static Bundle createArgs(ArrayList<String> itemIds, ArrayList<UiContext> uiContexts) {
        return createArgs(itemIds, new ArrayList<>(), new ArrayList<>(), uiContexts);
    }

    static Bundle createArgs(ArrayList<String> itemIds, ArrayList<String> urls, ArrayList<String> tags, ArrayList<UiContext> uiContexts) {
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_IDS, itemIds);
        args.putStringArrayList(ARG_URLS, urls);
        args.putStringArrayList(ARG_TAGS, tags);
        args.putParcelableArrayList(ARG_UI_CONTEXTS, uiContexts);
        return args;
    }

    public static void open(ActivityHost host, Bundle args) {
        ItemsTaggingActivity.start(host, args, false);
    }

    /** With arguments the items are tagged; without, the tag list is edited in this screen. */
    public static void show(Context context, Bundle args) {
        // Only a null args picks the tag list. An empty Bundle still goes to the tagging screen.
        if (args != null) {
            ItemsTaggingActivity.start(context, args, false);
        } else {
            ActivityHost host = ActivityHost.from(context);
            // The tag list replaces the host's current content instead of starting a new activity.
            host.setContentFragment(new TagListFragment());
        }
    }

    /** Tablets get the tag list as a dialog and phones as a screen of its own. */
    public static FragmentLauncher.PresentationMode getPresentation(ActivityHost host) {
        return DensityUtils.isTablet(host) ? FragmentLauncher.PresentationMode.DIALOG : FragmentLauncher.PresentationMode.ACTIVITY;
    }

    /** The user's tags; clicking one offers to rename or delete it. */
    public static class TagListFragment extends BaseFragment implements TagListView.TagSelectedListener {

        @Override
        public String getFragmentTitle() {
            return "edit_tags";
        }

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The fragment listens to its own list, so both selecting and clicking a tag land in
            // the methods below.
            TagListView view = new TagListView(getActivity(), false, true);
            view.setTagSelectedListener(this);
            return view;
        }

        @Override
        public void onTagSelected(String tag) {
            // A selection is handled as a click with no current tags, so both routes open the same
            // dialog.
            onTagClicked(tag, null);
        }

        @Override
        public void onTagClicked(String tag, ArrayList<String> currentTags) {
            EditText name = new EditText(getActivity());
            name.setText(tag);
            // The context has no trigger and is built once per dialog, so rename and delete share
            // it.
            UiContext uiContext = UiContext.from((UiTrigger) null);
            new AlertDialog.Builder(getActivity())
                    .setTitle(tag)
                    .setView(name)
                    .setPositiveButton(R.string.ac_save, (dialog, which) -> {
                        // Spaces are trimmed, and an empty or unchanged name is ignored. For
                        // example, "  work " entered for the tag "work" trims to "work" and
                        // renames nothing; only a different non-empty name reaches renameTag.
                        String newName = name.getText().toString().trim();
                        if (!newName.isEmpty() && !newName.equals(tag)) TagActions.renameTag(tag, newName, uiContext);
                    })
                    .setNeutralButton(R.string.ac_delete, (dialog, which) -> TagActions.deleteTag(tag, uiContext))
                    .setNegativeButton(R.string.ac_cancel, null)
                    .show();
        }

        @Override
        public void onTagsLoaded(TagListView tagList) {}
    }
}
