/*
 * Drives the mod through one server started before all tests and shared by them: each test types
 * console lines, some as a player ('Name: /command'), and checks the lines shown, each written as
 * '[Name] text' or '[Server] text'. Players and settings outlive a test, and tests run in no fixed
 * order, so each test joins players under names of its own and puts back any setting it changes.
 * The config file is removed before launch so the server starts from the values the get test
 * expects: 3s delay, 5s cooldown and 60s timeout.
 */
package com.zalrano.simpletpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Part 001 loaded as FML loads it; each test types console lines and reads what the players are shown. */
class SimpleTPATest {
    private static final Path CONFIG = Path.of("config", "simpletpa.json");
    private static DedicatedServer server;

    @BeforeAll
    static void launch() throws Exception {
        Files.deleteIfExists(CONFIG);
        server = ModLoader.launch();
    }

    // Types the lines into the console; returns what was shown meanwhile.
    private static List<String> type(String... lines) {
        // 'from' is read before the first handle call; the list is never cleared, so earlier lines
        // stay before it.
        int from = server.output.size();
        for (String line : lines) server.handle(line);
        synchronized (server.output) {
            // Copies under the list's own lock, and List.copyOf gives a fixed snapshot, where a
            // subList view would change or fail once more lines arrived.
            return List.copyOf(server.output.subList(from, server.output.size()));
        }
    }

    private static void assertShown(List<String> shown, String... lines) {
        for (String line : lines) assertTrue(shown.contains(line), () -> line + " not in " + shown);
    }

    @Test
    void tpaSendsTheRequest() {
        assertShown(type("join A1", "join B1", "A1: /tpa B1"),
                "[A1] Teleport request sent to B1",
                "[B1] A1 wants to teleport to you. Use /tpaccept to accept or /tpadeny to deny.");
    }

    @Test
    void tpaIsRefusedWithItsOwnMessage() {
        assertShown(type("join R1", "join R2", "R1: /tpa Nobody", "R1: /tpa R1", "R1: /tpa R2"),
                "[R1] Player Nobody not found!", "[R1] You cannot teleport to yourself!",
                "[R1] Teleport request sent to R2");
        // get(0) is the first line this command produced: R1 sent to R2 one line earlier, inside
        // the 5-second cooldown, which /tpahere shares.
        assertTrue(type("R1: /tpa R2").get(0).startsWith("[R1] Please wait"));
        assertTrue(type("R1: /tpahere R2").get(0).startsWith("[R1] Please wait"));
        // Cooldown 0 lets R2 send both kinds of request to R3 at once, so the repeats below reach
        // the duplicate check.
        type("simpletpa set commandcooldown 0", "join R3", "R2: /tpa R3", "R2: /tpahere R3");
        // The setting is put back inside the same type call, so it is restored even if the
        // assertion fails.
        assertShown(type("R2: /tpa R3", "R2: /tpahere R3", "simpletpa set commandcooldown 5"),
                "[R2] You already have a pending request to R3");
        // Cooldown is 5 again and R2 sent moments ago, yet only the duplicate text appears, so a
        // pending request is reported before any cooldown.
        assertTrue(type("R2: /tpahere R3").stream().allMatch(line -> line.contains("You already have a pending request to R3")));
        // With cooldown 1, R4's immediate second request is told to wait 1 second.
        assertShown(type("simpletpa set commandcooldown 1", "join R4", "R4: /tpa R1", "R4: /tpa R2", "simpletpa set commandcooldown 5"),
                "[R4] Please wait 1 more second(s) before sending another request.");
    }

    @Test
    void playerCommandsFromTheConsoleSayAPlayerIsRequired() {
        List<String> shown = type("join W1", "tpa W1", "tpahere W1", "tpaccept", "tpaccept W1", "tpadeny W1", "tpatoggle", "tpaignore W1");
        // Eight lines are typed and the join shows other text, so a count of exactly 7 means each
        // console command answers once with this line.
        assertEquals(7, shown.stream().filter("[Server] A player is required to run this command here"::equals).count(), shown::toString);
    }

    @Test
    void acceptedTpaCountsDownThenTeleportsTheRequester() {
        // The 3.8 wait covers the 3-second default delay with margin; list then finds C1 where D1
        // was moved.
        List<String> shown = type("join C1", "join D1", "move D1 10 64 -5", "C1: /tpa D1", "D1: /tpaccept", "wait 3.8", "list");
        assertShown(shown, "[C1] (action bar) Teleporting: ███ 3s", "[C1] Teleporting in 3 seconds... Don't move!",
                "[D1] C1 is teleporting to you in a few seconds...", "[C1] (action bar) Teleporting: ███ 2s",
                "[C1] (action bar) Teleporting: ███ 1s", "[C1] Successfully teleported to D1!", "[D1] C1 has teleported to you.",
                "[Server] C1 at 10 64 -5");
    }

