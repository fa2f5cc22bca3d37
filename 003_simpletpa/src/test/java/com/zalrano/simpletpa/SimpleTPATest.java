/*
 * Runs console-driven checks against the mod as Fabric Loader loads it, on one server started
 * before all tests and shared by them. The defaults here are a 5-second delay, a 5-second cooldown
 * and a 60-second timeout, and the config file is deleted before launch so those defaults apply.
 * Listed requests name their kind and the /tpaccept to type. A test that changes a setting puts it
 * back inside the same type call, so the restore runs even when an assertion fails.
 */
package com.zalrano.simpletpa;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.FabricLoader;
import net.minecraft.server.dedicated.DedicatedServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Part 003 loaded as Fabric Loader loads it; each test types console lines and reads what the players are shown. */
class SimpleTPATest {
    private static final Path CONFIG = Path.of("config", "simpletpa.json");
    private static DedicatedServer server;

    @BeforeAll
    static void launch() throws Exception {
        Files.deleteIfExists(CONFIG);
        server = FabricLoader.launch();
    }

    // Types the lines into the console; returns what was shown meanwhile.
    private static List<String> type(String... lines) {
        // Only lines produced after this point are returned; the list is never cleared.
        int from = server.output.size();
        for (String line : lines) server.handle(line);
        synchronized (server.output) {
            // List.copyOf under the list's lock gives a fixed snapshot that later output cannot
            // change.
            return List.copyOf(server.output.subList(from, server.output.size()));
        }
    }

    private static void assertShown(List<String> shown, String... lines) {
        for (String line : lines) assertTrue(shown.contains(line), () -> line + " not in " + shown);
    }

    @Test
    void tpaSendsTheRequest() {
        assertShown(type("join A1", "join B1", "A1: /tpa B1"), "[A1] ✔ Request sent to B1.",
                "[B1] A1 wants to teleport to you!", "[B1] Type /tpaccept A1 to accept.");
    }

    @Test
    void tpaIsRefusedWithItsOwnMessage() {
        assertShown(type("join R1", "join R2", "R1: /tpa Nobody", "R1: /tpa R1", "R1: /tpa R2"),
                "[R1] Player Nobody not found.", "[R1] You cannot teleport to yourself!", "[R1] ✔ Request sent to R2.");
        // Inside the 5-second cooldown the first line shown starts with 'Wait '; /tpahere on the
        // next line shares that cooldown.
        assertTrue(type("R1: /tpa R2").get(0).startsWith("[R1] Wait "));
        assertTrue(type("R1: /tpahere R2").get(0).startsWith("[R1] Wait "));
        // Cooldown 0 lets R2 send both kinds of request at once, so the repeats below hit the
        // duplicate check.
        type("simpletpa set commandcooldown 0", "join R3", "R2: /tpa R3", "R2: /tpahere R3");
        assertShown(type("R2: /tpa R3", "R2: /tpahere R3", "simpletpa set commandcooldown 5"),
                "[R2] You already sent a request to R3.", "[R2] You already sent a tpahere request to R3.");
        // With cooldown 1, R4's immediate second request is told 'Wait 1s'.
        assertShown(type("simpletpa set commandcooldown 1", "join R4", "R4: /tpa R1", "R4: /tpa R2", "simpletpa set commandcooldown 5"),
                "[R4] Wait 1s before sending another request.");
    }

    @Test
    void acceptedTpaCountsDownThenTeleportsTheRequester() {
        List<String> shown = type("join C1", "join D1", "move D1 10 64 -5", "C1: /tpa D1", "D1: /tpaccept", "wait 5.8", "list");
        // The 5.8 wait covers the 5-second default delay; the action bar shows the same five-block
        // bar at 5s and at 1s.
        assertShown(shown, "[C1] (action bar) Teleport [█████] 5s", "[C1] ✔ D1 accepted! Teleporting in 5s...",
                "[D1] ✔ C1 will teleport to you in 5s.", "[C1] (action bar) Teleport [█████] 1s",
                "[C1] ✔ Teleported to D1!", "[D1] C1 has teleported to you.", "[Server] C1 at 10 64 -5");
    }

