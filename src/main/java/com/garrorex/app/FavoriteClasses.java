/*
 * Keeps a serializable, ordered list of favorite classes identified by the club id and class id
 * pair. It offers lookup and removal by that pair or by index, and an in-place sort by class name.
 * The list-taking constructor keeps the caller's list, and list() returns that same list, so edits
 * on either side show in both.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FavoriteClasses implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<FavoriteClass> _favorites = new ArrayList<FavoriteClass>();

	public FavoriteClasses() {
  	}

	public FavoriteClasses(ArrayList<FavoriteClass> Favorites) {
		_favorites = Favorites;
	}

	public void add(FavoriteClass item) {
		_favorites.add(item);
	}

	public void clear() {
		_favorites.clear();
	}

	public boolean containsId(String clubid, String classId) {
		for(int i=0;i<_favorites.size();i++){
			if(_favorites.get(i).ClubId.equals(clubid) && _favorites.get(i).ClassId.equals(classId))
				return true;
		}
		return false;
	}

	public FavoriteClass get(int index) {
		return _favorites.get(index);
	}

	public ArrayList<FavoriteClass> list() {
		return _favorites;
	}

	public void remove(int index) {
		_favorites.remove(index);
	}
	
	/**
	 * Removes only the first entry whose ids both match, then stops; add does not check for
	 * duplicates, so later copies remain.
	 */
	public void removeFavorite(String clubid, String classId) {
		for(int i=0;i<_favorites.size();i++){
			if(_favorites.get(i).ClubId.equals(clubid) && _favorites.get(i).ClassId.equals(classId)) {
				_favorites.remove(i);
				return;	
			}
		}
	}
	

	public void set(int index, FavoriteClass item) {
		_favorites.set(index,item);
	}

	public int size() {
		return _favorites.size();
	}

	public void SortByClassName() {
		Collections.sort(_favorites, new CompareClassName());
	} 
	
	private class CompareClassName implements Comparator { 
		@Override 
		public int compare(Object lhs, Object rhs) { 
			// Plain String.compareTo is case-sensitive, so "Zumba" sorts before "aqua".
			return ((FavoriteClass) lhs).ClassName.compareTo(((FavoriteClass) rhs).ClassName); 
		} 
	} 
}
