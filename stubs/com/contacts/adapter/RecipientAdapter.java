package com.contacts.adapter;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.contacts.data.model.Contact;
import com.garlelio.sdk.api.AuthorInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the contacts module's recipient adapter (an app module that no registry serves): a
 * filterable list of share recipients for the typed text. A subclass adds its own suggestions
 * first (addSuggestions, usually through addFriend); then come the device's contacts whose name
 * or address contains the text, when READ_CONTACTS is granted, leaving out addresses already
 * listed. Contacts matched by name are grouped by person, before those matched by address only.
 */
public class RecipientAdapter extends BaseAdapter implements Filterable {

	private final Context context;
	private final LayoutInflater inflater;
	private List<Contact> recipients = new ArrayList<>();
	private Filter filter;

	public RecipientAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Called on the filter's thread for each new text, before the device's contacts are read.
	 */
	public void addSuggestions(CharSequence constraint, LinkedHashMap<Long, List<Contact>> nameMatches,
			List<Contact> contacts, Set<String> emails) {
	}

	protected void addFriend(AuthorInfo friend, LinkedHashMap<Long, List<Contact>> nameMatches, Set<String> emails) {
		String email = friend.getEmail();
		if (email != null && !emails.add(email.toLowerCase(Locale.US))) {
			return;
		}
		List<Contact> list = new ArrayList<>();
		list.add(Contact.fromFriend(friend));
		// Negative keys keep friends apart from device contact ids.
		nameMatches.put(-1L - friend.getItemId(), list);
	}

	protected int getLayoutId() {
		return android.R.layout.simple_list_item_2;
	}

	protected int getLabelId() {
		return android.R.id.text1;
	}

	protected int getSubLabelId() {
		return android.R.id.text2;
	}

	protected int getImageId() {
		return 0;
	}

	public Contact getFriend(int position) {
		return recipients.get(position);
	}

	@Override
	public int getCount() {
		return recipients.size();
	}

	@Override
	public Object getItem(int position) {
		return getFriend(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(getLayoutId(), parent, false);
		Contact contact = getFriend(position);
		String name = contact.getName();
		String email = contact.getEmail();
		boolean named = !TextUtils.isEmpty(name) && !name.equals(email);

		TextView label = (TextView) view.findViewById(getLabelId());
		label.setText(named ? name : email);
		TextView subLabel = (TextView) view.findViewById(getSubLabelId());
		if (subLabel != null) {
			subLabel.setText(named ? email : null);
			subLabel.setVisibility(named && email != null ? View.VISIBLE : View.GONE);
		}
		View image = getImageId() != 0 ? view.findViewById(getImageId()) : null;
		if (image instanceof ImageView) {
			byte[] photo = contact.getPhoto();
			((ImageView) image).setImageBitmap(photo != null ? BitmapFactory.decodeByteArray(photo, 0, photo.length) : null);
		}
		return view;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					LinkedHashMap<Long, List<Contact>> nameMatches = new LinkedHashMap<>();
					List<Contact> contacts = new ArrayList<>();
					Set<String> emails = new HashSet<>();
					addSuggestions(constraint, nameMatches, contacts, emails);
					if (!TextUtils.isEmpty(constraint)) {
						readDeviceContacts(constraint.toString(), nameMatches, contacts, emails);
					}
					List<Contact> all = new ArrayList<>();
					for (List<Contact> person : nameMatches.values()) {
						all.addAll(person);
					}
					all.addAll(contacts);
					FilterResults results = new FilterResults();
					results.values = all;
					results.count = all.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					recipients = results.values != null ? (List<Contact>) results.values : new ArrayList<Contact>();
					notifyDataSetChanged();
				}

				@Override
				public CharSequence convertResultToString(Object resultValue) {
					return ((Contact) resultValue).getEmail();
				}
			};
		}
		return filter;
	}

	private void readDeviceContacts(String text, LinkedHashMap<Long, List<Contact>> nameMatches, List<Contact> contacts,
			Set<String> emails) {
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		String like = "%" + text + "%";
		Cursor cursor;
		try {
			cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[] {
							ContactsContract.CommonDataKinds.Email.CONTACT_ID,
							ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Email.ADDRESS},
					ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " LIKE ? OR "
							+ ContactsContract.CommonDataKinds.Email.ADDRESS + " LIKE ?",
					new String[] {like, like},
					ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " ASC");
		} catch (SecurityException e) {
			return;
		}
		if (cursor == null) {
			return;
		}
		String lowerText = text.toLowerCase(Locale.getDefault());
		try {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				String name = cursor.getString(1);
				String email = cursor.getString(2);
				if (email == null || !emails.add(email.toLowerCase(Locale.US))) {
					continue;
				}
				Contact contact = new Contact(null, name, email, readPhoto(resolver, id));
				if (name != null && name.toLowerCase(Locale.getDefault()).contains(lowerText)) {
					List<Contact> person = nameMatches.get(id);
					if (person == null) {
						person = new ArrayList<>();
						nameMatches.put(id, person);
					}
					person.add(contact);
				} else {
					contacts.add(contact);
				}
			}
		} finally {
			cursor.close();
		}
	}

	private static byte[] readPhoto(ContentResolver resolver, long contactId) {
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}
}
