/*
 * Builds a small two-track MIDI file that sounds every note in bn at once, holds them and then
 * releases them. It writes the file as PromptTone.mid in the app files directory and plays it with
 * MediaPlayer. changeMidiString_to_MidDoc must run before play, because play only reads the file
 * written there. midiSB is appended to and never reset, so each tone needs a fresh PromptTone.
 */
package com.fensanex.musiccomposer;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** 
* 对单个音符的声音进行播放。     
*/
public class PromptTone {
	public static final String PROMPTTONE = "PromptTone.mid";
	Score score;  //播放音符的乐谱类
	/**
	 * Must hold at least one note, because writeTonetoString reads bn[0] directly.
	 */
	BaseNote[] bn; //准备播放的音符数组，音符为正常音符的子类
	StringBuilder midiSB;  //播放时生成的MIDI字符串
	public PromptTone(BaseNote[] bn, Score score){
		this.score = score;
		this.bn = bn;
		midiSB = new StringBuilder();	
	}
    /**
     * 功能：根据此音符的种类(graceNote/mainNote)来生成一个字符串块
     * 参数：音符，种类（开始还是结束）
     * 返回：midi字符串块
     */
    private String translateBaseNotetoString(BaseNote basenote, char kind){
    	// The class checks below need an exact class match, so a note of any other class keeps
    	// step, alter and octave at 0 and yields pitch 12.
    	String result = "";  //表示一个音符的midi音符，开始为90-开头，结束为80-开头
    	byte step = 0, alter = 0, octave = 0;  //音符、变音符位、八度音
    	if(basenote.getClass().equals(Note.class)){  //判断音符类型
    		step = ((Note)basenote).step;
    		alter = ((Note)basenote).alter;
    		octave = ((Note)basenote).octave;
    	}
    	else if(basenote.getClass().equals(OrnNote.class)){
    		step = ((OrnNote)basenote).step;
    		alter = ((OrnNote)basenote).alter;
    		octave = ((OrnNote)basenote).octave;
    	}
    	else if(basenote.getClass().equals(GraceNote.class)){
    		step = ((GraceNote)basenote).step;
    		alter = ((GraceNote)basenote).alter;
    		octave = ((GraceNote)basenote).octave;
    	}
    	// midinumStep is the semitone within the octave, from the natural step plus alter.
    	int midinumStep = step;
    	switch(step){  //决定半音在八度音中的位置
    		case 0:  //C
    			if (alter >= 0)
    				midinumStep = 0 + alter;
    			else {
    				// A flat C falls into the octave below. C flat in octave 4 gives 11 in octave
    				// 3, so its pitch is (3+1)*12+11 = 59.
    				midinumStep = 0 + alter + 12;
    				octave -= 1;
    			}
    			break;
    		case 1:  //D
    			midinumStep = 2 + alter;
    			break;
    		case 2:  //E
    			midinumStep = 4 + alter;
    			break;
    		case 3:  //F
    			midinumStep = 5 + alter;
    			break;
    		case 4:  //G
    			midinumStep = 7 + alter;
    			break;
    		case 5:  //A
    			midinumStep = 9 + alter;
    			break;
    		case 6:  //B
    			if (alter <= 0)
    				midinumStep = 11 + alter;
    			else {
    				// A sharp B moves to the octave above and becomes semitone 0.
    				midinumStep = 11 + alter - 12;
    				octave += 1;
    			}
    			break;
    		default:
    			break;
    	}
    	// MIDI pitch is (octave+1)*12 + semitone. For A in octave 4 this is 5*12+9 = 69, written
    	// as hex "45".
    	octave += 1;  //校正八度音，使同步于MIDI标准
    	String noteString = "";  //音符在MIDI中对应值在16进制下的字符串表示
    	// Any kind other than 's' or 'e' returns an empty string.
    	if(kind == 's'){
    		// Pitches below 16 give a single hex digit such as "c", and Integer.decode still reads
    		// that as one byte later.
    		noteString = Integer.toHexString(octave*12+midinumStep);  //将音符装换成MIDI方式，并用16进制字符串表示
    		result = "90 "+noteString+" 50";
    	}
    	if(kind == 'e'){
    		noteString = Integer.toHexString(octave*12+midinumStep);  //将音符装换成MIDI方式，并用16进制字符串表示
    			result = "80 "+noteString+" 00";
    	}
    	return result;
    }

    /**
     * 功能：将音符内容转化为mid类型文本
     * 参数：BaseNote[]音符数组
     */
    private String writeTonetoString(BaseNote[] bn){
    	// All note-ons get delta 00, so they start together. After one fixed delta the first
    	// note-off is written, and the remaining note-offs follow at delta 00. The result starts
    	// with a space so it can follow headOfTrackPart1 directly.
    	String body = "";
    	String temp;
    	for(int i=0; i<bn.length; i++){
    		temp = translateBaseNotetoString(bn[i], 's');
    		body = body +" 00 "+ temp;
    	}
    	body = body + " 83 60 ";
    	temp = translateBaseNotetoString(bn[0], 'e');
    	body = body + temp;
    	
    	for(int i=1; i<bn.length; i++){
    		temp = translateBaseNotetoString(bn[i], 'e');
    		body = body +" 00 "+ temp;
    	}
    	return body;
    }

