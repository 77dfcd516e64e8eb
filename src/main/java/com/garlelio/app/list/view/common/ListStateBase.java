/*
 * Callbacks for a list load: start, finish with a success flag and error report, refresh start,
 * and cancellation.
 */
package com.garlelio.app.list.view.common;

import com.garlelio.sdk.util.ErrorReport;

public interface ListStateBase {
	
	public void onLoadStarted();
	public void onLoadFinished(boolean success, ErrorReport errorReport);
	public void onRefreshStarted();
	public void onLoadCancelled();

}
