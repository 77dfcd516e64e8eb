/*
 * Builds the ordered attribution list for one bound item and reports changes to a listener. The
 * order is the item's social posts, then the post from the sponsored info if the item lacks it,
 * then extended attributions (skipping type 102 entries whose source post is already present),
 * then shares whose status is not 2, then loaded tweets. refresh rebuilds the list and notifies
 * only when it differs by equals from the last one. The controller registers with TweetManager
 * when constructed; a real build requests unloaded tweets and remembers their ids, so a later
 * tweet update triggers a refresh.
 */
package com.garlelio.sdk.attribution;

import android.content.Context;

import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.api.sponsor.SpocDisplayInfo;
import com.garlelio.sdk.attribution.extended.ExtendedAttribution2;
import com.garlelio.sdk.attribution.twitter.TweetAttribution;
import com.garlelio.sdk.attribution.twitter.TweetManager;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.SharedItem2;
import com.garlelio.util.json.CollectionUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AttributionController implements TweetManager.Listener {

	private final Context context;
	private final AttributionListener listener;
	private final AttributionFactory factory;
	private Item2 item;
	private PostAndSpoc postAndSpoc;
	private ArrayList<Attribution> attributions;
	/**
	 * Ids of tweets requested for loading by the last real build; used by onTweetUpdated to spot
	 * tweets not yet shown.
	 */
	private final Set<Long> seenTweetIds = new HashSet<>();

	public static class PostAndSpoc {
		public final SocialPost post;
		public final SpocDisplayInfo info;

		public PostAndSpoc(final SocialPost post, final SpocDisplayInfo info) {
			this.post = post;
			this.info = info;
		}
	}

	public static interface AttributionListener {
		public void onAttributionsChanged(Item2 item, List<Attribution> attributions);
	}

	protected AttributionController(AttributionFactory factory, Context context, AttributionListener listener) {
		this.context = context;
		this.listener = listener;
		this.factory = factory;
		TweetManager.addListener(this);
	}

	/**
	 * Stores the item and post, then refreshes; rebinding to data that builds an equal list
	 * notifies nothing.
	 */
	public void bind(Item2 item, PostAndSpoc postAndSpoc) {
		this.item = item;
		this.postAndSpoc = postAndSpoc;
		refresh();
	}

	public List<Attribution> getAttributions(Item2 item) {
		// Passes false, so no tweets are requested and seenTweetIds is left alone; unloaded tweets
		// are simply missing from the result.
		return buildAttributions(item, null, false);
	}

	public void refresh() {
		// Cleared first because the build below adds back every tweet that is still unloaded.
		seenTweetIds.clear();
		ArrayList<Attribution> attributions = buildAttributions(this.item, postAndSpoc, true);
		// ArrayList.equals compares element by element with Attribution.equals; on the first call
		// the stored list is null, so the listener is always called, even for an empty list.
		if (attributions.equals(this.attributions)) {
			return;
		}
		this.attributions = attributions;
		listener.onAttributionsChanged(this.item, this.attributions);
	}

	private ArrayList<Attribution> buildAttributions(Item2 item, PostAndSpoc postAndSpoc, boolean isRunningForRealThatIsNotOnlyTestingForAvailability) {
		ArrayList<Attribution> result = new ArrayList<>();
		// A null item gives an empty list, which refresh reports if the previous list was null or
		// not empty.
		if (item == null) {
			return result;
		}

		// Track what social posts already added,
		// so that later code can remove duplicates of these
		List<SocialPost> addedPosts = new ArrayList<>();

		// Add social posts attributions from the item model
		List<SocialPost> posts = item.getSocialPosts();
		for (SocialPost post : posts) {
			result.add(factory.createSocialAttribution(context, post));
			addedPosts.add(post);
		}

		// Add a social post attribution from the Spoc info, if it is not already added
		if (postAndSpoc != null && !SocialPost.contains(posts, postAndSpoc.post)) {
			result.add(factory.createSocialAttributionWithInfo(context, postAndSpoc.post, postAndSpoc.info));
			addedPosts.add(postAndSpoc.post);
		}

		// Add other extended attributions from the item model
		// skip ones we already have
		if (item.getExtendedAttributions() != null) {
			for (ExtendedAttribution2 attribution2 : item.getExtendedAttributions()) {
				// Do not add an attribution whose source post is already added
				if (attribution2.getTypeId() == 102) {
					boolean containsPostId = SocialPost.containsPostId(addedPosts, org.apache.commons.lang3.math.NumberUtils.toInt(attribution2.getSourceId(), 0));
					if (containsPostId) {
						// Skip since this post attribution already exists from post
						continue;
					}
				}
				Attribution<ExtendedAttribution2> attribution = factory.createExtendedAttribution(context, attribution2);
				// The factory returns null for types it cannot build; those are logged and left
				// out.
				if (attribution != null) {
					result.add(attribution);
				} else {
					Log2.logApp("missing type " + attribution2.getTypeId());
				}
			}
		}

		// If this item has any shares, add attributions for them.
		for (SharedItem2 share : item.getShares()) {
			if (share.getStatus() == 2) {
				continue;
			}
			result.add(factory.createItemAttribution(context, share));
		}

		// Add any tweet attributions
		result.addAll(buildTweetAttributions(item, isRunningForRealThatIsNotOnlyTestingForAvailability));


		return result;
	}

	private ArrayList<Attribution> buildTweetAttributions(Item2 item, boolean isRunningForRealThatIsNotOnlyTestingForAvailability) {
		ArrayList<Attribution> result = new ArrayList<>();

		ArrayList<TweetAttribution> tweets = TweetManager.getTweets(item);
		if (CollectionUtil.isEmpty(tweets)) {
			return result;
		}

		for (TweetAttribution tweet : tweets) {
			// Loaded tweets become attributions now; unloaded ones are requested only on a real
			// run and show up after onTweetUpdated refreshes.
			if (tweet.isLoaded()) {
				result.add(factory.createTweetAttribution(context, tweet));
			} else {
				if (isRunningForRealThatIsNotOnlyTestingForAvailability) {
					seenTweetIds.add(tweet.getId());
					TweetManager.load(tweet, true);
				}
			}
		}
		return result;
	}


	@Override
	public void onTweetUpdated(TweetAttribution tweetAttribution) {
		// Nothing has been built yet, so there is no list to update.
		if (attributions == null) return;

		// Refreshes when the updated tweet is already shown; the loop below also covers tweets
		// only requested so far.
		for (Attribution attr : attributions) {
			Object payload = attr.getPayload();
			if (payload instanceof TweetAttribution) {
				TweetAttribution tweet = (TweetAttribution) payload;
				if (tweet.getId() == tweetAttribution.getId()) {
					refresh();
					return;
				}
			}
		}

		for (Long id : seenTweetIds) {
			if (id == tweetAttribution.getId()) {
				refresh();
				return;
			}
		}
	}
}
