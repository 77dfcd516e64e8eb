/*
 * Wraps the JSON of one sponsored item and reports its impression events (failed, load, view,
 * click) through SponsoredImpressionAction. Failed, load and view are each sent at most once per
 * impression id within one app session: claimImpressionOnce keeps a set of "type_id" keys in
 * ApiPreferences and clears it whenever the AppSession id changes, while clicks are sent every
 * time. A first load also starts the advertising id fetch and prefetches tag images on a
 * background task. View and click first write image-loaded flags and the advertising id, when
 * known, into the UiContext extras.
 */
package com.garlelio.sdk.api.sponsor;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.session.AppSession;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.SponsoredImpressionAction;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.event.EventBus;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk2.network.client.RequestBuilder;
import com.garlelio.sdk2.view.model.feedItem.card.ItemCardView;
import com.garlelio.util.android.AbsObjectNodeParcelable;
import com.garlelio.util.android.task.BackgroundTask;
import com.garlelio.util.android.view.LoadableImageView;

import java.util.HashSet;
import java.util.Set;

import org.jsoup.Jsoup;

public class Spoc extends AbsObjectNodeParcelable {

	private SpocDisplayInfo displayInfo;

	public Spoc(ObjectNode node) {
		super(node);
	}

	public Spoc(Parcel in) {
		super(in);
	}

	public String getImpressionId() {
		// Expects an impression_id field in the data; every deduplication key is built from it.
		return data.get("impression_id").asText();
	}
	
	public SpocDisplayInfo getDisplayInfo() {
		// Parsed once and cached; when "display" is absent the method returns null and checks
		// again on the next call.
		if (displayInfo == null) {
			if (data.has("display")) {
				// The cast expects "display" to be a JSON object.
				displayInfo = new SpocDisplayInfo((ObjectNode) data.get("display"));
			}
		}
		return displayInfo;
	}

	public void reportFailed(UiContext uiContext) {
		// The claim comes before the send, so repeated failures for the same impression send one
		// event per session.
		if (claimImpressionOnce(this, "failed")) {
			SponsoredImpressionAction.impressionFailed(this, uiContext).send();
		}
	}

	public void reportLoad(UiContext uiContext) {
		// Make sure the advertising id is being fetched
		App.adIdFetcher.fetchIfNeeded();

		// Starting the fetch here gives it time to finish before reportView or reportClick reads
		// the id in addDeviceId.
		if (claimImpressionOnce(this, "load")) {
			SponsoredImpressionAction.impressionLoaded(this, uiContext).send();

			// Runs off the calling thread, and only for the first load of this impression in the
			// session.
			BackgroundTask.execute(() -> {
				prefetchImages();
			});
		}
	}

	private void prefetchImages() {
		try {
			// Expected shape: tags.im is an array of HTML fragments, each holding at least one img
			// element.
			JsonNode tags = data.get("tags");
			if (tags == null) {
				return;
			}
			ArrayNode images = (ArrayNode) tags.get("im");
			if (images == null) {
				return;
			}
			for (JsonNode image : images) {
				// get image src by parsing html
				String src = Jsoup.parseBodyFragment(image.asText()).body().getElementsByTag("img").get(0).attr("src");
				// Sends one request per src with a null callback; no response is read here.
				EventBus.getInstance().send(new RequestBuilder(src), null);
			}
		} catch (Throwable t) {
			Log2.logException(t);
		}
	}

	/**
	 * Important: this must be called before disposing of the view 
	 */
	public void reportView(UiContext uiContext, View view) {
		// The extras are added only when the view is newly claimed, so later calls for the same
		// impression change nothing.
		if (claimImpressionOnce(this, "view")) {
			addViewState(uiContext, view);
			addDeviceId(uiContext);
			SponsoredImpressionAction.impressionViewed(this, uiContext).send();
		}
	}

	/**
	 * Not deduplicated: each click adds the current view state and sends its own event.
	 */
	public void reportClick(UiContext uiContext, View view) {
		addViewState(uiContext, view);
		addDeviceId(uiContext);
		SponsoredImpressionAction.impressionClicked(this, uiContext).send();
	}

