// Stand-in for QuickBlox's QBSettings (a sign-in service): keeps the application credentials.
package com.quickblox.core;

public class QBSettings {

	private static final QBSettings instance = new QBSettings();
	private String application_id;

	public static QBSettings getInstance() {
		return instance;
	}

	/**
	 * Only the application id is kept.
	 */
	public void fastConfigInit(String application_id, String authorization_key, String authorization_secret) {
		this.application_id = application_id;
	}

	public boolean isConfigured() {
		return application_id != null;
	}
}
