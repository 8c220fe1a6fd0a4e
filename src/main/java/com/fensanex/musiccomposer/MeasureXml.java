/*
 * Turns one measure, over a range of staves, into MusicXML-style text. fetchAndtranslateMeasure
 * must run first: it copies the notes of both voice lists of each staff (sv[staff*2] and
 * sv[staff*2+1]) into NoteXmls in order, picks divisions from the score's tuplet counts, sets
 * durations, and records wedge and power-sign directions as paired string keys in
 * target_to_Compare. writeMeasuretoString then walks NoteXmls in that same order. For each note it
 * writes any keyed directions before it, grace notes around it, and forward or backup elements
 * toward the next note's start.
 */
package com.fensanex.musiccomposer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;

public class MeasureXml {
	Score score;
	int beginstaff;
	int endstaff;
	ArrayList<NoteXml> NoteXmls = new ArrayList<NoteXml>();
	/**
	 * Entry i of [0] is read as the target of entry i of [1]; a target key is the two-digit
	 * voice-list index followed by the note index (list 5, note 3 gives "053"), a name key looks
	 * like "WS0312F" or "PS031".
	 */
	ArrayList<String> []target_to_Compare;
	/**
	 * Ticks per beat used for every duration; replaced by 8, 24, 40 or 120 once
	 * calculateDivisionsFromScore runs.
	 */
	int divisions=8;
	@Deprecated
	HashSet<Integer> tupletbeatOfdenominatorSet = new HashSet<Integer>();

	@Deprecated
	private void get_tupletbeatOfdenominatorFromNoteXml(){
		for (Iterator<NoteXml> iterator = this.NoteXmls.iterator(); iterator.hasNext(); ) {			
			NoteXml temp = iterator.next();
			if (temp.isTuplet ==1){
				int tupletbeatOfdenominator= temp.get_tupletbeatOfdenominator();
				this.tupletbeatOfdenominatorSet.add(tupletbeatOfdenominator);
			}
		}
	}
	
	/**
	 * Divisions as the least common multiple of 8 and every collected tuplet denominator; e.g. {8,
	 * 3} gives 24.
	 */
	@Deprecated
	private void calculateDivisions(){
		this.tupletbeatOfdenominatorSet.add(8);
		this.divisions =GcdAndLcm.lcm(this.tupletbeatOfdenominatorSet);
	}
	
	@Deprecated
	private void calculateAndputDuration(){
		for (Iterator<NoteXml> iterator = this.NoteXmls.iterator(); iterator.hasNext(); ) {			
			NoteXml temp = iterator.next();	
			temp.calculate_beat_Fraction();
			Fraction result = temp.beat_Fraction.multiplication(new Fraction(this.divisions,1));
			temp.duration = result.get_numerator();
		}
	}
	
	
	/**
	 * Converts each note's float beat to integer ticks by rounding, which absorbs float error:
	 * beat 0.333 with divisions 24 is 7.99 and is stored as 8.
	 */
	public void scan_EveryNoteXml_and_putAllDurations(){
			this.calculateDivisionsFromScore();

			for (Iterator<NoteXml> iterator = this.NoteXmls.iterator(); iterator.hasNext(); ) {			
				NoteXml notexml = iterator.next();	
				float duration_Float = notexml.beat *this.divisions;
				notexml.duration=Math.round(duration_Float);
			}
	}
	
