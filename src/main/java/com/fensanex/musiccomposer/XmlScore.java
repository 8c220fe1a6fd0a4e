/*
 * Reads a MusicXML score-partwise document, from a file path or a content URI, through the DOM
 * parser and fills the given Score with staves, instruments, key, meter, header text and
 * per-measure notes, rests, graces, chords, tuplets, ties, slurs, dynamics, wedges and barlines.
 * readXML fixes the order: count staves per kept part, read first-measure attributes, initialize
 * the score, then walk each kept part's measures, with the first part creating the Measure objects
 * and later parts filling them by index. Fields carry grace groups, open ties, chords, tuplets and
 * wedges across notes, and closing passes resolve them. Unsupported input throws XmlScoreException
 * or adds a warning to toastStrings.
 */
package com.fensanex.musiccomposer;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Several fields (tupletmanager, tuplet_notesmanager, ignoredPart, the grace and chord state) are
 * filled during readXML and never cleared by it, so their contents accumulate across calls on the
 * same instance.
 */
public class XmlScore {
    /**
     * Checked exception for input the importer rejects. Its message comes from a string resource
     * plus the offending value, and readXML catches it, stores getMessage() in exceptionString and
     * returns EXCEPTION.
     */
    private class XmlScoreException extends Exception{
        public XmlScoreException(String string) {
            super(string);
        }
    }
    
    /**
     * Used in two ways by readXML: opened as a file when isEmail is false, otherwise parsed as a
     * content URI. init also builds a File from it to decide fileFullName.
     */
    String path;
	Score score;
	/**
	 * Static, so every instance shares it, but each constructor replaces it with an empty list.
	 * Every add is guarded by a contains check, so each distinct message appears once, and a read
	 * that completes with a non-empty list returns TOAST.
	 */
	public static LinkedList<String> toastStrings;
	/**
	 * Measures of the kept part being read, replaced per part in readXML. Indices into it match
	 * indices into measuremanager and, for the first part, into barlinemanager.
	 */
	NodeList Xml_measures;
	/**
	 * Measure element being read. createOrget_every_to_measures sets it, and the note, direction,
	 * barline and backup/forward helpers read it, so those helpers rely on it being set first.
	 */
	Element Xml_measure;
	/**
	 * Document element, set in readXML before any helper runs. Lookups for divisions, score-part
	 * and header text search the whole document through it.
	 */
	Element root;
    /**
     * Same list object as score.measuremanager (assigned in init), so measures added here are the
     * score's measures.
     */
    ArrayList<Measure> measuremanager;
	/**
	 * Measure being filled for the current measure index: new for the first kept part, fetched by
	 * index for later parts.
	 */
	Measure to_measure;
	int measureCount = 0;
    /**
     * Kind tags for TieLine. They are passed to its constructor and compared with slurORtied when
     * open lines are searched, so a slur stop never closes a tie and a tie stop never closes a
     * slur.
     */
    private static final byte slur = 1;
    private static final byte tied = 2;
	
	/**
	 * Result codes of readXML. TOAST means the read finished with warnings in toastStrings; the
	 * others name the failure that stopped it.
	 */
	public static final int OK  = 1;
    public static final int TOAST = 3;
    public static final int EXCEPTION = 2;
    public static final int IOEXCEPTION = 5;
    public static final int SAXEXCEPTION = 6;
    /**
     * Shares its name with the imported parser exception class. Java resolves the name by context,
     * so in readXML the catch clause uses the class and the assignment in its body uses this int.
     */
    public static final int ParserConfigurationException = 7;
    public String exceptionString;
	    
    /**
     * Parallel to tuplet_notesmanager: entry i of both belongs to the same tuplet. A tuplet start
     * appends to both, and every note or rest with time-modification joins the last entry, so such
     * a note needs a start earlier in the file.
     */
    ArrayList<Tuplet> tupletmanager = new ArrayList<Tuplet>();
    ArrayList<ArrayList<BaseNote>> tuplet_notesmanager= new  ArrayList<ArrayList<BaseNote>> ();
    /**
     * Taken from the score in init and indexed by global staff. readDirections appends opened
     * wedges, and generate_WedgeAndPowerSign_targetNote removes the ones it can't anchor.
     */
    LinkedList<Wedge>[] wedgemanager;
    /**
     * One list per kept part holding every tie and slur line opened in that part across all
     * measures. Stop lookups scan the list, and a line with notes[1] set counts as closed.
     */
    ArrayList<TieLine>[] tielinemanager;
    /**
     * Staves per kept part. The sum of the entries before index p gives the global staff where
     * part p starts, and each staff has two tracks.
     */
    int[] part_staffcount;
    /**
     * Maps a kept-part index to its position among score-part elements, skipping ignored
     * percussion parts; used to fetch midi-program.
     */
    int[] originalPart;
    /**
     * One row per measure of the first kept part: [0] code for the measure's left side, [1] for
     * its right side, [2] ending number. readBarline writes the rows, and put_Barline_to_Measures
     * turns them into Measure fields.
     */
    byte[][] barlinemanager = null;
    /**
     * Indices of score-part elements on MIDI channel 10. These parts are skipped both when staves
     * are counted and when part elements are read.
     */
    ArrayList<Integer> ignoredPart = new ArrayList<Integer>();
    /**
     * Set for parts whose instrument maps to clef 3 but that declare no staves element. Such a
     * part still gets two staves, and notes or directions without a staff element go to the staff
     * in singleG_or_singleF (1 for a G or C clef sign, 2 for F).
     */
    boolean[] singlePianoPart;
    byte[] singleG_or_singleF;
    /**
     * Pending grace group of at most two notes, null when none is pending. Front graces fill slot
     * 1 and shift the older one to slot 0; an after-grace group starts in slot 0.
     * put_GraceNotes_to_Note attaches the whole array and clears this field.
     */
    private GraceNote[] graces_temp = null;
    /**
     * Last rest, ornamented note or non-member plain note read. After-graces attach to it because
     * they follow the note they decorate.
     */
    private BaseNote gracedBaseNote = null;
    /**
     * Whether the latest grace carried steal-time-previous. A switch from after-graces to a front
     * grace flushes the old group first.
     */
    private boolean isAfter_Grace = false;
    /**
     * Staff, voice and remaining member count of the chord whose head was read last. readNotes
     * copies staff and voice onto each member and resets them when the count reaches zero.
     */
    private byte chord_staff = 0;
    private byte chord_voice = 0;
    private int chord_Num = 0;
    /**
     * True when path is a content URI rather than a file path.
     */
    boolean isEmail;
    
	/**
	 * Only stores its arguments; parsing starts in readXML. Replacing the static toastStrings here
	 * discards warnings left by any earlier instance.
	 */
	public XmlScore(String _path, Score _score , boolean eMail){
		isEmail = eMail;
		path = _path;
		score = _score;
        toastStrings = new LinkedList<String>();
	}
	/**
	 * Must run after cuculate_staffcount, because tielinemanager gets one list per kept part from
	 * part_staffcount.length. readXML calls it after score.init and takes wedgemanager from the
	 * score.
	 */
	private void init(){
		// A fresh list, so measures from an earlier read are not kept; the alias below makes every
		// add visible on the score.
		score.measuremanager = new ArrayList<Measure>();
		measuremanager = score.measuremanager;
		wedgemanager = score.wedgemanager;
        tielinemanager  = new ArrayList[part_staffcount.length];
        for(int i=0;i<tielinemanager.length;i++){
            tielinemanager[i] = new ArrayList<TieLine>();
        }
        
        // fileFullName gets the bare name only when the file sits directly in the app's files
        // directory, otherwise null.
        File xmlFile = new File(path);
        File xmlParentFile = xmlFile.getParentFile();
        if( xmlParentFile.equals( score.editactivity.getFilesDir() ) ){
        	score.fileFullName = xmlFile.getName();
        }else{
        	score.fileFullName = null;
        }
	}
	    
    /**
     * cOg true creates a new Measure for the first kept part. False fetches measure i made
     * earlier, so a later part needs no more measures than the first part, or get(i) throws.
     * Either way Xml_measure points at measure element i, which all later per-measure helpers
     * read.
     */
    private void createOrget_every_to_measures(int i,boolean cOg){
        if(cOg)
        	to_measure = new Measure(score);
        else
        	to_measure = measuremanager.get(i);
        
        Xml_measure = (Element) Xml_measures.item(i);
        
        // A measure marked implicit="yes" in any part flags the score's first measure as a pickup;
        // the flag is never cleared here.
        if(Xml_measure.getAttribute("implicit").equals("yes")){
            score.isFirstMeasurePickUp = true;
        }
        // width becomes width_scoreview. readDirections parses the same attribute again when it
        // turns relative-x into beats.
        String width_Attribute = Xml_measure.getAttribute("width");
        if(width_Attribute != ""){
            float width_float = Float.parseFloat(width_Attribute);
            to_measure.width_scoreview =  width_float;
        }
    }
    
    /**
     * Fills duration, horizontal position, voice and staff, which notes, rests and graces share.
     * With a type element, notetype comes from the type name, so notes land in 1..6 and rests in
     * 7..12, and beat is left to the caller. Without a type element the note is treated as a
     * RestNote, and both notetype and beat come from duration divided by divisions.
     */
    private void private_readBaseNote(BaseNote note ,Element note_in_one_measure ,int part) throws XmlScoreException{
            NodeList  types  = note_in_one_measure.getElementsByTagName("type");
            if(types.getLength()!=0){
                Element type = (Element) types.item(0);
                String type_TextContent = type.getTextContent();
                if(type_TextContent.equals("whole")){
                    note.notetype = 1;
                }
                if(type_TextContent.equals("half")){
                    note.notetype = 2;
                }
                if(type_TextContent.equals("quarter")){
                    note.notetype = 3;
                }
                if(type_TextContent.equals("eighth")){
                    note.notetype = 4;
                }
                if(type_TextContent.equals("16th")){
                    note.notetype = 5;
                }
                if(type_TextContent.equals("32nd")){
                    note.notetype = 6;
                } 
                
                // Each check above compares the whole text, so a value such as "64th" matches none
                // and notetype keeps its starting 0, which is reported together with the type
                // text.
                if (note.notetype == 0) {
                	throw new XmlScoreException(score.editactivity.getResources().
                									getString(R.string.ts_unsupported_notetype)+type_TextContent);
                }
                if( note.getClass() == RestNote.class ){   // 休止符的notetype需要＋６
                	note.notetype += 6;
                }
            }else{
                // Typeless path. A whole-measure rest often has no type, so its length is taken
                // from duration; with no duration either, the final else makes it a whole rest of
                // 4 beats.
                NodeList duration_s = note_in_one_measure.getElementsByTagName("duration");   //获取休止符的长度
                if(duration_s.getLength()!=0){
                        Element duration = (Element) duration_s.item(0);
                        String duration_TextContent = duration.getTextContent();
                        float duration_float = Float.parseFloat(duration_TextContent);
                        
                        // Uses the divisions element whose position in the whole document equals
                        // the part index, relying on one divisions element per part in document
                        // order. The quotient is in quarter beats, e.g. duration 12 with divisions
                        // 8 gives 1.5.
                        NodeList divisions_s = root.getElementsByTagName("divisions");
                        Element divisions = (Element) divisions_s.item(part);
                        String divisions_TextContent = divisions.getTextContent();
                        float divisions_float = Float.parseFloat(divisions_TextContent);
                        
                        float restBeat = duration_float / divisions_float;
                        // Rounds to four decimals before the exact == tests below. Every value in
                        // the table has at most three decimals, so 12/8 = 1.5 matches, while a
                        // third of a beat becomes 0.3333 and matches nothing.
                        BigDecimal restBeat_BigDecimal = new BigDecimal(restBeat);
                        restBeat = restBeat_BigDecimal.setScale(4, BigDecimal.ROUND_HALF_UP).floatValue();  //保留4位小数
                        
                        // Maps quarter beats to rest type and dots: 4, 6 and 7 give a whole rest
                        // with 0, 1 and 2 dots, and each halving steps down one type, e.g. 1.5
                        // gives notetype 9 with one dot. 0.125 is the only 32nd value.
                        if(restBeat==4){
                            note.notetype = 7;
                            ((RestNote)note).dot = 0;
                        }
                        if(restBeat==6){
                            note.notetype = 7;
                            ((RestNote)note).dot = 1;
                        }
                        if(restBeat==7){
                            note.notetype = 7;
                            ((RestNote)note).dot = 2;
                        }
                        if(restBeat==2){
                            note.notetype = 8;
                            ((RestNote)note).dot = 0;
                        }
                        if(restBeat==3){
                            note.notetype = 8;
                            ((RestNote)note).dot = 1;
                        }
                        if(restBeat==3.5){
                            note.notetype = 8;
                            ((RestNote)note).dot = 2;
                        }
                        if(restBeat==1){
                            note.notetype = 9;
                            ((RestNote)note).dot = 0;
                        }
                        if(restBeat==1.5){
                            note.notetype = 9;
                            ((RestNote)note).dot = 1;
                        }   
                        if(restBeat==1.75){
                            note.notetype = 9;
                            ((RestNote)note).dot = 2;
                        }   
                        if(restBeat==0.5){
                            note.notetype = 10;
                            ((RestNote)note).dot = 0;
                        }
                        if(restBeat==0.75){
                            note.notetype = 10;
                            ((RestNote)note).dot = 1;
                        }       
                        if(restBeat==0.875){
                            note.notetype = 10;
                            ((RestNote)note).dot = 2;
                        }   
                        if(restBeat==0.25){
                            note.notetype = 11;
                            ((RestNote)note).dot = 0;
                        }
                        if(restBeat==0.375){
                            note.notetype = 11;
                            ((RestNote)note).dot = 1;
                        }       
                        if(restBeat==0.125){
                            note.notetype = 12;
                            ((RestNote)note).dot = 0;
                        } 
                        
                        // A length absent from the table, such as a triplet rest, is rejected with
                        // the rounded value in the message.
                        if( note.notetype == 0){
                        	throw new XmlScoreException(score.editactivity.getResources().
                        			 						getString(R.string.ts_unsupported_beat) + restBeat);
                        }
                        
                        note.beat = restBeat;
                }else{
                        note.notetype = 7;
                        ((RestNote)note).dot = 0;
                        note.beat = 4;
                }
            }

            
        // default-x is kept as parsed in x_scoreview. generate_WedgeAndPowerSign_targetNote later
        // finds a direction's target note by exact float equality with the same attribute parsed
        // there, which holds because both sides parse identical text.
        String default_x = note_in_one_measure.getAttribute("default-x");
        if(default_x != ""){
                float default_x_float = Float.parseFloat(default_x);
                note.x_scoreview = default_x_float;
        }
        
        // Voice and staff are the raw XML numbers here.
        // readNotes_and_BackupForward_to_write_NotesandTielines maps them to a global staff and
        // track after the note is read, and tie lookups compare these raw values.
        NodeList voices = note_in_one_measure.getElementsByTagName("voice");
        if(voices.getLength()!=0){
                Element voice = (Element) voices.item(0);
                String voice_TextContent = voice.getTextContent();
                note.voice = Byte.parseByte(voice_TextContent);
        }else{
                note.voice = 1;
        }
        
        NodeList staffs = note_in_one_measure.getElementsByTagName("staff");
        if(staffs.getLength()!=0){
                Element staff = (Element) staffs.item(0);
                String staff_TextContent = staff.getTextContent();
                note.staff = Byte.parseByte(staff_TextContent);
        }else{
                note.staff = 1;
                // A single-staff piano-type part puts unlabeled notes on the staff chosen from its
                // first clef sign.
                if(singlePianoPart[part]){
                        note.staff = singleG_or_singleF[part];
                }
        }
    }
    