    @Test
    void acceptedTpahereTeleportsTheAccepter() {
        // Delay is cut to 1 so a 1.8 wait suffices, and set back to 5 as the last typed line.
        List<String> shown = type("simpletpa set teleportdelay 1", "join E1", "join F1", "move E1 -3 70 8",
                "E1: /tpahere F1", "F1: /tpaccept E1", "wait 1.8", "list", "simpletpa set teleportdelay 5");
        assertShown(shown, "[E1] ✔ Teleport-here request sent to F1.", "[F1] E1 wants you to teleport to them!",
                "[F1] ✔ Teleported to E1!", "[Server] F1 at -3 70 8");
    }

    @Test
    void tpacceptTellsWhenThereIsNothingOrMoreThanOneToAccept() {
        type("join G1", "join G2", "join G3");
        assertShown(type("G1: /tpaccept", "G1: /tpaccept Nobody", "G1: /tpaccept G2"),
                "[G1] No pending teleportation requests.", "[G1] Player Nobody not found.", "[G1] No pending request from G2.");
        assertShown(type("G2: /tpa G1", "G3: /tpahere G1", "G1: /tpaccept"),
                "[G1] Multiple requests pending. Use /tpaccept <player>:",
                "[G1] ● G2 (/tpa) » /tpaccept G2", "[G1] ● G3 (/tpahere) » /tpaccept G3");
        // After G2 withdraws, G3's /tpahere is the only one left even though G3 has gone, so a
        // bare /tpaccept picks it and reports the sender offline.
        assertShown(type("G2: /tpacancel", "leave G3", "G1: /tpaccept"), "[G1] The player is no longer online.");
    }

    @Test
    void movingCancelsTheCountdown() {
        List<String> shown = type("join H1", "join I1", "move I1 50 64 50", "H1: /tpa I1", "I1: /tpaccept H1",
                "move H1 0.2 0 0", "wait 5.8", "list");
        assertShown(shown, "[H1] ✘ Teleportation cancelled! (you moved)", "[Server] H1 at 0.2 0 0");
        assertFalse(shown.contains("[H1] ✔ Teleported to I1!"));
    }

    @Test
    void tpadenyRemovesTheRequest() {
        // K2's request is a /tpahere, so deny covers both kinds with the same wording.
        assertShown(type("join J1", "join K1", "join K2", "J1: /tpa K1", "K2: /tpahere K1", "K1: /tpadeny J1",
                        "K1: /tpadeny K2", "K1: /tpaccept", "K1: /tpadeny J1"),
                "[K1] Denied teleport request from J1.", "[J1] K1 denied your request.",
                "[K1] Denied teleport request from K2.", "[K2] K1 denied your request.",
                "[K1] No pending teleportation requests.", "[K1] No pending request from J1.");
    }

    @Test
    void tpalistShowsEachPendingSender() {
        // With nothing pending only the empty message is checked, not whether a header is printed.
        assertShown(type("join L1", "join L2", "join L3", "L1: /tpalist"), "[L1] No pending teleportation requests.");
        assertShown(type("L2: /tpa L1", "L3: /tpahere L1", "L1: /tpalist"), "[L1] --- Pending TPA Requests ---",
                "[L1] ● L2 (/tpa) » /tpaccept L2", "[L1] ● L3 (/tpahere) » /tpaccept L3");
    }

    @Test
    void tpacancelStopsTheCountdownOrTheSentRequests() {
        type("join M1", "join M2", "move M2 5 5 5", "M1: /tpa M2", "M2: /tpaccept");
        // M1 ends at its starting point 0 0 0, not M2's 5 5 5.
        assertShown(type("M1: /tpacancel", "wait 5.8", "list"), "[M1] ✘ Teleportation cancelled.", "[Server] M1 at 0 0 0");
        assertShown(type("M1: /tpacancel"), "[M1] You have no active teleport or pending requests to cancel.");
        // M2 withdraws a /tpahere before M1 accepts; M1 is told and then finds nothing.
        assertShown(type("M2: /tpahere M1", "M2: /tpacancel", "M1: /tpaccept"), "[M1] M2 cancelled their request.",
                "[M2] ✘ Your pending request(s) have been cancelled.", "[M1] No pending teleportation requests.");
    }

    @Test
    void tpatoggleTurnsRequestsOffAndOn() {
        assertShown(type("join N1", "join N2", "N1: /tpatoggle", "N2: /tpa N1"),
                "[N1] TPA requests are now DISABLED. No one can send you requests.", "[N2] N1 is not accepting TPA requests.");
        assertShown(type("N1: /tpatoggle", "N2: /tpa N1"), "[N1] TPA requests are now ENABLED.", "[N1] N2 wants to teleport to you!");
    }

