package com.garlelio.sdk2.api.net;

/**
 * Who calls the api: the user's access token, the install's guid and the client's id and version.
 */
public class ApiClientInfo {

	public final String accessToken;
	public final String guid;
	public final String clientId;
	public final String clientVersion;

	/**
	 * No argument is checked, so any field may be null.
	 */
	public ApiClientInfo(String accessToken, String guid, String clientId, String clientVersion) {
		this.accessToken = accessToken;
		this.guid = guid;
		this.clientId = clientId;
		this.clientVersion = clientVersion;
	}
}