    /**
     * Reads a pitched note, plain or ornamented. Order matters: private_readBaseNote sets notetype
     * before the dot checks and the beat table use it, chordcount is set before the grace
     * attachment and the tie lookup, and the tuplet start is handled before time-modification so
     * the note joins the tuplet it opens.
     */
    private void private_readNote(Note note ,Element note_in_one_measure, int part)throws XmlScoreException{
        private_readBaseNote( (BaseNote)note ,note_in_one_measure ,part);
        
        // Dots are counted as dot elements. The rejected combinations match the beat table below,
        // which has no double-dotted 16th and no dotted 32nd.
        NodeList  dot_s  = note_in_one_measure.getElementsByTagName("dot");
        note.dot = (byte) dot_s.getLength();
        
        if(note.dot>2){
        	throw new XmlScoreException(score.editactivity.getResources().
        								getString(R.string.ts_unsupported_dot)+note.dot);
        }else if(note.dot==1){
                if(note.notetype==6){
                	throw new XmlScoreException(score.editactivity.getResources().
							getString(R.string.ts_unsupported_32nd_dots));
                }
        }else if(note.dot==2){  
                if(note.notetype==5){
                	throw new XmlScoreException(score.editactivity.getResources().
    				getString(R.string.ts_unsupported_16th_twodots));
                }
                if(note.notetype==6){
                	throw new XmlScoreException(score.editactivity.getResources().
    				getString(R.string.ts_unsupported_32nd_dots));
                }
        }
        
        // Only the first tuplet element is read. A start opens a new Tuplet and note list and
        // marks the note 1, a stop marks it 3, and notes inside get 2 below.
        NodeList tuplets = note_in_one_measure.getElementsByTagName("tuplet");
        if(tuplets.getLength()!=0){
            Element tuplet = (Element) tuplets.item(0);
            
            String type_tuplet = tuplet.getAttribute("type");
            
            if(type_tuplet.equals("start")){
                note.isTuplet = 1;
                tupletmanager.add(new Tuplet()); 
                tuplet_notesmanager.add(new ArrayList<BaseNote>());
            }
            if(type_tuplet.equals("stop")){
                note.isTuplet = 3;
            }
            
        }
        
        // Notes and rests of the same length share a case (n and n+6). One dot multiplies the
        // plain length by 1.5 and two dots by 1.75, e.g. a dotted half gives 3 beats and a
        // double-dotted quarter 1.75.
        switch(note.notetype){
        case 1 :    
        case 7 : if(dot_s.getLength()==0) note.beat = 4;
                 if(dot_s.getLength()==1) note.beat = 6;   
                 if(dot_s.getLength()==2) note.beat = 7;
                 break;
        case 2 : 
        case 8 : if(dot_s.getLength()==0) note.beat = 2;
                 if(dot_s.getLength()==1) note.beat = 3;   
                 if(dot_s.getLength()==2) note.beat = (float) 3.5;
                 break;
        case 3 : 
        case 9 : if(dot_s.getLength()==0) note.beat = 1;
                 if(dot_s.getLength()==1) note.beat = (float) 1.5;   
                 if(dot_s.getLength()==2) note.beat = (float) 1.75;
                 break;
        case 4 :
        case 10: if(dot_s.getLength()==0) note.beat = (float) 0.5;
                 if(dot_s.getLength()==1) note.beat = (float) 0.75;
                 if(dot_s.getLength()==2) note.beat = (float) 0.875;
                 break;
        case 5 :
        case 11: if(dot_s.getLength()==0) note.beat = (float) 0.25;
                 if(dot_s.getLength()==1) note.beat = (float) 0.375;
                 break;
        case 6 : 
        case 12: if(dot_s.getLength()==0) note.beat = (float) 0.125;
                 break;
        }
        
        // Scales the nominal beat by normal over actual notes: a triplet eighth becomes 0.5*2/3,
        // about 0.333, and a quintuplet 16th becomes 0.25*4/5 = 0.2. Only counts 3 and 5 pass the
        // check before the switch.
        NodeList time_modifications = note_in_one_measure.getElementsByTagName("time-modification");
        if(time_modifications.getLength()!=0){
                Element time_modification = (Element) time_modifications.item(0);
                NodeList actual_notess = time_modification.getElementsByTagName("actual-notes");
                Element actual_notes = (Element) actual_notess.item(0);
                String actual_notes_TextContent = actual_notes.getTextContent();
                
                // The note joins the newest tuplet, and the tuplet's count is overwritten with
                // each member's actual-notes value.
                tuplet_notesmanager.get(tuplet_notesmanager.size()-1).add(note);
                note.tuplet = tupletmanager.get( tupletmanager.size()-1 );
                note.tuplet.tupletcount = Byte.parseByte(actual_notes_TextContent);        
                
                // Middle members get 2. Chord members are excluded, so they keep 0 unless they
                // carry their own tuplet element.
                if( tuplets.getLength()==0 && note_in_one_measure.getElementsByTagName("chord").getLength()==0 ) {
                    note.isTuplet = 2;
                }
                
                if(note.tuplet.tupletcount != 3 && note.tuplet.tupletcount != 5 ){         
                	throw new XmlScoreException(score.editactivity.getResources().
                						getString(R.string.ts_unsupported_tuplet, note.tuplet.tupletcount+""));
                }
               
                switch(note.tuplet.tupletcount){
                case 3 : note.beat = note.beat*2/3;
                         break;
                case 5 :                    
                case 6 :        
                case 7 : note.beat = note.beat*4/note.tuplet.tupletcount;
                           break;
                case 9 : 
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:    
                case 15: note.beat = note.beat*8/note.tuplet.tupletcount;
                         break;
                }
      
        }       
             
        // Chord detection. A note without a chord element counts the following sibling elements
        // that contain one, skipping whitespace text, and stops at the first element without one,
        // backup or direction included. For C, E and G with E and G marked chord, C gets 2 and E
        // and G get -1 below. The head's staff, voice and count are saved so members can be moved
        // onto the head's track.
        NodeList chord_s  = note_in_one_measure.getElementsByTagName("chord");
        if(chord_s.getLength()==0){
        	byte c_temp = 0; 
        	for(Node nodePoint = note_in_one_measure;nodePoint != null;){
        		Node temp = nodePoint.getNextSibling();   //获得下一个兄弟节点
        		if(temp==null) break;
        		if( temp.getNodeType() == Node.ELEMENT_NODE ){
	        		Element xmlnote = (Element) temp;
	                NodeList chords_temp = xmlnote.getElementsByTagName("chord");
	                if(chords_temp.getLength()==0) break;
	                c_temp++;
        		}
        		nodePoint = temp;
        	}
        	note.chordcount = c_temp;      //0为单音
            if(note.chordcount > 0){
            	chord_staff = note.staff;
            	chord_voice = note.voice;
            	chord_Num = note.chordcount;
            }
        }else{
        	note.chordcount = -1;		//代表在和弦内
        }
        
       // Hands any pending grace group to this note. With isAfter_Grace set,
       // put_GraceNotes_to_Note ignores this argument and uses gracedBaseNote instead.
       put_GraceNotes_to_Note(note,isAfter_Grace);
        
        // Step letters map to 0 (C) through 6 (B). Pitched notes are expected to carry step and
        // octave, which are read without a presence check.
        NodeList steps = note_in_one_measure.getElementsByTagName("step");
        Element step = (Element) steps.item(0);
        String step_TextContent = step.getTextContent();
        if(step_TextContent.equals("C")) note.step = 0;
        if(step_TextContent.equals("D")) note.step = 1;
        if(step_TextContent.equals("E")) note.step = 2;
        if(step_TextContent.equals("F")) note.step = 3;
        if(step_TextContent.equals("G")) note.step = 4;
        if(step_TextContent.equals("A")) note.step = 5;
        if(step_TextContent.equals("B")) note.step = 6;

        // alter is optional and parsed as a signed semitone count.
        NodeList alter_s  = note_in_one_measure.getElementsByTagName("alter");
        if(alter_s.getLength()!=0){
                 Element alter = (Element) alter_s.item(0);
                 String alter_TextContent = alter.getTextContent();
                 note.alter = Byte.parseByte(alter_TextContent);    
        }                                         
        NodeList octave_s  = note_in_one_measure.getElementsByTagName("octave");
        Element octave = (Element) octave_s.item(0);
        String octave_TextContent = octave.getTextContent();
        note.octave = Byte.parseByte(octave_TextContent);
        
        // Only these five texts set accidental, to 1 through 5; any other text leaves the field as
        // constructed.
        NodeList accidental_s  = note_in_one_measure.getElementsByTagName("accidental");
        if(accidental_s.getLength()!=0){
                Element accidental = (Element) accidental_s.item(0);
                String accidental_TextContent = accidental.getTextContent();
                if(accidental_TextContent.equals("sharp")) note.accidental = 1;
                if(accidental_TextContent.equals("flat")) note.accidental = 2;
                if(accidental_TextContent.equals("natural")) note.accidental = 3;
                if(accidental_TextContent.equals("double-sharp")) note.accidental = 4;
                if(accidental_TextContent.equals("flat-flat")) note.accidental = 5;
        }
        
        // fermata and accent are presence flags: one or more such elements anywhere in the note
        // sets them.
        NodeList fermata_s = note_in_one_measure.getElementsByTagName("fermata");
        if(fermata_s.getLength()!=0){
                note.isFermata = true;
        }
        
        NodeList accent_s = note_in_one_measure.getElementsByTagName("accent");
        if(accent_s.getLength()!=0){
                note.isAccent = true;
        }
    
        // Every slur element of the note is handled, so one note can end one slur and start
        // another. A start line takes its id from the number attribute and joins the part's list.
        NodeList slur_s = note_in_one_measure.getElementsByTagName("slur");
        if(slur_s.getLength()!=0){
            note.slurs = new ArrayList <TieLine> ();
            
            for(int x=0;x<slur_s.getLength();x++){
                Element xmlslur = (Element) slur_s.item(x);               
                String type_slur = xmlslur.getAttribute("type");
                
                if(type_slur.equals("start")){
                    String number_slur = xmlslur.getAttribute("number");
                    TieLine tieline = new TieLine(slur,note,null);         
                    tieline.id = Byte.parseByte(number_slur);
                    
                    tieline.slurORtied = 1;           //1是slur， 2是tie
                    tieline.notes[0] = note;
                    tielinemanager[part].add(tieline);
                    note.slurs.add(tieline);
                }
                if(type_slur.equals("stop")){
                	TieLine tieline_stop = null;
                	
                    // The scan keeps the last open slur with the same number instead of stopping
                    // at the first one. A stop with no open match is left unconnected.
                    for(TieLine tieline_temp : tielinemanager[part]){
                        // 找到可以相连的TieLine
                        if( !( (tieline_temp.notes[1]!=null) | (tieline_temp.slurORtied==tied) ) ){
                            if( Byte.parseByte(xmlslur.getAttribute("number"))==tieline_temp.id ){
                            	tieline_stop = tieline_temp;
                            }
                        }
                    }
                    if(tieline_stop!=null){
	                    tieline_stop.notes[1] = note;
	                    note.slurs.add(tieline_stop);
                    }
                }
            }
        }
        
        // Two tie elements mean the note ends one tie and starts another (tiedtype 3): an open tie
        // is closed first, then a new one is opened from this note. If nothing can be closed,
        // tiedtype drops to 1.
        NodeList tie_s = note_in_one_measure.getElementsByTagName("tie");
        if(tie_s.getLength()!=0){
        	Element tie;
        	if (tie_s.getLength()==2){
        		note.tiedtype = 3;
        		
                TieLine tieline_stop = null;
                // Matching uses staff and voice, not pitch. A chord note first takes the earliest
                // open tie whose first note was also in a chord, which pairs chord notes in order:
                // a tied C-E chord opens lines for C, then E, and the next chord's C and E close
                // them in that order.
                if( note.chordcount!=0 ){   //  优先考虑和弦内查找
                    for(TieLine tieline_temp : tielinemanager[part]){
                        // 找到可以相连的TieLine        
                        if( !((tieline_temp.notes[1]!=null)|(tieline_temp.slurORtied==slur)) ){
                            if(note.staff==tieline_temp.left_staff && note.voice==tieline_temp.left_voice){
                            	if( tieline_temp.notes[0].chordcount!=0 ){  //如果二者都是单音，不进一步搜索
                            		tieline_stop  = tieline_temp;
                            		break;
                            	}
                            }
                        }
                    }
                }
                // Fallback for single notes, and for chord notes with no chord match: keeps the
                // last open tie with the same staff and voice.
                if(tieline_stop==null | note.chordcount==0 ){ // 非和弦内查找
                    for(TieLine tieline_temp : tielinemanager[part]){
                        // 找到可以相连的TieLine        
                        if( !((tieline_temp.notes[1]!=null)|(tieline_temp.slurORtied==slur)) ){
                            if(note.staff==tieline_temp.left_staff && note.voice==tieline_temp.left_voice){
                                    tieline_stop  = tieline_temp;
                            }
                        }
                   }
                }

                if(tieline_stop!=null){
	                tieline_stop.notes[1] = note;
	                if(note.ties==null)
	                        note.ties = new TieLine[2];
	                
	                note.ties[1] = tieline_stop;
                }
                else{
                    // Nothing to close, so the note only starts a tie.
                    note.tiedtype = 1;
                }
                
                // The new line stores this note's XML staff and voice, which later stops compare
                // against.
                TieLine tieline = new TieLine(tied,note,null);
                tieline.slurORtied = tied;
                tieline.notes[0] = note;
                if(note.ties==null)
                        note.ties = new TieLine[2];
                
                note.ties[0] = tieline;
                
                tieline.left_voice = note.voice;
                tieline.left_staff = note.staff;                                               
                tielinemanager[part].add(tieline);
                
        	}else{
	        	tie = (Element)tie_s.item(0);
	
	            String type_tie = tie.getAttribute("type");
	
	            // Single tie element. A start opens a line; a stop closes one through the same
	            // two-stage search and leaves tiedtype at 0 when no open line matches.
	            if(type_tie.equals("start")){
	                
	                note.tiedtype = 1;     
	                
	                TieLine tieline = new TieLine(tied,note,null);   // 创建TieLine关联音符
	                tieline.slurORtied = tied;
	                tieline.notes[0] = note;
	                
	                if(note.ties==null)
	                        note.ties = new TieLine[2];
	                note.ties[0] = tieline;
	                
	                tieline.left_voice = note.voice;
	                tieline.left_staff = note.staff;                                               
	                tielinemanager[part].add(tieline);
	            }
	            if(type_tie.equals("stop")){
	                
	                note.tiedtype = 2;
	                TieLine tieline_stop = null;
	                if( note.chordcount!=0 ){
                        for(TieLine tieline_temp : tielinemanager[part]){
                            // 找到可以相连的TieLine        
                            if( !((tieline_temp.notes[1]!=null)|(tieline_temp.slurORtied==slur)) ){
                                if(note.staff==tieline_temp.left_staff && note.voice==tieline_temp.left_voice){
                                	if( tieline_temp.notes[0].chordcount!=0 ){  //如果二者都是单音，不进一步搜索
                                		tieline_stop  = tieline_temp;
                                		break;
                                	}
                                }
                            }
                        }
                    }
	                if(tieline_stop==null | note.chordcount==0){
                        for(TieLine tieline_temp : tielinemanager[part]){
                            // 找到可以相连的TieLine        
                            if( !((tieline_temp.notes[1]!=null)|(tieline_temp.slurORtied==slur)) ){
                                if(note.staff==tieline_temp.left_staff && note.voice==tieline_temp.left_voice){
                                   tieline_stop  = tieline_temp;
                                }
                            }
                        }
                    }
	                if(tieline_stop!=null){
		                tieline_stop.notes[1] = note;
		                if(note.ties==null)
		                        note.ties = new TieLine[2];
		                
		                note.ties[1] = tieline_stop;
	                }
	                else{
	                    note.tiedtype = 0;
	                }
	            }
            }
        }
    }
    
