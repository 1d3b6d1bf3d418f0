package com.ralnoro.iwawahome2.realtime.events;

/**
 * Posted when a website deleted in the cloud was removed from the websites table.
 */
public class WebsiteDeletedEvent {
}
