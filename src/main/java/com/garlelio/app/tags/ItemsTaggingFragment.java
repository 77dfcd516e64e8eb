package com.garlelio.app.tags;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.tags.rows.AddNewTagRow;
import com.garlelio.app.tags.rows.AutocompleteRow;
import com.garlelio.app.tags.rows.ChipInputRow;
import com.garlelio.app.tags.rows.EmptyTagsRow;
import com.garlelio.app.tags.rows.SuggestedTagsRow;
import com.garlelio.app.tags.rows.TagRow;
import com.garlelio.app.tags.rows.UpsellRow;
import com.garlelio.sdk.api.action.AddTagsAction;
import com.garlelio.sdk.api.action.TagsReplaceAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.fragment.FragmentLauncher;
import com.garlelio.util.android.view.chip.ChipEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags one or more items. The chosen tags are the chips of the input at the top, where a typed
 * name becomes a chip with the keyboard's done key or a comma; below it the rows offer suggested
 * tags, the upsell, adding the typed name as a new tag and the user's tags that match it. Tapping
 * a chip takes it off. Save gives the items the chosen tags.
 */
public class ItemsTaggingFragment extends BaseFragment implements TagRow.Listener {

    private final ArrayList<String> tags = new ArrayList<>();
    private final ArrayList<String> allTags = new ArrayList<>();
    private final ArrayList<TagRow> rows = new ArrayList<>();
    private final ArrayList<Runnable> changeListeners = new ArrayList<>();
    /** What the rows watch: they are told when the screen comes back, as the account may have changed. */
    private final TagRow.TagRowHost host = () -> changeListeners::add;
    private ChipInputRow chipInputRow;
    /**
     * False until the first onResume, so the row listeners do not run when the screen first opens.
     */
    private boolean resumed;

