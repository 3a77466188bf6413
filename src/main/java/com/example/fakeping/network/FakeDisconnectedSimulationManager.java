/*
 * Runs a simulated disconnect and reconnect cycle for the configured fake Tab names, hiding
 * offline names from Tab and optionally announcing joins and leaves in chat. Two maps hold the
 * state: offlineUntil maps a name to the tick it comes back, and onlineDeadline maps a name to the
 * tick its online session must end. tick reads both maps through cached next-event ticks, which
 * recomputeDeadlines rebuilds after changes. applyConfig must run first to fill configuredNames
 * and, on startup, restore timers saved by FakeSimulationStateStore; shutdown saves them and
 * clears them. Each tick or command that changes the maps then pushes the visible list to
 * FakeTabManager and saves, and names held by a real online player are skipped by the cycling and
 * command paths.
 */
package com.example.fakeping.network;

import com.example.fakeping.config.FakePingConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Optional fake disconnect realism for the fake Tab profiles.
 *
 * Important safety rule: real players always win name conflicts. If a fake disconnect name matches a current real player, that name is
 * temporarily excluded from disconnect/reconnect cycling and also hidden from suggestions/lists until the real player leaves.
 */
public final class FakeDisconnectedSimulationManager {
    /**
     * Lower bound of a fresh online session as a percentage of the maximum: with
     * maxOnlineDurationHours 2 (144000 ticks), sessions last 36000 to 144000 ticks.
     */
    private static final int MIN_INITIAL_STAGGER_PERCENT = 25;
    /**
     * Used only when disconnectIntervalSeconds is 0; tick then rolls this chance once per server
     * tick instead of waiting for nextDecisionTick.
     */
    private static final double DISCONNECT_CHANCE_PER_TICK = 0.0025D; // ~1 fake disconnect every 20 seconds on average.

    /**
     * Offline names mapped to the tick they return; its size is what effectiveMaxOffline caps, and
     * a name here is left out of the visible Tab list.
     */
    private static final Map<String, Long> offlineUntil = new HashMap<>();
    /**
     * Online names mapped to the tick their session ends; entries for names also in offlineUntil
     * are ignored by recomputeDeadlines and by the saver.
     */
    private static final Map<String, Long> onlineDeadline = new HashMap<>();
    /**
     * Trimmed, non-blank names from the last applyConfig; empty before that and after shutdown,
     * which makes tick return early.
     */
    private static Set<String> configuredNames = Set.of();
    /**
     * Tick of the next timed disconnect when disconnectIntervalSeconds is above 0; 0 means
     * unscheduled.
     */
    private static long nextDecisionTick;
    /**
     * Cached minima of the two maps, so tick scans them only when one may have expired;
     * Long.MAX_VALUE means nothing is pending, and the cache is stale until recomputeDeadlines
     * runs after a map change.
     */
    private static long nextOfflineExpiryTick = Long.MAX_VALUE;
    private static long nextOnlineDeadlineTick = Long.MAX_VALUE;
    /**
     * Tick of the next periodic save, 6000 ticks (five minutes at 20 ticks per second) after the
     * last save.
     */
    private static long nextCheckpointTick = Long.MAX_VALUE;

    private FakeDisconnectedSimulationManager() {}

