/*
 * Keeps teleport requests and countdowns in memory and drives the whole flow. sendRequest records
 * sender to target with a timestamp, and acceptRequest or denyRequest consume that entry. An
 * accept starts a TeleportTask that moves the requester to the target after a delay. Requests
 * expire after REQUEST_TIMEOUT and are pruned lazily whenever they are checked or listed. A
 * countdown ends early through cancelTeleport or onPlayerMove, and the timer callback hands the
 * actual teleport back to the server thread.
 */
package com.zalrano.simpletpa.manager;

import com.zalrano.simpletpa.util.LanguageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class TeleportManager {
    /**
     * Outer key is the requester, inner key the target, value the creation time in epoch
     * milliseconds; for example, A asking B stores A -> {B -> t}.
     */
    private final Map<UUID, Map<UUID, Long>> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Holds one countdown per requester at most, keyed by the requester's UUID.
     */
    private final Map<UUID, TeleportTask> activeTeleports = new ConcurrentHashMap<>();
    /**
     * Requests older than 60000 ms count as expired.
     */
    private static final long REQUEST_TIMEOUT = 60000; // 60 secondi
    /**
     * Countdown length in seconds, converted to milliseconds when scheduled.
     */
    private static final int TELEPORT_DELAY = 3; // 3 secondi

    public boolean sendRequest(ServerPlayer sender, ServerPlayer target) {
        UUID senderUUID = sender.getUUID();
        UUID targetUUID = target.getUUID();

        // Controlla se esiste già una richiesta
        if (hasPendingRequest(senderUUID, targetUUID)) {
            sender.sendSystemMessage(LanguageHelper.getMessage(sender, "request_already_sent",
                target.getName().getString()));
            return false;
        }

        // Aggiunge la richiesta
        pendingRequests.computeIfAbsent(senderUUID, k -> new ConcurrentHashMap<>())
                      .put(targetUUID, System.currentTimeMillis());

        // Reaching here means no live request existed, and the put above stored a fresh timestamp.
        // An expired earlier request, already removed by hasPendingRequest, is simply replaced and
        // the 60-second window restarts.
        sender.sendSystemMessage(LanguageHelper.getMessage(sender, "request_sent",
            target.getName().getString()));
        target.sendSystemMessage(LanguageHelper.getMessage(target, "request_received",
            sender.getName().getString()));

        return true;
    }

    public boolean acceptRequest(ServerPlayer accepter, ServerPlayer requester) {
        UUID accepterUUID = accepter.getUUID();
        UUID requesterUUID = requester.getUUID();

        // The lookup is reversed relative to the caller: the requester is the outer key and the
        // accepter the inner one.
        if (!hasPendingRequest(requesterUUID, accepterUUID)) {
            accepter.sendSystemMessage(LanguageHelper.getMessage(accepter, "no_request_from",
                requester.getName().getString()));
            return false;
        }

        // Rimuove la richiesta
        removeRequest(requesterUUID, accepterUUID);

        // Avvia il countdown per il teletrasporto
        startTeleportCountdown(requester, accepter);

        // The request was removed before the countdown started, so if the teleport is cancelled or
        // interrupted, a new /tpa is needed.
        return true;
    }

    public boolean denyRequest(ServerPlayer denier, ServerPlayer requester) {
        UUID denierUUID = denier.getUUID();
        UUID requesterUUID = requester.getUUID();

        if (!hasPendingRequest(requesterUUID, denierUUID)) {
            denier.sendSystemMessage(LanguageHelper.getMessage(denier, "no_request_from",
                requester.getName().getString()));
            return false;
        }

        removeRequest(requesterUUID, denierUUID);
        denier.sendSystemMessage(LanguageHelper.getMessage(denier, "request_denied_by_you",
            requester.getName().getString()));
        requester.sendSystemMessage(LanguageHelper.getMessage(requester, "request_denied",
            denier.getName().getString()));

        return true;
    }

    public List<String> getPendingRequests(ServerPlayer player) {
        List<String> requests = new ArrayList<>();
        UUID playerUUID = player.getUUID();
        long currentTime = System.currentTimeMillis();

        // Scans every requester's inner map for this player. Removing from an inner
        // ConcurrentHashMap during this iteration is allowed, and an inner map left empty stays in
        // pendingRequests.
        pendingRequests.forEach((senderUUID, targets) -> {
            if (targets.containsKey(playerUUID)) {
                long requestTime = targets.get(playerUUID);
                // Age is measured from the stored timestamp. A request made at t=10000 is shown at
                // t=69999 (59999 ms old) and removed at t=70000.
                if (currentTime - requestTime < REQUEST_TIMEOUT) {
                    // Senders who are no longer online are skipped, but their entry is kept until
                    // it expires.
                    ServerPlayer sender = player.level().getServer()
                        .getPlayerList().getPlayer(senderUUID);
                    if (sender != null) {
                        requests.add(sender.getName().getString());
                    }
                } else {
                    // Rimuove richieste scadute
                    targets.remove(playerUUID);
                }
            }
        });

        return requests;
    }

    public boolean cancelTeleport(ServerPlayer player) {
        UUID playerUUID = player.getUUID();
        TeleportTask task = activeTeleports.get(playerUUID);

        if (task != null) {
            task.cancel();
            // The timer is stopped first so the teleport cannot run after the entry is gone.
            activeTeleports.remove(playerUUID);
            player.sendSystemMessage(LanguageHelper.getMessage(player, "teleport_cancelled"));
            return true;
        } else {
            player.sendSystemMessage(LanguageHelper.getMessage(player, "no_active_teleport"));
            return false;
        }
    }

    private void startTeleportCountdown(ServerPlayer requester, ServerPlayer target) {
        UUID requesterUUID = requester.getUUID();

        // Cancella eventuali teleport precedenti
        if (activeTeleports.containsKey(requesterUUID)) {
            // If a second accept arrives for the same requester, it replaces the earlier
            // countdown, so only the latest target is used.
            activeTeleports.get(requesterUUID).cancel();
        }

        // The position at accept time is the reference that hasMoved compares against.
        Vec3 startPos = requester.position();
        TeleportTask task = new TeleportTask(requester, target, startPos, TELEPORT_DELAY);
        activeTeleports.put(requesterUUID, task);
        task.start();

        requester.sendSystemMessage(LanguageHelper.getMessage(requester, "teleport_countdown",
            String.valueOf(TELEPORT_DELAY)));
        target.sendSystemMessage(LanguageHelper.getMessage(target, "player_teleporting",
            requester.getName().getString()));
    }

    private boolean hasPendingRequest(UUID senderUUID, UUID targetUUID) {
        Map<UUID, Long> targets = pendingRequests.get(senderUUID);
        // A missing requester map and a missing target entry both mean there is no request.
        if (targets == null) return false;

        Long requestTime = targets.get(targetUUID);
        if (requestTime == null) return false;

        // Controlla se la richiesta è scaduta
        if (System.currentTimeMillis() - requestTime > REQUEST_TIMEOUT) {
            // Uses strictly greater than the timeout, so a request exactly 60000 ms old still
            // counts as pending for accept and deny.
            targets.remove(targetUUID);
            return false;
        }

        return true;
    }

    private void removeRequest(UUID senderUUID, UUID targetUUID) {
        Map<UUID, Long> targets = pendingRequests.get(senderUUID);
        if (targets != null) {
            targets.remove(targetUUID);
            // Drops the requester's inner map once it is empty, so the outer map does not keep
            // empty entries here.
            if (targets.isEmpty()) {
                pendingRequests.remove(senderUUID);
            }
        }
    }

    /**
     * Called on every tick of each server player, so the common case is one map lookup that finds
     * no task.
     */
    public void onPlayerMove(ServerPlayer player) {
        UUID playerUUID = player.getUUID();
        TeleportTask task = activeTeleports.get(playerUUID);

        if (task != null && task.hasMoved(player.position())) {
            task.cancel();
            activeTeleports.remove(playerUUID);
            player.sendSystemMessage(LanguageHelper.getMessage(player, "teleport_cancelled_movement"));
        }
    }

    /**
     * Inner class so its timer callback can remove its own entry from the enclosing
     * activeTeleports map.
     */
    private class TeleportTask {
        private final ServerPlayer requester;
        private final ServerPlayer target;
        private final Vec3 startPosition;
        private final int delay;
        /**
         * start creates a separate java.util.Timer, with its own background thread, for each
         * countdown.
         */
        private Timer timer;
        private boolean cancelled = false;

        public TeleportTask(ServerPlayer requester, ServerPlayer target, Vec3 startPosition, int delay) {
            this.requester = requester;
            this.target = target;
            this.startPosition = startPosition;
            this.delay = delay;
        }

        public void start() {
            timer = new Timer();
            // The TimerTask runs on the timer thread, so the world-changing work is posted to the
            // server with execute.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    requester.level().getServer().execute(() -> {
                        // The entry is removed before the checks, so a countdown that ends without
                        // teleporting, for example because a player died, also frees its slot.
                        activeTeleports.remove(requester.getUUID());
                        // Both players must still be alive when the delay ends, and a cancelled
                        // flag set through cancel stops the move.
                        if (!cancelled && requester.isAlive() && target.isAlive()) {
                            executeTeleport();
                        }
                    });
                    // Stops the timer after this single run; the task already posted to the server
                    // still runs.
                    timer.cancel();
                }
            }, delay * 1000L);
        }

        public void cancel() {
            cancelled = true;
            if (timer != null) {
                timer.cancel();
            }
        }

        public boolean hasMoved(Vec3 currentPos) {
            // The threshold is 0.1 blocks of straight-line distance over all three axes, so
            // turning the head does not cancel but a step or a fall does.
            return startPosition.distanceTo(currentPos) > 0.1;
        }

        private void executeTeleport() {
            // Reads the target's level, coordinates and rotation at the moment the countdown ends,
            // not at accept time. The empty relative-movement set makes every value absolute.
            requester.teleportTo(target.level(), target.getX(), target.getY(), target.getZ(),
                Set.of(), target.getYRot(), target.getXRot(), false);
            requester.sendSystemMessage(LanguageHelper.getMessage(requester, "teleport_success",
                target.getName().getString()));
            target.sendSystemMessage(LanguageHelper.getMessage(target, "player_teleported",
                requester.getName().getString()));
        }
    }
}
