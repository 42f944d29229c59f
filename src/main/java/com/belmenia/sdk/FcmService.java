/*
 * Forwards each new Firebase Cloud Messaging token to Carnival.setDeviceToken and each incoming
 * message to Carnival.handleNotification.
 */
package com.belmenia.sdk;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives messages from Firebase Cloud Messaging.
 *
 */

public final class FcmService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        Carnival.setDeviceToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Carnival.handleNotification(message);

    }
}
