/*
 * Keeps start and end as strings, so no time parsing happens here.
 */
package com.app.cet.osama.objects;

public class Subject {
    public String name, doc_name, start, end, sid;
    public int day_id, room, sem, dep, group, id;
}
