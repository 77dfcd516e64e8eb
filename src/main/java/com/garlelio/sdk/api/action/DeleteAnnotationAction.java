/*
 * Removes an annotation from an item: only its id goes in the params, commit detaches it from the
 * item, and the log deletes it and lowers the highlight count.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk2.api.generated.thing.Annotation;

public class DeleteAnnotationAction extends ItemAction {

	private final Annotation annotation;

	public DeleteAnnotationAction(Annotation annotation, Item2 item, UiContext uiContext) {
		super("delete_annotation", item, true, false, uiContext);

		json.put("annotation_id", annotation.annotationId);

		this.annotation = annotation;
	}

	@Override
	protected int resultCode() {
		item.deleteAnnotation(annotation);
		// Commit promotes 2 to 4, broadcasting the item change.
		return 2;
	}

	@Override
	public void recordTo(ActionLog log) {
		log.deleteAnnotation(item.getUniqueId(), annotation);
		log.increment("highlights", -1);
	}
}
