/*
 * Serializable cache of photo records keyed by EmployeeId, capped at 40 entries. add inserts or
 * replaces a record and, once past the cap, evicts the least recently accessed one, returning its
 * id so the caller can drop the matching file. getUpdateList first deletes records and photo files
 * unused for deleteUnusedTime, then returns the positions of records due for refresh. add,
 * getUpdateList and getEmployee are synchronized; the other accessors are not.
 */
package com.garrorex.app;

import com.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class CachedPhotos implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<CachedPhoto> _photos;

    private final int MAX = 40;

    /**
     * 604800000 ms is seven days and 86400000 ms is one day, so records with DummyPhoto set are
     * retried after the shorter span.
     */
    public long expirationTime = 604800000L;
    public long dummyImageRetryTime = 86400000L;
    public long deleteUnusedTime = 604800000L;

    /**
     * Serialized with the list, so once it is set and saved, later loads skip the restamping in
     * add.
     */
    private boolean upgraded = false;

    public CachedPhotos()
    {
        super();
        _photos = new ArrayList<CachedPhoto>();
    }
    public synchronized int add(CachedPhoto value)
    {
        // On the first add for this object, every existing record gets DateAdded and LastAccessed
        // set to now, so no entry looks expired or unused right away.
        if(!upgraded)
        {
            long dateNow = Calendar.getInstance().getTimeInMillis();
            for(int i=0;i<_photos.size();i++)
            {
                _photos.get(i).DateAdded = dateNow;
                _photos.get(i).LastAccessed = dateNow;
            }
            upgraded = true;
        }

        if(!containsId(value.EmployeeId))
            _photos.add(value);
        else
            replace(value);

        // Eviction picks the smallest LastAccessed below the current time, and index 0 when none
        // is older; a return of 0 means nothing was evicted.
        if(_photos.size() > MAX)
        {
            int index = 0;
            long oldestDate = Calendar.getInstance().getTimeInMillis();
            for(int i=0;i<_photos.size();i++)
            {
                if(_photos.get(i).LastAccessed < oldestDate)
                {
                    oldestDate = _photos.get(i).LastAccessed;
                    index = i;
                }
            }
            int id = _photos.get(index).EmployeeId;
            _photos.remove(index);

            return id;
        }

        return 0;
    }
    /**
     * The replacement is appended, so the record moves to the end and later entries shift down by
     * one.
     */
    public void replace(CachedPhoto photoInfo)
    {
        for(int i=0;i<_photos.size();i++)
        {
            if(_photos.get(i).EmployeeId == photoInfo.EmployeeId)
            {
                _photos.remove(i);
                _photos.add(photoInfo);
                break;
            }
        }
    }
    /**
     * Runs two passes with different cutoffs: records unused longer than deleteUnusedTime lose
     * their photo file and their entry, then the remaining records whose DateAdded is older than
     * expirationTime, or dummy records older than dummyImageRetryTime, are reported by position.
     */
    public synchronized ArrayList<Integer> getUpdateList()
    {
        ArrayList<Integer> updateList = new ArrayList<Integer>();
        for(int i=0;i<_photos.size();i++)
        {
            if(_photos.get(i).LastAccessed < (Calendar.getInstance().getTimeInMillis() - deleteUnusedTime))
            {
                updateList.add(i);
            }
        }
        AppUtil util = new AppUtil();
        if(updateList.size() > 0)
        {
            // Removing from the last stored index down keeps the earlier stored positions valid
            // while entries disappear.
            for(int i=updateList.size()-1;i>=0;i--)
            {
                int index = updateList.get(i);
                util.DeleteEmployeePhoto(App.AppContext(), _photos.get(index).EmployeeId);
                _photos.remove(index);
            }
        }

        updateList.clear();

        // Positions refer to the list after the removals; with entries A, B and C where B was
        // unused, C is reported as 1, and positions hold only until the list changes again.
        for(int i=0;i<_photos.size();i++)
        {
            if(_photos.get(i).DateAdded < (Calendar.getInstance().getTimeInMillis() - expirationTime) ||
                    (_photos.get(i).DummyPhoto && _photos.get(i).DateAdded < (Calendar.getInstance().getTimeInMillis() - dummyImageRetryTime))
                    )
            {
                updateList.add(i);
            }
        }
        return updateList;
    }
    public void clear()
    {
        _photos.clear();
    }
    public boolean containsId(int id)
    {
        for (int i = 0; i < _photos.size(); i++) {
            if(_photos.get(i).EmployeeId == id)
            {
                return true;
            }
        }
        return false;
    }
    public CachedPhoto get(int index)
    {
        return _photos.get(index);
    }
    public synchronized CachedPhoto getEmployee(int employeeId)
    {
            for(int i=0;i<_photos.size();i++)
            {
                if(_photos.get(i).EmployeeId == employeeId)
                    return _photos.get(i);
            }
            return null;
    }
    /**
     * Returns the internal list itself, so changes made through it change the cache.
     */
    public ArrayList<CachedPhoto> list() {
        return _photos;
    }
    public void remove(int index)
    {
        _photos.remove(index);
    }
    public void set(int index, CachedPhoto photo)
    {
        _photos.set(index, photo);
    }
    public int size()
    {
        return _photos.size();
    }

}
