/*
 * Records a URL shared through a named service, storing both as fields.
 */
package com.garlelio.sdk.api.action;

public class SharedAction extends BaseAction {

	public SharedAction(String url, String service, UiContext view) {
		super("shared", view);
		json.put("url", url);
		json.put("service", service);
	}
}
