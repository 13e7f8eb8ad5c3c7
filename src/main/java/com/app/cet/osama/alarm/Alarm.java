package com.app.cet.osama.alarm;

/**
 * Plain holder for a reminder's id, time, title and body text.
 */
public class Alarm {

    int id;
    String time;
    String title;
    String body;
}