    /**
     * 功能：创建各音轨音符组体的字符串，头部的第一部分
     * 参数：音轨号(在每个单独音轨中)
     */
    private StringBuilder headOfTrackPart1(int track){
    	StringBuilder sb = new StringBuilder();
    	// The text ends without a trailing space because the body appended after it starts with
    	// one.
    	sb.append("00 ff 03 07 ");
    	sb.append("54 72 61 63 6b 20 31 ");
    	sb.append("00 ff 04 1b ");  //04=乐器名称
    	sb.append("4d 69 63 72 6f 73 6f 66 74 20 47 53 20 "+   //乐器名称内容（字符串）
    								 "b2 a8 b1 ed c8 ed bc fe ba cf b3 c9 c6 f7 ");
    	int channel = 0;  //Midi通道，从0-15选择，此处通道只有一个，为0
    	// The program change uses score.instrument at the index the caller passes in.
    	byte instrument = score.instrument[track];
    	String instr = Integer.toHexString(instrument);
    	instr = "00 c"+Integer.toString(channel)+" "+instr+" ";  //转换Midi通道为字符，并生成乐器编码字符串
    	sb.append(instr);
    	sb.append("00 b0 0a 40");
    	return sb;
    }

    /**
     * 功能：创建各音轨音符组体的字符串，头部的第2部分
     * 参数：音轨数据的字节数
     */
    private StringBuilder headOfTrackPart2(int bytes){
    	StringBuilder sb = new StringBuilder();
    	sb.append("4d 54 72 6b ");
    	// The byte count is padded to 8 hex digits. For example, 60 becomes "0000003c".
    	String bytesString = Integer.toHexString(bytes);
    	int length = bytesString.length();
    	length = 8-length;
    	for (int i = 0; i < length; i++)
			bytesString = "0"+bytesString;
    	sb.append(bytesString);
    	// "4d 54 72 6b " takes 12 characters, so inserting spaces at 14, 17 and 20 splits the
    	// digits into "00 00 00 3c".
    	sb.insert(14," ");
    	sb.insert(17," ");
    	sb.insert(20," ");
    	return sb;
    }

    /**
     * 功能：将要播放的音符转化为MIDI字符串，保存在midiSB中。
     */
    private void writeMiditoString(){
    	midiSB.append("4d 54 68 64 ");  //File type 4d546864 MThd
    	midiSB.append("00 00 00 06 "); //Header length 00000006
    	midiSB.append("00 01 ");  //Format type: 0 = single-track, 1 = multiple-track synchronous, 2 = one or more multiple-track asynchronous
    	midiSB.append("00 02 ");  //Number of tracks 0002=2，生成的有两个音轨
    	midiSB.append("01 e0 ");  //Time division: 01 e0 = 每个四分音符480个tick
    	//Track Records  音轨记录
    	StringBuilder sb = new StringBuilder();
    	sb.append("4d 54 72 6b ");  //Indicates the beginning of the track MTrk
    	// The 27 matches the tokens written after it (8+4+4+4+3+4), so it must change if any event
    	// in this track is edited.
    	sb.append("00 00 00 1b ");  //Track length=1b=27  27个字节
    	sb.append("00 ff 03 04 b1 ea cc e2 ");  //音轨1的标题
    	sb.append("00 ff 58 04 ");  //拍号音乐定义
    	sb.append("04 02 18 08 ");  //拍号4/4，每个节拍器节拍24个MIDI时钟，每个四分音符8个三十二分音符
    	sb.append("00 ff 51 03 ");  //速度控制类
    	sb.append("09 89 68 ");  //09 89 68=625000
    	sb.append("00 ff 2f 00 ");  //音轨结束
    	midiSB.append(sb);
    	String bodyString = "";
    	bodyString = writeTonetoString(bn);  //音符body内容
    	bodyString  = bodyString +" 00 ff 2f 00";  //增加音轨结束符文本
    	// Passes score.track/2 as the index into score.instrument.
    	bodyString = headOfTrackPart1(score.track/2).toString() +bodyString;  //头部合计1
    	String[] bodyStrings = bodyString.split(" ");
    	// The token count is the byte count because every token is one byte; the string starts
    	// with "00", so the split has no empty first token.
    	int bytes = bodyStrings.length;  //音符body长度
    	bodyString = headOfTrackPart2(bytes).toString() + " " +bodyString;  //头部合计2
    	midiSB.append(bodyString);
    }

    void changeMidiString_to_MidDoc(){
    	writeMiditoString();
    	String[] s = midiSB.toString().split(" ");  //将生成的MIDI字符串转换成每两个一组的字符串数组
		byte[] r = new byte[s.length];
		// 将每两个一组的多字符串转换成MIDI的字节数组
		for (int i = 0; i < s.length; i++)
			r[i] = Integer.decode("0x" + s[i]).byteValue();
		FileOutputStream fop;  //获取写入此文件的File Output Stream对象
		try {
			// Open and write failures are only printed, and the caller is not told.
			fop = score.editactivity.openFileOutput(PROMPTTONE, Context.MODE_WORLD_READABLE);  //在手机中创建或替换原有的临时播放文件，只有本应用程序才能写入该文件。
			try {
				try {
					fop.write(r);
				} finally {
					fop.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    }

    void play(){
    	MediaPlayer media = new MediaPlayer();
		// Each tone has its own player, let go once the tone has sounded.
		media.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp){
				mp.release();
			}
		});
		try {
			// getFilesDir is the directory openFileOutput wrote to, so this reads the file from
			// changeMidiString_to_MidDoc.
			media.setDataSource(score.editactivity.getFilesDir().getPath()+"/"+PromptTone.PROMPTTONE);
			media.prepare();
			media.start();
			return;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A tone that cannot be prepared is not started.
		media.release();
    }
}
