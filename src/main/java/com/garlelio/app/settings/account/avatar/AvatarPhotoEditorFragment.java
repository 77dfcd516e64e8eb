/*
 * Runs the avatar photo flow: it gets an image from the camera or gallery, loads it into
 * AvatarEditorView, and writes the cropped result to tempPath. On first creation it launches a
 * chooser whose result arrives in onActivityResult. From there it goes through loadPhoto, which
 * may wait for a storage permission, and importUri, which uses a real file path directly or copies
 * the content into tempPath in the background, and then loadImage. Saving crops on the main thread
 * and writes the file in a BackgroundTask. Cancel and back delete the temp file, and cancellations
 * (-1) or errors (-2) are reported through AccountSettings.setAvatarResult.
 */
package com.garlelio.app.settings.account.avatar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.settings.account.AccountSettings;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.image.BitmapCacheTask;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.sdk.offline.rewrite.FileSaveTask;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.PermissionHelper;
import com.garlelio.sdk.util.dialog.BaseDialogFragment3;
import com.garlelio.sdk.util.dialog.ProgressDialogFragment;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.appbar.SaveCancelToolbar;
import com.garlelio.util.android.fragment.FragmentLauncher;
import com.garlelio.util.android.fragment.FragmentLauncher.PresentationMode;
import com.garlelio.util.android.task.BackgroundTask;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photo editor for a picture taken with the camera or picked from the gallery, used as an avatar.
 */
public class AvatarPhotoEditorFragment extends BaseFragment implements PermissionHelper.PermissionCallback {

	/**
	 * One file serves three purposes: it is the camera's output target, the copy target for
	 * content that has no file path, and the destination of the saved crop.
	 */
	private String tempPath;

	private SaveCancelToolbar toolbar;
	private AvatarEditorView editorView;
	private View loadingView;

	private PermissionHelper permissionHelper;

	/**
	 * Holds the camera output URI, or a picked URI kept while the storage permission request is
	 * pending.
	 */
	protected Uri photoUri;

	/**
	 * 1 means camera and 2 means gallery; the same value is used as the activity request code.
	 */
	private int requestType;

	private ProgressDialogFragment savingDialog;

	public static PresentationMode presentationModeFor(Activity activity) {
		if (DensityUtils.isTablet(activity)) {
			return PresentationMode.DIALOG;
		} else {
			return PresentationMode.ACTIVITY;
		}
	}

	/**
	 * These argument keys must match the ones read back in onActivityCreated and
	 * launchPhotoSource.
	 */
	public static AvatarPhotoEditorFragment newInstance(int requestType, String tempPath) {
		AvatarPhotoEditorFragment fragment = new AvatarPhotoEditorFragment();
		Bundle args = new Bundle();
		args.putInt("requestType", requestType);
		args.putString("tempPath", tempPath);
		fragment.setArguments(args);
		return fragment;
	}

