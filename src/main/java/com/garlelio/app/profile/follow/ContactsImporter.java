/*
 * Reads email addresses from the device contacts, hashes each one and uploads the hashes to the
 * friend-finder sync endpoint. startImport stores the callback and requests READ_CONTACTS;
 * onPermissionResult either reports the denial or starts ContactsUploadTask, whose onFinished
 * reports the outcome. The listener field links these steps, so startImport must run before a
 * permission result arrives.
 */
package com.garlelio.app.profile.follow;

import android.Manifest;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.PermissionHelper;
import com.garlelio.util.android.task.BackgroundTask;
import com.garlelio.util.json.JsonComparator;

import java.util.HashSet;
import java.util.Set;

/**
 * Logic to import emails from the device's contacts
 */
public class ContactsImporter implements PermissionHelper.PermissionCallback {
	
	private final ActivityHost activity;
	private final PermissionHelper permissionRequest;
	private ImportCallback listener;
	
	public interface ImportCallback {
		void onResult(boolean success, boolean permissionDenied);
	}
	
	public ContactsImporter(ActivityHost activity) {
		this.activity = activity;
		permissionRequest = new PermissionHelper(activity, 9, this, Manifest.permission.READ_CONTACTS);
	}
	
	public void startImport(ImportCallback callback) {
		listener = callback;
		permissionRequest.request();
	}
	
	@Override
	public void onPermissionResult(boolean granted, String[] permissions, int[] grantResults) {
		if (!granted) {
			listener.onResult(false, true);
		} else {
			new ContactsUploadTask().execute();
		}
	}
	
	
	private class ContactsUploadTask extends BackgroundTask {
		
		@Override
		protected void doInBackground() throws Exception {
			// The set holds each address once, so an email that appears on several contacts is
			// hashed and uploaded once.
			Set<String> emails = readEmails();
			
			// Hashes are uploaded in batches of 300
			ArrayNode hashes = JsonComparator.newArray();
			for (String email : emails) {
				ObjectNode hash = JsonComparator.newObject();
				hash.put("type", 1);
				hash.put("hash", hash(email, 1));
				hashes.add(hash);
				// With 650 emails this sends batches of 300 and 300 inside the loop, then the last
				// 50 after it; removeAll empties the array so it can be reused for the next batch.
				if (hashes.size() >= 300) {
					upload(hashes);
					hashes.removeAll();
				}
			}
			if (hashes.size() > 0) {
				upload(hashes);
			}
		}
		
		
		/**
		 * A result code other than 1 throws, and the exception leaves doInBackground, so no later
		 * batch is sent.
		 */
		private void upload(ArrayNode hashes) {
			ApiRequest request = new ApiRequest(ApiEndpoints.ApiUrls.friendFinderSyncUrl, true);
			request.addParam("hashes", hashes.toString());
			request.setResponseHandler(null);
			Api.ensureReady();
			request.execute();
			if (request.getResultCode() != 1) {
				throw new RuntimeException("request failed");
			}
		}
		

	    /**
	     * The digest input is "v1:" + email + ":" + type + ":" + salt; its SHA-1 is hex-encoded
	     * into a 40-character lowercase string.
	     */
	    private String hash(String email, int type) {
	    	String pieces = "v1:" + email + ":" + type + ":" + HashConfig.salt;
		    return new String(org.apache.commons.codec.binary.Hex.encodeHex(org.apache.commons.codec.digest.DigestUtils.sha1(pieces.getBytes())));
	    }
		
		
		public Set<String> readEmails() {
			Set<String> emails = new HashSet<>();
			String[] projection = new String[] {
					ContactsContract.Contacts._ID,
		            ContactsContract.CommonDataKinds.Email.DATA
		    };
			Cursor cursor = activity.getContentResolver().query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI,
		            projection,
		            null,
		            null,
		            null);

			// Column 1 is Email.DATA, following the order of the projection.
			while (cursor.moveToNext()) {
				String email = normalizeEmail(cursor.getString(1));
				if (email != null) {
					emails.add(email);
					// The cap of 3000 counts distinct normalized addresses, not rows read.
					if (emails.size() >= 3000) {
						break;
					}
				}
			}
			
			cursor.close();

			return emails;
		}
		
		
		/**
		 * StringUtils passes null through trim and lowerCase, so a null column value and an
		 * address that fails validation both come back null and are skipped by the caller.
		 */
		private String normalizeEmail(String email) {
			email = org.apache.commons.lang3.StringUtils.lowerCase(org.apache.commons.lang3.StringUtils.trim(email));
			if (email == null || !isValidEmail(email)) {
				return null;
			}
			return email;
		}
		
		private boolean isValidEmail(String email) {
			return com.contacts.util.email.EmailValidator.isValid(email);
		}
		

		@Override
		protected void onFinished(boolean completed, Throwable error) {
			// permissionDenied is false here because this task only starts after the permission
			// was granted.
			listener.onResult(completed, false);
		}
	}
	
	
}
