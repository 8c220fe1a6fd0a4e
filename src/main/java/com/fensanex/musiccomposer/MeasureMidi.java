/*
 * Converts one measure of one staff into a text stream of MIDI track events: space-separated hex
 * bytes whose delta times come from translateDeltaTimetoString at 480 ticks per beat.
 * fetchAndtranslateMeasuretoString merges the staff's two voice lists and a list of dynamics
 * events by start beat and hands each item to a voice handler or the dynamics handler. All
 * handlers append to one StringBuilder and measure deltas from one shared lastStartBeat. A voice
 * handler writes the previous note's note-off only when the next note or rest arrives, so notes
 * and held chords stay open until then. Grace notes and ornaments are expanded through the static
 * BaseNoteMidi helpers into an ns array that later calls walk one entry at a time. The helpers,
 * the walk indices and the held chord arrays are static, so every instance shares them.
 */
package com.fensanex.musiccomposer;

import java.util.Iterator;
import java.util.LinkedList;

public class MeasureMidi {

	/**
	 * Static, so every MeasureMidi shares one helper per voice. It must be assigned before
	 * fetchAndtranslateMeasuretoString runs, because each note handler calls it and reads its
	 * result, ns, num, n and rn fields.
	 */
	static BaseNoteMidi bnm1;
	static BaseNoteMidi bnm2;
	/**
	 * Position in bnm1.ns while an expanded grace note or ornament is being walked; 0 means the
	 * next voice-1 note comes from iterator1. It is passed as i to the voice-1 handler, which
	 * raises it after each step and sets it back to 0 after the last entry.
	 */
	static int index1=0;//i最大为有装饰音符个数
	/**
	 * Same role as index1, for voice 2 and bnm2.ns.
	 */
	static int index2 = 0;
	/**
	 * Members of the chord started together with lastNote1. Their note-offs follow lastNote1's
	 * note-off, and the field is cleared once they are written.
	 */
	static Note[] chord1=null;//和弦
	/**
	 * Chord that sounds with a grace note or with an ornament of types 5 to 9. When the ns walk
	 * ends it moves into chord1, so the next note ends it.
	 */
	static Note[] chord1_Orn1=null;//谱号1装饰音符前的和弦
	/**
	 * Chord members read after ornaments of types 1 to 4. During an ns walk each step ends them
	 * and starts them again with the new note, and a rest after a note ends and clears them.
	 */
	static Note[] chord1_Orn2=null;
	/**
	 * Voice-2 counterparts of chord1, chord1_Orn1 and chord1_Orn2, kept under the same rules.
	 */
	static Note[] chord2=null;//和弦
	static Note[] chord2_Orn1=null;//谱号2装饰音符前的和弦
	static Note[] chord2_Orn2=null;

	
	/**
	 * Start beat of the last event placed on the shared timeline, whether by either voice, a rest
	 * or a dynamics event. Every delta is the gap from it, so both voices and the dynamics form
	 * one delta chain.
	 */
	float lastStartBeat=0;
	/**
	 * Next voice-1 item not yet handled. It becomes null once the voice is exhausted, and that
	 * null is what ends the merge loops.
	 */
	BaseNote note1;
	/**
	 * Note or rest whose end is still pending in voice 1. Its note-off is written when the next
	 * note or rest arrives; a rest here means no note-off is owed.
	 */
	BaseNote lastNote1;
	BaseNote note2;
	BaseNote lastNote2;
	Measure measure;
    LinkedList<BaseNote> trackNotes1;
    LinkedList<BaseNote> trackNotes2;
	Iterator<BaseNote> iterator1;
	Iterator<BaseNote> iterator2;
	WedgeAndPowerSignMidi wedgeAndPowerSignMidi;
	Iterator<WedgeAndPowerSignMidi.XS> iteratorTimedEvent;
	WedgeAndPowerSignMidi.XS timedEvent;
	/**
	 * Output of the measure: space-separated hex bytes, written by every handler in timeline
	 * order.
	 */
	StringBuilder sb;
	/**
	 * A staff track owns lists track*2 and track*2+1 of measure.sv; for example, track 1 reads
	 * sv[2] and sv[3]. The Mixlist iterator is taken only after the three calls on
	 * wedgeAndPowerSignMidi, so it walks whatever they leave in that list.
	 */
	public MeasureMidi(Measure measure, int track) {
		this.measure = measure;
		trackNotes1 = measure.sv[track*2];
		trackNotes2 = measure.sv[track*2+1];
		iterator1 = trackNotes1.iterator();
		iterator2 = trackNotes2.iterator();
		wedgeAndPowerSignMidi = new WedgeAndPowerSignMidi(track,measure.score);
		wedgeAndPowerSignMidi.fetchAndtranslatePowerSigntoString(measure);
		wedgeAndPowerSignMidi.fetchAndtranslateWedgetoString();//得到mixList On音符处力度controller
		wedgeAndPowerSignMidi.DynamicsControllerInOneMeasure(measure);
        iteratorTimedEvent = wedgeAndPowerSignMidi.Mixlist.iterator();
        sb = new StringBuilder();
		
	}
	/**
	 * Each pass hands the earliest head to its handler, and that handler advances its own stream.
	 * Every loop therefore ends when the streams it tests become null. When start beats are equal,
	 * voice 1 is written first, then voice 2, then the dynamics event.
	 */
	void fetchAndtranslateMeasuretoString()
	{
	int count1 =0;
	int count2 =0;
	int count3 =0;
		// Read without a hasNext check, so voice 1 must hold at least one item.
		note1 = iterator1.next();
		if(iterator2.hasNext())
			note2 = iterator2.next();
		else 
			note2 = null;
		if(iteratorTimedEvent.hasNext())
			timedEvent = iteratorTimedEvent.next();
		else timedEvent = null;
		// The branches cover the strict minima first and then the ties. For example, heads at 1.0,
		// 2.0 and 1.0 fail the first four tests and reach the branch that writes voice 1 and then
		// the dynamics event.
		while(note1 !=null && note2 !=null &&timedEvent!=null)
		{
			if(note1.startbeat < note2.startbeat  && note1.startbeat < timedEvent.startbeat )
			{
						{
						sb.append(" ");
						fetchAndtranslateSV1NotetoString(index1);
						count1++;
						sb.append(" ");
						}
			}
			else 
			if(note1.startbeat > note2.startbeat && note2.startbeat < timedEvent.startbeat)
				{
					{
					sb.append(" ");
					fetchAndtranslateSV2NotetoString(index2);
					count2++;
					sb.append(" ");
					}
				}
			else if(timedEvent.startbeat < note1.startbeat && timedEvent.startbeat<note2.startbeat)
			{
				{
				sb.append(" ");
				fetchAndtranslateDynamicsControllertoString();
				count3++;
				sb.append(" ");
				}
			}
			else if(note1.startbeat == note2.startbeat && note1.startbeat != timedEvent.startbeat)
			{
				sb.append(" ");
				fetchAndtranslateSV1NotetoString(index1);
				count1++;
				sb.append(" ");
				
				sb.append(" ");
				fetchAndtranslateSV2NotetoString(index2);
				count2++;
				sb.append(" ");
			}
			else if(note1.startbeat == timedEvent.startbeat&&note1.startbeat != note2.startbeat)
			{
				sb.append(" ");
				fetchAndtranslateSV1NotetoString(index1);
				count1++;
				sb.append(" ");
				
				sb.append(" ");
				fetchAndtranslateDynamicsControllertoString();
				
				count3++;
				sb.append(" ");
			}
			else if(note2.startbeat == timedEvent.startbeat&&note2.startbeat!=note1.startbeat)
			{
				sb.append(" ");
				fetchAndtranslateSV2NotetoString(index2);
				count2++;
				sb.append(" ");
				sb.append(" ");
				fetchAndtranslateDynamicsControllertoString();
				count3++;
				sb.append(" ");
			}
			else {//note1.startbeat == note2.startbeat == timedEvent.startbeat
				{
					sb.append(" ");
					fetchAndtranslateSV1NotetoString(index1);
					count1++;
					sb.append(" ");
					sb.append(" ");
					fetchAndtranslateSV2NotetoString(index2);
					count2++;
					sb.append(" ");
					sb.append(" ");
					fetchAndtranslateDynamicsControllertoString();
					count3++;
					sb.append(" ");
					
				}
			}
		}
		// When one or two streams run out, the remaining pairs and single streams are drained in
		// this order. Each loop leaves at most one stream, which a later block picks up; for
		// example, if voice 2 ends first here, the dynamics go to the last block.
		if(note1 == null && note2!= null&&timedEvent!=null )
		{
			while(note2!=null&&timedEvent!=null  )
			{
				if(note2.startbeat < timedEvent.startbeat)
				{
					sb.append(" ");
					fetchAndtranslateSV2NotetoString(index2);
					count2++;
					sb.append(" ");
				}
				else if(timedEvent.startbeat<note2.startbeat)
				{
					sb.append(" ");
					fetchAndtranslateDynamicsControllertoString();
					count3++;
					sb.append(" ");
				}
				else {//note2.startbeat == timedEvent.startbeat
					sb.append(" ");
					fetchAndtranslateSV2NotetoString(index2);
					count2++;
					sb.append(" ");
					sb.append(" ");
					fetchAndtranslateDynamicsControllertoString();
					count3++;
					sb.append(" ");
				}
			}
		}


		if(note2 == null && note1!= null&&timedEvent!=null  )
		{
			while(note1!=null&&timedEvent!=null )
			{
				if(note1.startbeat < timedEvent.startbeat )
				{
					sb.append(" ");
					fetchAndtranslateSV1NotetoString(index1);
					count1++;
					sb.append(" ");
				}
				else if (timedEvent.startbeat<note1.startbeat )
				{
					sb.append(" ");
					fetchAndtranslateDynamicsControllertoString();
					count3++;
					sb.append(" ");
				}
				else
				{//note1.startbeat == timedEvent.startbeat
					sb.append(" ");
					fetchAndtranslateSV1NotetoString(index1);
					count1++;
					sb.append(" ");
					sb.append(" ");
					fetchAndtranslateDynamicsControllertoString();
					count3++;
					sb.append(" ");
				}
				
			}
		}
		// With no dynamics left, the voices alternate by start beat, and voice 1 goes first on a
		// tie.
		if(timedEvent == null && note1!= null&&note2!=null  )
		{
			while(note1!=null&&note2!=null)
			{
				if(note1.startbeat < note2.startbeat)
				{
					sb.append(" ");
					fetchAndtranslateSV1NotetoString(index1);
					count1++;
					sb.append(" ");
				}
				else if(note1.startbeat > note2.startbeat)
				{
					sb.append(" ");
					fetchAndtranslateSV2NotetoString(index2);
					count2++;
					sb.append(" ");
				}
				else
				{
					sb.append(" ");
					fetchAndtranslateSV1NotetoString(index1);
					count1++;
					sb.append(" ");
					sb.append(" ");
					fetchAndtranslateSV2NotetoString(index2);
					count2++;
					sb.append(" ");
				}
			}
		}
		if(note1 != null && note2 == null &&timedEvent == null )
		{
			while(note1!=null)
			{
				sb.append(" ");
				fetchAndtranslateSV1NotetoString(index1);
				count1++;
				sb.append(" ");
			}
		}
		if(note2 != null && note1 == null &&timedEvent == null )
		{
			while(note2!=null)
			{
				sb.append(" ");
				fetchAndtranslateSV2NotetoString(index2);
				count2++;
				sb.append(" ");
			}
		}
		if(timedEvent != null && note1 == null &&note2 == null )
		{
			while(timedEvent!=null)
			{
				sb.append(" ");
				fetchAndtranslateDynamicsControllertoString();
				count3++;
				sb.append(" ");
			}
		}
		
	}
	/**
	 * Handles the current voice-1 item and moves note1 on. The item's exact class picks the path,
	 * because getClass().equals matches only Note, RestNote or OrnNote itself. i is index1: it is
	 * 0 for an item read from iterator1 and above 0 while bnm1.ns is walked.
	 */
	private void fetchAndtranslateSV1NotetoString(int i) {
		float deltaTime;
		if(note1.getClass().equals(Note.class))
		{
		if(((Note)note1).hasGrace==0)//普通音符（非装饰音）
		{   
			if(lastNote1 != null)//装饰音符前音符存在
			{
				// A note with tiedtype 2 or 3 is consumed without writing anything. lastNote1 and
				// lastStartBeat stay as they are, so the earlier note keeps sounding and its
				// note-off is timed by the next note that is written.
				if(((Note)note1).tiedtype == 2 || ((Note)note1).tiedtype == 3)
				{
					if(iterator1.hasNext())
						note1 = iterator1.next();
					else note1 = null;
					return ;
				}
					
				else 
				{
					// The delta runs to this note and is followed by the previous note's note-off,
					// so that note ends exactly where this one starts.
					deltaTime =note1.startbeat - lastStartBeat;
					sb.append(translateDeltaTimetoString(deltaTime)+" ");
					if(lastNote1.getClass().equals(Note.class))
					{
						bnm1.fetchAndtranslateNotetoString_End((Note)lastNote1);//结束前一个音高
						sb.append(bnm1.result);
						// chord1_Orn2 is left set here, because the note-ons below start its
						// members again with the new note.
						if(chord1_Orn2 !=null)
						{
							for(int j=0;j<chord1_Orn2.length;j++)
							{
								bnm1.fetchAndtranslateNotetoString_End(chord1_Orn2[j]);//结束b谱表中音符之前音符和弦音高
								sb.append(" 00 "+bnm1.result);
							}
							
						}
						if(chord1!=null)
						{
							for(int j=0;j<chord1.length;j++)
							{
								bnm1.fetchAndtranslateNotetoString_End(chord1[j]);//结束b谱表中音符之前音符和弦音高
								sb.append(" 00 "+bnm1.result);
							}
							chord1 = null;
						}
					}
					else if(lastNote1.getClass().equals(RestNote.class))
					{
										
					}
				}
			}
			
			
			if(((Note)note1).hasGrace==0)
			{
				// The prefix decides what leads to the note-on. With no previous note, no delta
				// has been written yet, so the 00 serves as this event's delta.
				bnm1.fetchAndtranslateNotetoString_Start((Note)note1);
				// After a rest the delta above already leads to this note-on; after a note-off it takes a zero delta.
				sb.append((lastNote1 != null && lastNote1.getClass().equals(RestNote.class) ? " " : " 00 ")+bnm1.result);
				// Starting chord1_Orn2 again keeps the held chord sounding under each expanded
				// note.
				if(chord1_Orn2 !=null)
				{
					for(int j=0;j<chord1_Orn2.length;j++)
					{
						bnm1.fetchAndtranslateNotetoString_Start(chord1_Orn2[j]);
						sb.append(" 00 "+bnm1.result);
					}
				}
			}
			// An i above 0 means note1 came from bnm1.ns, so it becomes the sounding note and the
			// walk steps to ns[i+1]. For example, with three ns entries, calls with i = 1 and i =
			// 2 follow the first entry, and the call with i = 2 returns to iterator1.
			if(i>0)
			{
				lastStartBeat=bnm1.ns[i].startbeat;
				lastNote1 = bnm1.ns[i];
				if(i<bnm1.ns.length-1)
				{
					note1 = bnm1.ns[i+1];
					index1 ++;
				}
				else 
				{
					// When the walk reaches the last ns entry, reading returns to iterator1 and
					// the expansion is dropped. The chords held since the ornament move into
					// chord1 so that the next note ends them. If both are set, they are joined
					// into chord1.
					if(iterator1.hasNext())
						note1 = iterator1.next();
					else note1 = null;
					index1 = 0;
					bnm1.ns=null;
					if(chord1_Orn1 != null && chord1_Orn2 != null)
					{
						chord1_Orn2 = mergeChords(chord1_Orn1, chord1_Orn2);
						chord1_Orn1 = null;
					}
					if(chord1_Orn1 != null)
					{
						chord1 = chord1_Orn1;//把装饰音符前的和弦给p1中装饰音符后的和弦用，之后清空。
						chord1_Orn1 = null;
					}
					if(chord1_Orn2!=null)
					{
						chord1 = chord1_Orn2;
						chord1_Orn2 = null;
					}
				}
			}
			else
			{
				// A plain note from the iterator looks one item ahead, because chord members
				// follow their head with chordcount -1. The head's chordcount says how many items
				// the loop reads, and it doesn't check them again. For example, a head with
				// chordcount 2 followed by two -1 notes starts both at delta 00, stores them in
				// chord1, and leaves note1 on the item after them.
				lastStartBeat=note1.startbeat;
				lastNote1 = note1;//还要往后看一个音符是否是和弦
				if(iterator1.hasNext())
				{
					note1 = iterator1.next();
				
				if(note1.getClass().equals(Note.class))//音符为普通音符或和弦
				{
					if(((Note)note1).chordcount==-1)
					{
						chord1=new Note[((Note)lastNote1).chordcount];
						for(int j=0;j<((Note)lastNote1).chordcount;j++)
						{
							bnm1.fetchAndtranslateNotetoString_Start((Note)note1);
							sb.append(" 00 "+bnm1.result);
							chord1[j]=(Note)note1;
							if(iterator1.hasNext())
								note1 = iterator1.next();
							else note1 = null;
						}
						
					}
				}
				}
				else 
					note1 = null;
			}
		}
		else//grace notes
		{
			// After this call the code reads bnm1.num and bnm1.ns, and the body runs only when i
			// is below num.
			bnm1.fetchAndtranslateGraceNote((Note)note1,measure);
			if(i < bnm1.num)
			{
				// The previous note is closed before the expansion starts. The delta runs to
				// ns[0], then come the note-offs of lastNote1 and chord1, each followed by a 00
				// delta, so the note-on below follows at once. After a rest only the delta is
				// written, and with no previous note a bare 00 leads to the note-on.
				if(lastNote1 != null)
				{	
						deltaTime = bnm1.ns[0].startbeat - lastStartBeat;
						sb.append(translateDeltaTimetoString(deltaTime)+" ");
						if(lastNote1.getClass().equals(Note.class))
						{
							bnm1.fetchAndtranslateNotetoString_End((Note)lastNote1);//结束前一个音高
							sb.append(bnm1.result + " 00 ");
							sb.append(endChord(chord1, bnm1));
							chord1 = null;
						}
						else if(lastNote1.getClass().equals(RestNote.class))
						{
							
						}
				}
				else
					sb.append("00 ");
				//装饰前，该音符为和弦音符
				if(((Note)note1).chordcount > 0)
				{
					byte count = ((Note)note1).chordcount;
					// For a chord grace note, slot 0 is a fresh Note holding the graced note's
					// step, octave and alter. Slots 1 to count-1 take the next count-1 entries; an entry
					// whose chordcount isn't -1 leaves its slot null.
					chord1_Orn1=new Note[count];
					Note snote = new Note();
					snote.hasGrace = ((Note)note1).hasGrace;
					snote.grace = ((Note)note1).grace;
					Note note = new Note();
					note.step = ((Note) note1).step;
					note.octave = ((Note) note1).octave;
					note.alter = ((Note) note1).alter;
					chord1_Orn1[0] = note;
					for(int j=0;j< count-1;j++)//处理装饰音符后面的和弦
					{
						note1 = iterator1.next();
						if(((Note)note1).chordcount ==-1)
						{
							chord1_Orn1[j+1] = (Note)note1;
						}
					}
					//处理装饰音符后第一个和弦音符
					if(iterator1.hasNext())
					{
						// The item after the chord members supplies pitch and timing for a second
						// grace translation, which replaces bnm1.ns. snote keeps the grace
						// settings of the original note. For example, with chordcount 3, two
						// members are read and the third item feeds snote.
						note1 = iterator1.next();
						snote.notetype = ((Note)note1).notetype;
						snote.beat = ((Note)note1).beat;
						snote.startbeat = ((Note)note1).startbeat;
						snote.step = ((Note)note1).step;
						snote.octave = ((Note)note1).octave;
						snote.alter = ((Note)note1).alter;
						bnm1.fetchAndtranslateGraceNote(snote,measure);
						
					}
					else note1 = null;
					// Every chord slot is started at the same tick, each followed by a 00 delta.
					for(int j=0;j<count;j++)
					{
						bnm1.fetchAndtranslateNotetoString_Start(chord1_Orn1[j]);
						sb.append(bnm1.result + " 00 ");
					}
					
				}
				
				// ns[0] sounds first. note1 then moves to ns[1] and index1 rises, so when ns[1] is
				// a plain Note the next call takes the i > 0 walk. Because ns[1] is read, ns needs
				// at least two entries.
				bnm1.fetchAndtranslateNotetoString_Start(bnm1.ns[0]);
                sb.append(bnm1.result);
				
				lastStartBeat=bnm1.ns[0].startbeat;
				lastNote1 = bnm1.ns[0];
				note1 = bnm1.ns[1];
				index1++;
			}
			
			
		}

		}
		else if(note1.getClass().equals(RestNote.class))
		{
			
			// A rest with nothing before it writes nothing; it only sets the time base, so the
			// first note's delta runs from the rest's start. Any rests right after it are skipped
			// too.
			if(lastNote1 ==null)
			{
				lastStartBeat=note1.startbeat;
				lastNote1 = note1;
				if(iterator1.hasNext())
				{
					note1 = iterator1.next();
				
					while(note1.getClass().equals(RestNote.class))
					{
					
						if(iterator1.hasNext())
						note1 = iterator1.next();
						else 
						{
							note1 = null;
							break;
						}
					} 
				}
				else 
					note1 = null;
			}
			else
			{  // 如果两个ReatNote连续，跳过。
				// lastStartBeat stays at the first rest's start, so a run of rests counts as one.
				if(lastNote1.getClass().equals(RestNote.class))
				{
					while(note1.getClass().equals(RestNote.class))
					{	
						if(iterator1.hasNext())
						note1 = iterator1.next();
						else 
						{
							note1 = null;
							break;
						}
					} 
					return ;
				}
				
				// A rest after a note writes that note's off at the rest's start, then ends and
				// clears the held chords and bnm1.n and rn. The rest then becomes lastNote1, so
				// the next note writes only its delta and note-on.
				deltaTime = note1.startbeat - lastStartBeat;
				sb.append(translateDeltaTimetoString(deltaTime)+" ");
				bnm1.fetchAndtranslateNotetoString_End((Note)lastNote1);//结束前一个音高
				sb.append(bnm1.result);
			//结束b谱表中音符之前音符和弦音高
				if(chord1_Orn2 !=null)
				{
					for(int j=0;j<chord1_Orn2.length;j++)
					{
						bnm1.fetchAndtranslateNotetoString_End(chord1_Orn2[j]);//结束b谱表中音符之前音符和弦音高
						sb.append(" 00 "+bnm1.result);
					}
					chord1_Orn2 = null;
				}
			bnm1.n = null;//结束b谱表音符之前有装饰音符，设为null。
			bnm1.rn = null;
			if(chord1!=null)
			{
				for(int j=0;j<chord1.length;j++)
				{
					bnm1.fetchAndtranslateNotetoString_End(chord1[j]);//结束b谱表中音符之前音符和弦音高
					sb.append(" 00 "+bnm1.result);
				}
				chord1 = null;
			}
			lastStartBeat = note1.startbeat;
			lastNote1 = note1;
			if(iterator1.hasNext())
			{
				note1 = iterator1.next();
		
				while(note1.getClass().equals(RestNote.class))
				{
                    if(iterator1.hasNext())
                    	note1 = iterator1.next();
                    else 
                    {
						note1 = null;
						break;
					}
				}
			}
			else 
				{
					note1 = null;
					return ;
				}
			 
		}
		}
		else if((note1.getClass().equals(OrnNote.class)))
		{
			// After this call the code uses either an expansion in bnm1.ns or, failing that, a
			// single note in bnm1.n followed by bnm1.rn. Nothing is written and note1 stays put
			// when i is not below num or both are null.
			bnm1.fetchAndtranslateOrnNote((OrnNote)note1,measure);
			byte type = ((OrnNote)note1).orntype;
			if(i < bnm1.num)
			{
                 if(bnm1.ns != null)
                 {
                	if(lastNote1 != null )
                	{
						deltaTime = bnm1.ns[0].startbeat - lastStartBeat;
						sb.append(translateDeltaTimetoString(deltaTime)+" ");
						if(lastNote1.getClass().equals(Note.class))
						{
							bnm1.fetchAndtranslateNotetoString_End((Note)lastNote1);//结束前一个音高
							sb.append(bnm1.result + " 00 ");
							sb.append(endChord(chord1, bnm1));
							chord1 = null;
						}
						else if(lastNote1.getClass().equals(RestNote.class))
						{
							
						}
                	}
                	else
                		sb.append("00 ");
					// The | operators are non-short-circuit boolean ORs, so this test holds for
					// types 5 to 9 with a chord. The chord then becomes chord1_Orn1 as in the
					// grace-note path, and onote, built from the item after the members, replaces
					// the expansion.
					if(( ((type == 5|type==6|type==7|type==8))|type==9) && ((OrnNote)note1).chordcount>0)
					{
						byte count = ((OrnNote)note1).chordcount;
						chord1_Orn1 =new Note[count];
						Note note = new Note();
						note.step = ((OrnNote) note1).step;
						note.octave = ((OrnNote) note1).octave;
						note.alter = ((OrnNote) note1).alter;
						chord1_Orn1[0] = note;
						for(int j=0;j< count-1;j++)
						{
							note1 = iterator1.next();
							if(((Note)note1).chordcount ==-1)
							{
								chord1_Orn1[j+1] = (Note)note1;
							}
						}
						if(iterator1.hasNext())
						{
							note1 = iterator1.next();
							OrnNote onote = new OrnNote(new Note(),type);
							onote.orntype = type;
							onote.notetype = ((Note)note1).notetype;
							onote.beat = ((Note)note1).beat;
							onote.startbeat = ((Note)note1).startbeat;
							onote.step = ((Note)note1).step;
							onote.octave = ((Note)note1).octave;
							onote.alter = ((Note)note1).alter;
							bnm1.fetchAndtranslateOrnNote(onote,measure);
						}
						else note1 = null;
						for(int j=0;j<count;j++)
						{
						bnm1.fetchAndtranslateNotetoString_Start(chord1_Orn1[j]);
						sb.append(bnm1.result + " 00 ");
						}
					}
					bnm1.fetchAndtranslateNotetoString_Start(bnm1.ns[0]);
					sb.append(bnm1.result);
					
					// For types 3 and 4, note1 is still the ornament. The chordcount items after
					// it become chord1_Orn2 and start at delta 00 together with ns[0], and each
					// later step of the walk ends them and starts them again.
					if(type==3|type==4)
					{
						//得到下一个音符
						if(((OrnNote)note1).chordcount>0)
						{
				
							byte count = ((OrnNote)note1).chordcount;
							chord1_Orn2=new Note[count];
							for(int j=0;j<count;j++)
							{
								note1 = iterator1.next();
								bnm1.fetchAndtranslateNotetoString_Start((Note)note1);
								sb.append(" 00 "+bnm1.result);
								chord1_Orn2[j]=(Note)note1;
							}
							
						}
						
					}
	
					// As with grace notes, ns[0] becomes the sounding note and the walk continues
					// from ns[1] with index1 raised.
					lastStartBeat=bnm1.ns[0].startbeat;
					lastNote1 = bnm1.ns[0];
					note1 = bnm1.ns[1];
					index1++;
					
				}
                else if(bnm1.n != null)
                {
					// Single-note case: the previous note is closed in the same way, and then
					// bnm1.n sounds in place of the ornament.
					if(lastNote1 != null )
					{
						deltaTime = bnm1.n.startbeat - lastStartBeat;
						sb.append(translateDeltaTimetoString(deltaTime)+" ");
						if(lastNote1.getClass().equals(Note.class))
						{
							bnm1.fetchAndtranslateNotetoString_End((Note)lastNote1);//结束前一个音高
							sb.append(bnm1.result + " 00 ");
							sb.append(endChord(chord1, bnm1));
							chord1 = null;
						}
						else if(lastNote1.getClass().equals(RestNote.class))
						{
							
						}
					}
					else
						sb.append("00 ");
					
					bnm1.fetchAndtranslateNotetoString_Start(bnm1.n);
					sb.append(bnm1.result);
					
					// Types 1 and 2 take the same steps: the chordcount items that follow become
					// chord1_Orn2 and sound with n at delta 00.
					if(type ==1)
					{//得到下一个和弦音符
					
						if(((OrnNote)note1).chordcount>0)
						{
							byte count = ((OrnNote)note1).chordcount;
							chord1_Orn2=new Note[count];
							for(int j=0;j<count;j++)
							{
								note1 = iterator1.next();
								bnm1.fetchAndtranslateNotetoString_Start((Note)note1);
								sb.append(" 00 "+bnm1.result);
								chord1_Orn2[j]=(Note)note1;
							}
							
						}
						
					}
					else if(type == 2)
					{
						if(((OrnNote)note1).chordcount>0)
						{
							byte count = ((OrnNote)note1).chordcount;
							chord1_Orn2=new Note[count];
							for(int j=0;j<count;j++)
							{
								note1 = iterator1.next();
								bnm1.fetchAndtranslateNotetoString_Start((Note)note1);
								sb.append(" 00 "+bnm1.result);
								chord1_Orn2[j]=(Note)note1;
							}	
						}
						
					}
					// note1 moves to bnm1.rn, and index1 is not changed, so the next call runs
					// with the same i.
					lastStartBeat=bnm1.n.startbeat;
					lastNote1 = bnm1.n;
					note1 = bnm1.rn;
					
                }
			}
			
		}
	}
	/**
	 * Voice-2 copy of the voice-1 handler, driven by note2, lastNote2, iterator2, bnm2, index2 and
	 * the chord2 arrays. It shares lastStartBeat and sb with voice 1, so its deltas also run from
	 * whichever stream wrote last.
	 */
	private void fetchAndtranslateSV2NotetoString(int i) {
		float deltaTime;
		if(note2.getClass().equals(Note.class))
		{
		if(((Note)note2).hasGrace==0)//普通音符（非装饰音）
		{
			if(lastNote2 != null)//装饰音符前音符存在
			{
				if(((Note)note2).tiedtype == 2 || ((Note)note2).tiedtype == 3)
				{
					if(iterator2.hasNext())
						note2 = iterator2.next();
					else note2 = null;
					return ;
				}
					
				else 
				{
					deltaTime =note2.startbeat - lastStartBeat;
					// The extra leading space only adds a blank between tokens, which stay
					// space-separated either way.
					sb.append(" "+translateDeltaTimetoString(deltaTime) + " ");
					if(lastNote2.getClass().equals(Note.class))
					{
						bnm2.fetchAndtranslateNotetoString_End((Note)lastNote2);//结束前一个音高
						sb.append(bnm2.result);
						if(chord2_Orn2 !=null)
						{
							for(int j=0;j<chord2_Orn2.length;j++)
							{
								bnm2.fetchAndtranslateNotetoString_End(chord2_Orn2[j]);//结束b谱表中音符之前音符和弦音高
								sb.append(" 00 "+bnm2.result);
							}
							
						}
						if(chord2!=null)
						{
							for(int j=0;j<chord2.length;j++)
							{
								bnm2.fetchAndtranslateNotetoString_End(chord2[j]);//结束b谱表中音符之前音符和弦音高
								sb.append(" 00 "+bnm2.result);
							}
							chord2 = null;
						}
					}
					else if(lastNote2.getClass().equals(RestNote.class))
					{
										
					}
				}
			}
			
			
			if(((Note)note2).hasGrace==0)
			{
				bnm2.fetchAndtranslateNotetoString_Start((Note)note2);
				// After a rest the delta above already leads to this note-on; after a note-off it takes a zero delta.
				sb.append((lastNote2 != null && lastNote2.getClass().equals(RestNote.class) ? " " : " 00 ")+bnm2.result);
				if(chord2_Orn2 !=null)
				{
					for(int j=0;j<chord2_Orn2.length;j++)
					{
						bnm2.fetchAndtranslateNotetoString_Start(chord2_Orn2[j]);
						sb.append(" 00 "+bnm2.result);
					}
				}
			}
			// Walk of bnm2.ns as in voice 1: it steps to ns[i+1], or after the last entry returns
			// to iterator2, resets index2 and moves the held chords into chord2.
			if(i>0)
			{
				lastStartBeat=bnm2.ns[i].startbeat;
				lastNote2 = bnm2.ns[i];
				if(i<bnm2.ns.length-1)
				{
					note2 = bnm2.ns[i+1];
					index2 ++;
				}
				else 
				{
					if(iterator2.hasNext())
						note2 = iterator2.next();
					else note2 = null;
					index2 = 0;
					bnm2.ns=null;
					if(chord2_Orn1 != null && chord2_Orn2 != null)
					{
						chord2_Orn2 = mergeChords(chord2_Orn1, chord2_Orn2);
						chord2_Orn1 = null;
					}
					if(chord2_Orn1 != null)
					{
						chord2 = chord2_Orn1;//把装饰音符前的和弦给p1中装饰音符后的和弦用，之后清空。
						chord2_Orn1 = null;
					}
					if(chord2_Orn2!=null)
					{
						chord2 = chord2_Orn2;
						chord2_Orn2 = null;
					}
				}
			}
			else
			{
				lastStartBeat=note2.startbeat;
				lastNote2 = note2;//还要往后看一个音符是否是和弦
				if(iterator2.hasNext())
				{
					note2 = iterator2.next();
				
				if(note2.getClass().equals(Note.class))//音符为普通音符或和弦
				{
					if(((Note)note2).chordcount==-1)
					{
						// Chord look-ahead as in voice 1: the head's chordcount sets how many
						// following items start at delta 00 and go into chord2.
						chord2=new Note[((Note)lastNote2).chordcount];
						for(int j=0;j<((Note)lastNote2).chordcount;j++)
						{
							bnm2.fetchAndtranslateNotetoString_Start((Note)note2);
							sb.append(" 00 "+bnm2.result);
							chord2[j]=(Note)note2;
							if(iterator2.hasNext())
								note2 = iterator2.next();
							else note2 = null;
						}
						
					}
				}
				}
				else 
					note2 = null;
			}
		}
		else//grace notes
		{
			// Grace-note expansion for voice 2: once the previous note is closed, bnm2.ns[0]
			// sounds and note2 moves to bnm2.ns[1].
			bnm2.fetchAndtranslateGraceNote((Note)note2,measure);
			
			if(i < bnm2.num)
			{
				if(lastNote2 != null)
				{	
						deltaTime = bnm2.ns[0].startbeat - lastStartBeat;
						sb.append(translateDeltaTimetoString(deltaTime)+" ");
						if(lastNote2.getClass().equals(Note.class))
						{
							bnm2.fetchAndtranslateNotetoString_End((Note)lastNote2);//结束前一个音高
							sb.append(bnm2.result + " 00 ");
							sb.append(endChord(chord2, bnm2));
							chord2 = null;
						}
						else if(lastNote2.getClass().equals(RestNote.class))
						{
							
						}
				}
				else
					sb.append("00 ");
				//装饰前，该音符为和弦音符
				if(((Note)note2).chordcount > 0)
				{

					byte count = ((Note)note2).chordcount;
					chord2_Orn1= new Note[count];
					Note snote = new Note();
					snote.hasGrace = ((Note)note2).hasGrace;
					snote.grace = ((Note)note2).grace;
					Note note = new Note();
					note.step = ((Note)note2).step;
					note.octave = ((Note)note2).octave;
					note.alter = ((Note)note2).alter;
					chord2_Orn1[0] = note;

					for(int j=0;j< count-1;j++)//处理装饰音符后面的和弦
					{
						note2 = iterator2.next();
						if(((Note)note2).chordcount ==-1)
						{
							chord2_Orn1[j+1] = (Note)note2;
						}
					}
					//处理装饰音符后第一个和弦音符
					if(iterator2.hasNext())
					{
						note2 = iterator2.next();
						snote.notetype = ((Note)note2).notetype;
						snote.beat = ((Note)note2).beat;
						snote.startbeat = ((Note)note2).startbeat;
						snote.step = ((Note)note2).step;
						snote.octave = ((Note)note2).octave;
						snote.alter = ((Note)note2).alter;
						bnm2.fetchAndtranslateGraceNote(snote,measure);
						
					}
					else note2 = null;
					for(int j=0;j<count;j++)
					{
						bnm2.fetchAndtranslateNotetoString_Start(chord2_Orn1[j]);
						sb.append(bnm2.result + " 00 ");
						
					}
				}
				
				bnm2.fetchAndtranslateNotetoString_Start(bnm2.ns[0]);
                sb.append(bnm2.result);
				
				lastStartBeat=bnm2.ns[0].startbeat;
				lastNote2 = bnm2.ns[0];
				note2 = bnm2.ns[1];
				index2++;
			}
			
			
		}

		}
		else if(note2.getClass().equals(RestNote.class))
		{
			
			// Rests follow the voice-1 rules. A leading rest only sets lastStartBeat, a rest after
			// a rest is skipped, and a rest after a note writes the note-off and ends the held
			// chords.
			if(lastNote2 ==null)
			{
				lastStartBeat=note2.startbeat;
				lastNote2 = note2;
				if(iterator2.hasNext())
				{
					note2 = iterator2.next();
				
					while(note2.getClass().equals(RestNote.class))
					{
						if(iterator2.hasNext())
							note2 = iterator2.next();
						else 
						{
							note2 = null;
							break;
						}
					} 
				}
				else 
					note2 = null;
				
			}
			else
			{   // 如果两个ReatNote连续，跳过。
				if(lastNote2.getClass().equals(RestNote.class))
				{
					while(note2.getClass().equals(RestNote.class))
					{
						if(iterator2.hasNext())
							note2 = iterator2.next();
						else 
						{
							note2 = null;
							break;
						}
					} 
					return ;
				}
				
				deltaTime = note2.startbeat - lastStartBeat;
				sb.append(translateDeltaTimetoString(deltaTime) + " ");
				bnm2.fetchAndtranslateNotetoString_End((Note)lastNote2);//结束前一个音高
				sb.append(bnm2.result);
			//结束b谱表中音符之前音符和弦音高
				if(chord2_Orn2 !=null)
				{
					for(int j=0;j<chord2_Orn2.length;j++)
					{
						bnm2.fetchAndtranslateNotetoString_End(chord2_Orn2[j]);//结束b谱表中音符之前音符和弦音高
						sb.append(" 00 "+bnm2.result);
					}
					chord2_Orn2 = null;
				}
				bnm2.n = null;//结束b谱表音符之前有装饰音符，设为null。
				bnm2.rn = null;
				if(chord2!=null)
				{
					for(int j=0;j<chord2.length;j++)
					{
						bnm2.fetchAndtranslateNotetoString_End(chord2[j]);//结束b谱表中音符之前音符和弦音高
						sb.append(" 00 "+bnm2.result);
					}
					chord2 = null;
				}
			lastStartBeat = note2.startbeat;
			lastNote2 = note2;
			if(iterator2.hasNext())
			{
				note2 = iterator2.next();
		
				while(note2.getClass().equals(RestNote.class))
				{
                    if(iterator2.hasNext())
                		note2 = iterator2.next();
                    else 
                    {
						note2 = null;
						break;
					}
				}
			}
			else 
				{
					note2 = null;
					return ;
				}
			 
		}
		}
		else if((note2.getClass().equals(OrnNote.class)))
		{
			// Ornaments follow the voice-1 rules with bnm2: an ns expansion is walked from ns[1],
			// and a single note n hands over to rn.
			bnm2.fetchAndtranslateOrnNote((OrnNote)note2,measure);
			byte type = ((OrnNote)note2).orntype;
			
			if(i < bnm2.num)
			{
                 if(bnm2.ns != null)
                 {
                	if(lastNote2 != null )
                	{
		
						deltaTime = bnm2.ns[0].startbeat - lastStartBeat;
						sb.append(translateDeltaTimetoString(deltaTime)+" ");
						if(lastNote2.getClass().equals(Note.class))
						{
							bnm2.fetchAndtranslateNotetoString_End((Note)lastNote2);//结束前一个音高
							sb.append(bnm2.result + " 00 ");
							sb.append(endChord(chord2, bnm2));
							chord2 = null;
						}
						else if(lastNote2.getClass().equals(RestNote.class))
						{
							
						}
                	}
                	else
                		sb.append("00 ");
					if(( ((type == 5|type==6|type==7|type==8))|type==9) && ((OrnNote)note2).chordcount>0)
					{

						byte count = ((OrnNote)note2).chordcount;
						chord2_Orn1=new Note[count];
						Note note = new Note();
						note.step = ((OrnNote) note2).step;
						note.octave = ((OrnNote) note2).octave;
						note.alter = ((OrnNote) note2).alter;
						chord2_Orn1[0] = note;
						for(int j=0;j< count-1;j++)
						{
							note2 = iterator2.next();
							if(((Note)note2).chordcount ==-1)
							{
								chord2_Orn1[j+1] = (Note)note2;
							}
						}
						if(iterator2.hasNext())
						{
							note2 = iterator2.next();
							OrnNote onote = new OrnNote(new Note(),type);
							onote.orntype = type;
							onote.notetype = ((Note)note2).notetype;
							onote.beat = ((Note)note2).beat;
							onote.startbeat = ((Note)note2).startbeat;
							onote.step = ((Note)note2).step;
							onote.octave = ((Note)note2).octave;
							onote.alter = ((Note)note2).alter;
							bnm2.fetchAndtranslateOrnNote(onote,measure);
						}
						else note2 = null;
						for(int j=0;j<count;j++)
						{
							bnm2.fetchAndtranslateNotetoString_Start(chord2_Orn1[j]);
							sb.append(bnm2.result + " 00 ");
						}
					}
					bnm2.fetchAndtranslateNotetoString_Start(bnm2.ns[0]);
					sb.append(bnm2.result);
					

					if(type==3|type==4)
					{
						//得到下一个音符
						if(((OrnNote)note2).chordcount>0)
						{
							byte count = ((OrnNote)note2).chordcount;
							chord2_Orn2=new Note[count];
							for(int j=0;j<count;j++)
							{
								note2 = iterator2.next();
								bnm2.fetchAndtranslateNotetoString_Start((Note)note2);
								sb.append(" 00 "+bnm2.result);
								chord2_Orn2[j]=(Note)note2;
							}
							
						}
						
					}
	
					lastStartBeat=bnm2.ns[0].startbeat;
					lastNote2 = bnm2.ns[0];
					note2 = bnm2.ns[1];
					index2++;
					
				}
                else if(bnm2.n != null)
                {
					if(lastNote2 != null )
					{

						deltaTime = bnm2.n.startbeat - lastStartBeat;
						sb.append(translateDeltaTimetoString(deltaTime)+" ");
						if(lastNote2.getClass().equals(Note.class))
						{
							bnm2.fetchAndtranslateNotetoString_End((Note)lastNote2);//结束前一个音高
							sb.append(bnm2.result + " 00 ");
							sb.append(endChord(chord2, bnm2));
							chord2 = null;
						}
						else if(lastNote2.getClass().equals(RestNote.class))
						{
							
						}
					}
					else
						sb.append("00 ");
					
					bnm2.fetchAndtranslateNotetoString_Start(bnm2.n);
					sb.append(bnm2.result);

					if(type ==1)
					{//得到下一个和弦音符
					
						if(((OrnNote)note2).chordcount>0)
						{
							byte count = ((OrnNote)note2).chordcount;
							chord2_Orn2=new Note[count];
							for(int j=0;j<count;j++)
							{
								note2 = iterator2.next();
								bnm2.fetchAndtranslateNotetoString_Start((Note)note2);
								sb.append(" 00 "+bnm2.result);
								chord2_Orn2[j]=(Note)note2;
							}
							
						}
						
					}
					else if(type == 2)
					{
						if(((OrnNote)note2).chordcount>0)
						{
							byte count = ((OrnNote)note2).chordcount;
							chord2_Orn2=new Note[count];
							for(int j=0;j<count;j++)
							{
								note2 = iterator2.next();
								bnm2.fetchAndtranslateNotetoString_Start((Note)note2);
								sb.append(" 00 "+bnm2.result);
								chord2_Orn2[j]=(Note)note2;
							}	
						}
						
					}
					lastStartBeat=bnm2.n.startbeat;
					lastNote2 = bnm2.n;
					note2 = bnm2.rn;
					
                }
			}
			
		}
		
	}
	//把以拍为单位的时间转换为MIDI可变长度的delta time（每拍480 tick），以十六进制字节串返回
	public String translateDeltaTimetoString(float delta)
	{
		String string = "";
		// Beats become ticks at 480 per beat, rounded to the nearest tick. The tick
		// count is then written as a MIDI variable-length quantity: seven bits per byte, most
		// significant group first, with the top bit set on every byte except the last. For
		// example, 1.0 beat gives 480 ticks; 480/128 = 3 and 480 - 384 = 96, so the result is "83
		// 60 ".
		int delta_time = Math.round(delta * 480);
		int position = 0;
		int temp = delta_time;
		// position counts the 7-bit groups above the lowest. For example, 480 divides once to 3,
		// so position is 1 and two bytes are written. A quarter beat gives 120 ticks, stays at
		// position 0 and is written as "78 ".
		while(temp >= 128)
		{
			temp /= 128;
			position++;
		}
		int max_position = position;
		int temp_delta_time = delta_time;
		int sum_temp_delta_time = 0;
		int con_bin = 0;
		String bin_num= "";
		while(max_position >= 0)
		{
			// con_bin is the group at this position, taken from what remains after the higher
			// groups; sum_temp_delta_time keeps the total already written.
			con_bin = (int) (temp_delta_time/Math.pow(128, max_position));
			sum_temp_delta_time +=(int) (con_bin*Math.pow(128, max_position)) ;
			temp_delta_time = delta_time - sum_temp_delta_time;
			bin_num = Integer.toBinaryString(con_bin);
			String beg = "";
			if(max_position != 0)
				beg = "10000000";
			else
				beg = "00000000";
			// The group is padded to eight binary digits, and the 1 at the head of the non-final
			// pad sets the continuation bit. delta must not be negative: a negative count makes
			// toBinaryString return 32 digits, and this substring then throws.
			bin_num = beg.substring(0, 8-bin_num.length())+bin_num;
			int _to_hex = Integer.parseInt(bin_num,2);
			// toHexString writes lowercase hex with no leading zero, so 0 ticks is written as "0
			// ".
			bin_num = Integer.toHexString(_to_hex);
			string = string + bin_num+" ";
			max_position --;
		}
		return string;
	}
	/**
	 * Writes the next dynamics event: the delta from the last event, then its prebuilt result. It
	 * then moves lastStartBeat to that event and advances to the next event, or to null.
	 */
	private void fetchAndtranslateDynamicsControllertoString()
	{
		float deltaTime =timedEvent.startbeat- lastStartBeat ;
		sb.append(translateDeltaTimetoString(deltaTime)+ " ");
		sb.append(timedEvent.result);
		lastStartBeat =timedEvent.startbeat ;
		if(iteratorTimedEvent.hasNext())
			 timedEvent = iteratorTimedEvent.next();
		else timedEvent = null;
	}
	/**
	 * The note-offs of the notes held with the previous note, each followed by a zero delta, so
	 * they end with it. Gives "" when there are none.
	 */
	private static String endChord(Note[] chord, BaseNoteMidi bnm)
	{
		String result = "";
		if(chord != null)
			for(int j=0;j<chord.length;j++)
			{
				bnm.fetchAndtranslateNotetoString_End(chord[j]);
				result += bnm.result + " 00 ";
			}
		return result;
	}
	/**
	 * Joins two chords, with a's notes first; for example, chords of 2 and 1 notes give 3. It is
	 * used when an ns walk ends with both held chords set, so the next note ends all of them.
	 */
	private static Note[] mergeChords(Note[] a, Note[] b)
	{
		Note[] merged = new Note[a.length + b.length];
		System.arraycopy(a, 0, merged, 0, a.length);
		System.arraycopy(b, 0, merged, a.length, b.length);
		return merged;
	}
}