    /**
     * Reloads persisted timers only when startup is true; later reloads keep the in-memory timers
     * for names that are still configured.
     */
    public static void applyConfig(MinecraftServer server, FakePingConfig.Config config, boolean startup) {
        // A null config or tabList yields an empty set, which leads to all cycling state being
        // dropped.
        Set<String> next = sanitize(config == null || config.tabList == null ? List.of() : config.tabList.names);
        configuredNames = Set.copyOf(next);

        // Drop cycle state for removed names, but keep persisted profiles for names that still exist.
        offlineUntil.keySet().removeIf(name -> !configuredNames.contains(name));
        onlineDeadline.keySet().removeIf(name -> !configuredNames.contains(name));

        // When the simulation is off, all timers and the persisted file are discarded; every
        // configured name is then visible in Tab while the mod and tabList are on, and none is
        // otherwise.
        if (!isActive(config) || server == null) {
            offlineUntil.clear();
            onlineDeadline.clear();
            resetSchedule();
            FakeSimulationStateStore.clear();
            FakeTabManager.applyVisibleNames(server, isTabOn(config) ? List.copyOf(configuredNames) : List.of());
            return;
        }

        // The code treats this value as the server tick count; every map value is an absolute tick
        // on the same scale.
        long now = server.m_129921_();
        if (startup) {
            offlineUntil.clear();
            onlineDeadline.clear();
            FakeSimulationStateStore.State persisted = FakeSimulationStateStore.load();
            // Downtime is measured in wall-clock milliseconds since the last save; a missing or
            // unreadable file counts as no downtime.
            long downtimeMillis = persisted == null ? 0L : elapsedSince(persisted.savedAtEpochMillis());
            restorePersistedState(now, downtimeMillis, persisted);
        }

        // Order matters: restored names keep their timers, every other name gets a staggered
        // online deadline, clamping then shortens deadlines beyond a newly lowered maximum, and
        // only after that are the cached next-event ticks rebuilt.
        initializeMissingOnlineState(now, config.disconnectedSimulation.maxOnlineDurationHours);
        clampExistingOnlineState(now, config.disconnectedSimulation.maxOnlineDurationHours);
        recomputeDeadlines();
        scheduleNextDecision(now, config.disconnectedSimulation.disconnectIntervalSeconds);
        nextCheckpointTick = now + (20L * 60L * 5L);
        FakeTabManager.applyVisibleNames(server, getVisibleNames(configuredNames));
    }

    /**
     * Runs once per server tick: settles due offline returns, then due online deadlines, then
     * possibly starts one new disconnect, and finally saves on change or at the five-minute
     * checkpoint.
     */
    public static void tick(MinecraftServer server) {
        FakePingConfig.Config root = FakePingConfig.get();
        // Clears the timers when the feature is off or no names are configured, but leaves the
        // saved file in place, unlike the inactive branch of applyConfig.
        if (server == null || !isActive(root) || configuredNames.isEmpty()) {
            if (!offlineUntil.isEmpty() || !onlineDeadline.isEmpty()) {
                offlineUntil.clear();
                onlineDeadline.clear();
            }
            resetSchedule();
            return;
        }

        long now = server.m_129921_();
        boolean changed = false;
        FakePingConfig.DisconnectedSimulation sim = root.disconnectedSimulation;

        // The cached next-event ticks spare the map scans on most ticks; both run before the cap
        // test below, so slots freed here can be used on the same tick.
        if (now >= nextOfflineExpiryTick) changed |= expireOfflineNames(server, now, sim);
        if (now >= nextOnlineDeadlineTick) changed |= forceExpiredOnlineSessions(server, now, sim);

        int maxOffline = effectiveMaxOffline(sim, configuredNames.size());
        if (offlineUntil.size() < maxOffline) {
            if (sim.disconnectIntervalSeconds == 0) {
                if (ThreadLocalRandom.current().nextDouble() < DISCONNECT_CHANCE_PER_TICK) {
                    changed |= disconnectOne(server, now, sim);
                }
            } else if (now >= nextDecisionTick) {
                scheduleNextDecision(now, sim.disconnectIntervalSeconds);
                changed |= disconnectOne(server, now, sim);
            }
        } else if (sim.disconnectIntervalSeconds > 0 && now >= nextDecisionTick) {
            scheduleNextDecision(now, sim.disconnectIntervalSeconds);
        }

        if (changed) {
            recomputeDeadlines();
            FakeTabManager.applyVisibleNames(server, getVisibleNames(configuredNames));
            // Any save restarts the five-minute checkpoint.
            FakeSimulationStateStore.save(offlineUntil, onlineDeadline, now);
            nextCheckpointTick = now + (20L * 60L * 5L);
        } else if (now >= nextCheckpointTick) {
            FakeSimulationStateStore.save(offlineUntil, onlineDeadline, now);
            nextCheckpointTick = now + (20L * 60L * 5L);
        }
    }

    /**
     * True only when exactly one name went offline.
     */
    public static boolean forceDisconnect(MinecraftServer server, String requestedName) {
        return forceDisconnect(server, requestedName, 1) == 1;
    }

