package com.garlelio.app.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.app.App;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.tts.SpeechItem;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk2.api.generated.thing.Annotation;
import com.garlelio.sdk2.api.legacy.LegacyModels;

/**
 * The reader: shows one item of the list in article or web view, with the actions of ReaderAppBar.
 * The item travels as its JSON, so any item can be opened without a database lookup.
 */
public class InternalReaderActivity extends ActivityHost {

	static final String EXTRA_ITEM = "com.garlelio.reader.extra.item";
	static final String EXTRA_UI_CONTEXT = "com.garlelio.reader.extra.uiContext";
	static final String EXTRA_ANNOTATION = "com.garlelio.reader.extra.annotation";

	public static Intent newIntent(Context context, Item2 item, UiContext uiContext) {
		Intent intent = new Intent(context, InternalReaderActivity.class);
		if (item != null) intent.putExtra(EXTRA_ITEM, item.toJson().toString());
		intent.putExtra(EXTRA_UI_CONTEXT, uiContext);
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/** From the listen notification: the reader of the item being spoken, which the reader takes as it opens (the intent carries no item). */
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, InternalReaderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public static void open(Context context, Item2 item, UiContext uiContext) {
		context.startActivity(newIntent(context, item, uiContext));
	}

	/** Opens the item at a highlight the user made in it. */
	public static void open(Context context, Item2 item, Annotation annotation) {
		Intent intent = newIntent(context, item, UiContext.from((com.garlelio.sdk.api.action.UiTrigger) null));
		// The reader scrolls to the quoted text of the highlight.
		intent.putExtra(EXTRA_ANNOTATION, annotation.quote);
		context.startActivity(intent);
	}

	/** Opens a recommended item; the source names where the recommendation was shown. */
	public static void openFeedItem(Context context, FeedItem feedItem, UiContext uiContext, String source) {
		context.startActivity(newIntent(context, feedItem.getItem(), uiContext));
	}

	@Override
	public String getScreenName() {
		return "reader";
	}

	@Override
	protected LoginRequirement getLoginRequirement() {
		return LoginRequirement.REQUIRES_LOGIN;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) return;
		if (savedInstanceState == null) {
			setContentFragment(ReaderFragment.newInstance(getIntent().hasExtra(EXTRA_ITEM) ? getIntent().getStringExtra(EXTRA_ITEM) : spokenItem(), getIntent().getParcelableExtra(EXTRA_UI_CONTEXT), getIntent().getStringExtra(EXTRA_ANNOTATION)));
		}
	}

	/** The item being spoken, as the reader takes it; null when nothing is. */
	private String spokenItem() {
		SpeechItem spoken = App.from(this).getTextToSpeech().getState().current;
		return spoken != null ? LegacyModels.toReaderItem(spoken.item).toJson().toString() : null;
	}
}
