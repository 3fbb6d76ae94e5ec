/*
 * Keeps the user's favorite clubs as a list of FavoriteClub2 keyed by ClubId, with lookups that
 * return the first match and a sort by club name. writeReplace serializes it as the older
 * FavoriteClubs, so a stored copy reads back as FavoriteClubs and must pass through from to become
 * this type again.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FavoriteClubs2 implements Serializable {

	private static final long serialVersionUID = 2;  
	
	/**
	 * Shared with the list given to the second constructor and returned by list(), not a copy.
	 */
	private ArrayList<FavoriteClub2> _favorites = new ArrayList<FavoriteClub2>();
	
	private class CompareClubName implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			FavoriteClub2 b1 = (FavoriteClub2) o1;
			FavoriteClub2 b2 = (FavoriteClub2) o2;
			// String.compareTo orders by character code, so uppercase names sort before lowercase
			// ones.
			return b1.ClubName.compareTo(b2.ClubName);
		}

	}
	
	public FavoriteClubs2()
	{
	}

	public FavoriteClubs2(ArrayList<FavoriteClub2> favorites)
	{
		_favorites = favorites;
	}

	/**
	 * Reads the stored "FavoriteClubs" file, which the older screens keep as FavoriteClubs. Null
	 * stays null.
	 */
	public static FavoriteClubs2 from(Object stored)
	{
		if (!(stored instanceof FavoriteClubs)) return (FavoriteClubs2) stored;
		FavoriteClubs2 result = new FavoriteClubs2();
		for (FavoriteClub c : ((FavoriteClubs) stored).list())
		{
			// A plain FavoriteClub is rebuilt from its ClubId. Name, phone and hours are then
			// copied onto each entry, including those that were already FavoriteClub2.
			FavoriteClub2 c2 = c instanceof FavoriteClub2 ? (FavoriteClub2) c : new FavoriteClub2(c.ClubId);
			c2.ClubName = c.ClubName; c2.ClubPhone = c.ClubPhone; c2.ClubHours = c.ClubHours;
			result._favorites.add(c2);
		}
		return result;
	}

	/**
	 * Saved as the older FavoriteClubs, holding these entries, so the older screens read it too.
	 */
	private Object writeReplace()
	{
		return new FavoriteClubs(new ArrayList<FavoriteClub>(_favorites));
	}
	
	public void add(FavoriteClub2 favorite)
	{
		_favorites.add(favorite);
	}
	
	public void clear()
	{
		_favorites.clear();
	}
	
	public boolean containsId(String aId)
	{
		for (int i = 0; i < _favorites.size(); i++)
		{
			if (_favorites.get(i).ClubId.equals(aId))
			{           	    
				return true;
			}
		}
		return false;
	}
	
	public int indexOf(String aId)
	{
		for (int i = 0; i < _favorites.size(); i++)
		{
			if (_favorites.get(i).ClubId.equals(aId))
			{           	    
				return i;
			}
		}
		return -1;
	}
	
	public FavoriteClub2 get(int index)
	{
		return _favorites.get(index);
	}
	
	
	public ArrayList<FavoriteClub2> list()
	{
		return _favorites;
	}
	
	public void remove(int index)
	{
		_favorites.remove(index);
	}

	/**
	 * Removes only the first entry with this ClubId; add does not reject duplicates, so others may
	 * remain.
	 */
	public void removeFavorite(String aId)
	{
		for (int i = 0; i < _favorites.size(); i++)
		{
			if (_favorites.get(i).ClubId.equals(aId))
			{           	    
				_favorites.remove(i);
				break;
			}
		}
	}
	
	public void set(int index, FavoriteClub2 favorite)
	{
		_favorites.set(index, favorite);
	}
	
	public int size()
	{
		return _favorites.size();
	}	
	
	public void SortByName()
	{
		// Sorts the shared list in place, so indexes obtained earlier from indexOf no longer hold.
		Collections.sort(_favorites, new CompareClubName());
	}

}
