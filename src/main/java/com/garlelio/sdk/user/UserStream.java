package com.garlelio.sdk.user;

import com.garlelio.sdk.user.user.UserFeatures;

import io.reactivex.Observable;

/**
 * The signed-in user's account status as a stream: the current one first, then a new one each
 * time the session changes.
 */
public class UserStream {

	/**
	 * The listener is added before the first value is sent, so a change in between is not lost.
	 * Disposing removes it.
	 */
	public Observable<UserFeatures> observeUser() {
		return Observable.create(emitter -> {
			UserSession.SessionListener listener = () -> emitter.onNext(UserSession.getAccountStatus());
			UserSession.addSessionListener(listener);
			emitter.setCancellable(() -> UserSession.removeSessionListener(listener));
			emitter.onNext(UserSession.getAccountStatus());
		});
	}
}
