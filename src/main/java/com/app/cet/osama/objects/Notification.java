/*
 * Like New without name or picture: public fields only, no behaviour.
 */
package com.app.cet.osama.objects;

public class Notification {
    public String title, body, time;
    public int id;
}
