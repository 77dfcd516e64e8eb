package com.garlelio.sdk2.api.generated;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.generated.thing.Feed;
import com.garlelio.sdk2.api.generated.thing.GetAnnotations;
import com.garlelio.sdk2.api.generated.thing.GetExploreFeed;
import com.garlelio.sdk2.api.generated.thing.GetItems;
import com.garlelio.sdk2.api.generated.thing.GetProfileFeed;
import com.garlelio.sdk2.api.generated.thing.GetRecommendations;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.generated.thing.ItemFeed;
import com.garlelio.sdk2.api.generated.thing.LayoutData;
import com.garlelio.sdk2.api.generated.thing.MysteryFeed;
import com.garlelio.sdk2.api.generated.thing.MysteryItems;
import com.garlelio.sdk2.api.model.ActionContext2.ActionResult;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.spec.objecttype.ModelTransform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Dispatch of response models by their type to a transform per type. Each transform returns
 * its model unchanged unless a subclass overrides it.
 */
public abstract class ResponseTransformer {

	/** Passes the model to the transform of its type; other types come back unchanged. */
	@SuppressWarnings("unchecked")
	public <T extends Model> T transform(T model, ModelTransform.Callback callback) {
		// Checks run in this order and the first match wins. A model that is an instance of
		// several of these types goes to the earliest check, so moving a line changes which
		// transform runs.
		if (model instanceof GetAnnotations) return (T) transform((GetAnnotations) model, callback);
		if (model instanceof Item) return (T) transform((Item) model, callback);
		if (model instanceof GetProfileFeed) return (T) transform((GetProfileFeed) model, callback);
		if (model instanceof GetRecommendations) return (T) transform((GetRecommendations) model, callback);
		if (model instanceof GetExploreFeed) return (T) transform((GetExploreFeed) model, callback);
		if (model instanceof Feed) return (T) transform((Feed) model, callback);
		if (model instanceof MysteryFeed) return (T) transform((MysteryFeed) model, callback);
		if (model instanceof ItemFeed) return (T) transform((ItemFeed) model, callback);
		if (model instanceof MysteryItems) return (T) transform((MysteryItems) model, callback);
		if (model instanceof LayoutData) return (T) transform((LayoutData) model, callback);
		if (model instanceof GetItems) return (T) transform((GetItems) model, callback);
		// Types with no transform here come back as the same instance.
		return model;
	}

	/** The keys (type and json) of the models a result changed, without repeats. */
	public Collection<String> collectIds(ActionResult result) {
		// A LinkedHashSet drops repeated keys and keeps the order of first appearance.
		Collection<String> ids = new LinkedHashSet<>();
		// A null result gives an empty collection, not null.
		if (result == null) return ids;
		for (Model m : result.getModels()) {
			ObjectNode json = m.toJson();
			// The key is the type name followed by the json text. Models of the same type with the
			// same json count as one, and a null json adds only the type name.
			ids.add(m.getTypeName() + (json != null ? json.toString() : ""));
		}
		// Returned as a list, still without repeats.
		return new ArrayList<>(ids);
	}

	public GetAnnotations transform(GetAnnotations model, ModelTransform.Callback callback) {
		return model;
	}

	public Item transform(Item model, ModelTransform.Callback callback) {
		return model;
	}

	public GetProfileFeed transform(GetProfileFeed model, ModelTransform.Callback callback) {
		return model;
	}

	public GetRecommendations transform(GetRecommendations model, ModelTransform.Callback callback) {
		return model;
	}

	public GetExploreFeed transform(GetExploreFeed model, ModelTransform.Callback callback) {
		return model;
	}

	public Feed transform(Feed model, ModelTransform.Callback callback) {
		return model;
	}

	public MysteryFeed transform(MysteryFeed model, ModelTransform.Callback callback) {
		return model;
	}

	public ItemFeed transform(ItemFeed model, ModelTransform.Callback callback) {
		return model;
	}

	public MysteryItems transform(MysteryItems model, ModelTransform.Callback callback) {
		return model;
	}

	public LayoutData transform(LayoutData model, ModelTransform.Callback callback) {
		return model;
	}

	public GetItems transform(GetItems model, ModelTransform.Callback callback) {
		return model;
	}
}
