/*
 * Runs fakeping commands on the test server's console and checks the exact printed replies; Bob
 * joins first so changes to the fake Tab print as "[Bob's Tab]" lines.
 */
package com.example.fakeping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {
    /**
     * JUnit runs ServerTest's startFresh first, so Bob joins a freshly booted server with the
     * default config.
     */
    @BeforeEach
    void joinBob() {
        console("join Bob");
    }

    @Test
    void reloadAppliesTheFileAndStatusShowsIt() throws Exception {
        assertTrue(console("fakeping status").contains("ping.mode=SYNC_TAB"));
        edit("\"silentFeedback\": false", "\"silentFeedback\": true");
        edit("\"mode\": \"SYNC_TAB\"", "\"mode\": \"RANDOM\"");
        // Silent feedback mutes the reload's own success line.
        assertEquals("", console("fakeping reload"));
        // The status line puts silentFeedback right before ping.mode, joined by the "§7| §f"
        // separator.
        assertTrue(console("fakeping status").contains("silentFeedback=true §7| §fping.mode=RANDOM"));
    }

    @Test
    void chatSwitchesRandomAndSay() {
        // With fake chat still off, random is refused with the no-visible-names message.
        assertTrue(console("fakeping chat random").contains("No hay nombres falsos visibles"));
        assertTrue(console("fakeping chat on").contains("fakeChat activado"));
        // (?s) lets .* span the newline after the chat line, which one of the four default names
        // speaks.
        assertTrue(console("fakeping chat random").matches("(?s)\\[Chat] <(Alex|Steve|NoobMaster|MinerPro)> .*Mensaje aleatorio disparado.*"));
        // Lowercase alex still picks Alex, who is printed as configured.
        assertTrue(console("fakeping chat say alex hola que tal").startsWith("[Chat] <Alex> hola que tal\n"));
        String refused = console("fakeping chat say Nobody hi");
        assertTrue(refused.contains("No se pudo enviar el mensaje") && !refused.contains("[Chat]"));
        console("fakeping chat off");
        // With chat off, say is refused even for a known name.
        assertTrue(console("fakeping chat say Alex hola").contains("No se pudo enviar el mensaje"));
    }

    @Test
    void automaticChatSpeaksOncePerInterval() {
        console("fakeping chat on");
        // 1199 quiet ticks, then the 1200th, 60 seconds at 20 ticks a second, prints the first
        // message.
        assertFalse(ticks(60 * 20 - 1).contains("[Chat]"));
        assertTrue(ticks(1).startsWith("[Chat] <"));
    }

    @Test
    void playerDisconnectAndConnectByNameOrAmount() throws Exception {
        assertTrue(console("fakeping player Steve disconnect").contains("No se pudo desconectar a 'Steve'"));
        edit("\"enableDisconnectedSimulation\": false", "\"enableDisconnectedSimulation\": true");
        // Twenty ticks let the edited file take effect.
        ticks(20);

        // The Tab line names Steve as configured, while the feedback echoes the typed steve.
        assertEquals("[Bob's Tab] - Steve\n§a[FakePing] Jugador falso steve desconectado.\n",
                console("fakeping player steve disconnect"));
        // One disconnect at a time is the configured cap.
        assertTrue(console("fakeping player 2 disconnect").contains("se alcanzó el límite simultáneo"));
        assertTrue(console("fakeping player Nobody connect").contains("No se pudo conectar a 'Nobody'"));
        // Only Steve is offline, so asking for five reconnects just one.
        assertEquals("[Bob's Tab] + Steve\n§a[FakePing] Conectados 1 jugadores falsos al azar.\n",
                console("fakeping player 5 connect"));
        // Two are asked for, but the cap of one lets only one leave.
        assertTrue(console("fakeping player 2 disconnect").contains("Desconectados 1 jugadores falsos al azar."));
    }

    @Test
    void suggestionsOfferSubcommandsAndMatchingFakeNames() {
        assertEquals("[Suggestions] chat, player, reload, status\n", console("suggest fakeping "));
        assertEquals("[Suggestions] Alex, MinerPro, NoobMaster, Steve\n", console("suggest fakeping player "));
        // The lowercase prefix mi still matches MinerPro.
        assertEquals("[Suggestions] MinerPro\n", console("suggest fakeping chat say mi"));
    }

    @Test
    void fakepingNeedsOperatorLevel() {
        // Below level 2 the node is skipped, so the command reads as unknown rather than as
        // denied.
        assertTrue(runAs(1, "fakeping status").startsWith("Unknown or incomplete command"));
        assertTrue(runAs(2, "fakeping status").contains("ping.mode=SYNC_TAB"));
    }
}