    /**
     * Builds the notes of one measure of one part. Each note element becomes a GraceNote,
     * RestNote, OrnNote or Note, goes into the list m.sv[track] for its staff and voice, and gets
     * startbeat from the running position plus backup and forward amounts. Afterwards a two-staff
     * part places voices 3 and 4, and gaps in each list are filled with rests. readDirections for
     * the same measure runs after this, since its voice 3 mapping checks these lists.
     */
    private void readNotes_and_BackupForward_to_write_NotesandTielines(int part,Measure m) throws XmlScoreException{
        // getElementsByTagName returns descendants in document order, so note elements arrive in
        // the order written.
        NodeList notes_in_one_measure = Xml_measure.getElementsByTagName("note");
        
        // Start of the next element in quarter beats, carried across iterations.
        float last_startbeat = 0;
        // Chord members still to be placed at the head's start.
        int chordRemaining = 0;
        
        // Voices 3 and 4 are held back because they go to whichever second-staff list is still
        // empty after the loop.
        LinkedList<BaseNote> voice3 = new LinkedList<BaseNote>();
        LinkedList<BaseNote> voice4 = new LinkedList<BaseNote>();
        
        int addNoteNum = 0;

        for(int i=0;i<notes_in_one_measure.getLength();i++){
            Element note_in_one_measure = (Element)notes_in_one_measure.item(i);           
            NodeList rests  = note_in_one_measure.getElementsByTagName("rest");
            NodeList ornamentss = note_in_one_measure.getElementsByTagName("ornaments");
            NodeList staccatissimos = note_in_one_measure.getElementsByTagName("staccatissimo"); 
            NodeList staccatos      = note_in_one_measure.getElementsByTagName("staccato");
            NodeList graces         = note_in_one_measure.getElementsByTagName("grace");
            
            
            BaseNote basenote;
            
            // Grace notes read only pitch fields and grace attributes. They skip tuplet, tie, slur
            // and chord handling, and in voices 1 and 2 they get a track but no list entry.
            if(graces.getLength() !=0){   // is grace 
                
                GraceNote note = new GraceNote(m,(byte) 0);
                basenote = (BaseNote)note;
                
                private_readBaseNote((BaseNote)note ,note_in_one_measure ,part);
                
                NodeList steps = note_in_one_measure.getElementsByTagName("step");
                Element step = (Element) steps.item(0);
                String step_TextContent = step.getTextContent();
                if(step_TextContent.equals("C")) note.step = 0;
                if(step_TextContent.equals("D")) note.step = 1;
                if(step_TextContent.equals("E")) note.step = 2;
                if(step_TextContent.equals("F")) note.step = 3;
                if(step_TextContent.equals("G")) note.step = 4;
                if(step_TextContent.equals("A")) note.step = 5;
                if(step_TextContent.equals("B")) note.step = 6;
                
                NodeList alter_s  = note_in_one_measure.getElementsByTagName("alter");
                if(alter_s.getLength()!=0){
                         Element alter = (Element) alter_s.item(0);
                         String alter_TextContent = alter.getTextContent();
                         note.alter = Byte.parseByte(alter_TextContent);    
                }                                         
                
                NodeList octave_s  = note_in_one_measure.getElementsByTagName("octave");
                Element octave = (Element) octave_s.item(0);
                String octave_TextContent = octave.getTextContent();
                note.octave = Byte.parseByte(octave_TextContent);
                
                Element grace = (Element) graces.item(0);
                String grace_slash = grace.getAttribute("slash"); 
                
                if( grace_slash==null )
                        note.isbeam = true;
                else 
                        note.isbeam = false;

                // Compares with the previous grace. When after-graces are pending and a front
                // grace arrives, the pending group goes to gracedBaseNote first (the note argument
                // is ignored in that mode), and a new group starts.
                boolean last_isAfter_Grace = isAfter_Grace;
                
                String grace_previous_Attribute = grace.getAttribute("steal-time-previous");
                if(grace_previous_Attribute != ""){
                        isAfter_Grace = true;
                }else{
                        isAfter_Grace = false;
                }
                note.isAfter_Grace = isAfter_Grace;
                
        
                if(graces_temp!=null&&last_isAfter_Grace&&!isAfter_Grace){
                            put_GraceNotes_to_Note(note,last_isAfter_Grace);
                }
                
                // A group holds two graces. A third front grace shifts slot 1 to slot 0 and drops
                // the oldest, with a warning; a second after-grace lands in slot 1, and a third
                // replaces it, with a warning.
                if(graces_temp==null){
                    graces_temp = new GraceNote[2];                    
                    if(!isAfter_Grace){  // front
                            graces_temp[1] = note;                       
                    }else{ // last
                            graces_temp[0] = note;
                    }
                }
                else if(!isAfter_Grace){
                        if(graces_temp[0]!=null){
                        	String gracenoteWarn =  score.editactivity.getResources().
                									getString(R.string.ts_unsupported_grace_more_then_2);
                            if( !toastStrings.contains( gracenoteWarn ) )
                                toastStrings.add( gracenoteWarn );
                        }
                        graces_temp[0] = graces_temp[1];
                        graces_temp[1] = note;
                        
                }else{
                        if(graces_temp[1]!=null){
                        	String gracenoteWarn =  score.editactivity.getResources().
            									getString(R.string.ts_unsupported_grace_more_then_2);
                            if( !toastStrings.contains( gracenoteWarn ) )
                                toastStrings.add( gracenoteWarn );
                        }
                        graces_temp[1] = note;
                }
                // When the grace is the last note element of the measure, its group is flushed at
                // once: after-graces go to gracedBaseNote, while a front group matches none of the
                // class checks for a GraceNote target and is cleared without being attached.
                if(i==notes_in_one_measure.getLength()-1)
                        put_GraceNotes_to_Note(note,isAfter_Grace); 
            }
           else if(rests.getLength()!=0){
                    // A whole-measure rest (measure="yes") is skipped before timing and placement,
                    // so it adds nothing to any list and leaves last_startbeat unchanged.
                    RestNote note = new RestNote(m,(byte) 0);
                    basenote =(BaseNote)note;
                    
                    Element rest = (Element) rests.item(0);
                    String measure_Attribute = rest.getAttribute("measure");
                    if(measure_Attribute.equals("yes"))    //该休止符为全小节休止符
                            continue;
                    private_readBaseNote((BaseNote)note ,note_in_one_measure ,part);
                    
                    // Dots are counted only when a type element exists; for typeless rests the dot
                    // count already came from the duration table.
                    NodeList dot_s = note_in_one_measure.getElementsByTagName("dot");
                    NodeList rest_type = note_in_one_measure.getElementsByTagName("type");
                    if(rest_type.getLength()!=0)
                            note.dot = (byte) dot_s.getLength();
                    
                    // Same limits as for notes, on rest codes 11 and 12 instead of 5 and 6.
                    if(note.dot>2){
                    	throw new XmlScoreException(score.editactivity.getResources().
                    								getString(R.string.ts_unsupported_dot)+note.dot);
                    }else if(note.dot==1){
                            if(note.notetype==12){
                            	throw new XmlScoreException(score.editactivity.getResources().
                    											getString(R.string.ts_unsupported_32nd_dots));
                            }
                    }else if(note.dot==2){  
                            if(note.notetype==11){
                            	throw new XmlScoreException(score.editactivity.getResources().
                    											getString(R.string.ts_unsupported_16th_twodots));
                            }
                            if(note.notetype==12){
                            	throw new XmlScoreException(score.editactivity.getResources().
                    											getString(R.string.ts_unsupported_32nd_dots));
                            }
                    }
                    
                    // Tuplet start and stop are read exactly as for notes, opening a new Tuplet
                    // and note list on a start.
                    NodeList tuplets = note_in_one_measure.getElementsByTagName("tuplet");
                    if(tuplets.getLength()!=0){
                        Element tuplet = (Element) tuplets.item(0);
                        
                        String type_tuplet = tuplet.getAttribute("type");
                        
                        if(type_tuplet.equals("start")){
                            note.isTuplet = 1;
                            tupletmanager.add(new Tuplet()); 
                            tuplet_notesmanager.add(new ArrayList<BaseNote>());
                        }
                        if(type_tuplet.equals("stop")){
                            note.isTuplet = 3;
                        }
                        
                    }
                    
                    // With no type, beat keeps the value from the duration table; with a type it
                    // is recomputed here from notetype and dots.
                    if(rest_type.getLength()!=0){               //与之对应的部分在读取Note之中，要同步修改
                            switch(note.notetype){
                            case 1 :    
                            case 7 : if(dot_s.getLength()==0) note.beat = 4;
                                     if(dot_s.getLength()==1) note.beat = 6;   
                                     if(dot_s.getLength()==2) note.beat = 7;
                                     break;
                            case 2 : 
                            case 8 : if(dot_s.getLength()==0) note.beat = 2;
                                     if(dot_s.getLength()==1) note.beat = 3;   
                                     if(dot_s.getLength()==2) note.beat = (float) 3.5;
                                     break;
                            case 3 : 
                            case 9 : if(dot_s.getLength()==0) note.beat = 1;
                                     if(dot_s.getLength()==1) note.beat = (float) 1.5;   
                                     if(dot_s.getLength()==2) note.beat = (float) 1.75;
                                     break;
                            case 4 :
                            case 10: if(dot_s.getLength()==0) note.beat = (float) 0.5;
                                     if(dot_s.getLength()==1) note.beat = (float) 0.75;
                                     if(dot_s.getLength()==2) note.beat = (float) 0.875;
                                     break;
                            case 5 :
                            case 11: if(dot_s.getLength()==0) note.beat = (float) 0.25;
                                     if(dot_s.getLength()==1) note.beat = (float) 0.375;
                                     break;
                            case 6 : 
                            case 12: if(dot_s.getLength()==0) note.beat = (float) 0.125;
                                     break;
                            }
                    }
                    
                    // A rest inside a tuplet gets middle mark 2 whenever it lacks a tuplet
                    // element; no chord test applies to rests.
                    NodeList time_modifications = note_in_one_measure.getElementsByTagName("time-modification");
                    if(time_modifications.getLength()!=0){
                            Element time_modification = (Element) time_modifications.item(0);
                            NodeList actual_notess = time_modification.getElementsByTagName("actual-notes");
                            Element actual_notes = (Element) actual_notess.item(0);
                            String actual_notes_TextContent = actual_notes.getTextContent();
                            
                            tuplet_notesmanager.get(tuplet_notesmanager.size()-1).add(note);
                            note.tuplet = tupletmanager.get( tupletmanager.size()-1 );
                            note.tuplet.tupletcount = Byte.parseByte(actual_notes_TextContent);          
                            if(tuplets.getLength()==0)
                                note.isTuplet = 2;                      
                            
                            if(note.tuplet.tupletcount != 3 && note.tuplet.tupletcount != 5){
                            	throw new XmlScoreException(score.editactivity.getResources().
										getString(R.string.ts_unsupported_tuplet, note.tuplet.tupletcount));
                            	
                            }
                            
                            switch(note.tuplet.tupletcount){
                            case 3 : note.beat = note.beat*2/3;
                                     break;
                            case 5 :                    
                            case 6 :        
                            case 7 : note.beat = note.beat*4/note.tuplet.tupletcount;
                                       break;
                            case 9 : 
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:    
                            case 15: note.beat = note.beat*8/note.tuplet.tupletcount;
                                     break;
                            }
                    }
                    
                    // A pending front group meets a RestNote here, so put_GraceNotes_to_Note warns
                    // and clears it.
                    put_GraceNotes_to_Note(note,isAfter_Grace);
                    // ************  读取休止符休止位置。   *************
                        NodeList display_steps = note_in_one_measure.getElementsByTagName("display-step");
                        // display-step and display-octave give the vertical position written for
                        // the rest; when absent, the fields keep their constructed values.
                        if(display_steps.getLength()!=0){
                                Element display_step = (Element) display_steps.item(0);
                                String display_step_TextContent = display_step.getTextContent();
                                if(display_step_TextContent.equals("C")) note.display_step = 0;
                                if(display_step_TextContent.equals("D")) note.display_step = 1;
                                if(display_step_TextContent.equals("E")) note.display_step = 2;
                                if(display_step_TextContent.equals("F")) note.display_step = 3;
                                if(display_step_TextContent.equals("G")) note.display_step = 4;
                                if(display_step_TextContent.equals("A")) note.display_step = 5;
                                if(display_step_TextContent.equals("B")) note.display_step = 6;
                        }
                         
                        NodeList display_octaves = note_in_one_measure.getElementsByTagName("display-octave");
                        if(display_octaves.getLength()!=0){
                                Element display_octave = (Element) display_octaves.item(0);
                                String display_octave_TextContent = display_octave.getTextContent();
                                note.display_octave = Byte.parseByte(display_octave_TextContent);
                        }
                        // ************  读取结束    *************
                        
                        NodeList fermata_s = note_in_one_measure.getElementsByTagName("fermata");
                        if(fermata_s.getLength()!=0){
                                note.isFermata = true;
                        }
                        
                    // The rest becomes the anchor for following after-graces, which are then
                    // dropped with a warning.
                    gracedBaseNote = (BaseNote)note;       
            }else{
                
                // A note with ornaments, staccatissimo or staccato becomes an OrnNote wrapping a
                // new Note. Ornaments take priority, then staccatissimo (1), then staccato (2), so
                // one orntype is stored.
                if( ornamentss.getLength() != 0 | staccatissimos.getLength() != 0 | staccatos.getLength() != 0  ){ 
                    
                    OrnNote note = new OrnNote( new Note(m,(byte) 0),(byte) 1);
                    basenote = (BaseNote)note;
                    
                    // The OrnNote goes through the same pitch, duration, tie and slur reading as a
                    // plain note.
                    private_readNote((Note)note ,note_in_one_measure ,part);
                    
                    if( ornamentss.getLength() != 0 ){
                    
                        // Takes the first element child of ornaments by looking at the first child
                        // and, when that is not an element (whitespace text), at its next sibling
                        // only.
                        String ornaments_NodeName = null;
                        Element ornaments = (Element) ornamentss.item(0);
                        Node maybe = ornaments.getFirstChild();
                        Node ornament = maybe;     // 读取名称的那个装饰音节点
                        
                        if(maybe.getNodeType() == Node.ELEMENT_NODE)
                                ornaments_NodeName = maybe.getNodeName();
                        else {
                                Node next_maybe = maybe.getNextSibling();
                                ornament = next_maybe;
                                if(next_maybe.getNodeType() == Node.ELEMENT_NODE)
                                        ornaments_NodeName = next_maybe.getNodeName();
                        }
                        
                        // Tremolo text "1" or "2" gives 3 or 4; trill-mark, mordent,
                        // inverted-mordent, turn and inverted-turn give 5 through 9; other names
                        // leave orntype as constructed.
                        if( ornaments_NodeName.equals("tremolo") ){
                                if( ornament.getTextContent().equals("1") )
                                        note.orntype = 3;
                                if( ornament.getTextContent().equals("2") )
                                        note.orntype = 4;
                        }
                        
                        if( ornaments_NodeName.equals("trill-mark") )
                                note.orntype = 5;
                        
                        if( ornaments_NodeName.equals("mordent") )
                                note.orntype = 6;
                        
                        if( ornaments_NodeName.equals("inverted-mordent") )
                                note.orntype = 7;
                        
                        if( ornaments_NodeName.equals("turn") )
                                note.orntype = 8;
                        
                        if( ornaments_NodeName.equals("inverted-turn") )
                                note.orntype = 9;
                        
                    }else if( staccatissimos.getLength() != 0 ){   
                            note.orntype = 1;
                            
                    }else if( staccatos.getLength()!= 0 ){          
                            note.orntype = 2;
                    }
                    
                    // A chord member takes the head's staff and voice, so all notes of a chord
                    // land in the head's list. chord_Num counts members down and clears the saved
                    // values at zero.
                    if( note.chordcount==-1 && chord_Num!=0 ){
                    	note.staff = chord_staff;
                    	note.voice = chord_voice;
                    	chord_Num--;
                    	if(chord_Num==0){
                    		chord_staff=0;
                    		chord_voice=0;
                    	}
                    }
                    
                    // Ornamented notes become the after-grace anchor even as chord members, while
                    // plain notes do so only when they are not chord members.
                    gracedBaseNote = basenote;
                    
                }else{                   //专门处理Note
                	Note note = new Note(m,(byte) 0);
                	basenote = (BaseNote)note;
                	private_readNote( note ,note_in_one_measure ,part );

                    // Same member relabelling as for ornamented notes, so mixed chords share the
                    // head's staff and voice.
                    if( note.chordcount==-1 && chord_Num!=0 ){
                    	note.staff = chord_staff;
                    	note.voice = chord_voice;
                    	chord_Num--;
                    	if(chord_Num==0){
                    		chord_staff=0;
                    		chord_voice=0;
                    	}
                    }
                    
                    if( note.chordcount!=-1 )                    
                    	gracedBaseNote = basenote;
                }
            }
            
            // Global staff where this part starts: the sum of earlier parts' staves, e.g. with
            // earlier parts of 2 and 1 staves this part starts at staff 3.
            int staff = 0;
            for(int x=0;x<part;x++){
                staff += part_staffcount[x];
            }
            
            // Maps raw voice and staff to a global staff and a track, staff*2 plus 0 or 1. Voice 1
            // or 2 on staff 2 and voice 1 on staff 1 take index 0 of their staff; voice 2 on staff
            // 1 takes index 1. For a part starting at staff 2, voice 2 on staff 1 goes to m.sv[5]
            // with track 5.
            if( basenote.voice==1&&basenote.staff==1 ){
                if( !basenote.getClass().equals( GraceNote.class ) )
                	m.sv[staff*2].add(basenote);

                basenote.staff = (byte) staff; 
                basenote.voice = 0;
                basenote.track =(byte) (basenote.staff*2+basenote.voice);  
            }
            else if( basenote.voice==2&&basenote.staff==2 ){
                if( !basenote.getClass().equals( GraceNote.class ) )
                    m.sv[(staff+1)*2].add(basenote);
                
                basenote.staff = (byte) (staff+1); 
                basenote.voice = 0;
                basenote.track =(byte) (basenote.staff*2+basenote.voice);  
            }
            else if( basenote.voice==2&&basenote.staff==1 ){
            	if( !basenote.getClass().equals( GraceNote.class ) )
                	m.sv[staff*2+1].add(basenote);

                basenote.staff = (byte) staff; 
                basenote.voice = 1;
                basenote.track =(byte) (basenote.staff*2+basenote.voice);  
            }   
            else if( basenote.voice==3 ){
                addNoteNum++;
                voice3.add(basenote);
            }
            else if( basenote.voice==4 ){
                addNoteNum++;
                voice4.add(basenote);
            }
            else if( basenote.voice==1&&basenote.staff==2 ){
            	if( !basenote.getClass().equals( GraceNote.class ) )
                    m.sv[(staff+1)*2].add(basenote);

                basenote.staff = (byte) (staff+1); 
                basenote.voice = 0;
                basenote.track =(byte) (basenote.staff*2+basenote.voice);  
            }    
            else {
            	// Any other combination, such as voice 5, is warned about and left out of every
            	// list, but the note still advances the running beat below.
            	String voiceWarn = score.editactivity.getResources().
                						getString(R.string.ts_ignore_voice,basenote.voice+"");
                if( !toastStrings.contains(voiceWarn) )
                    toastStrings.add(voiceWarn);
            }
            
            // The first note starts at the net backup/forward between the measure's first child
            // and the first note or direction, e.g. a leading forward of one beat starts it at 1.
            float bfFirst = 0;
            if(i==0){
                Node firstChild = Xml_measure.getFirstChild();
                bfFirst =private_cuculate_BackupForward( firstChild,part, true );
            }
            
            // bf is the net backup/forward right after this note. Adding it moves the running
            // position to where the next note begins: voice 1's fourth quarter at 3 followed by a
            // backup of 4 beats gives 3 + 1 - 4 = 0 for voice 2's first note.
            float bf = private_cuculate_BackupForward( note_in_one_measure ,part, false );
            
            if(i==0){   
                 basenote.startbeat = bfFirst ;
            }
            else {
                basenote.startbeat = last_startbeat;         
            }
            
            last_startbeat = basenote.startbeat + basenote.beat + bf;

            // Exact class checks keep OrnNote out of the Note branches. A chord head sets
            // chordRemaining to its member count minus one and holds the position at its own
            // start, so members start on the same beat, and the last member (remaining 0) advances
            // by its beat and bf. A three-quarter-note chord at beat 2 puts all three notes at 2
            // and the next note at 3.
            if( basenote.getClass().equals( Note.class ) ){
                if( ((Note) basenote).chordcount>0 ){           
                	chordRemaining = ((Note) basenote).chordcount;
                	last_startbeat = basenote.startbeat;
                    chordRemaining--;
                    continue;
                }

                if( ((Note) basenote).chordcount==-1 && chordRemaining!=0 ){
                	last_startbeat = basenote.startbeat ;
                    chordRemaining--;
                    continue;
                }
                
                if( ((Note) basenote).chordcount==-1 && chordRemaining==0 ){
                	last_startbeat = basenote.startbeat + basenote.beat + bf;
                }
            }else if( basenote.getClass().equals( OrnNote.class ) ){			
            	if( ((OrnNote) basenote).chordcount>0 ){			
            		chordRemaining = ((OrnNote) basenote).chordcount;
            		last_startbeat = basenote.startbeat ;
            		chordRemaining--;
            	}
            }
        }
        
        // For two-staff parts, voice 3 goes to the second staff's first list if that is empty,
        // otherwise to its second list if empty; voice 4 then takes the second staff's second list
        // only if still empty. The LinkedList replaces the list, and its notes get staff, voice
        // and track. Notes that find no empty list are not placed, and one-staff parts never place
        // voices 3 and 4.
        if(part_staffcount[part]==2){
            int staff = 0;
            for(int x=0;x<part;x++){
                staff += part_staffcount[x];
            }
            
            int voiceCount = 0;
            if( m.sv[(staff+1)*2].isEmpty() && !voice3.isEmpty() ){                
                m.sv[(staff+1)*2] = voice3;

                for(int index=0;index<m.sv[(staff+1)*2].size();index++){
                    voiceCount++ ;
                    BaseNote bn  = m.sv[(staff+1)*2].get(index);
                    bn.staff = (byte) (staff+1); 
                    bn.voice = 0;
                    bn.track =(byte) (bn.staff*2+bn.voice);   
                }
            }else if(m.sv[(staff+1)*2+1].isEmpty() && !voice3.isEmpty() ){
                m.sv[(staff+1)*2+1] = voice3;
                
                for(int x=0;x<m.sv[(staff+1)*2+1].size();x++){
                    voiceCount++ ;
                    BaseNote bn  = m.sv[(staff+1)*2+1].get(x);
                    bn.staff = (byte) (staff+1); 
                    bn.voice = 1;
                    bn.track =(byte) (bn.staff*2+bn.voice);  
                }
            }
            
            if(m.sv[(staff+1)*2+1].isEmpty() && !voice4.isEmpty()){
                m.sv[(staff+1)*2+1] = voice4;
                for(int x=0;x<m.sv[(staff+1)*2+1].size();x++){
                    voiceCount++ ;
                    BaseNote bn  = m.sv[(staff+1)*2+1].get(x);
                    bn.staff = (byte) (staff+1); 
                    bn.voice = 1;
                    bn.track =(byte) (bn.staff*2+bn.voice);  
                }
            }
        } 
        
        int staff = 0;
        for(int x=0;x<part;x++){
            staff += part_staffcount[x];
        }
        
        // Index range of this part's lists: four for two staves, two for one, e.g. a two-staff
        // part at staff 2 covers 4 to 7.
        int beginSV = -1;
        int endSV = -1;
        
        if( part_staffcount[part] == 2 ){
            beginSV = staff*2;
            endSV = (staff+1)*2 + 1;
        }
        if( part_staffcount[part] == 1 ){
            beginSV = staff*2;
            endSV = staff*2 + 1;
        }
        // Fills gaps in each non-empty list: before the first element (its startbeat) and between
        // one element's end (start + beat) and the next start. After the first element, chord
        // members are skipped, so they neither produce gaps nor become lastBN. Space after the
        // last element is not filled.
        for(int x=beginSV;x<=endSV;x++){           
            if(!m.sv[x].isEmpty()){           
                    float blankbeat;
                    BaseNote BN;
                    BaseNote lastBN = null;
                    
                    // A ListIterator lets private_fillWithRestNote insert in place; the inserted
                    // rests sit before the current element, so the scan never visits them.
                    for(ListIterator<BaseNote> iterator_sv = m.sv[x].listIterator();iterator_sv.hasNext();){
                            if(lastBN==null){
                                    blankbeat = m.sv[x].get(0).startbeat;
                                    BN = iterator_sv.next();
                            }
                            else{
                                BN = iterator_sv.next();
                                if(BN.getClass().equals( Note.class )&&((Note)BN).chordcount==-1)
                                        continue;
                                if(BN.getClass().equals( OrnNote.class ) && ((OrnNote)BN).chordcount==-1)
                                        continue;
                                // Gap from the end of the previous element, e.g. a half note at 0
                                // and the next element at 3 leave 1 beat.
                                blankbeat = BN.startbeat - ( lastBN.startbeat + lastBN.beat );
                            }

                            // Only nonzero gaps shorter than one bar are filled; beats*4/beattype
                            // is the bar in quarter beats, 3 for both 3/4 and 6/8. A negative gap
                            // passes this test, but private_fillWithRestNote then computes counts
                            // of zero or less and inserts nothing.
                            if(blankbeat!=0&&blankbeat<score.beats*4.0F/score.beattype)
                            	private_fillWithRestNote(m, x, iterator_sv, blankbeat);
                            	
                            lastBN = BN;
                    }
            }
        }      
    }
    
