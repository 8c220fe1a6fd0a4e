/*
 * Turns one note, grace note, ornamented note or rest from the score model into a MusicXML note
 * element string. A fetchAndtranslateNote overload first copies the source note's fields into this
 * object's flat fields, records the matching notestyle and derives the written staff and voice
 * numbers from the measure's score. writeNotetoString then reads only these fields and serializes
 * them with Android's XmlSerializer. An overload has to run before writing, because with notestyle
 * still 0 no branch matches and only an empty note carrying default-x is produced. The deprecated
 * helpers compute a note length in quarter-note units as a Fraction, scaled for tuplets.
 */
package com.fensanex.musiccomposer;

import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * Holds one note's values between translation and serialization. Each overload overwrites only the
 * fields it assigns, so a reused instance keeps values such as tiedtype, isOrned, dot or
 * tupletCount from an earlier note unless the new overload sets them again.
 */
public class NoteXml {

	
	/**
	 * Copied from the source note's startbeat by every overload; the writer does not read it.
	 */
	float start_beat;
	/**
	 * One of NOTE, GRACE_NOTE, ORN_NOTE or REST_NOTE, set by the overload that ran; it picks the
	 * branch in writeNotetoString.
	 */
	byte notestyle;
	/**
	 * The source object itself, kept so the slur code can compare it by identity against each
	 * slur's two end notes.
	 */
	BaseNote note;
	
	/**
	 * Horizontal position, written as the default-x attribute of the note element.
	 */
	float default_x;
	/**
	 * Written as the duration text exactly as stored; none of the overloads assign it, so it stays
	 * 0 unless other code sets it first.
	 */
	int duration;
	/**
	 * Pitch letter index 0 to 6, mapped to C, D, E, F, G, A, B when written; any other value
	 * leaves the step element empty.
	 */
	byte step;
	/**
	 * Semitone shift from -2 to 2; 0 omits the alter element entirely.
	 */
	byte alter;
	byte octave;//整体
	/**
	 * Voice copied from the source note; for single-staff parts voice_writing is derived from it
	 * as voice plus 1.
	 */
	byte voice;
	byte voice_writing;//乐谱内
	/**
	 * Duration code: 1 to 6 for notes (whole down to 32nd) and 7 to 12 for rests in the same
	 * order, as the two type switches in the writer show.
	 */
	byte type;
	/**
	 * Number of augmentation dots, 0 to 2; each one becomes an empty dot element.
	 */
	byte dot;
	float beat;
	@Deprecated
	Fraction beat_Fraction;
	/**
	 * Accidental code: 1 sharp, 2 flat, 3 natural, 4 double-sharp, 5 flat-flat; 0 writes nothing.
	 */
	byte accidental;
	/**
	 * 1 writes an up stem, 2 a down stem; other values give an empty stem element.
	 */
	byte stem_toward;
	float stem_default_y;
	/**
	 * Number of beam levels, 0 to 3; the writer emits one beam element per level using
	 * beam_type[level].
	 */
	byte beam_number;
	/**
	 * Per-level beam code: 1 begin, 2 continue, 3 end, 4 forward hook, 5 backward hook. The Note
	 * and OrnNote overloads replace this array with the source note's array reference, while the
	 * grace overload writes two entries into this object's own array.
	 */
	byte[] beam_type=new byte[3];
	/**
	 * Slurs touching this note; each slur's notes[0] and notes[1] are its start and stop notes and
	 * may be null.
	 */
	ArrayList<TieLine> slurs;
	/**
	 * 0 none, 1 tie starts here, 2 tie stops here, 3 both, written as stop followed by start.
	 */
	byte tiedtype;
	/**
	 * 1 marks the first note of a tuplet and 3 the last; either one forces a notations element
	 * holding a tuplet mark.
	 */
	byte isTuplet;
	/**
	 * Number of actual notes in the tuplet; 0 leaves out time-modification.
	 */
	byte tupletCount;
	/**
	 * -1 marks a note stacked on the previous one, written as a leading chord element.
	 */
	byte isChord;
	
	/**
	 * Index into the score's instrument and clef arrays for this note's staff.
	 */
	byte staff;//整体
	/**
	 * Staff number written in the staff element, 1 or 2, chosen from the score's clef for the
	 * staff.
	 */
	byte staff_writing;//乐谱内
	/**
	 * True when the instrument's Clef entry is 3; only then is a staff element written.
	 */
	boolean iswrite_staff;//乐谱内
	/**
	 * 1 accent, 2 fermata; a source note with both set gets 1 because accent is tested first.
	 */
	byte isOrned;
	/**
	 * Ornament code used only by the ORN_NOTE branch: 1 staccatissimo, 2 staccato, 3 to 9
	 * tremolos, trill, mordents and turns.
	 */
	byte orntype;
	float orn_pos_x;
	float orn_pos_y;
	/**
	 * Copied with the grace array only when the source value is 1 or 2; the writer does not read
	 * either field.
	 */
	byte hasGrace;
	GraceNote grace[];
	
	/**
	 * When true the grace element gets steal-time-previous set to 0.
	 */
	boolean isAfter_Grace;
	
	byte slurtype;

	/**
	 * Values for notestyle; they are the case labels of the writer's top-level switch.
	 */
	static final byte GRACE_NOTE=2;
	static final byte ORN_NOTE=3;
	static final byte NOTE=1;
	static final byte REST_NOTE=4;

	/**
	 * Sets beat_Fraction to the note length in quarter-note units from type and dot, then scales
	 * it by the tuplet ratio. For example type 3 with dot 1 gives 3/2, and with tupletCount 3 that
	 * becomes 3/2 times 2/3, which is 1. Combinations not listed, such as a dotted 32nd, leave
	 * temp null.
	 */
	@Deprecated
	public void calculate_beat_Fraction()
	{
		//连音会乘以其倍数，这个还需要调整,通过tupletCount
		Fraction temp = null;
		// Note codes 1 to 6 and rest codes 7 to 12 share one case each, so a note and a rest of
		// the same kind get the same length. Each dot adds half of the previous value: a half note
		// is 2, dotted 3, double-dotted 7/2.
		switch (type) {

			case 1:
			case 7: 
			{
				if(dot==0){
					temp=new Fraction(4, 1);
				}
				if(dot==1){
					temp=new Fraction(6, 1);
				}
				if(dot==2){
					temp=new Fraction(7, 1);
				}
				break;
			}
			case 2:
			case 8: 
			{
				
				if(dot==0){
					temp=new Fraction(2, 1);
				}
				if(dot==1){
					temp=new Fraction(3, 1);
				}
				if(dot==2){
					temp=new Fraction(7, 2);
				}
				break;
			}
			case 3:
			case 9: 
			{
				
				if(dot==0){
					temp=new Fraction(1, 1);
				}
				if(dot==1){
					temp=new Fraction(3, 2);
				}
				if(dot==2){
					temp=new Fraction(7, 4);
				}
				break;
			}
			case 4:
			case 10:  
			{
				
				if(dot==0){
					temp=new Fraction(1, 2);
				}
				if(dot==1){
					temp=new Fraction(3, 4);
				}
				if(dot==2){
					temp=new Fraction(7, 8);
				}
				break;
			}
			case 5:
			case 11:   
			{
				
				if(dot==0){
					temp=new Fraction(1, 4);
				}
				if(dot==1){
					temp=new Fraction(3, 8);
				}
				break;
			}
			case 6: 
			case 12:
			{
				if(dot==0){
					temp=new Fraction(1, 8);
				}
				break;
			}
		}

		// Scales by normal over actual notes, the same ratios the writer emits as normal-notes: 3
		// in the time of 2, 5 to 7 in the time of 4, 9 to 15 in the time of 8. An eighth in a
		// quintuplet is 1/2 times 4/5. Other counts leave the length unscaled.
		switch (tupletCount) {
			case 3:
			{
		
				temp=temp.multiplication(new Fraction(2, 3)); 
				break;
			}
			case 5:
			case 6:
			case 7: 
			{
	
				temp=temp.multiplication(new Fraction(4, tupletCount));
				break;
			}
			case 9:
			case 10:
			case 11: 
			case 12:
			case 13:
			case 14:
			case 15: 
			{
				
				temp=temp.multiplication(new Fraction(8, tupletCount));
				break;
			}
		}
		this.beat_Fraction=temp;
	}
	
