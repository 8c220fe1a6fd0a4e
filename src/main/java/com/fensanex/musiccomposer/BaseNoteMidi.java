/*
 * Translates a staff's notes into MIDI event text, and expands ornamented or grace notes into
 * series of plain notes. The constructor fixes the channel's hex text for the staff. The Start and
 * End methods each leave a note-on or note-off event, written as space-separated hex bytes, in
 * result, so a caller must read result before the next call. The ornament and grace methods emit
 * no events: they set num and fill ns (or n and rn for ornament types 1 and 2) with new Note and
 * RestNote objects carrying startbeat, beat and pitch. All outputs sit in instance fields that
 * each call overwrites.
 */
package com.fensanex.musiccomposer;

public class BaseNoteMidi
{
	/**
	 * Semitone within the octave (0 to 11), worked out from the note's letter step plus its alter;
	 * shared by the Start and End methods as scratch state.
	 */
	byte step;
	/**
	 * Octave after any carry from a Cb or B# wrap, then raised by one before the MIDI number is
	 * formed.
	 */
	byte octave;
	int noteDec;   //整型的Note值
	String noteString;  //Note的字符串（十六进制）
	String result;   //最终返回的字符串结果
	String channel_str;  //当前音轨通道的字符串（十六进制）
	
	/**
	 * Output of the ornament and grace methods: the expanded notes, in time order, each with its
	 * own startbeat and beat.
	 */
	Note[] ns;
	/**
	 * Count of entries the last ornament or grace call produced; for ornament types 1 and 2 it is
	 * 2, meaning n plus rn rather than ns.
	 */
	int num;
	/**
	 * Sounding slice for ornament types 1 and 2; rn below is the rest that fills out the rest of
	 * the written note.
	 */
	Note n;
	RestNote rn;
	
	// 装饰音Note的延时
	final float ORNNOTE_TIME16UP = (float) (0.125);
	final float ORNNOTE_TIME16DOWN = (float) 0.00417;
	/**
	 * Length given to each short ornament or grace note; it is chosen again on every call, from
	 * whether the main note is longer than 0.25 beat.
	 */
	float ornnote_time;
	

	/**
	 * The channel text comes from the shared track_channel table, indexed by staff, so staff must
	 * be a valid index into that table.
	 */
	public BaseNoteMidi(int staff)
	{
		channel_str = Integer.toHexString(ScoreMidi.track_channel[staff]);
	}
	
	/**
	 * Builds a note-on event: status digit 9 followed by the channel, then the key number in hex,
	 * then the velocity in hex. For C in octave 4 with alter 0: step 0, octave 4+1=5, key
	 * 5*12+0=60, hex "3c"; on channel 0 the result is "90 3c 50", a velocity of 80.
	 */
	void fetchAndtranslateNotetoString_Start(Note note)
	{
			switch(note.step)
			{
			// Only C and B can cross an octave boundary. C flat wraps to semitone 11 of the octave
			// below, so Cb4 gives key 59, the same key as B3.
			case 0: //getting C
				if(note.alter < 0)
				{
					//降调
					step = (byte) (note.step + note.alter + 12);
					octave = (byte)(note.octave - 1);
				}
				else
				{
					step = (byte) (note.step + note.alter);
					octave = note.octave;
				}
				break;		
			case 1: //getting D
				step = (byte) (note.alter + 2);
				octave = note.octave;
				break;			
			case 2: //getting E
				step = (byte) (note.alter + 4);
				octave = note.octave;
				break;			
			case 3: //getting F
				step = (byte) (note.alter + 5);
				octave = note.octave;
				break;		
			case 4: //getting G
				step = (byte) (note.alter + 7);
				octave = note.octave;
				break;		
			case 5: //getting A
				step = (byte) (note.alter + 9);
				octave = note.octave;
				break;		
			case 6: //getting B
				// B sharp wraps to semitone 0 of the next octave up, so B#4 gives key 72, the same
				// key as C5.
				if(note.alter > 0)
				{
					//升调
					step = (byte) (note.alter + 11 - 12);
					octave = (byte)(note.octave + 1);
				}
				else
				{
					step = (byte) (note.alter + 11);
					octave = note.octave;
				}
				break;			
			}
			
			// Adds one so that octave 4 with step 0 lands on key 60; the End method applies the
			// same offset so that the note-off matches.
			octave = (byte)(octave + 1);
			noteDec = octave * 12 + step;	
			noteString = Integer.toHexString(noteDec);
			result = "9" + channel_str + " " + noteString + " 50";
			
			//如果是重音，则力度为110
			if(note.isAccent)
				result = "9" + channel_str + " " + noteString + " 6e";
			
	}
	
