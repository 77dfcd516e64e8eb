/*
 * Represents one walkthrough page with its index, a completion flag and a list of item groups.
 * fromKey picks a registry slot from a string key or, when no key is given, from the index.
 */
package com.garlelio.app.gsf.walkthrough.page;

import com.garlelio.sdk.debug.Log2;

import java.util.ArrayList;

public class WalkthroughPage {
	int index;
	boolean done = false; //if this page results in a completed walkthrough
	
	protected WalkthroughPage(int index){
		this.index = index;
	}
	
	/**
	 * Unknown keys are logged and return null; a known key ignores index, e.g. "browsers" always
	 * creates slot 6.
	 */
	public static WalkthroughPage fromKey(int index, String key){
		if(key != null){
			if(key.equals("see_apps")){
				return PageRegistry.create(0);
			}else if(key.equals("browsers")){
				return PageRegistry.create(6);
			}else if(key.equals("beta_intro")){
				return PageRegistry.create(7);
			}else{
				Log2.logApp("unknown single page " + index + " " + key);
				return null;
			}
		}else{
			return PageRegistry.create(index);
		}
	}
	
	private ArrayList<PageItem[]> groups = new ArrayList<PageItem[]>();
	public void addItem(String fb, String cell, String fill, String type, String profileUrl, String profileName, boolean recommended, String treatment, String hash){
		// Each call adds a new one-item group.
		PageItem[] group = new PageItem[1];
		group[0] = new PageItem(fb,cell,fill,type,profileUrl,profileName,recommended,treatment,hash);
		this.groups.add(group);
	}
	
	/**
	 * The live list is returned, so changes by callers affect this page.
	 */
	public ArrayList<PageItem[]> getGroups(){
		return this.groups;
	}
	
	public boolean getDone(){
		return this.done;
	}
}
