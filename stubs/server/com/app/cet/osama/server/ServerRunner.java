package com.app.cet.osama.server;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with the school server stand-in: it starts SchoolServer once per JVM and
 * leaves this package out of Robolectric's sandboxes, so every test class reaches the one server
 * and its state.
 */
public class ServerRunner extends RobolectricTestRunner {

    public ServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        SchoolServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.app.cet.osama.server").build();
    }
}
