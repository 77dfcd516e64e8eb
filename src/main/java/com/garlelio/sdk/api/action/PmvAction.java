/*
 * Records a pmv event with pkta and url, adding item_id only when one is given.
 */
package com.garlelio.sdk.api.action;

public class PmvAction extends BaseAction {
	
	public PmvAction(String pkta, String url, String itemId, UiContext view) {
		super("pmv", view);
		
		json.put("pkta", pkta);
		json.put("url", url);
		if(itemId != null) {
			json.put("item_id", itemId);
		}
	}
}
