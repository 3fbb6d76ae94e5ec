/*
 * Keeps a serializable, ordered list of favorite instructors matched by instructor id. Entries can
 * be added from an object or from an id and name pair, looked up or removed by id or index, and
 * sorted in place by name. The constructor argument and the list that list() returns share the
 * stored list rather than copying it.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FavoriteInstructors implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<FavoriteInstructor> _favorites = new ArrayList<FavoriteInstructor>();

	public FavoriteInstructors() {
  	}

	public FavoriteInstructors(ArrayList<FavoriteInstructor> Favorites) {
		_favorites = Favorites;
	}
	
	public void add(FavoriteInstructor item) {
		_favorites.add(item);
	}

	/**
	 * Does not call containsId first, so calling it twice with the same id stores two entries, and
	 * removeFavorite then drops only the first.
	 */
	public void add(String instructorId, String instructorName) {
		_favorites.add(new FavoriteInstructor(instructorId, instructorName));
	}
	
	public void clear() {
		_favorites.clear();
	}

	public boolean containsId(String instructorId) {
		for(int i=0;i<_favorites.size();i++){
			if(_favorites.get(i).InstructorId.equals(instructorId))
				return true;
		}
		return false;
	}

	public FavoriteInstructor get(int index) {
		return _favorites.get(index);
	}

	public ArrayList<FavoriteInstructor> list() {
		return _favorites;
	}

	public void remove(int index) {
		_favorites.remove(index);
	}
	
	public void removeFavorite(String instructorId) {
		for(int i=0;i<_favorites.size();i++){
			if(_favorites.get(i).InstructorId.equals(instructorId)) {
				_favorites.remove(i);
				return;	
			}
		}
	}

	public void set(int index, FavoriteInstructor item) {
		_favorites.set(index,item);
	}

	public int size() {
		return _favorites.size();
	}

	public void SortByName() {
		Collections.sort(_favorites, new CompareInstructorName());
	} 
	
	private class CompareInstructorName implements Comparator { 
		@Override 
		public int compare(Object lhs, Object rhs) { 
			// Case-sensitive String.compareTo puts uppercase first, so "Zoe" sorts ahead of "amy".
			return ((FavoriteInstructor) lhs).InstructorName.compareTo(((FavoriteInstructor) rhs).InstructorName); 
		} 
	} 
}
