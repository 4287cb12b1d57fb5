// Stand-in for AppEventsConstants of the Facebook Android SDK, which can't be had here: the one
// event name the app logs.
package com.facebook.appevents;

public class AppEventsConstants {

    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
}