    @Test
    void tpaignoreIgnoresAndForgives() {
        assertShown(type("join O1", "join O2", "O1: /tpaignore O2", "O2: /tpahere O1", "O1: /tpaignore O1"),
                "[O1] Now ignoring TPA requests from O2.", "[O2] O1 is not accepting TPA requests.",
                "[O1] You cannot ignore yourself.");
        assertShown(type("O1: /tpaignore O2", "O2: /tpa O1"), "[O1] No longer ignoring O2.", "[O2] ✔ Request sent to O1.");
    }

    @Test
    void simpletpaIsForOperatorsAndItsSettingsTakeEffect() throws Exception {
        // Without operator rights the command does not parse, so the generic unknown-command text
        // appears.
        assertShown(type("join P1", "P1: /simpletpa get"), "[P1] Unknown or incomplete command, see below for error");
        assertShown(type("op P1", "P1: /simpletpa get"), "[P1] SimpleTPA Config:", "[P1]   teleportdelay: 5s",
                "[P1]   commandcooldown: 5s", "[P1]   requesttimeout: 60s");
        // 5 is the lowest allowed timeout; the text comes from the integer argument's range check.
        assertShown(type("simpletpa set requesttimeout 4"), "[Server] Integer must not be less than 5, found 4");
        assertShown(type("simpletpa set teleportdelay 0"), "[Server] Set teleportdelay to 0s");
        // Depends on the file's layout: camel-case key and a space after the colon.
        assertTrue(Files.readString(CONFIG).contains("\"teleportDelay\": 0"));
        // Writes a whole valid file with cooldown 0; after reload, P1's second /tpa going through
        // at once proves the reloaded value is used, and the cooldown goes back to 5 at the end.
        Files.writeString(CONFIG, "{\"teleportDelay\": 5, \"commandCooldown\": 0, \"requestTimeout\": 60}");
        List<String> shown = type("simpletpa reload", "join P2", "join P3", "P1: /tpa P2", "P1: /tpa P3",
                "simpletpa set commandcooldown 5");
        assertShown(shown, "[Server] SimpleTPA config reloaded!", "[P1] ✔ Request sent to P3.");
        Files.writeString(CONFIG, "{\"teleportDelay\": 0,");
        // Reload of the cut-off JSON still reports success and the delay reads 5s, the value
        // already in force and also the default, so this shows only that the 0 in the broken text
        // is not applied.
        assertShown(type("simpletpa reload", "simpletpa get"), "[Server] SimpleTPA config reloaded!", "[Server]   teleportdelay: 5s");
    }

    @Test
    void requestsExpireAfterTheTimeout() {
        // 5 is the smallest accepted timeout; the 5.8 wait passes it, and 60 is restored in the
        // next call.
        type("simpletpa set requesttimeout 5", "join Q1", "join Q2", "Q1: /tpa Q2");
        assertShown(type("wait 5.8", "Q2: /tpaccept", "simpletpa set requesttimeout 60"),
                "[Q1] Your request to Q2 expired.", "[Q2] Request from Q1 expired.", "[Q2] No pending teleportation requests.");
    }

    @Test
    void polishClientGetsPolishMessages() {
        // The locale is given as pl_PL, with an upper-case country.
        assertShown(type("join S1 pl_PL", "join S2", "S2: /tpa S1"),
                "[S1] S2 chce się do ciebie teleportować!", "[S1] Wpisz /tpaccept S2 aby zaakceptować.");
    }

    @Test
    void tabCompletesPlayersAndPendingSenders() {
        // Completion answers with one space-separated line; the sender is not offered as a
        // /tpahere target.
        List<String> tpa = List.of(type("join T1", "join T2", "complete T1: /tpahere ").get(0).split(" "));
        assertTrue(tpa.contains("T2") && !tpa.contains("T1"), tpa::toString);
        // Passes if either completion shows T2; the /tpadeny one is filtered by the prefix T.
        assertShown(type("T2: /tpa T1", "complete T1: /tpaccept ", "complete T1: /tpadeny T"), "[T1] (tab) T2");
    }
}
