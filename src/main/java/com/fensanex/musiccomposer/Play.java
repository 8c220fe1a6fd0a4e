/*
 * Converts a Score into Standard MIDI File bytes for playback and works out when each note
 * position starts in milliseconds. Both changeMidiString_to_MidDoc methods call
 * scoremidi.fill2VoiceEmptyMeasure_Or_releaseRests(true, staff) first, then writeMiditoString,
 * then the same call with false, which also runs on each error path. The hex text left in
 * scoremidi.midiSB is then turned into bytes and written either to the app files directory or to a
 * given path. generateMillisecond_BaseNote walks the measures, follows repeats and appends one
 * sorted entry per distinct start beat to mb. It converts every stored beat value to milliseconds
 * at the end.
 */
package com.fensanex.musiccomposer;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/** 
* 播放音乐的类，主要是生成播放时的MIDI字符串和播放时每个音符及装饰音对应的毫秒数。     
*/
public class Play {
	public static final String PLAYMUSIC = "PlayMusic.mid";  //定义播放时生成的MIDI文件名称。
	Score score;  //即将播放的内容
	ScoreMidi scoremidi;  //此乐谱内容生成的ScoreMidi对象，用于播放此乐谱。
	//此链表用于保存每个音符对应的毫秒数。其Object[]定义为：Object[0]先保存为Float拍数，
	//计算完成后为Integer，表示此音符开始播放的毫秒数。
	//Object[1]为BaseNote的子类型。Object[]是按升序排列的。
	LinkedList<Object[]> mb;
	/**
	 * Each Play holds a single ScoreMidi built from the score passed in here, and all three
	 * methods use it.
	 */
	public Play(Score score){
		this.score = score;
		scoremidi = new ScoreMidi(score);
		mb = new LinkedList<Object[]>();
	}



