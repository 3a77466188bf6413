package com.example.fakeping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandsTest {
    private TestServer server;

    @BeforeEach
    void start() throws Exception {
        TestServer.wipe();
        server = new TestServer();
        server.console("join Bob");
    }

    @AfterEach
    void stop() {
        server.console("stop");
    }

    @Test
    void reloadAppliesTheFileAndStatusShowsIt() throws Exception {
        assertTrue(server.console("fakeping status").contains("ping.mode=SYNC_TAB"));
        TestServer.edit("\"silentFeedback\": false", "\"silentFeedback\": true");
        TestServer.edit("\"mode\": \"SYNC_TAB\"", "\"mode\": \"RANDOM\"");
        // Silent feedback mutes the reload's own success line.
        assertEquals("", server.console("fakeping reload"));
        assertTrue(server.console("fakeping status").contains("silentFeedback=true §7| §fping.mode=RANDOM"));
    }

    @Test
    void chatSwitchesRandomAndSay() {
        assertTrue(server.console("fakeping chat random").contains("No hay nombres falsos visibles"));
        assertTrue(server.console("fakeping chat on").contains("fakeChat activado"));
        assertTrue(server.console("fakeping chat random").matches("(?s)\\[Chat] <(Alex|Steve|NoobMaster|MinerPro)> .*Mensaje aleatorio disparado.*"));
        assertTrue(server.console("fakeping chat say alex hola que tal").startsWith("[Chat] <Alex> hola que tal\n"));
        String refused = server.console("fakeping chat say Nobody hi");
        assertTrue(refused.contains("No se pudo enviar el mensaje") && !refused.contains("[Chat]"));
        server.console("fakeping chat off");
        assertTrue(server.console("fakeping chat say Alex hola").contains("No se pudo enviar el mensaje"));
    }

    @Test
    void automaticChatSpeaksOncePerInterval() {
        server.console("fakeping chat on");
        assertFalse(server.ticks(60 * 20 - 1).contains("[Chat]"));
        assertTrue(server.ticks(1).startsWith("[Chat] <"));
    }

    @Test
    void playerDisconnectAndConnectByNameOrAmount() throws Exception {
        assertTrue(server.console("fakeping player Steve disconnect").contains("No se pudo desconectar a 'Steve'"));
        TestServer.edit("\"enableDisconnectedSimulation\": false", "\"enableDisconnectedSimulation\": true");
        server.ticks(20);

        assertEquals("[Bob's Tab] - Steve\n§a[FakePing] Jugador falso steve desconectado.\n",
                server.console("fakeping player steve disconnect"));
        // One disconnect at a time is the configured cap.
        assertTrue(server.console("fakeping player 2 disconnect").contains("se alcanzó el límite simultáneo"));
        assertTrue(server.console("fakeping player Nobody connect").contains("No se pudo conectar a 'Nobody'"));
        assertEquals("[Bob's Tab] + Steve\n§a[FakePing] Conectados 1 jugadores falsos al azar.\n",
                server.console("fakeping player 5 connect"));
        assertTrue(server.console("fakeping player 2 disconnect").contains("Desconectados 1 jugadores falsos al azar."));
    }

    @Test
    void suggestionsOfferSubcommandsAndMatchingFakeNames() {
        assertEquals("[Suggestions] chat, player, reload, status\n", server.console("suggest fakeping "));
        assertEquals("[Suggestions] Alex, MinerPro, NoobMaster, Steve\n", server.console("suggest fakeping player "));
        assertEquals("[Suggestions] MinerPro\n", server.console("suggest fakeping chat say mi"));
    }

    @Test
    void fakepingNeedsOperatorLevel() {
        assertTrue(server.runAs(1, "fakeping status").startsWith("Unknown or incomplete command"));
        assertTrue(server.runAs(2, "fakeping status").contains("ping.mode=SYNC_TAB"));
    }
}
