/*
 * Displays one item in a ReaderWebView, either as article html built by the app or as the live
 * page, and is the target of ReaderAppBar and SelectionHandler actions. onActivityCreated rebuilds
 * the Item2 from the JSON argument and creates the ReaderState that the bar reads. It then calls
 * load, which every refresh, view switch, highlight pick and new highlight goes back through. The
 * ARG_QUOTE argument is shared state: mark wraps that quote with the id the page-finished script
 * scrolls to, and showAnnotations and highlight rewrite it before reloading. Tracking starts on
 * open and pauses in onDestroy.
 */
package com.garlelio.app.reader;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.app.App;
import com.garlelio.app.share.ShareLauncher;
import com.garlelio.app.tags.TagEditor;
import com.garlelio.app.tracking.TrackedFeature;
import com.garlelio.app.reader.annotation.AnnotationUpsellDialog;
import com.garlelio.app.reader.annotation.ItemAnnotationsView;
import com.garlelio.sdk.api.action.AddAction;
import com.garlelio.sdk.api.action.AddAnnotationAction;
import com.garlelio.sdk.api.action.ArchiveAction;
import com.garlelio.sdk.api.action.DeleteItemAction;
import com.garlelio.sdk.api.action.FavoriteAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.offline.download.FileResolver;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.user.user.UserFeature;
import com.garlelio.sdk.user.user.UserFeatures;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk2.api.generated.enums.UsageEvent;
import com.garlelio.sdk2.api.generated.enums.ViewEvent;
import com.garlelio.sdk2.api.generated.thing.Annotation;
import com.garlelio.util.json.JsonComparator;
import com.owen.AgainPro.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Shows an item: view type 1 is the article view (the item's text laid out by the app), 2 the web
 * page itself. The app bar's actions archive, re-add, favourite, delete, tag, share and listen.
 */
public class ReaderFragment extends BaseFragment implements ReaderAppBar.ReaderMenuActions, SelectionHandler.SelectionActions {

	/** Told when the reader's state changes, such as the item being archived. */
	public interface ReaderListener {
		void onReaderStateChanged(ReaderState state);
	}

	public static final int VIEW_ARTICLE = 1;
	public static final int VIEW_WEB = 2;

	private static final String ARG_ITEM = "item";
	private static final String ARG_UI_CONTEXT = "uiContext";
	private static final String ARG_QUOTE = "quote";

	private ReaderState state;
	private ReaderToolbarLayout toolbarLayout;
	private ReaderWebView webView;
	private ReaderAppBar appBar;
	private ItemAnnotationsView annotationsView;
	/**
	 * May change from article to web in onActivityCreated or through switchView; load and the
	 * tracking call both read it.
	 */
	private int viewType = VIEW_ARTICLE;

	public static ReaderFragment newInstance(String itemJson, UiContext uiContext, String quote) {
		ReaderFragment fragment = new ReaderFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ITEM, itemJson);
		args.putParcelable(ARG_UI_CONTEXT, uiContext);
		args.putString(ARG_QUOTE, quote);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public String getFragmentTitle() {
		return "reader";
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		toolbarLayout = new ReaderToolbarLayout(context);
		webView = new ReaderWebView(context);
		// The script only runs in article view, and only when the html holds the element mark gave
		// the picked quote, so web pages and loads without a quote are left alone.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The picked highlight is scrolled to once the page that holds it has loaded.
				if (viewType == VIEW_ARTICLE && String.valueOf(state.getHtml()).contains("<mark id=\"quote\">")) view.evaluateJavascript("var q=document.getElementById('quote'); if(q) q.scrollIntoView();", null);
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Leaves room for the toolbar: 56 dp times the density, so 112 px on a density-2 screen.
		params.topMargin = (int) (56 * context.getResources().getDisplayMetrics().density);
		toolbarLayout.addView(webView, params);
		// Inflated after the web view is added, so the toolbar is the later child and draws on top
		// of it.
		inflater.inflate(R.layout.view_reader_toolbar, toolbarLayout, true);
		return toolbarLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		Item2 item = null;
		// When parsing gives null, item stays null: the state holds no item, load shows a blank
		// page and no tracking starts.
		ObjectNode json = JsonComparator.parseObject(args.getString(ARG_ITEM));
		if (json != null) item = new Item2(json);
		UiContext uiContext = args.getParcelable(ARG_UI_CONTEXT);
		// A missing UiContext argument falls back to one with the READER trigger.
		state = new ReaderState(item, null, uiContext != null ? uiContext : UiContext.from(UiTrigger.READER));
		if (item != null) state.setUrl(item.getUrl());
		// Without any text of its own, an item can only be shown as its web page.
		if (item != null && TextUtils.isEmpty(item.getFullText()) && TextUtils.isEmpty(item.getExcerpt())) viewType = VIEW_WEB;

		appBar = new ReaderAppBar(this, toolbarLayout, toolbarLayout, this);
		new ActionModeManager(webView, new SelectionHandler(appBar, this));
		// load calls appBar.updateViews, so it must come after the bar is created.
		load();
		if (item != null) {
			// Tracking is tagged with the view type chosen above, article or web.
			App.from(getActivity()).getSessionTracker().listenStarted(TrackedFeature.READER, item.getUrl(), item.getItemId(), viewType == VIEW_ARTICLE ? ViewEvent.OPENED_ARTICLE : ViewEvent.OPENED_WEB, state.getUiContext());
		}
	}

	@Override
	public void onDestroy() {
		Item2 item = getItem();
		if (item != null && getActivity() != null) {
			// The activity check skips the closing event once the fragment is detached, since
			// App.from needs an activity.
			App.from(getActivity()).getSessionTracker().listenPaused(TrackedFeature.READER, item.getUrl(), item.getItemId(), UsageEvent.CLOSED_READER, state.getUiContext());
		}
		super.onDestroy();
	}

	private void load() {
		Item2 item = getItem();
		if (item == null) {
			// With no item, an empty page is loaded and load returns before touching the state or
			// the bar.
			webView.loadData("", "text/html", "utf-8");
			return;
		}
		state.setLoading(true);
		if (viewType == VIEW_ARTICLE) {
			String html = articleHtml(item, getArguments().getString(ARG_QUOTE));
			state.setHtml(html);
			webView.loadDataWithBaseURL(item.getUrl(), html, "text/html", "utf-8", null);
			// The excerpt stands in until the article downloaded for the item is there.
			if (TextUtils.isEmpty(item.getFullText())) FileResolver.resolveFile(item.getUrl(), new FileResolver.Callback() {
				@Override
				public void onResolved(File file) {
					// Posting to the web view runs showDownloaded on the thread that owns the
					// view, whatever thread the resolver calls back on.
					webView.post(() -> showDownloaded(item, file));
				}

				@Override
				public void onFailed() {
				}
			});
		} else {
			webView.loadUrl(item.getUrl());
		}
		webView.setViewType(viewType);
		state.setLoading(false);
		state.setReady(true);
		appBar.updateViews();
	}

	private void showDownloaded(Item2 item, File file) {
		// Dropped if the user has switched to web view, the resolved path is not a plain file, or
		// the fragment has left its activity meanwhile.
		if (viewType != VIEW_ARTICLE || !file.isFile() || getActivity() == null) return;
		try {
			// The downloaded article replaces the excerpt page and gets the same highlight
			// marking.
			String html = mark(FileUtils.readFileToString(file, StandardCharsets.UTF_8), item, getArguments().getString(ARG_QUOTE));
			state.setHtml(html);
			webView.loadDataWithBaseURL(item.getUrl(), html, "text/html", "utf-8", null);
		} catch (IOException ignored) {
			// the excerpt stays
		}
	}

	/** The article view: title, domain and the item's text with its highlights marked. */
	static String articleHtml(Item2 item, String quote) {
		String title = item.getDisplayTitle() != null ? item.getDisplayTitle() : item.getUrl();
		// Full text is inserted as html unchanged; only the excerpt is escaped and wrapped in a
		// paragraph.
		String text = !TextUtils.isEmpty(item.getFullText()) ? item.getFullText() : "<p>" + Html.escapeHtml(item.getExcerpt()) + "</p>";
		return "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
				+ "<h1>" + Html.escapeHtml(title) + "</h1>"
				+ "<p class=\"domain\">" + Html.escapeHtml(item.getDomain() != null ? item.getDomain() : "") + "</p>"
				+ mark(text, item, quote) + "</body></html>";
	}

	/** The article's html with each of the item's highlights marked; the quote picked is the one scrolled to. */
	private static String mark(String html, Item2 item, String quote) {
		for (Annotation annotation : item.getAnnotations()) {
			// Matching is on the escaped quote, so a quote with & matches the &amp; in the html.
			// replace marks every occurrence, and the picked quote is skipped here so it can get
			// the id below.
			if (!TextUtils.isEmpty(annotation.quote) && !annotation.quote.equals(quote)) html = html.replace(Html.escapeHtml(annotation.quote), "<mark>" + Html.escapeHtml(annotation.quote) + "</mark>");
		}
		if (TextUtils.isEmpty(quote)) return html;
		String escaped = Html.escapeHtml(quote);
		// With quote "fox", every escaped "fox" in the html becomes <mark id="quote">fox</mark>;
		// if it is absent, nothing changes and nothing is scrolled to.
		return html.replace(escaped, "<mark id=\"quote\">" + escaped + "</mark>");
	}

	// ---- what ReaderAppBar asks

	public Item2 getItem() {
		return state != null ? state.getItem() : null;
	}

	public int getViewType() {
		return viewType;
	}

	public ReaderState getReaderState() {
		return state;
	}

	public boolean isToolbarStylingDisabled() {
		return false;
	}

	/** What a report about a badly shown article carries. */
	public ObjectNode getReportData() {
		// Item fields are left out when there is no item; view is the current viewType.
		ObjectNode data = JsonComparator.newObject();
		Item2 item = getItem();
		if (item != null) {
			data.put("item_id", item.getItemId());
			data.put("url", item.getUrl());
		}
		data.put("view", viewType);
		return data;
	}

	public void closeAnnotations() {
		if (annotationsView == null) return;
		// Removing the view and clearing it from the bar lets showAnnotations open a fresh list
		// next time.
		toolbarLayout.removeView(annotationsView);
		annotationsView = null;
		appBar.setAnnotationsView(null);
	}

	public void navigateUp(UiTrigger trigger) {
		getActivity().finish();
	}

	// ---- ReaderMenuActions

	private UiContext uiContext() {
		return state.getUiContext();
	}

	private void changed() {
		if (state.hasListener()) state.getListener().onReaderStateChanged(state);
		appBar.updateViews();
	}

	@Override
	public void archive() {
		new ArchiveAction(getItem(), uiContext()).send();
		changed();
		// The action is sent before finishing, so leaving the reader does not drop it.
		getActivity().finish();
	}

	@Override
	public void addToList() {
		new AddAction(true, getItem(), uiContext()).send();
		changed();
	}

	@Override
	public void addTags() {
		TagEditor.open((ActivityHost) getActivity(), TagEditor.createArgs(getItem(), uiContext()));
	}

	@Override
	public void delete() {
		new DeleteItemAction(getItem(), uiContext()).send();
		changed();
		getActivity().finish();
	}

	@Override
	public void setFavorite(boolean isFavorite) {
		new FavoriteAction(isFavorite, getItem(), uiContext()).send();
		// The local copy is updated too, so the bar shows the new favourite state without a
		// reload.
		getItem().setFavorite(isFavorite);
		changed();
	}

	/** Article view text size: each press makes it one step larger, wrapping back to the smallest. */
	@Override
	public void showStyleSettings() {
		int size = webView.getSettings().getTextZoom();
		// Steps run 100, 125, 150 and back to 100; a zoom of 140 goes to 165 and then back to 100.
		webView.getSettings().setTextZoom(size >= 150 ? 100 : size + 25);
	}

	@Override
	public void refresh() {
		load();
	}

	@Override
	public void switchView(int viewType) {
		this.viewType = viewType;
		// load reads the new viewType, so the field must be set first.
		load();
	}

	@Override
	public void share(boolean isActionButton) {
		ShareLauncher.shareItem((ActivityHost) getActivity(), getItem(), null, uiContext());
	}

	@Override
	public void listen() {
		// The player takes the item's url and reads the article downloaded for it.
		App.from(getActivity()).getTextToSpeech().buildView(null, UiTrigger.READER).speak(getItem().getUrl());
	}

	@Override
	public void recommend(boolean recommend) {
		ShareLauncher.shareItemToFriends((ActivityHost) getActivity(), getItem(), uiContext());
	}

	/** Lists the item's highlights over the article; a highlight picked is marked in the article and scrolled to. */
	@Override
	public void showAnnotations() {
		// Only one list at a time; a second call while it is open does nothing.
		if (annotationsView != null) return;
		annotationsView = new ItemAnnotationsView(getActivity());
		annotationsView.setBackgroundColor(Color.WHITE);
		annotationsView.setItem(getItem());
		annotationsView.setListener(annotation -> {
			closeAnnotations();
			// The picked quote is written into the arguments because load and showDownloaded read
			// it from there.
			getArguments().putString(ARG_QUOTE, annotation.quote);
			switchView(VIEW_ARTICLE);
		});
		// Index 1 puts the list above the web view but below the toolbar inflated after it, and a
		// copy of the web view's params gives it the same top margin.
		toolbarLayout.addView(annotationsView, 1, new FrameLayout.LayoutParams((FrameLayout.LayoutParams) webView.getLayoutParams()));
		appBar.setAnnotationsView(annotationsView);
	}

	// ---- SelectionHandler.SelectionActions

	/**
	 * Keeps the selected text as a highlight of the item. Without premium's annotations an item
	 * holds up to the account's limit of highlights; past it the upgrade is offered instead.
	 */
	@Override
	public void highlight(String text) {
		Item2 item = getItem();
		if (item == null || TextUtils.isEmpty(text)) return;
		UserFeatures account = UserSession.getAccountStatus();
		// With a limit of 3 and three highlights already, a fourth opens the upgrade dialog and
		// nothing is saved.
		if (!account.hasFeature(UserFeature.ANNOTATIONS) && item.getAnnotations().size() >= account.getAnnotationLimit()) {
			AnnotationUpsellDialog.create(getActivity()).show();
			return;
		}
		// The patch gives where the quote starts in the article's text the reader shows, as the highlights are sorted by it.
		String articleText = Html.fromHtml(String.valueOf(state.getHtml())).toString();
		// The position is found in the plain text of the shown html; a selection not found there
		// gives -1, which is clamped to 0.
		int start = Math.max(0, articleText.indexOf(text));
		// For a three-letter quote at position 16, the patch reads "@@ -16,3 +16,3 @@".
		Annotation annotation = new Annotation.Builder()
				.setAnnotationId(UUID.randomUUID().toString())
				.setItemId(item.getItemId())
				.setQuote(text)
				.setPatch("@@ -" + start + "," + text.length() + " +" + start + "," + text.length() + " @@")
				.setVersion(2)
				.build();
		new AddAnnotationAction(annotation, item, uiContext()).send();
		// Storing the new quote makes the next article load mark it with the scroll id.
		getArguments().putString(ARG_QUOTE, text);
		// In web view nothing is reloaded; the quote shows when the article view is next loaded.
		if (viewType == VIEW_ARTICLE) load();
	}

	@Override
	public void recommend(String text) {
		ShareLauncher.shareItemToFriends((ActivityHost) getActivity(), getItem(), uiContext());
	}

	@Override
	public void share(String text) {
		ShareLauncher.shareItem((ActivityHost) getActivity(), getItem(), text, uiContext());
	}
}
