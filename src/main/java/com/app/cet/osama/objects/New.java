/*
 * Bare data holder with no methods or validation; fields are set directly.
 */
package com.app.cet.osama.objects;

public class New {
    public String title, body, name, time, picture;
    public int id;
}
