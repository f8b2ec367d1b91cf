/*
 * Stand-in for the push-messaging SDK's topic API: no push service is reachable here, so it
 * records the topics the app subscribes to.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** The topics subscribed now. */
    public synchronized Set<String> getTopics() {
        return new LinkedHashSet<>(topics);
    }
}
