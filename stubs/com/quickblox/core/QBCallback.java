// Stand-in for QuickBlox's QBCallback (a sign-in service): how answers reach the caller.
package com.quickblox.core;

import com.quickblox.core.result.Result;

public interface QBCallback {
	void onComplete(Result result);
	void onComplete(Result result, Object context);
}
