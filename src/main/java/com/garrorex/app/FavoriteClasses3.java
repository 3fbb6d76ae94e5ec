/*
 * Keeps the user's favorite classes as a list of FavoriteClass2. An entry with empty ClassHours
 * stands for the whole class, and one with a day and hours stands for a single time slot. Lookups
 * and removals scan in order and act on the first match. Because writeReplace serializes it as
 * FavoriteClasses, a stored copy reads back as FavoriteClasses and must pass through from to
 * become this type again.
 */
package com.garrorex.app;

import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FavoriteClasses3 implements Serializable {

	private static final long serialVersionUID = 3;  
	
	/**
	 * The list passed to the second constructor and the one returned by list() are this same
	 * object, so changes through either affect this collection.
	 */
	private ArrayList<FavoriteClass2> _favorites = new ArrayList<FavoriteClass2>();
		
	public FavoriteClasses3()
	{
	}

	public FavoriteClasses3(ArrayList<FavoriteClass2> favorites)
	{
		_favorites = favorites;
	}

	/**
	 * Reads the stored "FavoriteClasses" file, which the older screens keep as FavoriteClasses:
	 * their entries become favorites not tied to a time slot, keeping their names. Null stays null.
	 */
	public static FavoriteClasses3 from(Object stored)
	{
		if (!(stored instanceof FavoriteClasses)) return (FavoriteClasses3) stored;
		FavoriteClasses3 result = new FavoriteClasses3();
		for (FavoriteClass c : ((FavoriteClasses) stored).list())
		{
			// Converted plain entries also get ModifiedDate 0.
			FavoriteClass2 c2 = c instanceof FavoriteClass2 ? (FavoriteClass2) c : new FavoriteClass2(c.ClubId, c.ClassId, 0);
			c2.ClassName = c.ClassName; c2.ClubName = c.ClubName;
			result._favorites.add(c2);
		}
		return result;
	}

	/**
	 * Saved as the older FavoriteClasses, holding these entries, so the older screens read it too.
	 */
	private Object writeReplace()
	{
		return new FavoriteClasses(new ArrayList<FavoriteClass>(_favorites));
	}
	
	public void add(FavoriteClass2 favorite)
	{
		Log.d("krg1", "FavoriteClasses3.add + " + favorite.ClassId + ", " + favorite.ClubId + ", " + favorite.ClassHours + ", " + favorite.ClassDay);
		_favorites.add(favorite);
	}
	
	public void clear()
	{
		_favorites.clear();
	}
	
	public boolean containsId(String aClubId, String aClassId)
	{
		for (int i = 0; i < _favorites.size(); i++)
		{
			// Matches only entries without a time slot; a timed entry for the same club and class
			// is not counted.
			if (_favorites.get(i).ClubId.equals(aClubId) && _favorites.get(i).ClassId.equals(aClassId) && _favorites.get(i).ClassHours.equals(""))
			{           	    
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns false for every input; time is not looked at.
	 */
	public boolean containsId(String aClubId, String aClassId, long time)
	{		
		return false;
	}
	
    public boolean containsId(String aClubId, String aClassId, String aClassDateTime)
    {
    	// The constructor parses the text into ClassDay and ClassHours. If no pattern fits, they
    	// stay 0 and empty, so the lookup then finds the untimed favorite.
    	FavoriteClass2 fc2 = new FavoriteClass2(aClubId, aClassId, aClassDateTime);
    	int index = indexOf(fc2.ClubId, fc2.ClassId, fc2.ClassDay, fc2.ClassHours);
    	if (index >= 0) return true;
    	return false;
    }
    
    
	public boolean containsId(String aClubId, String aClassId, int aClassDay, String aClassHours)
	{
		return indexOf(aClubId, aClassId, aClassDay, aClassHours) >= 0;
	}

	public int indexOf(String aClubId, String aClassId, int aClassDay, String aClassHours)
	{
		for (int i = 0; i < _favorites.size(); i++)
		{
			FavoriteClass2 cls = _favorites.get(i);
			// All four fields must match exactly, and ClassHours is compared as text, so
			// "19:00:00.000" and "19:00" differ.
			if (cls.ClubId.equals(aClubId) && cls.ClassId.equals(aClassId) && cls.ClassDay == aClassDay && cls.ClassHours.equals(aClassHours))
			{           	    
				return i;
			}
		}
		return -1;
	}
	
	public FavoriteClass2 get(int index)
	{
		return _favorites.get(index);
	}
	
	public ArrayList<FavoriteClass2> list()
	{
		return _favorites;
	}

	/**
	 * Quotes each ClassId and joins them with commas: ids A and B give 'A','B', and an empty list
	 * gives an empty string.
	 */
	public String listForSql()
	{
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < _favorites.size(); i++)
		{
			result.append("'" + _favorites.get(i).ClassId + "'");
			if (i < _favorites.size() - 1)
				result.append(",");
		}
		return result.toString();
	}
	
	public void remove(int index)
	{
		_favorites.remove(index);
	}

	public void removeFavorite(String aClubId, String aClassId)
	{
		for (int i = 0; i < _favorites.size(); i++)
		{
			// Removes only the first untimed match; timed entries for the class stay.
			if (_favorites.get(i).ClubId.equals(aClubId) && _favorites.get(i).ClassId.equals(aClassId) && _favorites.get(i).ClassHours.equals(""))
			{           	    
				_favorites.remove(i);
				break;
			}
		}
	}
	
	public void removeFavorite(String aClubId, String aClassId, String aClassDateTime)
	{
	    // Find Start Time and Day
	    try
	    {
			// Expects a day name and time in the EEEE HH:mma pattern; text that does not parse
			// removes nothing.
			SimpleDateFormat df = new SimpleDateFormat("EEEE HH:mma");
			Date dtmp = df.parse(aClassDateTime);
			Calendar cal = Calendar.getInstance();
			cal.setTime(dtmp);
			
			SimpleDateFormat dsf = new SimpleDateFormat("HH:mm:ss.sss");
			
			// The hours are reformatted into the stored HH:mm:ss.sss text so indexOf can compare
			// them as strings.
			int index = indexOf(aClubId, aClassId, cal.get(Calendar.DAY_OF_WEEK), dsf.format(dtmp));
			if (index >= 0)
				_favorites.remove(index);
			
	    }
	    catch (Exception Ex)
	    {
	    }
	}		
	
	public void removeFavorite(String aClubId, String aClassId, int aClassDay, String aClassHours)
	{
		int index = indexOf(aClubId, aClassId, aClassDay, aClassHours);
		if (index >= 0)
			_favorites.remove(index);
	}		
	
	public void set(int index, FavoriteClass2 favorite)
	{
		_favorites.set(index, favorite);
	}
	
	public int size()
	{
		return _favorites.size();
	}	
}
