// Stand-in for QuickBlox's QBUserResult (a sign-in service): the user a call answers.
package com.quickblox.module.users.result;

import com.quickblox.core.result.Result;
import com.quickblox.module.users.model.QBUser;

public class QBUserResult extends Result {

	private final QBUser user;

	public QBUserResult(boolean success, QBUser user) {
		super(success);
		this.user = user;
	}

	public QBUser getUser() {
		return user;
	}
}
