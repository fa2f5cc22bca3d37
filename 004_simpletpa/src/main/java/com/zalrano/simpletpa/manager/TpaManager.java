package com.zalrano.simpletpa.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Utility for managing teleport requests and countdowns.
 */
public class TpaManager {
    // Active teleport requests for target players
    private final Map<UUID, List<UUID>> pendingRequests = new ConcurrentHashMap<>();
    // Active countdowns for sending players
    private final Map<UUID, Runnable> activeCountdowns = new ConcurrentHashMap<>();

    /**
     * Sends a teleport request.
     * @param sender   Sender
     * @param target   Target
     */
    public void sendRequest(ServerPlayer sender, ServerPlayer target) {
        // Creates the target's list on first request; keyed by target, holding sender UUIDs in
        // arrival order.
        pendingRequests.computeIfAbsent(target.getUUID(), k -> new ArrayList<>());
        List<UUID> senders = pendingRequests.get(target.getUUID());
        // A repeated request from the same sender is ignored, so each sender appears at most once
        // per target.
        if (!senders.contains(sender.getUUID())) {
            senders.add(sender.getUUID());
        }
    }

    /**
     * Checks if there is a teleport request.
     * @param target   Target
     * @param sender   Sender
     * @return True if exists, false otherwise.
     */
    public boolean hasPendingRequest(ServerPlayer target, ServerPlayer sender) {
        List<UUID> senders = pendingRequests.get(target.getUUID());
        return senders != null && senders.contains(sender.getUUID());
    }

    /**
     * Returns all pending teleport requests for target.
     * @param target   Target
     * @return List of sender UUIDs
     */
    public List<UUID> getPendingRequestsFor(ServerPlayer target) {
        // Returns the stored list itself, not a copy; with no requests it returns an immutable
        // empty list.
        return pendingRequests.getOrDefault(target.getUUID(), Collections.emptyList());
    }

    /**
     * Removes a teleport request.
     * @param target   Target
     * @param sender   Sender
     */
    public void removeRequest(ServerPlayer target, ServerPlayer sender) {
        List<UUID> senders = pendingRequests.get(target.getUUID());
        if (senders != null) {
            senders.remove(sender.getUUID());
            // Drops emptied lists so a target with no requests has no map entry at all.
            if (senders.isEmpty()) {
                pendingRequests.remove(target.getUUID());
            }
        }
    }

    /**
     * Registers an active countdown for a player.
     * @param sender       Sender
     * @param cancelHandle Handle to cancel the countdown
     */
    public void registerCountdown(ServerPlayer sender, Runnable cancelHandle) {
        // Replaces any earlier handle for this sender without running it.
        activeCountdowns.put(sender.getUUID(), cancelHandle);
    }

    /**
     * Checks if the player has an active countdown.
     * @param sender Player
     * @return True if there is countdown, false otherwise.
     */
    public boolean hasActiveCountdown(ServerPlayer sender) {
        return activeCountdowns.containsKey(sender.getUUID());
    }

    /**
     * Cancels the player's countdown.
     * @param sender Player
     */
    public void cancelCountdown(ServerPlayer sender) {
        // Removing before running means the handle runs at most once, and the countdown already
        // reads as inactive while it runs.
        Runnable cancel = activeCountdowns.remove(sender.getUUID());
        if (cancel != null) cancel.run();
    }

    /**
     * Removes player's countdown.
     * @param sender Player
     */
    public void removeCountdown(ServerPlayer sender) {
        // Forgets the countdown without running its cancel handle.
        activeCountdowns.remove(sender.getUUID());
    }
}