    /**
     * Reads dynamics and wedges from each direction of the current measure. Both first find the
     * target note, the next note sibling after the direction, then turn an offset element or
     * relative-x into a beat offset and record the target's default-x and track. Dynamics become
     * PowerSigns in m.powersign; wedges open or close Wedge objects in wedgemanager. Tracks come
     * from the lists readNotes already filled for this measure.
     */
    private void readDirections_to_write_PowerSignandWedgeandShifts(int part,Measure m){
        int staff_int;
        Wedge wedge = null;
        byte signtype;
        byte flag = 0;
        int staff_object;
        
        int staffOffset = 0;
                
        NodeList directions  = Xml_measure.getElementsByTagName("direction");
        for(int i=0;i<directions.getLength();i++){
            Element direction = (Element) directions.item(i);
            // staffOffset restarts at 0 for each direction, so a direction on staff 2 or higher
            // lands one staff past the part's first, and a staff number above 2 still adds only 1.
            staffOffset = 0;
            NodeList dynamicss = direction.getElementsByTagName("dynamics");
            NodeList wedges = direction.getElementsByTagName("wedge");
            if(dynamicss.getLength()!=0){
                    Element dynamics = (Element) dynamicss.item(0);
                    
                    String dynamics_TextContent = null;
                    // First element child of dynamics, found the same way as for ornaments; its
                    // tag name is the mark itself, such as f or mp.
                    Node maybe = dynamics.getFirstChild();
                    
                    if(maybe.getNodeType() == Node.ELEMENT_NODE)
                            dynamics_TextContent = maybe.getNodeName();
                    else {
                            Node next_maybe = maybe.getNextSibling();
                            if(next_maybe.getNodeType() == Node.ELEMENT_NODE)
                                    dynamics_TextContent = next_maybe.getNodeName();
                    }
                    
                    // Mapping: mf 1, f 2, ff 3, fff 4, mp 5, p 6, pp 7, ppp 8. Any other mark,
                    // such as sfz, produces a warning with its name, and the whole direction is
                    // skipped.
                    if(dynamics_TextContent.equals("f"))
                            signtype = 2;
                    else if(dynamics_TextContent.equals("ff"))
                            signtype = 3;
                    else if(dynamics_TextContent.equals("fff"))
                            signtype = 4;
                    else if(dynamics_TextContent.equals("mf"))
                            signtype = 1;
                    else if(dynamics_TextContent.equals("p"))
                            signtype = 6;
                    else if(dynamics_TextContent.equals("pp"))
                            signtype = 7;
                    else if(dynamics_TextContent.equals("ppp"))
                            signtype = 8;
                    else if(dynamics_TextContent.equals("mp"))
                            signtype = 5;
                    else {
                        String powersignWarn = score.editactivity.getResources().
            						getString(R.string.ts_ignore_powersign)+dynamics_TextContent;         
                    	if( !toastStrings.contains( powersignWarn ) )
                            toastStrings.add(powersignWarn);
                        continue;
                    }
                    
                    NodeList staffs = direction.getElementsByTagName("staff");
                    if(staffs.getLength()!=0){
                            Element staff = (Element) staffs.item(0);
                            String direction_staff_TextContent = staff.getTextContent();
                            staff_int = Integer.parseInt(direction_staff_TextContent);
                    }else{
                            staff_int = 1;
                            if(singlePianoPart[part])                  //查找单谱表乐器的谱表
                                    staff_int = singleG_or_singleF[part];
                    }               
                    staff_object = 0;
                    for(int x=0;x<part;x++){
                        staff_object += part_staffcount[x];
                    }     
                    if((staff_int-1)>staffOffset){
                        staffOffset++;
                    }
                    staff_object += staffOffset;                    
                     
                    // The PowerSign joins the staff's list before its offset and target are worked
                    // out.
                    Measure.PowerSign powersign = m.new PowerSign((byte) 0,staff_object);
                    powersign.measure = m;
                    
                    powersign.signtype = signtype;
                    powersign.staff = staff_object;
                    m.powersign[staff_object].add(powersign);
                    
                    if( !dynamics.getAttribute("default-y").equals("") ){
                        float y_scoreview_float = Float.parseFloat(dynamics.getAttribute("default-y"));
                        powersign.y_scoreview = y_scoreview_float;
                    }
                    
                    Node last_PS_target_Note;
                    Node next_PS_target_Note;
                    Node PS_target_Note;
                    
                    // The target search walks forward through siblings until an element named
                    // note, passing over backup, forward and other directions; reaching the end of
                    // the measure leaves it null.
                    Node nodePoint = direction;
                    PS_target_Note = direction;
                    while(nodePoint != null  ){
                        PS_target_Note = nodePoint.getNextSibling();
                        if(PS_target_Note ==null)
                            break;
                        if(PS_target_Note.getNodeName().equals("note"))
                            break;
                        nodePoint = PS_target_Note;
                    }       
                    
                    // If the direction names a staff and the target note's staff differs, or the
                    // target has none (-1), the target is dropped.
                    NodeList staffs_temp = direction.getElementsByTagName("staff");
                    if(staffs_temp.getLength()!=0 && PS_target_Note!=null){                           //direction指向next_target_note的音锁必须在同一声部
                        int staff_temp_int = Integer.parseInt( ((Element)staffs_temp.item(0)).getTextContent() );
                        
                        NodeList staffs_target = ( (Element) PS_target_Note ).getElementsByTagName("staff");
                        int staff_target_int = -1;
                        if(staffs_target.getLength()!=0){
                            staff_target_int = Integer.parseInt( ((Element)staffs_target.item(0)).getTextContent() );
                        }
                        if(staff_temp_int != staff_target_int)
                                PS_target_Note = null;
                    }
                    
                    // Beat offset in quarter beats. An offset element gives offset/divisions
                    // directly, e.g. offset 2 with divisions 4 is 0.5. Without one, relative-x is
                    // turned into beats in proportion to a neighbouring note's duration over the
                    // horizontal space that note occupies.
                    NodeList offsets = direction.getElementsByTagName("offset");
                    float beatoffset =0;
                    
                    NodeList divisionss = root.getElementsByTagName("divisions");
                    Element divisions = (Element)divisionss.item(part);
                    String divisions_TextContent = divisions.getTextContent();
                    float divisions_float = Float.parseFloat(divisions_TextContent);
                    
                    // Assumes the measure has a width attribute; an empty string would make
                    // Float.parseFloat throw.
                    String width_Attribute = Xml_measure.getAttribute("width");
                    float width_measure = Float.parseFloat(width_Attribute);
                    
                    if(offsets.getLength()!=0){
                            Element offset = (Element) offsets.item(0);
                            String offset_TextContent = offset.getTextContent();
                            float offset_float = Float.parseFloat(offset_TextContent);
                            beatoffset = offset_float/divisions_float;
                    }else{
                        String relative_x_ps_Attribute = dynamics.getAttribute("relative-x");
                        if( relative_x_ps_Attribute != "" ){
                            float relative_x = Float.parseFloat(relative_x_ps_Attribute);
                            // Positive relative-x measures into the target's span, from the
                            // target's default-x to the next non-chord note of the same staff and
                            // voice, or to the measure width when there is none. Example:
                            // relative-x 20, target at 50 with duration 2, next note at 90,
                            // divisions 2: 20*2/(90-50)/2 = 0.5 beats.
                            if(relative_x > 0){
                                // Chord members after the target are skipped so the span ends at
                                // the next onset.
                                nodePoint = PS_target_Note;
                                next_PS_target_Note = PS_target_Note;
                                while(nodePoint != null ){
                                        next_PS_target_Note = nodePoint.getNextSibling();
                                        if(next_PS_target_Note ==null)
                                            break;
                                        if(next_PS_target_Note.getNodeName().equals("note")){
                                             Element xmlnote = (Element)next_PS_target_Note;
                                                 NodeList chords_temp = xmlnote.getElementsByTagName("chord");
                                                 if(chords_temp.getLength()==0) {
                                                     break;
                                                 }
                                        }
                                        nodePoint = next_PS_target_Note;
                                }

                                    NodeList target_durations = ((Element)PS_target_Note).getElementsByTagName("duration");
                                    String target_duration = ((Element)target_durations.item(0)).getTextContent();
                                    float target_duration_float = Float.parseFloat(target_duration);
                                    
                                    float target_default_x =Float.parseFloat(  ((Element)PS_target_Note).getAttribute("default-x")  ); 
                                    
                                    if(next_PS_target_Note!=null){                           //direction指向next_target_note的音锁必须在同一声部
                                            NodeList target_staffs = ((Element)PS_target_Note).getElementsByTagName("staff");
                                            int target_staff_int;
                                            if(target_staffs.getLength()!=0){
                                                    target_staff_int = Integer.parseInt( (((Element)target_staffs.item(0)).getTextContent()) );
                                            }else
                                                    target_staff_int = 1;
                                            
                                            NodeList target_voices = ((Element)PS_target_Note).getElementsByTagName("voice");
                                            int target_voice_int;
                                            if(target_voices.getLength()!=0){
                                                    target_voice_int = Integer.parseInt( (((Element)target_voices.item(0)).getTextContent() ) );
                                            }else
                                                    target_voice_int = 1;
                                            
                                            NodeList next_target_staffs = ((Element)next_PS_target_Note).getElementsByTagName("staff");
                                            int next_target_staff_int;
                                            if(next_target_staffs.getLength()!=0){
                                                    next_target_staff_int = Integer.parseInt( (((Element)next_target_staffs.item(0)).getTextContent()) );
                                            }else
                                                    next_target_staff_int = 1;
                                            
                                            NodeList next_target_voices = ((Element)next_PS_target_Note).getElementsByTagName("voice");
                                            int next_target_voice_int;
                                            if(next_target_voices.getLength()!=0){
                                                    next_target_voice_int = Integer.parseInt( (((Element)next_target_voices.item(0)).getTextContent() ) );
                                            }else
                                                    next_target_voice_int = 1;
                                            
                                            if(target_staff_int != next_target_staff_int || target_voice_int != next_target_voice_int){
                                                //direction指向next_target_note的音锁必须在同一声部
                                                    next_PS_target_Note = null;
                                            }
                                    }
                                    if(next_PS_target_Note != null ){
                                            float next_target_default_x =  Float.parseFloat( ((Element)next_PS_target_Note).getAttribute("default-x") );
                                            
                                           float offsetx = relative_x;
                                            beatoffset = ( offsetx * target_duration_float / (next_target_default_x - target_default_x) ) / divisions_float;
                                    }
                                    // No usable next note, so the span runs to the measure's right
                                    // edge.
                                    if(next_PS_target_Note == null ){
                                        float offsetx = relative_x;
                                        beatoffset = ( offsetx * target_duration_float / (width_measure - target_default_x) ) / divisions_float;
                                    }
                            }
                            // Negative relative-x measures back into the previous note's span,
                            // between the note before the target (or before the direction when
                            // there is no target) and the target or the measure width. The
                            // previous note is not checked for chord membership. If none
                            // qualifies, relative-x is divided by divisions directly.
                            if(relative_x < 0){
                                if(  PS_target_Note==null ){
                                       nodePoint = direction;
                               }else{
                                       nodePoint = PS_target_Note; 
                               }
                                last_PS_target_Note = PS_target_Note;
                                while(nodePoint != null  ){
                                    last_PS_target_Note = nodePoint.getPreviousSibling();
                                    if(last_PS_target_Note ==null)
                                        break;
                                    if(last_PS_target_Note.getNodeName().equals("note"))
                                        break;
                                    nodePoint = last_PS_target_Note;
                            }
                                // The previous note counts only if it shares staff and voice with
                                // the target; otherwise the plain division below applies.
                                if( last_PS_target_Note != null && PS_target_Note!=null ){                           //direction指向next_target_note的音锁必须在同一声部
                                        NodeList target_staffs = ((Element)PS_target_Note).getElementsByTagName("staff");
                                        int target_staff_int;
                                        if(target_staffs.getLength()!=0){
                                                target_staff_int = Integer.parseInt( (((Element)target_staffs.item(0)).getTextContent()) );
                                        }else
                                                target_staff_int = 1;
                                        
                                        NodeList target_voices = ((Element)PS_target_Note).getElementsByTagName("voice");
                                        int target_voice_int;
                                        if(target_voices.getLength()!=0){
                                                target_voice_int = Integer.parseInt( (((Element)target_voices.item(0)).getTextContent() ) );
                                        }else
                                                target_voice_int = 1;
                                        
                                        NodeList last_target_staffs = ((Element)last_PS_target_Note).getElementsByTagName("staff");
                                        int last_target_staff_int;
                                        if(last_target_staffs.getLength()!=0){
                                                last_target_staff_int = Integer.parseInt( (((Element)last_target_staffs.item(0)).getTextContent()) );
                                        }else
                                        		last_target_staff_int = 1;
                                        
                                        NodeList last_target_voices = ((Element)last_PS_target_Note).getElementsByTagName("voice");
                                        int last_target_voice_int;
                                        if(last_target_voices.getLength()!=0){
                                                last_target_voice_int = Integer.parseInt( (((Element)last_target_voices.item(0)).getTextContent() ) );
                                        }else
                                                last_target_voice_int = 1;
                                        
                                        if(target_staff_int != last_target_staff_int || target_voice_int != last_target_voice_int){
                                                // 后指定的音锁必须在同一声部
                                        	last_PS_target_Note = null;
                                        }
                                }
                                if(last_PS_target_Note != null ){
                                    NodeList last_target_durations = ((Element)last_PS_target_Note).getElementsByTagName("duration");
                                    String last_target_duration = ((Element)last_target_durations.item(0)).getTextContent();
                                    float last_target_duration_float = Float.parseFloat(last_target_duration);
                                    
                                    float last_target_default_x =Float.parseFloat(  ((Element)last_PS_target_Note).getAttribute("default-x")  ); 
                                    if(PS_target_Note != null ){
                                    float target_default_x =Float.parseFloat(  ((Element)PS_target_Note).getAttribute("default-x")  ); 
                                                   float offsetx = relative_x ;       //len = -offsetx
                                                    beatoffset = ( offsetx * last_target_duration_float / (target_default_x - last_target_default_x) ) / divisions_float;
                                    }
                                    if(PS_target_Note == null){
                                        float offsetx = relative_x ;       //len = -offsetx
                                                    
                                        beatoffset = ( offsetx * last_target_duration_float / (width_measure - last_target_default_x) ) / divisions_float;
                                    }
                                }
                                if(last_PS_target_Note == null){
                                    float offsetx = relative_x ;       //len = -offsetx
                                    beatoffset = offsetx / divisions_float;
                                }
                            }
                        }else{
                            // No offset and no relative-x: the mark sits at the target.
                            beatoffset = 0;
                        }       
                    }
                    powersign.beatoffset = beatoffset;
                    
                    if( !dynamics.getAttribute("default-y").equals("") ){
                        float default_y_float = Float.parseFloat( dynamics.getAttribute("default-y") );
                        powersign.y_scoreview = default_y_float;
                    }
                    
                    // note_default_x is the key later used to find the target among the track's
                    // notes; -1 marks no target.
                    if(PS_target_Note != null){
                        float target_default_x =Float.parseFloat(  ((Element)PS_target_Note).getAttribute("default-x")  ); 
                        powersign.note_default_x = target_default_x;
                        
                        NodeList note_voices = ((Element)PS_target_Note).getElementsByTagName("voice");
                        int note_voice_int;
                        if(note_voices.getLength()!=0){
                            note_voice_int = Integer.parseInt( (((Element)note_voices.item(0)).getTextContent() ) );
                        }
                        else
                            note_voice_int = 1;
                        NodeList note_staffs = ((Element)PS_target_Note).getElementsByTagName("staff");
                        int note_staff_int;
                        if(note_staffs.getLength()!=0){
                            note_staff_int = Integer.parseInt( (((Element)note_staffs.item(0)).getTextContent()) );
                            }else{
                                    note_staff_int = 1;
                                if(singlePianoPart[part])
                                        note_staff_int = singleG_or_singleF[part];
                        }
                        int note_staff_Ram = 0;
                        for(int x=0;x<part;x++){
                            note_staff_Ram += part_staffcount[x];
                        }       
                        // Same staff/voice-to-track table as readNotes. Voice 3 takes the second
                        // staff's first list when m.sv[staff*2+1] has notes, else its second list;
                        // voice 4 takes the second staff's second list. Any other combination
                        // gives -1, which makes generate_WedgeAndPowerSign_targetNote drop the
                        // sign with a warning.
                        if( note_voice_int == 1&&note_staff_int == 1 ){
                              powersign.note_track = note_staff_Ram*2;
                        }else if( note_voice_int==2&&note_staff_int == 2 ){
                              powersign.note_track = (note_staff_Ram+1)*2;
                        }else if( note_voice_int==2&&note_staff_int == 1 ){
                            powersign.note_track = note_staff_Ram*2+1;
                        }else if( note_voice_int==3 ){
                            if(!(m.sv[note_staff_Ram*2+1].isEmpty())){
                                    powersign.note_track = (note_staff_Ram+1)*2;
                            }else{
                                    powersign.note_track = (note_staff_Ram+1)*2+1;
                            }
                        }else if( note_voice_int==4 ){
                                powersign.note_track = (note_staff_Ram+1)*2+1;
                        }else if( note_voice_int==1&&note_staff_int == 2 ){
                        	powersign.note_track = (note_staff_Ram+1)*2;
                        }else{
                        	powersign.note_track = -1;
                        }
                    }else{
                        powersign.note_default_x = -1;   
                    }
            }else if( wedges.getLength()!=0 ){
            	Element Xmlwedge = (Element) wedges.item(0);
            	
                Node last_WS_target_Note;
                Node next_WS_target_Note;
                Node WS_target_Note;
                
                Node nodePoint = direction;
                WS_target_Note = direction;
                while(nodePoint != null  ){
                    WS_target_Note = nodePoint.getNextSibling();
                    if(WS_target_Note ==null)
                        break;
                    if(WS_target_Note.getNodeName().equals("note"))
                        break;
                    nodePoint = WS_target_Note;
                }
                
                NodeList staffs_temp = direction.getElementsByTagName("staff");
                if(staffs_temp.getLength()!=0 && WS_target_Note!=null){                           //direction指向next_target_note的音锁必须在同一声部
                	int staff_temp_int = Integer.parseInt( ((Element)staffs_temp.item(0)).getTextContent() );
                    
                    NodeList staffs_target = ( (Element) WS_target_Note ).getElementsByTagName("staff");
                    int staff_target_int = -1;
                    if(staffs_target.getLength()!=0){
                    	staff_target_int = Integer.parseInt( ((Element)staffs_target.item(0)).getTextContent() );
                    }
                    if(staff_temp_int != staff_target_int)
                            WS_target_Note = null;
                }
                
                    NodeList staffs = direction.getElementsByTagName("staff");
                    if(staffs.getLength()!=0){
                            Element staff = (Element) staffs.item(0);
                            String WS_staff_TextContent = staff.getTextContent();
                            staff_int = Integer.parseInt(WS_staff_TextContent);
                    }else{
                            staff_int = 1;
                            if(singlePianoPart[part])                  //查找单谱表乐器的谱表
                                    staff_int = singleG_or_singleF[part];
                    }                                                        
                    staff_object = 0;
                    for(int x=0;x<part;x++){
                        staff_object += part_staffcount[x];
                    } 
                    if((staff_int-1)>staffOffset){
                        staffOffset++;
                    }
                    staff_object += staffOffset;
                
                flag = 0;
                String type_wedge = Xmlwedge.getAttribute("type");
                // crescendo or diminuendo creates a Wedge on this staff, added to wedgemanager at
                // once and filled below.
                if(type_wedge.equals("diminuendo")|type_wedge.equals("crescendo")){
                    wedge = new Wedge(m.score , (byte)0 , m, m,staff_object );
                    wedge.beatoffset = new float[2];
                    wedge.notes_default_x = new float[2];
                    wedge.notes_track = new int[2];
                    
                    wedgemanager[staff_object].add(wedge);
                    flag = 1;
                }
                else if(type_wedge.equals("stop")){
                    // A stop closes the first not-yet-full wedge on the same staff, which may have
                    // started in an earlier measure. With none open, flag stays 0 and nothing is
                    // written.
                    for(Iterator<Wedge> iterator = wedgemanager[staff_object].iterator();iterator.hasNext();){
                        wedge = (Wedge) iterator.next();
                        if( wedge.isfull == false){
                            flag = 2;
                            break;
                        }
                    }
                }
                
                NodeList offsets = direction.getElementsByTagName("offset");
                float beatoffset =0;
                
                NodeList divisionss = root.getElementsByTagName("divisions");
                Element divisions = (Element)divisionss.item(part);
                String divisions_TextContent = divisions.getTextContent();
                float divisions_float = Float.parseFloat(divisions_TextContent);
                
                String width_Attribute = Xml_measure.getAttribute("width");
                float width_measure = Float.parseFloat(width_Attribute);
                
                if(offsets.getLength()!=0){
                        Element offset = (Element) offsets.item(0);
                        String offset_TextContent = offset.getTextContent();
                        float offset_float = Float.parseFloat(offset_TextContent);
                        beatoffset = offset_float/divisions_float;
                }else{
                    String relative_x_wedge_Attribute = Xmlwedge.getAttribute("relative-x");
                    if( relative_x_wedge_Attribute != "" ){
                        float relative_x = Float.parseFloat(relative_x_wedge_Attribute);
                        if(relative_x > 0){
                            nodePoint = WS_target_Note;
                            next_WS_target_Note = WS_target_Note;
                            while(nodePoint != null ){
                            	next_WS_target_Note = nodePoint.getNextSibling();
                                if(next_WS_target_Note ==null)
                                    break;
                                if(next_WS_target_Note.getNodeName().equals("note")){
                                     Element xmlnote = (Element)next_WS_target_Note;
                                         NodeList chords_temp = xmlnote.getElementsByTagName("chord");
                                         if(chords_temp.getLength()==0) {
                                             break;
                                         }
                                }
                                nodePoint = next_WS_target_Note;
                        }

                            NodeList target_durations = ((Element)WS_target_Note).getElementsByTagName("duration");
                            String target_duration = ((Element)target_durations.item(0)).getTextContent();
                            float target_duration_float = Float.parseFloat(target_duration);
                            
                            float target_default_x =Float.parseFloat(  ((Element)WS_target_Note).getAttribute("default-x")  ); 
                            
                            if(next_WS_target_Note!=null){                           //direction指向next_WS_target_Note的音锁必须在同一声部
                                    NodeList target_staffs = ((Element)WS_target_Note).getElementsByTagName("staff");
                                    int target_staff_int;
                                    if(target_staffs.getLength()!=0){
                                            target_staff_int = Integer.parseInt( (((Element)target_staffs.item(0)).getTextContent()) );
                                    }else
                                            target_staff_int = 1;
                                    
                                    NodeList target_voices = ((Element)WS_target_Note).getElementsByTagName("voice");
                                    int target_voice_int;
                                    if(target_voices.getLength()!=0){
                                            target_voice_int = Integer.parseInt( (((Element)target_voices.item(0)).getTextContent() ) );
                                    }else
                                            target_voice_int = 1;
                                    
                                    NodeList next_target_staffs = ((Element)next_WS_target_Note).getElementsByTagName("staff");
                                    int next_target_staff_int;
                                    if(next_target_staffs.getLength()!=0){
                                            next_target_staff_int = Integer.parseInt( (((Element)next_target_staffs.item(0)).getTextContent()) );
                                    }else
                                            next_target_staff_int = 1;
                                    
                                    NodeList next_target_voices = ((Element)next_WS_target_Note).getElementsByTagName("voice");
                                    int next_target_voice_int;
                                    if(next_target_voices.getLength()!=0){
                                            next_target_voice_int = Integer.parseInt( (((Element)next_target_voices.item(0)).getTextContent() ) );
                                    }else
                                            next_target_voice_int = 1;
                                    
                                    if(target_staff_int != next_target_staff_int || target_voice_int != next_target_voice_int){
                                        //direction指向next_WS_target_Note的音锁必须在同一声部
                                            next_WS_target_Note = null;
                                    }
                            }
                            if(next_WS_target_Note != null ){
                            	
                                    float next_target_default_x =  Float.parseFloat( ((Element)next_WS_target_Note).getAttribute("default-x") ); 
                                    
                                   float offsetx = relative_x;
                                    beatoffset = ( offsetx * target_duration_float / (next_target_default_x - target_default_x) ) / divisions_float;
                            }
                            if(next_WS_target_Note == null ){
                                float offsetx = relative_x;
                                beatoffset = ( offsetx * target_duration_float / (width_measure - target_default_x) ) / divisions_float;
                            }
                          }
                        
                        if(relative_x < 0){
                            if(  WS_target_Note==null ){
                                    nodePoint = direction;
                            }else{
                                    nodePoint = WS_target_Note; 
                            }
                            last_WS_target_Note = WS_target_Note;
                            while(nodePoint != null  ){
                                last_WS_target_Note = nodePoint.getPreviousSibling();
                                if(last_WS_target_Note ==null)
                                    break;
                                if(last_WS_target_Note.getNodeName().equals("note"))
                                    break;
                                nodePoint = last_WS_target_Note;
                        }
                            if( last_WS_target_Note != null && WS_target_Note!=null){                           //direction指向next_target_note的音锁必须在同一声部
                                    NodeList target_staffs = ((Element)WS_target_Note).getElementsByTagName("staff");
                                    int target_staff_int;
                                    if(target_staffs.getLength()!=0){
                                            target_staff_int = Integer.parseInt( (((Element)target_staffs.item(0)).getTextContent()) );
                                    }else
                                            target_staff_int = 1;
                                    
                                    NodeList target_voices = ((Element)WS_target_Note).getElementsByTagName("voice");
                                    int target_voice_int;
                                    if(target_voices.getLength()!=0){
                                            target_voice_int = Integer.parseInt( (((Element)target_voices.item(0)).getTextContent() ) );
                                    }else
                                            target_voice_int = 1;
                                    
                                    NodeList last_target_staffs = ((Element)last_WS_target_Note).getElementsByTagName("staff");
                                    int last_target_staff_int;
                                    if(last_target_staffs.getLength()!=0){
                                            last_target_staff_int = Integer.parseInt( (((Element)last_target_staffs.item(0)).getTextContent()) );
                                    }else
                                            last_target_staff_int = 1;
                                    
                                    NodeList last_target_voices = ((Element)last_WS_target_Note).getElementsByTagName("voice");
                                    int last_target_voice_int;
                                    if(last_target_voices.getLength()!=0){
                                            last_target_voice_int = Integer.parseInt( (((Element)last_target_voices.item(0)).getTextContent() ) );
                                    }else
                                            last_target_voice_int = 1;
                                    
                                    if(target_staff_int != last_target_staff_int || target_voice_int != last_target_voice_int){
                                            // 后指定的音锁必须在同一声部
                                        last_WS_target_Note = null;
                                    }
                            }
                            if(last_WS_target_Note != null ){
                                NodeList last_target_durations = ((Element)last_WS_target_Note).getElementsByTagName("duration");
                                String last_target_duration = ((Element)last_target_durations.item(0)).getTextContent();
                                float last_target_duration_float = Float.parseFloat(last_target_duration);
                                
                                float last_target_default_x =Float.parseFloat(  ((Element)last_WS_target_Note).getAttribute("default-x")  ); 
                                if(WS_target_Note != null ){
                                	float target_default_x =Float.parseFloat(  ((Element)WS_target_Note).getAttribute("default-x")  ); 
                                               float offsetx = relative_x ;       //len = -offsetx
                                                beatoffset = ( offsetx * last_target_duration_float / (target_default_x - last_target_default_x) ) / divisions_float;
                                }
                                if(WS_target_Note == null){
                                    float offsetx = relative_x ;       //len = -offsetx
                                                
                                    beatoffset = ( offsetx * last_target_duration_float / (width_measure - last_target_default_x) ) / divisions_float;
                                }
                            }
                            if(last_WS_target_Note == null){
                                float offsetx = relative_x ;       //len = -offsetx
                                beatoffset = offsetx / divisions_float;
                            }
                        }
                    }else{
                        beatoffset = 0;
                    }       
                }
                    
                // Fills the start end: beat offset, type (1 crescendo, 2 diminuendo), start
                // measure, target x and track. isfull false keeps the wedge open for the next stop
                // on this staff.
                if(flag == 1){
                    wedge.beatoffset[0] = beatoffset;
                    
                    if(Xmlwedge.getAttribute("type").equals("diminuendo"))              //减弱 = 2 ， 渐强 = 1
                            wedge.type = 2;
                    if(Xmlwedge.getAttribute("type").equals("crescendo"))
                            wedge.type = 1;
                    
                    wedge.measures[0] = m;
                    
                    if( WS_target_Note != null ){
                        float target_default_x =Float.parseFloat(  ((Element)WS_target_Note).getAttribute("default-x")  ); 
                        wedge.notes_default_x[0] = target_default_x;
                        
                        NodeList notes_voices = ((Element)WS_target_Note).getElementsByTagName("voice");
                        int notes_voice_int;
                        if(notes_voices.getLength()!=0){
                            notes_voice_int = Integer.parseInt( (((Element)notes_voices.item(0)).getTextContent() ) );
                        }
                        else
                            notes_voice_int = 1;
                        NodeList notes_staffs = ((Element)WS_target_Note).getElementsByTagName("staff");
                        int notes_staff_int;
                        if(notes_staffs.getLength()!=0){
                            notes_staff_int = Integer.parseInt( (((Element)notes_staffs.item(0)).getTextContent()) );
                            }else{
                                notes_staff_int = 1;
                                if(singlePianoPart[part])
                                    notes_staff_int = singleG_or_singleF[part];
                        }
                        int notes_staff_Ram = 0;
                        for(int x=0;x<part;x++){
                            notes_staff_Ram += part_staffcount[x];
                        }       
                        if( notes_voice_int == 1 && notes_staff_int == 1 ){
                          wedge.notes_track[0] = notes_staff_Ram*2;
                        }else if( notes_voice_int==2 && notes_staff_int == 2 ){
                          wedge.notes_track[0] = (notes_staff_Ram+1)*2;
                        }else if( notes_voice_int==2 && notes_staff_int == 1 ){
                            wedge.notes_track[0] = notes_staff_Ram*2+1;
                        }else if( notes_voice_int==3 ){
                            if(!(m.sv[notes_staff_Ram*2+1].isEmpty())){
                                wedge.notes_track[0] = (notes_staff_Ram+1)*2;
                            }else{
                                wedge.notes_track[0] = (notes_staff_Ram+1)*2+1;
                            }
                        }else if( notes_voice_int==4 ){
                            wedge.notes_track[0] = (notes_staff_Ram+1)*2+1;
                        }else if( notes_voice_int==1&&notes_staff_int == 2 ){
                            wedge.notes_track[0] = (notes_staff_Ram+1)*2;
                        }else{
                            wedge.notes_track[0] = -1;
                        }
                    }else{
                    wedge.notes_default_x[0] = -1;   
                    
                    }
                    wedge.isfull = false;
                    flag = 0;
                }
                // Fills the stop end in slot 1 and marks the wedge full so later stops skip it.
                if(flag == 2){                
                    wedge.beatoffset[1] = beatoffset;
                    wedge.measures[1] = m;
                    
                    if( WS_target_Note != null ){
                        float target_default_x =Float.parseFloat(  ((Element)WS_target_Note).getAttribute("default-x")  ); 
                        wedge.notes_default_x[1] = target_default_x;
                        
                        NodeList notes_voices = ((Element)WS_target_Note).getElementsByTagName("voice");
                        int notes_voice_int;
                        if(notes_voices.getLength()!=0){
                            notes_voice_int = Integer.parseInt( (((Element)notes_voices.item(0)).getTextContent() ) );
                        }
                        else
                            notes_voice_int = 1;
                        NodeList notes_staffs = ((Element)WS_target_Note).getElementsByTagName("staff");
                        int notes_staff_int;
                        if(notes_staffs.getLength()!=0){
                            notes_staff_int = Integer.parseInt( (((Element)notes_staffs.item(0)).getTextContent()) );
                            }else{
                                notes_staff_int = 1;
                                if(singlePianoPart[part])
                                    notes_staff_int = singleG_or_singleF[part];
                        }
                        int notes_staff_Ram = 0;
                        for(int x=0;x<part;x++){
                            notes_staff_Ram += part_staffcount[x];
                        }       
                        if( notes_voice_int == 1 && notes_staff_int == 1 ){
                          wedge.notes_track[1] = notes_staff_Ram*2;
                        }else if( notes_voice_int==2 && notes_staff_int == 2 ){
                          wedge.notes_track[1] = (notes_staff_Ram+1)*2;
                        }else if( notes_voice_int==2 && notes_staff_int == 1 ){
                            wedge.notes_track[1] = notes_staff_Ram*2+1;
                        }else if( notes_voice_int==3 ){
                            if(!(m.sv[notes_staff_Ram*2+1].isEmpty())){
                                wedge.notes_track[1] = (notes_staff_Ram+1)*2;
                            }else{
                                wedge.notes_track[1] = (notes_staff_Ram+1)*2+1;
                            }
                        }else if( notes_voice_int==4 ){
                            wedge.notes_track[1] = (notes_staff_Ram+1)*2+1;
                        }else if( notes_voice_int==1&&notes_staff_int == 2 ){
                            wedge.notes_track[1] = (notes_staff_Ram+1)*2;
                        }else{
                            wedge.notes_track[1] = -1;
                        }
                    }else{
                    wedge.notes_default_x[1] = -1;   
                    
                    }
                    wedge.isfull = true;
                }
            } 
        }
    }

