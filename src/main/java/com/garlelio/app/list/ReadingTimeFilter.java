/*
 * Decides whether reading time shows: when overrides are allowed, preference 1 forces it on and 2
 * off; otherwise the show_reading_time feature decides.
 */
package com.garlelio.app.list;

import android.content.Context;

import com.garlelio.app.AppContext;
import com.garlelio.app.FeatureBase;
import com.garlelio.sdk.prefs.ApiPreferences;

public final class ReadingTimeFilter extends FeatureBase {

	@Override protected boolean isOn(ListFilterState listFilter, AppContext app, Context appContext) {
		if (listFilter.allowsOverrides()) {
			switch (ApiPreferences.dcfigTtr.get()) {
				case 1: return true;
				case 2: return false;
			}
		}
		return app.getFeatures().isEnabled("show_reading_time");
	}

}
