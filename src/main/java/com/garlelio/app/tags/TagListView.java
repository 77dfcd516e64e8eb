/*
 * A list view of the user's tags that loads them asynchronously on creation and again on each
 * refresh broadcast. init inflates the layout, styles the list and shows a progress state. It then
 * starts a load whose callback either shows the empty layout or fills the adapter and shows the
 * edit action. Clicks and load completion are forwarded to the TagSelectedListener, which the
 * adapter also receives when it is first created, so the listener should be set before the first
 * load finishes. The view registers itself with ItemChangeNotifier, which drives onRefresh.
 */
package com.garlelio.app.tags;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemChangeNotifier;
import com.garlelio.sdk.item.ItemListener;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.util.android.view.EmptyListLayout;
import com.garlelio.util.android.view.ResizeDetectRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class TagListView extends ResizeDetectRelativeLayout implements ItemListener {
	
	private TagSelectedListener listener;
	/**
	 * Null until the first load completes; replaced by each reload.
	 */
	private ArrayList<String> tags;
	private boolean loaded;
	
	private ListView listView;
	private View editActionView;
	private EmptyListLayout emptyLayout;
	private TagListAdapter adapter;
	private boolean editable;
	
	public TagListView(Context c, final boolean showEditAction, boolean editable) {
		super(c);
		this.editable = editable;
		init(c, showEditAction);
	}
	
	private void init(final Context context, final boolean showEditAction) {
		// Setup view
		((Activity)getContext()).getLayoutInflater().inflate(R.layout.view_taglist, this, true);
		listView = (ListView) findViewById(R.id.taglist_listview);

		// Colour 0 is transparent, so the list draws no cache tint and no selection highlight.
		listView.setCacheColorHint(0);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setSelector(new ColorDrawable(0));
		Drawable divider = new TagDividerDrawable(getResources(), false);
        divider.setState(listView.getDrawableState());
        listView.setDivider(divider);
        listView.setDividerHeight(1);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        editActionView = findViewById(R.id.edit_action_layout);
        
		emptyLayout = (EmptyListLayout) findViewById(R.id.tagslist_emptylayout);
        emptyLayout.setEmptyStateHandler(new EmptyListLayout.EmptyStateHandler(){
			@Override
			public void onError(EmptyListLayout.EmptyState state, boolean isOffline, ErrorReport error) {
			}
			@Override
			public void onEmpty(EmptyListLayout.EmptyState state) {
				state.setTexts(context.getString(R.string.list_tags_empty_title),
						context.getString(R.string.list_tags_empty_message),
						null, null);
			}
        });
		// With the empty view set, the list hides itself and shows emptyLayout while its adapter
		// has no rows.
		listView.setEmptyView(emptyLayout);    
		emptyLayout.showProgress();
		
		TagActions.loadTags(new TagActions.TagsLoadedCallback() {
			@Override
			public void onTagsLoaded(ArrayList<String> tagList) {
				
				// Stored before the finishing check, so getTags reflects the load even when the
				// activity is closing.
				tags = tagList;
				if(getContext() == null || ((Activity)getContext()).isFinishing()) {
					return;
				}
				loaded = true;
				// Empty result: the list and edit label are hidden outright and the empty texts
				// set in onEmpty are shown.
				if (tags.size() == 0) {
					findViewById(R.id.edit_textview).setVisibility(View.GONE);
					findViewById(R.id.taglist_listview).setVisibility(View.GONE);
					emptyLayout.showEmpty();
				} else {
					emptyLayout.hide();
					// The adapter is created once, capturing the listener set at that moment;
					// later loads only swap its data.
					if(adapter == null) {
						adapter = new TagListAdapter(getContext(), tags, listener, editable);
						listView.setAdapter(adapter);
					} else {
						adapter.setTags(tags);
						adapter.notifyDataSetChanged();
					}
					
					if(listener != null) {
						listener.onTagsLoaded(TagListView.this);
					}
					
					if(showEditAction) {
						editActionView.setVisibility(View.VISIBLE);
					} else {
						editActionView.setVisibility(View.GONE);
					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				// Passes the whole current tag list along with the clicked name.
				String tagName = (String)adapterView.getAdapter().getItem(pos);
				if(listener != null){
					listener.onTagClicked(tagName, tags);
				}
			}
		});
		
		ItemChangeNotifier.addListener(this);
	}

	public void setTagSelectedListener(TagSelectedListener l) {
		listener = l;
	}
	public ArrayList<String> getTags() {
		return tags;
	}
	
	@Override
	public void onItemChanged(Item2 item) {}
	
	@Override
	public void onItemsChanged(List<Item2> items) {}
	@Override
	public void onRefresh() {
		// Reloads and updates only the adapter; the empty layout and edit action keep the state
		// set by the first load.
		TagActions.loadTags(new TagActions.TagsLoadedCallback() {
			@Override
			public void onTagsLoaded(ArrayList<String> tagList) {
				tags = tagList;
				if(adapter == null) {
					adapter = new TagListAdapter(getContext(), tags, listener, editable);
					listView.setAdapter(adapter);
				} else {
					adapter.setTags(tags);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	public static interface TagSelectedListener {
		void onTagSelected(String tag);
		void onTagClicked(String tag, ArrayList<String> currentTags);
		void onTagsLoaded(TagListView tagList);
	}
	public ListView getListView() {
		return listView;
	}

}
