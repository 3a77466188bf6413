/*
 * Loads, migrates, validates and hot-reloads the JSON settings kept as fakeping.json in the Forge
 * config directory, and passes each effective change to FakeDisconnectedSimulationManager.
 * initialize and reloadNow first create the file from a commented template if it is absent, then
 * call reload. reload removes a legacy names array from the fakeChat section, drops whole-line
 * comments, parses with Gson, clamps values through the nested normalize methods and swaps the
 * result into the shared static current. tick forwards every call to the simulation manager and,
 * once every 20 calls, compares the file's modification time to pick up edits; shutdown resets the
 * static state.
 */
package com.example.fakeping.config;

import com.example.fakeping.network.FakeDisconnectedSimulationManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FakePingConfig {
    private static final Logger LOGGER = LogManager.getLogger("FakePing");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("fakeping.json");

    public static final String PING_MODE_FIXED = "FIXED";
    public static final String PING_MODE_RANDOM = "RANDOM";
    public static final String PING_MODE_SYNC_TAB = "SYNC_TAB";

    /**
     * Last successfully loaded and normalized configuration. It is only ever replaced by defaults
     * or by a parsed, normalized instance, so get() never returns null.
     */
    private static Config current = Config.defaults();
    /**
     * Long.MIN_VALUE acts as "no known timestamp": it differs from any real time and from the -1
     * that tick uses for a missing file, so the next timestamp check triggers a reload.
     */
    private static long lastModified = Long.MIN_VALUE;
    private static long tickCounter;
    /**
     * Set when a startup reload fails, so that the next successful load still runs applyConfig in
     * startup mode.
     */
    private static boolean startupPending;
    /**
     * Written verbatim only when no file exists. Its comments sit on whole lines so that
     * stripComments can remove them, including the ones just before the closing brace of "ping"; a
     * comment placed after a value on the same line would not be removed.
     */
    private static final String DEFAULT_CONFIG_TEMPLATE = """
            {
              // ============================================================
              // FakePing - archivo de configuración
              // Se recarga solo (chequeo de fecha de modificación cada
              // segundo) o al vuelo con /fakeping reload. No hace falta
              // reiniciar el server para aplicar cambios.
              // ============================================================

              // Interruptor maestro: si es false, el mod no toca absolutamente
              // nada (ni ping, ni Tab, ni chat), sin importar el resto de las
              // secciones de abajo.
              "enabled": true,

              // Si es true, los mensajes de confirmación verde de /fakeping
              // (por ejemplo "reload" exitoso o "mensaje enviado como...")
              // dejan de mostrarse por completo, incluso para el operador que
              // ejecutó el comando. Los errores NUNCA se silencian con esto:
              // siempre se le muestran a quien ejecuta el comando, para no
              // esconder una configuración inválida o un typo.
              "silentFeedback": false,

              // Todo lo relacionado al número que la gente ve en la LISTA DE
              // SERVIDORES de Minecraft (el "ping" exterior), antes de entrar.
              "ping": {
                // Cómo se calcula la parte FALSA del número. El total que
                // finalmente se muestra es siempre:
                //     [base según este modo] + [jugadores reales conectados]
                // Nunca se ignora a los reales ni se tapa el número con ceros.
                //   FIXED    -> la base es siempre "fixedAmount".
                //   RANDOM   -> la base es un número al azar entre randomMin
                //               y randomMax (se recalcula en cada ping).
                //   SYNC_TAB -> la base es la cantidad de nombres falsos que
                //               tiene el Tab (ver "tabList" más abajo).
                "mode": "SYNC_TAB",

                // Base usada solo cuando mode = "FIXED" (alias: "MANUAL").
                "fixedAmount": 15,

                // Rango [randomMin, randomMax] usado solo cuando mode = "RANDOM".
                "randomMin": 8,
                "randomMax": 25

                // El máximo visual SIEMPRE se calcula como:
                //     max real de server.properties + base falsa
                // El límite real de conexiones nunca se modifica.
              },

              // Nombres falsos que aparecen en el Tab (lista de jugadores,
              // tecla TAB) dentro del juego. Son solo paquetes de red: no se
              // crea ninguna entidad, jugador falso ni conexión real, así que
              // el costo en recursos del servidor es prácticamente nulo.
              "tabList": {
                "enabled": true,
                "names": ["Alex", "Steve", "NoobMaster", "MinerPro"]
              },

              // Simulación opcional de desconexiones/reconexiones de los nombres falsos.
              // Solo cambia el estado visual: no existe ninguna conexión ni jugador real.
              "disconnectedSimulation": {
                "enableDisconnectedSimulation": false,

                // Límite ABSOLUTO de una sesión visual online. Al alcanzar
                // este tiempo, el nombre se fuerza a salir; no depende del azar.
                "maxOnlineDurationHours": 8,

                // Control de salida/reentrada:
                //   > 0 -> una desconexión programada cada N segundos exactos.
                //    0  -> modo aleatorio: pequeña probabilidad independiente por tick.
                // No se usa ningún hilo: todo corre en el tick normal del servidor.
                "disconnectIntervalSeconds": 30,

                // Tiempo que un nombre permanece oculto antes de volver.
                "minOfflineDurationMinutes": 5,
                "maxOfflineDurationMinutes": 15,

                // Si es true, muestra los mensajes clásicos de salida/entrada en el chat.
                "showConnectionMessages": false,

                // Máximo de nombres falsos ausentes simultáneamente.
                // El mod nunca permite que desaparezcan todos los nombres del Tab.
                "maxSimultaneousDisconnects": 1
              },

              // Chat falso automático: cada tanto, el server "dice" un mensaje
              // como si lo hubiera escrito uno de los nombres falsos.
              "fakeChat": {
                "enabled": false,

                // Cada cuántos segundos se dispara un mensaje automático
                // (solo si "enabled" es true).
                "intervalSeconds": 60,

                // Frases posibles para el chat falso automático. El nombre se
                // selecciona exclusivamente desde tabList.names y solo si está visible.
                "messages": ["alguien para jugar?", "voy a entrar ahora", "alguien sigue conectado?", "que hacen?"]
              }
            }
            """;

    private FakePingConfig() {
    }

    /**
     * ensureExists turns any failure to create the directory or file into an
     * IllegalStateException, so startup fails loudly here. Passing startup=true makes reload call
     * applyConfig even when the file equals the defaults.
     */
    public static void initialize(MinecraftServer server) {
        ensureExists();
        reload(server, true);
    }

    /**
     * Non-startup reload, so the simulation manager is only notified if the normalized values
     * actually differ from current.
     */
    public static void reloadNow(MinecraftServer server) {
        ensureExists();
        reload(server, false);
    }

    /**
     * The simulation manager is ticked on every call, before the throttle. The file check runs
     * only on every 20th call: the counter goes 1 to 19 and returns, then at 20 it resets and
     * checks, which is once a second at the standard 20 ticks per second.
     */
    public static void tick(MinecraftServer server) {
        FakeDisconnectedSimulationManager.tick(server);
        if (++tickCounter < 20L) {
            return;
        }
        tickCounter = 0L;
        try {
            // A missing file yields -1, which never equals a stored timestamp, so reload runs and
            // logs its read failure.
            long modified = Files.exists(CONFIG_PATH) ? Files.getLastModifiedTime(CONFIG_PATH).toMillis() : -1L;
            if (modified != lastModified) {
                reload(server, false);
            }
        } catch (IOException e) {
            LOGGER.warn("Could not check fakeping.json timestamp", e);
        }
    }

    /**
     * The existence check means an existing user file is never replaced; CREATE_NEW additionally
     * refuses to overwrite a file that appears in between.
     */
    private static void ensureExists() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            if (!Files.exists(CONFIG_PATH)) {
                Files.writeString(CONFIG_PATH, DEFAULT_CONFIG_TEMPLATE,
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE_NEW);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to create " + CONFIG_PATH, e);
        }
    }

    /**
     * Line-based scan rather than a JSON parse, so the user's comments and layout survive. From
     * the first line that starts with "fakeChat" and holds a brace, it tracks brace depth until
     * the section closes. Inside it, any "names" line is dropped, along with the lines that follow
     * it up to and including one containing "]". For example, the two lines "names": ["A", and
     * "B"] are both removed.
     */
    private static String removeLegacyFakeChatNames(String raw) {
        List<String> kept = new ArrayList<>();
        boolean inFakeChat = false;
        int objectDepth = 0;
        boolean skipNamesArray = false;
        // Splits with limit -1 so trailing empty lines survive, and the kept lines are joined with
        // a newline between them, not after the last: without a legacy entry the output equals
        // the input, so an unchanged file is never rewritten.
        for (String line : raw.split("\n", -1)) {
            String trimmed = line.trim();
            if (!inFakeChat && trimmed.startsWith("\"fakeChat\"") && trimmed.contains("{")) {
                inFakeChat = true;
                objectDepth = 1;
                kept.add(line);
                continue;
            }
            if (inFakeChat) {
                if (skipNamesArray) {
                    if (trimmed.contains("]")) {
                        skipNamesArray = false;
                        // The closing line of the legacy array is dropped too
                        continue;
                    }
                } else if (trimmed.startsWith("\"names\"") && trimmed.contains(":")) {
                    // When the array opens and closes on the same line, that line alone is
                    // dropped; otherwise the following lines are skipped until the bracket closes.
                    skipNamesArray = !trimmed.contains("]");
                    continue;
                }
                if (!skipNamesArray) {
                    kept.add(line);
                }
                // Braces are counted on every line inside the section, including skipped array
                // lines, so the depth reaches 0 at the section's closing brace.
                int opens = countChar(trimmed, '{');
                int closes = countChar(trimmed, '}');
                objectDepth += opens - closes;
                if (objectDepth <= 0) {
                    inFakeChat = false;
                }
                continue;
            }
            kept.add(line);
        }
        return String.join("\n", kept);
    }

    /**
     * Counts occurrences anywhere in the line, including those inside string values.
     */
    private static int countChar(String value, char target) {
        int count = 0;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == target) {
                count++;
            }
        }
        return count;
    }

    /**
     * Drops only lines whose first non-blank characters are //. Every kept line gets a trailing
     * newline, so this output differs from the file text and is used only for parsing, never
     * written back.
     */
    private static String stripComments(String raw) {
        StringBuilder clean = new StringBuilder(raw.length());
        for (String line : raw.split("\n", -1)) {
            if (!line.trim().startsWith("//")) {
                clean.append(line).append('\n');
            }
        }
        return clean.toString();
    }

    private static void reload(MinecraftServer server, boolean startup) {
        Config loaded;
        try {
            String raw = Files.readString(CONFIG_PATH, StandardCharsets.UTF_8);
            String migrated = removeLegacyFakeChatNames(raw);
            // Parsing uses the comment-stripped text, but any write-back below uses the migrated
            // text with its comments intact.
            loaded = GSON.fromJson(stripComments(migrated), Config.class);
            // Gson yields null for empty input, which includes a file made only of comments once
            // they are stripped; defaults are used in that case.
            if (loaded == null) {
                loaded = Config.defaults();
            }
            loaded.normalize();
            // The write happens only after parsing and normalizing succeeded, so a file with a
            // syntax error is never rewritten. The rewrite changes the modification time, and
            // markCurrentTimestamp below records the new value so the next tick does not reload
            // the same content again.
            if (!migrated.equals(raw)) {
                Files.writeString(CONFIG_PATH, migrated, StandardCharsets.UTF_8,
                    StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            }
        } catch (IOException | JsonSyntaxException e) {
            // The broken file's timestamp is recorded, so tick does not re-parse and re-log it
            // every second; the next save changes the time and triggers a retry.
            markCurrentTimestamp();
            // OR-ing keeps a flag set by an earlier failed startup, rather than clearing it on a
            // later failed reload.
            startupPending |= startup;
            LOGGER.error("Invalid fakeping.json; keeping the last valid configuration", e);
            return;
        }
        markCurrentTimestamp();
        // Change detection compares normalized values, so edits that only touch comments or
        // whitespace, or values that clamp to the same result, do not call applyConfig. For
        // example, fixedAmount -3 and fixedAmount 0 both become 0.
        boolean changed = !loaded.equals(current);
        current = loaded;
        // At startup applyConfig always runs, even when the file matches the defaults already held
        // in current; a startup whose file failed to load is finished by the next valid load.
        startup |= startupPending;
        startupPending = false;
        if (startup || changed) {
            FakeDisconnectedSimulationManager.applyConfig(server, current, startup);
            LOGGER.info("FakePing config loaded: ping.mode={}, tabList={} nombres (enabled={}), fakeChat.enabled={}",
                current.ping.mode, current.tabList.names.size(), current.tabList.enabled, current.fakeChat.enabled);
        }
    }

    /**
     * On failure, for example a missing file, the sentinel is stored, so the next tick check sees
     * a difference and tries again.
     */
    private static void markCurrentTimestamp() {
        try {
            lastModified = Files.getLastModifiedTime(CONFIG_PATH).toMillis();
        } catch (IOException ignored) {
            lastModified = Long.MIN_VALUE;
        }
    }

    /**
     * Returns the shared instance itself; its fields are public and mutable, so changes made
     * through it affect every reader until the next reload replaces it.
     */
    public static Config get() {
        return current;
    }

    /**
     * Resetting lastModified and tickCounter means a later server start in the same process begins
     * with a fresh timestamp check.
     */
    public static void shutdown(MinecraftServer server) {
        FakeDisconnectedSimulationManager.shutdown(server);
        current = Config.defaults();
        lastModified = Long.MIN_VALUE;
        tickCounter = 0L;
    }

    /**
     * Field names match the JSON keys. Gson builds each object with its no-argument constructor,
     * so keys missing from the file keep the initializer defaults below, while an explicit null
     * leaves a null that normalize repairs.
     */
    public static final class Config {
        public boolean enabled = true;
        public boolean silentFeedback = false;
        public Ping ping = new Ping();
        public TabList tabList = new TabList();
        public DisconnectedSimulation disconnectedSimulation = new DisconnectedSimulation();
        public FakeChat fakeChat = new FakeChat();

        public static Config defaults() {
            return new Config();
        }

        /**
         * Replaces null sections first, because each nested normalize is an instance call on the
         * section.
         */
        public void normalize() {
            if (ping == null) ping = new Ping();
            if (tabList == null) tabList = new TabList();
            if (disconnectedSimulation == null) disconnectedSimulation = new DisconnectedSimulation();
            if (fakeChat == null) fakeChat = new FakeChat();
            ping.normalize();
            tabList.normalize();
            disconnectedSimulation.normalize();
            fakeChat.normalize();
        }

        /**
         * Field-by-field equality across all sections is what reload relies on to decide whether
         * anything changed; hashCode hashes the same fields.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Config other) {
                return enabled == other.enabled
                    && silentFeedback == other.silentFeedback
                    && Objects.equals(ping, other.ping)
                    && Objects.equals(tabList, other.tabList)
                    && Objects.equals(disconnectedSimulation, other.disconnectedSimulation)
                    && Objects.equals(fakeChat, other.fakeChat);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(enabled, silentFeedback, ping, tabList, disconnectedSimulation, fakeChat);
        }
    }

    public static final class Ping {
        public String mode = PING_MODE_SYNC_TAB;
        public int fixedAmount = 15;
        public int randomMin = 8;
        public int randomMax = 25;

        void normalize() {
            // Upper-casing with Locale.ROOT makes matching locale-independent: "random" becomes
            // RANDOM, "manual" becomes FIXED through the alias, and any unknown value such as
            // "foo" falls back to SYNC_TAB.
            mode = mode == null ? PING_MODE_SYNC_TAB : mode.toUpperCase(Locale.ROOT);
            if ("MANUAL".equals(mode)) {
                mode = PING_MODE_FIXED;
            }
            if (!mode.equals(PING_MODE_FIXED) && !mode.equals(PING_MODE_RANDOM)
                && !mode.equals(PING_MODE_SYNC_TAB)) {
                mode = PING_MODE_SYNC_TAB;
            }
            // Negatives clamp to 0, and randomMax is raised to at least randomMin. For example,
            // min 30 and max 10 become min 30 and max 30, keeping the range valid.
            fixedAmount = Math.max(0, fixedAmount);
            randomMin = Math.max(0, randomMin);
            randomMax = Math.max(randomMin, randomMax);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Ping other) {
                return fixedAmount == other.fixedAmount
                    && randomMin == other.randomMin
                    && randomMax == other.randomMax
                    && Objects.equals(mode, other.mode);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mode, fixedAmount, randomMin, randomMax);
        }
    }

    public static final class TabList {
        public boolean enabled = true;
        public List<String> names = new ArrayList<>(List.of("Alex", "Steve", "NoobMaster", "MinerPro"));

        /**
         * Null entries are skipped, names are trimmed, and blanks or names longer than 16
         * characters are dropped. The LinkedHashSet removes exact, case-sensitive duplicates while
         * keeping the first-seen order, so [" Alex ", "Alex", "", "ThisNameIsWayTooLong"] becomes
         * ["Alex"].
         */
        void normalize() {
            if (names == null) names = new ArrayList<>();
            Set<String> unique = new LinkedHashSet<>();
            for (String name : names) {
                if (name == null) continue;
                String clean = name.trim();
                if (!clean.isEmpty() && clean.length() <= 16) {
                    unique.add(clean);
                }
            }
            // A fresh list replaces the one Gson produced, so equals compares the cleaned names.
            names = new ArrayList<>(unique);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof TabList other) {
                return enabled == other.enabled && Objects.equals(names, other.names);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(enabled, names);
        }
    }

    public static final class DisconnectedSimulation {
        public boolean enableDisconnectedSimulation = false;
        public int maxOnlineDurationHours = 8;
        public int disconnectIntervalSeconds = 30;
        public int minOfflineDurationMinutes = 5;
        public boolean showConnectionMessages = false;
        public int maxOfflineDurationMinutes = 15;
        public int maxSimultaneousDisconnects = 1;

        /**
         * Clamps durations to at least 1 and counts to at least 0; a disconnectIntervalSeconds of
         * 0 stays allowed. maxOffline is raised to minOffline after minOffline is clamped, so min
         * 0 and max 0 become 1 and 1.
         */
        void normalize() {
            maxOnlineDurationHours = Math.max(1, maxOnlineDurationHours);
            disconnectIntervalSeconds = Math.max(0, disconnectIntervalSeconds);
            minOfflineDurationMinutes = Math.max(1, minOfflineDurationMinutes);
            maxOfflineDurationMinutes = Math.max(minOfflineDurationMinutes, maxOfflineDurationMinutes);
            maxSimultaneousDisconnects = Math.max(0, maxSimultaneousDisconnects);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof DisconnectedSimulation other) {
                return enableDisconnectedSimulation == other.enableDisconnectedSimulation
                    && maxOnlineDurationHours == other.maxOnlineDurationHours
                    && disconnectIntervalSeconds == other.disconnectIntervalSeconds
                    && minOfflineDurationMinutes == other.minOfflineDurationMinutes
                    && maxOfflineDurationMinutes == other.maxOfflineDurationMinutes
                    && maxSimultaneousDisconnects == other.maxSimultaneousDisconnects
                    && showConnectionMessages == other.showConnectionMessages;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(enableDisconnectedSimulation, maxOnlineDurationHours, disconnectIntervalSeconds,
                minOfflineDurationMinutes, maxOfflineDurationMinutes, maxSimultaneousDisconnects,
                showConnectionMessages);
        }
    }

    public static final class FakeChat {
        public boolean enabled = false;
        public int intervalSeconds = 60;
        public List<String> messages = new ArrayList<>(List.of(
            "alguien para jugar?", "voy a entrar ahora", "alguien sigue conectado?", "que hacen?"));

        /**
         * Unlike tab names, message entries are not trimmed, filtered or deduplicated; only a null
         * list and an interval below 1 second are corrected.
         */
        void normalize() {
            if (messages == null) messages = new ArrayList<>();
            intervalSeconds = Math.max(1, intervalSeconds);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof FakeChat other) {
                return enabled == other.enabled && intervalSeconds == other.intervalSeconds
                    && Objects.equals(messages, other.messages);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(enabled, intervalSeconds, messages);
        }
    }
}
