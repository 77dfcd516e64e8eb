/*
 * Adds an annotation to an item: its JSON and id travel in the action params, commit attaches it
 * to the item, and the log stores it and raises the highlight count.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk2.api.generated.thing.Annotation;

public class AddAnnotationAction extends ItemAction {

	private final Annotation annotation;

	public AddAnnotationAction(Annotation annotation, Item2 item, UiContext uiContext) {
		super("add_annotation", item, true, false, uiContext);

		json.put("annotation", annotation.toJson());
		json.put("annotation_id", annotation.annotationId);

		this.annotation = annotation;
	}

	@Override
	protected int resultCode() {
		item.addAnnotation(annotation);
		// Commit promotes 2 to 4, so an item change is broadcast.
		return 2;
	}

	@Override
	public void recordTo(ActionLog log) {
		log.recordAnnotation(item.getUniqueId(), annotation);
		log.increment("highlights", +1);
	}
}