	//可根据连音修改tupletCount获取对应的分数:这里计算连音了
	@Deprecated
	public int get_tupletbeatOfdenominator()
	{
		  // Recomputes first so the denominator reflects the current type, dot and tupletCount; a
		  // plain quarter with tupletCount 5 becomes 1 times 4/5, giving denominator 5.
		  calculate_beat_Fraction();
		  return this.beat_Fraction.get_denominator();
	}
	
	/**
	 * Copies a regular note and marks it NOTE. The staff and voice steps read note.measure.score,
	 * so the note must already belong to a measure whose score has instrument and clef arrays
	 * covering note.staff.
	 */
	public void fetchAndtranslateNote(Note note)
	{
		
		this.note=note;
		this.notestyle=NOTE;
		this.default_x=note.x_scoreview;
		this.isChord=note.chordcount;
		this.step=note.step;
		this.alter=note.alter;
		this.octave=note.octave;
		
		this.voice=note.voice;
		this.type=note.notetype;
		this.dot=note.dot;
		this.beat=note.beat;
		this.accidental=note.accidental;
		this.stem_toward=note.stem_toward;
		this.stem_default_y=note.stem_pos_scoreview;
		this.beam_number=note.beamnumber;
		this.beam_type=note.beamtype;
		this.slurs=note.slurs;
		this.tiedtype=note.tiedtype;
		this.isTuplet=note.isTuplet;
		// tupletCount keeps its earlier value when the note has no tuplet object.
		if(note.tuplet!=null){
			
			this.tupletCount=note.tuplet.tupletcount;
		}
		
		
		//staff
		this.staff=note.staff;
		// The instrument code for this staff selects the Clef entry; only entry 3 gives the note
		// an explicit written staff, 1 or 2 following the score's clef value. A clef other than 1
		// or 2 leaves staff_writing as it was.
		byte writestaff=note.measure.score.instrument[staff];
		if(Instrument.Clef[writestaff]==3){
			this.iswrite_staff=true;
		 byte clef=note.measure.score.clef[note.staff];
		 if(clef==1){
			 this.staff_writing=1;
		 }
		 if(clef==2){
			 this.staff_writing=2;
		 }
		}else{
			this.iswrite_staff=false;
			this.staff_writing=1;
		}
		//voice_writing
		if(Instrument.Clef[writestaff]==3){
			byte clef=note.measure.score.clef[note.staff];
			if(clef==1){
				
				this.voice_writing=(byte)(note.track-note.staff*2+1);
			}
			if(clef==2){
				
				this.voice_writing=(byte)(note.track-(note.staff-1)*2+1);
				if(note.measure.sv[(note.staff-1)*2+1].isEmpty()){
					this.voice_writing--;
				}
			}
		}else{
			// Single-staff parts just shift the zero-based voice to the one-based number, so voice
			// 0 is written as voice 1.
			this.voice_writing=(byte)(note.voice+1);
		}
		
		// Accent wins when both flags are set; with neither set isOrned keeps its previous value.
		if(note.isAccent){
			this.isOrned=(byte)1;//重音
		}else if(note.isFermata){
			this.isOrned=(byte)2;//延音
		}
		this.orn_pos_y=note.orn_y_scoreview;
		this.start_beat=note.startbeat;
		// Grace notes are copied only for hasGrace 1 or 2; for other values hasGrace and grace
		// keep whatever this object held before.
		if(note.hasGrace==1){
			this.hasGrace=1;
			this.grace=note.grace;
		}else if(note.hasGrace==2){
			this.hasGrace=2;
			this.grace=note.grace;
		}
	
	}
	/**
	 * Copies a grace note and marks it GRACE_NOTE. dot, tiedtype, accidental, slurs and isOrned
	 * are not assigned here, yet the grace branch of the writer reads tiedtype and isOrned, so
	 * they come from this object's earlier state.
	 */
	public void fetchAndtranslateNote(GraceNote note){
		
		this.note=note;
		this.notestyle=GRACE_NOTE;
		this.default_x=note.x_scoreview;
		this.step=note.step;
		this.alter=note.alter;
		this.octave=note.octave;		
		this.voice=note.voice;
		this.type=note.notetype;
		this.beat=note.beat;
		this.stem_toward=note.stem_toward;
		this.stem_default_y=note.stem_pos_scoreview;
		this.isAfter_Grace=note.isAfter_Grace;
		
		// A beamed grace note always gets two beam levels from the first two source codes; an
		// unbeamed one gets 0, which the writer turns into a slashed eighth.
		if(!note.isbeam){
			this.beam_number=0;
		}else{
			this.beam_number=2;
			this.beam_type[0]=note.beamtype[0];
			this.beam_type[1]=note.beamtype[1];
		}
		

		
		//staff
		this.staff=note.staff;
		// Same staff and written-voice derivation as for regular notes, reading the grace note's
		// own measure, staff and track.
		byte writestaff=note.measure.score.instrument[staff];
		if(Instrument.Clef[writestaff]==3){
			this.iswrite_staff=true;
		 byte clef=note.measure.score.clef[note.staff];
		 if(clef==1){
			 this.staff_writing=1;
		 }
		 if(clef==2){
			 this.staff_writing=2;
		 }
		}else{
			this.iswrite_staff=false;
			this.staff_writing=1;
		}
		//voice_writing
		if(Instrument.Clef[writestaff]==3){
			byte clef=note.measure.score.clef[note.staff];
			if(clef==1){
				
				this.voice_writing=(byte)(note.track-note.staff*2+1);
			}
			if(clef==2){
				
				this.voice_writing=(byte)(note.track-(note.staff-1)*2+1);
				if(note.measure.sv[(note.staff-1)*2+1].isEmpty()){
					this.voice_writing--;
				}
			}
		}else{
			this.voice_writing=(byte)(note.voice+1);
		}
		this.start_beat=note.startbeat;
	}
	
