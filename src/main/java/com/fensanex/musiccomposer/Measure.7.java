package com.fensanex.musiccomposer;

import android.graphics.Rect;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * One measure of the score: notes per track, beat totals, beams and power signs, laid out in
 * one-staff units.
 */
public class Measure implements Cloneable{
	Score score;
	int index;
	/**
	 * Note lists per track; each two tracks form one staff.
	 */
	LinkedList<BaseNote>[] sv;
	/**每轨音符的节拍数，最终时应为拍号里的值；两个轨道为一个五线谱*/
	float[] beatsum;
	float offsetonestaff;		//小节元素在原始大小五线谱中的偏移

	/**标记本小节是否为第一小节*/
	boolean isfirst;
	float firstnoteoffset_onestaff;

	ArrayList<Beam>[] beamlist;
	
	float[] width_onestaff;
	
	ListIterator<BaseNote> iterator;

	LinkedList<PowerSign>[] powersign;
	
	/**根据所选装饰音类型，判断当前音符能否添加该装饰音*/
	void trackNoteAlign_Orn(float x,float leftnote_x_onestaff,float rightnote_x_onestaff){
		BaseNote chordbasenote;
		// Peeks at the next note and steps back at the end, so the cursor is unchanged; the
		// iterator must have a next element.
		chordbasenote=iterator.next();
		switch(score.orntype_selected){
		case -3:
			if(chordbasenote.getIsFermata()||chordbasenote.notetype<=0) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case -2:
			if(chordbasenote.notetype>6||chordbasenote.getIsAccent()||chordbasenote.notetype<=0) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case -1:
			if(chordbasenote.notetype>6) score.isNormalNote=false;
			else {
				score.isNormalNote=true;
				// Picks the grace note side by the midpoint of the neighbouring notes. Example:
				// left 100, right 140, offset 20 gives a left region 100 to 140 and a right one
				// 140 to 180, at full score height.
				if(x<=(leftnote_x_onestaff+rightnote_x_onestaff)/2f){
					if(chordbasenote.notetype>6) score.iscanaddorn=false;
					else score.iscanaddorn=true;
					score.graceaimLR=false;
					//为了绘图
					score.gracexrect=new Rect((int) (leftnote_x_onestaff-(rightnote_x_onestaff-leftnote_x_onestaff)/2+offsetonestaff), 0, (int) ((leftnote_x_onestaff+rightnote_x_onestaff)/2+offsetonestaff), score.h);
				}else{
					if(chordbasenote.notetype>6) score.iscanaddorn=false;
					else score.iscanaddorn=true;
					score.graceaimLR=true;
					score.gracexrect=new Rect((int) ((leftnote_x_onestaff+rightnote_x_onestaff)/2+offsetonestaff), 0, (int) ((rightnote_x_onestaff-leftnote_x_onestaff)/2+rightnote_x_onestaff+offsetonestaff), score.h);
				}
			}
			break;
		case 1:
			// Ornament types 1 to 9 need notetype 1 to 6 and cannot repeat the ornament the note
			// already has.
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==1) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case 2:
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==2) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case 3:
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==3) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case 4:
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==4) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case 5:
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==5) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case 6:
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==6) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case 7:
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==7) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case 8:
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==8) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case 9:
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==9) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		}
		iterator.previous();
	}
	
	void onEditStart(){
        int temp1,temp2;
        // Works on the staff pair holding score.track: the even track and the one after it.
        if(score.track%2==0){
			temp1=score.track;
		}else{
			temp1=score.track-1;
		}
        temp2=temp1+1;
        
        beamlist[temp1].clear();
        beamlist[temp2].clear();
        
        Iterator<BaseNote> it;
		// Chord alignment is recomputed only while the second track is empty.
		if(sv[temp2].isEmpty()){
			BaseNote lastnote=null,chordbase=null;
			ArrayList<BaseNote> speciallist=new ArrayList<BaseNote>();
			it = sv[temp1].iterator();
			while(it.hasNext()){
				BaseNote note=it.next();
				note.setIsBeamJoined(false);

				if(note.getChordCount()==0){
					note.setYWhenChangingVoice(note.y_onestaff);
				}else if(note.getChordCount()>0){
					chordbase=note;
					// When the mean pitch of the base and rear notes is below 4, the stem gets
					// direction 2 and the rear note is anchored; otherwise direction 1 with the
					// base anchored.
					if((chordbase.pitch+chordbase.getChordRear().pitch)/2<4){
						chordbase.setStemTowardWhenChangingVoice((byte) 2);
						chordbase.getChordRear().setAlignX(true);
						speciallist.add(chordbase);
					}else{
						chordbase.setStemTowardWhenChangingVoice((byte) 1);
						chordbase.setAlignX(true);
						lastnote=note;
					}
				}else{
					// A negative chord count marks a member that follows its chord base in the
					// list and takes the base's stem direction, so a member must never come before
					// a base.
					note.setStemTowardWhenChangingVoice(chordbase.getStemToward());
					if(chordbase.getStemToward()==1){
						// Neighbouring chord notes a pitch step or less apart alternate sides,
						// walking up from the base.
						if(Math.abs(lastnote.pitch-note.pitch)<=1) note.setAlignX(!lastnote.getAlignX());
						lastnote=note;
					}else if(chordbase.getStemToward()==2){
						speciallist.add(note);
						if(note==chordbase.getChordRear()){
							note.setAlignX(true);
							//计算speciallist中的音符对齐
							for(int i=speciallist.size()-1;i>0;i--){
								if(Math.abs(speciallist.get(i-1).pitch-speciallist.get(i).pitch)<=1)
									speciallist.get(i-1).setAlignX(!speciallist.get(i).getAlignX());
							}
							speciallist.clear();
						}
					}
				}
				// Grace notes lose their beam and return to their staff y before beams are
				// rebuilt.
				if(note.getHasGrace()!=0&&(note.getGrace()[0]!=null&note.getGrace()[1]!=null)){
					note.getGrace()[0].isbeam=false;
					note.getGrace()[0].setY(note.getGrace()[0].y_onestaff);
					note.getGrace()[1].isbeam=false;
					note.getGrace()[1].setY(note.getGrace()[1].y_onestaff);
				}
			}
		}else{
			it = sv[temp1].iterator();
			while(it.hasNext()){
				BaseNote note=it.next();
				note.setIsBeamJoined(false);

				if(note.getHasGrace()!=0&&(note.getGrace()[0]!=null&note.getGrace()[1]!=null)){
					note.getGrace()[0].isbeam=false;
					note.getGrace()[0].setY(note.getGrace()[0].y_onestaff);
					note.getGrace()[1].isbeam=false;
					note.getGrace()[1].setY(note.getGrace()[1].y_onestaff);
				}
			}
			it = sv[temp2].iterator();
			while(it.hasNext()){
				BaseNote note=it.next();
				note.setIsBeamJoined(false);

				if(note.getHasGrace()!=0&&(note.getGrace()[0]!=null&note.getGrace()[1]!=null)){
					note.getGrace()[0].isbeam=false;
					note.getGrace()[0].setY(note.getGrace()[0].y_onestaff);
					note.getGrace()[1].isbeam=false;
					note.getGrace()[1].setY(note.getGrace()[1].y_onestaff);
				}
			}
		}
	}
	
	void onEditEnd(boolean isLoadFromFile){
		int temp1,temp2;
		
		if(isLoadFromFile){
			for(temp1=0;temp1<score.totaltrack;temp1++){
				for(BaseNote note:this.sv[temp1]){
					// Chord members (negative chord count) add no beats; each beat is rounded to 5
					// decimals to keep float error out of the sum.
					if(note.getChordCount()>=0)
						this.beatsum[temp1] += new BigDecimal(note.beat).setScale(
								5, BigDecimal.ROUND_HALF_UP).floatValue();
				}
			}
		}

		// A pickup first measure is padded only to its longest track, not to the time signature;
		// that length is kept in score.pickupbeatmax.
		if(isfirst&&score.isFirstMeasurePickUp){
			//对各声部小节内不足部分进行补全
			float beatmax=0f;
			for(temp1=0;temp1<score.totaltrack;temp1++){
				beatmax=Math.max(beatmax, beatsum[temp1]);
			}
			score.pickupbeatmax=beatmax;
			
			for(temp1=0;temp1<score.totaltrack;temp1++){
				if(temp1%2==0){
					// The first track of a staff is also filled when it is empty but the second
					// track or the staff's power signs hold anything; the second track is filled
					// only when partly filled.
					if((beatsum[temp1]!=0&&beatsum[temp1]<beatmax)||!sv[temp1+1].isEmpty()||!this.powersign[temp1>>1].isEmpty())
						fillWithRestNote(temp1, beatmax-beatsum[temp1], score.pickupbeatmax);
				}else{
					if(beatsum[temp1]!=0&&beatsum[temp1]<beatmax)
						fillWithRestNote(temp1, beatmax-beatsum[temp1], score.pickupbeatmax);
				}
			}
		}else{
			// Staff n uses tracks 2n and 2n+1, while powersign and width_onestaff are indexed by
			// staff.
			for(temp1=0;temp1<score.staffcount;temp1++){
				temp2=temp1<<1;
				float blankbeat=score.beatmax-beatsum[temp2];
				if((beatsum[temp2]!=0&&beatsum[temp2]<score.beatmax)||!sv[temp2+1].isEmpty()||!powersign[temp1].isEmpty())
					fillWithRestNote(temp2, blankbeat, score.beatmax);
				temp2++;blankbeat=score.beatmax-beatsum[temp2];
				if(beatsum[temp2]!=0&&beatsum[temp2]<score.beatmax)
					fillWithRestNote(temp2, blankbeat, score.beatmax);
			}
		}

		// Rests are added before start beats, layout and beams are rebuilt, so the filler rests
		// are counted in each.
		for(int i=0;i<score.totaltrack;i++) setStartBeat(i);
		// Notes loaded from a file keep their stored stem directions.
		if(!isLoadFromFile)
			setStemTowardOnEditEnd();

		updateXStaff(-1);
		resizeMeasure();
		updateXAll();
		resizeMeasureScoreView();
		for(int i=0;i<score.totaltrack;i++){
			joinBeamForTrack(i);
			initBeam(i);
		}
		
		Iterator<PowerSign> itps;Iterator<Wedge> itwedge;
		PowerSign power;Wedge wedge;BaseNote notetemp;
		for(int j = 0; j < score.staffcount; j++){
			itps=powersign[j].iterator();
			while (itps.hasNext()) {
				power=itps.next();
				// Power signs whose centre lies past the staff width are dropped first; x
				// conversion and y placement then run only on those kept.
				if(power.x_onestaff+power.width_onestaff/2<width_onestaff[j]){
					setPowerY(power);
				}else itps.remove();
			}
			itps=powersign[j].iterator();
			while (itps.hasNext())
				itps.next().calculateXtoSV();
			itps=powersign[j].iterator();
			while (itps.hasNext())
				setPowerYScoreView(itps.next());
			
			//重新计算渐强渐弱标记的高度
			itwedge = score.wedgemanager[j].iterator();
			notetemp = null;boolean isfind=false;
			while(itwedge.hasNext()){
				wedge = itwedge.next();
				// Wedges are taken to be ordered by starting measure; after a match here, one that
				// starts later ends the scan.
				if(isfind&&wedge.measures[0].index>index)break;
				if(wedge.measures[0]==this&&wedge.measures[1]==this){
					isfind=true;
					//x位置
					Iterator<BaseNote> itnote = sv[j<<1].iterator();
					while (itnote.hasNext()) {
						notetemp=itnote.next();
						if((notetemp.x_onestaff+ImageUtils.NoteHead_Width_Onestaff >= wedge
								.x_start_onestaff) && (notetemp.x_onestaff <= wedge.x_stop_onestaff)){
							//Y位置
							if(notetemp.getStemToward() == 1){
								// Math.min keeps the wedge at least Wedge_Spread above every stem
								// (direction 1) or note head (direction 2) in its range.
								wedge.y_onestaff=Math.min(notetemp.getStemPos()-Wedge.Wedge_Spread_Onestaff,wedge.y_onestaff);
							}else if(notetemp.getStemToward() == 2){
								wedge.y_onestaff=Math.min(notetemp.y_onestaff-Wedge.Wedge_Spread_Onestaff,wedge.y_onestaff);
							}
						}
					}
				}else if(wedge.measures[0]==this){
						isfind=true;
						//x位置
						Iterator<BaseNote> itnote = sv[j<<1].iterator();
						while (itnote.hasNext()) {
							notetemp=itnote.next();
							if((notetemp.x_onestaff+ImageUtils.NoteHead_Width_Onestaff >= wedge
									.x_start_onestaff)){
								//Y位置
								if(notetemp.getStemToward() == 1){
									wedge.y_onestaff=Math.min(notetemp.getStemPos()-Wedge.Wedge_Spread_Onestaff,wedge.y_onestaff);
								}else if(notetemp.getStemToward() == 2){
									wedge.y_onestaff=Math.min(notetemp.y_onestaff-Wedge.Wedge_Spread_Onestaff,wedge.y_onestaff);
								}
							}
						}
						// Only one wedge starting in this measure is adjusted; the scan stops
						// after it.
						break;
				}else if(wedge.measures[1]==this){
						isfind=true;
						//x位置
						Iterator<BaseNote> itnote = sv[j<<1].iterator();
						while (itnote.hasNext()) {
							notetemp=itnote.next();
							if(notetemp.x_onestaff <= wedge.x_stop_onestaff){
								//Y位置
								if(notetemp.getStemToward() == 1){
									wedge.y_onestaff=Math.min(notetemp.getStemPos()-Wedge.Wedge_Spread_Onestaff,wedge.y_onestaff);
								}else if(notetemp.getStemToward() == 2){
									wedge.y_onestaff=Math.min(notetemp.y_onestaff-Wedge.Wedge_Spread_Onestaff,wedge.y_onestaff);
								}
							}
						}
					continue;
				}
			}
		}
	}
	
	/**按拍将本轨音符分组，并对每组重新连梁*/
	void joinBeamForTrack(int track){
		beamlist[track].clear();
		BaseNote note,lastnote;
		float beat=0f;
		Iterator<BaseNote> it = sv[track].iterator();
		ArrayList<BaseNote> noteinbeat=new ArrayList<BaseNote>();
		lastnote=null;
		boolean isTotalTime=false;
		while(it.hasNext()){
			note=it.next();
			if(note.getChordCount()>=0){
				// A tuplet is counted once, at its first note, as original beat times (count - 1);
				// for example a count of 3 at 0.5 gives 1.0.
				if (note.getTuplet()!=null&&note.getTuplet().notes.get(0)==note) {
					beat += note.getOriginalBeat() * (note.getTuplet().tupletcount - 1);
				}else if(note.getTuplet()==null) {
					beat += note.beat;
				}
				noteinbeat.add(note);
				//其他连音符
				if(lastnote!=null&&lastnote.getTuplet()!=note.getTuplet()){//新的音符不在前一个音符作为第一个音符的单连音中
					noteinbeat.remove(note);
					joinBeam(noteinbeat);
					beat=new BigDecimal(beat%score.beatInBeam).setScale(
							5, BigDecimal.ROUND_HALF_UP).floatValue();;
					noteinbeat.clear();noteinbeat.add(note);
				}else if (beat > score.beatInBeam&&((lastnote!=null&&lastnote.getTuplet()==null&&note.getTuplet()==null)||(lastnote==null&&note.getTuplet()==null))&&(note.getTuplet() == null)) {
					noteinbeat.remove(note);
					joinBeam(noteinbeat);
					beat=new BigDecimal(beat%score.beatInBeam).setScale(
							5, BigDecimal.ROUND_HALF_UP).floatValue();;
					noteinbeat.clear();
				} else if (beat == score.beatInBeam&&((lastnote!=null&&lastnote.getTuplet()==null&&note.getTuplet()==null)||(lastnote==null&&note.getTuplet()==null))&&(note.getTuplet() == null)) {
					joinBeam(noteinbeat);
					beat=new BigDecimal(beat%score.beatInBeam).setScale(
							5, BigDecimal.ROUND_HALF_UP).floatValue();;
					noteinbeat.clear();
				} else if(!it.hasNext()){
					// Marks the last group as joined so the call after the loop is skipped.
					isTotalTime=true;
					//最后一个音符
					joinBeam(noteinbeat);
					beat=new BigDecimal(beat%score.beatInBeam).setScale(
							5, BigDecimal.ROUND_HALF_UP).floatValue();;
					noteinbeat.clear();
				}
				//处理倚音中的连音线
				if(note.getHasGrace()!=0&&note.getGrace()[0]!=null&&note.getGrace()[1]!=null){
					GraceNote left=note.getGrace()[0],right=note.getGrace()[1];
					left.beamtype[0]=1;
					left.beamtype[1]=1;
					right.beamtype[0]=3;
					right.beamtype[1]=3;
					//参数为开始结束两个倚音
					initGraceBeam(left, right);
				}
				lastnote=note;
			}
		}

		if(!isTotalTime){
			joinBeam(noteinbeat);
		}
	}
	/**用休止符填满小节内没有音符的空间*/
	void fillWithRestNote(int track,float blankbeat,float beatmax){
		BaseNote newnote,lastnote;
		float beatdistance=blankbeat;
		
		int wholecount=(int) (beatdistance/4f);
		for(int i=0;i<wholecount;i++){
			newnote=new RestNote(this, (byte) 7, track);
			lastnote= sv[track].isEmpty()?null:sv[track].getLast();
			newnote.x_onestaff = lastnote == null ? firstnoteoffset_onestaff
					: (lastnote.x_onestaff + lastnote.rear_offset);
			sv[track].add(newnote);
		}

		beatdistance-=wholecount*4f;
		wholecount=(int) (beatdistance/2f);
		for(int i=0;i<wholecount;i++){
			newnote=new RestNote(this, (byte) 8, track);
			lastnote= sv[track].isEmpty()?null:sv[track].getLast();
			newnote.x_onestaff = lastnote == null ? firstnoteoffset_onestaff
					: (lastnote.x_onestaff + lastnote.rear_offset);
			sv[track].add(newnote);
		}

		beatdistance-=wholecount*2f;
		wholecount=(int) (beatdistance);
		for(int i=0;i<wholecount;i++){
			newnote=new RestNote(this, (byte) 9, track);
			lastnote= sv[track].isEmpty()?null:sv[track].getLast();
			newnote.x_onestaff = lastnote == null ? firstnoteoffset_onestaff
					: (lastnote.x_onestaff + lastnote.rear_offset);
			sv[track].add(newnote);
		}

		beatdistance-=wholecount;
		wholecount=(int) (beatdistance*2);
		for(int i=0;i<wholecount;i++){
			newnote=new RestNote(this, (byte) 10, track);
			lastnote= sv[track].isEmpty()?null:sv[track].getLast();
			newnote.x_onestaff = lastnote == null ? firstnoteoffset_onestaff
					: (lastnote.x_onestaff + lastnote.rear_offset);
			sv[track].add(newnote);
		}

		beatdistance-=wholecount/2f;
		wholecount=(int) (beatdistance*4);
		for(int i=0;i<wholecount;i++){
			newnote=new RestNote(this, (byte) 11, track);
			lastnote= sv[track].isEmpty()?null:sv[track].getLast();
			newnote.x_onestaff = lastnote == null ? firstnoteoffset_onestaff
					: (lastnote.x_onestaff + lastnote.rear_offset);
			sv[track].add(newnote);
		}

		beatdistance-=wholecount/4f;
		wholecount=(int) (beatdistance*8);
		for(int i=0;i<wholecount;i++){
			newnote=new RestNote(this, (byte) 12, track);
			lastnote= sv[track].isEmpty()?null:sv[track].getLast();
			newnote.x_onestaff = lastnote == null ? firstnoteoffset_onestaff
					: (lastnote.x_onestaff + lastnote.rear_offset);
			sv[track].add(newnote);
		}

		// Any remainder under 1/8 beat stays unfilled and is subtracted, so beatsum can end
		// slightly below beatmax.
		beatsum[track]=beatmax-(beatdistance-wholecount/8f);
	}

}
