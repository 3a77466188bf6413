/*
 * Hooks the return of MinecraftServer's m_129928_, a method yielding ServerStatus, and replaces
 * the value its caller gets with what FakeServerStatus.apply builds from this server and that
 * status.
 */
package com.example.fakeping.mixin;

import com.example.fakeping.network.FakeServerStatus;

import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The game calls getStatus for every server-list ping; its result gets the fake player count.
 */
@Mixin(MinecraftServer.class)
public abstract class MinecraftServerMixin {
    /**
     * Mixin allows setReturnValue only on a cancellable injection; without cancellable = true that
     * call throws.
     */
    @Inject(method = "m_129928_", at = @At("RETURN"), cancellable = true)
    private void fakeping$applyFakePlayerCount(CallbackInfoReturnable<ServerStatus> cir) {
        cir.setReturnValue(FakeServerStatus.apply((MinecraftServer) (Object) this, cir.getReturnValue()));
    }
}