    /**
     * Disconnects up to amount names, capped by the free offline slots, and returns how many went
     * offline: with a cap of 3, one name offline and amount 5, at most 2. A blank name picks
     * random available names; otherwise only the configured name matching case-insensitively is
     * tried.
     */
    public static int forceDisconnect(MinecraftServer server, String requestedName, int amount) {
        if (server == null || !isActive(FakePingConfig.get()) || amount <= 0) return 0;

        FakePingConfig.DisconnectedSimulation sim = FakePingConfig.get().disconnectedSimulation;
        int capacity = effectiveMaxOffline(sim, configuredNames.size()) - offlineUntil.size();
        if (capacity <= 0) return 0;

        int target = Math.min(amount, capacity);
        List<String> candidates = new ArrayList<>(target);
        if (requestedName == null || requestedName.isBlank()) {
            candidates.addAll(availableForDisconnect(server));
            // Shuffling only the first target entries is enough to make them a uniform random pick
            // before the tail is cut off.
            shufflePrefix(candidates, target);
            if (candidates.size() > target) candidates.subList(target, candidates.size()).clear();
        } else {
            String exact = findSafeConfiguredName(server, requestedName);
            // An unknown name, one held by a real player, or one already offline yields 0.
            if (exact == null || offlineUntil.containsKey(exact)) return 0;
            candidates.add(exact);
        }
        if (candidates.isEmpty()) return 0;
        // With amount 1 and a non-null name a single attempt is made and saved through
        // finishMutation; a blank but non-null name also lands here with its one random candidate.
        if (requestedName != null && amount == 1) {
            long now = server.m_129921_();
            if (!disconnectName(server, candidates.get(0), now, sim)) return 0;
            finishMutation(server, now);
            return 1;
        }

        int changed = 0;
        long now = server.m_129921_();
        for (String name : candidates) {
            if (changed >= target) break;
            // disconnectName may still refuse a name, for example when filling the last slot would
            // block a due online deadline, so fewer than target can result.
            if (disconnectName(server, name, now, sim)) changed++;
        }
        if (changed > 0) finishMutation(server, now);
        return changed;
    }

    public static boolean forceConnect(MinecraftServer server, String requestedName) {
        return forceConnect(server, requestedName, 1) == 1;
    }

    /**
     * Counterpart of forceDisconnect for offline names, with no cap check since reconnecting only
     * frees slots; returns how many came back.
     */
    public static int forceConnect(MinecraftServer server, String requestedName, int amount) {
        if (server == null || !isActive(FakePingConfig.get()) || amount <= 0) return 0;

        List<String> candidates;
        if (requestedName == null || requestedName.isBlank()) {
            candidates = offlineNames(server);
            // offlineNames already leaves out names a real player holds, so the shuffled prefix is
            // the random set of names to reconnect.
            shufflePrefix(candidates, Math.min(amount, candidates.size()));
        } else {
            String exact = findSafeConfiguredName(server, requestedName);
            if (exact == null || !offlineUntil.containsKey(exact)) return 0;
            candidates = new ArrayList<>(1);
            candidates.add(exact);
        }

        int target = Math.min(amount, candidates.size());
        if (target == 0) return 0;
        long now = server.m_129921_();
        FakePingConfig.DisconnectedSimulation sim = FakePingConfig.get().disconnectedSimulation;
        int changed = 0;
        for (int i = 0; i < target; i++) {
            String name = candidates.get(i);
            if (connectName(server, name, now, sim)) changed++;
        }
        if (changed > 0) finishMutation(server, now);
        return changed;
    }

    /**
     * Shared tail of each successful command: rebuild the cached next-event ticks, push the
     * visible list to Tab, then save.
     */
    private static void finishMutation(MinecraftServer server, long now) {
        recomputeDeadlines();
        FakeTabManager.applyVisibleNames(server, getVisibleNames(configuredNames));
        FakeSimulationStateStore.save(offlineUntil, onlineDeadline, now);
    }

