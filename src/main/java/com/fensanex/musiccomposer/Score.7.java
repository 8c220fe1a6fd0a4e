package com.fensanex.musiccomposer;

import android.view.GestureDetector;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.ListIterator;

public class Score implements GestureDetector.OnGestureListener{
	int track;
	float last_x;
	Measure editingmeasure;
	ArrayList<Measure> measuremanager;
	byte addone_selected;
	Measure selected_start;
	Measure selected_stop;
	BaseNote note;
	boolean iscannotadddot;
	byte[] key;
	boolean isalignnote;
	boolean hasnote;
	BaseNote notetoaddsharpflat;

	EditActivity editactivity;
	float aimstartx;

	/**
	 * Applies the add-on chosen in addone_selected. With isalignnote set, codes 1 to 7 change the
	 * note at the measure's iterator. Otherwise 8 adds a slur, 9 adds ties and 10 builds a tuplet
	 * over the drag from aimstartx to last_x.
	 */
	void addaddone(){
		if(isalignnote){
			// The iterator must sit just before the chord base, since the later next() calls in
			// this case take the chord members that follow it.
			BaseNote chordbasenote = editingmeasure.iterator.next();
			switch (addone_selected) {
			case 1: //dot
				if(!iscannotadddot){
					BackUp.add(this);
					ArrayList<BaseNote> justadd = new ArrayList<BaseNote>();
					chordbasenote.setDot((byte) 1);
					justadd.add(chordbasenote);
					// Runs getChordCount() times. A chord base reports its number of members and a
					// member reports -1, so a base with count 2 moves the iterator over two more
					// notes and leaves it after the chord.
					for(byte i = chordbasenote.getChordCount() ;i-- > 0;){
						BaseNote notetemp = editingmeasure.iterator.next();
						notetemp.setDot(chordbasenote.getDot());
						justadd.add(notetemp);
					}
					JustAdd.add(justadd,2);
					editingmeasure.setStartBeat(track);
					// track >> 1 halves the track, so tracks 2 and 3 both pass 1.
					editingmeasure.updateXStaff(track >> 1);
					editingmeasure.resizeMeasure();
				}
				break;
			case 2://double dot
				if(!iscannotadddot){
					BackUp.add(this);

					ArrayList<BaseNote> justadd = new ArrayList<BaseNote>();
					chordbasenote.setDot((byte) 2);
					justadd.add(chordbasenote);
					for(byte i = chordbasenote.getChordCount() ;i-- > 0;){
						BaseNote notetemp = editingmeasure.iterator.next();
						notetemp.setDot(chordbasenote.getDot());
						justadd.add(notetemp);
					}
					JustAdd.add(justadd,2);
					editingmeasure.setStartBeat(track);
					editingmeasure.updateXStaff(track >> 1);
					editingmeasure.resizeMeasure();
				}
				break;
			case 3://sharp
				if(notetoaddsharpflat != null){
					if(hasnote){
						if(notetoaddsharpflat.getAlter() != 1){
							BackUp.add(this);
							notetoaddsharpflat.setAlter((byte) 1);

							// c counts every previous() call, starting with the one below that
							// steps back over the note just returned. The loop after the search
							// then calls next() exactly c times to put the cursor back where it
							// was on entry. If the two counts drift apart, the forward scan below
							// starts from the wrong note.
							int c = 1;
							boolean hasFindSame = false;
							editingmeasure.iterator.previous();
							while(editingmeasure.iterator.hasPrevious()){
								BaseNote notetemp = editingmeasure.iterator.previous();
								c++;
								// The nearest earlier note of the same step and octave decides. If
								// it already carries this alter, the sharp is implied and
								// accidental 0 hides it; otherwise accidental 1 shows it.
								if(notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp.getStep() == notetoaddsharpflat.getStep()){
									hasFindSame = true;
									if(notetemp.getAlter() == 1){
										notetoaddsharpflat.setAccidental((byte) 0);
									}else{
										notetoaddsharpflat.setAccidental((byte) 1);
									}
									break;
								}
							}
							// With no earlier note of the same pitch, key[step] decides instead,
							// so key needs an entry for every step a note can have.
							if(!hasFindSame){
								if(key[notetoaddsharpflat.getStep()] == 1){
									notetoaddsharpflat.setAccidental((byte) 0);
								}else{
									notetoaddsharpflat.setAccidental((byte) 1);
								}
							}
							for(;c-->0;){
								editingmeasure.iterator.next();
							}
							JustAdd.add(notetoaddsharpflat,3);
							if(notetoaddsharpflat.getAccidental() == 0){
								setChordsHasSharpOrFlat(notetoaddsharpflat,false);
							}else{
								setChordsHasSharpOrFlat(notetoaddsharpflat,true);
							}
							// This scans later notes of the same pitch. A note with no shown
							// accidental inherits the new alter, and a shown sharp that is now
							// redundant is hidden. Any other shown accidental ends the scan,
							// because it sets the pitch again from there on.
							for(;editingmeasure.iterator.hasNext();){
								BaseNote notetemp = editingmeasure.iterator.next();
								if(notetemp.getStep() == notetoaddsharpflat.getStep() && notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp != notetoaddsharpflat){
									if(notetemp.getAccidental() == 0){
										notetemp.setAlter((byte) 1);
									}else if(notetemp.getAccidental() == 1){
										notetemp.setAccidental((byte)0);
										setChordsHasSharpOrFlat(notetemp,false);
									}else{
										break;
									}
								}
							}
							editingmeasure.updateXStaff(track >> 1);
							editingmeasure.resizeMeasure();
						}
					}
					// Cleared whether or not anything changed, so a selected note takes only one
					// accidental edit.
					notetoaddsharpflat = null;
				}
				break;
			case 4://flat
				if(notetoaddsharpflat != null){
					if(hasnote){
						// Same steps as the sharp case, with alter -1 and accidental code 2. A
						// note that already has the alter is left alone and no backup is taken.
						if(notetoaddsharpflat.getAlter() != -1){
							BackUp.add(this);
							notetoaddsharpflat.setAlter((byte) -1);

							int c = 1;
							boolean hasFindSame = false;
							editingmeasure.iterator.previous();
							while(editingmeasure.iterator.hasPrevious()){
								BaseNote notetemp = editingmeasure.iterator.previous();
								c++;
								if(notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp.getStep() == notetoaddsharpflat.getStep()){
									hasFindSame = true;
									if(notetemp.getAlter() == -1){
										notetoaddsharpflat.setAccidental((byte) 0);
									}else{
										notetoaddsharpflat.setAccidental((byte) 2);
									}
									break;
								}
							}
							if(!hasFindSame){
								if(key[notetoaddsharpflat.getStep()] == -1){
									notetoaddsharpflat.setAccidental((byte) 0);
								}else{
									notetoaddsharpflat.setAccidental((byte) 2);
								}
							}
							for(;c-->0;){
								editingmeasure.iterator.next();
							}
							JustAdd.add(notetoaddsharpflat,3);
							if(notetoaddsharpflat.getAccidental() == 0){
								setChordsHasSharpOrFlat(notetoaddsharpflat,false);
							}else{
								setChordsHasSharpOrFlat(notetoaddsharpflat,true);
							}
							for(;editingmeasure.iterator.hasNext();){
								BaseNote notetemp = editingmeasure.iterator.next();
								if(notetemp.getStep() == notetoaddsharpflat.getStep() && notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp != notetoaddsharpflat){
									if(notetemp.getAccidental() == 0){
										notetemp.setAlter((byte) -1);
									}else if(notetemp.getAccidental() == 2){
										notetemp.setAccidental((byte)0);
										setChordsHasSharpOrFlat(notetemp,false);
									}else{
										break;
									}
								}
							}
							editingmeasure.updateXStaff(track >> 1);
							editingmeasure.resizeMeasure();
						}
					}
					notetoaddsharpflat = null;
				}
				break;
			case 5://natural
				if(notetoaddsharpflat != null){
					if(hasnote){
						// Same steps with alter 0 and accidental code 3.
						if(notetoaddsharpflat.getAlter() != 0){
							BackUp.add(this);
							notetoaddsharpflat.setAlter((byte) 0);

							int c = 1;
							boolean hasFindSame = false;
							editingmeasure.iterator.previous();
							while(editingmeasure.iterator.hasPrevious()){
								BaseNote notetemp = editingmeasure.iterator.previous();
								c++;
								if(notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp.getStep() == notetoaddsharpflat.getStep()){
									hasFindSame = true;
									if(notetemp.getAlter() == 0){
										notetoaddsharpflat.setAccidental((byte) 0);
									}else{
										notetoaddsharpflat.setAccidental((byte) 3);
									}
									break;
								}
							}
							if(!hasFindSame){
								if(key[notetoaddsharpflat.getStep()] == 0){
									notetoaddsharpflat.setAccidental((byte) 0);
								}else{
									notetoaddsharpflat.setAccidental((byte) 3);
								}
							}
							for(;c-->0;){
								editingmeasure.iterator.next();
							}
							JustAdd.add(notetoaddsharpflat,3);
							if(notetoaddsharpflat.getAccidental() == 0){
								setChordsHasSharpOrFlat(notetoaddsharpflat,false);
							}else{
								setChordsHasSharpOrFlat(notetoaddsharpflat,true);
							}
							for(;editingmeasure.iterator.hasNext();){
								BaseNote notetemp = editingmeasure.iterator.next();
								if(notetemp.getStep() == notetoaddsharpflat.getStep() && notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp != notetoaddsharpflat){
									if(notetemp.getAccidental() == 0){
										notetemp.setAlter((byte) 0);
									}else if(notetemp.getAccidental() == 3){
										notetemp.setAccidental((byte)0);
										setChordsHasSharpOrFlat(notetemp,false);
									}else{
										break;
									}
								}
							}
							editingmeasure.updateXStaff(track >> 1);
							editingmeasure.resizeMeasure();
						}
					}
					notetoaddsharpflat = null;
				}
				break;
			case 6://double sharp
				if(notetoaddsharpflat != null){
					if(hasnote){
						// Same steps with alter 2 and accidental code 4.
						if(notetoaddsharpflat.getAlter() != 2){
							BackUp.add(this);
							notetoaddsharpflat.setAlter((byte) 2);

							int c = 1;
							boolean hasFindSame = false;
							editingmeasure.iterator.previous();
							while(editingmeasure.iterator.hasPrevious()){
								BaseNote notetemp = editingmeasure.iterator.previous();
								c++;
								if(notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp.getStep() == notetoaddsharpflat.getStep()){
									hasFindSame = true;
									if(notetemp.getAlter() == 2){
										notetoaddsharpflat.setAccidental((byte) 0);
									}else{
										notetoaddsharpflat.setAccidental((byte) 4);
									}
									break;
								}
							}
							if(!hasFindSame){
								if(key[notetoaddsharpflat.getStep()] == 2){
									notetoaddsharpflat.setAccidental((byte) 0);
								}else{
									notetoaddsharpflat.setAccidental((byte) 4);
								}
							}
							for(;c-->0;){
								editingmeasure.iterator.next();
							}
							JustAdd.add(notetoaddsharpflat,3);
							if(notetoaddsharpflat.getAccidental() == 0){
								setChordsHasSharpOrFlat(notetoaddsharpflat,false);
							}else{
								setChordsHasSharpOrFlat(notetoaddsharpflat,true);
							}
							for(;editingmeasure.iterator.hasNext();){
								BaseNote notetemp = editingmeasure.iterator.next();
								if(notetemp.getStep() == notetoaddsharpflat.getStep() && notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp != notetoaddsharpflat){
									if(notetemp.getAccidental() == 0){
										notetemp.setAlter((byte) 2);
									}else if(notetemp.getAccidental() == 4){
										notetemp.setAccidental((byte)0);
										setChordsHasSharpOrFlat(notetemp,false);
									}else{
										break;
									}
								}
							}
							editingmeasure.updateXStaff(track >> 1);
							editingmeasure.resizeMeasure();
						}
					}
					notetoaddsharpflat = null;
				}
				break;
			case 7://double flat
				if(notetoaddsharpflat != null){
					if(hasnote){
						// Same steps with alter -2 and accidental code 5.
						if(notetoaddsharpflat.getAlter() != -2){
							BackUp.add(this);
							notetoaddsharpflat.setAlter((byte) -2);

							int c = 1;
							boolean hasFindSame = false;
							editingmeasure.iterator.previous();
							while(editingmeasure.iterator.hasPrevious()){
								BaseNote notetemp = editingmeasure.iterator.previous();
								c++;
								if(notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp.getStep() == notetoaddsharpflat.getStep()){
									hasFindSame = true;
									if(notetemp.getAlter() == -2){
										notetoaddsharpflat.setAccidental((byte) 0);
									}else{
										notetoaddsharpflat.setAccidental((byte) 5);
									}
									break;
								}
							}
							if(!hasFindSame){
								if(key[notetoaddsharpflat.getStep()] == -2){
									notetoaddsharpflat.setAccidental((byte) 0);
								}else{
									notetoaddsharpflat.setAccidental((byte) 5);
								}
							}
							for(;c-->0;){
								editingmeasure.iterator.next();
							}
							JustAdd.add(notetoaddsharpflat,3);
							if(notetoaddsharpflat.getAccidental() == 0){
								setChordsHasSharpOrFlat(notetoaddsharpflat,false);
							}else{
								setChordsHasSharpOrFlat(notetoaddsharpflat,true);
							}
							for(;editingmeasure.iterator.hasNext();){
								BaseNote notetemp = editingmeasure.iterator.next();
								if(notetemp.getStep() == notetoaddsharpflat.getStep() && notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp != notetoaddsharpflat){
									if(notetemp.getAccidental() == 0){
										notetemp.setAlter((byte) -2);
									}else if(notetemp.getAccidental() == 5){
										notetemp.setAccidental((byte) 0);
										setChordsHasSharpOrFlat(notetemp,false);
									}else{
										break;
									}
								}
							}
							editingmeasure.updateXStaff(track >> 1);
							editingmeasure.resizeMeasure();
						}
					}
					notetoaddsharpflat = null;
				}
				break;
			}

		}else{
			if(addone_selected == 8){//slur
				selected_stop = editingmeasure;
				float startx;
				float endx;
				Note leftnote = null;
				Note rightnote = null;
				Measure startm;
				Measure endm;
				// Within one measure the two ends are ordered by x. last_x is made local by
				// subtracting offsetonestaff, while aimstartx is used as it is. A drag whose ends
				// are equal selects nothing.
				if(selected_start == selected_stop){
					startm = selected_start;
					endm = selected_stop;
					startx = Math.min(aimstartx, last_x - startm.offsetonestaff);
					endx = Math.max(aimstartx, last_x - endm.offsetonestaff);
					if(startx == endx)
						return;
				}else{
					// Across measures the measure index sets the order, and each x stays with the
					// measure it was taken in.
					if(selected_start.index < selected_stop.index){
						startm = selected_start;
						endm = selected_stop;
						startx = aimstartx;
						endx = last_x - endm.offsetonestaff;
					}else{
						startm = selected_stop;
						endm = selected_start;
						startx = last_x - startm.offsetonestaff;
						endx = aimstartx;
					}
				}

				BaseNote note = null;
				ListIterator<BaseNote> it = startm.sv[track].listIterator();
				while(it.hasNext()){
					note = it.next();
					// A note is inside the range when its head centre is at or right of startx.
					// Only types up to 6 are cast to Note; the others are passed over.
					if(startx <= note.x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2){
						if(note.notetype <= 6){
							leftnote = (Note) note;
							break;
						}
					}
				}
				// When the start measure gives nothing, because it is empty or the scan ran off
				// its end, the first Note of the following measures is taken. This search can
				// reach the measure after endm, and such a result fails the order check before the
				// slur is made.
				if(!startm.sv[track].isEmpty() && note == startm.sv[track].getLast() && leftnote == null || startm.sv[track].isEmpty()){
					int measureindex = measuremanager.indexOf(startm);
					int endindex = measuremanager.indexOf(endm);
					int len = measuremanager.size();
					boolean stopmark = true;
					while(stopmark && ++measureindex < len){
						startm = measuremanager.get(measureindex);
						it = startm.sv[track].listIterator();
						while(it.hasNext()){
							note = it.next();
							if(note.notetype <= 6){
								leftnote = (Note) note;
								stopmark = false;
								break;
							}
						}
						if(measureindex > endindex)
							break;
					}
				}

				it = endm.sv[track].listIterator();
				while(it.hasNext()){
					note = it.next();
					// Stops at the first note whose head centre is past endx and steps back over
					// it, so the backward scan begins at the last note inside the range. If no
					// note passes endx, the backward scan begins at the measure's last note.
					if(endx < note.x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2){
						it.previous();
						break;
					}
				}
				while(it.hasPrevious()){
					note = it.previous();
					if(note.notetype <= 6){
						// step back to the base note of the chord
						while(note.getChordCount() == -1){
							note = it.previous();
						}
						rightnote = (Note) note;
						break;
					}
				}
				if(!endm.sv[track].isEmpty() && note == endm.sv[track].getFirst() && rightnote == null || endm.sv[track].isEmpty()){
					int measureindex = measuremanager.indexOf(endm);
					int startindex = measuremanager.indexOf(startm);
					boolean stopmark = true;
					while(stopmark == true && --measureindex >= 0){
						endm = measuremanager.get(measureindex);
						it = endm.sv[track].listIterator();
						// Moves the cursor to the end so the backward scan covers the whole
						// measure.
						while(it.hasNext()){
							note = it.next();
						}
						loop2:while(it.hasPrevious()){
							note = it.previous();
							if(note.notetype <= 6){
								while(note.getChordCount() == -1){
									note = it.previous();
								}
								rightnote = (Note) note;
								stopmark = false;
								break loop2;
							}
						}
						if(measureindex < startindex)
							break;
					}
				}
				// No slur is made when both ends are the same note, either end is missing, or the
				// ends are in reverse order across or within a measure.
				if(!(leftnote == rightnote || leftnote == null || rightnote == null || measuremanager.indexOf(startm) > measuremanager.indexOf(endm)
					|| startm == endm && startm.sv[track].indexOf(leftnote) > endm.sv[track].indexOf(rightnote))){

					TieLine slur = new TieLine((byte) 1, leftnote, rightnote);
					if(leftnote.slurs == null){
						leftnote.slurs = new ArrayList<TieLine>();
					}else{
						// A slur equal to one already on the left note is dropped before any
						// backup is taken.
						for(TieLine slurinlist:leftnote.slurs){
							if(slurinlist.isEqualsto(slur))
								return;
						}
					}
					if(rightnote.slurs == null){
						rightnote.slurs = new ArrayList<TieLine>();
					}
					if(slur.notes[0].measure == slur.notes[1].measure){
						BackUp.add(this,slur.notes[0].measure);
					}else{
						BackUp.add(this,slur.notes[0].measure,slur.notes[1].measure);
					}
					// The id is one more than the largest id on either end. With ids 1 and 3 on
					// the left note and 2 on the right, the new slur gets 4; it is unique only
					// among slurs on these two notes.
					int maxid = 0;
					for(TieLine temp:leftnote.slurs){
						if(temp.id > maxid){
							maxid = temp.id;
						}
					}
					for(TieLine temp:rightnote.slurs){
						if(temp.id > maxid){
							maxid = temp.id;
						}
					}
					slur.id = maxid + 1;
					leftnote.slurs.add(slur);
					rightnote.slurs.add(slur);
					ArrayList<TieLine> justadd = new ArrayList<TieLine>();
					justadd.add(slur);
					JustAdd.add(justadd,4);
				}
			}else if(addone_selected == 9){//tie
				ArrayList<TieLine> justadd = new ArrayList<TieLine>();
				selected_stop = editingmeasure;
				float startx;
				float endx;
				Note leftnote = null;
				Measure startm;
				Measure endm;
				if(selected_start == selected_stop){
					startm = selected_start;
					endm = selected_stop;
					startx = Math.min(aimstartx, last_x - startm.offsetonestaff);
					endx = Math.max(aimstartx, last_x - endm.offsetonestaff);
					if(startx == endx)
						return;
				}else{
					if(selected_start.index < selected_stop.index){
						startm = selected_start;
						endm = selected_stop;
						startx = aimstartx;
						endx = last_x - endm.offsetonestaff;
					}else{
						startm = selected_stop;
						endm = selected_start;
						startx = last_x - startm.offsetonestaff;
						endx = aimstartx;
					}
				}

				// Gives up only when a nonempty start measure ends before startx and no note at
				// the front of a different end measure lies before endx.
				if(startm.sv[track].isEmpty() || !(startx > startm.sv[track].getLast().x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2) || (endm != startm && !endm.sv[track].isEmpty() && !(endx < endm.sv[track].getFirst().x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2))){

					BaseNote note = null;
					// Two alternating buffers: chords[now] collects the current chord and the
					// other holds the previous one. Notes of equal step and octave in the two get
					// tied.
					ArrayList<Note>[] chords = new ArrayList[2];
					chords[0] = new ArrayList<Note>();
					chords[1] = new ArrayList<Note>();
					int now = 0;
					ListIterator<BaseNote> it = startm.sv[track].listIterator();
					while(it.hasNext()){
						note = it.next();
						if(startx <= note.x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2){
							if(note.notetype <= 6){
								leftnote = (Note) note;
								chords[now].add(leftnote);
								break;
							}
						}
					}
					if(!startm.sv[track].isEmpty() && note == startm.sv[track].getLast() && leftnote == null || startm.sv[track].isEmpty()){
						int measureindex = startm.index;
						int len = measuremanager.size();
						boolean stopmark = true;
						while(stopmark && ++measureindex < len){
							startm = measuremanager.get(measureindex);
							it = startm.sv[track].listIterator();
							while(it.hasNext()){
								note = it.next();
								if(note.notetype <= 6){
									leftnote = (Note) note;
									chords[now].add(leftnote);
									stopmark = false;
									break;
								}
							}
							if(measureindex > endm.index)
								break;
						}
					}
					boolean nextmeasure = false;
					boolean isaddedtie = false;
					if(startm == endm){
						// The backup is taken before scanning and removed again if no tie was
						// added, so a drag that ties nothing leaves no undo entry.
						BackUp.add(this);
					}else{
						BackUp.add(this,startm,endm,true);
					}
					int measureindex = startm.index;
					int endindex = endm.index;
					// Walks forward from the left note, moving into the next measure when one runs
					// out, up to endm. It stops at the first note of endm whose head centre passes
					// endx, or at an empty measure.
					while(true){
						if(!it.hasNext()){
							measureindex++;
							nextmeasure = measureindex <= endindex;
							if(!nextmeasure)
								break;
						}
						if(nextmeasure){
							it = measuremanager.get(measureindex).sv[track].listIterator();
							nextmeasure = false;
							if(!it.hasNext())
								break;
						}
						note = it.next();
						if(endx < note.x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 && measureindex == endindex)
							break;
						if(note.notetype <= 6){
							// a chord base starts a new chord; tie to same pitches of the previous chord
							if(note.getChordCount() >= 0){
								now = (now + 1) % 2;
								chords[now].clear();
							}
							// Only the first note of the previous chord with the same pitch is
							// tied, and the loop ends there even when that tie already existed.
							for(Note noteinlast : chords[(now + 1) % 2]){
								if(noteinlast.getStep() == note.getStep() && noteinlast.getOctave() == note.getOctave()){
									TieLine tie = new TieLine((byte) 2, noteinlast, (Note) note);
									boolean iscanaddtie = true;
									if(noteinlast.ties == null){
										noteinlast.ties = new TieLine[2];
									}else{
										for(TieLine tieinarray:noteinlast.ties){
											if(tieinarray != null && tieinarray.isEqualsto(tie)){
												iscanaddtie = false;
												break;
											}
										}
									}
									if(iscanaddtie){
										isaddedtie = true;
										if(((Note) note).ties == null)
											((Note) note).ties = new TieLine[2];
										// ties[0] holds the tie leaving a note and ties[1] the tie
										// arriving. tiedtype goes from 0 to 1 on the left note and
										// from 0 to 2 on the right, and a value of 1 or 2 becomes
										// 3.
										noteinlast.ties[0] = tie;
										if(noteinlast.tiedtype == 0){
											noteinlast.tiedtype = 1;
										}else if(noteinlast.tiedtype <= 2){
											noteinlast.tiedtype = 3;
										}
										((Note) note).ties[1] = tie;
										if(((Note) note).tiedtype == 0){
											((Note) note).tiedtype = 2;
										}else if(((Note) note).tiedtype <= 2){
											((Note) note).tiedtype = 3;
										}
										justadd.add(tie);
									}
									break;
								}
							}
							chords[now].add((Note) note);
						}else{
							// A rest empties both buffers, so no tie crosses it.
							chords[0].clear();
							chords[1].clear();
						}
					}
					if(!isaddedtie){
						BackUp.list.removeLast();
						return;
					}
					JustAdd.add(justadd,4);
					return;
				}

			}else if(addone_selected == 10){//auto tuplet
				selected_stop = editingmeasure;

				// Tuplets are built only inside one measure; a drag across measures just shows a
				// message.
				if(selected_start == selected_stop){
					float startx;
					float endx;
					Measure startm;
					Measure endm;
					startm = selected_start;
					endm = selected_stop;
					startx = Math.min(aimstartx,last_x - startm.offsetonestaff);
					endx = Math.max(aimstartx,last_x - endm.offsetonestaff);
					if(startx == endx)
						return;

					ArrayList<BaseNote> listtemp = new ArrayList<BaseNote>();
					BaseNote firstbase = null;
					BaseNote lastbase = null;
					int chordbase = 0;
					boolean iscanaddtuplet = true;
					float lastbeat = -1;

					if(startm == endm){
						ListIterator<BaseNote> it = startm.sv[track].listIterator();
						while(it.hasNext()){
							BaseNote note = it.next();
							// The selected notes are those whose head centre lies between startx
							// and endx inclusive.
							if(startx <= note.x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2){
								if(note.x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 <= endx){
									if(note.getChordCount() >= 0){
										if(chordbase == 0){
											firstbase = note;
										}
										chordbase++;
										lastbase = note;
									}
									listtemp.add(note);
									// Once a second chord base is counted, a note whose beat
									// differs from the note before it rejects the selection. A
									// note already in a tuplet or dotted rejects it at once.
									if(lastbeat != note.beat && chordbase > 1 || note.getTuplet() != null || note.getDot() > 0){
										iscanaddtuplet = false;
										break;
									}
									lastbeat = note.beat;
								}
							}
						}
						if(iscanaddtuplet){
							// Three or five chords become a tuplet in place. Two or four first get
							// a copy of the first chord appended.
							if(chordbase == 3 || chordbase == 5){
								for(BaseNote notetemp:listtemp){
									// Ornament types 3 and 4 block the tuplet with a message,
									// before any backup is taken.
									if(notetemp.getOrnType() == 3 || notetemp.getOrnType() == 4){
										Toast.makeText(editactivity,R.string.toast_tuplet_addfortremolo,Toast.LENGTH_LONG).show();
										return;
									}
								}
								BackUp.add(this);
								// Each note keeps (n-1)/n of its beat, so three notes of beat 1
								// become 2/3 each, 2 in total.
								float newbeat = firstbase.beat * (chordbase - 1) / chordbase;
								// The measure total falls by one original beat: 3 × 1 becomes 3 ×
								// 2/3, a drop of 1. This relies on the equal beats enforced by the
								// scan.
								firstbase.measure.beatsum[track] -= firstbase.beat;
								Tuplet tuplet = new Tuplet(listtemp);
								for(BaseNote notetemp:listtemp){
									// Tuplet position codes: 1 marks the first chord base, 3 the
									// last, 2 the bases in between and 0 the chord members.
									if(notetemp == firstbase){
										notetemp.setTuplet((byte) 1,tuplet);
									}else if(notetemp == lastbase){
										notetemp.setTuplet((byte) 3,tuplet);
									}else if(notetemp.getChordCount() >= 0){
										notetemp.setTuplet((byte) 2,tuplet);
									}else{
										notetemp.setTuplet((byte) 0,tuplet);
									}
									notetemp.beat = newbeat;
								}
								JustAdd.add(firstbase,6);
								editingmeasure.setStartBeat(track);
								editingmeasure.updateXStaff(track >>1);
								editingmeasure.resizeMeasure();
							}else if(chordbase == 2 || chordbase == 4){
								//auto add a note to fill the tuplet
								for(BaseNote notetemp:listtemp){
									if(notetemp.getOrnType() == 3 || notetemp.getOrnType() == 4){
										Toast.makeText(editactivity,R.string.toast_tuplet_addfortremolo,Toast.LENGTH_LONG).show();
										return;
									}
								}
								BackUp.add(this);
								BaseNote tobeadd;
								// The added note copies the first base's type, staff, voice, track
								// and height, and is a rest when the type is above 6.
								if(firstbase.notetype <= 6){
									tobeadd = new Note(firstbase.measure, firstbase.notetype);
								}else{
									tobeadd = new RestNote(firstbase.measure, firstbase.notetype);
								}
								tobeadd.staff = firstbase.staff;
								tobeadd.voice = firstbase.voice;
								tobeadd.track = firstbase.track;
								tobeadd.setY(firstbase.y_onestaff);
								ListIterator<BaseNote> ittemp = editingmeasure.sv[track].listIterator();
								BaseNote lastinlist = listtemp.get(listtemp.size() - 1);
								// Leaves the cursor just after the last selected note, where the
								// new note goes.
								while(ittemp.hasNext()){
									BaseNote n = ittemp.next();
									if(n == lastinlist)
										break;
								}
								listtemp.add(tobeadd);
								lastbase = tobeadd;
								if(editingmeasure.sv[track].isEmpty() == false && ittemp.hasPrevious()){
									BaseNote previousnote = ittemp.previous();
									tobeadd.x_onestaff = previousnote.x_onestaff + previousnote.rear_offset;
									ittemp.next();
								}else{
									tobeadd.x_onestaff = editingmeasure.firstnoteoffset_onestaff;
								}

								// remove ties that start at the chord before the added note
								loop:if(ittemp.hasPrevious()){
									// Ties leaving the chord before the insert point would now
									// skip the new note, so they are removed at both ends, and an
									// end's array is dropped once both of its slots are empty. The
									// walk covers the members first and ends at the base. Then
									// next() runs count+1 times to restore the cursor, three times
									// for a base with count 2.
									while(ittemp.hasPrevious()){
										BaseNote previousnote = ittemp.previous();
										if(previousnote.getTies() != null && previousnote.getTies()[0] != null){
											previousnote.getTies()[0].notes[1].ties[1] = null;
											if(previousnote.getTies()[0].notes[1].ties[0] == null){
												previousnote.getTies()[0].notes[1].ties = null;
											}
											previousnote.getTies()[0] = null;
											if(previousnote.getTies()[1] == null){
												previousnote.setTies(null);
											}
										}
										if(previousnote.getChordCount() < 0)
											continue;
										else{
											for(int i = previousnote.getChordCount();i>=0;i--){
												ittemp.next();
											}
											break loop;
										}
									}
								}else{
									int index = measuremanager.indexOf(editingmeasure);
									if(index != 0 && !measuremanager.get(index - 1).sv[track].isEmpty()){
										Measure previousmeasure = measuremanager.get(index - 1);
										for(int i = previousmeasure.sv[track].size() - 1;i >= 0;i--){
											BaseNote previousnote = previousmeasure.sv[track].get(i);
											if(previousnote.getTies() != null && previousnote.getTies()[0] != null){
												previousnote.getTies()[0].notes[1].ties[1] = null;
												if(previousnote.getTies()[0].notes[1].ties[0] == null){
													previousnote.getTies()[0].notes[1].ties = null;
												}
												previousnote.getTies()[0] = null;
												if(previousnote.getTies()[1] == null){
													previousnote.setTies(null);
												}
											}

											if(previousnote.getChordCount() < 0)
												continue;
											else
												break;
										}
									}
								}

								// add() inserts before the cursor, so the new note follows the
								// selected chords. Beats are recomputed before setAlterForAutoAdd
								// uses the same cursor.
								ittemp.add(tobeadd);
								editingmeasure.setStartBeat(track);
								setAlterForAutoAdd(ittemp,tobeadd);

								// Adding the new note's beat here and subtracting one beat for the
								// tuplet below leaves the measure total unchanged.
								editingmeasure.beatsum[track] += tobeadd.beat;
								tobeadd.setAddLine();
								editingmeasure.updateXStaff(track >> 1);
								editingmeasure.resizeMeasure();

								//add tuplet
								float newbeat = firstbase.beat * chordbase / (chordbase + 1);

								// chordbase still holds the count before the addition, so
								// chordbase+1 notes share chordbase beats: two notes of beat 1
								// plus the copy become three of 2/3.
								firstbase.measure.beatsum[track] -= firstbase.beat;
								Tuplet tuplet = new Tuplet(listtemp);
								for(BaseNote notetemp:listtemp){
									if(notetemp == firstbase){
										notetemp.setTuplet((byte) 1,tuplet);
									}else if(notetemp == lastbase){
										notetemp.setTuplet((byte) 3,tuplet);
									}else if(notetemp.getChordCount() >= 0){
										notetemp.setTuplet((byte) 2,tuplet);
									}else{
										notetemp.setTuplet((byte) 0,tuplet);
									}
									notetemp.beat = newbeat;
								}
								JustAdd.add(firstbase,6);
								editingmeasure.setStartBeat(track);
								editingmeasure.updateXStaff(track >>1);
								editingmeasure.resizeMeasure();
								Toast.makeText(editactivity,R.string.toast_auto_fill_note_tuplet,Toast.LENGTH_LONG).show();
								return;

							}
						}
					}else{
						ListIterator<BaseNote> it;
						if((!endm.sv[track].isEmpty() && endx < endm.sv[track].getFirst().x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2) || endm.sv[track].isEmpty()){
							it = startm.sv[track].listIterator();
							while(it.hasNext()){
								BaseNote note = it.next();
								if(startx <= note.x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2){
									if(note.getChordCount() >= 0){
										if(chordbase == 0){
											firstbase = note;
										}
										chordbase++;
										lastbase = note;
									}
									listtemp.add(note);

									if(lastbeat != note.beat && chordbase > 1 || note.getTuplet() != null || note.getDot() > 0){
										iscanaddtuplet = false;
										break;
									}
									lastbeat = note.beat;
								}
							}
							if(iscanaddtuplet){
								if(chordbase == 3 || chordbase == 5){
									BackUp.add(this);
									float newbeat = firstbase.beat * (chordbase - 1) / chordbase;
									firstbase.measure.beatsum[track] -= firstbase.beat;
									Tuplet tuplet = new Tuplet(listtemp);
									for(BaseNote notetemp:listtemp){
										if(notetemp == firstbase){
											notetemp.setTuplet((byte) 1,tuplet);
										}else if(notetemp == lastbase){
											notetemp.setTuplet((byte) 3,tuplet);
										}else if(notetemp.getChordCount() >= 0){
											notetemp.setTuplet((byte) 2,tuplet);
										}else{
											notetemp.setTuplet((byte) 0,tuplet);
										}
										notetemp.beat = newbeat;
									}
									JustAdd.add(firstbase,6);
									editingmeasure.setStartBeat(track);
									editingmeasure.updateXStaff(track >>1);
									editingmeasure.resizeMeasure();
								}
							}
						}
						if((!startm.sv[track].isEmpty() && startx > startm.sv[track].getLast().x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2) || startm.sv[track].isEmpty()){
							iscanaddtuplet = true;
							listtemp.clear();
							chordbase = 0;
							lastbeat = -1;

							it = endm.sv[track].listIterator();
							while(it.hasNext()){
								BaseNote note = it.next();
								if(note.x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 <= endx){
									if(note.getChordCount() >= 0){
										if(chordbase == 0){
											firstbase = note;
										}
										chordbase++;
										lastbase = note;
									}
									listtemp.add(note);

									if(lastbeat != note.beat && chordbase > 1 || note.getTuplet() != null || note.getDot() > 0){
										iscanaddtuplet = false;
										break;
									}
									lastbeat = note.beat;
								}
							}
							if(iscanaddtuplet){
								if(chordbase == 3 || chordbase == 5){
									BackUp.add(this);
									float newbeat = firstbase.beat * (chordbase - 1) / chordbase;
									firstbase.measure.beatsum[track] -= firstbase.beat;
									Tuplet tuplet = new Tuplet(listtemp);
									for(BaseNote notetemp:listtemp){
										if(notetemp == firstbase){
											notetemp.setTuplet((byte) 1,tuplet);
										}else if(notetemp == lastbase){
											notetemp.setTuplet((byte) 3,tuplet);
										}else if(notetemp.getChordCount() >= 0){
											notetemp.setTuplet((byte) 2,tuplet);
										}else{
											notetemp.setTuplet((byte) 0,tuplet);
										}
										notetemp.beat = newbeat;
									}
									JustAdd.add(firstbase,6);
									editingmeasure.setStartBeat(track);
									editingmeasure.updateXStaff(track >>1);
									editingmeasure.resizeMeasure();
								}
							}
						}
					}
				}else{
					Toast.makeText(editactivity,R.string.toast_tuplet_spanmeasures,Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
