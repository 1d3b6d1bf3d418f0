package event

/**
 * Posted when the kid's recently watched playlists change; the recently watched screen reloads on it.
 */
open class RecentlyChangedEvent