	private void addDeviceId(UiContext uiContext) {
		// With no context there is nowhere to store the id, so nothing is added.
		if (uiContext == null) {
			return;
		}

		// Include the advertising id as the device id, if it is available
		String adId = App.adIdFetcher.getAdvertisingId();
		// getAdvertisingId returns null until the background fetch finishes, and also when ad
		// tracking is limited or the fetch failed; the field is then left out.
		if (adId != null) {
			uiContext.getExtras().put("cxt_device_id", adId);
		}
	}

	/**
	 * @param ui a single view for this Spoc
	 */
	private UiContext addViewState(UiContext uiContext, View ui) {
		// Returns the given context unchanged when either argument is null.
		if (uiContext == null || ui == null) {
			return uiContext;
		}
		try {
			// Both lookups run before either put, so if one view cannot be found the exception is
			// logged and neither flag is written; flags are "1" for loaded and "0" otherwise.
			boolean thunb = findThumbnailView(ui).isLoaded();
			boolean icon = findAvatarView(ui).isLoaded();
			uiContext.getExtras().put("cxt_thumbnail_loaded", thunb ? "1" : "0");
			uiContext.getExtras().put("cxt_icon_loaded", icon ? "1" : "0");
		} catch (Throwable t) {
			Log2.logException(t);
		}
		return uiContext;
	}


	private LoadableImageView findThumbnailView(View ui) {
		// In an ItemCardView the image sits inside R.id.item; other layouts hold R.id.image
		// directly.
		if (ui instanceof ItemCardView) {
			return (LoadableImageView) ui.findViewById(R.id.item).findViewById(R.id.image);
		}
		return (LoadableImageView) ui.findViewById(R.id.image);
	}

	private LoadableImageView findAvatarView(View ui) {
		// The avatar sits under R.id.post in an ItemCardView and under R.id.post_header in other
		// layouts.
		if (ui instanceof ItemCardView) {
			return (LoadableImageView) ui.findViewById(R.id.post).findViewById(R.id.avatar);
		}
		return (LoadableImageView) ui.findViewById(R.id.post_header).findViewById(R.id.avatar);
	}


	/**
	 * Records an impression only once per impression-id per type.
	 * 
	 * @param spoc The Spoc this is related to
	 * @param type The type of impression being made
	 * @return true if an impression should be made.
	 */
	public static boolean claimImpressionOnce(Spoc spoc, String type) {
		return markSeenOnce(spoc.getImpressionId(), type);
	}

	private static boolean markSeenOnce(String impressionId, String type) {
		// Clearing the history whenever the stored session differs from the current one limits
		// each "once" to a single app session.
		if (ApiPreferences.IMPRESSIONS_SESSION.get() != AppSession.getId()) {
			// The session changed or this is the first run, reset history
			ApiPreferences.IMPRESSIONS_SESSION.set(AppSession.getId());
			ApiPreferences.SEEN_IMPRESSIONS.set(new HashSet<String>());
		}

		// For example type "view" and id "abc" give "view_abc"; "load_abc" is a separate key, so
		// each type is counted on its own.
		String value = type + "_" + impressionId;
		Set<String> set = ApiPreferences.SEEN_IMPRESSIONS.get();
		// Set.add returns false when the key is already present, which makes the caller skip the
		// event.
		boolean isFirst = set.add(value);
		// The set is written back even when unchanged, so the stored value always matches the set
		// just read.
		ApiPreferences.SEEN_IMPRESSIONS.set(set); // persist the updated set
		return isFirst;
	}

	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<Spoc> CREATOR = new Parcelable.Creator() {
		public Spoc readSpoc(Parcel in) {
			return new Spoc(in);
		}

		public Spoc[] newSpocArray(int size) {
			return new Spoc[size];
		}

		public Object createFromParcel(Parcel in) {
			return readSpoc(in);
		}

		public Object[] newArray(int size) {
			return newSpocArray(size);
		}
	};
}
