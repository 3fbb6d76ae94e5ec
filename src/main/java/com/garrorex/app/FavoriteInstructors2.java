/*
 * Keeps the user's favorite instructors as a list of FavoriteInstructor2 matched by the integer
 * InstructorId. add does not reject duplicates, and lookups and removal act on the first match
 * only.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;

public class FavoriteInstructors2 implements Serializable {

	private static final long serialVersionUID = 2;  
	
	/**
	 * Shared with the list given to the second constructor and returned by list(), not a copy.
	 */
	private ArrayList<FavoriteInstructor2> _favorites = new ArrayList<FavoriteInstructor2>();
	
	public FavoriteInstructors2()
	{
	}

	public FavoriteInstructors2(ArrayList<FavoriteInstructor2> favorites)
	{
		_favorites = favorites;
	}
	
	public void add(FavoriteInstructor2 favorite)
	{
		_favorites.add(favorite);
	}

	public void add(int instructorId)
	{
		_favorites.add(new FavoriteInstructor2(instructorId));
	}
	
	public void clear()
	{
		_favorites.clear();
	}
	
	public boolean containsId(int id)
	{
		for (int i = 0; i < _favorites.size(); i++)
		{
			if (_favorites.get(i).InstructorId == id)
			{           	    
				return true;
			}
		}
		return false;
	}
	
	public int indexOf(int id)
	{
		for (int i = 0; i < _favorites.size(); i++)
		{
			if (_favorites.get(i).InstructorId == id)
			{           	    
				return i;
			}
		}
		return -1;
	}
	
	public FavoriteInstructor2 get(int index)
	{
		return _favorites.get(index);
	}
	
	public ArrayList<FavoriteInstructor2> list()
	{
		return _favorites;
	}

	/**
	 * Each numeric id is quoted as text: ids 7 and 12 give '7','12', and an empty list gives an
	 * empty string.
	 */
	public String listForSql()
	{
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < _favorites.size(); i++)
		{
			result.append("'" + _favorites.get(i).InstructorId + "'");
			if (i < _favorites.size() - 1)
				result.append(",");
		}
		return result.toString();
	}
	
	public void remove(int index)
	{
		_favorites.remove(index);
	}

	/**
	 * Removes only the first entry with this id, so a duplicate added earlier stays.
	 */
	public void removeFavorite(int id)
	{
		for (int i = 0; i < _favorites.size(); i++)
		{
			if (_favorites.get(i).InstructorId == id)
			{           	    
				_favorites.remove(i);
				break;
			}
		}
	}
	
	public void set(int index, FavoriteInstructor2 favorite)
	{
		_favorites.set(index, favorite);
	}
	
	public int size()
	{
		return _favorites.size();
	}	
}