	/**
	 * Builds the matching note-off event (status digit 8, velocity 00). Its pitch mapping
	 * duplicates the one in the Start method, so any change to one must be made in both, or
	 * note-offs will miss their note-ons.
	 */
	void fetchAndtranslateNotetoString_End(Note note)
	{
			switch(note.step)
			{
			case 0: //getting C
				if(note.alter < 0)
				{
					//降调
					step = (byte) (note.step + note.alter + 12);
					octave = (byte)(note.octave - 1);
				}
				else
				{
					step = (byte) (note.step + note.alter);
					octave = note.octave;
				}
				break;		
			case 1: //getting D
				step = (byte) (note.alter + 2);
				octave = note.octave;
				break;			
			case 2: //getting E
				step = (byte) (note.alter + 4);
				octave = note.octave;
				break;			
			case 3: //getting F
				step = (byte) (note.alter + 5);
				octave = note.octave;
				break;		
			case 4: //getting G
				step = (byte) (note.alter + 7);
				octave = note.octave;
				break;		
			case 5: //getting A
				step = (byte) (note.alter + 9);
				octave = note.octave;
				break;		
			case 6: //getting B
				if(note.alter > 0)
				{
					//升调
					step = (byte) (note.alter + 11 - 12);
					octave = (byte)(note.octave + 1);
				}
				else
				{
					step = (byte) (note.alter + 11);
					octave = note.octave;
				}
				break;			
			}
			
			octave = (byte)(octave + 1);
			noteDec = octave * 12 + step;	
			noteString = Integer.toHexString(noteDec);
			
			result = "8" + channel_str + " " + noteString + " 00";
	}
	
	// 将休止符转换成相应的字符串
	@Deprecated
	void fetchAndtranslateRestNotetoString(RestNote note)
	{	
		// Converts the rest length to ticks at 480 per beat, then writes it as a variable-length
		// delta: one byte up to 127, otherwise two 7-bit groups.
		int restTick = (int) (note.beat * 480);  //得到时值对应的tick值
	
			if(restTick <= 127)
			{
				//两位二进制数据
				result = Integer.toHexString(restTick);
			}
			else
			{
				//两位二进制数据
				
				//先取高7位
				int shang = restTick / 128;  //取高7位
				// Left-pads the high group's binary digits with a leading 1 to eight bits, which
				// marks it as a continuation byte. For 480 ticks: 480/128=3, "11" becomes
				// "10000011" = 0x83; 480%128=96 = 0x60; result "83 60".
				String s = Integer.toBinaryString(shang);
				String ss = "10000000".substring(0, 8 - s.length());
				int value = Integer.parseInt(ss+s, 2);
				ss = Integer.toHexString(value);  //高7位数据
				
				//再取低7位
				int yushu = restTick % 128;
				// The low group gets no continuation bit, so it ends the delta.
				String yu = Integer.toHexString(yushu);
				
				//组装后的时值
				result = ss + " " + yu;
			}
	}

