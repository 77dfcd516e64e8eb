package com.garlelio.app.tags;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.action.AddTagsAction;
import com.garlelio.sdk.api.action.TagsReplaceAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.fragment.FragmentLauncher;

import java.util.ArrayList;

/**
 * Tags one or more items: the chosen tags are listed at the top; a typed name is added with the
 * keyboard's done key; a tag of the user's list is added or removed by clicking it. Save replaces
 * the items' tags with the chosen ones.
 */
public class ItemsTaggingFragment extends BaseFragment implements TagListView.TagSelectedListener {

    private final ArrayList<String> tags = new ArrayList<>();
    private TextView chosenView;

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
        if (savedInstanceState != null && savedInstanceState.getStringArrayList(TagEditor.ARG_TAGS) != null) {
            tags.addAll(savedInstanceState.getStringArrayList(TagEditor.ARG_TAGS));
        } else if (args.getStringArrayList(TagEditor.ARG_TAGS) != null) {
            tags.addAll(args.getStringArrayList(TagEditor.ARG_TAGS));
        }

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dpToPx(16);
        root.setPadding(padding, padding, padding, padding);

        chosenView = new TextView(getActivity());
        root.addView(chosenView);

        EditText input = new EditText(getActivity());
        input.setSingleLine(true);
        input.setHint(R.string.mu_add_tags);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                addTag(v.getText().toString());
                v.setText("");
                return true;
            }
            return false;
        });
        root.addView(input);

        TagListView list = new TagListView(getActivity(), false, false);
        list.setTagSelectedListener(this);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button save = new Button(getActivity());
        save.setText(R.string.ac_save);
        save.setOnClickListener(v -> save());
        root.addView(save);

        showTags();
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(TagEditor.ARG_TAGS, tags);
    }

    private void addTag(String tag) {
        tag = tag.trim();
        if (!tag.isEmpty() && !tags.contains(tag)) tags.add(tag);
        showTags();
    }

    private void showTags() {
        chosenView.setText(TextUtils.join(", ", tags));
    }

    @Override
    public void onTagSelected(String tag) {
        onTagClicked(tag, null);
    }

    @Override
    public void onTagClicked(String tag, ArrayList<String> currentTags) {
        if (tags.contains(tag)) tags.remove(tag); else tags.add(tag);
        showTags();
    }

    @Override
    public void onTagsLoaded(TagListView tagList) {}

    /** Each saved item gets exactly the chosen tags; an item known only by url gets them added. */
    private void save() {
        Bundle args = getArguments();
        ArrayList<String> ids = args.getStringArrayList(TagEditor.ARG_IDS);
        ArrayList<String> urls = args.getStringArrayList(TagEditor.ARG_URLS);
        ArrayList<UiContext> contexts = args.getParcelableArrayList(TagEditor.ARG_UI_CONTEXTS);
        int count = Math.max(ids != null ? ids.size() : 0, urls != null ? urls.size() : 0);
        for (int i = 0; i < count; i++) {
            String id = ids != null && i < ids.size() ? ids.get(i) : null;
            UiContext uiContext = contexts != null && i < contexts.size() ? contexts.get(i) : contexts != null && !contexts.isEmpty() ? contexts.get(0) : null;
            if (id != null) {
                new TagsReplaceAction(id, new ArrayList<>(tags), uiContext).send();
            } else if (urls != null && i < urls.size()) {
                new AddTagsAction(urls.get(i), new ArrayList<>(tags), uiContext).send();
            }
        }
        getActivity().finish();
    }
}