	public static void show(FragmentActivity activity, int requestType, String tempPath) {
		if (presentationModeFor(activity) == PresentationMode.DIALOG) {
			FragmentLauncher.launch(newInstance(requestType, tempPath), activity);
		} else {
			PhotoEditorActivity.start(activity, requestType, tempPath);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_edit_photo, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Request code 3 keeps the permission request apart from the photo request codes 1 and 2.
		permissionHelper = new PermissionHelper(getContext(), 3, this, "android.permission.READ_EXTERNAL_STORAGE");

		tempPath = getArguments().getString("tempPath");

		toolbar = (SaveCancelToolbar) findViewInRoot(R.id.top_toolbar);
		editorView = (AvatarEditorView) findViewInRoot(R.id.toolbared_content);
		loadingView = findViewInRoot(R.id.loading);

		toolbar.setIsRainbowified(true);
		toolbar.setOnActionTakenListener(new SaveCancelToolbar.ActionTakenListener() {
			@Override
			public void onActionTaken(boolean saved) {
				if (saved) {
					savePhoto();
				} else {
					deleteTempFile();
					dismissFragment();
				}
			}
		});

		// Launches only on a fresh start, so a recreated fragment does not open the chooser again.
		if (savedInstanceState == null) {
			launchPhotoSource();
		}

	}

	@Override
	public boolean consumeBackPress() {
		deleteTempFile();
		return super.consumeBackPress();
	}

	private void savePhoto() {
		Bitmap bitmap = editorView.getCroppedBitmap();
		// A missing crop takes the failure path and shows the error dialog.
		if (bitmap == null) {
			onSaveFinished(null, false);
		} else {
			savingDialog = ProgressDialogFragment.newInstance(R.string.dg_saving, null, false);
			savingDialog.showIn(getActivity());
			savingDialog.setDismissListener(new BaseDialogFragment3.DismissListener() {

				@Override
				public void onDismissed(BaseDialogFragment3 fragment) {
					// Clearing the field stops onSaveFinished from dismissing a dialog that is
					// already gone.
					savingDialog = null;
				}

				@Override
				public void onCancelled(BaseDialogFragment3 fragment) {
					savingDialog = null;
				}

			});
			new SaveBitmapTask(bitmap).execute();
		}
	}

	private void deleteTempFile() {
		FileUtils.deleteQuietly(new File(tempPath));
	}

	private class SaveBitmapTask extends BackgroundTask {

		private final Bitmap bitmap;

		private SaveBitmapTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected void doInBackground() throws Exception {
			// Overwrites tempPath, the file the image may have come from, with the cropped bitmap.
			BitmapCacheTask.saveBitmap(tempPath, bitmap, ProfileImageOptions.temp());
		}

		@Override
		protected void onFinished(boolean success, Throwable exception) {
			onSaveFinished(bitmap, success);
		}

	}

	private void onSaveFinished(Bitmap bitmap, boolean success) {
		if (savingDialog != null) {
			savingDialog.dismiss();
			savingDialog = null;
		}
		if (bitmap != null) {
			// The bitmap is recycled whether or not the save succeeded, so it must not be used
			// after this.
			bitmap.recycle();
		}

		if (success) {
			dismissFragment();
		} else {
			// On failure the user is told, and OK closes the editor without setting an avatar
			// result.
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.dg_error_t)
					.setMessage(R.string.dg_photo_edit_save_failed_m)
					.setPositiveButton(R.string.ac_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissFragment();
						}
					})
					.show();
		}

	}

	@Override
	public void onDetach() {
		editorView.clear();
		super.onDetach();
	}

	private void launchPhotoSource() {
		requestType = getArguments().getInt("requestType");
		Intent mediaIntent = null;
		String sourceTitle = null;
		switch (requestType) {
			case 1: {
				// The camera is given EXTRA_OUTPUT so it writes straight to tempPath; that is why
				// onActivityResult for code 1 reads tempFileUri.
				mediaIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				photoUri = tempFileUri();
				if (photoUri != null) {
					// Takes the parent directory by cutting at the last separator, so
					// "/a/b/tmp.jpg" gives "/a/b"; tempPath must contain a separator.
					File dir = new File(tempPath.substring(0, tempPath.lastIndexOf(File.separator)));
					if (!dir.exists()) {
						try {
							FileUtils.forceMkdir(dir);
						} catch (IOException e) {
							// A failure to create the directory is only logged, and the intent is
							// still prepared.
							Log2.logException(e);
						}
					}
					mediaIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					sourceTitle = getString(R.string.ac_take_photo);
				} else {
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.dg_storage_setting_unavailable_t)
							.setMessage(R.string.dg_camera_requires_sdcard_m)
							.show();
				}
				break;
			}
			case 2: {
				mediaIntent = new Intent(Intent.ACTION_PICK);
				mediaIntent.setType("image/*");
				sourceTitle = getString(R.string.ac_from_gallery);
			}
		}
		if (mediaIntent != null) {
			// The chooser wraps the intent, and requestType comes back as requestCode in
			// onActivityResult.
			startActivityForResult(Intent.createChooser(mediaIntent, sourceTitle), requestType);
		}
	}

	private void loadPhoto(Uri uri) {
		if (permissionHelper.hasPermission()) {
			importUri(uri);
		} else {
			// read storage permission is needed first
			photoUri = uri;
			permissionHelper.request();
		}
	}

	private void importUri(Uri uri) {
		if (uri == null) {
			// A missing URI counts as an error, -2.
			finishWithResult(-2);
			return;
		}
		String path = resolvePath(uri);
		if (path == null) {
			// copy the content into the temp file
			final ContentResolver cr = getActivity().getContentResolver();
			final String newPath = tempFileUri().toString().substring(7);
			new BackgroundTask() {

				@Override
				protected void doInBackground() throws Exception {
					InputStream in = null;
					BufferedOutputStream out = null;
					try {
						FileSaveTask.createFile(newPath);
						in = cr.openInputStream(uri);
						out = new BufferedOutputStream(new FileOutputStream(newPath));
						byte[] buffer = new byte[2048];
						int read;
						// Copies in 2048-byte chunks until read stops returning a positive count.
						while ((read = in.read(buffer)) > 0) {
							out.write(buffer, 0, read);
						}
					} catch (IOException e) {
						Log2.logException(e);
						getAppComponent().getErrorHandler().handleError(e, 2);
					} catch (Throwable t) {
						Log2.logException(t);
					} finally {
						// Both streams are closed however the copy ended; closeQuietly accepts the
						// nulls left when opening failed.
						IOUtils.closeQuietly(in);
						IOUtils.closeQuietly(out);
					}
				}

				@Override
				protected void onFinished(boolean success, Throwable exception) {
					if (success) {
						loadImage(newPath);
					} else {
						finishWithResult(-2);
					}
				}

			}.execute();

		} else {
			loadImage(path);
		}

	}

	private void loadImage(String path) {
		// If loading succeeds, the loading overlay fades out over 333 ms and stops taking clicks
		// so touches reach the editor. If loading fails, the editor closes with -2.
		if (editorView.loadFromPath(path)) {
			// hide progress
			loadingView.setClickable(false);
			loadingView.animate().alpha(0).setDuration(333);
		} else {
			finishWithResult(-2);
		}
	}

	private void finishWithResult(int result) {
		// The result is stored in AccountSettings before the fragment closes.
		AccountSettings.setAvatarResult(result);
		dismissFragment();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// The camera wrote to the temp file through EXTRA_OUTPUT, so the returned data intent
				// is not read. This path skips the storage permission check.
				importUri(tempFileUri());
			} else if (resultCode == Activity.RESULT_CANCELED) {
				finishWithResult(-1);
			} else {
				finishWithResult(-2);
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				// Gallery picks go through loadPhoto, so they are subject to the storage
				// permission check.
				loadPhoto(data.getData());
			} else if (resultCode == Activity.RESULT_CANCELED) {
				finishWithResult(-1);
			} else {
				finishWithResult(-2);
			}
		}
	}

	@Override
	public void onPermissionResult(boolean granted, String[] permissions, int[] results) {
		if (granted) {
			importUri(photoUri);
		} else {
			// A denied permission is reported like a cancel, -1, not as an error.
			finishWithResult(-1);
		}
	}

	private Uri tempFileUri() {
		return Uri.fromFile(new File(tempPath));
	}

	private static String resolvePath(Uri uri) {
		String path = uri.toString();
		if (path.startsWith("file://")) {
			path = path.substring(7);
		} else if (!path.startsWith("/")) {
			// content uris have to be queried to get the file path
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			ContentResolver contentResolver = App.getApp().getContentResolver();
			Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					path = cursor.getString(columnIndex);
				}
				cursor.close();
			}
			if (!(path == null || path.startsWith("/") || path.toLowerCase().startsWith("file://"))) {
				return null;
			}
		}
		return path;
	}

	@Override
	public String getFragmentTitle() {
		return "edit_avatar_photo";
	}

}
