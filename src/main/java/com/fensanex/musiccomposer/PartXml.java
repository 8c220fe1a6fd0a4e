/*
 * Turns one part of a Score into MusicXML text appended to Part_String_Buffer.
 * fetchAndtranslatePart must run first. It stores the score, its measure list, key, time, clefs,
 * tempo and staff range, and scans the measures to fill barlinexmls and indexs with barline
 * entries and their target measure indexes. writeParttoString then converts each measure through
 * MeasureXml into a measure element. The first measure also gets print, attributes and sound, and
 * each measure's left barlines go before its content and its right barlines after it.
 */
package com.fensanex.musiccomposer;

import java.util.ArrayList;
import java.util.ListIterator;

public class PartXml {

	
	
	ArrayList<Measure> measures;// 每个part的所有小节集合
	/**
	 * Indexed by absolute staff number, and only the entries from beginstaff to endstaff are read.
	 */
	byte clef[];//每个part的谱号
	
	/*=======================all about barline============================*/
	ArrayList<BarlineXml> barlinexmls=new ArrayList<BarlineXml>();;//barline配置的集合
	ArrayList<Integer> indexs=new ArrayList<Integer>();//记录每个barlinexml需要插入的小节的index
	int beginstaff;// 每个part的开始谱表
	int endstaff;// 每个part的结束谱表
	byte beats;// 每个小节几拍
	byte beat_type;// 节拍(以几分音符为一拍）
	int tempo;
	byte alter;// 升降号个数
	String mode;// 大小调标记，true :minor,false:major
	Score score;//score.java
	StringBuilder Part_String_Buffer = new StringBuilder();;// 用来储存Part字符串的buffer
	
