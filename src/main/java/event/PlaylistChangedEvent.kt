package event

/**
 * Posted when a watched playlist is recorded. It is a RecentlyChangedEvent, so the recently watched screen reloads.
 */
class PlaylistChangedEvent : RecentlyChangedEvent()
