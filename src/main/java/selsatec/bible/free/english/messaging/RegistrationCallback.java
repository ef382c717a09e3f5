/*
 * Receives the push server's reply, or null, once registration ends.
 */
package selsatec.bible.free.english.messaging;

interface RegistrationCallback {
    void onRegistered(String result);
}
