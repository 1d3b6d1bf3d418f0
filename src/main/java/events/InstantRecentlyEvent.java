package events;

/**
 * Posted when an instant game is started, so the channel screen that opened it records it as
 * recently played.
 */
public class InstantRecentlyEvent {
}
