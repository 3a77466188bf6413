/*
 * Checks the online/max pair a server-list ping reports, with Bob as the one real player of twenty
 * slots, so a base shows as (1 + base)/(20 + base).
 */
package com.example.fakeping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServerListTest extends ServerTest {
    @BeforeEach
    void joinBob() {
        console("join Bob");
    }

    private String reload(String from, String to) throws Exception {
        edit(from, to);
        console("fakeping reload");
        return console("ping");
    }

    @Test
    void syncTabCountsTheVisibleFakeNames() throws Exception {
        // SYNC_TAB's base is the four visible fake names: 1 + 4 = 5 and 20 + 4 = 24.
        assertEquals("[Server list] 5/24\n", console("ping"));
        reload("\"enableDisconnectedSimulation\": false", "\"enableDisconnectedSimulation\": true");
        console("fakeping player Steve disconnect");
        // Steve's disconnect lowers the base to 3; turning the tab list off then makes it 0.
        assertEquals("[Server list] 4/23\n", console("ping"));
        assertEquals("[Server list] 1/20\n", reload("\"enabled\": true,\n    \"names\"", "\"enabled\": false,\n    \"names\""));
    }

    @Test
    void fixedAndRandomBases() throws Exception {
        // MANUAL gives base 15: 16 = 1 + 15 and 35 = 20 + 15.
        assertEquals("[Server list] 16/35\n", reload("\"mode\": \"SYNC_TAB\"", "\"mode\": \"MANUAL\""));
        reload("\"mode\": \"MANUAL\"", "\"mode\": \"RANDOM\"");
        Set<Integer> bases = new HashSet<>();
        for (int i = 0; i < 50; i++) {
            String[] shown = console("ping").replace("[Server list] ", "").strip().split("/");
            int base = Integer.parseInt(shown[0]) - 1;
            // Both figures must come from one draw between 8 and 25.
            assertTrue(base >= 8 && base <= 25 && Integer.parseInt(shown[1]) == 20 + base, shown[0] + "/" + shown[1]);
            bases.add(base);
        }
        // The draw must change between pings.
        assertTrue(bases.size() > 1);
    }

    @Test
    void modOffLeavesTheRealCount() throws Exception {
        // The top-level enabled is the one followed by a blank line and a comment, not the tab
        // list's.
        assertEquals("[Server list] 1/20\n", reload("\"enabled\": true,\n\n  // Si", "\"enabled\": false,\n\n  // Si"));
    }
}
