package com.fensanex.musiccomposer;
import android.view.GestureDetector;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class Score implements
		GestureDetector.OnGestureListener {

	boolean isneedtracknote = true;
	EditActivity editactivity;
	// data
	int staffcount; // the count of staves
	int totaltrack;
	BaseNote note;
	ArrayList<Measure> measuremanager;
	LinkedList<Wedge> wedgemanager[]; // one list of wedges per staff
	
	float totalwidth_scoreview; // the total width of all the measures in scoreview
	float totalwidth_onestaff[]; // the width in onestaff state, per staff
	
	int othertrack;
	int track;
	float beatInBeam; // default(4/4) = 1
	float beatmax; // 4.0 = default(4/4)
	byte addone_selected;
	boolean isaddone_down;
	boolean ispower_down;
	Measure editingmeasure, selectedmeasure;
	byte beats, beattype;
	byte write_state;
	int threeTupletCount[]; // count of three-note tuplets per staff
	int fiveTupletCount[]; // count of five-note tuplets per staff
	
	boolean isFirstMeasureRepeat = false;
	
	// update the x positions of the notes after writing a note
	void updateXWriting(BaseNote note){
		// Tracks are paired per staff (staff = track >> 1, e.g. tracks 2 and 3 share staff 1).
		// With one of the pair empty, notes are laid out in sequence here. Otherwise the measure
		// relayouts the whole staff.
		if (editingmeasure.sv[othertrack].isEmpty() || editingmeasure.sv[track].isEmpty()) {
			// Precondition: the iterator is just past note, and every chord member (count -1)
			// comes after its base (count > 0). Members take the base's x and do not advance
			// xtemp.
			float xtemp = note.x_onestaff + note.rear_offset;
			BaseNote chordbasenote = null;
			while(editingmeasure.iterator.hasNext()){
				BaseNote notetemp = editingmeasure.iterator.next();
				if (notetemp.getChordCount() > 0) chordbasenote = notetemp;
				else if (notetemp.getChordCount() == -1) {
					notetemp.x_onestaff = chordbasenote.x_onestaff;
					notetemp.setOrnX();
					notetemp.setAddLine();
					continue;
				}
				notetemp.x_onestaff = xtemp;
				notetemp.setOrnX();
				xtemp += notetemp.rear_offset;
				notetemp.setAddLine();
			}
		}
		else editingmeasure.updateXStaff(track >> 1);
		
	}
	// update the x positions of the notes after erasing a note
	void updateXErasing(){
		if (editingmeasure.sv[othertrack].isEmpty() || editingmeasure.sv[track].isEmpty()) {
			// Step back to read the previous note, then forward again so the iterator stays put.
			// Layout restarts right after that note.
			if (editingmeasure.iterator.hasPrevious()){
				BaseNote notetemp = editingmeasure.iterator.previous();
				editingmeasure.iterator.next();
				updateXWriting(notetemp);
			}
			else {
				// Nothing precedes the cursor, so layout starts at the measure's first-note
				// offset.
				float xtemp = editingmeasure.firstnoteoffset_onestaff;
				BaseNote chordbasenote = null;
				while(editingmeasure.iterator.hasNext()){
					BaseNote notetemp = editingmeasure.iterator.next();
					if (notetemp.getChordCount() > 0) chordbasenote = notetemp;
					else if (notetemp.getChordCount() == -1) {
						notetemp.x_onestaff = chordbasenote.x_onestaff;
						notetemp.setOrnX();
						notetemp.setAddLine();
						continue;
					}
					notetemp.x_onestaff = xtemp;
					notetemp.setOrnX();
					xtemp += notetemp.rear_offset;
					notetemp.setAddLine();
				}
			}
		}
		else editingmeasure.updateXStaff(track >> 1);
	}
	
	//calculate the beat in the measure
	void calculateBeatsum(){
		switch(beattype){
		case 2: beatInBeam = 2; break;
		case 4: beatInBeam = 1; break;
		case 8: beatInBeam = 0.5f; break;
		}
		// Float division, e.g. 3/4 gives 3.0 and 6/8 gives 4.0*6/8 = 3.0. For a beattype other
		// than 2, 4 or 8, beatInBeam keeps its old value.
		beatmax = 4.0f * beats / beattype;
	}
	
	// set the stemtoward : the chord
	void setChordStemToward(BaseNote chordbasenote, boolean addwhere){
		// determine the direction of stem
		if (addwhere == false) {
			byte tempcount = chordbasenote.getChordCount();
			BaseNote repeatnote = null;
			while (tempcount-- > 0){
				repeatnote = editingmeasure.iterator.next();
			}
	        // the pitch of chord
			chordbasenote.setChordRear(repeatnote);
			// Chord pitch is the integer mean of the base and rear pitches, e.g. 2 and 7 give 9/2
			// = 4. A mean of 4 or more gives stem toward 1, otherwise 2. The walk back stops on
			// the base, leaving the iterator just before it, as setNoteAlign expects.
			int chordPitch = (chordbasenote.pitch + repeatnote.pitch)/2;
			if(chordPitch>=4) {
				repeatnote.setStemToward((byte) 1);
				while(editingmeasure.iterator.hasPrevious()){
					BaseNote notetemp = editingmeasure.iterator.previous();
					if (notetemp.getChordCount()>=0) break;
					notetemp.setStemToward((byte) 1);
					}
				chordbasenote.setStemToward((byte) 1);
				setNoteAlign(chordbasenote);
	    	}
			else {
				repeatnote.setStemToward((byte) 2);
				while(editingmeasure.iterator.hasPrevious()){
					BaseNote notetemp = editingmeasure.iterator.previous();
					if (notetemp.getChordCount()>=0) break;
					notetemp.setStemToward((byte) 2);
					}
				chordbasenote.setStemToward((byte) 2);
				setNoteAlign(chordbasenote);
				}
			return;
		}
		BaseNote prenextnote = null;
		boolean ischord = false;
		note.setStemToward(chordbasenote.getStemToward());
		
		if (editingmeasure.iterator.hasNext()){
			// True means the following note is a base or single note, not a chord member, so the
			// added note is the chord's new rear. False means the rear is unchanged; the code only
			// steps back to the base and realigns.
			ischord = editingmeasure.iterator.next().getChordCount()>=0;
			if (ischord == false) {
				// step back to the base note of the chord
				while (editingmeasure.iterator.hasPrevious()){
					if (editingmeasure.iterator.previous().getChordCount()>=0) break;
				}
				setNoteAlign(chordbasenote);
				return;
			}
		}
		
		if (ischord == true) {
			// The first previous() returns the following note and the second returns the last note
			// of this chord.
			editingmeasure.iterator.previous();
			prenextnote = editingmeasure.iterator.previous();
		}
		else prenextnote = note;
		
		chordbasenote.setChordRear(prenextnote);
		// the pitch of chord
		int chordPitch = (chordbasenote.pitch + prenextnote.pitch)/2;
		if(chordPitch>=4) {
			prenextnote.setStemToward((byte) 1);
			while(editingmeasure.iterator.hasPrevious()){
				BaseNote notetemp = editingmeasure.iterator.previous();
				if (notetemp.getChordCount()>=0) break;
				notetemp.setStemToward((byte) 1);
				}
			chordbasenote.setStemToward((byte) 1);
			setNoteAlign(chordbasenote);
    	}
		else {
			prenextnote.setStemToward((byte) 2);
			while(editingmeasure.iterator.hasPrevious()){
				BaseNote notetemp = editingmeasure.iterator.previous();
				if (notetemp.getChordCount()>=0) break;
				notetemp.setStemToward((byte) 2);
				}
			chordbasenote.setStemToward((byte) 2);
			setNoteAlign(chordbasenote);
			} // end of determine the direction of stem
	}
	
	// set the stemtoward of the chord after erasing a note
	void setChordStemTowardInErasing(BaseNote chordbasenote, boolean erasewhere){
		// determine the direction of stem
		if (erasewhere == false) {
			byte tempcount = chordbasenote.getChordCount();
			// Starting at the base, a chord count of 0 leaves repeatnote == chordbasenote, which
			// means the base is now alone.
			BaseNote repeatnote = chordbasenote;
			while (tempcount-- > 0){
				repeatnote = editingmeasure.iterator.next();
			}
			
			chordbasenote.setChordRear(repeatnote);
			if(chordbasenote == repeatnote) {
				// only one note is left in the chord
				repeatnote.setY(repeatnote.y_onestaff);
				chordbasenote.setChordRear(null);
			}
			else {
				int chordPitch = (chordbasenote.pitch + repeatnote.pitch)/2;
				if(chordPitch>=4) {
					repeatnote.setStemToward((byte) 1);
					while(editingmeasure.iterator.hasPrevious()){
						BaseNote notetemp = editingmeasure.iterator.previous();
						if (notetemp.getChordCount()>=0) break;
						notetemp.setStemToward((byte) 1);
						}
					chordbasenote.setStemToward((byte) 1);
		    	}
				else {
					repeatnote.setStemToward((byte) 2);
					while(editingmeasure.iterator.hasPrevious()){
						BaseNote notetemp = editingmeasure.iterator.previous();
						if (notetemp.getChordCount()>=0) break;
						notetemp.setStemToward((byte) 2);
						}
					chordbasenote.setStemToward((byte) 2);
	    		}
			}
			setNoteAlign(chordbasenote);
			return;
		}
		boolean ischord = false;
		if (editingmeasure.iterator.hasNext()){
			ischord = editingmeasure.iterator.next().getChordCount()>=0;
			if (ischord == false) {
				// step back to the base note of the chord
				while (editingmeasure.iterator.hasPrevious()){
					if (editingmeasure.iterator.previous().getChordCount()>=0) break;
				}
				setNoteAlign(chordbasenote);
				return;
			}
		}
		
		BaseNote prenextnote = null;
		if (ischord == true) {
			editingmeasure.iterator.previous();
			prenextnote = editingmeasure.iterator.previous();
		}
		else prenextnote = editingmeasure.iterator.previous();
		
		chordbasenote.setChordRear(prenextnote);
		
		if(chordbasenote == prenextnote) {
			chordbasenote.setChordRear(null);
			chordbasenote.setY(chordbasenote.y_onestaff);
		}
		else {
		// the pitch of chord
			int chordPitch = (chordbasenote.pitch + prenextnote.pitch)/2;
			if(chordPitch>=4) {
				prenextnote.setStemToward((byte) 1);
				while(editingmeasure.iterator.hasPrevious()){
					BaseNote notetemp = editingmeasure.iterator.previous();
					if (notetemp.getChordCount()>=0) break;
					notetemp.setStemToward((byte) 1);
					}
				chordbasenote.setStemToward((byte) 1);
			}
			else {
				prenextnote.setStemToward((byte) 2);
				while(editingmeasure.iterator.hasPrevious()){
					BaseNote notetemp = editingmeasure.iterator.previous();
					if (notetemp.getChordCount()>=0) break;
					notetemp.setStemToward((byte) 2);
					}
				chordbasenote.setStemToward((byte) 2);
			} 
		} // end of determine the direction of stem
		setNoteAlign(chordbasenote);
	}
	
	// align the notes of a chord horizontally, depending on the stem direction
	void setNoteAlign(BaseNote chordbasenote){
		chordbasenote.setIsWide(false);
		if (chordbasenote.getStemToward() == 1) {
			chordbasenote.setAlignX(true);
			BaseNote buttom = null;
			if (editingmeasure.iterator.hasNext()) buttom = editingmeasure.iterator.next();
			byte chordcount = chordbasenote.getChordCount();
			while (chordcount-- >0){
				BaseNote top = editingmeasure.iterator.next();
				top.setAlignX(true);
				if (setNoteAlignXWhenStemUp(buttom, top)) chordbasenote.setIsWide(true);
				buttom = top;
				}
		}
		else if (chordbasenote.getStemToward() == 2) {
			// Advance past the base and every member, then pair notes from the top down.
			if (editingmeasure.iterator.hasNext()) editingmeasure.iterator.next();
			byte chordcount = chordbasenote.getChordCount();
			while (chordcount-- >0){
				editingmeasure.iterator.next();
			}

			chordcount = chordbasenote.getChordCount();
			BaseNote top = editingmeasure.iterator.previous();
			top.setAlignX(true);
			while (chordcount-- >0){
				BaseNote buttom = editingmeasure.iterator.previous();
				buttom.setAlignX(true);
				if (setNoteAlignXWhenStemDown(buttom, top)) chordbasenote.setIsWide(true);
				top = buttom;
				}
		}
	}
	
	/**
	 * chords holds the base at index 0 and its members after it. The rear is at index
	 * getChordCount(), so the list must hold count + 1 notes. It is cleared on return for reuse.
	 */
	void setChordsLoadFromFile(ArrayList<BaseNote> chords){
		if (chords.isEmpty()==false) {
			byte toward;
			BaseNote chordbasenote = chords.get(0);
            BaseNote chordrear = chords.get(chordbasenote.getChordCount());
            chordbasenote.setChordRear(chordrear);
            if ((chordbasenote.pitch+chordrear.pitch)/2 >= 4) toward = 1;
            else toward = 2;
            chordbasenote.setStemTowardLoadFromFile(toward);
            chordrear.setStemTowardLoadFromFile(toward);
            if (chordbasenote.getStemToward() == 1) {
            	// Adjacent pairs are compared from the bottom up for toward 1 and from the top
            	// down for toward 2. Any pair a second apart marks the chord wide.
            	for(int i = 0; i < chordbasenote.getChordCount(); i++){
    				chords.get(i).setStemTowardLoadFromFile((byte) 1);
    				if (setNoteAlignXWhenStemUp(chords.get(i), chords.get(i+1))) chordbasenote.setIsWide(true); 
    			}
        	}
            else if (chordbasenote.getStemToward() == 2) {
            	for(int i = chordbasenote.getChordCount(); i >0; i--){
    				chords.get(i).setStemTowardLoadFromFile((byte) 2);
    				if (setNoteAlignXWhenStemDown(chords.get(i-1), chords.get(i))) chordbasenote.setIsWide(true); 
    			}
            }
            chords.clear();
          
        } 
	}
	
	boolean setNoteAlignXWhenStemUp(BaseNote buttom, BaseNote top){
		boolean alignX = false;
		// Only notes one pitch step apart, e.g. 3 and 4, are moved to the side opposite the lower
		// note. Other pairs keep their alignX.
		if (top.pitch - buttom.pitch == -1 || top.pitch - buttom.pitch == 1) { // need to change the left <- -> right
			if (buttom.getAlignX() == true) { // go on the left
				top.setAlignX(false);
			}
			else { // go on the right
				top.setAlignX(true);	
			
				}
			alignX = true; // there is wide note
		}
		return alignX;
	}
	
	boolean setNoteAlignXWhenStemDown(BaseNote buttom, BaseNote top){
		boolean alignX = false;
		// Same rule as the stem-up case, but the lower note is moved relative to the upper one.
		if (top.pitch - buttom.pitch == -1 || top.pitch - buttom.pitch == 1) { // twowide
			if (top.getAlignX() == true) { // left
				buttom.setAlignX(false);
			}
			else { // right
				buttom.setAlignX(true);
			}
			alignX = true; // there is wide note
		}
		return alignX;
	}
	
	void isneedTrackNote(){
		// Tracking is turned off only in write_state 0, and only while add-one is down with a
		// selection of 8 or more, or while power is down.
		if ((isaddone_down == true && addone_selected >= 8) || ispower_down == true) {
            if (write_state == 0) isneedtracknote = false;
            else isneedtracknote = true;
        }
		else isneedtracknote = true;
	}
	
	// recalculate the wedge positions for SV mode
	void changingToSV(){
		for (int i = 0; i< staffcount; i++) {
			Iterator<Wedge> wedge_SV = wedgemanager[i].iterator(); 
			while (wedge_SV.hasNext()) {
				Wedge w = wedge_SV.next() ;
				w.calculateXYtoSV();
				}
			}
	}
	
	
	boolean removeRearEmptyMeasure(){
		boolean isremoved = false;
		
		// judge the rear of the score is empty
		
		while (measuremanager.size() > 5){
			Measure measure = measuremanager.get(measuremanager.size() - 1);
			boolean tobedelete = true;
			for (int i = 0; i<totaltrack; i++){
				if (measure.sv[i].isEmpty() == false) {
					tobedelete = false;
					break;
				}
			}
			if ( tobedelete == false) {
				if (measure.barline == 0) measure.barline = 3;
				break;
			}
			
			// then remove the measure
			measure = measuremanager.remove(measuremanager.size() - 1);
			// adjust the x and y
			totalwidth_onestaff[track >> 1] -= measure.width_onestaff[track >> 1];
			totalwidth_scoreview -= measure.width_scoreview;
			isremoved = true;
			
			// remove the wedges which end in the removed measure
			for (int i = 0; i< staffcount; i++){
				// Only wedges at the tail of each list are checked. Removal stops at the first one
				// ending elsewhere.
				while (wedgemanager[i].isEmpty() == false && wedgemanager[i].getLast().measures[1] == measure) {
		    		wedgemanager[i].removeLast();
		    	}
			}
		}
		
		// add the barline to the new list of measuremanager
		Measure measure = measuremanager.get(measuremanager.size() - 1);
		if (measure.barline == 0) measure.barline = 3;
		
		return isremoved;
	}
	
	//remove measure
	void removeMeasure(Measure measure) {
		// to adjust the barline after removing the measure
		boolean is_measurefirst = false;
		// Both checks must run before the removal, while the measure still has its index. The size
		// guard ensures a measure remains for get(0) below.
		if (measuremanager.size() >= 2){
			if ( measuremanager.get(measuremanager.size() - 1) == measure) {
				Measure m = measuremanager.get(measuremanager.size() - 2);
				if (m.barline == 0) m.barline = 3;
			}
			if ( measuremanager.get(0) == measure)
				is_measurefirst = true;
		}
		// then, remove the measure
		measuremanager.remove(measure);
		selectedmeasure = null;
		// adjust the first measure
		if (is_measurefirst == true) {
			isFirstMeasureRepeat = false;
			measuremanager.get(0).init(false);
			measuremanager.get(0).onEditStart();
			measuremanager.get(0).onEditEnd(false);
		}
		if (measuremanager.isEmpty() == true) {
			Measure newmeasure = new Measure(this);
			measuremanager.add(newmeasure);
			newmeasure.init(false);
			newmeasure.barline = 3;
			isFirstMeasureRepeat = false;
		}
		
		// remove wedge which includes this same measure
		for (int i = 0; i< staffcount; i++){
			for (Iterator<Wedge> itw = wedgemanager[i].iterator(); itw.hasNext(); ){
				Wedge wedge = itw.next();
				if (wedge.measures[0] == measure || wedge.measures[1] == measure) itw.remove();
			}
		}
		
		// update the slurs, ties and tuplet counts which link this measure
		for (int i = 0; i< totaltrack; i++) {
			Tuplet tuplet = null;
			// For each note in the removed measure, partner links in other measures are cleared,
			// and a ties array becomes null once both ends are null.
			for (Iterator<BaseNote> it = measure.sv[i].iterator(); it.hasNext(); ){
				BaseNote note = it.next();

				// remove slur and tie which used this note
				if (note.notetype >= 1 && note.notetype <= 6){
					if (((Note) note).slurs != null) {
						if (((Note) note).slurs.isEmpty() == false){
							for (TieLine slur : ((Note) note).slurs){
								if (slur.notes[0] == note) {
									if (slur.notes[1].measure != measure) slur.notes[1].slurs.remove(slur);
								}
								else if (slur.notes[0].measure != measure) slur.notes[0].slurs.remove(slur);
							}
						}
					}
					
					if (((Note) note).ties != null) {
						if (((Note) note).ties[0] != null) {
							Note othernote = ((Note) note).ties[0].notes[1];
							if (othernote.measure != measure) {
								othernote.ties[1] = null;
								if (othernote.ties[0] == null) othernote.ties = null;
							}
						}
						if (((Note) note).ties[1] != null) {
							Note othernote = ((Note) note).ties[1].notes[0];
							if (othernote.measure != measure) {
								othernote.ties[0] = null;
								if (othernote.ties[1] == null) othernote.ties = null;
							}
						}
					}
					
				}
				
				if (note.getTuplet() != null) { // the note is in the range of tuplet
					// Counts drop once per tuplet, assuming a tuplet's notes are consecutive in
					// the track.
					if (note.getTuplet() != tuplet) { // find the next tuplet
						if (note.getTuplet().tupletcount == 3) threeTupletCount[i >> 1] --;
						else if (note.getTuplet().tupletcount == 5) fiveTupletCount[i >> 1] --;
						tuplet = note.getTuplet();
					}
				}
			}
		}
		
		// update measure index
		int size = measuremanager.size();
		// Indices must be renumbered after every removal or insertion.
		for (int i = 0; i<size; i++)
			measuremanager.get(i).index = i;
		
		// isNeedSave = true
		EditActivity.IsNeedSave = true;
		editactivity.btn_save_scoreview.setBackgroundResource(R.drawable.btn_bg_normal);
	}
	
	//insert an empty measure before the selected measure
	void insertMeasure(){
		int indexselected = measuremanager.indexOf(selectedmeasure);
		if (indexselected != -1) {
			Measure newmeasure = new Measure(this);
			// if the selected measure is the first measure, it is no longer the first one
			if (indexselected == 0) {
				selectedmeasure.isfirst = false;
			}
			else {
				// move the repeat barline of the earlier measure to the new measure
				Measure earlier = measuremanager.get(indexselected - 1);
				// A barline of 1 moves to the new measure. A barline of 4 leaves 2 on the earlier
				// measure and puts 1 on the new one.
				if (earlier.barline == 1){
					earlier.barline = 0;
					earlier.resizeOffset();
					newmeasure.barline = 1;
				}
				else if (earlier.barline == 4){
					earlier.barline = 2;
					earlier.resizeOffset();
					newmeasure.barline = 1;
				}
			}
			// adjust the ties
			for (int i = 0; i< totaltrack; i++) {
				// remove the ties which link the selected measure with the earlier measure
				int count = 0; // the count of chords or single notes checked so far
				for (Iterator<BaseNote> it = selectedmeasure.sv[i].iterator(); it.hasNext(); ){
					BaseNote note = it.next();
					if (note.getChordCount() >= 0){
						count ++;
						// Only the first chord or single note can carry a tie from the earlier
						// measure. The new empty measure will separate them, so that tie is cut on
						// both ends.
						if (count > 1) break;
					}
					
					if (note.notetype >= 1 && note.notetype <= 6){

						if (((Note) note).ties != null) 
							if (((Note) note).ties[1] != null) {
								Note othernote = ((Note) note).ties[1].notes[0];
								othernote.ties[0] = null;
								if (othernote.ties[1] == null) othernote.ties = null;
								((Note) note).ties[1] = null;
								if (((Note) note).ties[0] == null) ((Note) note).ties = null;
						}
						
					}
				}
			}
			// insert the new measure before the selected one
			measuremanager.add(indexselected, newmeasure);
			
			newmeasure.init(false);
			newmeasure.resizeOffset();
			selectedmeasure.resizeOffset(); // the selected measure
			selectedmeasure = null;
			// update the index of each measure
			int size = measuremanager.size();
			for (int i = 0; i<size; i++)
				 measuremanager.get(i).index = i;
			// isNeedSave = true
			 
			EditActivity.IsNeedSave = true;
			editactivity.btn_save_scoreview.setBackgroundResource(R.drawable.btn_bg_normal);
		}
		else{
			// Shown when no measure is selected or the selection is not in the score.
			Toast.makeText(editactivity, R.string.toast_invalid_action,
					Toast.LENGTH_LONG).show();
		}
	}
	
}