	/**
	 * Copies a rest and marks it REST_NOTE. step and octave take the display position of the rest,
	 * where 0 means no display position, and the optional fermata also copies its vertical
	 * position.
	 */
	public void fetchAndtranslateNote(RestNote note){
		
		this.note=note;
		this.notestyle=REST_NOTE;
		
		this.default_x=note.x_scoreview;
		this.step=note.display_step;
		this.octave=note.display_octave;
		this.voice=note.voice;
		this.type=note.notetype;
		this.dot=note.dot;
		this.beat=note.beat;
		this.start_beat=note.startbeat;

		this.isTuplet=note.isTuplet;
		if(note.tuplet!=null){			
			this.tupletCount=note.tuplet.tupletcount;
		}
		
		//staff
		this.staff=note.staff;
		byte writestaff=note.measure.score.instrument[staff];
		if(Instrument.Clef[writestaff]==3){
			this.iswrite_staff=true;
		 byte clef=note.measure.score.clef[note.staff];
		 if(clef==1){
			 this.staff_writing=1;
		 }
		 if(clef==2){
			 this.staff_writing=2;
		 }
		}else{
			this.iswrite_staff=false;
			this.staff_writing=1;
		}
		//voice_writing
		if(Instrument.Clef[writestaff]==3){
			byte clef=note.measure.score.clef[note.staff];
			if(clef==1){
				
				this.voice_writing=(byte)(note.track-note.staff*2+1);
			}
			if(clef==2){
				
				this.voice_writing=(byte)(note.track-(note.staff-1)*2+1);
				if(note.measure.sv[(note.staff-1)*2+1].isEmpty()){
					this.voice_writing--;
				}
			}
		}else{
			this.voice_writing=(byte)(note.voice+1);
		}
		
		// Only a fermata is copied for rests; isOrned and orn_pos_y keep their earlier values
		// otherwise.
		if(note.isFermata){
			this.isOrned=(byte)2;
			this.orn_pos_y=note.orn_y_scoreview;
		}
	}
	/**
	 * Copies an ornamented note and marks it ORN_NOTE; apart from the ornament code and its x and
	 * y position, it copies the same fields as the regular-note overload.
	 */
	public void fetchAndtranslateNote(OrnNote note){
		this.note=note;
		this.notestyle=ORN_NOTE;
		this.default_x=note.x_scoreview;
		this.isChord=note.chordcount;
		this.step=note.step;
		this.alter=note.alter;
		this.octave=note.octave;
		this.voice=note.voice;
		this.type=note.notetype;
		this.dot=note.dot;
		this.beat=note.beat;
		this.accidental=note.accidental;
		this.stem_toward=note.stem_toward;
		this.stem_default_y=note.stem_pos_scoreview;
		this.beam_number=note.beamnumber;
		this.beam_type=note.beamtype;
		this.slurs=note.slurs;
		this.tiedtype=note.tiedtype;
		this.isTuplet=note.isTuplet;
		if(note.tuplet!=null){			
			this.tupletCount=note.tuplet.tupletcount;
		}
		
		//staff
		this.staff=note.staff;
		byte writestaff=note.measure.score.instrument[staff];
		if(Instrument.Clef[writestaff]==3){
			this.iswrite_staff=true;
		 byte clef=note.measure.score.clef[note.staff];
		 if(clef==1){
			 this.staff_writing=1;
		 }
		 if(clef==2){
			 this.staff_writing=2;
		 }
		}else{
			this.iswrite_staff=false;
			this.staff_writing=1;
		}
		//voice_writing
		if(Instrument.Clef[writestaff]==3){
			byte clef=note.measure.score.clef[note.staff];
			if(clef==1){
				
				this.voice_writing=(byte)(note.track-note.staff*2+1);
			}
			if(clef==2){
				
				this.voice_writing=(byte)(note.track-(note.staff-1)*2+1);
				if(note.measure.sv[(note.staff-1)*2+1].isEmpty()){
					this.voice_writing--;
				}
			}
		}else{
			this.voice_writing=(byte)(note.voice+1);
		}
		if(note.isAccent){
			this.isOrned=(byte)1;//重音
		}else if(note.isFermata){
			this.isOrned=(byte)2;//延音
		}
		this.orn_pos_y=note.orn_y_scoreview;
		this.orntype=note.orntype;
		this.orn_pos_x=note.orn_pos_x_scoreview;
		this.orn_pos_y=note.orn_pos_y_scoreview;
		this.start_beat=note.startbeat;
		
	}
	
