package com.zalrano.simpletpa.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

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
    public void sendRequest(class_3222 sender, class_3222 target) {
        pendingRequests.computeIfAbsent(target.method_5667(), k -> new ArrayList<>());
        List<UUID> senders = pendingRequests.get(target.method_5667());
        if (!senders.contains(sender.method_5667())) {
            senders.add(sender.method_5667());
        }
    }

    /**
     * Checks if there is a teleport request.
     * @param target   Target
     * @param sender   Sender
     * @return True if exists, false otherwise.
     */
    public boolean hasPendingRequest(class_3222 target, class_3222 sender) {
        List<UUID> senders = pendingRequests.get(target.method_5667());
        return senders != null && senders.contains(sender.method_5667());
    }

    /**
     * Returns all pending teleport requests for target.
     * @param target   Target
     * @return List of sender UUIDs
     */
    public List<UUID> getPendingRequestsFor(class_3222 target) {
        return pendingRequests.getOrDefault(target.method_5667(), Collections.emptyList());
    }

    /**
     * Removes a teleport request.
     * @param target   Target
     * @param sender   Sender
     */
    public void removeRequest(class_3222 target, class_3222 sender) {
        List<UUID> senders = pendingRequests.get(target.method_5667());
        if (senders != null) {
            senders.remove(sender.method_5667());
            if (senders.isEmpty()) {
                pendingRequests.remove(target.method_5667());
            }
        }
    }

    /**
     * Registers an active countdown for a player.
     * @param sender       Sender
     * @param cancelHandle Handle to cancel the countdown
     */
    public void registerCountdown(class_3222 sender, Runnable cancelHandle) {
        activeCountdowns.put(sender.method_5667(), cancelHandle);
    }

    /**
     * Checks if the player has an active countdown.
     * @param sender Player
     * @return True if there is countdown, false otherwise.
     */
    public boolean hasActiveCountdown(class_3222 sender) {
        return activeCountdowns.containsKey(sender.method_5667());
    }

    /**
     * Cancels the player's countdown.
     * @param sender Player
     */
    public void cancelCountdown(class_3222 sender) {
        Runnable cancel = activeCountdowns.remove(sender.method_5667());
        if (cancel != null) cancel.run();
    }

    /**
     * Removes player's countdown.
     * @param sender Player
     */
    public void removeCountdown(class_3222 sender) {
        activeCountdowns.remove(sender.method_5667());
    }
}