    /**
     * Records barline codes for measure i of the first kept part. With one barline, a repeat on
     * the right barline sets column 1, otherwise column 0 (forward 1, backward 2), an ending 1 or
     * 2 sets column 2, and the last measure with bar-style light-heavy and no other right code
     * gets 3. With two barlines only the first is read: ending 1 or 2 also sets column 1 to 2 or
     * 3, and a repeat sets columns 0 and 1. Three or more barlines set nothing.
     */
    private void readBarline(int i) {
        NodeList barlines = Xml_measure.getElementsByTagName("barline");
        
        // The zeros match the row's values in a freshly allocated array.
        if(barlines.getLength()==0){
            barlinemanager[i][0] = 0;
            barlinemanager[i][1] = 0;
            barlinemanager[i][2] = 0;
        }
        
        if(barlines.getLength()==1){
            Element barline = (Element) barlines.item(0);
            String location_barline = barline.getAttribute("location");
            
            NodeList endings = barline.getElementsByTagName("ending");
            NodeList repeats = barline.getElementsByTagName("repeat");
            if(endings.getLength()!=0){
                Element ending = (Element) endings.item(0);
                String ending_number_Attribute = ending.getAttribute("number");
                int x = Integer.parseInt(ending_number_Attribute);
                if(x==1)
                    barlinemanager[i][2] = 1;
                if(x==2)
                    barlinemanager[i][2] = 2;
            }
            
            if(repeats.getLength()!=0){
                Element repeat = (Element) repeats.item(0);
                if( repeat.getAttribute("direction").equals("backward") ){
                    if(location_barline.equals("right")){
                        barlinemanager[i][1] = 2;
                    }
                    else 
                        barlinemanager[i][0] = 2;
                }
                if( repeat.getAttribute("direction").equals("forward") ){
                    if(location_barline.equals("right")){
                            barlinemanager[i][1] = 1;
                    }
                    else{
                            barlinemanager[i][0] = 1;
                    }
                }
            }
            
            // Checked after the repeat codes, so a right repeat on the last measure wins over the
            // final-bar style.
            if(i==Xml_measures.getLength()-1 & barlinemanager[i][1] == 0){   // 终止线
                Element barline_style = (Element)barline.getElementsByTagName("bar-style").item(0);
                if(barline_style != null && barline_style.getTextContent().equals("light-heavy"))
                    barlinemanager[i][1] = 3;
            }
            
        }
        
        if(barlines.getLength()==2){
            Element barlineL = (Element) barlines.item(0);
            
            NodeList endingsL = barlineL.getElementsByTagName("ending");
            NodeList repeatsL = barlineL.getElementsByTagName("repeat");
            if(endingsL.getLength()!=0){
                Element endingL = (Element) endingsL.item(0);
                String ending_number_Attribute = endingL.getAttribute("number");
                int x = Integer.parseInt(ending_number_Attribute);
                if(x==1){
                    barlinemanager[i][2] = 1;
                    barlinemanager[i][1] = 2;
                }
                if(x==2){
                    barlinemanager[i][2] = 2;
                    barlinemanager[i][1] = 3;
                }
            }
            
            if(repeatsL.getLength()!=0){
                barlinemanager[i][0] = 1;
                barlinemanager[i][1] = 2;
            }
        }
        
    }
    
