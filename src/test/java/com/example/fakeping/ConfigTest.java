package com.example.fakeping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigTest {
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
    void templateIsWrittenAndKeptByteForByte() throws Exception {
        String written = Files.readString(TestServer.CONFIG);
        assertTrue(written.contains("\"mode\": \"SYNC_TAB\"") && written.endsWith("}\n"));
        server.console("fakeping reload");
        server.ticks(40);
        assertEquals(written, Files.readString(TestServer.CONFIG));
    }

    @Test
    void editIsPickedUpWithinTwentyTicksAndInvalidFileKeepsLastValid() throws Exception {
        TestServer.edit("\"mode\": \"SYNC_TAB\"", "\"mode\": \"fixed\"");
        server.ticks(20);
        assertTrue(server.console("fakeping status").contains("ping.mode=FIXED"));

        TestServer.write("{ \"enabled\": ");
        server.ticks(20);
        assertTrue(server.console("fakeping status").contains("ping.mode=FIXED"));
    }

    @Test
    void legacyChatNamesAreDroppedOnceOnOneLineOrSeveral() throws Exception {
        String template = Files.readString(TestServer.CONFIG);
        String messages = "    \"messages\":";
        TestServer.write(template.replace(messages, "    \"names\": [\"a\", \"b\"],\n" + messages));
        server.console("fakeping reload");
        assertEquals(template, Files.readString(TestServer.CONFIG));

        TestServer.write(template.replace(messages, "    \"names\": [\n      \"a\"\n    ],\n" + messages));
        server.console("fakeping reload");
        assertEquals(template, Files.readString(TestServer.CONFIG));
    }
}
