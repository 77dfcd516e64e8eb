package com.garlelio.sdk.analytics.report;

import android.app.Activity;
import android.widget.Toast;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.owen.AgainPro.R;
import com.garlelio.sdk.api.action.ActionEvent;

/**
 * Reports that an article does not show right in the reader, with the reader's report data
 * (item id, url, view type), and thanks the user.
 */
public class ArticleViewReport {

	public static void show(ObjectNode reportData, Activity activity) {
		// The report data is attached as given.
		new ActionEvent("reader", "article_view", "report", "1").withExtra(reportData).send();
		// With a null activity the report is still sent; only the thank-you toast is skipped.
		if (activity != null) {
			Toast.makeText(activity, R.string.ts_article_reported, Toast.LENGTH_SHORT).show();
		}
	}
}
