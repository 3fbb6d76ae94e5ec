/*
 * Keeps a serializable, ordered list of favorite clubs matched by club id. It supports adding,
 * lookup and removal by id or index, and an in-place sort by club name. The constructor argument
 * and the list that list() returns are the stored list itself, so outside edits change these
 * favorites directly.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FavoriteClubs implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<FavoriteClub> _favorites = new ArrayList<FavoriteClub>();

	public FavoriteClubs() {
  	}

	public FavoriteClubs(ArrayList<FavoriteClub> Favorites) {
		_favorites = Favorites;
	}

	public void add(FavoriteClub item) {
		_favorites.add(item);
	}

	public void clear() {
		_favorites.clear();
	}

	public boolean containsId(String clubId) {
		for(int i=0;i<_favorites.size();i++){
			if(_favorites.get(i).ClubId.equals(clubId))
				return true;
		}
		return false;
	}

	public FavoriteClub get(int index) {
		return _favorites.get(index);
	}

	public ArrayList<FavoriteClub> list() {
		return _favorites;
	}

	public void remove(int index) {
		_favorites.remove(index);
	}
	
	/**
	 * Removes only the first entry with that id and returns; add allows duplicates, so any later
	 * ones stay.
	 */
	public void removeFavorite(String clubId) {
		for(int i=0;i<_favorites.size();i++){
			if(_favorites.get(i).ClubId.equals(clubId)) {
				_favorites.remove(i);
				return;	
			}
		}
	}
	

	public void set(int index, FavoriteClub item) {
		_favorites.set(index,item);
	}

	public int size() {
		return _favorites.size();
	}

	public void SortByName() {
		Collections.sort(_favorites, new CompareClubName());
	} 
	
	private class CompareClubName implements Comparator { 
		@Override 
		public int compare(Object lhs, Object rhs) { 
			return ((FavoriteClub) lhs).ClubName.compareTo(((FavoriteClub) rhs).ClubName); 
		} 
	} 
}