     /**
     * 功能：将乐谱内容转化为字符串，此用于生成标注部分的MIDI文件，文件存放在应用程序的文件目录中。
     * 参数：开始播放的小节号、要播放和记谱中显示的音轨号，如果为-1则为两者都播放。
     * @throws ScoreMidi.ScoreMidiException 
     */
    void changeMidiString_to_MidDoc_MobilePhone(int startMeasure, int staff) throws ScoreMidi.ScoreMidiException {
    	// The true call must come before writeMiditoString and the false call must come after it.
    	// Each exit below, normal or failing, calls the false form so the score is not left
    	// holding the rests added for playback.
    	scoremidi.fill2VoiceEmptyMeasure_Or_releaseRests(true, staff);  //将空拍小节中的人为添加的休止符去除；将Voice 1中为空的小节添加Voice 2的休止符，以便播放;
    	                                                                //将默认colorIndex为1的音符设置为0
    	try {
			scoremidi.writeMiditoString(startMeasure, staff);  //生成播放乐谱时的scoremidi对象。
		} 
    	catch (NegativeArraySizeException e) {
			// A NegativeArraySizeException from writeMiditoString becomes the tie-cannot-be-played
			// message. It uses scoremidi.measure.index+1, so a failure in measure index 3 is
			// reported as measure 4.
			e.printStackTrace(); 
			scoremidi.fill2VoiceEmptyMeasure_Or_releaseRests(false, staff);  //将空白的Voice 2的休止音符重新释放
			// The score was just changed back, so the edit view is asked to redraw from a
			// non-UI-safe call.
			score.editactivity.editview.postInvalidate();
			throw scoremidi.new ScoreMidiException(score.editactivity.
					getResources().getString(R.string.toast_tie_cannotbe_played, (scoremidi.measure.index+1)+""));
		}
    	catch (ScoreMidi.ScoreMidiException e) {
			scoremidi.fill2VoiceEmptyMeasure_Or_releaseRests(false, staff);  //将空白的Voice 2的休止音符重新释放
			score.editactivity.editview.postInvalidate();
			throw scoremidi.new ScoreMidiException(e.getMessage());
		}
    	scoremidi.fill2VoiceEmptyMeasure_Or_releaseRests(false, staff);  //将空白的Voice 2的休止音符重新释放
    	// midiSB holds space-separated hex pairs. Integer.decode("0x90") gives 144, and byteValue
    	// keeps only the low 8 bits, giving -112, which is the same byte value in the file.
    	String[] s = scoremidi.midiSB.toString().split(" ");  //将生成的MIDI字符串转换成每两个一组的字符串数组
		byte[] r = new byte[s.length];
		// 将每两个一组的多字符串转换成MIDI的字节数组
		for (int i = 0; i < s.length; i++)
			r[i] = Integer.decode("0x" + s[i]).byteValue();
		FileOutputStream fop;  //获取写入此文件的File Output Stream对象
		try {
			// The file sits in the app files directory and is overwritten on each call. A failure
			// to open it is rethrown as ScoreMidiException.
			fop = score.editactivity.openFileOutput(PLAYMUSIC, Context.MODE_WORLD_READABLE);  //在手机中创建或替换原有的临时播放文件，只有本应用程序才能写入该文件。
			try {
				String byteText = "";
				for (int i = 0; i < r.length; i++)
					byteText = byteText + r[i] + " ";
				try {
					fop.write(r);
				} finally {
					fop.close();
				}
			} 
			catch (IOException e) {
				e.printStackTrace();
				throw scoremidi.new ScoreMidiException(e.getMessage());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw scoremidi.new ScoreMidiException(e.getMessage());
		}
    }


    /**
     * 功能：将乐谱内容转化为字符串，此用于生成标注部分的MIDI文件，文件存放在SD卡中。
     * 参数：开始播放的小节号、要播放和记谱中显示的音轨号，如果为-1则为两者都播放；
     * 参数：存放的文件路径
     * @throws ScoreMidi.ScoreMidiException 
     */
    void changeMidiString_to_MidDoc_SDcard(int startMeasure, int staff, String path) throws ScoreMidi.ScoreMidiException {
    	// Same steps as the in-app version above; only the destination differs.
    	scoremidi.fill2VoiceEmptyMeasure_Or_releaseRests(true, staff);  //将空拍小节中的人为添加的休止符去除；将Voice 1中为空的小节添加Voice 2的休止符，以便播放;
    	                                                                //将默认colorIndex为1的音符设置为0
    	try {
			scoremidi.writeMiditoString(startMeasure, staff);  //生成播放乐谱时的scoremidi对象。
		} 
    	catch (NegativeArraySizeException e) {
			e.printStackTrace(); 
			scoremidi.fill2VoiceEmptyMeasure_Or_releaseRests(false, staff);  //将空白的Voice 2的休止音符重新释放
			score.editactivity.editview.postInvalidate();
			throw scoremidi.new ScoreMidiException(score.editactivity.
					getResources().getString(R.string.toast_tie_cannotbe_played, (scoremidi.measure.index+1)+""));
		}
    	catch (ScoreMidi.ScoreMidiException e) {
			scoremidi.fill2VoiceEmptyMeasure_Or_releaseRests(false, staff);  //将空白的Voice 2的休止音符重新释放
			score.editactivity.editview.postInvalidate();
			throw scoremidi.new ScoreMidiException(e.getMessage());
		}
    	scoremidi.fill2VoiceEmptyMeasure_Or_releaseRests(false, staff);  //将空白的Voice 2的休止音符重新释放
    	String[] s = scoremidi.midiSB.toString().split(" ");  //将生成的MIDI字符串转换成每两个一组的字符串数组
		byte[] r = new byte[s.length];
		// 将每两个一组的多字符串转换成MIDI的字节数组
		for (int i = 0; i < s.length; i++)
			r[i] = Integer.decode("0x" + s[i]).byteValue();
		FileOutputStream fop;  //获取写入此文件的File Output Stream对象
		try {
			// A path whose directory does not exist raises FileNotFoundException, which is
			// rethrown as ScoreMidiException.
			fop = new FileOutputStream(path);  //在指定路径创建或替换原有的文件
			try {
				String byteText = "";
				for (int i = 0; i < r.length; i++)
					byteText = byteText + r[i] + " ";
				try {
					fop.write(r);
				} finally {
					fop.close();
				}
			} 
			catch (IOException e) {
				e.printStackTrace();
				throw scoremidi.new ScoreMidiException(e.getMessage());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw scoremidi.new ScoreMidiException(e.getMessage());
		}
    }

    /**
     * 功能：计算每个音符开始播放的时间（毫秒），主要是从乐谱开始到结束，将所有的音符涵盖进去。结果保存在成员mb链表中
     * 参数：开始播放的小节号、要播放和记谱中显示的音轨号，如果为-1则为两者都播放。
     */
    void generateMillisecond_BaseNote(int startMeasure, int staff){
    	// Each repeat entry is read as [0] the measure where the jump happens and [1] the measure
    	// to continue from.
    	Iterator<int[]> repeatIterator = scoremidi.repeatstatus.iterator();  //依照打印样式计算不反复的取值迭代
    	int[] repeat = null;  //当前的反复，为repeatIterator的内容
    	// Repeats that end before startMeasure are never reached, so they are passed over.
    	while(repeatIterator.hasNext() && (repeat==null || repeat[0]<startMeasure))
    		repeat = repeatIterator.next();
    	// The first measure counted gets 0, so its entries keep their raw start beat, and later
    	// measures are offset by BeatSum.
    	int visibleCount = -1;  //防止startMeasure的开始值不是0值，此处用visibleCount计算可显示的小节数量
    	Measure lastM = null;  //上一个可计算的小节
    	// Holds the total beats of the counted measures before the current one, taken from
    	// lastM.beatsum after each counted measure.
    	float BeatSum = 0f;  //此小节前各小节节拍拍数总和
    	for (int x = startMeasure; x < score.measuremanager.size(); x++) {
    		Measure m = score.measuremanager.get(x);
    		boolean isMeasureEmpty = true;
    		// With all staves, a measure counts as empty only if every voice in m.sv is empty.
    		// Such a measure is skipped without checking the current repeat.
    		if (staff == -1) {  // -1表示显示所有音轨的音符
    			for (int s = 0; s < m.sv.length; s++)
    				if (!m.sv[s].isEmpty())  //只要一个音轨中有音符就表明不是空白小节
    					isMeasureEmpty = false;
    			if(isMeasureEmpty)  //如果此小节为空白，则不加入到播放的毫秒计算中，同时也不加到整体小节序号中
    				continue;
    		}
    		else  //显示某谱表中的所有音符
			if (m.sv[staff*2].isEmpty() && m.sv[staff*2+1].isEmpty()){
				// Even when the shown staff is empty here, a repeat starting at this measure still
				// redirects x.
				if(repeat!=null&&repeat[0]==x){
					x = repeat[1] -1;
					repeat = repeatIterator.hasNext()?repeatIterator.next():null;
				}
    			continue;  //如果整个小节为空小节，或整个谱表为空小节，则不计算到播放的毫秒数中，且不加到整体小节序号中
			}
    		visibleCount ++;  //此小节需要打印，则可打印小节数加1
    		LinkedList<Object[]> temp = new LinkedList<Object[]>();
    		// For a single staff, its two voices are sv[staff*2] and sv[staff*2+1]; for example,
    		// staff 1 uses voices 2 and 3.
    		int beginSV = -1, endSV = -1;  //beginSV、endSV用于保存需要播放的开始声部号、结束声部号
    		if(staff == -1){  //保存需要进行播放毫秒数计算的声部
    			beginSV = 0;
    			endSV = m.sv.length;
    		}
    		if(staff != -1){  //表示staff从0开始计数
    			beginSV = staff*2;
    			endSV = staff*2+2;
    		}
    		for(int i=beginSV; i<endSV; i++){
	    		Iterator<BaseNote> noteIterator = m.sv[i].iterator();
	    		while(noteIterator.hasNext()){
	    			BaseNote bn = noteIterator.next();
	    			Iterator<Object[]> objIterator = temp.iterator();
	    			// Checks only against entries already collected for this measure. The first
	    			// note found at a start beat, by voice order, represents it, and later ones at
	    			// the same beat are dropped.
	    			boolean flag =false;
	    			//判断是否已经存在此起始位置的音符，如果存在则不加入链表中
	    			while (objIterator.hasNext()) {
	    				BaseNote next = (BaseNote) objIterator.next()[1];
	    				if(next.startbeat==bn.startbeat){
	    					flag = true;
	    					break;
	    				}else
	    					flag = false;
	    			}
	    			if(flag == false){
	    				Object[] o = new Object[2];
	    				o[0] = new Float(bn.startbeat);
	    				o[1] = bn;
	    				temp.add(o);
	    			}
	    		}
    		}
			//对temp进行排序至temp_Ordered
    		LinkedList<Object[]> temp_Ordered = new LinkedList<Object[]>();
			// Selection sort by start beat: each pass removes the entry with the smallest
			// startbeat. For beats 2.0, 0.0, 1.0 the order becomes 0.0, 1.0, 2.0.
			int t=0;
			while(!temp.isEmpty()){
				float min = ((BaseNote)(temp.get(0)[1])).startbeat;
				Iterator<Object[]> oIterator = temp.iterator();
				while (oIterator.hasNext()) {
					Object[] next = oIterator.next();
					if (((BaseNote)next[1]).startbeat <= min) {
						min = ((BaseNote)next[1]).startbeat;
						t = temp.indexOf(next);
					}
				}
				temp_Ordered.add(temp.remove(t));
			}
			//temp_Ordered链表计算完成
			if(lastM!=null)
				BeatSum = BeatSum +lastM.beatsum[beginSV];  //计算此小节前各小节节拍拍数总和
			// For counted measures after the first, o[0] becomes startbeat + BeatSum. For example,
			// beat 1.5 after two 4-beat measures becomes 9.5.
			Iterator<Object[]> objIterator = temp_Ordered.iterator();
			while (objIterator.hasNext()) {
				Object[] next = objIterator.next();
				if(visibleCount>=1)
					next[0] = ((BaseNote)next[1]).startbeat + BeatSum;
			}
			// Entries are appended to mb, and nothing in this class empties it between calls.
			mb.addAll(temp_Ordered);
			//完成每个位置间的连接
			lastM = m;
			//判断反复情况，如反复时不是从0值开始，则x循环值应该是停滞的
			if(repeat!=null){
				// Setting x to repeat[1]-1 and continuing makes x++ land on repeat[1]. A measure
				// left empty on the shown staff jumps above.
				if(repeat[0]==x){  //repeat[0]为反复的开始小节号
					x = repeat[1] -1;  //repeat[1]为反复的结束小节号
					if(repeatIterator.hasNext())
						repeat = repeatIterator.next();  //取下一个反复结构数组（如果还有的话）
					else
						repeat = null;
					continue;
				}
			}
    	}
    	//完成每个位置到开始的串联
    	for(int i=0; i<mb.size(); i++){
    		Object[] o = mb.get(i);
    		// The milliseconds per beat are truncated before multiplying. At tempo 120, ms is 500,
    		// so beat 9.5 becomes 4750; at tempo 70, ms is 857, not 857.14.
    		float second = 60f/score.tempo;
    		int  ms = (int)(second*1000);
    		o[0] = (int) (((Float)o[0]) *ms);
    	}
    }
}