	//装饰音解析
	void fetchAndtranslateOrnNote(OrnNote note, Measure m)
	{
		// Ornaments of types 6 and 7 use this length for their short neighbour notes; the other
		// types split note.beat evenly instead.
		if(note.beat > 0.25)
			ornnote_time = ORNNOTE_TIME16UP;
		else
			ornnote_time = ORNNOTE_TIME16DOWN;
		// Tuplet notes count their slices from the written length, so the number of repeats
		// follows the notation while each slice still gets note.beat/num of real time.
		float writtenbeat = note.tuplet == null ? note.beat : note.getOriginalBeat();
		switch(note.orntype)
		{
			case 1:  //波音
				// Sounds the first quarter of the note, then rests. For beat 1.0: n covers 0.25
				// from startbeat, and rn covers 0.75 from startbeat+0.25.
				num = 2;
				n = new Note(m,(byte)0);
				n.beat = note.beat / 4;
				n.startbeat = note.startbeat;
				n.step = note.step;
				n.octave = note.octave;
				n.alter = note.alter;
				
				rn = new RestNote(m,(byte)0);
				rn.beat = (float) (note.beat * 0.75);
				rn.startbeat = note.startbeat + note.beat / 4;
				break;
			case 2:  //抛音
				// Same shape as type 1, but the note and the rest each take half the length.
				num = 2;
				n = new Note(m,(byte)0);
				n.beat = note.beat / 2;
				n.startbeat = note.startbeat;
				n.step = note.step;
				n.octave = note.octave;
				n.alter = note.alter;
				
				rn = new RestNote(m,(byte)0);
				rn.beat = note.beat / 2;
				rn.startbeat = note.startbeat + note.beat / 2;
				break;				
			case 3: //颤音
				switch(note.notetype)
				{
				case 1:
				case 2:
				case 3:
					// Splits the note into equal repeats of the same pitch, with the slice set by
					// notetype. Beat 1.0 with notetype 4 gives four notes of 0.25. A tuplet note is
					// counted by its written value, so a triplet quarter gives two triplet eighths.
					num = (int) (writtenbeat /0.5);
					// If writtenbeat is shorter than the slice, num is 0 and ns ends up empty.
					ns = new Note[num];
					for(int i = 0; i < num ; i++)
					{
						ns[i] = new Note(m,(byte)0);
						ns[i].startbeat = note.startbeat + (i * note.beat / num);
						ns[i].beat = note.beat / num;
						ns[i].step = note.step;
						ns[i].octave = note.octave;
						ns[i].alter = note.alter;
					}
					break;
				case 4:
					num = (int) (writtenbeat /0.25);
					ns = new Note[num];
					for(int i = 0; i < num ; i++)
					{
						ns[i] = new Note(m,(byte)0);
						ns[i].startbeat = note.startbeat + (i * note.beat / num);
						ns[i].beat = note.beat / num;
						ns[i].step = note.step;
						ns[i].octave = note.octave;
						ns[i].alter = note.alter;
					}
					break;
				case 5:
					num = (int) (writtenbeat /0.125);
					ns = new Note[num];
					for(int i = 0; i < num ; i++)
					{
						ns[i] = new Note(m,(byte)0);
						ns[i].startbeat = note.startbeat + (i * note.beat / num);
						ns[i].beat = note.beat / num;
						ns[i].step = note.step;
						ns[i].octave = note.octave;
						ns[i].alter = note.alter;
					}
					break;
				case 6:
					num = (int) (writtenbeat /0.0625);
					ns = new Note[num];
					for(int i = 0; i < num ; i++)
					{
						ns[i] = new Note(m,(byte)0);
						ns[i].startbeat = note.startbeat + (i * note.beat / num);
						ns[i].beat = note.beat / num;
						ns[i].step = note.step;
						ns[i].octave = note.octave;
						ns[i].alter = note.alter;
					}
					break;
				}
				break;
			case 4: //连音
				switch(note.notetype)
				{
				case 1:
				case 2:
				case 3:
					// Type 4 uses slices half the size of type 3 for each notetype, so it gives
					// twice as many repeats: beat 1.0 with notetype 4 gives eight notes of 0.125.
					num = (int) (writtenbeat /0.25);
					ns = new Note[num];
					for(int i = 0; i < num ; i++)
					{
						ns[i] = new Note(m,(byte)0);
						ns[i].startbeat = note.startbeat + (i * note.beat / num);
						ns[i].beat = note.beat / num;
						ns[i].step = note.step;
						ns[i].octave = note.octave;
						ns[i].alter = note.alter;
					}
					break;
				case 4:
					num = (int) (writtenbeat /0.125);
					ns = new Note[num];
					for(int i = 0; i < num ; i++)
					{
						ns[i] = new Note(m,(byte)0);
						ns[i].startbeat = note.startbeat + (i * note.beat / num);
						ns[i].beat = note.beat / num;
						ns[i].step = note.step;
						ns[i].octave = note.octave;
						ns[i].alter = note.alter;
					}
					break;
				case 5:
					num = (int) (writtenbeat /0.0625);
					ns = new Note[num];
					for(int i = 0; i < num ; i++)
					{
						ns[i] = new Note(m,(byte)0);
						ns[i].startbeat = note.startbeat + (i * note.beat / num);
						ns[i].beat = note.beat / num;
						ns[i].step = note.step;
						ns[i].octave = note.octave;
						ns[i].alter = note.alter;
					}
					break;
				case 6:
					num = (int) (writtenbeat /0.03125);
					ns = new Note[num];
					for(int i = 0; i < num ; i++)
					{
						ns[i] = new Note(m,(byte)0);
						ns[i].startbeat = note.startbeat + (i * note.beat / num);
						ns[i].beat = note.beat / num;
						ns[i].step = note.step;
						ns[i].octave = note.octave;
						ns[i].alter = note.alter;
					}
					break;
				}
				break;
			// Tremolo alternates the main pitch and the next letter step up, with a slice of 0.125
			// for notes longer than 0.25 beat and 0.0125 otherwise. It counts from note.beat, not
			// writtenbeat. For beat 1.0 there are eight notes of 0.125: main, upper, main, and so
			// on.
			case 5://震音
				//判断tremolo几个值
				if(note.beat > 0.25)
					num = (int) (note.beat /0.125);
				else
					num = (int) (note.beat /0.0125);
				
				ns = new Note[num];
				
				//首先生成num个Note的初始值(音名)
				for(int i = 0; i < num ; i++)
				{
					ns[i] = new Note(m,(byte)0);
					if(i%2 == 0) //偶数个为间隔音程的值
					{
						ns[i].step = note.step;
						ns[i].octave = note.octave;
						ns[i].alter = note.alter;
					}
					else  //奇数个音符的值
					{
						// The upper neighbour keeps the main note's alter. Above B it wraps to C
						// one octave higher.
						if(note.step != 6)
						{
							ns[i].step = (byte) (note.step + 1);
							ns[i].octave = note.octave;
							ns[i].alter = note.alter;
						}
						else  //升级，需要升八度
						{
							ns[i].step = 0;
							ns[i].octave = (byte)(note.octave+1);
							ns[i].alter = note.alter;
						}
						
					}
				}
				
				//截取音符的beat和startbeat的时值
				for(int i = 0; i < num ; i++)
				{
					// Times are set in a second pass, so the pitch loop above only decides which
					// letter each slot gets.
					ns[i].startbeat = note.startbeat + i * note.beat / num;
					ns[i].beat = note.beat / num;
				}
				
				break;
			case 6: //上回滚音
				// Main note, upper neighbour, then main note again for what remains. For beat 1.0
				// (ornnote_time 0.125) the lengths are 0.125, 0.125 and 0.75, starting at offsets
				// 0, 0.125 and 0.25.
				num = 3;	
				ns = new Note[num];
				for(int i = 0; i < num ; i++)
				{
					ns[i] = new Note(m,(byte)0);
				}
				//第一个装饰音
				ns[0].beat = ornnote_time;
				ns[0].startbeat = note.startbeat;
				ns[0].step = note.step;
				ns[0].octave = note.octave;
				ns[0].alter = note.alter;
				//第二个装饰音
				ns[1].beat = ornnote_time;
				ns[1].startbeat = note.startbeat + ornnote_time;
				
				if(note.step != 6)
				{
					ns[1].step = (byte) (note.step + 1);
					ns[1].octave = note.octave;
					ns[1].alter = note.alter;
				}
				else 
				{
					ns[1].step = 0;//如果原音为B音,则装饰音为升C，需要将音阶升八度
					ns[1].octave = (byte) (note.octave + 1);
					ns[1].alter = note.alter;
				}
				//第三个装饰音
				ns[2].beat = note.beat - (2*ornnote_time);
				ns[2].startbeat = note.startbeat + (2*ornnote_time);
				ns[2].step = note.step;
				ns[2].octave = note.octave;
				ns[2].alter = note.alter;
				break;
			case 7://下回滚音
				// Mirror of type 6 using the lower neighbour; below C it wraps to B one octave
				// lower.
				num = 3;	
				ns = new Note[num];
				for(int i = 0; i < num ; i++)
				{
					ns[i] = new Note(m,(byte)0);
				}
				//第一个装饰音
				ns[0].beat = ornnote_time;
				ns[0].startbeat = note.startbeat;
				ns[0].step = note.step;
				ns[0].octave = note.octave;
				ns[0].alter = note.alter;
				//第二个装饰音
				ns[1].beat = ornnote_time;
				ns[1].startbeat = note.startbeat + ornnote_time;
				
				if(note.step != 0)
				{
					ns[1].step = (byte) (note.step - 1);
					ns[1].octave = note.octave;
					ns[1].alter = note.alter;
				}
				else 
				{
					ns[1].step = 6;//如果原音为C音,则装饰音为B，需要将音阶降八度
					ns[1].octave = (byte) (note.octave - 1);
					ns[1].alter = note.alter;
				}
				//第三个装饰音
				ns[2].beat = note.beat - (2*ornnote_time);
				ns[2].startbeat = note.startbeat + (2*ornnote_time);
				ns[2].step = note.step;
				ns[2].octave = note.octave;
				ns[2].alter = note.alter;
				break;
			case 8: //延上回滚音
				// Four equal quarters: upper neighbour, main, lower neighbour, main. Beat 1.0
				// gives 0.25 each, starting at offsets 0, 0.25, 0.5 and 0.75.
				num = 4;	
				ns = new Note[num];
				for(int i = 0; i < num ; i++)
				{
					ns[i] = new Note(m,(byte)0);
				}

				//第一个装饰音
				ns[0].beat = note.beat/ 4;
				ns[0].startbeat = note.startbeat;
				if(note.step != 6)
				{
					ns[0].step = (byte) (note.step + 1);
					ns[0].octave = note.octave;
					ns[0].alter = note.alter;
				}
				else  //升级，需要升八度
				{
					ns[0].step = 0;
					ns[0].octave = (byte)(note.octave+1);
					ns[0].alter = note.alter;
				}
				
				//第二个装饰音
				ns[1].beat = note.beat / 4;
				ns[1].startbeat = note.startbeat + note.beat / 4;
				ns[1].step = note.step;
				ns[1].octave = note.octave;
				ns[1].alter = note.alter;
				
				//第三个装饰音
				ns[2].beat = note.beat / 4;
				ns[2].startbeat = note.startbeat + note.beat / 2;
				if(note.step != 0)
				{
					ns[2].step = (byte) (note.step - 1);
					ns[2].octave = note.octave;
					ns[2].alter = note.alter;
				}
				else  //降级，需要降八度
				{
					ns[2].step = 6;
					ns[2].octave = (byte)(note.octave-1);
					ns[2].alter = note.alter;
				}
				
				//第四个装饰音
				ns[3].beat = note.beat / 4;
				ns[3].startbeat = note.startbeat + note.beat *3 / 4;
				ns[3].step = note.step;
				ns[3].octave = note.octave;
				ns[3].alter = note.alter;
				
				break;
			case 9: //延下回滚音
				// Same four quarters as type 8, with the order of the neighbours reversed: lower,
				// main, upper, main. Types outside 1 to 9 leave num, ns, n and rn as the previous
				// call left them.
				num = 4;	
				ns = new Note[num];
				for(int i = 0; i < num ; i++)
				{
					ns[i] = new Note(m,(byte)0);
				}
				//计算装饰音的时值
				//第一个装饰音
				ns[0].beat = note.beat / 4;
				ns[0].startbeat = note.startbeat;
				if(note.step != 0)
				{
					ns[0].step = (byte) (note.step - 1);
					ns[0].octave = note.octave;
					ns[0].alter = note.alter;
				}
				else  //降级，需要降八度
				{
					ns[0].step = 6;
					ns[0].octave = (byte)(note.octave-1);
					ns[0].alter = note.alter;
				}
				
				//第二个装饰音
				ns[1].beat = note.beat / 4;
				ns[1].startbeat = note.startbeat + note.beat / 4;
				ns[1].step = note.step;
				ns[1].octave = note.octave;
				ns[1].alter = note.alter;
				
				//第三个装饰音
				ns[2].beat = note.beat / 4;
				ns[2].startbeat = note.startbeat + note.beat / 2;
				if(note.step != 6)
				{
					ns[2].step = (byte) (note.step + 1);
					ns[2].octave = note.octave;
					ns[2].alter = note.alter;
				}
				else  //升级，需要升八度
				{
					ns[2].step = 0;
					ns[2].octave = (byte)(note.octave+1);
					ns[2].alter = note.alter;
				}
				
				//第四个装饰音
				ns[3].beat = note.beat / 4;
				ns[3].startbeat = note.startbeat + note.beat *3 / 4;
				ns[3].step = note.step;
				ns[3].octave = note.octave;
				ns[3].alter = note.alter;
				break;
		}
			
	}