    @Test
    void acceptedTpahereTeleportsTheAccepter() {
        // With /tpahere the accepter F1 counts down and lands on E1's position.
        List<String> shown = type("join E1", "join F1", "move E1 -3 70 8", "E1: /tpahere F1", "F1: /tpaccept E1", "wait 3.8", "list");
        assertShown(shown, "[E1] Teleport-here request sent to F1",
                "[F1] E1 wants you to teleport to them. Use /tpaccept to accept or /tpadeny to deny.",
                "[F1] Teleporting in 3 seconds... Don't move!", "[F1] Successfully teleported to E1!", "[Server] F1 at -3 70 8");
    }

    @Test
    void tpacceptTellsWhenThereIsNothingOrMoreThanOneToAccept() {
        type("join G1", "join G2", "join G3");
        assertShown(type("G1: /tpaccept", "G1: /tpaccept Nobody", "G1: /tpaccept G2"),
                "[G1] You don't have any pending teleport requests.", "[G1] Player Nobody not found!",
                "[G1] You don't have any pending request from G2");
        assertShown(type("G2: /tpa G1", "G3: /tpahere G1", "G1: /tpaccept"),
                "[G1] You have multiple pending requests. Use /tpaccept <player>:",
                "[G1]   /tpaccept G2", "[G1]   /tpaccept G3 (tpahere)");
        // Only checks that G1 sees this line during these three steps, not which step caused it.
        assertShown(type("G2: /tpacancel", "leave G3", "G1: /tpaccept"), "[G1] Teleportation cancelled.");
    }

    @Test
    void movingCancelsTheCountdown() {
        // Players start at 0 0 0, as the tpacancel test shows, so a 0.2-block move is enough to
        // cancel.
        List<String> shown = type("join H1", "join I1", "move I1 50 64 50", "H1: /tpa I1", "I1: /tpaccept H1",
                "move H1 0.2 0 0", "wait 3.8", "list");
        assertShown(shown, "[H1] Teleportation cancelled because you moved!", "[Server] H1 at 0.2 0 0");
        assertFalse(shown.contains("[H1] Successfully teleported to I1!"));
    }

    @Test
    void tpadenyRemovesTheRequest() {
        assertShown(type("join J1", "join K1", "J1: /tpa K1", "K1: /tpadeny J1", "K1: /tpaccept", "K1: /tpadeny J1"),
                "[K1] You denied the teleport request from J1", "[J1] K1 denied your teleport request",
                "[K1] You don't have any pending teleport requests.", "[K1] You don't have any pending request from J1");
    }

    @Test
    void tpalistShowsEachPendingSender() {
        assertShown(type("join L1", "join L2", "join L3", "L1: /tpalist"),
                "[L1] === Pending Teleport Requests ===", "[L1] You don't have any pending teleport requests.");
        assertShown(type("L2: /tpa L1", "L3: /tpahere L1", "L1: /tpalist"), "[L1] - L2", "[L1] - L3 (tpahere)");
    }

    @Test
    void tpacancelStopsTheCountdownOrTheSentRequests() {
        type("join M1", "join M2", "move M2 5 5 5", "M1: /tpa M2", "M2: /tpaccept");
        List<String> shown = type("M1: /tpacancel", "wait 3.8", "list");
        // M1 is still at its starting point after the full delay, so the countdown itself stopped.
        assertShown(shown, "[M1] Teleportation cancelled.", "[Server] M1 at 0 0 0");
        assertShown(type("M1: /tpacancel"), "[M1] You have no active teleport or pending requests to cancel.");
        assertShown(type("M2: /tpa M1", "M2: /tpacancel", "M1: /tpaccept"), "[M1] M2 cancelled their teleport request.",
                "[M2] Your pending teleport request(s) have been cancelled.", "[M1] You don't have any pending teleport requests.");
    }

