/*
 * Records a pmp or pmc event, chosen by singleClick, with pkta, url and click_url; item_id is
 * added only when non-null.
 */
package com.garlelio.sdk.api.action;

public class PmpAction extends BaseAction {
	
	public PmpAction(String pkta, String url, String itemId, String clickUrl, boolean singleClick, UiContext view) {
		super(singleClick ? "pmp" : "pmc", view);
		
		json.put("pkta", pkta);
		json.put("url", url);
		json.put("click_url", clickUrl);
		if(itemId != null) {
			json.put("item_id", itemId);
		}
	}
}