	public void fetchAndtranslateMeasure(int beginstaff ,int endstaff, Measure measure, Score score){
		this.score = score;
		this.beginstaff = beginstaff;
		this.endstaff = endstaff;
		
		//check allnotenumber in one measure.
		int allNotenumber=0;
		// Each staff owns two voice lists, so staves 1 to 2 cover sv[2] through sv[5]; the total
		// gives NoteXmls one slot per note.
		for (int i = this.beginstaff * 2; i <=this.endstaff * 2 +1 ; i++ ) {			
			allNotenumber= allNotenumber+ measure.sv[i].size();
		}
		//allocate memory for allNotenumber.
		for (int i=0;i<allNotenumber;i++){
			NoteXmls.add(new NoteXml());
		}
		//fetch note and translate to noteXml
		Iterator<NoteXml> iterator_NoteXml = NoteXmls.iterator();
		for (int i = this.beginstaff * 2; i <= this.endstaff * 2 +1 ; i++ ) {
			for (Iterator<BaseNote> iterator_BaseNote = measure.sv[i].iterator(); iterator_BaseNote.hasNext(); ) {	
				BaseNote note = iterator_BaseNote.next();
				if (note.getClass().equals(Note.class)){
					iterator_NoteXml.next().fetchAndtranslateNote((Note) note);
				}
				if (note.getClass().equals(GraceNote.class)){
					iterator_NoteXml.next().fetchAndtranslateNote((GraceNote) note);
				}
				if (note.getClass().equals(OrnNote.class)){
					iterator_NoteXml.next().fetchAndtranslateNote((OrnNote) note);
				}
				if (note.getClass().equals(RestNote.class)){
					iterator_NoteXml.next().fetchAndtranslateNote((RestNote) note);
				}
			}
		}
		

					
		scan_EveryNoteXml_and_putAllDurations();
		target_to_Compare=new ArrayList[2];
		target_to_Compare[0]=new ArrayList<String>();
		target_to_Compare[1]=new ArrayList<String>();

		
		for (int staff = this.beginstaff ; staff <= this.endstaff ; staff++){
			prepare_DirectionXmls(measure,score,staff);
		}

	
	
	
	}

	/**
	 * For each wedge whose first or second stored measure is this one, and each power sign of this
	 * staff, a DirectionXml is built only to learn its target list and note. The name key goes to
	 * [1] and the target key to [0]; the objects are rebuilt when writing.
	 */
	private void prepare_DirectionXmls(Measure measure, Score score, int staff) {
		{
			//prepare Wedge.
			ListIterator<Wedge> iteratorWS =score.wedgemanager[staff].listIterator();
			while(iteratorWS.hasNext()){
				Wedge was = iteratorWS.next();
				// Identity comparison with the wedge's first measure; a wedge that starts and ends
				// here produces both an F key and an S key.
				if (measure==was.measures[0]){
					DirectionXml directionxml = new DirectionXml();
					directionxml.fetchAndtranslateDirection(was,"F");
					String staffString = String.valueOf(staff);
					if (staffString.length()==1){
						staffString= "0"+staffString;
					}
					// previousIndex after next is this wedge's position in wedgemanager[staff],
					// used later to fetch it again; the staff is zero-padded so it sits at fixed
					// characters 2 to 3.
					target_to_Compare[1].add("WS"+staffString +String.valueOf(iteratorWS.previousIndex())+"F");
					directionxml.calculate_offset_Or_relative_x(measure,this);
					// The target key is added for whichever of the staff's two voice lists equals
					// the direction's target list.
					if (directionxml.target_linkedlist.equals(measure.sv[staff*2])){
						String svIndexString = String.valueOf( staff * 2);
						if (svIndexString.length()==1){
							svIndexString= "0"+svIndexString;
						}
						target_to_Compare[0].add(svIndexString + String.valueOf(directionxml.targetNote));
					}
					 if (directionxml.target_linkedlist.equals(measure.sv[staff*2 +1])){
						String svIndexString = String.valueOf( staff * 2 + 1);
						if (svIndexString.length()==1){
							svIndexString= "0"+svIndexString;
						}					
						target_to_Compare[0].add(svIndexString + String.valueOf(directionxml.targetNote));
					}
				}
				if (measure==was.measures[1]){
					DirectionXml directionxml = new DirectionXml();
					directionxml.fetchAndtranslateDirection(was,"S");
					String staffString = String.valueOf(staff);
					if (staffString.length()==1){
						staffString= "0"+staffString;
					}
					target_to_Compare[1].add("WS"+staffString +String.valueOf(iteratorWS.previousIndex())+"S");
					directionxml.calculate_offset_Or_relative_x(measure,this);					
					if (directionxml.target_linkedlist.equals(measure.sv[staff*2])){
						String svIndexString = String.valueOf( staff * 2);
						if (svIndexString.length()==1){
							svIndexString= "0"+svIndexString;
						}						
						target_to_Compare[0].add(svIndexString + String.valueOf(directionxml.targetNote));
					}
					 if (directionxml.target_linkedlist.equals(measure.sv[staff*2 +1])){
						String svIndexString = String.valueOf( staff * 2 + 1);
						if (svIndexString.length()==1){
							svIndexString= "0"+svIndexString;
						}						
						target_to_Compare[0].add(svIndexString + String.valueOf(directionxml.targetNote));
					}				
				}
			}
			
			//prepare PowerSign.
			ListIterator<Measure.PowerSign> iteratorPS =measure.powersign[staff].listIterator();
			while(iteratorPS.hasNext()){
				Measure.PowerSign powersign = iteratorPS.next();
				DirectionXml directionxml = new DirectionXml();
				directionxml.fetchAndtranslateDirection(powersign);
				String staffString = String.valueOf(staff);
				if (staffString.length()==1){
					staffString= "0"+staffString;
				}				
				target_to_Compare[1].add("PS"+staffString+String.valueOf(iteratorPS.previousIndex()));
				directionxml.calculate_offset_Or_relative_x(measure,this);
				if (directionxml.target_linkedlist.equals(measure.sv[staff*2])){
					String svIndexString = String.valueOf( staff * 2);
					if (svIndexString.length()==1){
						svIndexString= "0"+svIndexString;
					}					
					target_to_Compare[0].add(svIndexString + String.valueOf(directionxml.targetNote));
				}
				if (directionxml.target_linkedlist.equals(measure.sv[staff*2 + 1])){
					String svIndexString = String.valueOf( staff * 2 + 1);
					if (svIndexString.length()==1){
						svIndexString= "0"+svIndexString;
					}					
					target_to_Compare[0].add(svIndexString + String.valueOf(directionxml.targetNote));
				}
			}
		}
	}

