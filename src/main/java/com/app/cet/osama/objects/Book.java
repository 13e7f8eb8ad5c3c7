/*
 * Plain mutable holder with public fields; strings default to null, ints to zero.
 */
package com.app.cet.osama.objects;

public class Book {
    public String name, link, doc_name;
    public int id, sem_id, dep_id;
}
