/*
 * Checks how the config file is written and reread: the template survives reloads unchanged, edits
 * apply within twenty ticks, a broken file keeps the last good settings, and a legacy chat names
 * key is removed.
 */
package com.example.fakeping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ConfigTest extends ServerTest {
    @Test
    void templateIsWrittenAndKeptByteForByte() throws Exception {
        String written = Files.readString(CONFIG);
        assertTrue(written.contains("\"mode\": \"SYNC_TAB\"") && written.endsWith("}\n"));
        console("fakeping reload");
        ticks(40);
        // Neither the reload nor 40 ticks may change a byte of the template.
        assertEquals(written, Files.readString(CONFIG));
    }

    @Test
    void editIsPickedUpWithinTwentyTicksAndInvalidFileKeepsLastValid() throws Exception {
        // Lowercase fixed is read and reported as FIXED.
        edit("\"mode\": \"SYNC_TAB\"", "\"mode\": \"fixed\"");
        ticks(20);
        assertTrue(console("fakeping status").contains("ping.mode=FIXED"));

        // Truncated JSON; the FIXED setting from the last file that parsed stays.
        write("{ \"enabled\": ");
        ticks(20);
        assertTrue(console("fakeping status").contains("ping.mode=FIXED"));
    }

    @Test
    void fileInvalidAtStartThenFixedToTheDefaultsFillsTheTab() throws Exception {
        String template = Files.readString(CONFIG);
        console("stop");
        write("{ \"enabled\": ");
        // boot, unlike startFresh, keeps the broken file, so the server starts with it.
        boot();
        write(template);
        ticks(20);
        assertTrue(console("join Bob").contains("[Bob's Tab] + Alex"));
    }

    @Test
    void legacyChatNamesAreDroppedOnceOnOneLineOrSeveral() throws Exception {
        String template = Files.readString(CONFIG);
        String messages = "    \"messages\":";
        // Adds a names array above messages; the reload must remove it and leave exactly the
        // template.
        write(template.replace(messages, "    \"names\": [\"a\", \"b\"],\n" + messages));
        console("fakeping reload");
        assertEquals(template, Files.readString(CONFIG));

        write(template.replace(messages, "    \"names\": [\n      \"a\"\n    ],\n" + messages));
        console("fakeping reload");
        assertEquals(template, Files.readString(CONFIG));
    }
}