    @Test
    void tpatoggleTurnsRequestsOffAndOn() {
        assertShown(type("join N1", "join N2", "N1: /tpatoggle", "N2: /tpa N1"),
                "[N1] TPA requests are now DISABLED. No one can send you teleport requests.",
                "[N2] N1 is not accepting teleport requests.");
        assertShown(type("N1: /tpatoggle", "N2: /tpa N1"),
                "[N1] TPA requests are now ENABLED. Players can send you teleport requests again.", "[N1] N2 wants to "
                        + "teleport to you. Use /tpaccept to accept or /tpadeny to deny.");
    }

    @Test
    void tpaignoreIgnoresAndForgives() {
        // Ignoring oneself is refused with the same text as /tpa to oneself.
        assertShown(type("join O1", "join O2", "O1: /tpaignore O2", "O2: /tpahere O1", "O1: /tpaignore O1"),
                "[O1] You are now ignoring TPA requests from O2.", "[O2] O1 is not accepting teleport requests.",
                "[O1] You cannot teleport to yourself!");
        assertShown(type("O1: /tpaignore O2", "O2: /tpa O1"), "[O1] You are no longer ignoring TPA requests from O2.",
                "[O2] Teleport request sent to O1");
    }

    @Test
    void simpletpaIsForOperatorsAndSavesItsSettings() throws Exception {
        // Without operator rights the command does not parse, so only the generic unknown-command
        // text appears.
        assertShown(type("join P1", "P1: /simpletpa get"), "[P1] Unknown or incomplete command, see below for error");
        assertShown(type("op P1", "P1: /simpletpa get"), "[P1] SimpleTPA Config:", "[P1]   teleportdelay: 3s",
                "[P1]   commandcooldown: 5s", "[P1]   requesttimeout: 60s");
        // 5 is the lowest timeout allowed; the text comes from the integer argument's range check.
        assertShown(type("simpletpa set requesttimeout 4"), "[Server] Integer must not be less than 5, found 4");
        assertShown(type("simpletpa set teleportdelay 0"), "[Server] Set teleportdelay to 0s");
        // Matches the written JSON exactly: camel-case key and a space after the colon.
        assertTrue(Files.readString(CONFIG).contains("\"teleportDelay\": 0"));
        // With delay 0 the teleport is done within the 0.5 wait.
        assertShown(type("join P2", "join P3", "move P3 1 2 3", "P2: /tpa P3", "P3: /tpaccept", "wait 0.5", "list"),
                "[P2] Successfully teleported to P3!", "[Server] P2 at 1 2 3");
        Files.writeString(CONFIG, Files.readString(CONFIG).replace("\"teleportDelay\": 0", "\"teleportDelay\": 3"));
        assertShown(type("simpletpa reload", "simpletpa get"), "[Server] SimpleTPA config reloaded!", "[Server]   teleportdelay: 3s");
        Files.writeString(CONFIG, "{\"teleportDelay\": 0,");
        // The file is now cut-off JSON, yet reload reports success; 3s is both the earlier value
        // and the default, so this only shows the 0 in the broken text is not applied.
        assertShown(type("simpletpa reload", "simpletpa get"), "[Server] SimpleTPA config reloaded!", "[Server]   teleportdelay: 3s");
    }

    @Test
    void requestsExpireAfterTheTimeout() {
        // 5 is the smallest timeout accepted, the 5.8 wait passes it, and 60 is restored in the
        // next call.
        type("simpletpa set requesttimeout 5", "join Q1", "join Q2", "Q1: /tpa Q2");
        assertShown(type("wait 5.8", "Q2: /tpaccept", "simpletpa set requesttimeout 60"),
                "[Q1] Your teleport request to Q2 has expired.", "[Q2] Teleport request from Q1 has expired.",
                "[Q2] You don't have any pending teleport requests.");
    }

    @Test
    void polishClientGetsPolishMessages() {
        // The optional third word of join sets the client's language.
        assertShown(type("join S1 pl_pl", "join S2", "S2: /tpa S1"),
                "[S1] S2 chce się do Ciebie teleportować. Użyj /tpaccept aby zaakceptować lub /tpadeny aby odrzucić.");
    }

    @Test
    void tabCompletesPlayersAndPendingSenders() {
        // Completion answers with one line of space-separated names, and the sender is not offered
        // as a target.
        List<String> tpa = List.of(type("join T1", "join T2", "complete T1: /tpa ").get(0).split(" "));
        assertTrue(tpa.contains("T2") && !tpa.contains("T1"), tpa::toString);
        // Passes if either completion shows T2; the /tpadeny one filters by the prefix T.
        assertShown(type("T2: /tpa T1", "complete T1: /tpaccept ", "complete T1: /tpadeny T"),
                "[T1] (tab) T2");
    }
}
