package com.fensanex.musiccomposer;

import android.view.GestureDetector;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.ListIterator;

    /**
     * Editing state for a score. addNote and eraseNote act through editingmeasure.iterator on the
     * current track.
     */
    public class Score  implements GestureDetector.OnGestureListener{
	Measure editingmeasure;
	int track;
	int pitchtemp;
	float standardline_y_onestaff;
	float halfblankbtwline_onestaff;
	float beatmax;
	byte[] key;
	ArrayList<Measure> measuremanager;
	boolean ischangingnote;
	boolean isalignnote;
	boolean isfull;
	boolean hasnote;
	boolean isdifferentfromchordbase;
	BaseNote note;

	EditActivity editactivity;


			/**
			 * Places note at the touched place and returns it, or null when refused. With
			 * isalignnote the cursor must stand right before the touched note. Otherwise note is
			 * inserted at the cursor unless isfull. Each accepted edit first pushes a BackUp
			 * snapshot.
			 */
			BaseNote addNote(){
                // Pitch index to staff y: pitchtemp 3 adds 2 * halfblankbtwline_onestaff to
                // standardline_y_onestaff.
                note.setY(standardline_y_onestaff+(pitchtemp-1)*halfblankbtwline_onestaff);
				if(isalignnote){	//the touched place already holds a note: change it or add to its chord

					// The cursor stands right before the touched note; after next(), set() or
					// remove() acts on it.
					BaseNote distinctnote = editingmeasure.iterator.next();

					if(note.y_onestaff < distinctnote.y_onestaff){	//align note has a smaller y than the chord base note

						// Allowed only if the measure still fits. With beatsum 3, beatmax 4, old
						// beat 1 and new beat 2, 2 - 1 + 3 = 4 is accepted.
						if(ischangingnote &&( note.beat - distinctnote.beat + editingmeasure.beatsum[track]) <= beatmax ){	//when changing note
							BackUp.add(this);

							note.x_onestaff = distinctnote.x_onestaff;
							if(distinctnote.getTuplet() != null){
								Toast.makeText(editactivity, R.string.toast_tuplet_changenote, Toast.LENGTH_LONG).show();
								// Drops the snapshot taken above so a refused change leaves no
								// undo entry.
								BackUp.list.removeLast();
								return null;
							}

							editingmeasure.iterator.set(note);
							JustAdd.add(note, 1);
							editingmeasure.setStartBeat(track);

							copySlurs(distinctnote, note);

							setAlter();

							BaseNote[] notesforplay = {note};
							playNotes(notesforplay);

							// E.g. beatsum 3 with an old beat of 1 replaced by a beat of 2 gives
							// 4.
							editingmeasure.beatsum[track] += note.beat - distinctnote.beat;	//When changing, erase first, then add, and resize measure
							note.setAddLine();
							// track>>1 pairs tracks: tracks 2 and 3 both give index 1.
							editingmeasure.updateXStaff(track>>1);
							editingmeasure.resizeMeasure();

							return note;
						}
						else if(!isdifferentfromchordbase && !hasnote && note.notetype == distinctnote.notetype){	//add the note into the chord
							BackUp.add(this);

							// A chord is stored as a base note whose chord count is the number of
							// followers, then that many followers with chord count -1, in falling
							// y. This loop finds the first follower with a smaller y so the new
							// note goes in before it.
							byte temp = distinctnote.getChordCount();
							for(byte i=0; i<temp; i++){
								BaseNote nextnote = editingmeasure.iterator.next();
								if(note.y_onestaff > nextnote.y_onestaff){
									editingmeasure.iterator.previous();
									break;
								}
							}

							note.x_onestaff = distinctnote.x_onestaff;

							note.setChordCount((byte)-1);
							editingmeasure.iterator.add(note);
							JustAdd.add(note, 1);
							BaseNote[] notesforplay = new BaseNote[temp+2];
							// Rewinds to the base and collects base, old followers and new note.
							// That is temp + 2 entries, e.g. 4 for a base with 2 followers. The
							// cursor is then parked right after the new note, as setAlter
							// requires.
							while( editingmeasure.iterator.previous() != distinctnote){
							}

							for(int i=0; i<temp + 2; i++){
								notesforplay[i] = editingmeasure.iterator.next();
							}

							while( editingmeasure.iterator.previous() != note ){
							}
							editingmeasure.iterator.next();

							if(distinctnote.getTuplet() != null){	//Chord tuplet
								note.setTuplet((byte) 0, distinctnote.getTuplet());

								ListIterator<BaseNote> ittuplet = distinctnote.getTuplet().notes.listIterator();
								while(ittuplet.hasNext()){
									BaseNote noteintuplet = ittuplet.next();
									// && binds tighter than ||: insert before an entry at the same
									// x with a smaller y, or before the first entry at a later x.
									if(note.x_onestaff == noteintuplet.x_onestaff && note.y_onestaff > noteintuplet.y_onestaff || note.x_onestaff < noteintuplet.x_onestaff){	//find the note's position in tuplet according to y_coor
										ittuplet.previous();
										ittuplet.add(note);

										note.beat = distinctnote.beat;
										break;
									}
								}
								// Reached without an insertion only when the loop ran off the end,
								// so the note goes last in the tuplet.
								if(!ittuplet.hasNext()){
									ittuplet.add(note);

									note.beat = distinctnote.beat;
								}
							}
							setAlter();

							playNotes(notesforplay);

							note.setDotInChord(distinctnote.getDot());

							editingmeasure.setStartBeat(track);
							note.setAddLine();
							temp = (byte) (temp + 1);
							distinctnote.setChordCount((byte) (temp));
							setChordStemToward(distinctnote, true);

							return note;
						}
					}
					else if(note.y_onestaff > distinctnote.y_onestaff){	//align note has a larger y than the chord base note, it becomes the new chord base

						if(ischangingnote &&( note.beat - distinctnote.beat + editingmeasure.beatsum[track]) <= beatmax ){	//when changing note
							BackUp.add(this);

							note.x_onestaff = distinctnote.x_onestaff;
							if(distinctnote.getTuplet() != null){
								Toast.makeText(editactivity, R.string.toast_tuplet_changenote, Toast.LENGTH_LONG).show();
								BackUp.list.removeLast();
								return null;
							}

							editingmeasure.iterator.set(note);
							JustAdd.add(note, 1);

							editingmeasure.setStartBeat(track);

							copySlurs(distinctnote, note);

							setAlter();

							BaseNote[] notesforplay = {note};
							playNotes(notesforplay);

							note.setAddLine();
							editingmeasure.beatsum[track] += note.beat - distinctnote.beat;	//When changing, erase first, then add, and resize measure
							editingmeasure.updateXStaff(track>>1);
							editingmeasure.resizeMeasure();

							return note;

						}
						else if(isdifferentfromchordbase || note.notetype != distinctnote.notetype){	//the note does not fit the chord, don't add
							return null;
						}
						if(distinctnote.getOrnType() == 0){

							BackUp.add(this);

							note.setChordCount((byte) (distinctnote.getChordCount() + 1));
							distinctnote.setChordCount((byte) -1);
							note.setIsAccent(distinctnote.getIsAccent());
							note.setIsFermata(distinctnote.getIsFermata());
							distinctnote.setIsAccent(false);
							distinctnote.setIsFermata(false);
							note.x_onestaff = distinctnote.x_onestaff;
							// Steps back over the old base so the new note goes in front of it and
							// takes over as base.
							editingmeasure.iterator.previous();
							editingmeasure.iterator.add(note);
							JustAdd.add(note, 1);
							note.setChordsHasSharpOrFlat(distinctnote.getChordsHasSharpOrFlat());
							distinctnote.setChordsHasSharpOrFlat(false);

							if(distinctnote.getHasGrace() != 0){
								((Note)note).hasGrace = ((Note)distinctnote).hasGrace;
								((Note)note).grace = ((Note)distinctnote).grace;
								((Note)distinctnote).hasGrace = 0;
								((Note)distinctnote).grace = null;
							}

							BaseNote[] notesforplay = new BaseNote[note.getChordCount() + 1];

							// Steps back over the new base so the loop collects it and all its
							// followers.
							editingmeasure.iterator.previous();
							for(int i=0; i<(note.getChordCount() + 1); i++){
								notesforplay[i] = editingmeasure.iterator.next();
							}

							while( editingmeasure.iterator.previous() != note ){
							}
							editingmeasure.iterator.next();

							if(distinctnote.getTuplet() != null){	//Chord tuplet

								note.setTuplet( distinctnote.getIsTuplet(), distinctnote.getTuplet() );
								distinctnote.setTuplet((byte) 0, distinctnote.getTuplet());

								ListIterator<BaseNote> ittuplet = distinctnote.getTuplet().notes.listIterator();
								while(ittuplet.hasNext()){
									BaseNote noteintuplet = ittuplet.next();
									if(note.x_onestaff == noteintuplet.x_onestaff && note.y_onestaff > noteintuplet.y_onestaff ){	//find the note's position in tuplet according to y_coor
										ittuplet.previous();
										ittuplet.add(note);

										note.beat = distinctnote.beat;
										break;
									}
								}
							}

							copySlurs(distinctnote, note);

							setAlter();

							playNotes(notesforplay);

							note.setDotInChord(distinctnote.getDot());

							editingmeasure.setStartBeat(track);
							note.setAddLine();
							setChordStemToward(note, false);

							return note;
						}
						else{	//the chord base note is ornamented, the ornament moves to the new chord base

							BackUp.add(this);

							// y is saved and set again on the wrapped note so the new base keeps
							// the touched pitch.
							float y = note.y_onestaff;

							note.x_onestaff = distinctnote.x_onestaff;

							// Set before wrapping, because the size of the play array below is
							// read from the wrapped note.
							note.setChordCount((byte) (distinctnote.getChordCount() + 1));
							note = new OrnNote((Note)note, distinctnote.getOrnType());
							note.setY(y);
							distinctnote.setChordCount((byte) -1);
							Note newdistinctnote = new Note((OrnNote) distinctnote);
							editingmeasure.iterator.previous();
							editingmeasure.iterator.add(note);
							JustAdd.add(note, 1);

							BaseNote[] notesforplay = new BaseNote[note.getChordCount() + 1];
							editingmeasure.iterator.previous();
							for(int i=0; i<(note.getChordCount() + 1); i++){
								notesforplay[i] = editingmeasure.iterator.next();
							}

							while( editingmeasure.iterator.previous() != note ){
							}
							editingmeasure.iterator.next();

							if(distinctnote.getTuplet() != null){	//Chord tuplet
								note.setTuplet((byte) 0, distinctnote.getTuplet());

								ListIterator<BaseNote> ittuplet = distinctnote.getTuplet().notes.listIterator();
								while( ittuplet.hasNext() ){
									BaseNote noteintuplet = ittuplet.next();
									if(note.x_onestaff == noteintuplet.x_onestaff && note.y_onestaff > noteintuplet.y_onestaff ){	//find the note's position in tuplet according to y_coor
										ittuplet.previous();
										ittuplet.add(note);

										note.beat = distinctnote.beat;
										break;
									}
								}
							}

							// Swaps the old base, right after the cursor, for a plain Note copy.
							// It then steps back so the cursor again sits right after the new
							// base.
							editingmeasure.iterator.next();
							editingmeasure.iterator.set(newdistinctnote);
							editingmeasure.iterator.previous();

							copySlurs(distinctnote, note);

							setAlter();

							playNotes(notesforplay);

							note.setDotInChord(newdistinctnote.getDot());

							editingmeasure.setStartBeat(track);
							note.setAddLine();
							setChordStemToward(note, false);

							return note;

						}
					}
					else{	//when addnote at the same coor

						if(ischangingnote &&( note.beat - distinctnote.beat + editingmeasure.beatsum[track]) <= beatmax ){	//when changing note
							BackUp.add(this);

							note.x_onestaff = distinctnote.x_onestaff;
							if(distinctnote.getTuplet() != null){
								Toast.makeText(editactivity, R.string.toast_tuplet_changenote, Toast.LENGTH_LONG).show();
								BackUp.list.removeLast();
								return null;
							}

							editingmeasure.iterator.set(note);
							JustAdd.add(note, 1);

							editingmeasure.setStartBeat(track);

							copySlurs(distinctnote, note);

							// Steps back over the replaced note. The step >= 0 test below keeps a
							// negative step out of the key index.
							editingmeasure.iterator.previous();
							while(editingmeasure.iterator.hasPrevious()){
								BaseNote notetemp = editingmeasure.iterator.previous();
								if(note.getStep() == notetemp.getStep() && note.getOctave() == notetemp.getOctave()){
									note.setAlter(notetemp.getAlter());
									break;
								}
							}
							if(!editingmeasure.iterator.hasPrevious() && note.getStep() >= 0){
								note.setAlter((byte)key[note.getStep()]);
							}
							while(editingmeasure.iterator.next() != note){
								note.setAddLine();
							}

							editingmeasure.beatsum[track] += note.beat - distinctnote.beat;	//When changing, erase first, then add, and resize measure
							BaseNote[] notesforplay = {note};
							playNotes(notesforplay);

							return note;

						}

					}

				}
				else{
					if(!isfull){
						if(editingmeasure != null && editingmeasure.iterator != null){

							BackUp.add(this);

							BaseNote futurenote = null;
							// E.g. a previous note at x 40 with rear_offset 12 puts the new note
							// at 52.
							if(!editingmeasure.sv[track].isEmpty() && editingmeasure.iterator.hasPrevious() ){	//place the note right after the previous one, or at the start of the measure
								futurenote = editingmeasure.iterator.previous();
								note.x_onestaff = futurenote.x_onestaff + futurenote.rear_offset;
								editingmeasure.iterator.next();
							}else{
								note.x_onestaff = editingmeasure.firstnoteoffset_onestaff;
							}

							BaseNote unfuturenote = null;
							if(editingmeasure.iterator.hasNext()){
								unfuturenote = editingmeasure.iterator.next();
								editingmeasure.iterator.previous();
							}
							// Inserting between two neighbours that both belong to tuplets is
							// refused.
							if(futurenote != null && unfuturenote != null && futurenote.getTuplet() != null && unfuturenote.getTuplet() != null){ //Adding note in two tuplet
								Toast.makeText(editactivity, R.string.toast_tuplet_addnote, Toast.LENGTH_LONG).show();
								BackUp.list.removeLast();
								return null;
							}

							// A note inserted here would sit between the previous note or chord
							// and the note its ties lead to. So every outgoing tie (ties[0]) of
							// that chord is cut at both ends.
							deBetSl: if(editingmeasure.iterator.hasPrevious()){	//remove the ties starting at the previous note or chord
								while(editingmeasure.iterator.hasPrevious()){
									futurenote = editingmeasure.iterator.previous(); 				//futurenote just to store note
									if(futurenote.getTies() != null && futurenote.getTies()[0] != null){
										futurenote.getTies()[0].notes[1].ties[1] = null;	//right tie
										// The tied note loses its incoming tie (ties[1]). Its
										// array is dropped when both slots are empty, and the same
										// holds for this note below.
										if(futurenote.getTies()[0].notes[1].ties[0] == null){	//right tie and left tie both null, which means both notes are delete, intact
											futurenote.getTies()[0].notes[1].ties = null;
										}
										futurenote.getTies()[0] = null;	//single left tie
										if(futurenote.getTies()[1] == null){
											futurenote.setTies(null);
										}
									}
									if(futurenote.getChordCount() < 0){
										continue;
									}
									// Moves forward over the base and its followers, e.g. 3 steps
									// for a base with 2, back to the insertion point.
									for(int i=futurenote.getChordCount(); i>=0; i--){
										editingmeasure.iterator.next();
									}
									break deBetSl;
								}
							}else{
								// At the start of a measure, the last chord of this track in the
								// previous measure is handled instead. The first measure has none.
								int index = measuremanager.indexOf(editingmeasure);
								if(index != 0 && !measuremanager.get(index - 1).sv[track].isEmpty()){	//when the previous measure exist and is not empty
									Measure fnote_measure = measuremanager.get( (index - 1) );
							        int size = fnote_measure.sv[track].size();
									for(int i=size-1; i>=0 ;i--){
										futurenote = fnote_measure.sv[track].get(i);

										if(futurenote.getTies() != null && futurenote.getTies()[0] != null){			//note with ties
											futurenote.getTies()[0].notes[1].ties[1] = null;	//right tie
											if(futurenote.getTies()[0].notes[1].ties[0] == null){	//right tie and left tie both null, which means both notes are delete, intact
												futurenote.getTies()[0].notes[1].ties = null;
											}
											futurenote.getTies()[0] = null;	//single left tie
											if(futurenote.getTies()[1] == null){
												futurenote.setTies(null);
											}
										}

										if(futurenote.getChordCount() < 0){
											continue;
										}
										else{
											break; //停止并操作
										}
									}
								}
							}

							editingmeasure.iterator.add(note);
							JustAdd.add(note, 1);
							editingmeasure.setStartBeat(track);
							setAlter();

							BaseNote[] notesforplay = {note};
							playNotes(notesforplay);
							// beatsum counts each chord once. A new chord or single note adds its
							// beats, while added followers never do.
							editingmeasure.beatsum[track] += note.beat;

							note.setAddLine();
							editingmeasure.updateXStaff(track>>1);
							editingmeasure.resizeMeasure();

							return note;
						}

					}
				}

			return null;
		}


    /**
     * Nothing plays unless the setting is on, or when the first entry's exact class is RestNote.
     * notesforplay must have at least one entry.
     */
    void playNotes(BaseNote[] notesforplay){
        if(Settings.PromptToneWhenAddNote){
            PromptTone prompttone = new PromptTone(notesforplay, this);
            if( !notesforplay[0].getClass().equals(RestNote.class) ){
                prompttone.changeMidiString_to_MidDoc();
                prompttone.play();
            }
        }
    }



    /**
     * Precondition: the iterator cursor sits right after note, and the method leaves it there
     * again. The alter is copied from the nearest earlier note in the track with the same step and
     * octave, so an accidental carries on to later notes of that pitch. Note types above 6 are
     * left alone.
     */
    void setAlter(){
        if( note.notetype > 6 ){
            return;
        }
        editingmeasure.iterator.previous();

        BaseNote notetemp = null;
        while(editingmeasure.iterator.hasPrevious()){	//set alter for add
            notetemp = editingmeasure.iterator.previous();
            if(note.getStep() == notetemp.getStep() && note.getOctave() == notetemp.getOctave()){
                note.setAlter(notetemp.getAlter());
                break;
            }
        }
        // At the track start the key signature, indexed by step, is used in two cases. One is when
        // the last note examined has no accidental, which also overrides a match found at the very
        // first note. The other is when note itself is first in the track and nothing was
        // examined.
        if(!editingmeasure.iterator.hasPrevious() && ((notetemp != null && notetemp.getAccidental() == 0) || (!editingmeasure.sv[track].isEmpty() && editingmeasure.sv[track].getFirst() == note)) ){
            note.setAlter((byte)key[note.getStep()]);
        }
        // Walks forward over note again to restore the cursor; this ends only because note is in
        // the list.
        while(editingmeasure.iterator.next() != note){

        }

    }



    /**
     * Same rules as setAlter, but ittemp must stand right after tobeadd. The first-note test reads
     * editingmeasure's list for the current track, so ittemp is expected to walk that list.
     */
    void setAlterForAutoAdd(ListIterator<BaseNote> ittemp, BaseNote tobeadd){
        if(tobeadd.notetype > 6){
            return;
        }
        ittemp.previous();

        BaseNote notetemp = null;
        while(ittemp.hasPrevious()){	//set alter for add
            notetemp = ittemp.previous();
            if(tobeadd.getStep() == notetemp.getStep() && tobeadd.getOctave() == notetemp.getOctave()){
                tobeadd.setAlter(notetemp.getAlter());
                break;
            }
        }
        if(!ittemp.hasPrevious() && ((notetemp != null && notetemp.getAccidental() == 0) || (!editingmeasure.sv[track].isEmpty() && editingmeasure.sv[track].getFirst() == tobeadd)) ){
            tobeadd.setAlter((byte)key[tobeadd.getStep()]);
        }
        while(ittemp.next() != tobeadd){

        }

    }




    /**
     * With isalignnote the cursor must stand right before the touched note, as in addNote; without
     * it nothing happens.
     */
    void eraseNote(){
        note.setY(standardline_y_onestaff+(pitchtemp-1)*halfblankbtwline_onestaff);
        if(isalignnote){
            BackUp.add(this);
            BaseNote distinctnote = editingmeasure.iterator.next();

            byte i;
            i = distinctnote.getChordCount();

            // The whole chord goes. The base's beat is subtracted once, then its i followers after
            // it are removed one by one.
            if(!hasnote || i <= 0){	//distinct note is single note, or the whole chord is erased
                editingmeasure.beatsum[track] -= distinctnote.beat;
                editingmeasure.iterator.remove();
                JustAdd.clear();
                setAlterInErasing(distinctnote);

                copySlurs(distinctnote, null);
                removeTies(distinctnote);
                removeTuplet(distinctnote.getTuplet(), null, false);
                while(i-- > 0){
                    BaseNote notetemp = editingmeasure.iterator.next();
                    editingmeasure.iterator.remove();
                    JustAdd.clear();
                    setAlterInErasing(notetemp);
                    removeTies(notetemp);
                }

            }
            else if( note.y_onestaff != distinctnote.y_onestaff ){	//align note is in another y_coordinate

                byte j = i;
                while(i-- > 0){
                    BaseNote notetemp = editingmeasure.iterator.next();
                    if( note.y_onestaff == notetemp.y_onestaff ){
                        editingmeasure.iterator.remove();
                        JustAdd.clear();
                        setAlterInErasing(notetemp);

                        j-- ;
                        distinctnote.setChordCount((byte) j );
                        if(notetemp.getAccidental() != 0){
                            setChordsHasSharpOrFlat(null, false);
                        }
                        removeTies(notetemp);
                        removeTuplet(notetemp.getTuplet(), notetemp, false);
                        break;
                    }
                }

                setChordStemTowardInErasing(distinctnote, true);

            }
            else if( distinctnote.getOrnType() == 0 ){	//align note is distinct note
                editingmeasure.iterator.remove();
                JustAdd.clear();

                setAlterInErasing(distinctnote);

                BaseNote notetemp = editingmeasure.iterator.next();
                i-- ;
                notetemp.setChordCount((byte) i );
                notetemp.setIsAccent(distinctnote.getIsAccent());
                notetemp.setIsFermata(distinctnote.getIsFermata());

                if(distinctnote.getChordsHasSharpOrFlat()){
                    setChordsHasSharpOrFlat(null, false);
                }
                if(distinctnote.getHasGrace() != 0){
                    ((Note)notetemp).hasGrace = ((Note)distinctnote).hasGrace;
                    ((Note)notetemp).grace = ((Note)distinctnote).grace;
                }

                setChordStemTowardInErasing(notetemp, false);

                copySlurs(distinctnote, notetemp);
                removeTies(distinctnote);
                removeTuplet(distinctnote.getTuplet(), distinctnote, true);
            }
            else{ //align note is the ornamented distinct note
                editingmeasure.iterator.remove();
                JustAdd.clear();
                setAlterInErasing(distinctnote);

                BaseNote notetemp = editingmeasure.iterator.next();
                i-- ;
                notetemp.setChordCount((byte) i );
                BaseNote newdistinctnote = new OrnNote((Note)notetemp, distinctnote.getOrnType());
                editingmeasure.iterator.set(newdistinctnote);

                if(distinctnote.getChordsHasSharpOrFlat()){
                    setChordsHasSharpOrFlat(null, false);
                }
                setChordStemTowardInErasing(newdistinctnote, false);
                copySlurs(distinctnote, newdistinctnote);
                removeTies(distinctnote);
                removeTuplet(distinctnote.getTuplet(), distinctnote, true);
            }
            // Every erase lays the measure out again.
            editingmeasure.setStartBeat(track);
            editingmeasure.updateXStaff(track>>1);
            editingmeasure.resizeMeasure();
        }
    }

}
