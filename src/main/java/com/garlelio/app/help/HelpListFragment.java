package com.garlelio.app.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.util.BaseFragment;

/**
 * The help topics: the help centre, how to save, and an email to support.
 */
public class HelpListFragment extends BaseFragment {

    public static HelpListFragment newInstance() {
        return new HelpListFragment();
    }

    @Override
    public String getFragmentTitle() {
        return "help_list";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        // The order of these topics must match the positions in the click switch below.
        String[] topics = {
                getString(R.string.mu_help),
                getString(R.string.help_how_to_save_t),
                getString(R.string.help_email_support),
        };
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, topics));
        list.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                case 0: HelpLauncher.open(getActivity()); break;
                case 1: HTSActivity.start(getActivity()); break;
                // Every position after 1 sends the support email, without logs.
                default: HelpLauncher.emailSupport(getActivity(), false); break;
            }
        });
        return list;
    }
}