	/**
	 * Needs the same staff range and measure as fetchAndtranslateMeasure, because note positions
	 * are recomputed from the measure.sv sizes.
	 */
	public StringBuilder writeMeasuretoString(int beginstaff, int endstaff,Measure measure){
		StringBuilder Measure_String_Buffer = new StringBuilder();
		
		ListIterator<NoteXml> iterator =this.NoteXmls.listIterator();
		boolean flag = false;
		ArrayList<String> WSorPS_and_position =new ArrayList<String>();
		while(iterator.hasNext()){
			NoteXml notexml =iterator.next();	
			
			//writeGraceNote
			if (notexml.hasGrace ==1){
				NoteXml gracenotexml = new NoteXml();
				if (notexml.grace[0]!=null){
					gracenotexml.fetchAndtranslateNote(notexml.grace[0]);
					Measure_String_Buffer.append(gracenotexml.writeNotetoString());
				}
				if (notexml.grace[1]!=null){
					gracenotexml.fetchAndtranslateNote(notexml.grace[1]);
					Measure_String_Buffer.append(gracenotexml.writeNotetoString());
				}
			}
			
			
			// Walks cumulative list sizes to turn the flat position into a position inside its
			// voice list: with sv[2] holding 3 notes and sv[3] holding 2, flat index 4 falls in
			// [3,5) and becomes 1.
			int index = iterator.previousIndex();
			int find_linked_id = notexml.staff * 2 + notexml.voice;
			int find_index_id;
			
			String find_linked_id_String = String.valueOf(find_linked_id);
			if (find_linked_id_String.length()==1){
				find_linked_id_String= "0"+find_linked_id_String;
			}
			
			int left=0;
			int right=0;
			find_index_id =-1;
			for (int i = beginstaff * 2; i <=endstaff * 2 + 1; i++ ) {
				right = left +measure.sv[i].size();
				if (left <=index && index <right){
					find_index_id = index - left;
					break;
				}
				left=right;
			}
			String find_String = find_linked_id_String +String.valueOf(find_index_id);

			

			// Gathers the name keys of every direction whose target key equals this note's key.
			ListIterator<String> iterator_find = this.target_to_Compare[0].listIterator();
			WSorPS_and_position =new ArrayList<String>();
			
			while (iterator_find.hasNext()){
				String target_String = iterator_find.next();
				if (target_String.equals(find_String)){
					int i = iterator_find.previousIndex();
					WSorPS_and_position.add(this.target_to_Compare[1].get(i));
					flag = true;
				}
			}
			if (flag==true){				
				Iterator<String> iterator_WP = WSorPS_and_position.iterator();
				while (iterator_WP.hasNext()){
					String WSorPS_position = iterator_WP.next();
					DirectionXml directionxml = new DirectionXml();
					// The key is cut at fixed positions, so staff numbers must stay below 100:
					// "WS0312F" gives staff 3 and wedge 12. The direction is rebuilt from the
					// score and written before the note.
					if (WSorPS_position.substring(0,2).equals("WS")){
						if (WSorPS_position.charAt(WSorPS_position.length()-1)=='F'){
							int staff = Integer.parseInt(WSorPS_position.substring(2,4));
							String wedge_index_String =WSorPS_position.substring(4,WSorPS_position.length()-1);
							Wedge wedge =measure.score.wedgemanager[staff].get(Integer.parseInt(wedge_index_String));
							directionxml.fetchAndtranslateDirection(wedge,"F");
						}
						if (WSorPS_position.charAt(WSorPS_position.length()-1)=='S'){
							int staff = Integer.parseInt(WSorPS_position.substring(2,4));
							String wedge_index_String =WSorPS_position.substring(4,WSorPS_position.length()-1);
							Wedge wedge =measure.score.wedgemanager[staff].get(Integer.parseInt(wedge_index_String));
							directionxml.fetchAndtranslateDirection(wedge,"S");
						}						
					}
					if (WSorPS_position.substring(0,2).equals("PS")){
						int staff = Integer.parseInt(WSorPS_position.substring(2,4));
						String powersign_index_String =WSorPS_position.substring(4,WSorPS_position.length());
						Measure.PowerSign powersign = measure.powersign[staff].get(Integer.parseInt(powersign_index_String));
						directionxml.fetchAndtranslateDirection(powersign);
					}
					
					
					directionxml.calculate_offset_Or_relative_x(measure,this);
					
					Measure_String_Buffer.append(directionxml.writeDirectiontoString());
				}
				flag = false;
			}
			
			Measure_String_Buffer.append(notexml.writeNotetoString());
			
			
			//writeGraceNote
			if (notexml.hasGrace ==2){
				NoteXml gracenotexml = new NoteXml();
				if (notexml.grace[0]!=null){
					gracenotexml.fetchAndtranslateNote(notexml.grace[0]);
					Measure_String_Buffer.append(gracenotexml.writeNotetoString());
				}
				if (notexml.grace[1]!=null){
					gracenotexml.fetchAndtranslateNote(notexml.grace[1]);
					Measure_String_Buffer.append(gracenotexml.writeNotetoString());
				}
			}
			
			
			

			
			if (iterator.hasNext()){
				// peek at the following note and step back so the loop still visits it
				iterator.next();		
				NoteXml nextNoteXml = iterator.previous();	
				// Ticks from the end of this note to the start of the next. With divisions 8 and
				// this note at start_beat 0 lasting 8, a next note at start_beat 2 gives 16-8=8
				// and a forward of 8. A next note at 0 in another voice gives -8 and a backup of
				// 8.
				float moveDuration_beat = (nextNoteXml.start_beat*this.divisions-(notexml.start_beat*this.divisions+notexml.duration));
				int moveDuration = Math.round(moveDuration_beat);
				
				// No movement after a note with isChord above 0, or between two notes whose
				// isChord is both -1; a rounded gap of 0 writes nothing.
				if (notexml.isChord >0){
					moveDuration=0;
				}
				if ((notexml.isChord ==-1) && (nextNoteXml.isChord ==-1)){
					moveDuration=0;
				}
				
				if (moveDuration>0)
				{
					Measure_String_Buffer.append("<forward><duration>"+moveDuration+"</duration>"+"</forward>");
				}
				if (moveDuration<0)
				{
					Measure_String_Buffer.append("<backup><duration>"+ Math.abs(moveDuration)+"</duration></backup>");
				}
			}
		}
		
		return Measure_String_Buffer;
		
	}
	
	/**
	 * Exactly one branch fires, giving a count divisible by each tuplet in use anywhere in the
	 * staff range: 8 alone, 24 (8x3) with triplets, 40 (8x5) with quintuplets, 120 (8x15) with
	 * both.
	 */
	private void calculateDivisionsFromScore()
	{
		boolean hasThreeTuplet = false;
		boolean hasFiveTuplet = false;
		for (int staff = this.beginstaff ; staff <= this.endstaff; staff++)
		{
			if (score.threeTupletCount[staff] > 0)
			{
				hasThreeTuplet = true;
			}
			if (score.fiveTupletCount[staff] > 0)
			{
				hasFiveTuplet = true;
			}
		}
		if (hasThreeTuplet && !hasFiveTuplet)
		{
			divisions = 24;
		}
		if (!hasThreeTuplet && hasFiveTuplet)
		{
			divisions = 40;
		}
		if (hasThreeTuplet && hasFiveTuplet)
		{
			divisions = 120;
		}
		if (!hasThreeTuplet && !hasFiveTuplet)
		{
			divisions = 8;
		}
	}
		
}