    /**
     * Rebuilds timers after a restart by subtracting downtime from each saved remaining time:
     * 90000 ms of downtime is 1800 ticks, so a profile with 6000 offline ticks left returns 4200
     * ticks after now. Offline wins over online, saved names no longer configured are dropped, and
     * a profile with both times used up gets neither and later receives a fresh deadline from
     * initializeMissingOnlineState.
     */
    private static void restorePersistedState(long nowTick, long downtimeMillis, FakeSimulationStateStore.State state) {
        if (state == null || state.profiles() == null || state.profiles().isEmpty()) return;

        long downtimeTicks = Math.max(0L, downtimeMillis / 50L);
        for (FakeSimulationStateStore.Profile profile : state.profiles()) {
            String name = findConfiguredName(profile.name());
            if (name == null) continue;
            long offlineRemaining = Math.max(0L, profile.offlineRemainingTicks() - downtimeTicks);
            long onlineRemaining = Math.max(0L, profile.onlineRemainingTicks() - downtimeTicks);
            if (offlineRemaining > 0L) {
                offlineUntil.put(name, nowTick + offlineRemaining);
            } else if (onlineRemaining > 0L) {
                onlineDeadline.put(name, nowTick + onlineRemaining);
            }
        }
    }

    /**
     * Returns 0 when no save time was stored or the clock has gone backwards since the save.
     */
    private static long elapsedSince(long savedAtEpochMillis) {
        if (savedAtEpochMillis <= 0L) return 0L;
        return Math.max(0L, System.currentTimeMillis() - savedAtEpochMillis);
    }

