package com.lanrolor.emarket;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the backend replacement's classes shared with the server that StubServerListener runs, and
 * org.apache.http taken from httpclient 4.5.14 (before android-all on the class path): android-all holds a few legacy
 * classes of it (conn.ssl.SSLSocketFactory...) that make DefaultHttpClient's https calls fail.
 */
public class AppRunner extends RobolectricTestRunner {
	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.lanrolor.stub").doNotAcquirePackage("org.apache.http.").build();
	}
}
