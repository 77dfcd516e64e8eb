/*
 * Adapter for a list of share options, each shown as a row with an icon, a label and a checkbox,
 * that tracks which options the user has selected. Each ShareOption carries an int that doubles as
 * its view type and an AuthAction; getView inflates rows per type, reuses them through an
 * OptionViewHolder and syncs each checkbox with the selectedOptions set. Tapping a checked row
 * clears it, while tapping an unchecked row first runs the option's AuthAction and selects it only
 * when that reports success. getSelectedItems turns the selection into ShareTargets, and the
 * listener is told whether anything is still selected.
 */
package com.garlelio.app.share;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.list.TileDrawable;
import com.garlelio.sdk.api.StringListSetting;
import com.garlelio.sdk.api.action.SharePostAction;
import com.garlelio.util.android.view.ThemedImageView;
import com.garlelio.util.android.view.DrawableHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareOptionsAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    /**
     * Held by reference, and adapter positions index straight into it.
     */
    private final List<ShareOption> options;
    /**
     * ShareOption defines no equals or hashCode, so membership is by instance: the same option
     * object must be used to add and remove.
     */
    private final Set<ShareOption> selectedOptions = new HashSet<>();
    private final Context context;

    /**
     * May be null, in which case selection changes are not reported.
     */
    private ShareSheetPickerView.SelectionListener listener;

    public static class IconLabelOption extends ShareOption {
        private final CharSequence label;
        private final int iconRes;

        /**
         * The label string is resolved once, when the option is built.
         */
        public IconLabelOption(int type, StringListSetting.AuthAction action, int labelRes, int iconRes) {
            this(type, action, App.getStringResource(labelRes), iconRes);
        }

        public IconLabelOption(int type, StringListSetting.AuthAction action, CharSequence label, int iconRes) {
            super(type, action);
            this.label = label;
            this.iconRes = iconRes;
        }

        @Override
        public void bind(ImageView icon, TextView text) {
            icon.setImageResource(iconRes);
            text.setText(label);
        }
    }

    public static abstract class ShareOption {
        /**
         * Returned as the row's view type, so it must be 1, 2 or 3 or inflateOptionView throws.
         */
        private final int type;
        private final StringListSetting.AuthAction item;

        public ShareOption(int type, StringListSetting.AuthAction item) {
            this.type = type;
            this.item = item;
        }

        public StringListSetting.AuthAction getItem() { return item; }

        public abstract void bind(ImageView icon, TextView text);
    }

    public ShareOptionsAdapter(Context context, List<ShareOption> options) {
        this.options = options;
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // The type values come from ShareOption.type, and inflateOptionView accepts only 1, 2 and
        // 3. View types must be below this count, so it covers values 0 through 3.
        return 4;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    public ShareOption getOption(int pos) {
        return options.get(pos);
    }

    @Override
    public Object getItem(int position) {
        return getOption(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change if the options list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return getOption(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareOption option = getOption(position);

        // Set up viewholder pattern
        OptionViewHolder holder;
        // A recycled view already has its holder as tag, and since recycling is per view type its
        // type styling is already applied.
        if (convertView != null) {
            holder = (OptionViewHolder) convertView.getTag();
        } else {
            convertView = inflateOptionView(getItemViewType(position), parent);
            holder = new OptionViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Set up data in row
        option.bind(holder.icon, holder.label);
        // The listener is detached first so that setting the checked state here does not fire
        // onCheckedChanged and change the selection set while rows are being rebound.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedOptions.contains(option));
        holder.setOption(option);
        // onCheckedChanged reads the option from this tag, so it must be updated on every bind or
        // a recycled row would toggle the wrong option.
        holder.checkBox.setTag(option);
        holder.checkBox.setOnCheckedChangeListener(this);
        return convertView;
    }

    private View inflateOptionView(int itemViewType, ViewGroup parent) {
        // Inflate basic row layout
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_share_picker_option, parent, false);

        // Set up views as needed for different types
        ThemedImageView icon = (ThemedImageView) view.findViewById(R.id.image);
        TextView label = (TextView) view.findViewById(R.id.label);
        // Types 1 and 2 keep the layout's default styling; type 3 clears the icon tint and uses
        // the friend text color.
        switch (itemViewType) {
            case 1:
            case 2: {
                break;
            }
            case 3: {
                icon.setDrawableColor(Color.TRANSPARENT);
                label.setTextColor(parent.getResources().getColorStateList(R.color.share_sheet_friend_text));
                break;
            }
            default: {
                throw new RuntimeException("unknown type " + itemViewType);
            }
        }
        return view;
    }

    /**
     * An empty selection gives an empty set, and two options with the same target collapse into
     * one entry.
     */
    public Set<SharePostAction.ShareTarget> getSelectedItems() {
        // Set up a list of target options for this post
        Set<SharePostAction.ShareTarget> targets = new HashSet<>(selectedOptions.size());

        // Add each selected option to the list
        for (ShareOption option : selectedOptions) {
            targets.add(option.getItem().getAction());
        }

        return targets;
    }

    /**
     * Because the checkbox is not clickable, this fires only when its checked state is set with
     * the listener attached, such as the row click that unchecks it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Get share option from button holder
        ShareOption option = ((ShareOption) buttonView.getTag());

        // Add or remove option from selections
        if (isChecked) selectedOptions.add(option);
        else selectedOptions.remove(option);

        // Notify options change
        if (listener != null) listener.onSelectionsChanged(!selectedOptions.isEmpty());
    }

    public void setListener(ShareSheetPickerView.SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Built once per inflated row; option is rebound on every getView call.
     */
    private class OptionViewHolder {
        private final View row;
        private final ImageView icon;
        private final TextView label;
        private final CheckBox checkBox;
        private ShareOption option;

        private OptionViewHolder(View row) {
            this.row = row;
            this.icon = (ImageView) row.findViewById(R.id.image);
            this.label = (TextView) row.findViewById(R.id.label);
            this.checkBox = (CheckBox) row.findViewById(R.id.checkbox);

            // Row clicks toggle the checkbox
            row.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Unchecking goes through the attached listener, so onCheckedChanged removes
                    // the option and notifies.
                    if (checkBox.isChecked()) checkBox.setChecked(false);
                    else {
                        // User tapped to select this row, but it may not be authed, request auth first
                        final ShareOption option = OptionViewHolder.this.option;
                        OptionViewHolder.this.option.getItem().execute(new StringListSetting.AuthAction.ResultCallback() {
                            @Override public void onResult(boolean authed) {
                                // On results for auth check the widget
                                if (authed) {
                                    selectedOptions.add(option);
                                    // The refresh makes getView draw the checkbox as checked from
                                    // selectedOptions.
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });

            // The row handles clicks, so the checkbox itself takes no focus or clicks
            checkBox.setFocusable(false);
            // Row clicks must go through the auth check, so the checkbox itself must not toggle on
            // its own.
            checkBox.setClickable(false);

            // This cast requires the row layout's root view to implement
            // DrawableHolder.ForegroundHost.
            TileDrawable.applyTo((DrawableHolder.ForegroundHost) row, false);
        }

        public void setOption(ShareOption option) {
            this.option = option;
        }
    }
}
