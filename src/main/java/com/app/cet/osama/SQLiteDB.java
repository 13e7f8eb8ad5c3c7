/*
 * Stores the app's user, timetable subjects, notifications, news, books and rooms in a local
 * SQLite database whose six tables are created together in onCreate. Each add method opens a
 * writable connection, inserts one row and closes it. Each get method opens a readable connection,
 * reads rows by column position into objects or strings, and closes it. The reads depend on SELECT
 * * returning columns in the order onCreate declares them, so that order and the index reads must
 * change together. Errors inside the try blocks are logged and swallowed, so callers get an empty
 * or partly filled result instead of an exception.
 */
package com.app.cet.osama;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.app.cet.osama.objects.Book;
import com.app.cet.osama.objects.New;
import com.app.cet.osama.objects.Notification;
import com.app.cet.osama.objects.Subject;
import com.app.cet.osama.objects.User;

import java.util.ArrayList;

public class SQLiteDB extends SQLiteOpenHelper {

	public SQLiteDB(Context context) {
		// Database file "cet" at schema version 1 with the default cursor factory; raising this
		// number is what makes onUpgrade run.
		super(context, "cet", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order in each CREATE statement fixes the cursor indexes the get methods use,
		// e.g. user: 0 id, 1 name, 2 username, 3 type, 4 sem, 5 dep.
		db.execSQL("CREATE TABLE user (" 
		+"id INTEGER PRIMARY KEY,name TEXT,username TEXT,type INTEGER,sem INTEGER,dep INTEGER)");
		
		// subjects has no primary key, so one sub_id can appear once per group and day, and
		// repeated identical inserts are all kept.
		db.execSQL("CREATE TABLE subjects (" 
		+"sub_id INTEGER,sub_name TEXT,doc_name TEXT,start TEXT,end TEXT,room INTEGER,group_num INTEGER,sem_id INTEGER,dep_id INTEGER,day_id INTEGER)");

		db.execSQL("CREATE TABLE notifications (" 
		+"id INTEGER PRIMARY KEY,title TEXT,body TEXT,time TEXT)");

		db.execSQL("CREATE TABLE news (" 
		+"id INTEGER PRIMARY KEY,title TEXT,body TEXT,picture TEXT,name TEXT,time TEXT)");
		
		db.execSQL("CREATE TABLE books (" 
		+"id INTEGER PRIMARY KEY,name TEXT,sem_id INTEGER,dep_id INTEGER,doc_name TEXT,link TEXT)");

		db.execSQL("CREATE TABLE rooms (" 
		+"id INTEGER PRIMARY KEY,name TEXT,sub_id INTEGER)");			
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every table and rebuilds the empty schema, so stored rows are discarded on a
		// version change rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS user;");
		db.execSQL("DROP TABLE IF EXISTS subjects;");
		db.execSQL("DROP TABLE IF EXISTS notifications;");
		db.execSQL("DROP TABLE IF EXISTS news;");
		db.execSQL("DROP TABLE IF EXISTS books;");
		db.execSQL("DROP TABLE IF EXISTS rooms;");
		onCreate(db);
	}
		
	/**
	 * The parameter order is username then name, while the table columns are name then username;
	 * callers must pass them in this method's order.
	 */
	public void addUser(int id,String username,String name,int t,int s,int d)
	{
	    //Open connection to write data
	   	SQLiteDatabase db = this.getWritableDatabase();
	   	try
	   	{
	    	ContentValues values = new ContentValues();
	    	values.put("id", id);
	    	values.put("username", username);
	    	values.put("name", name);
	    	values.put("type", t);
	    	values.put("sem", s);
	    	values.put("dep", d);
	    	// id is the primary key, so an id already stored makes insert return -1 instead of
	    	// throwing; the catch never runs and the older row stays.
	    	db.insert("user", null, values);
	    	db.close();  		
	   		
	   	}catch(Exception e)
	   	{
	   		Log.e("problem", "" + e);
	   	}

	}
	
	public void addNews(int id,String title,String body,String pic,String n,String time)
	{
	    //Open connection to write data
	   	SQLiteDatabase db = this.getWritableDatabase();
	   	try
	   	{
	    	ContentValues values = new ContentValues();
	    	values.put("id", id);
	    	values.put("title", title);
	    	values.put("body", body);
	    	values.put("picture", pic);
	    	values.put("name", n);
	    	values.put("time", time);
	    	// A repeated news id is rejected the same way as a repeated user id.
	    	db.insert("news", null, values);
	    	db.close();  		
	   		
	   	}catch(Exception e)
	   	{
	   		Log.e("problem", "" + e);
	   	}

	}
	
	public void addBook(int id, String name, int s,int d, String doc, String link)
	{
	    //Open connection to write data
	   	SQLiteDatabase db = this.getWritableDatabase();
	   	try
	   	{
	    	ContentValues values = new ContentValues();
	    	values.put("id", id);
	    	values.put("name", name);
	    	values.put("sem_id", s);
	    	values.put("dep_id", d);
	    	values.put("doc_name", doc);
	    	values.put("link", link);
	    	db.insert("books", null, values);
	    	db.close();  		
	   		
	   	}catch(Exception e)
	   	{
	   		Log.e("problem", "" + e);
	   	}

	}
	
	public void addNotification(int id,String title,String body,String time)
	{
	    //Open connection to write data
	   	SQLiteDatabase db = this.getWritableDatabase();
	   	try
	   	{
	    	ContentValues values = new ContentValues();
	    	values.put("id", id);
	    	values.put("title", title);
	    	values.put("body", body);
	    	values.put("time", time);
	    	db.insert("notifications", null, values);
	    	db.close();  		
	   		
	   	}catch(Exception e)
	   	{
	   		Log.e("problem", "" + e);
	   	}

	}

	public void addRoom(int id, String name,int sub_id)
	{
	    //Open connection to write data
	   	SQLiteDatabase db = this.getWritableDatabase();
	   	try
	   	{
	    	ContentValues values = new ContentValues();
	    	values.put("id", id);
	    	values.put("name", name);
	    	values.put("sub_id", sub_id);
	    	db.insert("rooms", null, values);
	    	db.close();  		
	   		
	   	}catch(Exception e)
	   	{
	   		Log.e("problem", "" + e);
	   	}

	}	

	/**
	 * s and e fill the start and end columns; with no key on this table, every call adds a new
	 * row.
	 */
	public void addSubject(int id, String name, String doc_name, String s,
			String e, int room, int group, int sem, int dep, int day)
	{
	    //Open connection to write data
	   	SQLiteDatabase db = this.getWritableDatabase();
	   	try
	   	{
	    	ContentValues values = new ContentValues();
	    	values.put("sub_id", id);
	    	values.put("sub_name", name);
	    	values.put("doc_name", doc_name);
	    	values.put("start", s);
	    	values.put("end", e);
	    	values.put("room", room);
	    	values.put("group_num", group);
	    	values.put("sem_id", sem);
	    	values.put("dep_id", dep);
	    	values.put("day_id", day);
	    	db.insert("subjects", null, values);
	    	db.close();  		
	   		
	   	}catch(Exception e2)
	   	{
	   		Log.e("problem", "" + e2);
	   	}
	}
	
	/**
	 * Reads every user row into one User, each row overwriting the previous, so with several
	 * stored users the last row read wins.
	 */
	public User getUserDetails()
	{
	    //Open connection to read data
		SQLiteDatabase db = this.getReadableDatabase();  
		// uv is set before the query runs, so with no rows or a failing query the method returns a
		// User with default fields rather than null.
		User uv = null;
		try
		{
	    	uv = new User();
	    	String QUERY = "SELECT * FROM user ";
	       	Cursor cursor = db.rawQuery(QUERY, null);
	       	// The cursor starts before the first row, so with one row isLast is false here
	       	// (position -1, last index 0) and the loop still runs.
	       	if(!cursor.isLast())
	       	while (cursor.moveToNext())
        	{
	       		uv.id = cursor.getInt(0);
	       		uv.name = cursor.getString(1);
	       		uv.username = cursor.getString(2);
	       		uv.type = cursor.getInt(3);
	       		uv.sem = cursor.getInt(4);
	       		uv.dep = cursor.getInt(5);
	       
        	}
	       	cursor.close();
	       	// Closing ends the helper's shared connection; the next call reopens it through
	       	// getReadableDatabase or getWritableDatabase.
	       	db.close();
	   	}
	   	catch(Exception e)
	   	{							   			
	       	Log.e("error","" + e);   			
	    }

	   	return uv ;		
	}

	/**
	 * The two ints are concatenated into the WHERE clause, e.g. group 2 and day 3 give "WHERE
	 * group_num=2 and day_id=3".
	 */
	public ArrayList<Subject> getSubByGroup_Day(int group,int day)
	{
	    //Open connection to read data
		SQLiteDatabase db = this.getReadableDatabase();  
		ArrayList<Subject> list = null;
		try
		{
	    	list = new ArrayList<Subject>();
	    	String QUERY = "SELECT * FROM subjects " +
	    			"WHERE group_num="+group+" and day_id="+day;
	       	Cursor cursor = db.rawQuery(QUERY, null);
	       	if(!cursor.isLast())
	       	while (cursor.moveToNext())
        	{
	       		Subject e = new Subject();
	       		// Indexes 0 to 9 follow the subjects columns: sub_id, sub_name, doc_name, start,
	       		// end, room, group_num, sem_id, dep_id, day_id.
	       		e.id = cursor.getInt(0);
	       		e.name = cursor.getString(1);
	       		e.doc_name = cursor.getString(2);
	       		e.start = cursor.getString(3);
	       		e.end = cursor.getString(4);
	       		e.room = cursor.getInt(5);
	       		e.group = cursor.getInt(6);
	       		e.sem = cursor.getInt(7);
	       		e.dep = cursor.getInt(8);
	       		e.day_id = cursor.getInt(9);
	       		list.add(e);
	       	// Logs the total row count once per row, not the current row.
	       	Log.d("data sub", cursor.getCount()+"");
        	}
	       	cursor.close();
	       	db.close();
	   	}
	   	catch(Exception e)
	   	{							   			
	       	Log.e("error","" + e);   			
	    }

	   	return list ;		
	}	
	
	public ArrayList<Subject> getSubs()
	{
	    //Open connection to read data
		SQLiteDatabase db = this.getReadableDatabase();  
		ArrayList<Subject> list = null;
		try
		{
	    	list = new ArrayList<Subject>();
	    	String QUERY = "SELECT * FROM subjects " +
	    			"GROUP BY sub_id ";
	       	Cursor cursor = db.rawQuery(QUERY, null);
	       	if(!cursor.isLast())
	       	while (cursor.moveToNext())
        	{
	       		Subject e = new Subject();
	       		e.id = cursor.getInt(0);
	       		e.name = cursor.getString(1);
	       		e.doc_name = cursor.getString(2);
	       		e.start = cursor.getString(3);
	       		e.end = cursor.getString(4);
	       		e.room = cursor.getInt(5);
	       		e.group = cursor.getInt(6);
	       		e.sem = cursor.getInt(7);
	       		e.dep = cursor.getInt(8);
	       		e.day_id = cursor.getInt(9);
	       		list.add(e);
	       	Log.d("data sub", cursor.getCount()+"");
        	}
	       	cursor.close();
	       	db.close();
	   	}
	   	catch(Exception e)
	   	{							   			
	       	Log.e("error","" + e);   			
	    }

	   	return list ;		
	}
	
	public ArrayList<New> getNews()
	{
	    //Open connection to read data
		SQLiteDatabase db = this.getReadableDatabase();  
		ArrayList<New> list = null;
		try
		{
	    	list = new ArrayList<New>();
	    	// time is TEXT, so DESC compares strings: "9" sorts before "10" because '9' is greater
	    	// than '1'.
	    	String QUERY = "SELECT * FROM news ORDER BY time DESC";
	       	Cursor cursor = db.rawQuery(QUERY, null);
	       	if(!cursor.isLast())
	       	while (cursor.moveToNext())
        	{
	       		New n = new New();
	       		n.id = cursor.getInt(0);
	       		n.title = cursor.getString(1);
	       		n.body = cursor.getString(2);
	       		n.picture = cursor.getString(3);
	       		n.name = cursor.getString(4);
	       		n.time = cursor.getString(5);
	       		list.add(n);
        	}
	       	cursor.close();
	       	db.close();
	   	}
	   	catch(Exception e)
	   	{							   			
	       	Log.e("error","" + e);   			
	    }

	   	return list ;		
	}	
	
	
	/**
	 * Collects only column 3, picture, of each news row, in ascending time order, so this list
	 * runs opposite to getNews.
	 */
	public ArrayList<String> getUrls()
	{
	    //Open connection to read data
		SQLiteDatabase db = this.getReadableDatabase();  
		ArrayList<String> list = null;
		try
		{
	    	list = new ArrayList<String>();
	    	String QUERY = "SELECT * FROM news ORDER BY time";
	       	Cursor cursor = db.rawQuery(QUERY, null);
	       	if(!cursor.isLast())
	       	while (cursor.moveToNext())
        	{
	       		list.add(cursor.getString(3));
        	}
	       	cursor.close();
	       	db.close();
	   	}
	   	catch(Exception e)
	   	{							   			
	       	Log.e("error","" + e);   			
	    }

	   	return list ;		
	}
	
	public ArrayList<Notification> getNotifications()
	{
	    //Open connection to read data
		SQLiteDatabase db = this.getReadableDatabase();  
		ArrayList<Notification> list = null;
		try
		{
	    	list = new ArrayList<Notification>();
	    	// The same text ordering of time applies as in getNews.
	    	String QUERY = "SELECT * FROM notifications ORDER BY time DESC";
	       	Cursor cursor = db.rawQuery(QUERY, null);
	       	if(!cursor.isLast())
	       	while (cursor.moveToNext())
        	{
	       		Notification n = new Notification();
	       		n.id = cursor.getInt(0);
	       		n.title = cursor.getString(1);
	       		n.body = cursor.getString(2);
	       		n.time = cursor.getString(3);
	       		list.add(n);
        	}
	       	cursor.close();
	       	db.close();
	   	}
	   	catch(Exception e)
	   	{							   			
	       	Log.e("error","" + e);   			
	    }

	   	return list ;		
	}
	
	/**
	 * Returns only the name column, index 1, of every room, in the order SQLite returns rows, with
	 * no filter by sub_id.
	 */
	public ArrayList<String> getRooms()
	{
	    //Open connection to read data
		SQLiteDatabase db = this.getReadableDatabase();  
		ArrayList<String> list = null;
		try
		{
	    	list = new ArrayList<String>();
	    	String QUERY = "SELECT * FROM rooms ";
	       	Cursor cursor = db.rawQuery(QUERY, null);
	       	if(!cursor.isLast())
	       	while (cursor.moveToNext())
        	{
	       		list.add(cursor.getString(1));
        	}
	       	cursor.close();
	       	db.close();
	   	}
	   	catch(Exception e)
	   	{							   			
	       	Log.e("error","" + e);   			
	    }

	   	return list ;		
	}
	
	public ArrayList<Book> getBooks()
	{
	    //Open connection to read data
		SQLiteDatabase db = this.getReadableDatabase();  
		ArrayList<Book> list = null;
		try
		{
	    	list = new ArrayList<Book>();
	    	// sem_id holds integers, so the sort is numeric: semester 10 follows 9.
	    	String QUERY = "SELECT * FROM books ORDER BY sem_id";
	       	Cursor cursor = db.rawQuery(QUERY, null);
	       	if(!cursor.isLast())
	       	while (cursor.moveToNext())
        	{
	       		Book n = new Book();
	       		n.id = cursor.getInt(0);
	       		n.name = cursor.getString(1);
	       		n.sem_id = cursor.getInt(2);
	       		n.dep_id = cursor.getInt(3);
	       		n.doc_name = cursor.getString(4);
	       		n.link = cursor.getString(5);
	       		list.add(n);
        	}
	       	cursor.close();
	       	db.close();
	   	}
	   	catch(Exception e)
	   	{							   			
	       	Log.e("error","" + e);   			
	    }

	   	return list ;		
	}	
	
	/**
	 * The row mapping matches getBooks, but only one semester is returned, in storage order; an
	 * unknown sem gives an empty list.
	 */
	public ArrayList<Book> getBooksBySemister(int sem)
	{
	    //Open connection to read data
		SQLiteDatabase db = this.getReadableDatabase();  
		ArrayList<Book> list = null;
		try
		{
	    	list = new ArrayList<Book>();
	    	String QUERY = "SELECT * FROM books where sem_id = "+sem;
	       	Cursor cursor = db.rawQuery(QUERY, null);
	       	if(!cursor.isLast())
	       	while (cursor.moveToNext())
        	{
	       		Book n = new Book();
	       		n.id = cursor.getInt(0);
	       		n.name = cursor.getString(1);
	       		n.sem_id = cursor.getInt(2);
	       		n.dep_id = cursor.getInt(3);
	       		n.doc_name = cursor.getString(4);
	       		n.link = cursor.getString(5);
	       		list.add(n);
        	}
	       	cursor.close();
	       	db.close();
	   	}
	   	catch(Exception e)
	   	{							   			
	       	Log.e("error","" + e);   			
	    }

	   	return list ;		
	}

	/**
	 * The table name is pasted into the SQL, so it must be one of the six tables from onCreate;
	 * with no try/catch, a bad name throws to the caller.
	 */
	public void delete(String table)
	{
		SQLiteDatabase db = this.getWritableDatabase(); 
		db.execSQL("DELETE FROM "+table);    
	}
		
	public int count(String table)
	{
		SQLiteDatabase db = this.getReadableDatabase();  
		int co = 0;
		try
		{
	    	String QUERY = "SELECT * FROM "+table;
	       	Cursor cursor = db.rawQuery(QUERY, null);
	       	// getCount counts the loaded rows; an unknown table throws inside the try, is logged,
	       	// and leaves the result at 0.
	       	co = cursor.getCount();
	       	cursor.close();
	       	db.close();
	       	
	   	}
	   	catch(Exception e)
	   	{							   			
	       	Log.e("error","" + e);   			
	    }

	   	return co ;		
	}
	
	

}
