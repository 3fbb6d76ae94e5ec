/*
 * Serializable holder for the geofence targets that GeofenceLib writes to and reads from its
 * private file. Adding a target replaces any target with the same name and gives an id of 0 the
 * lowest free positive id. Lookups and removals by id or name scan the list in order and act only
 * on the first match.
 */
package com.garrorex.lib;

import java.io.Serializable;
import java.util.ArrayList;

public class GeofenceSettings implements Serializable {

    int defaultRadious = 75;
    ArrayList<GeofenceTarget> targets = new ArrayList<>();

    public GeofenceSettings() {

    }

    /**
     * A replacement keeps the incoming target's id exactly as given; only a new target with id 0
     * is assigned one. For example, with ids 1, 2 and 4 in use, a new target gets id 3.
     */
    public void addTarget(GeofenceTarget target) {
        //Check if that named target exists, if so overwrite
        for(int i=0; i<targets.size(); i++) {
            if(targets.get(i).name.equals(target.name)) {
                targets.set(i, target);
                return;
            }
        }
        
        //Check if there is an ID, if not give one
        if(target.id == 0)
            target.id = getNextId();

        targets.add(target);
    }
    public GeofenceTarget getTarget(int id) {
        for(int i=0; i<targets.size(); i++) {
            if(id == targets.get(i).id) {
                return targets.get(i);
            }
        }
        return null;
    }
    public GeofenceTarget getTarget(String name) {
        for(int i=0; i<targets.size(); i++) {
            if(name.equals(targets.get(i).name)) {
                return targets.get(i);
            }
        }
        return null;
    }
    public ArrayList<GeofenceTarget> getTargets() {
        return targets;
    }
    /**
     * Tries ids upward from 1 and returns the first one no target uses, checking at most 100
     * candidates. For example, with ids {1, 2, 4} the loop rejects 1 and 2 and returns 3.
     */
    public int getNextId() {
        if (targets.size()==0)
            return 1;

        int id = 1;
        int safetyStop = 0;
        while(safetyStop < 100) {

            boolean isUsed = false;
            for (int i = 0; i < targets.size(); i++) {
                if (targets.get(i).id==id) {
                    isUsed = true;
                    break;
                }
            }

            if (isUsed==false && id != 0) {
                return id;
            }
            //try a new id
            id++;
            safetyStop++;
        }

        //no free id found within the limit
        return safetyStop++;
    }
    public void removeTarget(int id) {
        for(int i=0; i<targets.size(); i++) {
            if(id == targets.get(i).id) {
                 targets.remove(i);
                 return;
            }
        }
    }
    public void removeTarget(String name) {
        for(int i=0; i<targets.size(); i++) {
            if(name.equals(targets.get(i).name)) {
                targets.remove(i);
                return;
            }
        }
    }
    /**
     * Matches by id and replaces the first match; the list is unchanged if no target has that id.
     */
    public void updateTarget(GeofenceTarget target) {
        for(int i=0; i<targets.size(); i++) {
            if(target.id == targets.get(i).id) {
                targets.set(i, target);
                return;
            }
        }
    }


    /**
     * A fixed serialVersionUID keeps files written earlier readable after compatible class
     * changes.
     */
    private static final long serialVersionUID = 1L;
}
