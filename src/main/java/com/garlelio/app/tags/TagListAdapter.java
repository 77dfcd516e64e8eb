/*
 * Adapter for a list of tag strings, where each row has checkable text with a trailing trash icon,
 * a delete button and a divider. Tapping the delete button passes that row's tag to the
 * TagSelectedListener. In editable mode on Honeycomb and later, the divider, button and icon of a
 * newly inflated row fade in, and a Boolean view tag stops the fade from repeating when the view
 * is reused.
 */
package com.garlelio.app.tags;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.appbar.StyledIconButton;
import com.garlelio.util.android.drawable.TintedBitmapDrawable;
import com.garlelio.util.android.view.CheckableTextView;

import java.util.ArrayList;

public class TagListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<String> tags;
	/**
	 * -1 means no row is drawn checked.
	 */
	private int selectedPosition = -1;
	private TagListView.TagSelectedListener listener;
	private boolean editable;
	
	public TagListAdapter(Context context, ArrayList<String> tags, TagListView.TagSelectedListener listener, boolean editable) {
		this.context = context;
		this.tags = tags;
		this.listener = listener;
		this.editable = editable;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}
	
	@Override
	public int getCount() {
		// A null list is shown as an empty adapter instead of throwing.
		if (tags == null)
			return 0;
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row has the same id, 0.
		return 0;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// If this cell has never been used
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_tag_editable_row, null);
		}
			
		if (selectedPosition == position) {
			((CheckableTextView)convertView.findViewById(R.id.tag_row_textview)).setChecked(true);
		} else {
			((CheckableTextView)convertView.findViewById(R.id.tag_row_textview)).setChecked(false);
		}
		
		final String item = (String)this.getItem(position);
		
		TextView textView = (TextView)convertView.findViewById(R.id.tag_row_textview);
		textView.setText(item);
		
		final StyledIconButton deleteBtn = (StyledIconButton)convertView.findViewById(R.id.delete_row_edit_imageview);
		final TintedBitmapDrawable trash = new TintedBitmapDrawable(R.drawable.edit_icon_button, context);
		final View divider = convertView.findViewById(R.id.divider_view);
		
		deleteBtn.setBackgroundResource(R.drawable.drawer_selector);
		deleteBtn.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);

		// The tag is null on a freshly inflated view and set to false once its fade has started,
		// so reused views skip the fade.
		Boolean complete = (Boolean) convertView.getTag();

		// Apply animation if necessary
		if (AndroidVersion.isAtLeastHoneycomb() && editable && (complete == null || complete)) {
			divider.setAlpha(0f);
			deleteBtn.setVisibility(View.INVISIBLE);
			trash.setAlpha(0);

			// Fades from 0 to 1 over 95 ms; the trash alpha is scaled to 0–255, so a value of 0.5
			// gives (int) 127.5 = 127.
			final ValueAnimator transition = ObjectAnimator.ofFloat(new float[]{0f, 1f});
			transition.setDuration(95);
			transition.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Float value = (Float) animation.getAnimatedValue();
					divider.setAlpha(value);
					// The button is hidden before the fade, so it is shown on the first update.
					if (deleteBtn.getVisibility() == View.INVISIBLE) {
						deleteBtn.setVisibility(View.VISIBLE);
					}
					deleteBtn.setAlpha(value);
					trash.setAlpha((int) (value * 255));
				}
			});
            transition.start();
			convertView.setTag(false);
		}

		// A new trash drawable is made on each bind and attached to the right of the text.
		textView.setCompoundDrawablesWithIntrinsicBounds(null, null, trash, null);

		convertView.findViewById(R.id.delete_row_edit_imageview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called without a null check, so the adapter must be built with
				// one.
				listener.onTagSelected(item);
			}
		});
		
		return convertView;
	}
	
}
