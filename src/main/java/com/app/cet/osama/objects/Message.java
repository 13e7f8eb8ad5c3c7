/*
 * Holds four public strings; unlike the other holders, id is a String.
 */
package com.app.cet.osama.objects;

public class Message {
    public String message, time, username, id;
}
