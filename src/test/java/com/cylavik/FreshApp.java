package com.cylavik;

import com.cylavik.provider.TaskProviderHelper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps app classes loaded across tests, but TaskProviderHelper may be built once per
 * process: its instance is dropped before each test creates ApplicationCylavik again.
 */
public class FreshApp implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(TaskProviderHelper.class, "sInstance", null);
    }
}
