/*
 * Checks the fake Tab over time through a real player's Tab lines: names shown on join and
 * withdrawn when the tab list is off, a timed disconnect that returns after its offline time under
 * the cap of one, a name held back while a real player uses it, and offline state kept across a
 * restart.
 */
package com.example.fakeping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class SimulationTest extends ServerTest {
    @Test
    void joiningPlayerSeesEveryFakeNameUntilTabListIsOff() throws Exception {
        String joined = console("join Bob");
        for (String name : new String[] {"Alex", "Steve", "NoobMaster", "MinerPro"}) {
            assertTrue(joined.contains("[Bob's Tab] + " + name + "\n"), joined);
        }
        edit("\"enabled\": true,\n    \"names\"", "\"enabled\": false,\n    \"names\"");
        // Splitting with limit -1 keeps trailing pieces, so pieces minus one counts exactly four
        // removal lines.
        assertEquals(4, ticks(20).split("\\[Bob's Tab] - ", -1).length - 1);
        assertFalse(console("join Eve").contains("Tab]"));
    }

    @Test
    void scheduledDisconnectReturnsAfterItsOfflineTimeAndKeepsTheCap() throws Exception {
        console("join Bob");
        edit("\"enableDisconnectedSimulation\": false", "\"enableDisconnectedSimulation\": true");
        edit("\"minOfflineDurationMinutes\": 5", "\"minOfflineDurationMinutes\": 1");
        edit("\"maxOfflineDurationMinutes\": 15", "\"maxOfflineDurationMinutes\": 1");
        edit("\"disconnectIntervalSeconds\": 30", "\"disconnectIntervalSeconds\": 25");
        // Minimum and maximum are both one minute, so the offline time is exactly 1200 ticks; the
        // first 519 = 20 + 25 × 20 − 1 ticks print nothing.
        assertEquals("", ticks(20 + 25 * 20 - 1));

        // One name leaves at the interval and, at the cap of one, stays alone offline for its minute.
        String printed = ticks(1);
        Matcher left = Pattern.compile("\\[Bob's Tab] - (\\w+)\n").matcher(printed);
        // matches needs the whole output to be one removal line, so only one name left.
        assertTrue(left.matches(), printed);
        // The 25-second interval passes again within this minute, yet no second name leaves.
        assertEquals("", ticks(60 * 20 - 1));
        assertEquals("[Bob's Tab] + " + left.group(1) + "\n", ticks(1));
    }

    @Test
    void offlineNameHeldByARealPlayerReturnsOnlyOnceThePlayerLeaves() throws Exception {
        edit("\"enableDisconnectedSimulation\": false", "\"enableDisconnectedSimulation\": true");
        edit("\"maxOfflineDurationMinutes\": 15", "\"maxOfflineDurationMinutes\": 1");
        edit("\"minOfflineDurationMinutes\": 5", "\"minOfflineDurationMinutes\": 1");
        ticks(20);
        console("join Bob", "fakeping player Steve disconnect", "join Steve");
        // A full offline minute passes, but the fake Steve stays out while a real Steve is online.
        assertFalse(ticks(60 * 20).contains("+ Steve"));
        console("leave Steve");
        assertTrue(ticks(1).contains("[Bob's Tab] + Steve"));
    }

    @Test
    void offlineNameStaysOfflineAcrossARestart() throws Exception {
        edit("\"enableDisconnectedSimulation\": false", "\"enableDisconnectedSimulation\": true");
        ticks(20);
        console("fakeping player Steve disconnect", "stop");

        // boot reuses the saved folder, and no tick runs before the join.
        boot();
        String joined = console("join Bob");
        assertTrue(joined.contains("[Bob's Tab] + Alex") && !joined.contains("Steve"), joined);
    }
}