	//倚音解析
	void fetchAndtranslateGraceNote(Note note, Measure m)
	{
		// The short grace length is picked the same way as for ornaments. hasGrace 1 places the
		// grace notes before the main note and 2 places them after it; any other value changes
		// nothing but ornnote_time.
		if(note.beat > 0.25)
			ornnote_time = ORNNOTE_TIME16UP;
		else
			ornnote_time = ORNNOTE_TIME16DOWN;
		
		if(note.hasGrace == 1)
		{
			// An unbeamed grace[1] stands alone as one grace note before the main note; a beamed
			// one means grace[0] and grace[1] both sound first, in that order, and the main note
			// keeps what is left.
			if(!note.grace[1].isbeam)
			{
				num = 2;	
				ns = new Note[2];
				for(int i = 0; i < num ; i++)
				{
					ns[i] = new Note(m,(byte)0);
				}
				
				//第一个装饰音
				ns[0].beat = ornnote_time;
				ns[0].startbeat = note.startbeat;
				ns[0].step = note.grace[1].step;
				ns[0].octave = note.grace[1].octave;
				ns[0].alter = note.grace[1].alter;
				
				//第二个装饰音
				ns[1].beat = note.beat - ornnote_time;
				ns[1].startbeat = note.startbeat + ornnote_time;
				ns[1].step = note.step;
				ns[1].octave = note.octave;
				ns[1].alter = note.alter;
			}
			else
			{
				num = 3;	
				ns = new Note[3];
				for(int i = 0; i < num ; i++)
				{
					ns[i] = new Note(m,(byte)0);
				}

				//第一个装饰音
				ns[0].beat = ornnote_time;
				ns[0].startbeat = note.startbeat;
				ns[0].step = note.grace[0].step;
				ns[0].octave = note.grace[0].octave;
				ns[0].alter = note.grace[0].alter;
				
				//第2个装饰音
				ns[1].beat = ornnote_time;
				ns[1].startbeat = note.startbeat + ornnote_time;
				ns[1].step = note.grace[1].step;
				ns[1].octave = note.grace[1].octave;
				ns[1].alter = note.grace[1].alter;			
				
				//第3个装饰音
				ns[2].beat = note.beat - (2*ornnote_time);
				ns[2].startbeat = note.startbeat + (2*ornnote_time);
				ns[2].step = note.step;
				ns[2].octave = note.octave;
				ns[2].alter = note.alter;
			}
		}
		else if(note.hasGrace == 2)
		{
			// Grace notes after the main note are taken from the end of its length. For beat 1.0
			// in the beamed case: the main note gets 0.75, grace[0] starts at offset 0.75 and
			// grace[1] at 0.875.
			if(!note.grace[0].isbeam)
			{
				num = 2;//主音和倚音
				ns = new Note[2];
				for(int i = 0; i < num ; i++)
				{
					ns[i] = new Note(m,(byte)0);
				}

				//第一个装饰音
				ns[0].beat = note.beat - ornnote_time;
				ns[0].startbeat = note.startbeat;
				ns[0].step = note.step;
				ns[0].octave = note.octave;
				ns[0].alter = note.alter;
				
				//第二个装饰音
				ns[1].beat = ornnote_time;
				ns[1].startbeat = note.startbeat + note.beat - ornnote_time;
				ns[1].step = note.grace[0].step;
				ns[1].octave = note.grace[0].octave;
				ns[1].alter = note.grace[0].alter;
			}
			else
			{
				num = 3;
				ns = new Note[3];
				for(int i = 0; i < num ; i++)
				{
					ns[i] = new Note(m,(byte)0);
				}							
				//第一个装饰音
				ns[0].beat = note.beat - 2* ornnote_time;
				ns[0].startbeat = note.startbeat;
				ns[0].step = note.step;
				ns[0].octave = note.octave;
				ns[0].alter = note.alter;
				
				//第2个装饰音
				ns[1].beat = ornnote_time;
				// Starts the first trailing grace note two grace lengths before the main note's
				// end, so that both grace notes finish exactly at startbeat+beat.
				ns[1].startbeat = note.startbeat + note.beat - 2* ornnote_time;
				ns[1].step = note.grace[0].step;
				ns[1].octave = note.grace[0].octave;
				ns[1].alter = note.grace[0].alter;			
				
				//第3个装饰音
				ns[2].beat = ornnote_time;
				ns[2].startbeat = note.startbeat + note.beat - ornnote_time;
				ns[2].step = note.grace[1].step;
				ns[2].octave = note.grace[1].octave;
				ns[2].alter = note.grace[1].alter;
			}
		}
			
	}
}
