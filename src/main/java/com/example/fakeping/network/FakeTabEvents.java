package com.example.fakeping.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Registered as a class, so its handlers are static.
 */
public final class FakeTabEvents {
    private FakeTabEvents() {
    }

    /**
     * A player who joins receives the fake names that the Tab currently holds.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Any other entity is skipped and gets nothing.
        if (event.getEntity() instanceof ServerPlayer player) {
            FakeTabManager.sendTo(player);
        }
    }
}
