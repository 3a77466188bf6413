package com.example.fakeping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SimulationTest {
    private TestServer server;

    @BeforeEach
    void start() throws Exception {
        TestServer.wipe();
        server = new TestServer();
    }

    @AfterEach
    void stop() {
        server.console("stop");
    }

    @Test
    void joiningPlayerSeesEveryFakeNameUntilTabListIsOff() throws Exception {
        String joined = server.console("join Bob");
        for (String name : new String[] {"Alex", "Steve", "NoobMaster", "MinerPro"}) {
            assertTrue(joined.contains("[Bob's Tab] + " + name + "\n"), joined);
        }
        TestServer.edit("\"enabled\": true,\n    \"names\"", "\"enabled\": false,\n    \"names\"");
        assertEquals(4, server.ticks(20).split("\\[Bob's Tab] - ", -1).length - 1);
        assertFalse(server.console("join Eve").contains("Tab]"));
    }

    @Test
    void scheduledDisconnectReturnsAfterItsOfflineTimeAndKeepsTheCap() throws Exception {
        server.console("join Bob");
        TestServer.edit("\"enableDisconnectedSimulation\": false", "\"enableDisconnectedSimulation\": true");
        TestServer.edit("\"minOfflineDurationMinutes\": 5", "\"minOfflineDurationMinutes\": 1");
        TestServer.edit("\"maxOfflineDurationMinutes\": 15", "\"maxOfflineDurationMinutes\": 1");
        assertEquals("", server.ticks(20 + 30 * 20 - 1));

        // The interval is 30 seconds; one name leaves and, at the cap of one, stays alone offline.
        Matcher left = Pattern.compile("\\[Bob's Tab] - (\\w+)\n").matcher(server.ticks(1));
        assertTrue(left.matches());
        assertEquals("", server.ticks(60 * 20 - 1));
        assertTrue(server.ticks(1).contains("[Bob's Tab] + " + left.group(1) + "\n"));
    }

    @Test
    void offlineNameStaysOfflineAcrossARestart() throws Exception {
        TestServer.edit("\"enableDisconnectedSimulation\": false", "\"enableDisconnectedSimulation\": true");
        server.ticks(20);
        server.console("fakeping player Steve disconnect", "stop");

        server = new TestServer();
        String joined = server.console("join Bob");
        assertTrue(joined.contains("[Bob's Tab] + Alex") && !joined.contains("Steve"), joined);
    }
}
