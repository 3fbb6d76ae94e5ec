package com.garrorex.app;

import com.App;
import com.garrorex.lib.Util;

import java.util.ArrayList;

/**
 * The member's reservation passes, loaded from the device on construction; changes are kept only
 * after Save().
 */
public class ReservationPasses {

	public static final String fileReservationPasses = "ReservationPasses";

	private ArrayList<ReservationPass> _passes;

	@SuppressWarnings("unchecked")
	public ReservationPasses() {
		_passes = (ArrayList<ReservationPass>) new Util().LoadObject(App.AppContext(), fileReservationPasses);
		if (_passes == null) _passes = new ArrayList<ReservationPass>();
	}

	public void Save() {
		new Util().SaveObject(App.AppContext(), fileReservationPasses, _passes);
	}

	public void add(ReservationPass pass) {
		_passes.add(pass);
	}

	public ReservationPass get(int index) {
		return _passes.get(index);
	}

	public int size() {
		return _passes.size();
	}

	public void removeAll() {
		_passes.clear();
	}

	/**
	 * Removes every pass of the type with the given id and saves the list at once.
	 */
	public void remove(int type, int id) {
		for (int i = _passes.size() - 1; i >= 0; i--) {
			if (_passes.get(i).type == type && _passes.get(i).id == id) _passes.remove(i);
		}
		Save();
	}

	/**
	 * Removes every pass of the type with the given reservation id.
	 */
	public void removeReservationId(int type, int reservationId) {
		for (int i = _passes.size() - 1; i >= 0; i--) {
			if (_passes.get(i).type == type && _passes.get(i).reservationId == reservationId) _passes.remove(i);
		}
	}

	/**
	 * The first pass of the type with the given reservation id, or null.
	 */
	public ReservationPass getReservation(int type, int reservationId) {
		for (ReservationPass pass : _passes) {
			if (pass.type == type && pass.reservationId == reservationId) return pass;
		}
		return null;
	}
}
