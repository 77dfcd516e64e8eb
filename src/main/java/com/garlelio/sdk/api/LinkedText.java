/*
 * Wraps a JSON node holding a "text" string and an optional "text_urls" array, and turns it into
 * Android spanned text with clickable link ranges. buildLinkedText places a UrlSpan over each
 * listed range, but those spans do nothing when clicked. render copies that result, adds a
 * PlainStyleSpan over each link for the LinkHandler to style, and wires each click to the
 * handler's openUrl. ContextLinkHandler is one handler: it applies the regular font and starts
 * whatever Intent LinkIntents gives for the url.
 */
package com.garlelio.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.util.LinkIntents;
import com.garlelio.util.android.AbsObjectNodeParcelable;
import com.garlelio.util.android.FontUtil;
import com.garlelio.util.android.text.PlainStyleSpan;

/**
 * Represents text that has links
 */
public class LinkedText extends AbsObjectNodeParcelable {
	public static final Parcelable.Creator<LinkedText> CREATOR = new Parcelable.Creator<LinkedText>() {
		@Override
		public LinkedText createFromParcel(Parcel src) {
			return new LinkedText(src);
		}
		@Override
		public LinkedText[] newArray(int size) {
			return new LinkedText[size];
		}
	};

	public static class UrlSpan extends ClickableSpan {

		public interface UrlClickListener {
			public void onUrlClick(View widget, String url);
		}

		private final String url;
		private UrlClickListener listener;

		private UrlSpan(String url) {
			this.url = url;
		}

		public void setListener(UrlClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View widget) {
			if (listener != null) {
				listener.onUrlClick(widget, url);
			}
		}

		/**
		 * Leaving out ClickableSpan's default drawing drops its underline and link color, so a
		 * link looks only as the PlainStyleSpan added in render styles it.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			// don't call the super
		}

	}

	private IconImage icon;

	public LinkedText(ObjectNode node) {
		super(node);
	}

	public LinkedText(Parcel src) {
		super(src);
	}


	public String getText() {
		return data.get("text").asText();
	}

	/** @return text with URL spans */
	public Spanned buildLinkedText() {
		String text = getText();
		ArrayNode urls = (ArrayNode) data.get("text_urls");
		SpannableStringBuilder result = new SpannableStringBuilder(text);
		if (urls != null) {
			for (JsonNode n: urls) {
				// The second index is a length, not an end: indices [4, 5] span characters 4
				// through 8, with an exclusive end of 9.
				ArrayNode indices = (ArrayNode) n.get("indices");
				int start = indices.get(0).asInt();
				int len = indices.get(1).asInt();

				String url = n.get("url").asText();
				// With INCLUSIVE_EXCLUSIVE, text inserted at the start of a range joins the link,
				// while text inserted at its end does not.
				result.setSpan(new UrlSpan(url), start, start+len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		return result;
	}

	public static interface LinkHandler {
		void styleSpan(PlainStyleSpan span);
		boolean openUrl(String url);
	}

	/**
	 * Build linked text with all the spanned alterations.
	 * @param linkHandler styles the links and handles link clicks
	 * @return the new text
	 */
	public SpannableStringBuilder render(LinkHandler linkHandler) {
		SpannableStringBuilder result = new SpannableStringBuilder(buildLinkedText());
		int length = result.length();

		// Only the UrlSpans from buildLinkedText exist in this fresh copy, so each link is styled
		// and wired once per render.
		UrlSpan[] spans = result.getSpans(0, length, UrlSpan.class);
		for (UrlSpan span : spans) {
			PlainStyleSpan style = new PlainStyleSpan();
			linkHandler.styleSpan(style);
			// The style span reuses the link's start, end and flags so both cover exactly the same
			// characters.
			result.setSpan(style,
					result.getSpanStart(span),
					result.getSpanEnd(span),
					result.getSpanFlags(span));
			span.setListener(new UrlSpan.UrlClickListener() {
				@Override
				public void onUrlClick(View widget, String url) {
					// The boolean from openUrl is ignored here, so a link with no matching Intent
					// silently does nothing.
					linkHandler.openUrl(url);
				}
			});
		}
		return result;
	}


	/** An icon that could be displayed associated with this link */
	public IconImage getIcon() {
		// The parsed icon is cached, but when there is no "icon" node the lookup repeats on each
		// call and returns null.
		if (icon == null) {
			ObjectNode n = (ObjectNode) data.get("icon");
			if (n != null) icon = new IconImage(n);
		}
		return icon;
	}

	@Override
	public String toString() {
		return getText();
	}

	public static class ContextLinkHandler implements LinkHandler {

		public interface UiContextProvider {
			UiContext getUiContext();
		}

		private final Context context;
		private final UiContextProvider uiContextProvider;

		public ContextLinkHandler(Context context, UiContextProvider uiContextProvider) {
			this.context = context;
			this.uiContextProvider = uiContextProvider;
		}

		@Override
		public void styleSpan(PlainStyleSpan span) {
			span.setTypeface(FontUtil.getTypeface(FontUtil.REGULAR));
		}

		@Override
		public boolean openUrl(String url) {
			// The UiContext is passed as null when no provider was given.
			Intent intent = LinkIntents.intentFor(context, url, uiContextProvider != null ? uiContextProvider.getUiContext() : null);
			if (intent != null) {
				context.startActivity(intent);
				return true;
			} else {
				// False tells the caller that no Intent was found and nothing was started.
				return false;
			}

		}
	}
}
