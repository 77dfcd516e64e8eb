package com.garlelio.sdk;

import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.action.ActionEvent;
import com.garlelio.sdk.api.sponsor.Spoc;

/**
 * Tells the server that a sponsored feed item was reported. Each spoc is reported at most once per
 * app session: {@link #canReport(FeedItem)} claims it, {@link #report()} sends the claimed one.
 */
public class FeedItemReport {

	private static Spoc pending;

	public static synchronized boolean canReport(FeedItem feedItem) {
		Spoc spoc = feedItem.getSpoc();
		// An item without a spoc can never be reported, and a spoc already claimed is refused.
		if (spoc == null || !Spoc.claimImpressionOnce(spoc, "report")) return false;
		// Only the last claimed spoc is kept; a second claim before report replaces the first.
		pending = spoc;
		return true;
	}

	public static synchronized void report() {
		if (pending == null) return;
		new ActionEvent("feed", "spoc", "report", pending.getImpressionId()).send();
		// Cleared after sending, so a second report sends nothing until another claim.
		pending = null;
	}
}