    /**
     * Turns barlinemanager rows into Measure fields once all measures exist. It needs one row per
     * measure; both come from the first kept part.
     */
    private void put_Barline_to_Measures() {

        // Carries ending numbers forward. Each marked measure fills the next unmarked one, and the
        // loop reaches that one next, so a run extends until another marked measure. With ending 1
        // at measure 5 and ending 2 at measure 8, measures 5 to 7 get 1 and 8 through the last get
        // 2.
        for(int x=0;x<barlinemanager.length;x++){
            
            if(barlinemanager[x][2]==0)
                continue;
        
            if( x+1 < barlinemanager.length ){
                if(barlinemanager[x][2]==1&&barlinemanager[x+1][2]==0)
                    barlinemanager[x+1][2] = 1;
                    
                if(barlinemanager[x][2]==2&&barlinemanager[x+1][2]==0)
                    barlinemanager[x+1][2] = 2;     
                
            }
        }               
        
        // A measure gets its own right code unless the next one starts with a forward repeat; then
        // a plain end becomes 1 and a backward repeat becomes 4, while other right codes leave
        // barline as constructed. A next measure with left code 2 also leaves it unset.
        for(int x=0;x<measuremanager.size();x++){
            Measure m = measuremanager.get(x);
            // The size test comes first so the last measure never reads a row past the end.
            if(x+1==measuremanager.size() || barlinemanager[x+1][0]==0){
                    m.barline = barlinemanager[x][1];
            }
            else if(barlinemanager[x+1][0]==1){
                    if(barlinemanager[x][1] == 0)
                            m.barline = 1;
                    if(barlinemanager[x][1] == 2)
                            m.barline = 4;
            }     
            m.barlinesign = barlinemanager[x][2];
        }
        // The first measure's left forward repeat is kept on the score, since no earlier measure
        // can carry it.
        if(barlinemanager[0][0]==1)
                score.isFirstMeasureRepeat = true;
    }
    
    /**
     * Hands the pending grace group to one note and clears it, doing nothing when none is pending.
     * Front groups go to the given note, after-groups to gracedBaseNote. Only exact Note instances
     * receive a group (hasGrace 1 for front, 2 for after); OrnNote and RestNote targets produce a
     * warning and lose the group.
     */
    private void put_GraceNotes_to_Note(BaseNote basenote,boolean isAfter_Grace){
            if(graces_temp!=null){
                if(!isAfter_Grace){
                    if(basenote.getClass().equals( Note.class ))
                    {
                        ((Note)basenote).hasGrace = 1;
                        ((Note)basenote).grace = graces_temp;
                    }
                    if( basenote.getClass().equals( OrnNote.class ) ){
                            String gracenoteWarn = score.editactivity.getResources().
                    									getString(R.string.ts_ignore_grace_relyon_orn);
                        if( !toastStrings.contains( gracenoteWarn ) )
                            toastStrings.add( gracenoteWarn );
                    }
                    if( basenote.getClass().equals( RestNote.class ) ){
                            String gracenoteWarn = score.editactivity.getResources().
    													getString(R.string.ts_ignore_grace_relyon_rest);
                        if( !toastStrings.contains( gracenoteWarn ) )
                            toastStrings.add( gracenoteWarn );
                    }
                }else{
                        // An after-group replaces a front group already on the note, with a
                        // warning, so a note keeps one group.
                        if(gracedBaseNote.getClass().equals( Note.class )){
                            if( ((Note)gracedBaseNote).grace!=null ){
                                String gracenoteWarn = score.editactivity.getResources().
    													getString(R.string.ts_ignore_frontgrace_when_has_reargrace);
                                if( !toastStrings.contains( gracenoteWarn ) )
                                    toastStrings.add( gracenoteWarn );
                            }
                            ((Note)gracedBaseNote).hasGrace = 2;
                            ((Note)gracedBaseNote).grace = graces_temp;
                        }
                    if( gracedBaseNote.getClass().equals( OrnNote.class ) ){
                            String gracenoteWarn = score.editactivity.getResources().
    												getString(R.string.ts_ignore_grace_relyon_orn);
                        if( !toastStrings.contains( gracenoteWarn ) )
                            toastStrings.add( gracenoteWarn );
                    }
                    if( gracedBaseNote.getClass().equals( RestNote.class ) ){
                            String gracenoteWarn = score.editactivity.getResources().
    													getString(R.string.ts_ignore_grace_relyon_rest);
                        if( !toastStrings.contains( gracenoteWarn ) )
                            toastStrings.add( gracenoteWarn );
                    }
                }
                // Clearing in every case means a group is offered to one target only.
                graces_temp = null;
            }
    }

