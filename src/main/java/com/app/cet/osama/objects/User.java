/*
 * Public-field holder whose type is a bare int, unrestricted by this class.
 */
package com.app.cet.osama.objects;

public class User {
    public String username, name;
    public int sem, dep, id, type;
}
