package com.quaterio.solleno;

import backend.Backend;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** A test class that runs against the backend replacement: started before its first test and stopped after its last. */
public abstract class BackendTestBase {
    public static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }
}