    /**
     * Gives each tuplet its collected notes and calls init. It runs after all parts are read
     * because a tuplet can continue into the next measure; the two lists line up by index.
     */
    private void generate_Tuplet_And_set_notes() {
            for(int i=0;i<tupletmanager.size();i++){
                    Tuplet tuplet = tupletmanager.get(i);
                    ArrayList<BaseNote> bnList = tuplet_notesmanager.get(i);
                    tuplet.notes = bnList;
                    tuplet.init();
            }
    }
    
    /**
     * Resolves the notes that wedges and dynamics point at, once every part's lists are filled.
     * Wedge ends are gathered in measure order with a start/stop marker in a parallel list. Each
     * end with a known target x must match a note in its track by x_scoreview; unmatched or
     * trackless ends remove the whole wedge with a warning. Dynamics are checked the same way for
     * each measure.
     */
    private void generate_WedgeAndPowerSign_targetNote() {
            ArrayList<Integer> headOrtail = new ArrayList<Integer>();
            ArrayList<Wedge> temp_Wedge = new ArrayList<Wedge>();
    
        for(int i=0;i<measuremanager.size();i++){
                Measure m = measuremanager.get(i);
                for(int x = 0;x<wedgemanager.length;x++){
                Iterator<Wedge> iterator_w = wedgemanager[x].iterator();
                while(iterator_w.hasNext()){
                        Wedge w = iterator_w.next();
                        if(w.measures[0]==m){
                                temp_Wedge.add(w);
                                headOrtail.add(0);
                                
                        }
                        if(w.measures[1]==m){
                                temp_Wedge.add(w);
                                headOrtail.add(1);
                        }
                }
                }
        }     
        int count = 0;
        Iterator<Wedge> iterator_t = temp_Wedge.iterator();
        Iterator<Integer> iterator_h = headOrtail.iterator();
        while(iterator_t.hasNext()){
                    Wedge w = iterator_t.next();
                int headOrTailValue = iterator_h.next();
                // A track of -1 means the voice had no track. Both parallel iterators remove their
                // entry so the lists stay aligned, and the wedge leaves wedgemanager.
                if( w.notes_track[headOrTailValue] == -1 ){  // 判断声部正确性
	                	String wedgeWarn = score.editactivity.getResources().
	                								getString(R.string.ts_ignore_wedge_align_voice_2);
	                	if( !toastStrings.contains( wedgeWarn ) )
                        toastStrings.add( wedgeWarn );
	                	
	                	iterator_t.remove();
	                	iterator_h.remove();
	                	wedgemanager[w.staff].remove(w);
	                	continue;
                }
                // A stop end whose start end set no notes array is passed over; the start end
                // already decided the wedge's fate.
                if( headOrTailValue==1 && w.notes==null )
                        continue;
                // Searches the end's measure list at the recorded track for a note whose
                // x_scoreview equals the direction's target default-x; both values come from
                // Float.parseFloat of the same attribute text.
                Iterator<BaseNote> iterator_voice = w.measures[headOrTailValue].sv[w.notes_track[headOrTailValue]].iterator();
                float notes_default_x = w.notes_default_x[headOrTailValue];
                if(notes_default_x != -1){
                    while(iterator_voice.hasNext()){
                            BaseNote bn = iterator_voice.next();
                            if(bn.x_scoreview==notes_default_x){
                                    
                                    if(headOrTailValue==0){
                                            w.notes = new BaseNote[2];
                                            w.notes[headOrTailValue] = bn;
                                    }
                                    if(headOrTailValue==1)
                                            w.notes[headOrTailValue] = bn;
                                    
                                    break;
                            }
                    }
                }else{
                    // Without a target x the end is kept with a null note, and the start end still
                    // allocates the two-slot array.
                    if(headOrTailValue==0){
                        w.notes = new BaseNote[2];
                    }
                    w.notes[headOrTailValue] = null;
                }
                // A start end with a target x but no matching note leaves notes null, and the
                // wedge is removed.
                if(w.notes == null){
	                	String wedgeWarn = score.editactivity.getResources().
	                							getString(R.string.ts_ignore_wedge_align_error);
	                	if( !toastStrings.contains( wedgeWarn ) )
                        toastStrings.add( wedgeWarn );
	                	
	                	iterator_t.remove();
	                	iterator_h.remove();
	                	wedgemanager[w.staff].remove(w);
                }
		         else if(notes_default_x != -1 && w.notes[headOrTailValue] == null){
                     // A stop end with a target x but no match also removes the wedge, even when
                     // its start matched.
                     String wedgeWarn = score.editactivity.getResources().
 												getString(R.string.ts_ignore_wedge_align_error);
                     if( !toastStrings.contains( wedgeWarn ) )
                         toastStrings.add( wedgeWarn );
                     
                     iterator_t.remove();
                     iterator_h.remove();
                     wedgemanager[w.staff].remove(w);
                 }
		         else{ 
                        // Counts wedge ends that survived; the value is not read afterwards in
                        // this method.
                        count++;         
                }  
        }
        int countM = 0;
        for(Iterator<Measure> iterator_measure = measuremanager.iterator();iterator_measure.hasNext();){
            Measure m = iterator_measure.next();
            // Dynamics follow the same rules per measure and staff: no track, or no note matching
            // a known target x, removes the sign with a warning; no target x keeps it with a null
            // note.
            for(int x =0;x<m.powersign.length;x++){   
            	if( !m.powersign[x].isEmpty() ){
	                int countp = 0;
	                for(Iterator<Measure.PowerSign> iterator_p = m.powersign[x].iterator();iterator_p.hasNext();){
	                    Measure.PowerSign p = iterator_p.next();
	                    if(p.note_track == -1){
	                    		String powersignWarn = score.editactivity.getResources().
	 							getString(R.string.ts_ignore_powersign_align_voice_2);
		                    	if( !toastStrings.contains( powersignWarn ) )
		                            toastStrings.add( powersignWarn );
		                    	iterator_p.remove();
		                    	m.powersign[p.staff].remove(p);
		                    	continue;
	                    }
	                    Iterator<BaseNote> iterator_pvoice = m.sv[p.note_track].iterator();
	                    float note_default_x = p.note_default_x;
	                    if(note_default_x != -1){
	                        while(iterator_pvoice.hasNext()){
	                                BaseNote bn = iterator_pvoice.next();
	                                if(bn.x_scoreview==note_default_x){
	                                        p.note = bn;
	                                        break;
	                                }
	                        }
	                    }else{
	                        p.note = null;
	                    }
	                    if(note_default_x != -1 && p.note == null){
		                    	String powersignWarn = score.editactivity.getResources().
		                							getString(R.string.ts_ignore_powersign_aline_error);
		                    	if( !toastStrings.contains( powersignWarn ) )
		                            toastStrings.add( powersignWarn );
		                    	iterator_p.remove();
		                    	m.powersign[p.staff].remove(p);
		                    	continue;
	                    }
	                    else{
	                            countp++;
	                    }
	                }   
            	}
            	
            }
            countM++;
        }
    }
    
    /**
     * Sets score-wide values: instruments and clefs per staff from the kept parts, and key, meter
     * and tempo from the first measure in the document. score.staffcount and the part arrays from
     * cuculate_staffcount must already be set.
     */
    private void readFirstMeasure_fetch_Attributes_to_change_ScoreInit(int staffcount , int[] part_staves) throws XmlScoreException{
    	
    	NodeList score_parts = root.getElementsByTagName("score-part");
    	int partCount = score_parts.getLength();
    	
    	Element score_part;
    	
    	// Each part's opening time element accounts for one per score-part, so a larger count is
    	// read as a meter change and rejected.
    	NodeList times = root.getElementsByTagName("time");
    	if( times.getLength() > partCount )
    		throw new XmlScoreException(score.editactivity.getResources().
					getString(R.string.ts_unsupported_change_beattype));
    	
        NodeList measures;
        measures = root.getElementsByTagName("measure");
    	Element firstMeasure0 = (Element) measures.item(0);
    	
    	int midi_program_int;
    	int originalIndex;
    	int count=0;
    	// Sized from score.staffcount, which readXML sets before this call.
    	score.instrument = new byte[score.staffcount];
    	for(int i=0;i<part_staffcount.length;i++){
    		originalIndex = originalPart[i];
    		
    		score_part   = (Element) score_parts.item(originalIndex);
    		
    		NodeList midi_programs = score_part.getElementsByTagName("midi-program");
    		// midi-program is 1-based in MusicXML and stored 0-based, once for every staff of the
    		// part; program 1 on a two-staff part fills two entries with 0.
    		midi_program_int =     Integer.parseInt(   ( (Element)midi_programs.item(0) ).getTextContent()    );
		
    		for(int x=0;x<part_staffcount[i];x++){
    			score.instrument[count] = (byte) (midi_program_int-1);
    			count++;
    		}
    	}

    	byte nextPianoClef = 1;        // clef为3的乐器占两个谱表，依次取1和2
    	// Staves whose Instrument.Clef entry is 3 take clef 1 and 2 in turn, so a two-staff piano
    	// gets 1 on top and 2 below. The alternation runs across the whole score and is not reset
    	// per part.
    	score.clef = new byte[staffcount];
    	for(int i=0;i<score.clef.length;i++){
    		byte instrument = score.instrument[i];
    		byte clef = Instrument.Clef[instrument];
    		if( clef == 3 ){
    			switch( nextPianoClef ){
					case 1 :	score.clef[i] = 1;
								nextPianoClef = 2;
								break;
					case 2 :	score.clef[i] = 2;
								nextPianoClef = 1;
								break;
    			}
    		}else{
    			score.clef[i] = clef;
    		}
    	}
        
       // fifths must exist in the first measure; positive values count sharps, negative ones
       // flats.
       NodeList fifthss = firstMeasure0.getElementsByTagName("fifths");
       Element fifths = (Element) fifthss.item(0);
       String fifths_TextContent = fifths.getTextContent();
       score.alter = Byte.parseByte(fifths_TextContent);
       NodeList modes = firstMeasure0.getElementsByTagName("mode");
       // score.mode is true only for an explicit minor mode.
       score.mode = modes.getLength()!=0 && modes.item(0).getTextContent().equals("minor");
       score.key = new byte[7];
       // Fall-through switches mark steps in circle-of-fifths order: sharps add F, C, G, D, A, E,
       // B (steps 3, 0, 4, 1, 5, 2, 6), and flats add them in reverse. For 3, key[3], key[0] and
       // key[4] become 1; for -2, key[6] and key[2] become -1.
       if(score.alter>0){
               switch(score.alter){
               case 7: score.key[6]=1;
               case 6: score.key[2]=1;
               case 5: score.key[5]=1;
               case 4: score.key[1]=1;
               case 3: score.key[4]=1;
               case 2: score.key[0]=1;
               case 1: score.key[3]=1;
               }
       }else if(score.alter<0){
               switch(score.alter){
               case -7: score.key[3]=-1;
               case -6: score.key[0]=-1;
               case -5: score.key[4]=-1;
               case -4: score.key[1]=-1;
               case -3: score.key[5]=-1;
               case -2: score.key[2]=-1;
               case -1: score.key[6]=-1;
               }
       }
       // Missing beats or beat-type default to 4, giving 4/4.
       NodeList beatss = firstMeasure0.getElementsByTagName("beats");
       if(beatss.getLength()!=0){
	       Element beats = (Element) beatss.item(0);
	       String beats_TextContent = beats.getTextContent();
	       score.beats = Byte.parseByte(beats_TextContent);
       }else{
    	   score.beats = 4;
       }
       NodeList beat_types = firstMeasure0.getElementsByTagName("beat-type");
       if(beat_types.getLength()!=0){
	       Element beat_type = (Element) beat_types.item(0);
	       String beat_type_TextContent = beat_type.getTextContent();
	       score.beattype = Byte.parseByte(beat_type_TextContent);
       }else{
    	   score.beattype = 4;
       }
       
       // Supported meters are 2/2, 2/4, 3/4, 4/4, 3/8 and 6/8; any other throws with the meter
       // text.
       switch ( score.beattype ){
		case 2 :
			if (score.beats != 2)
				throw new XmlScoreException(score.editactivity.getResources().
						getString(R.string.ts_unsupported_beattype, score.beats + "/" + score.beattype));
			break;
		case 4 :
			if (score.beats != 2 && score.beats != 3 && score.beats != 4)
				throw new XmlScoreException(score.editactivity.getResources().
						getString(R.string.ts_unsupported_beattype, score.beats + "/" + score.beattype));
			break;
		case 8 :
			if (score.beats != 3 && score.beats != 6)
				throw new XmlScoreException(score.editactivity.getResources().
						getString(R.string.ts_unsupported_beattype, score.beats + "/" + score.beattype));
			break;
		default :
			throw new XmlScoreException(score.editactivity.getResources().
					getString(R.string.ts_unsupported_beattype, score.beats + "/" + score.beattype));
       }
       
       // Tempo comes from the first sound element's tempo attribute. 90 is used only when the
       // measure has no sound element; a sound element without tempo leaves score.tempo as this
       // method found it.
       NodeList sounds = firstMeasure0.getElementsByTagName("sound");
       if(sounds.getLength()!=0){
       	Element sound= (Element) sounds.item(0);
	    	String tempo_Attribute = sound.getAttribute("tempo");
	    	if(tempo_Attribute != ""){
	    		score.tempo = Integer.parseInt(tempo_Attribute);
	    	}
       }else{
    	   score.tempo = 90;
       }
    }
    
    /**
     * Counts staves from the staff numbers of a measure's notes, raising the count by one each
     * time a note's staff exceeds it; a measure with notes on staves 1 and 2 gives 2.
     */
    @Deprecated
    private int calculate_StaffCount(Element FirstMeasre_Xml_Measure) {
    	
    	int staff_int;
        int count =0;
    	NodeList notes = FirstMeasre_Xml_Measure.getElementsByTagName("note");
    	for(int i=0;i<notes.getLength();i++){
    		Element note_in_one_measure = (Element) notes.item(i);
    		NodeList staffs = note_in_one_measure.getElementsByTagName("staff");
    		
    		if(staffs.getLength()!=0){    
    			Element staff = (Element) staffs.item(0);
    			String staff_TextContent = staff.getTextContent();
    			staff_int = Integer.parseInt(staff_TextContent);
    		}else
    			staff_int = 1;
    		
    		if(staff_int>count)
    			count++;
    	}
    	return count;
	}
    
