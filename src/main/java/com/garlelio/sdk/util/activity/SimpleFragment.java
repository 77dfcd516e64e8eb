/*
 * Fragment base that inflates a shared toolbar layout and nests a subclass's content layout and
 * optional action layout inside it. After the activity is created, it sets the title and then
 * either runs the default toolbar setup or sets a fixed navigation icon shape. Subclasses pass
 * their resource ids through one of the three constructors, and a zero id means that part is left
 * out.
 */
package com.garlelio.sdk.util.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.owen.AgainPro.R;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.view.ToolbarUtil;
import com.garlelio.util.android.drawable.MorphIconDrawable;

/**
 * Base class for fragments that have a simple toolbar with a title and optional action button / menu
 */
public abstract class SimpleFragment extends BaseFragment {

    private final int titleRes;
    private final int contentLayoutRes;
    private final int actionsLayoutRes;
    /**
     * Shape for the toolbar nav icon; null selects the default setupToolbar path instead.
     */
    private final MorphIconDrawable.MorphShape navIconListener;

    protected SimpleFragment(int titleRes, int contentLayoutRes) {
        this(titleRes, contentLayoutRes, 0);
    }

    protected SimpleFragment(int titleRes, int contentLayoutRes, int actionsLayoutRes) {
        this(titleRes, contentLayoutRes, actionsLayoutRes, null);
    }

    protected SimpleFragment(int titleRes, int contentLayoutRes, int actionsLayoutRes, MorphIconDrawable.MorphShape navIconListener) {
        this.titleRes = titleRes;
        this.contentLayoutRes = contentLayoutRes;
        this.actionsLayoutRes = actionsLayoutRes;
        this.navIconListener = navIconListener;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, with the container used only for layout parameters; the
        // caller attaches the returned root.
        View root = inflater.inflate(R.layout.activity_simple, container, false);
        if(contentLayoutRes != 0){
            // Attached straight into the toolbared_content container, so the content layout's root
            // becomes its child.
            inflater.inflate(contentLayoutRes, (ViewGroup) root.findViewById(R.id.toolbared_content), true);
        }
        if(actionsLayoutRes != 0){
            inflater.inflate(actionsLayoutRes, (ViewGroup) root.findViewById(R.id.app_bar_actions), true);
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A zero title id skips setting a title.
        if (titleRes != 0) {
            ToolbarUtil.setTitle(this, titleRes);
        }

        // With no shape given, the toolbar gets the standard setup; otherwise only the nav icon
        // shape is set, with MorphMode.NONE, and setupToolbar is not called.
        if (navIconListener == null) {
            ToolbarUtil.setupToolbar(this);
        } else {
            ToolbarUtil.getToolbar(this).getNavIcon().setShape(navIconListener, MorphIconDrawable.MorphMode.NONE);
        }
    }
}