	/**
	 * Builds a fresh serializer for each call, so the returned string holds an XML declaration
	 * followed by exactly one note element. Every branch writes its children in the fixed MusicXML
	 * order: chord or grace, pitch or rest, duration, tie, voice, type, dot, accidental,
	 * time-modification, stem, staff, beam, notations.
	 */
	public String writeNotetoString() {
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
				
		try {

			serializer.setOutput(writer);
			// Passing true writes standalone="yes" into the declaration that heads the output.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "note");
			serializer.attribute("", "default-x", String.valueOf(this.default_x));
			
			// A notestyle matching no case writes nothing but default-x inside the note element.
			switch(notestyle)
			{
				case NOTE:{
				// The chord marker has to come before pitch so the note stacks on the preceding
				// one instead of advancing in time.
				if(isChord==-1){
					serializer.startTag("", "chord");
					serializer.endTag("", "chord");
				}
					serializer.startTag("", "pitch");
				serializer.startTag("", "step");
				switch(this.step){
					case(0):{
						serializer.text("C");
						break;
					}
					case(1):{
						serializer.text("D");
						break;
					}
					case(2):{
						serializer.text("E");
						break;
					}
					case(3):{
						serializer.text("F");
						break;
					}
					case(4):{
						serializer.text("G");
						break;
					}
					case(5):{
						serializer.text("A");
						break;
					}
					case(6):{
						serializer.text("B");
						break;
					}
				}
				serializer.endTag("", "step");
				// A natural pitch has no alter element; values other than ±1 and ±2 write an empty
				// one.
				if(alter!=0){
					serializer.startTag("", "alter");
					switch(alter){
					case(1):{
						serializer.text("1");
						break;
					}
					case(2):{
						serializer.text("2");
						break;
					}
					case(-1):{
						serializer.text("-1");
						break;
					}
					case(-2):{
						serializer.text("-2");
						break;
					}
					}
					serializer.endTag("", "alter");
				}
				serializer.startTag("", "octave");
				serializer.text(String.valueOf(this.octave));
				serializer.endTag("", "octave");
				
				serializer.endTag("", "pitch");
				
				serializer.startTag("", "duration");
				serializer.text(String.valueOf(this.duration));
				serializer.endTag("", "duration");

				//连接线
				serializer.flush();
				// The tie element carries playback ties; the tied elements under notations repeat
				// them for display. Code 3 writes stop before start because the note ends one tie
				// and begins the next.
				switch(tiedtype) {
				case(1):{
					serializer.startTag("", "tie");			
					serializer.attribute("", "type", "start");
					serializer.endTag("", "tie");
					break;
				}
				case(2):{
					serializer.startTag("", "tie");
					serializer.attribute("", "type", "stop");
					serializer.endTag("", "tie");
					break;
				}
				case(3):{
					serializer.startTag("", "tie");
					serializer.attribute("", "type", "stop");
					serializer.endTag("", "tie");
					serializer.startTag("", "tie");
					serializer.attribute("", "type", "start");
					serializer.endTag("", "tie");
					break;
				}
				}
				
				serializer.startTag("", "voice");
				// The score voice is voice_writing, the per-staff number derived in translation,
				// not the raw voice.
				serializer.text(String.valueOf(voice_writing));
				serializer.endTag("", "voice");
				
				serializer.startTag("", "type");
				switch(type) {
				case(1):{
					serializer.text("whole");
					break;
				}
				case(2):{
					serializer.text("half");
					break;
				}
				case(3):{
					serializer.text("quarter");
					break;
				}
				case(4):{
					serializer.text("eighth");
					break;
				}
				case(5):{
					serializer.text("16th");
					break;
				}
				case(6):{
					serializer.text("32nd");
					break;
				}
				}
				serializer.endTag("", "type");

				// Dot count becomes repeated empty dot elements; 0 or values above 2 write none.
				switch(dot){
				case(1):{
					serializer.startTag("", "dot");
					serializer.endTag("", "dot");
					break;
				}
				case(2):{
					serializer.startTag("", "dot");
					serializer.endTag("", "dot");
					serializer.startTag("", "dot");
					serializer.endTag("", "dot");
					break;
				}
				}
				
				if(accidental!=0){
					serializer.startTag("", "accidental");
					switch(accidental){
					case(1):{
						serializer.text("sharp");
						break;
					}
					case(4):{
						serializer.text("double-sharp");
						break;
					}
					case(2):{
						serializer.text("flat");
						break;
					}
					case(5):{
						serializer.text("flat-flat");
						break;
					}
					case(3):{
						serializer.text("natural");
						break;
					}
					}
					serializer.endTag("", "accidental");
				}
				//连音
				if(tupletCount>0){
					serializer.startTag("", "time-modification");
					serializer.startTag("", "actual-notes");
					serializer.text(String.valueOf(tupletCount));
					serializer.endTag("", "actual-notes");
					serializer.startTag("", "normal-notes");
					switch(tupletCount){
						case(3):{
							serializer.text("2");
							break;
						}
						case(5):{
							serializer.text("4");
							break;
						}
						case(6):{
							serializer.text("4");
							break;
						}
						case(7):{
							serializer.text("4");
							break;
						}
						case(9):{
							serializer.text("8");
							break;
						}
						case(10):{
							serializer.text("8");
							break;
						}
						case(11):{
							serializer.text("8");
							break;
						}
						case(12):{
							serializer.text("8");
							break;
						}
						case(13):{
							serializer.text("8");
							break;
						}
						case(14):{
							serializer.text("8");
							break;
						}
						case(15):{
							serializer.text("8");
							break;
						}
					}
					serializer.endTag("", "normal-notes");
					serializer.endTag("", "time-modification");
				}		
				
				
				// default-y is always written, even when stem_toward is neither 1 nor 2 and the
				// stem text stays empty.
				serializer.startTag("", "stem");
				serializer.attribute("", "default-y", String.valueOf(stem_default_y));
				if(stem_toward==1){
				serializer.text("up");
				}
				if(stem_toward==2){
					serializer.text("down");
				}
				serializer.endTag("", "stem");
				

				
				if(iswrite_staff){
				serializer.startTag("", "staff");
				serializer.text(String.valueOf(staff_writing));		
				serializer.endTag("", "staff");
				}
				
				
		
				// Level i is numbered i+1, so two beams write numbers 1 and 2 with beam_type[0]
				// and beam_type[1]; beam_number 0 or above 3 writes no beam.
				switch(beam_number){
					case(1):{

						serializer.startTag("", "beam");
						serializer.attribute("", "number",  "1");
						switch(beam_type[0]){
						case(1):{
							serializer.text("begin");
							break;
						}
						case(2):{
							serializer.text("continue");
							break;
						}
						case(3):{
							serializer.text("end");
							break;
						}
						case(4):{
							serializer.text("forward hook");
							break;
						}
						case(5):{
							serializer.text("backward hook");
							break;
						}
						}
						serializer.endTag("", "beam");
						break;
					}
					case(2):{
						for(int i=0;i<2;i++){

							serializer.startTag("", "beam");
							serializer.attribute("", "number",  String.valueOf(i+1));
							switch(beam_type[i]){
							case(1):{
								serializer.text("begin");
								break;
							}
							case(2):{
								serializer.text("continue");
								break;
							}
							case(3):{
								serializer.text("end");
								break;
							}
							case(4):{
								serializer.text("forward hook");
								break;
							}
							case(5):{
								serializer.text("backward hook");
								break;
							}
							}
							serializer.endTag("", "beam");
						}
						break;
					}
					case(3):{
						for(int i=0;i<3;i++){

							serializer.startTag("", "beam");
							serializer.attribute("", "number",  String.valueOf(i+1));
							switch(beam_type[i]){
							case(1):{
								serializer.text("begin");
								break;
							}
							case(2):{
								serializer.text("continue");
								break;
							}
							case(3):{
								serializer.text("end");
								break;
							}
							case(4):{
								serializer.text("forward hook");
								break;
							}
							case(5):{
								serializer.text("backward hook");
								break;
							}
							}
							serializer.endTag("", "beam");
						}
						break;
					}
				}
				
			// Notations is opened only when it will hold something: a tie, a tuplet start or stop,
			// a slur list or an accent or fermata.
			boolean n_tiedtypeNT=(tiedtype!=0);
			boolean n_isTupletNT=(isTuplet==1);
			boolean n_isTupletNF=(isTuplet==3);
			boolean n_slurNT=(this.slurs!=null);
			boolean n_ornNT=(isOrned!=0);
			boolean is_notations=n_ornNT|n_slurNT|n_isTupletNT|n_isTupletNF|n_tiedtypeNT;		
			if(is_notations){
			
				serializer.startTag("", "notations");
				switch(tiedtype){
				case(1):{
					serializer.startTag("","tied");
					serializer.attribute("", "type", "start");
					serializer.endTag("", "tied");
					serializer.flush();
					break;
				}
				case(2):{
					serializer.startTag("","tied");
					serializer.attribute("", "type", "stop");
					serializer.endTag("", "tied");
					serializer.flush();
					break;
				}
				case(3):{
					serializer.startTag("","tied");
					serializer.attribute("", "type", "stop");
					serializer.endTag("", "tied");
					serializer.flush();
					serializer.startTag("","tied");
					serializer.attribute("", "type", "start");
					serializer.endTag("", "tied");
					serializer.flush();
					break;
				}
				}
				// The bracket attribute is written only at the tuplet start; number 1 means nested
				// tuplets are not distinguished.
				if(isTuplet!=0){
					serializer.startTag("", "tuplet");
					if(isTuplet==1){
						serializer.attribute("", "bracket", "no");
					}
					serializer.attribute("", "number",  String.valueOf(1));
					switch(isTuplet){
					case(1):{
						serializer.attribute("", "type", "start");
						break;
					}
					case(3):{
						serializer.attribute("", "type", "stop");
						break;
					}
					}
					serializer.endTag("", "tuplet");
				}
				// For each slur, this note writes start when it is the slur's first note and stop
				// when it is the second. A null end writes a continue mark instead, at the stop
				// position when the end note is null and at the start position when the start note
				// is null.
				if(slurs!=null){
					for(int i=0;i<slurs.size();++i){
						TieLine slur=slurs.get(i);

						if(note==slur.notes[0]){
						serializer.startTag("","slur");
						serializer.attribute("", "default-x", String.valueOf(slur.pos_x_start_scoreview));
						serializer.attribute("", "default-y", String.valueOf(slur.pos_y_start_scoreview));
						serializer.attribute("", "number", String.valueOf(slur.id));
						serializer.attribute("", "type", "start");
						serializer.endTag("","slur");
						}
						if(slur.notes[1]==null){
							serializer.startTag("","slur");
							serializer.attribute("", "default-x", String.valueOf(slur.pos_x_stop_scoreview));
							serializer.attribute("", "default-y", String.valueOf(slur.pos_y_stop_scoreview));
							serializer.attribute("", "number", String.valueOf(slur.id));
							serializer.attribute("", "type", "continue");
							serializer.endTag("","slur");
						}
						if(slur.notes[0]==null){
							serializer.startTag("","slur");
							serializer.attribute("", "default-x", String.valueOf(slur.pos_x_start_scoreview));
							serializer.attribute("", "default-y", String.valueOf(slur.pos_y_start_scoreview));
							serializer.attribute("", "number", String.valueOf(slur.id));
							serializer.attribute("", "type", "continue");
							serializer.endTag("","slur");
						}
						if(note==slur.notes[1]){
						serializer.startTag("","slur");
						serializer.attribute("", "number", String.valueOf(slur.id));
						serializer.attribute("", "type", "stop");
						serializer.endTag("","slur");
						}
						serializer.flush();
					}
				}
				
					// Fermata goes straight under notations while the accent needs an
					// articulations wrapper.
					if(isOrned==2){
					serializer.startTag("","fermata");
					serializer.endTag("","fermata");
					}
					if(isOrned==1){
					serializer.startTag("","articulations");
					serializer.startTag("","accent");
					serializer.endTag("","accent");
					serializer.endTag("","articulations");
					}
					
				serializer.endTag("","notations");
			}
				break;}
				// Grace notes write no duration element; the grace element with its optional
				// attributes is written first.
				case GRACE_NOTE:{
					
					serializer.startTag("","grace");
					if(isAfter_Grace){
						serializer.attribute("", "steal-time-previous", "0");
					}
					// An unbeamed grace note gets the slash, matching the eighth type chosen
					// below.
					if(beam_number==0){
						serializer.attribute("", "slash", "yes");
					}
					serializer.endTag("", "grace");
					
					serializer.startTag("", "pitch");
					serializer.startTag("", "step");
					switch(this.step){
						case(0):{
							serializer.text("C");
							break;
						}
						case(1):{
							serializer.text("D");
							break;
						}
						case(2):{
							serializer.text("E");
							break;
						}
						case(3):{
							serializer.text("F");
							break;
						}
						case(4):{
							serializer.text("G");
							break;
						}
						case(5):{
							serializer.text("A");
							break;
						}
						case(6):{
							serializer.text("B");
							break;
						}
					}
					serializer.endTag("", "step");
					if(alter!=0){
						serializer.startTag("", "alter");
						switch(alter){
						case(1):{
							serializer.text("1");
							break;
						}
						case(2):{
							serializer.text("2");
							break;
						}
						case(-1):{
							serializer.text("-1");
							break;
						}
						case(-2):{
							serializer.text("-2");
							break;
						}
						}
						serializer.endTag("", "alter");
					}
					serializer.startTag("", "octave");
					serializer.text(String.valueOf(this.octave));
					serializer.endTag("", "octave");
					
					serializer.endTag("", "pitch");
					
					//连接线
					switch(tiedtype) {
					case(1):{
						serializer.startTag("", "tie");			
						serializer.attribute("", "type", "start");
						serializer.endTag("", "tie");
						break;
					}
					case(2):{
						serializer.startTag("", "tie");
						serializer.attribute("", "type", "stop");
						serializer.endTag("", "tie");
						break;
					}
					case(3):{
						serializer.startTag("", "tie");
						serializer.attribute("", "type", "stop");
						serializer.endTag("", "tie");
						serializer.startTag("", "tie");
						serializer.attribute("", "type", "start");
						serializer.endTag("", "tie");
						break;
					}
					}
					
					serializer.startTag("", "voice");
					serializer.text(String.valueOf(voice_writing));
					serializer.endTag("", "voice");
					
					serializer.startTag("", "type");
					// The type follows beaming alone: unbeamed is eighth, beamed is 16th, ignoring
					// the copied type field.
					if(beam_number==0){
						serializer.text("eighth");
					}else{
						serializer.text("16th");
					}
					serializer.endTag("", "type");

					
					serializer.startTag("", "stem");
					serializer.attribute("", "default-y", String.valueOf(stem_default_y));
					// Grace stems are always written as up regardless of stem_toward.
					serializer.text("up");
					serializer.endTag("", "stem");
					
	
					
					if(iswrite_staff){
					serializer.startTag("", "staff");
					serializer.text(String.valueOf(staff_writing));		
					serializer.endTag("", "staff");
					}
					
					// Through the grace overload beam_number is only 0 or 2, so only the two-level
					// arm is reached from it.
					switch(beam_number){
						case(1):{

							serializer.startTag("", "beam");
							serializer.attribute("", "number",  "1");
							switch(beam_type[0]){
							case(1):{
								serializer.text("begin");
								break;
							}
							case(2):{
								serializer.text("continue");
								break;
							}
							case(3):{
								serializer.text("end");
								break;
							}
							case(4):{
								serializer.text("forward hook");
								break;
							}
							case(5):{
								serializer.text("backward hook");
								break;
							}
							}
							serializer.endTag("", "beam");
							break;
						}
						case(2):{
							for(int i=0;i<2;i++){

								serializer.startTag("", "beam");
								serializer.attribute("", "number",  String.valueOf(i+1));
								switch(beam_type[i]){
								case(1):{
									serializer.text("begin");
									break;
								}
								case(2):{
									serializer.text("continue");
									break;
								}
								case(3):{
									serializer.text("end");
									break;
								}
								case(4):{
									serializer.text("forward hook");
									break;
								}
								case(5):{
									serializer.text("backward hook");
									break;
								}
								}
								serializer.endTag("", "beam");
							}
							break;
						}
						case(3):{
							for(int i=0;i<3;i++){

								serializer.startTag("", "beam");
								serializer.attribute("", "number",  String.valueOf(i+1));
								switch(beam_type[i]){
								case(1):{
									serializer.text("begin");
									break;
								}
								case(2):{
									serializer.text("continue");
									break;
								}
								case(3):{
									serializer.text("end");
									break;
								}
								case(4):{
									serializer.text("forward hook");
									break;
								}
								case(5):{
									serializer.text("backward hook");
									break;
								}
								}
								serializer.endTag("", "beam");
							}
							break;
						}
					}
					
				
				// Tuplets are not checked for grace notes, and only an accent is written; a
				// fermata value in isOrned adds an empty notations element.
				boolean n_tiedtypeNT=(tiedtype!=0);
				boolean n_slurNT=(this.slurs!=null);
				boolean n_ornNT=(isOrned!=0);
				boolean is_notations=n_ornNT|n_slurNT|n_tiedtypeNT;		
				if(is_notations){
				
					serializer.startTag("", "notations");
					switch(tiedtype){
					case(1):{
						serializer.startTag("","tied");
						serializer.attribute("", "type", "start");
						serializer.endTag("", "tied");
						break;
					}
					case(2):{
						serializer.startTag("","tied");
						serializer.attribute("", "type", "stop");
						serializer.endTag("", "tied");
						break;
					}
					case(3):{
						serializer.startTag("","tied");
						serializer.attribute("", "type", "stop");
						serializer.endTag("", "tied");
						serializer.startTag("","tied");
						serializer.attribute("", "type", "start");
						serializer.endTag("", "tied");
						break;
					}
					}

						if(isOrned==1){
						serializer.startTag("","articulations");
						serializer.startTag("","accent");
						serializer.endTag("","accent");
						serializer.endTag("","articulations");
						}
						
					serializer.endTag("","notations");
				}
					break;	
				}
				// Same pitch, duration, tie, voice, type, dot, accidental, tuplet, stem, staff and
				// beam output as a regular note, but notations is always written and carries the
				// ornament mark. isOrned is not read in this branch.
				case (ORN_NOTE):{
					if(isChord==-1){
						serializer.startTag("", "chord");
						serializer.endTag("", "chord");
					}
				serializer.startTag("", "pitch");
				serializer.startTag("", "step");
				switch(this.step){
					case(0):{
						serializer.text("C");
						break;
					}
					case(1):{
						serializer.text("D");
						break;
					}
					case(2):{
						serializer.text("E");
						break;
					}
					case(3):{
						serializer.text("F");
						break;
					}
					case(4):{
						serializer.text("G");
						break;
					}
					case(5):{
						serializer.text("A");
						break;
					}
					case(6):{
						serializer.text("B");
						break;
					}
				}
				serializer.endTag("", "step");
				if(alter!=0){
					serializer.startTag("", "alter");
					switch(alter){
					case(1):{
						serializer.text("1");
						break;
					}
					case(2):{
						serializer.text("2");
						break;
					}
					case(-1):{
						serializer.text("-1");
						break;
					}
					case(-2):{
						serializer.text("-2");
						break;
					}
					}
					serializer.endTag("", "alter");
				}
				serializer.startTag("", "octave");
				serializer.text(String.valueOf(this.octave));
				serializer.endTag("", "octave");
				serializer.endTag("", "pitch");
				serializer.startTag("", "duration");
				serializer.text(String.valueOf(this.duration));
				serializer.endTag("", "duration");
				switch(tiedtype) {
				case(1):{
					serializer.startTag("", "tie");			
					serializer.attribute("", "type", "start");
					serializer.endTag("", "tie");
					break;
				}
				case(2):{
					serializer.startTag("", "tie");
					serializer.attribute("", "type", "stop");
					serializer.endTag("", "tie");
					break;
				}
				case(3):{
					serializer.startTag("", "tie");
					serializer.attribute("", "type", "stop");
					serializer.endTag("", "tie");
					serializer.startTag("", "tie");
					serializer.attribute("", "type", "start");
					serializer.endTag("", "tie");
					break;
				}
				}
				serializer.startTag("", "voice");
				serializer.text(String.valueOf(this.voice_writing));
				serializer.endTag("", "voice");
				serializer.startTag("", "type");
				switch(type) {
				case(1):{
					serializer.text("whole");
					break;
				}
				case(2):{
					serializer.text("half");
					break;
				}
				case(3):{
					serializer.text("quarter");
					break;
				}
				case(4):{
					serializer.text("eighth");
					break;
				}
				case(5):{
					serializer.text("16th");
					break;
				}
				case(6):{
					serializer.text("32nd");
					break;
				}
				}
				serializer.endTag("", "type");

				switch(dot){
				case(1):{
					serializer.startTag("", "dot");
					serializer.endTag("", "dot");
					break;
				}
				case(2):{
					serializer.startTag("", "dot");
					serializer.endTag("", "dot");
					serializer.startTag("", "dot");
					serializer.endTag("", "dot");
					break;
				}
				}
				
				if(accidental!=0){
					serializer.startTag("", "accidental");
					switch(accidental){
					case(1):{
						serializer.text("sharp");
						break;
					}
					case(4):{
						serializer.text("double-sharp");
						break;
					}
					case(2):{
						serializer.text("flat");
						break;
					}
					case(5):{
						serializer.text("flat-flat");
						break;
					}
					case(3):{
						serializer.text("natural");
						break;
					}
					}
					serializer.endTag("", "accidental");
				}
				//连音
				if(tupletCount>0){
					serializer.startTag("", "time-modification");
					serializer.startTag("", "actual-notes");
					serializer.text(String.valueOf(tupletCount));
					serializer.endTag("", "actual-notes");
					serializer.startTag("", "normal-notes");
					switch(tupletCount){
						case(3):{
							serializer.text("2");
							break;
						}
						case(5):{
							serializer.text("4");
							break;
						}
						case(6):{
							serializer.text("4");
							break;
						}
						case(7):{
							serializer.text("4");
							break;
						}
						case(9):{
							serializer.text("8");
							break;
						}
						case(10):{
							serializer.text("8");
							break;
						}
						case(11):{
							serializer.text("8");
							break;
						}
						case(12):{
							serializer.text("8");
							break;
						}
						case(13):{
							serializer.text("8");
							break;
						}
						case(14):{
							serializer.text("8");
							break;
						}
						case(15):{
							serializer.text("8");
							break;
						}
					}
					serializer.endTag("", "normal-notes");
					serializer.endTag("", "time-modification");
				}		
				
				
				serializer.startTag("", "stem");
				serializer.attribute("", "default-y", String.valueOf(stem_default_y));
				if(stem_toward==1){
				serializer.text("up");
				}
				if(stem_toward==2){
					serializer.text("down");
				}
				serializer.endTag("", "stem");
				
				
		
					
				if(iswrite_staff){
				serializer.startTag("", "staff");
				serializer.text(String.valueOf(staff_writing));		
				serializer.endTag("", "staff");
				}
		
				switch(beam_number){
					case(1):{

						serializer.startTag("", "beam");
						serializer.attribute("", "number",  "1");
						switch(beam_type[0]){
						case(1):{
							serializer.text("begin");
							break;
						}
						case(2):{
							serializer.text("continue");
							break;
						}
						case(3):{
							serializer.text("end");
							break;
						}
						case(4):{
							serializer.text("forward hook");
							break;
						}
						case(5):{
							serializer.text("backward hook");
							break;
						}
						}
						serializer.endTag("", "beam");
						break;
					}
					case(2):{
						for(int i=0;i<2;i++){

							serializer.startTag("", "beam");
							serializer.attribute("", "number",  String.valueOf(i+1));
							switch(beam_type[i]){
							case(1):{
								serializer.text("begin");
								break;
							}
							case(2):{
								serializer.text("continue");
								break;
							}
							case(3):{
								serializer.text("end");
								break;
							}
							case(4):{
								serializer.text("forward hook");
								break;
							}
							case(5):{
								serializer.text("backward hook");
								break;
							}
							}
							serializer.endTag("", "beam");
						}
						break;
					}
					case(3):{
						for(int i=0;i<3;i++){

							serializer.startTag("", "beam");
							serializer.attribute("", "number",  String.valueOf(i+1));
							switch(beam_type[i]){
							case(1):{
								serializer.text("begin");
								break;
							}
							case(2):{
								serializer.text("continue");
								break;
							}
							case(3):{
								serializer.text("end");
								break;
							}
							case(4):{
								serializer.text("forward hook");
								break;
							}
							case(5):{
								serializer.text("backward hook");
								break;
							}
							}
							serializer.endTag("", "beam");
						}
						break;
					}
				}
				
				
				
				// Unlike the other branches there is no check here, so a note with nothing to mark
				// still gets an empty notations element.
				serializer.startTag("", "notations");
					switch(tiedtype)
					{
						case(1):
						{
							serializer.startTag("", "tied");
							serializer.attribute("", "type", "start");
							serializer.endTag("", "tied");
							break;
						}
						case(2):
						{
							serializer.startTag("", "tied");
							serializer.attribute("", "type", "stop");
							serializer.endTag("", "tied");
							break;
						}
						case(3):
						{
							serializer.startTag("", "tied");
							serializer.attribute("", "type", "stop");
							serializer.endTag("", "tied");
							serializer.startTag("", "tied");
							serializer.attribute("", "type", "start");
							serializer.endTag("", "tied");
							break;
						}
					}
					// Only values 1 and 3 write a tuplet mark, even though the same start or stop
					// attributes follow.
					if((isTuplet==1)|isTuplet==3)
					{
						serializer.startTag("", "tuplet");
						if(isTuplet==1){
							serializer.attribute("", "bracket", "no");
						}
						serializer.attribute("", "number",  String.valueOf(1));
						switch(isTuplet)
						{
						case(1):{
								serializer.attribute("", "type", "start");
								break;
							}
						case(3):{
								serializer.attribute("", "type", "stop");
								break;
							}
						}
						serializer.endTag("", "tuplet");
					}
					if(slurs!=null){
						for(int i=0;i<slurs.size();++i)
						{
							TieLine slur=slurs.get(i);
							// Same slur rules as for regular notes, comparing this.note by
							// identity with each end.
							if(note==slur.notes[0])
							{
								serializer.startTag("","slur");
								serializer.attribute("", "default-x", String.valueOf(slur.pos_x_start_scoreview));
								serializer.attribute("", "default-y", String.valueOf(slur.pos_y_start_scoreview));
								serializer.attribute("", "number", String.valueOf(slur.id));
								serializer.attribute("", "type", "start");
								serializer.endTag("","slur");
							}
							if(slur.notes[1]==null)
							{
								serializer.startTag("","slur");
								serializer.attribute("", "default-x", String.valueOf(slur.pos_x_stop_scoreview));
								serializer.attribute("", "default-y", String.valueOf(slur.pos_y_stop_scoreview));
								serializer.attribute("", "number", String.valueOf(slur.id));
								serializer.attribute("", "type", "continue");
								serializer.endTag("","slur");
							}
							if(slur.notes[0]==null)
							{
								serializer.startTag("","slur");
								serializer.attribute("", "default-x", String.valueOf(slur.pos_x_start_scoreview));
								serializer.attribute("", "default-y", String.valueOf(slur.pos_y_start_scoreview));
								serializer.attribute("", "number", String.valueOf(slur.id));
								serializer.attribute("", "type", "continue");
								serializer.endTag("","slur");
							}
							if(note==slur.notes[1])
							{
								serializer.startTag("","slur");
								serializer.attribute("", "number", String.valueOf(slur.id));
								serializer.attribute("", "type", "stop");
								serializer.endTag("","slur");
							}
						}
					}
				
					// 0 = none, 1 and 2 are articulations, the rest are ornaments
					if(orntype!=0
							&&orntype!=1
							&&orntype!=2
							){
						// Codes 3 and 4 are single-note tremolos with one and two strokes; codes
						// above 9 leave an empty ornaments element.
						serializer.startTag("","ornaments");
						switch(this.orntype){
							case(3):{
								serializer.startTag("","tremolo");
								serializer.attribute("", "default-y", String.valueOf(this.orn_pos_y));
								serializer.attribute("", "type", "single");
								serializer.text("1");
								serializer.endTag("","tremolo");
								break;
							}	
							case(4):{
								serializer.startTag("","tremolo");
								serializer.attribute("", "default-y", String.valueOf(this.orn_pos_y));
								serializer.attribute("", "type", "single");
								serializer.text("2");
								serializer.endTag("","tremolo");
								break;
							}	
							case(5):{
								serializer.startTag("","trill-mark");
								serializer.attribute("", "default-y", String.valueOf(this.orn_pos_y));
								serializer.endTag("","trill-mark");
								break;
							}	
							case(6):{
								serializer.startTag("", "mordent");
								serializer.endTag("", "mordent");
								break;
							}
							case(7):{
								serializer.startTag("", "inverted-mordent");
								serializer.endTag("", "inverted-mordent");
								break;
							}	
							case(8):{
								serializer.startTag("","turn");
								serializer.attribute("", "default-y", String.valueOf(this.orn_pos_y));
								serializer.endTag("","turn");
								break;
							}	
							case(9):{
								serializer.startTag("","inverted-turn");
								serializer.attribute("", "default-y", String.valueOf(this.orn_pos_y));
								serializer.endTag("","inverted-turn");
								break;
							}	
						}
						serializer.endTag("","ornaments");
						
					}
					// Staccatissimo carries both positions; staccato is written without any.
					boolean t0= (orntype==2)|(orntype==1);
					if(t0){
						serializer.startTag("","articulations");
						switch(this.orntype){
						
						case(1):{
							serializer.startTag("","staccatissimo");
							serializer.attribute("", "default-x", String.valueOf(this.orn_pos_x));
							serializer.attribute("", "default-y", String.valueOf(this.orn_pos_y));
							serializer.endTag("","staccatissimo");
							break;
						}

						case(2):{
							serializer.startTag("","staccato");
							serializer.endTag("","staccato");
							break;
						}	
						}
						serializer.endTag("","articulations");
					}
				
				// Closes the notations element that this branch opens unconditionally.
				serializer.endTag("","notations");
				 break;
				}
			// Rests write rest instead of pitch, with display-step only for a nonzero step and
			// display-octave only for a nonzero octave, and never a stem or beam.
			case(REST_NOTE):{
				serializer.startTag("", "rest");
				if(step!=0){
					serializer.startTag("", "display-step");
					switch(this.step){
						case(0):{
							serializer.text("C");
							break;
						}
						case(1):{
							serializer.text("D");
							break;
						}
						case(2):{
							serializer.text("E");
							break;
						}
						case(3):{
							serializer.text("F");
							break;
						}
						case(4):{
							serializer.text("G");
							break;
						}
						case(5):{
							serializer.text("A");
							break;
						}
						case(6):{
							serializer.text("B");
							break;
						}
					}
					serializer.endTag("", "display-step");
				}
				if(octave!=0){
					 serializer.startTag("", "display-octave");
					 serializer.text(String.valueOf(octave));
					 serializer.endTag("", "display-octave");
				}
				// Both branches close the rest element the same way.
				if(step==0&&octave==0){
				serializer.endTag("", "rest");
				}else{
				serializer.endTag("", "rest");
				}
				serializer.startTag("", "duration");
				serializer.text(String.valueOf(this.duration));
				serializer.endTag("", "duration");
				
				switch(tiedtype) {
				case(1):{
					serializer.startTag("", "tie");			
					serializer.attribute("", "type", "start");
					serializer.endTag("", "tie");
					break;
				}
				case(2):{
					serializer.startTag("", "tie");
					serializer.attribute("", "type", "stop");
					serializer.endTag("", "tie");
					break;
				}
				case(3):{
					serializer.startTag("", "tie");
					serializer.attribute("", "type", "stop");
					serializer.endTag("", "tie");
					serializer.startTag("", "tie");
					serializer.attribute("", "type", "start");
					serializer.endTag("", "tie");
					break;
				}
				}
				
				serializer.startTag("", "voice");
				serializer.text(String.valueOf(this.voice_writing));
				serializer.endTag("", "voice");
				
				serializer.startTag("", "type");
				// Rest codes 7 to 12 map to the same names as note codes 1 to 6; a rest carrying a
				// note code writes an empty type.
				switch(type) {
				case(7):{
					serializer.text("whole");
					break;
				}
				case(8):{
					serializer.text("half");
					break;
				}
				case(9):{
					serializer.text("quarter");
					break;
				}
				case(10):{
					serializer.text("eighth");
					break;
				}
				case(11):{
					serializer.text("16th");
					break;
				}
				case(12):{
					serializer.text("32nd");
					break;
				}
				}
				serializer.endTag("", "type");

				switch(dot){
				case(1):{
					serializer.startTag("", "dot");
					serializer.endTag("", "dot");
					break;
				}
				case(2):{
					serializer.startTag("", "dot");
					serializer.endTag("", "dot");
					serializer.startTag("", "dot");
					serializer.endTag("", "dot");
					break;
				}
				}
				
				//连音
				if(tupletCount>0){
					serializer.startTag("", "time-modification");
					serializer.startTag("", "actual-notes");
					serializer.text(String.valueOf(tupletCount));
					serializer.endTag("", "actual-notes");
					serializer.startTag("", "normal-notes");
					switch(tupletCount){
						case(3):{
							serializer.text("2");
							break;
						}
						case(5):{
							serializer.text("4");
							break;
						}
						case(6):{
							serializer.text("4");
							break;
						}
						case(7):{
							serializer.text("4");
							break;
						}
						case(9):{
							serializer.text("8");
							break;
						}
						case(10):{
							serializer.text("8");
							break;
						}
						case(11):{
							serializer.text("8");
							break;
						}
						case(12):{
							serializer.text("8");
							break;
						}
						case(13):{
							serializer.text("8");
							break;
						}
						case(14):{
							serializer.text("8");
							break;
						}
						case(15):{
							serializer.text("8");
							break;
						}
					}
					serializer.endTag("", "normal-notes");
					serializer.endTag("", "time-modification");
				}		
				
				
				// Rests skip stem and beam, so staff follows the tuplet data directly.
				if(iswrite_staff){
				serializer.startTag("", "staff");
				serializer.text(String.valueOf(staff_writing));		
				serializer.endTag("", "staff");
				}
				
				
			// The same test as for regular notes decides whether notations is written; slurs and
			// tiedtype are not set by the rest overload, so they reflect earlier state.
			boolean n_tiedtypeNT=(tiedtype!=0);
			boolean n_isTupletNT=(isTuplet==1);
			boolean n_isTupletNF=(isTuplet==3);
			boolean n_slurNT=(this.slurs!=null);
			boolean n_ornNT=(isOrned!=0);
			boolean is_notations=n_ornNT|n_slurNT|n_isTupletNT|n_isTupletNF|n_tiedtypeNT;		
			if(is_notations){
			
				serializer.startTag("", "notations");
				switch(tiedtype){
				case(1):{
					serializer.startTag("","tied");
					serializer.attribute("", "type", "start");
					serializer.endTag("", "tied");
					break;
				}
				case(2):{
					serializer.startTag("","tied");
					serializer.attribute("", "type", "stop");
					serializer.endTag("", "tied");
					break;
				}
				case(3):{
					serializer.startTag("","tied");
					serializer.attribute("", "type", "stop");
					serializer.endTag("", "tied");
					serializer.startTag("","tied");
					serializer.attribute("", "type", "start");
					serializer.endTag("", "tied");
					break;
				}
				}
				if(isTuplet!=0){
					serializer.startTag("", "tuplet");
					if(isTuplet==1){
						serializer.attribute("", "bracket", "no");
					}
					serializer.attribute("", "number",  String.valueOf(1));
					switch(isTuplet){
					case(1):{
						serializer.attribute("", "type", "start");
						break;
					}
					case(3):{
						serializer.attribute("", "type", "stop");
						break;
					}
					}
					serializer.endTag("", "tuplet");
				}
				
				
				
					// Only the fermata is written for rests, with its vertical position; an accent
					// value only produces an empty notations element.
					if(isOrned==2){
					serializer.startTag("","fermata");
					serializer.attribute("", "default-y", String.valueOf(orn_pos_y));
					serializer.endTag("","fermata");
					serializer.flush();
					}
					
				serializer.endTag("","notations");
			}
				break;
			}
			}
			serializer.endTag("", "note");
			serializer.endDocument();
		} catch (Exception e) {
			// Checked serializer failures, IOException among them, are rethrown unchecked, so
			// callers get no partial string.
			throw new RuntimeException(e);
		}
		// Reached only after endDocument, so the text always has the note element closed.
		return writer.toString();
		
	}
	
}
