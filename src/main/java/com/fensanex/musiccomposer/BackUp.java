/*
 * Keeps an undo stack of score snapshots shared by the whole process through static fields. Each
 * add overload collects a set of measures. It widens that set through slurs and ties, sorts and
 * clones the measures into a BackUpItem, clones the current staff's wedges, pushes the item, and
 * marks the score as changed. back pops the newest item, re-lays out each stored measure, and
 * swaps it into the measure manager in place of the live one. It then re-points wedges and editing
 * references at the restored objects and restores the tuplet counters.
 */
package com.fensanex.musiccomposer;

import java.util.LinkedList;

public class BackUp {
	
	static Tuplet tuplettemp;
	
	/**
	 * Undo stack: add appends at the tail and back takes removeLast, so the most recent snapshot
	 * is restored first.
	 */
	static LinkedList<BackUpItem> list = new LinkedList<BackUpItem>();
	
	static LinkedList<TieLine> slurstemp = new LinkedList<TieLine>();
	
	static LinkedList<TieLine> tiestemp = new LinkedList<TieLine>();
	
	/**
	 * Empties the stack without touching buttons; the Score overload below also shows the back
	 * button as having nothing to undo.
	 */
	static void clear(){
		list.clear();
		JustAdd.clear();
	}
	
	static void clear(Score score){
		list.clear();
		JustAdd.clear();
		score.editactivity.btn_back.setBackgroundResource(R.drawable.btn_pressed);
	}
	
	static void add(Score score) {
		
		BackUpItem backUpItem = new BackUpItem(score);
		fillSet(score,backUpItem,score.editingmeasure);
		
		backUpItem.reOrderAndClone();
		
		backUpItem.wedgeslist = backUpItem.cloneWedges(score);
		
		list.add(backUpItem);
		// The temporary slur and tie lists are emptied on every add, after the snapshot is pushed.
		slurstemp.clear();
		tiestemp.clear();
		// A normal back button background signals that undo is available; the save button and
		// IsNeedSave likewise mark unsaved changes.
		score.editactivity.btn_back.setBackgroundResource(R.drawable.btn_bg_normal);
		EditActivity.IsNeedSave = true;
		score.editactivity.btn_save_scoreview.setBackgroundResource(R.drawable.btn_bg_normal);
	}
	
	static void add(Score score,Measure m) {
		
		BackUpItem backUpItem = new BackUpItem(score);
		fillSet(score,backUpItem,m);
		
		backUpItem.reOrderAndClone();
		
		backUpItem.wedgeslist = backUpItem.cloneWedges(score);
		
		list.add(backUpItem);
		slurstemp.clear();
		tiestemp.clear();
		score.editactivity.btn_back.setBackgroundResource(R.drawable.btn_bg_normal);
		EditActivity.IsNeedSave = true;
		score.editactivity.btn_save_scoreview.setBackgroundResource(R.drawable.btn_bg_normal);
	}
	
	static void add(Score score,Measure m1, Measure m2) {
		
		BackUpItem backUpItem = new BackUpItem(score);
		fillSet(score,backUpItem,m1);
		fillSet(score,backUpItem,m2);
		
		backUpItem.reOrderAndClone();
		
		backUpItem.wedgeslist = backUpItem.cloneWedges(score);
		
		list.add(backUpItem);
		slurstemp.clear();
		tiestemp.clear();
		score.editactivity.btn_back.setBackgroundResource(R.drawable.btn_bg_normal);
		EditActivity.IsNeedSave = true;
		score.editactivity.btn_save_scoreview.setBackgroundResource(R.drawable.btn_bg_normal);
	}
	
	/**
	 * Saves every measure whose index lies from m1.index to m2.index inclusive, plus whatever they
	 * link to; if m1.index is greater than m2.index the loop collects nothing.
	 */
	static void add(Score score, Measure m1, Measure m2, boolean isTie) {
		
		int startindex = m1.index;
		int endindex = m2.index;
		
		BackUpItem backUpItem = new BackUpItem(score);
		
		for (int i = startindex; i <= endindex; i++){
			fillSet(score,backUpItem,score.measuremanager.get(i));
		}
		
		backUpItem.reOrderAndClone();
		
		backUpItem.wedgeslist = backUpItem.cloneWedges(score);

		list.add(backUpItem);
		slurstemp.clear();
		tiestemp.clear();
		score.editactivity.btn_back.setBackgroundResource(R.drawable.btn_bg_normal);
		EditActivity.IsNeedSave = true;
		score.editactivity.btn_save_scoreview.setBackgroundResource(R.drawable.btn_bg_normal);
	}
	
