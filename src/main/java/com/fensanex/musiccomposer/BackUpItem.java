/*
 * Holds one undo snapshot. It keeps the collected measures sorted by index and cloned, and the
 * index set that stops BackUp from collecting a measure twice. It also keeps one staff's cloned
 * wedges with that staff's index, and copies of the tuplet counter arrays taken when the item is
 * constructed.
 */
package com.fensanex.musiccomposer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

public class BackUpItem {
	
	ArrayList<Measure> measures = new ArrayList<Measure>();
	
	HashSet<Integer> indexset = new HashSet<Integer>();
	
	LinkedList<Wedge> wedgeslist;
	
	int wedgestaff;
	
	int[] threeTupletCount ;
	int[] fiveTupletCount ;
	
	BackUpItem(Score score){
		threeTupletCount = score.threeTupletCount.clone() ;
		fiveTupletCount = score.fiveTupletCount.clone() ;
	}
	
	/**
	 * Exchange sort by index, for example indices 5, 3, 4 become 3, 4, 5; the list is then
	 * replaced by clones, so later edits to the live measures do not reach it.
	 */
	void reOrderAndClone(){
		int size = measures.size();
		if (size > 1) {
			for (int i = 0; i< size - 1; i ++){
				for (int j = i + 1; j < size; j ++){
					if (measures.get(i).index > measures.get(j).index){
						Measure temp = measures.get(i);
						measures.set(i, measures.get(j));
						measures.set(j, temp);
					}
				}
			}
		}
		
		ArrayList<Measure> newmeasures = new ArrayList<Measure>();
		for (Measure m : measures){
			Measure cloned = (Measure)m.clone();
			newmeasures.add(cloned);
		}
		measures = newmeasures;
	}
	
	LinkedList<Wedge> cloneWedges(Score score){
		
		LinkedList<Wedge> result = new LinkedList<Wedge>();
		
		// Records the staff so that back restores this wedge list to the same slot.
		wedgestaff = score.track >> 1;
		
		if(!score.wedgemanager[wedgestaff].isEmpty()){
			for(Wedge wedge : score.wedgemanager[wedgestaff]){
				Wedge cloned = (Wedge)wedge.clone();
				result.add(cloned);
			}
		}
		
		return result;
	}
}
