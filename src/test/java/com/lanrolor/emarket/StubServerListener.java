package com.lanrolor.emarket;

import com.lanrolor.stub.StubServer;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/** Starts the backend replacement (stubs/server) in surefire's own class loader, outside the Robolectric sandbox. */
public class StubServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		StubServer.start();
	}

	@Override
	public void testRunFinished(Result result) {
		StubServer.stop();
	}
}
