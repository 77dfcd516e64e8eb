/*
 * Builds and shows a single-choice dialog for picking where the offline cache is stored, and
 * records each outcome as an analytics action. StorageOptionAdapter collects candidate volumes
 * (internal, optionally one external, then each removable one) into StorageOption rows with a
 * label, optional description and bullet text, and marks the row matching the current store.
 * Picking an available volume other than the current one asks for confirmation and then calls
 * CacheManager.applyVolume; picking an unavailable one shows a message chosen by its permission
 * state. OptionViewHolder keeps each row's child views so recycled rows are rebound instead of
 * looked up again.
 */
package com.garlelio.sdk.offline.cache;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.api.action.ActionEvent;
import com.garlelio.sdk.util.storage.RemovableStorageLocation;
import com.garlelio.sdk.util.storage.StorageManager;
import com.garlelio.sdk.util.storage.StorageVolume;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.text.BulletText;
import com.garlelio.util.file.FileSize;

import java.util.ArrayList;

/**
 * Declared abstract and holding only static members, so it is used without instances.
 */
public abstract class StorageLocationDialog {

    /**
     * Prefixes the step name with sdcard_setup_ and sends it as a settings/menu action with value
     * "1"; for example "success" is sent as sdcard_setup_success.
     */
    private static void sendAction(String app) {
        app = "sdcard_setup_" + app;
        new ActionEvent("settings", "menu", app, "1").send();
    }

    /**
     * Package-visible route to sendAction, so other classes in this package record setup steps
     * with the same prefix.
     */
    static void trackEvent(String app) {
        sendAction(app);
    }

    private static class OptionViewHolder {
        private final TextView label;
        private final TextView subLabel;
        private final TextView bullets;
        private final RadioButton radio;

        /**
         * Finds the child views once per row; the radio button is made non-focusable and
         * non-clickable so taps reach the list row and its checked state changes only through
         * bind.
         */
        private OptionViewHolder(View v) {
            label = (TextView) v.findViewById(R.id.label);
            subLabel = (TextView) v.findViewById(R.id.sub_label);
            bullets = (TextView) v.findViewById(R.id.bullets);
            radio = (RadioButton) v.findViewById(R.id.radio);

            radio.setFocusable(false);
            radio.setClickable(false);
        }

        public void bind(StorageOption o, boolean checked) {
            label.setText(o.label);
            ViewMargins.setText(subLabel, o.subLabel);
            bullets.setText(o.bullets);
            radio.setChecked(checked);
        }
    }

    /**
     * One row of the chooser: a volume and its display texts, all computed once when the row is
     * built.
     */
    private static class StorageOption {
        public final StorageVolume location;
        public final CharSequence label;
        public final CharSequence subLabel;
        public final CharSequence bullets;

        /**
         * CacheException is declared so addOption can leave out a location whose row cannot be
         * built.
         */
        private StorageOption(StorageVolume location, int labelRes, boolean hasSubLabel, int bulletsRes) throws CacheException {
            this(location, App.getStringResource(labelRes), hasSubLabel, bulletsRes);
        }

        private StorageOption(StorageVolume location, String label, boolean hasSubLabel, int bulletsRes) throws CacheException {
            this.location = location;
            this.label = label;
            // The sub-label is the volume's own description, read only when asked for; otherwise
            // it stays null.
            this.subLabel = hasSubLabel ? location.getDescription(App.getApp().getContext()) : null;
            this.bullets = buildBullets(bulletsRes);
        }

        private CharSequence buildBullets(int bulletsRes) {
            final CharSequence[] specs = App.getApp().getContext().getResources().getTextArray(bulletsRes);
            // One slot past the resource lines is kept for the free-space line; for example two
            // spec lines give an array of three.
            final CharSequence[] bullets = new CharSequence[specs.length+1];
            int i = 0;
            for (CharSequence t : specs) {
                bullets[i++] = t;
            }
            String freeSpace;
            // Any failure reading free space, unchecked errors included, falls back to the
            // unknown-space text so the volume still gets a row.
            try {
                freeSpace = FileSize.format(App.getApp().getContext(), location.getFreeSpace());
            } catch (Throwable t) {
                freeSpace = App.getApp().getContext().getString(R.string.storage_free_space_unknown);
            }
            bullets[i++] = App.getApp().getContext().getString(R.string.storage_free_space, freeSpace);
            // The 5 dp value is converted to pixels for the current screen before the bullet text
            // is built.
            return BulletText.build(DensityUtils.dpToPx(5.0F), bullets);
        }
    }

    private static class StorageOptionAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<StorageOption> options = new ArrayList<>();
        /**
         * The option's own volume that matches the current cache store, or null when none matches
         * or the store cannot be read; getView and the click handler compare against it by
         * reference.
         */
        private StorageVolume selected = null;