    public static ItemsTaggingFragment newInstance(Bundle args) {
        ItemsTaggingFragment fragment = new ItemsTaggingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Tablets show tagging as a dialog over the screen, phones as a screen of its own. */
    public static FragmentLauncher.PresentationMode getDisplayMode(Activity activity) {
        return DensityUtils.isTablet(activity) ? FragmentLauncher.PresentationMode.DIALOG : FragmentLauncher.PresentationMode.ACTIVITY;
    }

    @Override
    public String getFragmentTitle() {
        return "edit_tags";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // A saved non-null list wins over the arguments, so after recreation the user's chips come
        // back rather than the item's stored tags.
        ArrayList<String> initial = savedInstanceState != null && savedInstanceState.getStringArrayList(TagEditor.ARG_TAGS) != null
                ? savedInstanceState.getStringArrayList(TagEditor.ARG_TAGS) : args.getStringArrayList(TagEditor.ARG_TAGS);
        ArrayList<String> urls = args.getStringArrayList(TagEditor.ARG_URLS);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dpToPx(16);
        root.setPadding(padding, padding, padding, padding);

        ChipEditText chips = new ChipEditText(getActivity());
        chips.addChangeListener((chipCount, text) -> {
            // tags is rebuilt from scratch on every change, in chip order, from each chip view's
            // tag turned into a string.
            tags.clear();
            for (int i = 0; i < chipCount; i++) tags.add(String.valueOf(chips.getChildAt(i).getTag()));
        });
        chipInputRow = new ChipInputRow(host, this, chips);
        chips.setHint(getString(R.string.mu_add_tags));
        // The change listener is already set, so the initial chips also fill tags.
        if (initial != null) for (String tag : initial) chips.addChipFromText(tag);
        rows.add(chipInputRow);

        ListView list = new ListView(getActivity());
        // Suggestions are asked for one item, by its url.
        if (urls != null && urls.size() == 1 && urls.get(0) != null) rows.add(new SuggestedTagsRow(urls.get(0), host, this, list));
        rows.add(new UpsellRow(host, this, getActivity()));
        rows.add(new AddNewTagRow(host, this, list));
        rows.add(new EmptyTagsRow(host, this, list));
        TextView label = new TextView(getActivity());
        label.setText(R.string.lb_all_tags);
        AutocompleteRow autocomplete = new AutocompleteRow(host, this, getActivity(), new TextView[] {label});
        rows.add(autocomplete);
        list.setAdapter(autocomplete.getAdapter());

        // Views follow the order of rows; a row without a view takes no place in the layout.
        for (TagRow row : rows) {
            if (row.getView() != null) root.addView(row.getView());
        }
        root.addView(label);
        // Height 0 with weight 1 gives the list the room left between the rows above and the save
        // button.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button save = new Button(getActivity());
        save.setText(R.string.ac_save);
        save.setOnClickListener(v -> save());
        root.addView(save);

        // Rows are bound and start observing only after every view is in the layout.
        for (TagRow row : rows) {
            row.bind(() -> {});
            row.startObserving();
        }
        TagActions.loadTags(loaded -> {
            // The tags may arrive after the fragment is detached; the result is then dropped.
            if (!isAdded()) return;
            allTags.clear();
            allTags.addAll(loaded);
            for (TagRow row : rows) row.loadTags(loaded);
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from elsewhere, such as the premium screen, the rows look at the account again.
        if (resumed) for (Runnable listener : new ArrayList<>(changeListeners)) listener.run();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current chips are saved under the key that createContentView prefers over the
        // arguments on recreation.
        outState.putStringArrayList(TagEditor.ARG_TAGS, tags);
    }

    // ---- TagRow.Listener

    /**
     * A row offers a tag. The input reports its text on every change and a completed chip the
     * same way: from it only a tag that is now a chip counts, and the other rows hear of it.
     */
    @Override
    public void onTagChosen(TagRow row, CharSequence tag) {
        String name = tag.toString().trim();
        // From any row other than the input, a blank name or one that is already a chip is
        // dropped.
        if (row == chipInputRow ? !tags.contains(name) : name.isEmpty() || tags.contains(name)) return;
        for (TagRow other : rows) {
            // The row that offered the tag is not told of it.
            if (other != row) other.onTagSelected(name);
        }
    }

    /** A chip of the input was tapped: it is taken off, and the lists offer the tag again. */
    @Override
    public void onTagSelected(String tag) {
        for (TagRow row : rows) row.onTagAdded(tag);
    }

    @Override
    public void onTagTyped(TagRow row, String text) {
        // Every row, the input included, gets the typed text as its filter.
        for (TagRow each : rows) each.setFilter(text);
    }

    @Override
    public ChipEditText.Validator getValidator() {
        // A typed name is refused when it exactly matches a chosen tag; the match is
        // case-sensitive.
        return text -> !tags.contains(text.toString());
    }

    @Override
    public List<String> getCurrentTags() {
        // A copy, so callers cannot change the chosen tags.
        return new ArrayList<>(tags);
    }

    @Override
    public boolean hasTag(CharSequence tag) {
        // Checks both the chosen tags and the user's loaded tags; before the load finishes only
        // chosen tags count.
        return tags.contains(tag.toString()) || allTags.contains(tag.toString());
    }

    /**
     * One saved item gets exactly the chosen tags; items tagged in bulk, known by id alone, and an
     * item known only by url get them added to their own.
     */
    private void save() {
        Bundle args = getArguments();
        ArrayList<String> ids = args.getStringArrayList(TagEditor.ARG_IDS);
        ArrayList<String> urls = args.getStringArrayList(TagEditor.ARG_URLS);
        ArrayList<UiContext> contexts = args.getParcelableArrayList(TagEditor.ARG_UI_CONTEXTS);
        // Ids and urls are paired by position, and the longer list sets the count. For example, 3
        // ids and 1 url give three items: the first has both, the other two have an id alone.
        int count = Math.max(ids != null ? ids.size() : 0, urls != null ? urls.size() : 0);
        for (int i = 0; i < count; i++) {
            String id = ids != null && i < ids.size() ? ids.get(i) : null;
            // An item past the end of the contexts list uses the first context; with no contexts
            // it gets null.
            UiContext uiContext = contexts != null && i < contexts.size() ? contexts.get(i) : contexts != null && !contexts.isEmpty() ? contexts.get(0) : null;
            String url = urls != null && i < urls.size() ? urls.get(i) : null;
            if (id != null && url != null) {
                // Each action gets its own copy of the tags.
                new TagsReplaceAction(id, new ArrayList<>(tags), uiContext).send();
            } else if (id != null || url != null) {
                AddTagsAction add = new AddTagsAction(url, new ArrayList<>(tags), uiContext);
                if (id != null) add.setItemId(id);
                add.send();
            }
        }
        // The screen closes after the loop, even when nothing was sent.
        getActivity().finish();
    }
}
