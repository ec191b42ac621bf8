package com.starwebindia.mycityinbox.utils;

/**
 * Receives the answer of a PostRequest on the main thread: the body on success, a readable
 * message on failure.
 */
public interface ResponseCallback {

    void onSuccess(String content);

    /**
     * PostRequest never passes null here; it always supplies a message.
     */
    void onError(String content);
}
