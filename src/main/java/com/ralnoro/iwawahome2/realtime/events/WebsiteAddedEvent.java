package com.ralnoro.iwawahome2.realtime.events;

/**
 * Posted when a website from the cloud was added to the websites table.
 */
public class WebsiteAddedEvent {
}