    /**
     * Brings due offline names back online with a fresh online deadline and reports whether any
     * name changed.
     */
    private static boolean expireOfflineNames(MinecraftServer server, long now, FakePingConfig.DisconnectedSimulation sim) {
        boolean changed = false;
        Iterator<Map.Entry<String, Long>> iterator = offlineUntil.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            // Entries whose expiry is still in the future stay offline, and so does a name that a
            // real player holds, until that player leaves. Removal goes through the iterator to
            // avoid a ConcurrentModificationException.
            String name = entry.getKey();
            if (entry.getValue() > now || isRealOnline(server, name)) continue;
            iterator.remove();
            assignOnlineDeadline(name, now, sim.maxOnlineDurationHours);
            changed = true;
            if (sim.showConnectionMessages) broadcastConnectionMessage(server, "multiplayer.player.joined", name);
        }
        return changed;
    }

    /**
     * Takes each name whose online deadline has passed offline. At the cap, the offline name due
     * back soonest is reconnected first to free a slot; if that reconnect fails, the due name
     * stays online and is checked again on a later tick.
     */
    private static boolean forceExpiredOnlineSessions(MinecraftServer server, long now, FakePingConfig.DisconnectedSimulation sim) {
        boolean changed = false;
        int maxOffline = effectiveMaxOffline(sim, configuredNames.size());
        for (String name : configuredNames) {
            if (offlineUntil.containsKey(name)) continue;
            Long deadline = onlineDeadline.get(name);
            // A name that a real player holds is never cycled, so no other name is reconnected for it.
            if (deadline == null || now < deadline || isRealOnline(server, name)) continue;

            if (offlineUntil.size() >= maxOffline) {
                String reconnect = chooseSoonestOfflineName();
                if (reconnect == null || !connectName(server, reconnect, now, sim)) continue;
                changed = true;
            }
            if (disconnectExpiredName(server, name, now, sim)) changed = true;
        }
        return changed;
    }

    /**
     * Unlike disconnectName, this skips the last-slot check against upcoming online deadlines,
     * since the name being disconnected is itself the deadline that fell due.
     */
    private static boolean disconnectExpiredName(MinecraftServer server, String name, long now, FakePingConfig.DisconnectedSimulation sim) {
        if (offlineUntil.containsKey(name) || isRealOnline(server, name)) return false;
        if (offlineUntil.size() >= effectiveMaxOffline(sim, configuredNames.size())) return false;
        offlineUntil.put(name, now + randomDurationTicks(sim));
        onlineDeadline.remove(name);
        if (sim.showConnectionMessages) broadcastConnectionMessage(server, "multiplayer.player.left", name);
        return true;
    }

    /**
     * Returns the offline name with the smallest return tick, or null when none is offline; ties
     * go to whichever entry the HashMap yields first.
     */
    private static String chooseSoonestOfflineName() {
        String selected = null;
        long earliest = Long.MAX_VALUE;
        for (Map.Entry<String, Long> entry : offlineUntil.entrySet()) {
            if (entry.getValue() < earliest) {
                earliest = entry.getValue();
                selected = entry.getKey();
            }
        }
        return selected;
    }

    private static boolean disconnectOne(MinecraftServer server, long now, FakePingConfig.DisconnectedSimulation sim) {
        String name = chooseRandomAvailableName(server);
        return name != null && disconnectName(server, name, now, sim);
    }

    /**
     * Shared by random, forced and timed disconnects; refuses a name already offline, held by a
     * real player, or beyond the cap.
     */
    private static boolean disconnectName(MinecraftServer server, String name, long now, FakePingConfig.DisconnectedSimulation sim) {
        if (offlineUntil.containsKey(name) || isRealOnline(server, name)) return false;
        int maxOffline = effectiveMaxOffline(sim, configuredNames.size());
        if (offlineUntil.size() >= maxOffline) return false;

        long duration = randomDurationTicks(sim);
        long until = now + duration;
        // Keeps the last free slot when an online deadline falls at or before this name's return:
        // with a cap of 3, 2 names offline, the next online deadline at tick 1000 and until at
        // 1500, filling the third slot is refused.
        if (offlineUntil.size() + 1 >= maxOffline && nextOnlineDeadlineTick != Long.MAX_VALUE && nextOnlineDeadlineTick <= until) {
            return false;
        }
        offlineUntil.put(name, until);
        // An offline name carries no online deadline; it gets a new one when it reconnects.
        onlineDeadline.remove(name);
        if (sim.showConnectionMessages) broadcastConnectionMessage(server, "multiplayer.player.left", name);
        return true;
    }

    /**
     * Refused for names that are not offline or are held by a real player; a successful reconnect
     * starts a fresh online session.
     */
    private static boolean connectName(MinecraftServer server, String name, long now, FakePingConfig.DisconnectedSimulation sim) {
        if (!offlineUntil.containsKey(name) || isRealOnline(server, name)) return false;
        offlineUntil.remove(name);
        assignOnlineDeadline(name, now, sim.maxOnlineDurationHours);
        if (sim.showConnectionMessages) broadcastConnectionMessage(server, "multiplayer.player.joined", name);
        return true;
    }

    /**
     * Reservoir sampling in one pass: the k-th eligible name replaces the pick with chance 1/k, so
     * with three eligible names each ends up chosen with chance 1/3. Returns null when no name is
     * eligible.
     */
    private static String chooseRandomAvailableName(MinecraftServer server) {
        String selected = null;
        int count = 0;
        for (String name : configuredNames) {
            if (offlineUntil.containsKey(name) || isRealOnline(server, name)) continue;
            count++;
            if (count == 1 || ThreadLocalRandom.current().nextInt(count) == 0) selected = name;
        }
        return selected;
    }

    private static List<String> availableForDisconnect(MinecraftServer server) {
        List<String> result = new ArrayList<>();
        for (String name : configuredNames) {
            if (!offlineUntil.containsKey(name) && !isRealOnline(server, name)) result.add(name);
        }
        return result;
    }

    private static List<String> offlineNames(MinecraftServer server) {
        List<String> result = new ArrayList<>();
        for (String name : configuredNames) {
            if (offlineUntil.containsKey(name) && !isRealOnline(server, name)) result.add(name);
        }
        return result;
    }

    /**
     * Partial Fisher-Yates shuffle: position i swaps with a random index from i to the end, so the
     * first count entries form a uniform random selection; a count above the list size is capped.
     */
    private static void shufflePrefix(List<String> names, int count) {
        int limit = Math.min(count, names.size());
        for (int i = 0; i < limit; i++) {
            int j = i + ThreadLocalRandom.current().nextInt(names.size() - i);
            String tmp = names.get(i);
            names.set(i, names.get(j));
            names.set(j, tmp);
        }
    }

    /**
     * Trimmed, case-insensitive lookup that returns the configured spelling, or null when the name
     * is unknown or held by a real player.
     */
    private static String findSafeConfiguredName(MinecraftServer server, String requestedName) {
        if (requestedName == null || requestedName.isBlank()) return null;
        String requested = requestedName.trim();
        for (String name : configuredNames) {
            if (name.equalsIgnoreCase(requested)) return isRealOnline(server, name) ? null : name;
        }
        return null;
    }

    /**
     * Same lookup without the real-player check, used to match saved profiles to configured names.
     */
    private static String findConfiguredName(String requestedName) {
        if (requestedName == null || requestedName.isBlank()) return null;
        String requested = requestedName.trim();
        for (String name : configuredNames) {
            if (name.equalsIgnoreCase(requested)) return name;
        }
        return null;
    }

    /**
     * Case-insensitive scan over all online players; most loops here call it once per configured
     * name.
     */
    private static boolean isRealOnline(MinecraftServer server, String fakeName) {
        if (server == null || fakeName == null) return false;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (fakeName.equalsIgnoreCase(player.m_36316_().getName())) return true;
        }
        return false;
    }

    /**
     * Sends the join or leave translation key with the name as its argument, coloured yellow.
     */
    private static void broadcastConnectionMessage(MinecraftServer server, String key, String name) {
        server.m_6846_().m_240416_(Component.m_237110_(key, name).m_130940_(ChatFormatting.YELLOW), false);
    }

    /**
     * Filters only by offline state, not by real players; names are trimmed to match the trimmed
     * keys produced by sanitize.
     */
    public static List<String> getVisibleNames(Collection<String> configured) {
        if (configured == null || configured.isEmpty()) return List.of();
        List<String> visible = new ArrayList<>(configured.size());
        for (String name : configured) {
            if (name == null || name.isBlank()) continue;
            String trimmed = name.trim();
            if (!offlineUntil.containsKey(trimmed)) visible.add(trimmed);
        }
        return visible;
    }

    /**
     * Lists configured names not held by a real player, compared in lower case; requireVisible
     * also drops offline names. Returns an empty list when the mod or the Tab list is off, whether
     * or not the simulation is enabled.
     */
    public static List<String> getSuggestionNames(MinecraftServer server, boolean requireVisible) {
        FakePingConfig.Config config = FakePingConfig.get();
        if (server == null || config == null || !config.enabled || config.tabList == null || !config.tabList.enabled || configuredNames.isEmpty()) {
            return List.of();
        }
        Set<String> realOnline = new HashSet<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            realOnline.add(player.m_36316_().getName().toLowerCase(Locale.ROOT));
        }
        List<String> result = new ArrayList<>(configuredNames.size());
        for (String name : configuredNames) {
            if (realOnline.contains(name.toLowerCase(Locale.ROOT))) continue;
            if (requireVisible && offlineUntil.containsKey(name)) continue;
            result.add(name);
        }
        return result;
    }

    public static int getDisconnectedCount() {
        return offlineUntil.size();
    }

    /**
     * Saves only while the simulation is active, then clears everything so a later applyConfig
     * with startup true restores from the file.
     */
    public static void shutdown(MinecraftServer server) {
        if (server != null && isActive(FakePingConfig.get())) {
            FakeSimulationStateStore.save(offlineUntil, onlineDeadline, server.m_129921_());
        }
        offlineUntil.clear();
        onlineDeadline.clear();
        configuredNames = Set.of();
        resetSchedule();
    }

    private static boolean isActive(FakePingConfig.Config config) {
        return isTabOn(config) && config.disconnectedSimulation != null && config.disconnectedSimulation.enableDisconnectedSimulation;
    }

    private static boolean isTabOn(FakePingConfig.Config config) {
        return config != null && config.enabled && config.tabList != null && config.tabList.enabled;
    }

    /**
     * Caps simultaneous offline names at the configured maximum and at one fewer than the name
     * count, so at least one configured name stays out of offlineUntil: a maximum of 5 with 4
     * names gives 3, and a single name gives 0.
     */
    private static int effectiveMaxOffline(FakePingConfig.DisconnectedSimulation sim, int nameCount) {
        return Math.min(Math.max(0, sim.maxSimultaneousDisconnects), Math.max(0, nameCount - 1));
    }

    /**
     * Gives each name without a timer an online deadline between 25% and 100% of the maximum, so
     * first disconnects are spread out rather than simultaneous.
     */
    private static void initializeMissingOnlineState(long now, int maxHours) {
        long maxTicks = maxOnlineDurationTicks(maxHours);
        long minDuration = Math.max(1L, (maxTicks * MIN_INITIAL_STAGGER_PERCENT) / 100L);
        for (String name : configuredNames) {
            if (offlineUntil.containsKey(name) || onlineDeadline.containsKey(name)) continue;
            onlineDeadline.put(name, now + randomInclusive(minDuration, maxTicks));
        }
    }

    /**
     * Same range as initializeMissingOnlineState but with a floor of 20 ticks; used whenever a
     * name reconnects.
     */
    private static void assignOnlineDeadline(String name, long now, int maxHours) {
        long maxTicks = maxOnlineDurationTicks(maxHours);
        long minTicks = Math.max(20L, (maxTicks * MIN_INITIAL_STAGGER_PERCENT) / 100L);
        onlineDeadline.put(name, now + randomInclusive(minTicks, maxTicks));
    }

    /**
     * Shortens deadlines beyond now plus the current maximum, so a lowered maxOnlineDurationHours
     * takes effect without waiting out old sessions.
     */
    private static void clampExistingOnlineState(long now, int maxHours) {
        long latestAllowed = now + maxOnlineDurationTicks(maxHours);
        for (String name : configuredNames) {
            Long deadline = onlineDeadline.get(name);
            if (deadline != null && deadline > latestAllowed) onlineDeadline.put(name, latestAllowed);
        }
    }

    /**
     * Rebuilds the two cached next-event ticks; online deadlines belonging to offline names are
     * skipped.
     */
    private static void recomputeDeadlines() {
        long nextOffline = Long.MAX_VALUE;
        for (long expiry : offlineUntil.values()) if (expiry < nextOffline) nextOffline = expiry;
        nextOfflineExpiryTick = nextOffline;

        long nextOnline = Long.MAX_VALUE;
        for (Map.Entry<String, Long> entry : onlineDeadline.entrySet()) {
            if (offlineUntil.containsKey(entry.getKey())) continue;
            if (entry.getValue() < nextOnline) nextOnline = entry.getValue();
        }
        nextOnlineDeadlineTick = nextOnline;
    }

    /**
     * An interval of 0 leaves nextDecisionTick at 0, which tick never consults because that mode
     * uses the per-tick chance.
     */
    private static void scheduleNextDecision(long now, int intervalSeconds) {
        nextDecisionTick = intervalSeconds > 0 ? now + intervalTicks(intervalSeconds) : 0L;
    }

    private static void resetSchedule() {
        nextDecisionTick = 0L;
        nextOfflineExpiryTick = Long.MAX_VALUE;
        nextOnlineDeadlineTick = Long.MAX_VALUE;
        nextCheckpointTick = Long.MAX_VALUE;
    }

    /**
     * Hours to ticks, treating 0 or less as 1 hour: 2 hours is 144000 ticks.
     */
    private static long maxOnlineDurationTicks(int hours) { return Math.min(Long.MAX_VALUE / 20L, Math.max(1L, hours) * 60L * 60L * 20L); }
    /**
     * Seconds to ticks with a floor of 1 tick: 30 seconds is 600 ticks.
     */
    private static long intervalTicks(int seconds) { return Math.min(Long.MAX_VALUE / 20L, Math.max(1L, seconds * 20L)); }
    /**
     * Picks whole minutes between the configured bounds, with min at least 1 and max raised to min
     * when lower: min 5 and max 3 always give 5 minutes, which is 6000 ticks.
     */
    private static long randomDurationTicks(FakePingConfig.DisconnectedSimulation config) {
        long min = Math.max(1L, config.minOfflineDurationMinutes);
        long max = Math.max(min, config.maxOfflineDurationMinutes);
        return Math.max(20L, randomInclusive(min, max) * 60L * 20L);
    }

    /**
     * Both bounds are inclusive; an empty or single-value range returns min.
     */
    private static long randomInclusive(long min, long max) {
        return max <= min ? min : ThreadLocalRandom.current().nextLong(min, max + 1L);
    }

    /**
     * Trims and deduplicates names; spellings that differ only in case stay as separate entries.
     */
    private static Set<String> sanitize(List<String> names) {
        if (names == null || names.isEmpty()) return Set.of();
        Set<String> result = new HashSet<>();
        for (String name : names) if (name != null && !name.isBlank()) result.add(name.trim());
        return result;
    }
}
