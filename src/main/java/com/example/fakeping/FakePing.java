/*
 * Hooks the mod into the Forge event bus and drives the config and fake chat from server lifecycle
 * events. When the server starts, the config is initialized. It is then ticked alongside the fake
 * chat once per server tick. After the server stops, it is shut down together with the tab and
 * chat managers.
 */
package com.example.fakeping;

import com.example.fakeping.command.FakePingCommands;
import com.example.fakeping.config.FakePingConfig;
import com.example.fakeping.network.FakeChatManager;
import com.example.fakeping.network.FakeTabEvents;
import com.example.fakeping.network.FakeTabManager;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod(FakePing.MOD_ID)
public final class FakePing {
    public static final String MOD_ID = "fakeping";

    public FakePing() {
        // Registering the instance wires up the non-static handlers below, while the class
        // registrations only pick up static handlers of those classes.
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(FakeTabEvents.class);
        MinecraftForge.EVENT_BUS.register(FakePingCommands.class);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        FakePingConfig.initialize(event.getServer());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Server tick events fire in both a START and an END phase, so filtering to END runs the
        // config and chat ticks once per tick instead of twice.
        if (event.phase == TickEvent.Phase.END) {
            FakePingConfig.tick(event.getServer());
            FakeChatManager.tick(event.getServer());
        }
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        FakePingConfig.shutdown(event.getServer());
        FakeTabManager.shutdown();
        FakeChatManager.shutdown();
    }
}
