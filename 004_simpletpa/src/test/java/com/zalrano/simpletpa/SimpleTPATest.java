/*
 * Runs console-driven checks against the mod as Fabric Loader loads it, on one server started
 * before all tests and shared by them. No setting is changed, so the 5-second delay shown in the
 * messages holds in every test. Players persist between tests, so each test joins players of its
 * own.
 */
package com.zalrano.simpletpa;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.loader.FabricLoader;
import net.minecraft.server.dedicated.DedicatedServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Part 004 loaded as Fabric Loader loads it; each test types console lines and reads what the players are shown. */
class SimpleTPATest {
    private static DedicatedServer server;

    @BeforeAll
    static void launch() throws Exception {
        server = FabricLoader.launch();
    }

    // Types the lines into the console; returns what was shown meanwhile.
    private static List<String> type(String... lines) {
        // Lines before 'from' belong to earlier commands; the list is never cleared.
        int from = server.output.size();
        for (String line : lines) server.handle(line);
        synchronized (server.output) {
            return List.copyOf(server.output.subList(from, server.output.size()));
        }
    }

    private static void assertShown(List<String> shown, String... lines) {
        for (String line : lines) assertTrue(shown.contains(line), () -> line + " not in " + shown);
    }

    @Test
    void tpaSendsTheRequestButNotToTheAbsentOneselfOrTwice() {
        // One call checks four outcomes: a sent request, a duplicate, a request to oneself and an
        // unknown name.
        assertShown(type("join A1", "join B1", "A1: /tpa B1", "A1: /tpa B1", "A1: /tpa A1", "A1: /tpa Nobody"),
                "[A1] ✔ Request sent to B1.", "[B1] A1 wants to teleport to you!", "[B1] Type /tpaccept A1 to accept.",
                "[A1] You already sent a request to B1.", "[A1] You cannot teleport to yourself!", "[A1] Player Nobody not found.");
    }

    @Test
    void acceptedRequestCountsDownThenTeleportsTheSender() {
        List<String> shown = type("join C1", "join D1", "move D1 10 64 -5", "C1: /tpa D1", "D1: /tpaccept C1", "wait 5.8", "list");
        assertShown(shown, "[D1] ✔ Accepted! C1 will teleport in 5s.", "[C1] ✔ D1 accepted! Teleporting in 5s...",
                "[C1] (action bar) Teleport [█████] 5s", "[C1] (action bar) Teleport [█████] 1s",
                "[C1] ✔ Teleported to D1!", "[Server] C1 at 10 64 -5");
        // Once the teleport is done, the request from C1 is gone.
        assertShown(type("D1: /tpaccept C1", "D1: /tpaccept Nobody"), "[D1] No pending request from C1.",
                "[D1] Player Nobody not found.");
    }

    @Test
    void movingCancelsTheCountdown() {
        List<String> shown = type("join E1", "join F1", "move F1 9 9 9", "E1: /tpa F1", "F1: /tpaccept E1",
                "move E1 0 0.2 0", "wait 5.8", "list");
        // A 0.2-block vertical move also cancels, and E1 stays where it was.
        assertShown(shown, "[E1] ✘ Teleportation cancelled! (you moved)", "[Server] E1 at 0 0.2 0");
        assertFalse(shown.contains("[E1] ✔ Teleported to F1!"));
    }

    @Test
    void tpalistShowsEachPendingSender() {
        assertShown(type("join G1", "join G2", "G1: /tpalist"), "[G1] No pending teleportation requests.");
        // For a plain /tpa the entry carries no request-kind tag.
        assertShown(type("G2: /tpa G1", "G1: /tpalist"), "[G1] --- Pending TPA Requests ---", "[G1] ● G2 » /tpaccept G2");
    }

    @Test
    void tpacancelStopsTheCountdown() {
        // /tpacancel here speaks only of a countdown, even before any request is sent.
        assertShown(type("join H1", "join I1", "H1: /tpacancel"), "[H1] You have no active teleportation countdown.");
        assertShown(type("move I1 7 7 7", "H1: /tpa I1", "I1: /tpaccept H1", "H1: /tpacancel", "wait 5.8", "list"),
                "[H1] ✘ Teleportation cancelled.", "[Server] H1 at 0 0 0");
        // When the accepter leaves mid-countdown, nothing is left to cancel once the delay has
        // passed.
        assertShown(type("H1: /tpa I1", "I1: /tpaccept H1", "leave I1", "wait 5.8", "H1: /tpacancel"),
                "[H1] You have no active teleportation countdown.");
    }

    @Test
    void polishClientGetsPolishMessages() {
        // The list header is translated too.
        assertShown(type("join S1 pl_pl", "join S2", "S2: /tpa S1", "S1: /tpalist"),
                "[S1] S2 chce się do ciebie teleportować!", "[S1] --- Oczekujące prośby TPA ---");
    }

    @Test
    void tabCompletesPlayersAndPendingSenders() {
        List<String> tpa = List.of(type("join T1", "join T2", "complete T1: /tpa ").get(0).split(" "));
        assertTrue(tpa.contains("T2") && !tpa.contains("T1"), tpa::toString);
        // Only the /tpaccept completion is checked here.
        assertShown(type("T2: /tpa T1", "complete T1: /tpaccept "), "[T1] (tab) T2");
    }
}
