/*
 * Opens account editing and provides the avatar fragment, which hands photo work to
 * AvatarPhotoEditorFragment and, on resume, uploads whatever crop the editor left at
 * tempPhotoPath. The editor's outcome reaches the fragment through the static lastAvatarResult,
 * set by setAvatarResult. onResume reads it, acts once and resets it to 0, so the result must be
 * set before the fragment resumes.
 */
package com.garlelio.app.settings.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.settings.account.avatar.AvatarPhotoEditorFragment;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.util.android.DensityUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * The account screens: editing the account, and the avatar, set from a new photo taken with the
 * camera or chosen from the gallery.
 */
public final class AccountSettings {

    /** The photo editor's request types. */
    static final int PHOTO_CAMERA = 1;
    static final int PHOTO_GALLERY = 2;

    /**
     * Shared across screens; 0 means no error, and it is back at 0 after every onResume.
     */
    private static int lastAvatarResult;

    private AccountSettings() {}

    public static void show(Context context) {
        EditAccountActivity.start(context, UserSession.getUserMeta());
    }

    /** The avatar settings fragment that EditAvatarActivity shows. */
    public static BaseFragment newInstance() {
        return new AvatarFragment();
    }

    /** How the photo editor ended: a negative value is an error, shown on the avatar screen. */
    public static void setAvatarResult(int result) {
        lastAvatarResult = result;
    }

    static String tempPhotoPath(Context context) {
        // The buttons and onResume must agree on this one path; when external storage is
        // unavailable, the app's internal files dir is used.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = context.getFilesDir();
        return new File(dir, "avatar.jpg").getAbsolutePath();
    }

    public static class AvatarFragment extends BaseFragment {

        private TextView status;

        @Override
        public String getFragmentTitle() {
            return "avatar";
        }

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(inflater.getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            // 16 dp converted to pixels for the current screen.
            int padding = DensityUtils.dpToPx(16);
            root.setPadding(padding, padding, padding, padding);
            status = new TextView(inflater.getContext());
            root.addView(status);
            Button camera = new Button(inflater.getContext());
            camera.setText(R.string.ac_take_photo);
            camera.setOnClickListener(v -> AvatarPhotoEditorFragment.show(getActivity(), PHOTO_CAMERA, tempPhotoPath(getActivity())));
            root.addView(camera);
            Button gallery = new Button(inflater.getContext());
            gallery.setText(R.string.ac_from_gallery);
            gallery.setOnClickListener(v -> AvatarPhotoEditorFragment.show(getActivity(), PHOTO_GALLERY, tempPhotoPath(getActivity())));
            root.addView(gallery);
            return root;
        }

        @Override
        public void onResume() {
            super.onResume();
            // The photo editor leaves the saved crop at the temp path: it is sent as the new avatar.
            File photo = new File(tempPhotoPath(getActivity()));
            // Uploads only when the editor reported no error and actually left a file.
            if (lastAvatarResult == 0 && photo.exists()) {
                status.setText(R.string.dg_saving);
                Api.uploadFile(photo, success -> {
                    // The temp file is deleted whether or not the upload succeeded.
                    FileUtils.deleteQuietly(photo);
                    // isAdded guards the callback, which may run after the fragment has left its
                    // activity, when getString would fail.
                    if (isAdded()) status.setText(success ? "" : getString(R.string.setting_avatar_not_saved));
                });
            } else {
                // A leftover photo from an edit that reported an error is removed, so a later
                // resume does not upload it.
                FileUtils.deleteQuietly(photo);
                status.setText(lastAvatarResult < 0 ? getString(R.string.setting_avatar_not_saved) : "");
            }
            // Reset so that a later resume, such as returning from another screen, does not act on
            // the same result again.
            lastAvatarResult = 0;
        }
    }
}
