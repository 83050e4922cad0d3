/*
 * Keeps download records in a SQLite table named resource, keyed by _id, each row mapping to a
 * Resource with name, path, url, total size and downloaded size. A record is written once by
 * insert, read back by find or findAll, moved forward by update, which touches only down_size, and
 * removed by delete; every lookup and change goes by the Resource id.
 */
package com.elridex.music.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elridex.music.model.Resource;

import java.util.ArrayList;
import java.util.List;

public class ResourceDao extends DBHelper {

    public ResourceDao(Context context) {
        super(context);
    }

    /**
     * A null resource is ignored; otherwise the row whose _id equals resource.id is removed, and
     * nothing happens if none matches.
     */
    public void delete(Resource resource){
        if(resource != null){
            SQLiteDatabase db = getWritableDatabase();
            db.delete("resource","_id = ?",new String[]{String.valueOf(resource.id)});
        }
    }

    /**
     * Returns null when no row has this _id; otherwise only the first matching row is read.
     */
    public Resource find(long id){
        SQLiteDatabase db = getReadableDatabase();
        String rawSql = "select * from "+"resource"+" where _id=?";
        Cursor cursor = db.rawQuery(rawSql,new String[]{String.valueOf(id)});
        Resource resource = null;
        if(cursor.moveToFirst()){
            resource = new Resource();
            // The id is taken from the argument rather than the row, since the query already
            // matched on it.
            resource.id = id;
            resource.downLoadSize = cursor.getInt(cursor.getColumnIndex("down_size"));
            resource.totleLength = cursor.getInt(cursor.getColumnIndex("totle_size"));
            resource.fileName = cursor.getString(cursor.getColumnIndex("name"));
            resource.filePath = cursor.getString(cursor.getColumnIndex("path"));
            resource.url = cursor.getString(cursor.getColumnIndex("url"));
        }
        closeCusor(cursor);
        return resource;
    }

    public List<Resource> findAll(){
        SQLiteDatabase db = getReadableDatabase();
        List<Resource> list = new ArrayList<Resource>();
        String sql = "select * from resource";
        Cursor cursor = db.rawQuery(sql,null);
        if (cursor.moveToFirst()){
            do {
                Resource resource = new Resource();
                resource.downLoadSize = cursor.getInt(cursor.getColumnIndex("down_size"));
                // Unlike find, the id here is read from the _id column, as an int, for each row.
                resource.id = cursor.getInt(cursor.getColumnIndex("_id"));
                resource.totleLength = cursor.getInt(cursor.getColumnIndex("totle_size"));
                resource.fileName = cursor.getString(cursor.getColumnIndex("name"));
                resource.filePath = cursor.getString(cursor.getColumnIndex("path"));
                resource.url = cursor.getString(cursor.getColumnIndex("url"));
                list.add(resource);

            }while (cursor.moveToNext());

        }
        closeCusor(cursor);
        return list;
    }

    public void insert(Resource resource){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        if(resource!=null){
            values.put("name",resource.fileName);
            values.put("path",resource.filePath);
            values.put("url",resource.url);
            values.put("totle_size",resource.totleLength);
            // The caller's id is written as _id, so that same value can later be passed to find,
            // update and delete.
            values.put("_id",resource.id);
            values.put("down_size",resource.downLoadSize);
            db.insert("resource",null,values);
        }
    }

    /**
     * Only down_size is written and the row keeps its other columns; resource is read without a
     * null check.
     */
    public void update(Resource resource){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("down_size",resource.downLoadSize);
        db.update("resource",values,"_id=?",new String[]{String.valueOf(resource.id)});

    }


}
