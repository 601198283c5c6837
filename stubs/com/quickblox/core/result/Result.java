// Stand-in for QuickBlox's Result (a sign-in service): whether a call succeeded.
package com.quickblox.core.result;

public class Result {

	private final boolean success;

	public Result(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
