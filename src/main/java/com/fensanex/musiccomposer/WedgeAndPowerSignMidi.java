/*
 * Converts one staff's dynamics marks (power signs inside a measure and wedges spanning measures)
 * into MIDI control-change strings timed in beats. Each mark's horizontal position becomes a beat
 * by interpolating between neighbouring entries of the staff's lower voice list, index staff*2.
 * Power signs give one event each in PSlist; each wedge gives thirteen evenly spaced events in
 * Wlist, tagged with a measure index. DynamicsControllerInOneMeasure then merges that measure's
 * wedge events with PSlist into Mixlist sorted by beat, so the fetch methods must run before it.
 */
package com.fensanex.musiccomposer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class WedgeAndPowerSignMidi 
{

	
	/**
	 * Power-sign events in the order the signs are iterated; measureIndex is left at its default.
	 */
	private ArrayList<XS> PSlist = new ArrayList<XS>();
	/**
	 * Wedge events, consumed measure by measure as DynamicsControllerInOneMeasure removes the ones
	 * it merges.
	 */
	private ArrayList<XS> Wlist = new ArrayList<XS>();
	/**
	 * Merged output sorted by startbeat; each merge call appends to it.
	 */
	LinkedList<XS> Mixlist = new LinkedList<XS>();
	private int staff;
	Score score;
	String channel_str;
	
	LinkedList<Measure.PowerSign>[] powersign;
	LinkedList<Wedge>[] wedgemanager;
	
	public WedgeAndPowerSignMidi(int track, Score s)
	{
		staff = track;
		score = s;
		
		// Hex channel number used as the low digit of the control-change status byte;
		// ScoreMidi.track_channel must already hold an entry for this staff.
		channel_str = Integer.toHexString(ScoreMidi.track_channel[staff]);
	}
	
	void fetchAndtranslatePowerSigntoString(Measure measure)
	{
		// Beats per measure in quarter-note units, e.g. 3/4 gives 3*4/4 = 3.0 and 6/8 gives 24/8 =
		// 3.0.
		float barline_startbeat = (float) score.beats * 4 / score.beattype;
		
		powersign = measure.powersign;
		Iterator<Measure.PowerSign> pIterator = powersign[staff].iterator();
		while(pIterator.hasNext())
		{
			Measure.PowerSign ps = pIterator.next();
			
			XS xs = new XS();
			
			BaseNote bn_F = null;
			BaseNote bn_S = null;
			float startbeat_p = 0;
			LinkedList<BaseNote> tList = measure.sv[staff*2]; //只使用托谱
			Iterator<BaseNote> basenoteIterator = tList.iterator();
			// Finds bn_F, the last entry left of the sign; the loop stops at the first entry to
			// its right, and an entry at exactly the same x is passed over.
			while(basenoteIterator.hasNext())
			{
				bn_S = basenoteIterator.next();
				if(bn_S.x_scoreview < ps.x_scoreview)
				{
					bn_F = bn_S;
				}
				else if(bn_S.x_scoreview > ps.x_scoreview)
				{
					break;
				}
			}
			
			// Both end up equal when no entry lies right of the sign, so there is no right
			// neighbour and the measure width is used instead.
			if(bn_F == bn_S) bn_S = null; //u小于与大于 || 等于与位于尾或首
			// Nothing lies left of the sign: the first entry is taken as left neighbour, and the
			// list must hold at least one element here. For Note and OrnNote the right neighbour
			// sits at index chordcount+1, after the chord members.
			if(bn_F == null)
			{
				bn_F = tList.get(0);
				if(bn_F.getClass().equals(Note.class))
				{
					byte chordcount = ((Note) bn_F).chordcount;
					if(tList.size() > chordcount+1) bn_S = tList.get(chordcount+1);
					else bn_S = null;
				}
				else if(bn_F.getClass().equals(OrnNote.class))
				{
					byte chordcount = ((OrnNote) bn_F).chordcount;
					if(tList.size() > chordcount+1) bn_S = tList.get(chordcount+1);
					else bn_S = null;
				}
				else
				{
					if(tList.size() > 1) bn_S = tList.get(1);
					else bn_S = null;
				}
			}
			if(bn_F.startbeat != 0 && bn_S != null) //值通常是第一个note的值为 0.0f [-1.0f], 直接按比值计算
			{
				// Linear interpolation scaled by bn_F's duration: the fraction of the gap between
				// the two neighbours times bn_F.beat, added to bn_F's start.
				startbeat_p = bn_F.beat * (ps.x_scoreview - bn_F.x_scoreview) / (bn_S.x_scoreview - bn_F.x_scoreview) + bn_F.startbeat;
			}
			if(bn_F.startbeat == 0 && bn_S != null)
			{
				// First entry starts at beat 0, so the fraction is scaled by bn_S.startbeat, e.g.
				// sign x 30, neighbours at x 10 and 50, bn_S at beat 1 gives 20/40*1 = 0.5.
				startbeat_p = (ps.x_scoreview - bn_F.x_scoreview) / (bn_S.x_scoreview - bn_F.x_scoreview) * bn_S.startbeat;
			}
			if(bn_S == null)
			{
				// Interpolates toward the barline, e.g. 4 beats per measure, bn_F at beat 3 and x
				// 100, width 200, sign x 150 gives 1*50/100+3 = 3.5.
				startbeat_p = (barline_startbeat - bn_F.startbeat) * (ps.x_scoreview - bn_F.x_scoreview) / (measure.width_scoreview - bn_F.x_scoreview) + bn_F.startbeat;
			}
			
			xs.startbeat = startbeat_p;
			// Control change on controller 07 for this channel; the switch appends the value byte
			// for signtype 1 to 8, and any other type leaves it without one.
			xs.result = new String("b" + channel_str + " 07");
			
			switch(ps.signtype)
			{
				case 1: xs.result += " 50";break;
				case 2: xs.result += " 5a";break;
				case 3: xs.result += " 64";break;
				case 4: xs.result += " 6e";break;
				case 5: xs.result += " 46";break;
				case 6: xs.result += " 3c";break;
				case 7: xs.result += " 32";break;
				case 8: xs.result += " 28";break;
			}
			
			PSlist.add(xs);
		}
	}
	
	void fetchAndtranslateWedgetoString()
	{
		float barline_startbeat = (float) score.beats * 4 / score.beattype;
		
		wedgemanager = score.wedgemanager;
		Iterator<Wedge> wIterator = wedgemanager[staff].iterator();
		while(wIterator.hasNext())
		{
			Wedge w = wIterator.next();
			
			BaseNote bn_F = null;
			BaseNote bn_S = null;
			float startbeat_F = 0f;
			// The wedge's start is located in measures[0] and its stop in measures[1], each with
			// the same neighbour search and interpolation used for power signs.
			LinkedList<BaseNote> tList = w.measures[0].sv[staff*2]; //只使用托谱
			Iterator<BaseNote> basenoteIterator = tList.iterator();
			while(basenoteIterator.hasNext())
			{
				bn_S = basenoteIterator.next();
				if(bn_S.x_scoreview < w.x_start_scoreview)
				{
					bn_F = bn_S;
				}
				else if(bn_S.x_scoreview > w.x_start_scoreview)
				{
					break;
				}
			}
			
			if(bn_F == bn_S) bn_S = null; //u小于与大于 || 等于与位于尾或首
			if(bn_F == null)
			{
				bn_F = tList.get(0);
				if(bn_F.getClass().equals(Note.class))
				{
					byte chordcount = ((Note) bn_F).chordcount;
					if(tList.size() > chordcount+1) bn_S = tList.get(chordcount+1);
					else bn_S = null;
				}
				else if(bn_F.getClass().equals(OrnNote.class))
				{
					byte chordcount = ((OrnNote) bn_F).chordcount;
					if(tList.size() > chordcount+1) bn_S = tList.get(chordcount+1);
					else bn_S = null;
				}
				else
				{
					if(tList.size() > 1) bn_S = tList.get(1);
					else bn_S = null;
				}
			}
			if(bn_F.startbeat != 0 && bn_S != null) //值通常是第一个note的值为 0.0f [-1.0f], 直接按比值计算
			{
				startbeat_F = bn_F.beat * (w.x_start_scoreview - bn_F.x_scoreview) / (bn_S.x_scoreview - bn_F.x_scoreview) + bn_F.startbeat;
			}
			if(bn_F.startbeat == 0 && bn_S != null)
			{
				startbeat_F = (w.x_start_scoreview - bn_F.x_scoreview) / (bn_S.x_scoreview - bn_F.x_scoreview) * bn_S.startbeat;
			}
			if(bn_S == null)
			{
				startbeat_F = (barline_startbeat - bn_F.startbeat) * (w.x_start_scoreview - bn_F.x_scoreview) / (w.measures[0].width_scoreview - bn_F.x_scoreview) + bn_F.startbeat;
			}
			
			
			bn_F = null;
			bn_S = null;
			
			float startbeat_S = 0f;
			tList = w.measures[1].sv[staff*2]; //只使用托谱
			basenoteIterator = tList.iterator();
			while(basenoteIterator.hasNext())
			{
				bn_S = basenoteIterator.next();
				if(bn_S.x_scoreview < w.x_stop_scoreview)
				{
					bn_F = bn_S;
				}
				else if(bn_S.x_scoreview > w.x_stop_scoreview)
				{
					break;
				}
			}
			
			if(bn_F == bn_S) bn_S = null; //u小于与大于 || 等于与位于尾或首
			if(bn_F == null)
			{
				bn_F = tList.get(0);
				if(bn_F.getClass().equals(Note.class))
				{
					byte chordcount = ((Note) bn_F).chordcount;
					if(tList.size() > chordcount+1) bn_S = tList.get(chordcount+1);
					else bn_S = null;
				}
				else if(bn_F.getClass().equals(OrnNote.class))
				{
					byte chordcount = ((OrnNote) bn_F).chordcount;
					if(tList.size() > chordcount+1) bn_S = tList.get(chordcount+1);
					else bn_S = null;
				}
				else
				{
					if(tList.size() > 1) bn_S = tList.get(1);
					else bn_S = null;
				}
			}
			if(bn_F.startbeat != 0 && bn_S != null) //值通常是第一个note的值为 0.0f [-1.0f], 直接按比值计算
			{
				startbeat_S = bn_F.beat * (w.x_stop_scoreview - bn_F.x_scoreview) / (bn_S.x_scoreview - bn_F.x_scoreview) + bn_F.startbeat;
			}
			if(bn_F.startbeat == 0 && bn_S != null)
			{
				startbeat_S = (w.x_stop_scoreview - bn_F.x_scoreview) / (bn_S.x_scoreview - bn_F.x_scoreview) * bn_S.startbeat;
			}
			if(bn_S == null)
			{
				startbeat_S = (barline_startbeat - bn_F.startbeat) * (w.x_stop_scoreview - bn_F.x_scoreview) / (w.measures[1].width_scoreview - bn_F.x_scoreview) + bn_F.startbeat;
			}
			
			// Measure positions in the score let a wedge span any number of measures.
			int measure0 = score.measuremanager.indexOf(w.measures[0]);
			int measure1 = score.measuremanager.indexOf(w.measures[1]);
			
			int delta_measure = measure1 - measure0;
			float startbeat_w;
			if(delta_measure == 0)
			{
				startbeat_w = startbeat_S-startbeat_F;
			}
			else if(delta_measure == 1)
			{
				startbeat_w = (barline_startbeat-startbeat_F)+startbeat_S;
			}
			else
			{
				// Span in beats, e.g. 4 beats per measure, start at beat 3, stop at beat 1 two
				// measures later: (4-3)+1*4+1 = 6.
				startbeat_w = (barline_startbeat-startbeat_F)+(delta_measure-1)*barline_startbeat+startbeat_S;
			}
			
			// Twelve equal intervals give thirteen events, the first at the wedge start and the
			// last at its stop; a 6-beat span makes steps of 0.5.
			float delta_beat = startbeat_w / 12f;
			
			for(int i=0;i<13;i++)//12等分
			{
				XS xs = new XS();
				xs.startbeat = i*delta_beat + startbeat_F;
				// A beat exactly on the barline still counts as the start measure.
				if(xs.startbeat <= barline_startbeat)//小于一小节
				{
					xs.measureIndex = score.measuremanager.indexOf(w.measures[0]);
				}
				else {
					// Folds the beat back into its own measure, e.g. beat 5 with 4 beats per
					// measure gives beat 1 one measure after the start.
					int temp = (int) (xs.startbeat / barline_startbeat);
					xs.startbeat -= temp * barline_startbeat;
					xs.measureIndex = score.measuremanager.indexOf(w.measures[0]) + temp;
				}
				
				xs.result = new String("b" + channel_str + " 07");
				// Type 1 steps the value through thirteen entries; type 2 uses the same entries in
				// reverse order. Any other type leaves the value byte off.
				if(w.type == 1)
				{
					switch(i)
					{
						case 0: xs.result += " 32";break;
						case 1: xs.result += " 37";break;
						case 2: xs.result += " 3c";break;
						case 3: xs.result += " 41";break;
						case 4: xs.result += " 46";break;
						case 5: xs.result += " 4b";break;
						case 6: xs.result += " 50";break;
						case 7: xs.result += " 55";break;
						case 8: xs.result += " 5a";break;
						case 9: xs.result += " 5f";break;
						case 10:xs.result += " 64";break;
						case 11:xs.result += " 69";break;
						case 12:xs.result += " 6e";break;
					}
				}
				if(w.type == 2)
				{
					switch(i)
					{
						case 0: xs.result += " 6e";break;
						case 1: xs.result += " 69";break;
						case 2: xs.result += " 64";break;
						case 3: xs.result += " 5f";break;
						case 4: xs.result += " 5a";break;
						case 5: xs.result += " 55";break;
						case 6: xs.result += " 50";break;
						case 7: xs.result += " 4b";break;
						case 8: xs.result += " 46";break;
						case 9: xs.result += " 41";break;
						case 10:xs.result += " 3c";break;
						case 11:xs.result += " 37";break;
						case 12:xs.result += " 32";break;
					}
				}
				Wlist.add(xs);
			}
		}
	}
	
	void DynamicsControllerInOneMeasure(Measure measure)
	{
		XS WEnd = new XS();
		
		ArrayList<XS> temp_Mixlist = new ArrayList<XS>();
		
		// Moves every wedge event belonging to this measure into the temporary list; the iterator
		// is rebuilt after each removal because the list changed, which restarts the scan.
		Iterator<XS> wIterator = Wlist.iterator();
		while(wIterator.hasNext())
		{
			WEnd = wIterator.next();
			if(WEnd.measureIndex == score.measuremanager.indexOf(measure))
			{
				temp_Mixlist.add(WEnd);
				Wlist.remove(WEnd);
				wIterator = Wlist.iterator();//更新迭代器
			}
		}
		
		temp_Mixlist.addAll(PSlist);//将该改变力度符号列表和记号列表合并并按照时间先后排序
		
		int t = 0;
		// Selection sort: each pass picks the smallest startbeat, and because of <= the last of
		// several equal beats is taken first. The first element always meets <=, so t is reset on
		// each pass.
		while(!temp_Mixlist.isEmpty())
		{
			float min = temp_Mixlist.get(0).startbeat;
			wIterator = temp_Mixlist.iterator();
			while(wIterator.hasNext())
			{
				XS xs = wIterator.next();
			
				if(xs.startbeat <= min) {min = xs.startbeat;t = temp_Mixlist.indexOf(xs);}
			}
			Mixlist.add(temp_Mixlist.remove(t));
		}
		
		// Clamps negative beats to 0 so no event falls before the measure start.
		for(int k=0;k<Mixlist.size();k++)//重置未知beat值为0
		{
			if(Mixlist.get(k).startbeat < 0)
			{
				Mixlist.get(k).startbeat = (float) 0;
			}
		}
	}
	
	/**
	 * One timed controller event: beat within its measure, measure position (set only for wedge
	 * events) and the message text.
	 */
	class XS
	{
		float startbeat;
		int   measureIndex;
		
		String result;
	}
}
