/*
 * Keeps server feature flags in preferences and tells observers when they change. An app-start
 * hook registers a sync listener, and each sync start runs a background request; the "features"
 * object from the response is stored as a JSON string, and then a signal goes out on a subject.
 * Every lookup re-reads and parses the stored string, so isEnabled and observeFeature both see the
 * latest saved flags. setFeatures takes the same save path for flags that come from elsewhere.
 */
package com.garlelio.sdk.api;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.app.AppContext;
import com.garlelio.app.AppModuleAdapter;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.util.android.task.BackgroundTask;
import com.garlelio.util.json.JsonComparator;
import com.garlelio.util.json.Signal;

import java.io.InputStream;

public class Features extends AppModuleAdapter {
	private final io.reactivex.subjects.Subject<Signal> featuresState = io.reactivex.subjects.PublishSubject.create();
	private final SyncState.SyncListenerAdapter syncListener = new SyncState.SyncListenerAdapter() {
		@Override public void onSyncStarted() {
			loadFeatures();
		}
	};

	@Override
	public void onAppStart(AppContext appContext, Context context) {
		Api.addListener(syncListener);
	}

	private void loadFeatures() {
		new BackgroundTask() {

			ObjectNode featuresNode;

			@Override protected void doInBackground() throws Exception {
				Api.ensureReady();

				ApiRequest r = new ApiRequest(ApiEndpoints.ApiUrls.checkFeaturesUrl, true);
				r.setResponseHandler(new ApiRequest.ResponseHandler() {
					@Override public int handle(InputStream in, boolean success) throws Exception {
						if (success) {
							JsonNode response = JsonComparator.getObjectMapper().readTree(in);
							// Jackson's get yields null when "features" is absent, and a failed
							// response is never parsed, so in either case nothing is saved and the
							// earlier flags stay.
							featuresNode = (ObjectNode) response.get("features");
						}
						return 1;
					}
				}).execute();
			}

			@Override protected void onFinished(boolean isCrash, Throwable error) {
				if (featuresNode != null) {
					saveFeatures(featuresNode);
				}
			}

		}.execute();
	}

	public boolean isEnabled(String feature) {
		String featuresJson = ApiPreferences.featureFlags.get();
		ObjectNode featuresNode = JsonComparator.parseObject(featuresJson);
		if (featuresNode != null) {
			return JsonComparator.getBoolean(featuresNode, feature, false);
		} else {
			return false;
		}
	}

	public io.reactivex.Observable<Boolean> observeFeature(String feature) {
		// startWith gives each subscriber the current value at once, and distinctUntilChanged
		// drops repeats, so saved states false, false, true emit only false, true.
		return featuresState.startWith(Signal.INSTANCE)
				.map((src) -> isEnabled(feature))
				.distinctUntilChanged();
	}

	public void setFeatures(ObjectNode features) {
		saveFeatures(features);
	}

	private void saveFeatures(ObjectNode featuresNode) {
		ApiPreferences.featureFlags.set(featuresNode.toString());
		featuresState.onNext(Signal.INSTANCE);
	}

}
