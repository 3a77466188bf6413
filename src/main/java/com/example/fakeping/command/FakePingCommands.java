/*
 * Registers the /fakeping command tree and turns each subcommand into calls on FakePingConfig,
 * FakeChatManager and FakeDisconnectedSimulationManager. One requires check on the root node
 * guards every subcommand, because Brigadier children are only reachable through their parent.
 * Handlers return 1 or the number of fake players changed on success, and 0 on failure. They
 * report through ok, which silentFeedback can mute, or through fail, which always speaks.
 */
package com.example.fakeping.command;

import com.example.fakeping.config.FakePingConfig;
import com.example.fakeping.network.FakeChatManager;
import com.example.fakeping.network.FakeDisconnectedSimulationManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class FakePingCommands {
    private FakePingCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(Commands.m_82127_("fakeping")
                .requires(src -> src.m_6761_(2))

                .then(Commands.m_82127_("reload")
                        .executes(ctx -> {
                            FakePingConfig.reloadNow(ctx.getSource().m_81377_());
                            // The confirmation goes through ok, so with silentFeedback on, a
                            // reload gives no visible reply even though it ran.
                            ok(ctx.getSource(), "Config recargada desde fakeping.json.");
                            return 1;
                        }))

                .then(Commands.m_82127_("status")
                        .executes(ctx -> {
                            // The § codes are Minecraft formatting codes that colour labels
                            // grey/aqua/white. The tab entry also shows how many names are
                            // configured, taken from the size of the names list.
                            FakePingConfig.Config c = FakePingConfig.get();
                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                    "§b[FakePing] §fenabled=" + c.enabled
                                            + " §7| §fsilentFeedback=" + c.silentFeedback
                                            + " §7| §fping.mode=" + c.ping.mode
                                            + " §7| §ftab.enabled=" + c.tabList.enabled
                                            + " (" + c.tabList.names.size() + " nombres)"
                                            + " §7| §ffakeChat.enabled=" + c.fakeChat.enabled
                            ), false);
                            return 1;
                        }))

                .then(Commands.m_82127_("player")
                    .then(Commands.m_82129_("nombre_o_cantidad", StringArgumentType.word())
                        .suggests(FakePingCommands::suggestFakeNamesOrAmount)
                        .then(Commands.m_82127_("disconnect")
                            .executes(ctx -> applyPlayerAction(ctx, false)))
                        .then(Commands.m_82127_("connect")
                            .executes(ctx -> applyPlayerAction(ctx, true)))))

                .then(Commands.m_82127_("chat")
                        .then(Commands.m_82127_("on")
                                .executes(ctx -> setFakeChatEnabled(ctx.getSource(), true)))
                        .then(Commands.m_82127_("off")
                                .executes(ctx -> setFakeChatEnabled(ctx.getSource(), false)))
                        .then(Commands.m_82127_("random")
                                .executes(ctx -> {
                                    // A false result leaves the command returning 0, and the
                                    // failure text attributes it to having no visible fake names
                                    // or no configured messages.
                                    boolean sent = FakeChatManager.sendRandomNow(ctx.getSource().m_81377_());
                                    if (sent) {
                                        ok(ctx.getSource(), "Mensaje aleatorio disparado.");
                                    } else {
                                        fail(ctx.getSource(), "No hay nombres falsos visibles o mensajes configurados.");
                                    }
                                    return sent ? 1 : 0;
                                }))
                        .then(Commands.m_82127_("say")
                                .then(Commands.m_82129_("nombre", StringArgumentType.word())
                                        .suggests((ctx, builder) -> suggestFakeNames(ctx, builder, true))
                                        .then(Commands.m_82129_("mensaje", StringArgumentType.greedyString())
                                                .executes(ctx -> {
                                                    // word() stops at the first space, so a name cannot
                                                    // contain spaces. greedyString() takes the rest of
                                                    // the input, so the message may contain spaces.
                                                    String name = StringArgumentType.getString(ctx, "nombre");
                                                    String message = StringArgumentType.getString(ctx, "mensaje");
                                                    // The failure text attributes a false return to the
                                                    // name not being a visible fake or clashing with a
                                                    // connected real player.
                                                    boolean sent = FakeChatManager.sendManual(ctx.getSource().m_81377_(), name, message);
                                                    if (sent) {
                                                        ok(ctx.getSource(), "Mensaje enviado como <" + name + ">.");
                                                    } else {
                                                        fail(ctx.getSource(),
                                                                "No se pudo enviar el mensaje: el nombre no es un fake visible o coincide con un jugador real conectado.");
                                                    }
                                                    return sent ? 1 : 0;
                                                }))))));
    }

    /**
     * The argument is first tried as a positive count. If it parses, null is passed as the name
     * with that count, so the manager picks fakes at random; for example, "3 disconnect" asks for
     * up to three. Otherwise the trimmed text is used as a single name with count 1, so inputs
     * like "0" or "-2" are treated as names, not counts.
     */
    private static int applyPlayerAction(CommandContext<CommandSourceStack> context, boolean connect) {
        CommandSourceStack source = context.getSource();
        String value = StringArgumentType.getString(context, "nombre_o_cantidad").trim();
        int amount = parsePositiveAmount(value);
        if (amount > 0) {
            int changed = connect
                    ? FakeDisconnectedSimulationManager.forceConnect(source.m_81377_(), null, amount)
                    : FakeDisconnectedSimulationManager.forceDisconnect(source.m_81377_(), null, amount);
            // changed can be lower than the requested amount, so the message and return value use
            // the actual count rather than amount.
            if (changed > 0) {
                ok(source, (connect ? "Conectados " : "Desconectados ") + changed + " jugadores falsos al azar.");
                // Returning changed makes the command result the number of fakes affected, not
                // just 1.
                return changed;
            }
            fail(source, connect
                    ? "No hay jugadores falsos desconectados disponibles para conectar."
                    : "No hay jugadores falsos conectados disponibles o se alcanzó el límite simultáneo.");
            return 0;
        }

        int changed = connect
                ? FakeDisconnectedSimulationManager.forceConnect(source.m_81377_(), value, 1)
                : FakeDisconnectedSimulationManager.forceDisconnect(source.m_81377_(), value, 1);
        if (changed > 0) {
            ok(source, "Jugador falso " + value + (connect ? " conectado." : " desconectado."));
            return 1;
        }

        fail(source, connect
                ? "No se pudo conectar a '" + value + "' (¿no está configurado como falso, ya está conectado o coincide con un jugador real?)."
                : "No se pudo desconectar a '" + value + "' (¿no está configurado como falso, ya está desconectado, coincide con un jugador real o se alcanzó el límite?).");
        return 0;
    }

    /**
     * Returns 0 for any input that is not a positive int, which tells applyPlayerAction to treat
     * the value as a name. Examples: "5" gives 5, "0" or "-1" gives 0, and "abc" or "99999999999"
     * gives 0, because parseInt throws NumberFormatException on non-digits and on values beyond
     * the int range.
     */
    private static int parsePositiveAmount(String value) {
        try {
            int amount = Integer.parseInt(value);
            return amount > 0 ? amount : 0;
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    private static CompletableFuture<Suggestions> suggestFakeNamesOrAmount(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder
    ) {
        // Passes false so connect/disconnect suggestions are not limited to visible names, since
        // connect targets fakes that are currently hidden.
        List<String> names = FakeDisconnectedSimulationManager.getSuggestionNames(context.getSource().m_81377_(), false);
        SharedSuggestionProvider.m_82970_(names, builder);
        return builder.buildFuture();
    }

    private static CompletableFuture<Suggestions> suggestFakeNames(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder,
            boolean requireVisible
    ) {
        // chat say passes true here, limiting suggestions to visible fakes, which matches the
        // sendManual failure text.
        List<String> names = FakeDisconnectedSimulationManager.getSuggestionNames(context.getSource().m_81377_(), requireVisible);
        SharedSuggestionProvider.m_82970_(names, builder);
        return builder.buildFuture();
    }

    private static int setFakeChatEnabled(CommandSourceStack source, boolean enabled) {
        // Mutates the config object returned by get() in place. This method writes nothing back to
        // the config file itself.
        FakePingConfig.get().fakeChat.enabled = enabled;
        ok(source, "fakeChat " + (enabled ? "activado" : "desactivado") + " (hasta el próximo reload/reinicio).");
        return 1;
    }

    private static void ok(CommandSourceStack source, String message) {
        // Only success messages are muted; fail reports errors regardless of this flag.
        if (FakePingConfig.get().silentFeedback) {
            return;
        }
        source.m_288197_(() -> Component.m_237113_("§a[FakePing] " + message), false);
    }

    private static void fail(CommandSourceStack source, String message) {
        // Errors are sent in red via §c and cannot be silenced, so a failed command is always
        // visible to the sender.
        source.m_81352_(Component.m_237113_("§c[FakePing] " + message));
    }
}