        private StorageOptionAdapter(Context context) {
            this.context = context;

            // The device's location type picks the labels and whether an external volume is
            // offered besides the internal one.
            final StorageManager.LocationType type = StorageManager.getLocationType(context);

            // Defaults if no external storage available
            int internal = R.string.storage_type_internal;
            boolean externalInternalFallback = false;
            int externalFallback = R.string.storage_type_removable;
            boolean externalSdcard = false;

            // Example: EXTERNAL_AS_REMOVABLE keeps the plain internal label and adds the external
            // volume with the removable label plus its description; INTERNAL_ONLY adds only the
            // internal volume. Any other type throws, so each new enum value needs its own case
            // here.
            switch (type) {
                case INTERNAL_ONLY:
                    break;
                case EXTERNAL_AS_PUBLIC_INTERNAL:
                    internal = R.string.storage_type_internal_specific_sandboxed;
                    externalInternalFallback = true;
                    externalFallback = R.string.storage_type_internal_specific_unsandboxed;
                    break;
                case EXTERNAL_AS_REMOVABLE:
                    externalInternalFallback = true;
                    externalSdcard = true;
                    break;
                default:
                    throw new RuntimeException("unknown type " + type);
            }

            addOption(StorageManager.getInternal(context), internal, false, R.array.storage_location_specs_internal);

            if (externalInternalFallback) {
                addOption(StorageManager.getExternal(context), externalFallback, externalSdcard, R.array.storage_location_specs_removable);
            }

            // Each removable volume is offered as its own option
            for (RemovableStorageLocation v : StorageManager.getRemovable(context)) {
                addOption(v, R.string.storage_type_removable, true, R.array.storage_location_specs_removable);
            }

            // Marks the option whose volume isSame as the store's volume; selected keeps the
            // option's object rather than the store's, which is what lets the later == checks
            // match. If several options match, the last one wins.
            try {
                final StorageVolume s = CacheManager.getStore().getVolume();
                for (StorageOption o : options) {
                    if (o.location.isSame(s)) {
                        selected = o.location;
                    }
                }
            } catch (CacheException e) {
                selected = null;
            }
        }

        /**
         * Rows are added in call order, which is the order the dialog lists them.
         */
        private void addOption(StorageVolume location, int labelRes, boolean hasSubLabel, int bulletsRes) {
            try {
                final StorageOption s = new StorageOption(location, labelRes, hasSubLabel, bulletsRes);
                options.add(s);
            } catch (CacheException e) {
                // Locations that fail to load are left out
            }
        }

        @Override
        public int getCount() {
            return options.size();
        }

        public StorageOption getOption(int position) {
            return options.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getOption(position);
        }

        @Override
        public long getItemId(int position) {
            // The options list is filled only in the constructor, so positions stay stable and
            // serve as ids.
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            final OptionViewHolder viewHolder;
            // A recycled row carries its holder in the tag, so only new rows are inflated and have
            // their views looked up.
            if (v != null) {
                viewHolder = (OptionViewHolder) v.getTag();
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.view_storage_location_option, parent, false);
                viewHolder = new OptionViewHolder(v);
                v.setTag(viewHolder);
            }
            final StorageOption o = getOption(position);
            // Reference comparison is enough because selected was taken from this same options
            // list.
            viewHolder.bind(o, o.location == selected);
            return v;
        }
    }

    public static void showStorageLocationDialog(final Context context) {
        // The adapter reads every volume's free space and the current store here, before the
        // dialog appears.
        final StorageOptionAdapter adapter = new StorageOptionAdapter(context);
        new AlertDialog.Builder(context)
                .setTitle(R.string.setting_storage_location)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        final StorageOption selection = adapter.getOption(which);
                        final StorageVolume volume = selection.location;

                        // Choosing the volume already in use does nothing; any other available
                        // volume needs confirmation first.
                        if (volume.isAvailable()) {
                            if (adapter.selected == volume) {
                                return;
                            }
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.dg_confirm_t)
                                    .setMessage(R.string.dg_sdcard_confirm_change_m)
                                    .setNegativeButton(R.string.ac_cancel, null)
                                    .setPositiveButton(R.string.ac_yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // A null completion callback is passed, since
                                                // nothing waits on the switch here. Success records
                                                // "success"; a CacheException shows the unavailable
                                                // message and records "missing".
                                                CacheManager.applyVolume(volume, true, null);
                                                StorageLocationDialog.trackEvent("success");

                                            } catch (CacheException e) {
                                                new AlertDialog.Builder(context)
                                                        .setTitle(R.string.dg_storage_setting_unavailable_t)
                                                        .setMessage(R.string.dg_storage_setting_unavailable_m)
                                                        .setPositiveButton(R.string.ac_ok, null)
                                                        .show();
                                                StorageLocationDialog.trackEvent("missing");
                                            }
                                        }
                                    }).show();
                        } else {
                            // Unavailable volume: the message and recorded step follow its
                            // permission state. NOT_GRANTED asks for permission and records
                            // "missing", GRANTED_BUT_FILE_SYSTEM_DENIED points to read/write
                            // access and records "denied", and any other state shows the plain
                            // unavailable text and records "fs_denied".
                            switch (volume.getPermission()) {
                                case NOT_GRANTED:
                                    new AlertDialog.Builder(context)
                                            .setTitle(R.string.dg_storage_setting_unavailable_t)
                                            .setMessage(R.string.dg_offline_cache_is_missing_permission_m)
                                            .setPositiveButton(R.string.ac_ok, null)
                                            .show();
                                    StorageLocationDialog.trackEvent("missing");
                                    break;
                                case GRANTED_BUT_FILE_SYSTEM_DENIED:
                                    new AlertDialog.Builder(context)
                                            .setTitle(R.string.dg_storage_setting_unavailable_t)
                                            .setMessage(R.string.dg_offline_cache_is_missing_rw_permission_m)
                                            .setPositiveButton(R.string.ac_ok, null)
                                            .show();
                                    StorageLocationDialog.trackEvent("denied");
                                    break;
                                default:
                                    new AlertDialog.Builder(context)
                                            .setTitle(R.string.dg_storage_setting_unavailable_t)
                                            .setMessage(R.string.dg_storage_setting_unavailable_m)
                                            .setPositiveButton(R.string.ac_ok, null)
                                            .show();
                                    StorageLocationDialog.trackEvent("fs_denied");
                                    break;
                            }
                        }
                    }
                }).show();
    }
}
