/*
 * Builds small Firebase ComponentRuntime instances that hold only the components each check needs,
 * then asserts on what they produce. Two things are checked: heartbeat codes from
 * DefaultHeartBeatInfo and the user-agent string from DefaultUserAgentPublisher. The executor
 * Runnable::run runs any work the runtime hands it on the test thread, so results are ready when
 * get returns. Each test builds its own runtime, so no component state is shared between tests.
 */
package com.obremex.secretlock;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatInfo;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.platforminfo.UserAgentPublisher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FirebaseComponentsTest {
    /**
     * The Robolectric application, registered as the Context component in the runtimes that need
     * one.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void heartbeatIsDueOncePerDayPerNameAndGlobally() {
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.of(context, Context.class))
                .addComponent(DefaultHeartBeatInfo.component())
                .addComponent(LibraryVersionComponent.create("fire-core", "20.0.0"))
                .build();
        HeartBeatInfo heartbeat = runtime.get(HeartBeatInfo.class);

        // On a fresh day the first query for a name is due both for that SDK and globally, which
        // gives COMBINED; asking again the same day gives NONE.
        assertEquals(HeartBeatInfo.HeartBeat.COMBINED, heartbeat.getHeartBeatCode("fire-core"));
        assertEquals(HeartBeatInfo.HeartBeat.NONE, heartbeat.getHeartBeatCode("fire-core"));
        // The global heartbeat went with the first name today, so a new name is due alone.
        assertEquals(HeartBeatInfo.HeartBeat.SDK, heartbeat.getHeartBeatCode("fire-auth"));
    }

    @Test
    public void userAgentListsTheRegisteredVersions() {
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.of(context, Context.class))
                .addComponent(DefaultUserAgentPublisher.component())
                .addComponent(LibraryVersionComponent.create("fire-core", "20.0.0"))
                .addComponent(LibraryVersionComponent.fromContext("fire-pkg", ctx -> ctx.getPackageName()))
                .build();

        // Entries are name/version pairs joined by spaces; the test compares them as sets, so
        // their order does not matter.
        String userAgent = runtime.get(UserAgentPublisher.class).getUserAgent();

        assertEquals(new HashSet<>(Arrays.asList("fire-core/20.0.0", "fire-pkg/com.obremex.secretlock")),
                new HashSet<>(Arrays.asList(userAgent.split(" "))));
    }

    @Test
    public void userAgentIsEmptyWithNoVersions() {
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(DefaultUserAgentPublisher.component())
                .build();

        // With no LibraryVersionComponent registered, and no Context component either, the user
        // agent is the empty string.
        assertEquals("", runtime.get(UserAgentPublisher.class).getUserAgent());
    }
}
