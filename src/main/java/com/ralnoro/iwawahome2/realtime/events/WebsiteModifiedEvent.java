package com.ralnoro.iwawahome2.realtime.events;

/**
 * Posted when a website changed in the cloud was updated in the websites table.
 */
public class WebsiteModifiedEvent {
}
