/*
 * Shows a repost screen: a preview of the shared item with its original post, a comment box and a
 * send button. The activity creates it through newInstance, whose arguments carry the RepostArgs.
 * onActivityCreated reads them back, wires up the views and logs an open event. Tapping send posts
 * the share, shows a toast and closes the fragment.
 */
package com.garlelio.app.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.ToastUtil;
import com.garlelio.sdk.api.action.ActionEvent;
import com.garlelio.sdk.api.action.SharePostAction;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.view.ToolbarUtil;
import com.garlelio.sdk2.view.model.post.PostView;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.fragment.FragmentLauncher;

public class RepostFragment extends BaseFragment {

    private TextView sendButton;
    private TextView commentInput;
    private PostView repostItemView;

    /**
     * Tablets get the dialog presentation and every other device gets the activity one;
     * RepostActivity uses this to decide how to show the fragment.
     */
    public static FragmentLauncher.PresentationMode getDisplayMode(Activity activity) {
        if (DensityUtils.isTablet((Context) activity)) {
            return FragmentLauncher.PresentationMode.DIALOG;
        } else {
            return FragmentLauncher.PresentationMode.ACTIVITY;
        }
    }

    public static RepostFragment newInstance(RepostArgs args) {
        RepostFragment fragment = new RepostFragment();
        RepostArgs.setArgsOn(args, fragment);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_repost, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sendButton = (TextView) findViewInRoot(R.id.button);
        commentInput = (TextView) findViewInRoot(R.id.comment);
        repostItemView = (PostView) findViewInRoot(R.id.repost_item);
        ToolbarUtil.setupToolbar(this);

        // Declared final so that the click listener below can read the same args when send is
        // tapped.
        final RepostArgs args = RepostArgs.fromFragment(this);

        ShareActions.ShareItem item = args.getItem();
        repostItemView.bind(item)
                .setOriginalPost(args.getPost())
                .setShareListener(null);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comment text is read at tap time, so whatever the user typed is what gets
                // sent, including an empty string.
                new SharePostAction(args.getItem().getUrl(), commentInput.getText().toString(), args.getPost(),
                        args.getUiContext()).send();
                // Connectivity only picks the wording of the toast; the send call above runs
                // either way.
                ToastUtil.show(App.isOnline() ? R.string.ts_share_sent : R.string.ts_share_sent_offline);

                dismissFragment();
            }
        });
        ViewMargins.setKeyboardVisible(true, commentInput);

        new ActionEvent("native_sharesheet", "repost", "open", "1",
                9L, 0L, 0L, 0L).send();

    }

    @Override
    public String getFragmentTitle() {
        return "repost";
    }
}