	// Adds the measure and, recursively, every measure linked to it by slurs or ties
	private static void fillSet(Score score,BackUpItem backUpItem,Measure m){
		
		// HashSet.add returns false for an index already collected, which ends the recursion when
		// slurs or ties point back, such as A linked to B and B linked to A.
		if (backUpItem.indexset.add(m.index)){
			backUpItem.measures.add(m);
			
			for (int t = 0; t < score.totaltrack; t ++){
				for (BaseNote note : m.sv[t]) {
					Note othernote;
					if(note.getSlurs() != null && !note.getSlurs().isEmpty()){
						for (TieLine slur : note.getSlurs()){
							// A slur has two endpoint notes; the other end is whichever one is not
							// this note, and its measure is collected too.
							if (slur.notes[0] == note) {
								othernote = slur.notes[1];
							}
							else{
								othernote = slur.notes[0];
							}
							
							fillSet(score,backUpItem, othernote.measure);
						}
					}
					if(note.getTies() != null){
						TieLine[] ties = note.getTies();
						// Each of the two tie slots may be null, for example when a note is tied
						// only on one side, so each is checked separately.
						if (ties[0] != null){
							if (ties[0].notes[0] == note) {
								othernote = ties[0].notes[1];
							}
							else{
								othernote = ties[0].notes[0];
							}
							
							fillSet(score,backUpItem, othernote.measure);
						}
						if (ties[1] != null){
							if (ties[1].notes[0] == note) {
								othernote = ties[1].notes[1];
							}
							else{
								othernote = ties[1].notes[0];
							}
							
							fillSet(score,backUpItem, othernote.measure);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns false and changes nothing when the stack is empty.
	 */
	static boolean back(Score score) {
		
		if (!list.isEmpty()) {
			BackUpItem backUpItem = list.removeLast();
			score.bui = backUpItem;
			
			for (Measure m : backUpItem.measures){
				// The stored measure is re-laid out before insertion, so its widths reflect the
				// current layout before being compared with the live measure.
				m.updateXStaff(-1);
				m.resizeMeasure();
				m.updateXAll();
				
				// The score-view total holds the live width, so the change is measured from it.
				m.width_scoreview = score.measuremanager.get(m.index).width_scoreview;
				m.resizeMeasureScoreView();
				
				// set returns the live measure being replaced, which is kept only to compute the
				// width change.
				Measure m1 = score.measuremanager.set(m.index, m);
				
				// Example: a live width of 100 replaced by a restored width of 80 lowers the staff
				// total by 20; track >> 1 is the same staff index that cloneWedges stores, so
				// tracks 2 and 3 both give 1.
				score.totalwidth_onestaff[score.track>>1] += m.width_onestaff[score.track>>1] - m1.width_onestaff[score.track>>1] ;
				
				// These references still point at the replaced objects, so they are rebound by
				// index.
				if (score.editingmeasure!=null&&score.editingmeasure.index==m.index)
					score.editingmeasure = m;
				if (score.measuretobeEnd!=null&&score.measuretobeEnd.index==m.index)
					score.measuretobeEnd = m;
			}
			// Only the staff recorded in the snapshot gets its wedge list replaced.
			score.wedgemanager[backUpItem.wedgestaff] = backUpItem.wedgeslist;
			for(LinkedList<Wedge> list : score.wedgemanager){
				for(Wedge wedge : list){
					// Wedges in every staff hold measure references, so each is re-fetched by
					// index so that none keeps pointing at a replaced measure.
					wedge.measures[0] = score.measuremanager.get(wedge.measures[0].index);
					wedge.measures[1] = score.measuremanager.get(wedge.measures[1].index);
				}
			}
			
			// These are the copies taken with the snapshot.
			score.threeTupletCount = backUpItem.threeTupletCount;
			score.fiveTupletCount = backUpItem.fiveTupletCount;
			
			// Once the last snapshot is used, the back button shows that undo is exhausted.
			if (list.isEmpty()){
				score.editactivity.btn_back.setBackgroundResource(R.drawable.btn_pressed);
			}
			JustAdd.clear();
			return true;
		}
		else{
			return false;
		}
	}

}