      //计算staffcount，并得到每个part的FirstMeasure
    private int cuculate_staffcount(Element root) throws XmlScoreException{
    	
        /*
         *  cuculate_staffcount 分为三步： 
         *  1. loop for detecting parts length
         *  2. loop for get FirstMeasure in every part
         *  3. loop for detecting staves
         */
        NodeList score_parts = root.getElementsByTagName("score-part");
        
        // First step of the staff count: score-parts on MIDI channel 10, the General MIDI
        // percussion channel, are listed in ignoredPart with a warning. Every score-part needs a
        // midi-channel element.
        for( int partIndex = 0; partIndex < score_parts.getLength(); partIndex++ ){
        	Element score_part   = (Element) score_parts.item(partIndex);
        	
            NodeList midi_channels = score_part.getElementsByTagName("midi-channel");
            Element midi_channel = (Element) midi_channels.item(0);
            String midi_channel_TextContent = midi_channel.getTextContent();
            int midi_channel_int = Integer.parseInt(midi_channel_TextContent);
            if(midi_channel_int==10){
                    
                String partWarn = score.editactivity.getResources().
        							getString(R.string.ts_unsupported_percussion_part);
                if( !toastStrings.contains( partWarn ) )
                    toastStrings.add( partWarn );
            	
                ignoredPart.add(partIndex);
            }
        }
        
        Node[] firstMeasures;
        int partCount = score_parts.getLength() - ignoredPart.size();
        // The remaining parts are capped at 15 with a warning, and zero remaining parts throws.
        if( partCount > 15){
        	partCount = 15;
                String partWarn = score.editactivity.getResources().
                							getString(R.string.ts_max_part);
                if( !toastStrings.contains( partWarn ) )
                    toastStrings.add( partWarn );
        }
        else if( partCount == 0 ){
        	throw new XmlScoreException("Actual part count:" + partCount );
        }
        
        // Both arrays are indexed by kept part, the same indexing used by part_staffcount and the
        // part loop in readXML.
        firstMeasures = new Node[partCount];
        originalPart  = new int[partCount];

    	NodeList measures = root.getElementsByTagName("measure");
    	int num=0;
    	for( int partIndex = 0; partIndex < score_parts.getLength() && num < 15 ; partIndex++ ){
    		if( !ignoredPart.contains(partIndex) ){
	    		// Picks each part's first measure from the document-wide measure list at index
	    		// total*partIndex/partCount, relying on equal measure counts per part; with 3
	    		// parts of 20 measures, part 2 starts at 60*2/3 = 40. Ignored parts still count in
	    		// partIndex, so their measures are stepped over.
	    		firstMeasures[num] = (Node) measures.item(  (measures.getLength()*partIndex / score_parts.getLength())  );     
	    		originalPart[num]  = partIndex;
	    		num++;
    		}
    	}
    	
    	singlePianoPart   = new boolean[partCount];
        singleG_or_singleF = new byte[partCount];
        part_staffcount = new int[partCount];
    	
        int staves_int;
        int staffcount = 0;
        // Third step: a staves element gives the count; otherwise the count is 1, or 2 for parts
        // whose instrument maps to clef 3, in which case the first clef sign decides where
        // unlabeled notes go.
        for(int partIndex=0;partIndex < partCount;partIndex++){
    			Element FirstMeasre_Xml_measure = (Element)firstMeasures[partIndex];
    			int FirstMeasure_originalPart = originalPart[partIndex];

		            NodeList stavess = FirstMeasre_Xml_measure.getElementsByTagName("staves");
		            if(stavess.getLength()!=0)
		            {    
		                    Element staves= (Element) stavess.item(0);
		                    String staves_TextContent = staves.getTextContent();
		                    staves_int = Integer.parseInt(staves_TextContent);
		            }else
		            {
		                    staves_int = 1;		
	                		Element score_part   = (Element) score_parts.item(FirstMeasure_originalPart);
		                    NodeList midi_programs = score_part.getElementsByTagName("midi-program");
		                    Element midi_program = (Element) midi_programs.item(0);
		                    String midi_program_TextContent = midi_program.getTextContent();
		                    int midi_program_int = Integer.parseInt(midi_program_TextContent);
		                    
		                    if(  Instrument.Clef[midi_program_int-1] == 3  )
		                    {     
		                    		staves_int = 2;
		                            
		                    		singlePianoPart[partIndex] = true;
		                            
		                            // The first sign in the part's first measure decides: G or C
		                            // puts unlabeled notes on staff 1, F on staff 2, each with a
		                            // warning naming the instrument; other signs leave the value
		                            // at 0.
		                            NodeList signs = FirstMeasre_Xml_measure.getElementsByTagName("sign");
		                            Element sign = (Element)signs.item(0);
		                            String sign_TextContent = sign.getTextContent();
		                            
		                            if(  sign_TextContent.equals("G")  )
		                            {
			                                singleG_or_singleF[partIndex] = 1;
					                		String singlePianoWarn = score.editactivity.getResources().
					                				getString(R.string.ts_single_piano_warning,
					                						Instrument.Name[midi_program_int-1]+"");
					                        if( !toastStrings.contains( singlePianoWarn ) )
					                            toastStrings.add( singlePianoWarn );
		                            }
		                            
		                            if(  sign_TextContent.equals("F")  )
		                            {
			                                singleG_or_singleF[partIndex] = 2;
					                		String singlePianoWarn = score.editactivity.getResources().
					                				getString(R.string.ts_single_piano_warning,
				                							Instrument.Name[midi_program_int-1]+"");
					                        if( !toastStrings.contains( singlePianoWarn ) )
					                            toastStrings.add( singlePianoWarn );
		                            }
		                            
		                            if(  sign_TextContent.equals("C")  )
		                            {
			                                singleG_or_singleF[partIndex] = 1;
					                		String singlePianoWarn = score.editactivity.getResources().
					                				getString(R.string.ts_single_piano_warning,
					                						Instrument.Name[midi_program_int-1]+"");
					                        if( !toastStrings.contains( singlePianoWarn ) )
					                            toastStrings.add( singlePianoWarn );
		                            }                                               	
		                    }
		            }
		            
		            staffcount += staves_int;
		            part_staffcount[partIndex] = staves_int;            
        	}
	    
        // Returns the total of staves over kept parts; part_staffcount keeps the per-part counts.
        return staffcount;  
    }
    
    /**
     * Sums the backup (negative) and forward (positive) amounts, in quarter beats, that follow a
     * node before the next note or direction. isFront makes the scan start with the node itself,
     * for the measure's first child. Text nodes and other elements, such as attributes, are passed
     * over. With divisions 4, a backup of 16 gives -4.
     */
    private float private_cuculate_BackupForward( Node note_in_one_measure,int part, boolean isFront ){
        Node nodePoint;     
        
        
        boolean frontOrback= isFront;
        boolean flag = false;
        ArrayList<Node> target_bfList = new ArrayList<Node>();
            // 查找出该节点之后、下一个note或direction之前的全部BACKUP（退） ＋ FORWARD（进）
                
        nodePoint = note_in_one_measure;
        while(nodePoint != null ){
        	Node target_bf;
        	// In front mode the first pass checks the starting node itself; if that is a note, the
        	// scan stops at once and returns 0.
        	if(frontOrback&&!flag){
        		target_bf = note_in_one_measure;
                flag = true;
        	}else{
                target_bf = nodePoint.getNextSibling();
        	}
        	
            if(target_bf ==null)       //判断如果当前节点的下一个节点为空，则说明到了最后节点
                break;
            if(target_bf.getNodeType()  ==  Node.TEXT_NODE){
            	nodePoint = target_bf;
                continue;              //跳过文本节点
            }
            
            // Stopping at a direction means a backup or forward placed after a direction falls
            // outside this note's scan.
            if(target_bf.getNodeName().equals("note"))
                break;
            if(target_bf.getNodeName().equals("direction")){
                break;
            }
            if( target_bf.getNodeName().equals("backup") | target_bf.getNodeName().equals("forward") ){
                target_bfList.add(target_bf);
            }
            nodePoint = target_bf;
        }
                
        float bf = 0;
        for(Iterator<Node> iterator_bf = target_bfList.iterator();iterator_bf.hasNext();){
            Node target_bf = iterator_bf.next();
            NodeList durations = ( (Element)target_bf ).getElementsByTagName("duration");
            Element duration = (Element) durations.item(0);
            String duration_TextContent = duration.getTextContent();
            
            // Divisions come from the current measure when it has one, otherwise from the part-th
            // divisions element of the document.
            NodeList divisionss = Xml_measure.getElementsByTagName("divisions");
            float bf_each;
            Element divisions = (Element)divisionss.item(0);
            if(divisions != null){
                bf_each = Float.parseFloat(duration_TextContent)/ Float.parseFloat( divisions.getTextContent() );
            } else{
                divisionss = root.getElementsByTagName("divisions");
                Element divisions1 = (Element)divisionss.item(part);
                String divisions_TextContent = divisions1.getTextContent();
                float divisions_float = Float.parseFloat(divisions_TextContent);
                bf_each = Float.parseFloat(duration_TextContent)/divisions_float;
            }
            if(target_bf.getNodeName().equals("backup"))
                bf_each = 0 - bf_each;
            bf += bf_each;
        }                   
        return bf; 
    } 
	
    /**
     * Inserts rests covering blankbeat in front of the element the iterator just returned,
     * greedily using whole, half, quarter, eighth, 16th and 32nd rests (codes 7 to 12). Any
     * remainder under 0.125 beat is dropped. Example: 2.75 gives one half, one eighth and one
     * 16th.
     */
    private void private_fillWithRestNote(Measure m,int track,ListIterator<BaseNote> iterator,float blankbeat){
    
        // Steps back so the cursor sits before that element; ListIterator.add then inserts each
        // rest before it, in order, and the final next() returns the same element again so the
        // caller's loop continues after it.
        iterator.previous();
          
        // Each stage truncates to the number of rests of its size that fit and subtracts them
        // before the next smaller size.
        int count = (int) (blankbeat/4);
        int x=0;

        while(x++<count){
                RestNote note = new RestNote(m,(byte)7,track);
                iterator.add(note);
        }
        blankbeat -= count*4;

        count = (int) (blankbeat/2);
        x=0;
        while(x++<count){
                RestNote note = new RestNote(m,(byte)8,track);
                iterator.add(note);
        }
        blankbeat -= count*2;

        count = (int) blankbeat;
        x=0;
        while(x++<count){
                RestNote note = new RestNote(m,(byte)9,track);
                iterator.add(note);
        }
        blankbeat -= count;

        count = (int) (blankbeat*2);
        x=0;
        while(x++<count){
                RestNote note = new RestNote(m,(byte)10,track);
                iterator.add(note);
        }
        blankbeat -= count/2.0F;   

        count = (int) (blankbeat*4);
        x=0;
        while(x++<count){
                RestNote note = new RestNote(m,(byte)11,track);
                iterator.add(note);
        }
        blankbeat -= count/4.0F;

        count = (int) (blankbeat*8);
        x=0;
        while(x++<count){
                RestNote note = new RestNote(m,(byte)12,track);
                iterator.add(note);
        }

        iterator.next();
    }

    /**
     * Fills header text, with empty strings where elements are missing. movement-title overrides
     * work-title, subtitle is always set empty, composer is the first creator typed composer, and
     * rights and encoder take the first rights and software elements.
     */
    private void readXmlHead_to_get_Title_etc() {
        NodeList  work_titles;
        NodeList  movement_titles;
        NodeList  creators;
        NodeList  rightss;
        NodeList  softwares;
        
        work_titles = root.getElementsByTagName("work-title");
        movement_titles = root.getElementsByTagName("movement-title");
        
        if(work_titles.getLength()!=0){
            Element work_title = (Element) work_titles.item(0);
            String work_title_TextContent = work_title.getTextContent();
            score.title = work_title_TextContent;  
        }
        if(movement_titles.getLength()!=0){
            Element movement_title = (Element) movement_titles.item(0);
            String movement_title_TextContent = movement_title.getTextContent();
            score.title = movement_title_TextContent;
        }else if(work_titles.getLength()==0)
        	score.title = "";
        score.subtitle = "";
        
        creators = root.getElementsByTagName("creator");
        if(creators.getLength()!=0){
            // stays empty when no creator is the composer, as when there is no creator at all
            score.composer = "";
            for(int i=0;i<creators.getLength();i++) {
                Element creator = (Element) creators.item(i);
                if( creator.getAttribute("type").equals("composer")  ){
                    String creator_composer_TextContent = creator.getTextContent();
                    score.composer = creator_composer_TextContent;
                    break;
                }
            }
        }else{
        	score.composer = "";
        }
        
        rightss = root.getElementsByTagName("rights");
        if(rightss.getLength()!=0){
            Element rights = (Element) rightss.item(0);
            String rights_TextContent = rights.getTextContent();
            score.rights = rights_TextContent;
        }else{
        	score.rights = "";
        }
        
        softwares = root.getElementsByTagName("software");
        if(softwares.getLength()!=0){
            Element software = (Element) softwares.item(0);
            String software_TextContent = software.getTextContent();
            score.encoder = software_TextContent;
        }else{
        	score.encoder = "";
        }
    }

	/**
	 * Entry point. It opens the source, checks it is a score-partwise document, runs the setup and
	 * per-part reading in the order below, and runs the closing passes last. Returns OK, TOAST,
	 * EXCEPTION, IOEXCEPTION or ParserConfigurationException; a SAXException from parse, and
	 * unchecked exceptions from missing elements or bad numbers, reach the caller.
	 */
	public int readXML() throws SAXException{
        Document doc;
        int result = OK;
        
		try {
			InputStream fin;
			// A content URI opens through the activity's ContentResolver, a plain path through
			// FileInputStream.
			if( !isEmail ){
				fin  = new FileInputStream(path);
			}
			else{
				fin  = (   score.editactivity.getContentResolver().
			               openInputStream(   Uri.parse(path)  )   );	
			}
			
			DocumentBuilder builder;
			DocumentBuilderFactory factory;
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			doc = builder.parse(fin); 

            // A document without a DOCTYPE, or with another root name such as score-timewise, is
            // rejected.
            DocumentType doctype = doc.getDoctype();
            if ( doctype == null || !doctype.getName().equals("score-partwise") ){
            	throw new XmlScoreException( score.editactivity.getResources().
            									 getString(R.string.ts_not_musicxml_file) );
            }
            
            doctype.getPublicId();
            doctype.getSystemId();
            
            root = doc.getDocumentElement();

            
            // Sets part_staffcount, originalPart, ignoredPart and the single-staff piano arrays
            // that every later step depends on.
            int staff = cuculate_staffcount(root);

            score.staffcount = staff;
        	// Two tracks per staff; staffcount must be set before readFirstMeasure sizes
        	// score.instrument from it.
        	score.totaltrack = score.staffcount * 2;
        	readFirstMeasure_fetch_Attributes_to_change_ScoreInit(staff, part_staffcount);
            
            readXmlHead_to_get_Title_etc();
            // score.init runs before init(), which takes wedgemanager from the score.
            score.init(staff*2,staff);
            
            init();

            NodeList parts;
            
            // Filtered with the same ignoredPart list and 15-part limit as in cuculate_staffcount,
            // so actualParts[i] lines up with part_staffcount[i] and originalPart[i] when part
            // elements follow score-part order.
            parts = root.getElementsByTagName("part");
            
            Node[] actualParts;
            actualParts = new Node[part_staffcount.length];
            int num=0;
            for( int partIndex = 0; partIndex < parts.getLength() && num < 15 ; partIndex++ ){
        		if( !ignoredPart.contains(partIndex) ){		
        			actualParts[num] = parts.item(partIndex);
        			num++;
        		}
        	}
            
            boolean isFistActualPart = true;
            
            for( int partIndex = 0; partIndex < actualParts.length; partIndex++ ){
	            measureCount = 0;
	
	            Element part = (Element) actualParts[partIndex];
	            
	            // Searches this part's descendants only, so these are this part's measures.
	            Xml_measures = part.getElementsByTagName("measure");
	            if( isFistActualPart ){
	            	// The barline table is sized from the first kept part, and readBarline runs
	            	// only for that part, so barlines of later parts are not read.
	            	barlinemanager = new byte[Xml_measures.getLength()][3];
	            }
	            
	            for(int measureIndex = 0; measureIndex< Xml_measures.getLength();measureIndex++){
	                measureCount++;

	                if( isFistActualPart )
	                	createOrget_every_to_measures(measureIndex,true);
	                else
	                	createOrget_every_to_measures(measureIndex,false);
	                
	                // Notes before directions: direction tracks for voice 3 look at lists filled
	                // by the note step.
	                readNotes_and_BackupForward_to_write_NotesandTielines(partIndex,to_measure);
	                readDirections_to_write_PowerSignandWedgeandShifts(partIndex,to_measure);
	                
	                // Later parts already find this measure in measuremanager, added while the
	                // first part was read.
	                if( isFistActualPart )
	                	measuremanager.add( to_measure );         
	                
	                if( isFistActualPart )
	                	readBarline(measureIndex);
	            }

	            isFistActualPart = false;
            }
            
            // Closing passes after every part: barlines, then tuplets, then wedge and dynamic
            // targets, which need every track list and every wedge end in place.
            put_Barline_to_Measures();      			         
            
            generate_Tuplet_And_set_notes();
            generate_WedgeAndPowerSign_targetNote();
            
            // Warnings collected anywhere during the read turn an otherwise successful result into
            // TOAST.
            if( toastStrings.size() != 0 )
            	result = TOAST;
            
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			result = ParserConfigurationException;
		} catch (IOException e) {
			e.printStackTrace();
			result = IOEXCEPTION;
		} catch ( XmlScoreException e ) {
			e.printStackTrace();
			// The message is kept for the caller; the result code alone says only that
			// XmlScoreException occurred.
			exceptionString = e.getMessage();
			result =  EXCEPTION;
		}
		
		return result;
	}
	
}
