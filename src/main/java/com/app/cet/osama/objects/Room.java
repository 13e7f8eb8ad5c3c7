/*
 * Pairs a name with int sem and dep values; nothing checks them.
 */
package com.app.cet.osama.objects;

public class Room {
    public int sem, dep;
    public String name;
}