	//用来枚举所有barline，从而确定barline的位置，存放到ArrayList<barlinexmls>和ArrayList<indexs>中。
	@SuppressWarnings("static-access")
	private void scan_Measures_To_decide_barline(ArrayList<Measure> ms){
		// Flag 1 looks for a first ending (sign 1), flag 2 for the second ending (sign 2), and 0
		// means the pair is done. Only one pair of endings is handled per part.
		int two_ending_Flag=1;//等于1时找首遍，为2时找尾遍，为0说明首尾遍已处理完。
		//以下为遍历所有ArrayList<Measure> ms并加入对应位置的BarlineXml,如果有所遍则都加入BarlineXml
		ListIterator<Measure> iterator=ms.listIterator();
		while(iterator.hasNext()){
			Measure m=iterator.next();
			// Index of m, since next() has just returned it.
			int measure_index_from0=iterator.previousIndex();
			// A repeat on the first measure gets the same left type-1 entry that a forward repeat
			// gives the next measure.
			if(iterator.previousIndex()==0&&(m.score.isFirstMeasureRepeat==true)){
				barlinexmls.add(new BarlineXml());
				barlinexmls.get(barlinexmls.size()-1).barlinetype=1;
				barlinexmls.get(barlinexmls.size()-1).endingtype=0;//无所遍属性
				barlinexmls.get(barlinexmls.size()-1).leftOrright=true;
				indexs.add(measure_index_from0);
			}
			// On the last measure the target index equals ms.size(), which no measure in
			// writeParttoString matches, so that entry is never written.
			if(m.barline==1){//前反复：在下一小节左边插入BarlineXml.
				barlinexmls.add(new BarlineXml());
				barlinexmls.get(barlinexmls.size()-1).barlinetype=1;
				barlinexmls.get(barlinexmls.size()-1).endingtype=0;//无所遍属性
				barlinexmls.get(barlinexmls.size()-1).leftOrright=true;
				indexs.add(measure_index_from0+1);
			}
			// A first ending followed by the second one is closed by that one's backward repeat below.
			if(m.barline==Measure.BARLINE_REPEAT_B&&!(m.barlinesign==Measure.BARLINESIGN_TWOENDING1&&two_ending_Flag!=0&&iterator.hasNext()&&ms.get(iterator.nextIndex()).barlinesign==Measure.BARLINESIGN_TWOENDING2)){//后反复：在当前小节右边插入BarlineXml.
				barlinexmls.add(new BarlineXml());
				barlinexmls.get(barlinexmls.size()-1).barlinetype=2;
				barlinexmls.get(barlinexmls.size()-1).endingtype=0;
				barlinexmls.get(barlinexmls.size()-1).leftOrright=false;
				indexs.add(measure_index_from0);
			}
			// Barline 4 yields two entries: a right type 2 on this measure and a left type 1 on
			// the next.
			if(m.barline==4){//前后反复：分别在measure.index和measure.index+1插入两个BarlineXml.
				barlinexmls.add(new BarlineXml());
				barlinexmls.get(barlinexmls.size()-1).barlinetype=2;
				barlinexmls.get(barlinexmls.size()-1).endingtype=0;
				barlinexmls.get(barlinexmls.size()-1).leftOrright=false;
				indexs.add(measure_index_from0);
				barlinexmls.add(new BarlineXml());
				barlinexmls.get(barlinexmls.size()-1).barlinetype=1;
				barlinexmls.get(barlinexmls.size()-1).endingtype=0;//无所遍属性
				barlinexmls.get(barlinexmls.size()-1).leftOrright=true;
				indexs.add(measure_index_from0+1);
			}
			
			// Example: first ending at index 2 and second at index 3. Reaching index 2 adds a left
			// ending-11 entry at 2. Reaching index 3 adds a right type-2 ending-12 entry at 2 and
			// a left ending-21 entry at 3.
			if(two_ending_Flag==1&&m.barlinesign==1){//首遍：每个小节可能存在后反复，比如该小节为1，2所遍时，3是1所遍，4是2所遍，遇到3的时候后反复，要两个barline.
				switch(m.barline){
				case Measure.BARLINE_COMMEN:
				case Measure.BARLINE_REPEAT_B:
						barlinexmls.add(new BarlineXml());
						barlinexmls.get(barlinexmls.size()-1).barlinetype=0;
						barlinexmls.get(barlinexmls.size()-1).endingtype=11;
						barlinexmls.get(barlinexmls.size()-1).leftOrright=true;
						indexs.add(measure_index_from0);
						
					break;
				}
				// The flag moves to 2 even when the switch adds nothing, so the first sign-1
				// measure always ends the search for a start.
				two_ending_Flag=2;//标志2，找尾遍
			}
			if(two_ending_Flag==2&&m.barlinesign==2){//尾遍：每个小节可能存在后反复，比如该小节为1，2所遍时，3是1所遍，4是2所遍，遇到3的时候后反复，要两个barline.
				barlinexmls.add(new BarlineXml());
				barlinexmls.get(barlinexmls.size()-1).barlinetype=2;
				barlinexmls.get(barlinexmls.size()-1).endingtype=12;
				barlinexmls.get(barlinexmls.size()-1).leftOrright=false;
				// index-1 targets the measure just before the second ending, which closes the
				// first ending when it comes directly before.
				indexs.add(measure_index_from0-1);
				barlinexmls.add(new BarlineXml());
				barlinexmls.get(barlinexmls.size()-1).barlinetype=0;
				barlinexmls.get(barlinexmls.size()-1).endingtype=21;
				barlinexmls.get(barlinexmls.size()-1).leftOrright=true;
				indexs.add(measure_index_from0);
				// From here on, sign-1 and sign-2 measures add no ending entries.
				two_ending_Flag=0;//初始化为0
				
			}
			
			// The last measure gets a type 3 barline if its barlinesign is 2, which also closes the
			// second ending (22), or 0 unless its own backward repeat (barline 2) already ends it.
			// Sign 1 adds none.
			if(iterator.nextIndex()==ms.size()){
				if(m.barlinesign==2){
					barlinexmls.add(new BarlineXml());
					barlinexmls.get(barlinexmls.size()-1).barlinetype=3;
					barlinexmls.get(barlinexmls.size()-1).endingtype=22;
					barlinexmls.get(barlinexmls.size()-1).leftOrright=false;
					indexs.add(measure_index_from0);
				}
				if(m.barlinesign==0&&m.barline!=2){
					barlinexmls.add(new BarlineXml());
					barlinexmls.get(barlinexmls.size()-1).barlinetype=3;
					barlinexmls.get(barlinexmls.size()-1).endingtype=0;
					barlinexmls.get(barlinexmls.size()-1).leftOrright=false;
					indexs.add(measure_index_from0);
				}
			}
		}
	}
	
	
	public void fetchAndtranslatePart(int beginstaff,int endstaff,Score score)
	{
		
		this.score = score;
		// measures refers to the score's own list, so later changes to that list show up in
		// writeParttoString.
		measures = this.score.measuremanager;
		
		
		
		scan_Measures_To_decide_barline(measures);//扫描所有小节以补充小节线的类型
		
		
		
		alter = this.score.alter;
		// mode is boolean, so exactly one of these two branches sets the text.
		if (this.score.mode == true)
			mode = "minor";
		if (this.score.mode == false)
			mode = "major";
		beats = this.score.beats;
		beat_type = this.score.beattype;
		clef = this.score.clef;
		tempo=this.score.tempo;
		this.beginstaff = beginstaff;
		this.endstaff = endstaff;
	}
	
