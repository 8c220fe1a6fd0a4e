/*
 * Serializes a Score into a Standard MIDI File held as a string of space-separated hex bytes.
 * writeMiditoString writes the file header and a fixed conductor track, builds the repeat table
 * with generateRepeatStatus, then calls writeTracktoString for each requested staff.
 * writeTracktoString walks the measures with repeat jumps, lets MeasureMidi translate each one and
 * closes the still-sounding notes through lastEnd. Each track is buffered in ssb, stripped of
 * debug tokens by deleteDebugInfo, counted and prefixed with its MTrk length header. Channels come
 * from init and live in a static array shared by all instances.
 */
package com.fensanex.musiccomposer;

import java.util.ArrayList;
import java.util.Iterator;

public class ScoreMidi {
	private Score score;
	private Iterator<Measure> mIterator;
	private byte[] instrument;
	Measure measure;
	/**
	 * Channel per staff track, filled by init; being static, each new ScoreMidi overwrites it for
	 * all instances.
	 */
	static int[] track_channel;
	StringBuilder midiSB;
	StringBuilder ssb;
	int trackNumber;
	/**
	 * Length of a full measure in quarter-note beats, 4*beats/beattype: 3/4 and 6/8 both give 3.0.
	 */
	private final float barline_startbeat;
	/**
	 * Parallel lists: a measure index and the voice indices the fill step padded with rests, read
	 * back by the release step.
	 */
	private ArrayList<Integer> modified2VoiceMeasureIndex=new ArrayList<Integer>();
	private ArrayList<ArrayList<Integer>> modified2VoiceMeasure=new ArrayList<ArrayList<Integer>>();
	/**
	 * Pairs of [index of the measure ending a repeat, index of the measure to jump back to], in
	 * the order of the end measures.
	 */
	public ArrayList<int[]> repeatstatus;
	private MeasureMidi measureMidi;
	
		
	public ScoreMidi(Score score) {
		this.score=score;
		instrument = this.score.instrument;
		midiSB=new StringBuilder();
		barline_startbeat=4f*this.score.beats / this.score.beattype;
		init();
	}
	private void init(){
		/*
		 * 为每个音轨分配通道（跳过通道9）；Clef类型为3的乐器，谱号为2的谱表与前一谱表共用通道
		 */
		trackNumber=score.staffcount;
		track_channel = new int[trackNumber];
		int n = -1;
		// Example: staves piano clef 1, piano clef 2, violin get channels 0, 0, 1; channel 9 is
		// skipped, so the tenth new channel is 10.
		for (int i = 0; i < track_channel.length; i++) {
			int instr = instrument[i];
			int clef=score.clef[i];
			if (Instrument.Clef[instr] == 3) {
				if (clef == 1) {
					if (++n == 9)
						n = 10;
					track_channel[i] = n;
				}
				if (clef == 2) {
					track_channel[i] = n;
				}
			} else {
				if (++n == 9)
					n = 10;
				track_channel[i] = n;
			}
		}
	}
	/**
	 * Voices 1 and 2 of the staff are sv[2*track] and sv[2*track+1]. The last notes and their
	 * start beat are carried from each MeasureMidi into the next, so held notes get correct delta
	 * times across barlines.
	 */
	void writeTracktoString(int track,int startMeasure) throws ScoreMidiException {
		ssb=new StringBuilder();
		ssb.append(" ");
		//写入音轨的头部(第一部分)
		ssb.append(headOfTrackPart1(track));
		BaseNote lastn1=null;
		BaseNote lastn2=null;
		float lastStartBeat=0;
		Iterator<int[]> iterator_r=repeatstatus.iterator();
		int[] rs=null;
		// Repeats that end before startMeasure are never reached, so they are passed over.
		while(iterator_r.hasNext()&&(rs==null||rs[0]<startMeasure))
			rs=iterator_r.next();
		int lastI=startMeasure-1;
		// At a measure that ends a repeat, i is reset so the loop resumes at the jump target, and
		// rs moves on so each repeat plays once: with [[3,1]] the order is 0,1,2,3,1,2,3,4.
		for (int i = startMeasure; i < score.measuremanager.size(); i++) {
			//获取当前小节
			 measure = score.measuremanager.get(i);
			// A measure with both voices empty writes nothing but still triggers its repeat jump.
			if(measure.sv[2*track].isEmpty()&&measure.sv[2*track+1].isEmpty()){
				if(rs!=null&&rs[0]==i){
					i=rs[1]-1;
					rs=iterator_r.hasNext()?iterator_r.next():null;
				}
				continue;
			}
			//声明MeasureMidi对象
			measureMidi=new MeasureMidi(measure, track);
			// bnm1 and bnm2 are static on MeasureMidi, so they are reset before each measure.
			MeasureMidi.bnm1=new BaseNoteMidi(track);
			MeasureMidi.bnm2=new BaseNoteMidi(track);
			//告诉当前的measure对象上一个音符是谁，上一个音符的起拍位置在何处 
			measureMidi.lastNote1=lastn1;
			measureMidi.lastNote2=lastn2;
			// The previous start beat is rebased to this measure's start by subtracting the
			// previous measure's length; in 4/4, beat 3.5 becomes -0.5. A pickup first measure
			// uses its actual beat sum instead.
			if(score.isFirstMeasurePickUp&&lastI==0)//如果是弱起乐谱且上一小节是第一小节
				measureMidi.lastStartBeat=lastStartBeat-score.measuremanager.get(0).beatsum[track*2];
			else
				measureMidi.lastStartBeat=lastStartBeat-barline_startbeat;
			
			ssb.append(" ");
			//实现Measuremidi，并读入StringBuilder中
			measureMidi.fetchAndtranslateMeasuretoString();
			ssb.append(measureMidi.sb);
			ssb.append(" ");
			 lastn1=measureMidi.lastNote1;
			 lastn2=measureMidi.lastNote2;
			lastStartBeat=measureMidi.lastStartBeat;
			lastI=i;
			if(rs!=null&&rs[0]==i){
				i=rs[1]-1;
				if(iterator_r.hasNext())
					rs=iterator_r.next();
				else rs=null;
			}
		}
		// The pending note-offs are written after the last measure; the class checks use exact
		// equality, and when both voices end on rests nothing is written.
		ssb.append(" ");
		if (lastn2 == null) {//只有第一声部的结尾音符
			StringBuilder sbtemp = lastEnd(lastn1, measureMidi, 1,track);
			ssb.append(sbtemp);
		} else {
			if (lastn1.getClass().equals(Note.class)
					&& lastn2.getClass().equals(Note.class)) {
				StringBuilder sbtemp = lastEnd(lastn1, measureMidi, 1,track);
				ssb.append(sbtemp);
				ssb.append(" ");
				sbtemp = lastEnd(lastn2, measureMidi, 2,track);
				ssb.append(sbtemp);
			}
			if (lastn1.getClass().equals(RestNote.class)
					&& !lastn2.getClass().equals(RestNote.class)) {
				StringBuilder sbtemp = lastEnd(lastn2, measureMidi, 2,track);
				ssb.append(sbtemp);
			}
			if (lastn2.getClass().equals(RestNote.class)
					&& !lastn1.getClass().equals(RestNote.class)) {
				StringBuilder sbtemp = lastEnd(lastn1, measureMidi, 1,track);
				ssb.append(sbtemp);
			}
		}
		ssb.append(" ");
		ssb.append(" ");
		ssb.append(" 00 ff 2f 00");// endoftrack
		ssb.append(" ");
		// The byte count is taken before the MTrk header is inserted, so it covers the events
		// only, as the chunk length requires.
		String ssb_String=deleteDebugInfo(ssb);
		int bytes=ssb_String.split(" ").length;
		//写入头部第二部分
		ssb.insert(0, headOfTrackPart2(bytes));
	}
	/**
	 * Writes a delta time and the note-off for one voice's last note plus any chord notes stored
	 * in MeasureMidi.chord1 or chord2, which are cleared once read. It throws when there is no
	 * last note, as when every measure of the track was empty.
	 */
	private StringBuilder lastEnd(BaseNote last, MeasureMidi mmd, int chordVoice,int track) throws ScoreMidiException {
		if(last==null)throw new ScoreMidiException(score.editactivity.getResources().getString(R.string.toast_cannot_play_empty_measure));
		//弱起小节的长度与拍号不符，使用其实际拍数
		float barline_startbeat;
		if(last.measure.isfirst&&score.isFirstMeasurePickUp)
			barline_startbeat=last.measure.beatsum[track*2];
		else
			barline_startbeat=this.barline_startbeat;
		
		// For a rest the delta stays 0 and the text is discarded below.
		float deltaTime=0;
		StringBuilder sb = new StringBuilder();
		BaseNoteMidi bnm1 = new BaseNoteMidi(track);
		if (last.getClass().equals(Note.class)) {// 是普通音符
			// Measured from the last event written, also for a tied note, whose note-on may lie
			// measures back. After the first voice's call, lastStartBeat equals the barline. The
			// second voice's note-off therefore gets delta 0 and ends on the same tick.
			deltaTime = barline_startbeat - mmd.lastStartBeat;
		}
		sb.append(mmd.translateDeltaTimetoString(deltaTime) + " ");
		if (last.getClass().equals(Note.class)) {
			bnm1.fetchAndtranslateNotetoString_End((Note) last);
			sb.append(bnm1.result);
			Note[] chord = null;
			switch (chordVoice){
			case 1:chord=MeasureMidi.chord1;MeasureMidi.chord1=null;break;
			case 2:chord=MeasureMidi.chord2;MeasureMidi.chord2=null;break;
			}
			if (chord != null) {
				for (int t = 0; t < chord.length; t++) {
					bnm1.fetchAndtranslateNotetoString_End(chord[t]);
					// Chord notes end on the same tick, hence delta 00.
					sb.append(" 00 " + bnm1.result);
				}
			}
		} else if (last.getClass().equals(RestNote.class))
			sb.setLength(0);
		mmd.lastStartBeat = barline_startbeat;
		return sb;
	}
	/**
	 * Returns the track's opening events: name and instrument-name meta events of 7 and 27 bytes,
	 * a program change on the track's channel, and controller 10 (pan) set to 64.
	 */
	private StringBuilder headOfTrackPart1(int track){
		StringBuilder sb=new StringBuilder();
		sb.append("00 ff 03 07 "); 
		sb.append("54 72 61 63 6b 20 31 ");// name:'Track 1'
		sb.append("00 ff 04 1b ");
		sb.append("4d 69 63 72 6f 73 6f 66 74 20 47 53 20 b2 a8 b1 ed c8 ed bc fe ba cf b3 c9 c6 f7 ");// describe:'Microsoft GS 波表软件合成器'
		int channel = track_channel[track];
		String channel_str = Integer.toHexString(channel);
		int instrument_=instrument[track];
		String instr = Integer.toHexString(instrument_);
		instr = "00 c" + channel_str + " " + instr + " "; // 转成16进制并插入乐器
		sb.append(instr);
		String contr = "00 b" + channel_str + " 0a 40";
		sb.append(contr);
		return sb;
	}
	/**
	 * Writes the length as 8 hex digits split into bytes: 300 gives 0000012c, written 00 00 01 2c.
	 * Offsets 14, 17, 20 count the 12 characters of the MTrk text plus each space already
	 * inserted.
	 */
	private StringBuilder headOfTrackPart2(int bytes){
		StringBuilder sb=new StringBuilder();
		sb.append("4d 54 72 6b "); // MTrk
		String bytesString=Integer.toHexString(bytes);
		int length=bytesString.length();
		length=8-length;
		for(int i=0;i<length;i++)
			bytesString="0"+bytesString;
		sb.append(bytesString);
		sb.insert(14, " ");
		sb.insert(17, " ");
		sb.insert(20, " ");
		return sb;
	}
	/**
	 * Drops tokens from * to two U+FFFD characters or between # marks, trims one leading and one
	 * trailing space, and collapses whitespace runs, so splitting on spaces yields one token per
	 * byte.
	 */
	String deleteDebugInfo(StringBuilder sb){
		String ssb_String = sb.toString();//消除Debug数据
		ssb_String=ssb_String.replaceAll("\\*\\S+\ufffd\ufffd", " ");
		ssb_String=ssb_String.replaceAll("#\\S+#", " ");
		if(ssb_String.startsWith(" "))
			ssb_String=ssb_String.substring(1);
		if(ssb_String.endsWith(" "))
			ssb_String=ssb_String.substring(0,ssb_String.length()-1);
		return ssb_String.replaceAll("\\s{2,}+", " ");
	}
	void writeMiditoString(int startMeasure,int staff) throws ScoreMidiException{
		midiSB.append("4d 54 68 64 00 00 00 06 "); // MThd 00 00 00 06
		midiSB.append("00 01 "); // 格式1
		// 音轨数
		if(staff==-1){
			// The count includes the conductor track; a single staff gives 2 tracks.
			String trackNum_str = Integer.toHexString(trackNumber + 1);
			midiSB.append("00 " + trackNum_str + " ");
		}
		if(staff!=-1)
			midiSB.append("00 02 ");
		// 0x01e0 = 480 ticks per quarter note.
		midiSB.append("01 e0 "); // 每4分音符480tick

		//写入音轨头部信息
		StringBuilder sb=new StringBuilder();
		sb.append("4d 54 72 6b "); // MTrk
		// 0x1b = 27 bytes: name event 8, time signature 8, tempo 7, end of track 4; changing these
		// events requires updating it.
		sb.append("00 00 00 1b "); // 0x1b 指Track的长度
		sb.append("00 ff 03 04 b1 ea cc e2 ");// name:'标题'
		String beattypeString=null;
		// The denominator is stored as its power of two.
		switch(score.beattype){
			case 1:beattypeString="00";break;
			case 2:beattypeString="01";break;
			case 4:beattypeString="02";break;
			case 8:beattypeString="03";break;
			default:break;
		}
		// 18 08: 24 MIDI clocks per metronome click and 8 thirty-second notes per quarter.
		String beat_String="00 ff 58 04 "+Integer.toHexString(score.beats)+" "+beattypeString+" 18 08 ";//写入拍号
		sb.append(beat_String);
		//写入每四分音符的微秒
		float second=60f / score.tempo;
		int microsecond =(int) (1000000 * second);
		StringBuilder sbTempo=new StringBuilder();
		sbTempo.append(Integer.toHexString(microsecond));
		while(sbTempo.length()<6)
			sbTempo=sbTempo.insert(0, "0");
		sbTempo.insert(2, " ");sbTempo.insert(5, " ");
		sb.append("00 ff 51 03 "+sbTempo.toString()+" ");
		sb.append("00 ff 2f 00 "); // FF 2F 00 EndTrack
		midiSB.append(sb);
		// The repeat pairs must exist before writeTracktoString iterates them.
		generateRepeatStatus();
		//写入音轨和音符内容
		int beginTrack=-1;
		int endTrack=-1;
		if(staff==-1){
			beginTrack=0;
			endTrack=trackNumber;
		}
		if(staff!=-1){
			beginTrack=staff;
			endTrack=staff+1;
		}
		for (int i = beginTrack; i <endTrack; i++) {
			writeTracktoString(i, startMeasure);
			String trackString=deleteDebugInfo(ssb);
			midiSB.append(trackString);
			midiSB.append(" ");
		}
	}
	@SuppressWarnings("serial")
	class ScoreMidiException extends Exception{
		public ScoreMidiException(String message) {
			super(message);
		}
	}
	/**
	 * Repeat ends come from barline 2 or 4 and starts from barline 1 or 4 as the following
	 * measure's index, plus 0 when the first measure opens a repeat; measures empty in every voice
	 * are skipped.
	 */
	public void generateRepeatStatus(){
		repeatstatus=new ArrayList<int[]>();
		ArrayList<Integer> repeat_B=new ArrayList<Integer>();
		ArrayList<Integer> repeat_F=new ArrayList<Integer>();
		if (score.isFirstMeasureRepeat) {
			repeat_F.add(0);
		}
		mIterator = score.measuremanager.iterator();
		while (mIterator.hasNext()) {
			measure = mIterator.next();
			boolean isMeasureEmpty=true;
			for(int i=0;i<measure.sv.length;i++){
				if(!measure.sv[i].isEmpty())
					isMeasureEmpty=false;
			}
			if(isMeasureEmpty)
				continue;
			if (measure.barline == 2)
				repeat_B.add(score.measuremanager.indexOf(measure));
			if (measure.barline == 1)
				repeat_F.add(score.measuremanager.indexOf(measure) + 1);
			if (measure.barline == 4) {
				repeat_B.add(score.measuremanager.indexOf(measure));
				repeat_F.add(score.measuremanager.indexOf(measure) + 1);
			}
		}
		// Each end takes the latest unused start at or before it, which is removed; with none it
		// jumps to measure 0. Example: starts [2], ends [4, 7] give [4,2] and [7,0].
		for(int i=0;i<repeat_B.size();i++){
			int measureIndex_repeat_B=repeat_B.get(i);
			int[] measureIndex=null;
			for(int j=repeat_F.size()-1;j>=0;j--){
				int measureIndex_repeat_F=repeat_F.get(j);
				if(measureIndex_repeat_F<=measureIndex_repeat_B){
					measureIndex=new int[2];
					measureIndex[0]=repeat_B.get(i);
					measureIndex[1]=repeat_F.remove(j);
					repeatstatus.add(measureIndex);
					break;
				}
			}
			if(measureIndex==null){
				measureIndex=new int[2];
				measureIndex[0]=repeat_B.get(i);
				measureIndex[1]=0;
				repeatstatus.add(measureIndex);
			}
		}
	}
	/**
	 * With fOr true, measures are walked from last to first and empty second voices are filled
	 * with a measure of rests, recording each; with false, the recorded voices are cleared and
	 * their beat sums zeroed. For one staff it fills only when voice 1 has notes; with -1 it fills
	 * every staff.
	 */
	public void fill2VoiceEmptyMeasure_Or_releaseRests(boolean fOr,int staff) {
		if (fOr) {
			for (int i = score.measuremanager.size()-1; i >=0; i--) {
				Measure measure = score.measuremanager.get(i);
				ArrayList<Integer> modifiedTrack=new ArrayList<Integer>();
				// Every measure gets an entry even when nothing is filled, so release walks an
				// empty list for it.
				modified2VoiceMeasure.add(modifiedTrack);
				modified2VoiceMeasureIndex.add(i);
				if(staff>=0&&measure.sv[staff*2+1].isEmpty()){
					if(measure.sv[2*staff].isEmpty()){
						continue;
					}
					modifiedTrack.add(staff*2+1);
					// A pickup first measure takes pickupbeatmax when positive, otherwise beatmax.
					if(score.isFirstMeasurePickUp&&measure.isfirst)
						measure.fillWithRestNote(staff*2 + 1, score.pickupbeatmax<=0?score.beatmax:score.pickupbeatmax, score.pickupbeatmax<=0?score.beatmax:score.pickupbeatmax);
					else
						measure.fillWithRestNote(staff*2 + 1, score.beatmax, score.beatmax);
					measure.setStartBeat(staff*2+1);
				}
				if (staff==-1){
					for (int j = 0; j < score.staffcount; j++) {
						if (measure.sv[j*2+1].isEmpty()) {
							modifiedTrack.add(j*2+1);
							if(score.isFirstMeasurePickUp&&measure.isfirst)
								measure.fillWithRestNote(j*2 + 1, score.pickupbeatmax<=0?score.beatmax:score.pickupbeatmax, score.pickupbeatmax<=0?score.beatmax:score.pickupbeatmax);
							else
								measure.fillWithRestNote(j*2 + 1, score.beatmax, score.beatmax);
							measure.setStartBeat(j*2+1);
						}
					}
				}
			}
		} else {
			for (int i = 0; i < modified2VoiceMeasureIndex.size(); i++) {
				ArrayList<Integer> modifiedTrack=modified2VoiceMeasure.get(i);
				int m=modified2VoiceMeasureIndex.get(i);
				for (int j = 0; j < modifiedTrack.size(); j++) {
					int track=modifiedTrack.get(j);
					score.measuremanager.get(m).sv[track].clear();
					score.measuremanager.get(m).beatsum[track]=0;
				}
			}
		}
	}
}
