package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * Stand-in for play-services-plus' Plus (not served by any registry; Google+ is gone). Its API
 * plugs into a real GoogleApiClient with a client that reports the service missing, and its
 * account and people APIs answer as a service that is not there.
 */
public final class Plus {

	public static final Api<PlusOptions> API = new Api<>("Plus.API",
			new Api.AbstractClientBuilder<MissingClient, PlusOptions>() {
				@Override
				public MissingClient buildClient(Context context, Looper looper, ClientSettings settings, PlusOptions options,
						GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
					return new MissingClient();
				}
			}, new Api.ClientKey<MissingClient>());

	public static final People PeopleApi = new People();

	public static final Account AccountApi = new Account();

	private Plus() {
	}

	public static final class PlusOptions implements Api.ApiOptions.Optional {
	}

	private static final class MissingClient implements Api.Client {
		@Override
		public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
			callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
		}

		@Override
		public void disconnect() {
		}

		@Override
		public boolean isConnected() {
			return false;
		}

		@Override
		public boolean isConnecting() {
			return false;
		}

		@Override
		public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
		}

		@Override
		public boolean requiresSignIn() {
			return false;
		}

		@Override
		public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
			callbacks.onSignOutComplete();
		}

		@Override
		public boolean requiresAccount() {
			return false;
		}

		@Override
		public boolean requiresGooglePlayServices() {
			return false;
		}

		@Override
		public boolean providesSignIn() {
			return false;
		}

		@Override
		public Intent getSignInIntent() {
			return null;
		}

		@Override
		public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
		}

		@Override
		public IBinder getServiceBrokerBinder() {
			return null;
		}

		@Override
		public Feature[] getRequiredFeatures() {
			return new Feature[0];
		}

		@Override
		public String getEndpointPackageName() {
			return null;
		}

		@Override
		public int getMinApkVersion() {
			return 0;
		}

		@Override
		public Feature[] getAvailableFeatures() {
			return new Feature[0];
		}
	}
}