	public void writeParttoString()
	{
		
		new MeasureXml();
		ListIterator<Measure> iterator = measures.listIterator();
		while (iterator.hasNext()){
			// A new iterator for each measure, so every measure scans indexs from the start.
			ListIterator<Integer> indexs_iterator = indexs.listIterator();
			Measure measure = iterator.next();
			int index = iterator.previousIndex();
			MeasureXml measurexml = new MeasureXml();
			measurexml.fetchAndtranslateMeasure(beginstaff, endstaff, measure,score);//把小节对象转换为measurexml
			// Durations must be settled before measurexml.divisions is read for the attributes
			// below.
			measurexml.scan_EveryNoteXml_and_putAllDurations();//扫描这个小节的所有NoteXml对象，确定duration
			// Example: with a pickup, index 0 is written as implicit number 0 and index 2 as
			// number 2. Without one, index 2 is written as number 3.
			if(score.isFirstMeasurePickUp==false){//第一小节不是弱起小节
				Part_String_Buffer.append("<measure number=\"" + (index + 1) + "\" width=\""+ measure.width_scoreview + "\">");
			}else{
				if(index==0){
				Part_String_Buffer.append("<measure implicit=\"yes\" number=\"" + (index) + "\" width=\""+ measure.width_scoreview + "\">");	
				}else{
				Part_String_Buffer.append("<measure number=\"" + (index) + "\" width=\""+ measure.width_scoreview + "\">");
				}
			}
	

			// 第一小节添加print和attributes
			if (index == 0)
			{
				// The print layout has fixed values and is written only on the first measure.
				Part_String_Buffer
						.append("<print page-number=\"1\"><system-layout><system-margins><left-margin>120</left-margin><right-margin>0</right-margin></system-margins><top-system-distance>230</top-system-distance></system-layout><measure-numbering>system</measure-numbering></print>");
				// divisions comes from the first measure's MeasureXml and is written once for the
				// whole part.
				Part_String_Buffer
						.append("<attributes><divisions>"
								+ String.valueOf(measurexml.divisions)
								+ "</divisions><key><fifths>"
								+ String.valueOf(alter)
								+ "</fifths><mode>"
								+ mode
								+ "</mode></key><time><beats>" + String.valueOf(beats)
								+ "</beats><beat-type>"
								+ String.valueOf(beat_type) + "</beat-type></time>");

				// Example: beginstaff 0 and endstaff 1 give 2, which writes staves 2 and clefs
				// numbered 1 and 2. A single staff writes unnumbered clef tags.
				int staves = (endstaff - beginstaff + 1);//多个staff时用staves
				if (staves != 1)
				{
					Part_String_Buffer.append("<staves>" + staves + "</staves>");
				}
				int n = 0;
				for (int staffindex = beginstaff; staffindex < endstaff + 1; staffindex++)
				{// 谱号
					n++;
					// beginstaff + n - 1 equals staffindex, and n is the 1-based staff number
					// within this part.
					byte scorestaff = clef[beginstaff + n - 1];
					// Clef values other than 1, 2 and 4 write no clef element.
					if (scorestaff == 1)
					{// 高音谱号
						if (staves == 1)
						{
							Part_String_Buffer.append("<clef>");
						}
						else
						{
							Part_String_Buffer.append("<clef number=\"" + n + "\">");
						}
						Part_String_Buffer
								.append("<sign>G</sign><line>2</line></clef>");
					}
					else if (scorestaff == 2)
					{// 低音谱号
						if (staves == 1)
						{
							Part_String_Buffer.append("<clef>");
						}
						else
						{
							Part_String_Buffer.append("<clef number=\"" + n + "\">");
						}
						Part_String_Buffer
								.append("<sign>F</sign><line>4</line></clef>");
					}
					else if (scorestaff == 4)
					{// 中音谱号
						if (staves == 1)
						{
							Part_String_Buffer.append("<clef>");
						}
						else
						{
							Part_String_Buffer.append("<clef number=\"" + n + "\">");
						}
						Part_String_Buffer
								.append("<sign>C</sign><line>3</line></clef>");
					}
				}
				Part_String_Buffer.append("</attributes>");
				
				// Tempo goes out as a sound element right after the attributes, on the first
				// measure only.
				Part_String_Buffer.append("<sound tempo=\""+ String.valueOf(tempo) + "\"/>");
			}
			
			// Every entry whose index matches is written, in list order, so one measure can get
			// several left barlines.
			while(indexs_iterator.hasNext()){//添加该小节左边的barline字符串
				int find = indexs_iterator.next();
				if(find==index){
					// previousIndex is the position of the value just read, which is the matching
					// position in barlinexmls.
					BarlineXml barlinexml = barlinexmls.get(indexs_iterator.previousIndex());
					if(barlinexml.leftOrright==true){
						Part_String_Buffer.append(barlinexml.writeBarlinetoString());
					}
				}
			}
			//在measure中添加字符串
			Part_String_Buffer.append(measurexml.writeMeasuretoString(beginstaff,endstaff,measure));
			// The first pass used up the iterator, so a fresh one is needed for the right-side
			// pass.
			indexs_iterator=indexs.listIterator();//重置 indexs指针
			while(indexs_iterator.hasNext()){//添加该小节右边的barline字符串
				int find = indexs_iterator.next();
				if(find==index){
					BarlineXml barlinexml = barlinexmls.get(indexs_iterator.previousIndex());
					if(barlinexml.leftOrright==false){
						Part_String_Buffer.append(barlinexml.writeBarlinetoString());
					}
				}
			}
			Part_String_Buffer.append("</measure>");
			// An XML comment separates each measure in the output.
			Part_String_Buffer.append("<!--=========================================================-->");
			

		}

	}

}
