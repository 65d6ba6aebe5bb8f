// Stand-in (stubs/): Facebook SDK request: /me answers with the account handed to Session.
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {
	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		callback.onCompleted(session.isOpened() ? new GraphUser(Session.getAccount()) : null, new Response());
	}
}
