/*
 * Starts one server before all tests and drives it by typed console lines, reading back what each
 * player and the console were shown. No setting is changed here, so the default 3-second delay
 * holds in every test. Players persist between tests, so each test joins players under names of
 * its own.
 */
package com.zalrano.simpletpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Part 002 loaded as FML loads it; each test types console lines and reads what the players are shown. */
class SimpleTPATest {
    private static DedicatedServer server;

    @BeforeAll
    static void launch() throws Exception {
        server = ModLoader.launch();
    }

    // Types the lines into the console; returns what was shown meanwhile.
    private static List<String> type(String... lines) {
        // The output list is never cleared; lines before 'from' belong to earlier commands or
        // tests.
        int from = server.output.size();
        for (String line : lines) server.handle(line);
        synchronized (server.output) {
            // List.copyOf under the list's lock gives a snapshot that later output cannot change.
            return List.copyOf(server.output.subList(from, server.output.size()));
        }
    }

    private static void assertShown(List<String> shown, String... lines) {
        for (String line : lines) assertTrue(shown.contains(line), () -> line + " not in " + shown);
    }

    @Test
    void tpaSendsTheRequestButNotToOneselfOrTwice() {
        // The repeated /tpa gets the pending-request message rather than a cooldown one.
        assertShown(type("join A1", "join B1", "A1: /tpa B1", "A1: /tpa B1", "A1: /tpa A1"),
                "[A1] Teleport request sent to B1",
                "[B1] A1 wants to teleport to you. Use /tpaccept to accept or /tpadeny to deny.",
                "[A1] You already have a pending request to B1", "[A1] You cannot teleport to yourself!");
    }

    @Test
    void acceptedRequestTeleportsTheRequesterAfterThreeSeconds() {
        List<String> shown = type("join C1", "join D1", "move D1 10 64 -5", "C1: /tpa D1", "D1: /tpaccept C1", "wait 3.8", "list");
        assertShown(shown, "[C1] Teleporting in 3 seconds... Don't move!", "[D1] C1 is teleporting to you in a few seconds...",
                "[C1] Successfully teleported to D1!", "[D1] C1 has teleported to you.", "[Server] C1 at 10 64 -5");
        assertFalse(shown.contains("[C1] Teleportation cancelled because you moved!"));
        // java.util.Timer names its threads Timer-0, Timer-1 and so on unless given a name; none
        // may be alive anywhere in the JVM once the teleport is done.
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().startsWith("Timer-")));
    }

    @Test
    void tpacceptWithoutANameTakesTheOnlyRequest() {
        assertShown(type("join L1", "join L2", "join L3", "L1: /tpaccept", "L2: /tpa L1", "L3: /tpa L1", "L1: /tpaccept"),
                "[L1] You don't have any pending teleport requests.",
                "[L1] You have multiple pending requests. Use /tpaccept <player>:", "[L1] - L2", "[L1] - L3");
        // Once L3 leaves, a bare /tpaccept treats L2's request as the only one, so offline senders
        // are not counted.
        assertShown(type("leave L3", "L1: /tpaccept"), "[L2] Teleporting in 3 seconds... Don't move!");
    }

    @Test
    void commandsShowWhyTheyFailed() {
        List<String> shown = type("join N1", "tpa N1", "tpaccept", "tpaccept N1", "tpadeny N1", "tpalist", "tpacancel", "N1: /tpaccept Nobody");
        // Of the eight lines, the join and N1's own command give other output, so exactly 6
        // console commands each answer once with this text.
        assertEquals(6, shown.stream().filter("[Server] A player is required to run this command here"::equals).count(), shown::toString);
        // Unlike the other steps this one runs as N1, so the player check passes and the unknown
        // name is what fails.
        assertShown(shown, "[N1] No player was found");
    }

    @Test
    void movingCancelsTheCountdown() {
        List<String> shown = type("join E1", "join F1", "move F1 9 9 9", "E1: /tpa F1", "F1: /tpaccept E1",
                "move E1 0 0 0.2", "wait 3.8", "list");
        assertShown(shown, "[E1] Teleportation cancelled because you moved!", "[Server] E1 at 0 0 0.2");
    }

    @Test
    void tpadenyRemovesTheRequest() {
        assertShown(type("join G1", "join H1", "G1: /tpa H1", "H1: /tpadeny G1", "H1: /tpaccept G1"),
                "[H1] You denied the teleport request from G1", "[G1] H1 denied your teleport request",
                "[H1] You don't have any pending request from G1");
    }

    @Test
    void tpalistShowsOnlineSenders() {
        assertShown(type("join I1", "join I2", "join I3", "I1: /tpalist"),
                "[I1] === Pending Teleport Requests ===", "[I1] You don't have any pending teleport requests.");
        List<String> shown = type("I2: /tpa I1", "I3: /tpa I1", "leave I3", "I1: /tpalist");
        assertShown(shown, "[I1] - I2");
        // I3 sent a request but then left, so the list leaves it out.
        assertFalse(shown.contains("[I1] - I3"));
    }

    @Test
    void tpacancelStopsTheCountdown() {
        assertShown(type("join J1", "join K1", "J1: /tpacancel"), "[J1] You have no active teleport or pending requests to cancel.");
        List<String> shown = type("move K1 7 7 7", "J1: /tpa K1", "K1: /tpaccept J1", "J1: /tpacancel", "wait 3.8", "list");
        // J1 stays at the starting point 0 0 0 rather than K1's 7 7 7.
        assertShown(shown, "[J1] Teleportation cancelled.", "[Server] J1 at 0 0 0");
    }

    @Test
    void polishClientGetsPolishMessages() {
        // Both the sent confirmation and the refusal to oneself are translated for S1.
        assertShown(type("join S1 pl_pl", "join S2", "S1: /tpa S2", "S1: /tpa S1"),
                "[S1] Wysłano prośbę o teleportację do S2", "[S1] Nie możesz teleportować się do samego siebie!");
    }
}
