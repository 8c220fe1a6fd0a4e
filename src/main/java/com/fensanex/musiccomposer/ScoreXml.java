/*
 * Turns a Score into a MusicXML 3.0 partwise document held in sb and saves it as a file.
 * writeScoretoString first splits the staves into parts and counts each part's staves. It then
 * appends the header, the identification, a part-list with bracket groups, and one body per part,
 * which PartXml builds over that part's staff range. The save methods write the accumulated text,
 * and the app-private one also records the title and save time in two preference files.
 * writeScoretoString appends to sb and the part lists without clearing them, so it runs once per
 * instance, before any save.
 */
package com.fensanex.musiccomposer;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class ScoreXml {

	Score score;

	StringBuilder sb;

	/**
	 * Staff count of each part, parallel to part_instrument; part p's staves start at the sum of
	 * the earlier counts.
	 */
	ArrayList<Byte> part_staves;

	/**
	 * Instrument of each part's first staff; its size becomes partCount.
	 */
	ArrayList<Byte> part_instrument;

	int partCount;

	PartXml partxml;
	
	/**
	 * Both preference files are keyed by saved file name: this one maps it to the title and the
	 * Time one to the save time. Settings.importExamples writes to them as well.
	 */
	public static final String SHAREDPREFERENCES_NAME = "xmlFiles";
	public static final String SHAREDPREFERENCES_TIME = (SHAREDPREFERENCES_NAME + "Time");

	public ScoreXml(Score score) {
		part_staves = new ArrayList<Byte>();
		this.score = score;
		sb = new StringBuilder();
		part_instrument = new ArrayList<Byte>();
	}

	/** Connect parts with staves and instruments */
	private void connect_Part_stavesAndinstruments() {
		// Both passes must find the same part starts, since part_staves is read by index alongside
		// part_instrument. Example: instruments [0,0,5] with clefs [1,2,1] give part_instrument
		// [0,5] and part_staves [2,1]. At least one staff is required, because instrument[0] is
		// read below, and clef must be at least as long as instrument.
		byte[] instrument = score.instrument;
		byte[] clef = score.clef;
		
//		需要知道几个part,每个part有几个五线谱
		
		byte initInstrument = -1;
		// Starting from -1 makes the first staff open a part, as long as no staff's instrument is
		// -1.
		byte initClef = -1;
//		如果这个五线谱的乐器类型不同,或乐器类型与谱号都相同，则称之为一个新part。
		for (int i = 0; i < instrument.length; i++) {
			byte get_instrument = instrument[i];
			byte get_clef = clef[i];
			// if instrument is not equal to init_Instrument , then we think it
			// is a new part
			// if the instruments of two staves are equal and the clefs are
			// equal too, we also think it is a new part
			// staves of one instrument with different clefs (e.g. bass clef
			// and treble clef) stay together in one part
			if (get_instrument != initInstrument) {
				part_instrument.add(get_instrument);
				initInstrument = get_instrument;
				initClef = get_clef;
			} else {
				if (get_clef == initClef) {
					part_instrument.add(get_instrument);
					initInstrument = get_instrument;
					initClef = get_clef;
				}
			}
		}

		partCount = part_instrument.size();

		// staffNum counts the staves of the running part and is appended when the next part
		// starts; at the last staff every branch appends the final count and breaks.
		byte staffNum = 0;
		initInstrument = instrument[0];
		initClef = clef[0];
		for (int i = 0; i < instrument.length; i++) {
			byte get_instrument = instrument[i];
			byte get_clef = clef[i];
			// for staves
			if (get_instrument == initInstrument) { // if the instruments ot two
				// staves are equal
				if (get_clef != initClef) { // if the clefs of two staves are
					// not equal
					staffNum++;
					if (i == instrument.length - 1) {
						part_staves.add(staffNum);
						break;
					}
				} else {// if the clefs of two staves are equal

					// Staff 0 always matches the initial values, so it only starts the count.
					if (i == 0) {
						staffNum++;// special situation; first staff

						if (i == instrument.length - 1) {
							part_staves.add(staffNum);
							break;
						}

					} else {
						// A repeated clef closes the previous part, as in the first pass, and
						// restarts the count at 1.
						part_staves.add(staffNum);
						staffNum = 1;

						initInstrument = get_instrument;
						initClef = get_clef;

						if (i == instrument.length - 1) {
							part_staves.add(staffNum);
							break;
						}

					}
				}
			} else {// if the instruments ot two staves are not equal
				part_staves.add(staffNum);
				staffNum = 1;

				initInstrument = get_instrument;
				initClef = get_clef;
				if (i == instrument.length - 1) {
					part_staves.add(staffNum);
					break;
				}
			}

		}

	}

	// whether the parts are in group

	// 0 : no symbol
	// 1 : bracket :start
	// 2 : nothing
	// 3 : bracket :stop

	private int[] calculate_PartGroup(ArrayList<Byte> part_instrument) {
		// Parts whose instrument has Instrument.Clef value 3 never join a bracket, and they split
		// runs. A run of two or more other parts gets 1 first, 2 inside and 3 last, and a lone
		// part gets 0. Example: Clef values [1,1,3,1,1] give [1,3,0,1,3].
		int[] isInGroup = new int[partCount];
		if (part_instrument.size() == 1) {
			isInGroup[0] = 0;
		} else {
			byte instrument = part_instrument.get(0);
			if (Instrument.Clef[instrument] == 3) {
				isInGroup[0] = 0;
			} else {
				byte next_instr = part_instrument.get(1);
				if (Instrument.Clef[next_instr] == 3) {
					isInGroup[0] = 0;
				} else {
					isInGroup[0] = 1;
				}
			}
		}

		for (int p = 1; p < part_instrument.size() - 1; p++) {
			byte instrument = part_instrument.get(p);
			if (Instrument.Clef[instrument] == 3) {
				isInGroup[p] = 0;
			} else {
				byte last_instr = part_instrument.get(p - 1);
				byte next_instr = part_instrument.get(p + 1);
				if (Instrument.Clef[last_instr] == 3) {
					if (Instrument.Clef[next_instr] == 3) {
						isInGroup[p] = 0;
					} else {
						isInGroup[p] = 1;
					}
				} else {
					if (Instrument.Clef[next_instr] == 3) {
						isInGroup[p] = 3;
					} else {
						isInGroup[p] = 2;
					}
				}
			}

		}

		if (partCount > 1) {
			byte instrument = part_instrument.get(part_instrument.size() - 1);
			if (Instrument.Clef[instrument] == 3) {
				isInGroup[isInGroup.length - 1] = 0;
			} else {
				byte last_instr = part_instrument
						.get(part_instrument.size() - 2);
				if (Instrument.Clef[last_instr] == 3) {
					isInGroup[isInGroup.length - 1] = 0;
				} else {
					isInGroup[isInGroup.length - 1] = 3;
				}
			}
		}

		return isInGroup;

	}

	/** Write ScorePart of Part To String */
	private StringBuilder writeScore_ParttoString(int part) {
		StringBuilder spSB = new StringBuilder();
		spSB.append("<score-part id=\"P" + (part + 1) + "\">");
		spSB.append("<part-name>"
				+ Instrument.Name[part_instrument.get(part)] + "</part-name>");
		spSB.append("<score-instrument id=\"P" + (part + 1) + "-I3\">");

		spSB.append("<instrument-name>"
				+ Instrument.Name[part_instrument.get(part)]
				+ "</instrument-name>");
		spSB.append("</score-instrument>");
		spSB.append("<midi-instrument id=\"P" + (part + 1) + "-I3\">");
		// Channel 10 is skipped: part indices 0 to 8 use channels 1 to 9, and index 9 uses 11.
		if (part <= 8) {
			spSB.append("<midi-channel>" + (part + 1) + "</midi-channel>");
		} else {
			spSB.append("<midi-channel>" + (part + 1 + 1) + "</midi-channel>");
		}
		// MusicXML counts midi-program from 1, while instrument indices start at 0.
		spSB.append("<midi-program>" + (part_instrument.get(part) + 1)
				+ "</midi-program>");
		spSB.append("<volume>80</volume>");
		spSB.append("<pan>0</pan>");
		spSB.append("</midi-instrument>");
		spSB.append("</score-part>");
		return spSB;
	}

	/**
	 * An empty title, composer or rights drops its element, and non-empty values are escaped so
	 * characters like < or & don't break the markup. identification is always written, since it
	 * carries the software name.
	 */
	private StringBuilder writeTitle_etc() {
		StringBuilder t = new StringBuilder();
		if (!score.title.equals("")) {
			String scoreTitle = escape(score.title);
			t.append("<movement-title>" + scoreTitle + "</movement-title>");
		}
		t.append("<identification>");
		if (!score.composer.equals("")) {
			String scoreComposer = escape(score.composer);
			t.append("<creator type=\"composer\">" + scoreComposer
					+ "</creator>");
		}
		if (!score.rights.equals("")) {
			String scoreRights = escape(score.rights);
			t.append("<rights>" + scoreRights + "</rights>");
		}
		t.append("<encoding>");
		t.append("<software>"+score.editactivity.getResources().getString(R.string.app_name)+"</software>");
		t.append("</encoding>");
		t.append("</identification>");
		return t;
	}

	/** Write Score To String */
	public void writeScoretoString() {
		connect_Part_stavesAndinstruments();

		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<!DOCTYPE score-partwise PUBLIC "
				+ "\"-//Recordare//DTD MusicXML 3.0 Partwise//EN\" "
				+ "\"http://www.musicxml.org/dtds/partwise.dtd\">");
		sb.append("<score-partwise version=\"3.0\">");
		sb.append(writeTitle_etc());

		// groupNum advances after each stop so brackets get distinct numbers; codes [1,3,0,1,3]
		// put P1 and P2 in group 1 and P4 and P5 in group 2.
		int[] atGroups = calculate_PartGroup(part_instrument);
		int groupNum = 1;
		sb.append("<part-list>");
		for (int p = 0; p < partCount; p++) {
			int atGroup = atGroups[p];
			if (atGroup == 1) {
				sb.append("<part-group number=\"" + (groupNum) + "\" "
						+ "type=\"start\">");
				sb.append("<group-symbol default-x=\"-6\">bracket</group-symbol>");
				sb.append("<group-barline>no</group-barline>");
				sb.append("</part-group>");
			}
			String partString = writeScore_ParttoString(p).toString();
			sb.append(partString);

			if (atGroup == 3) {
				sb.append("<part-group number=\"" + groupNum + "\"" + " "
						+ "type=\"stop\"/>");
				groupNum++;
			}
		}
		sb.append("</part-list>");
		sb.append("<!--=========================================================-->");
		for (int p = 0; p < partCount; p++) {
			sb.append("<part id=\"P" + (p + 1) + "\">");
			// Staff ranges are inclusive; with part_staves [2,1], part 0 covers staves 0 to 1 and
			// part 1 covers staff 2.
			int beginstaff=0;
			for(int c=0;c<p;c++){
				beginstaff+=part_staves.get(c);
			}
			int endstaff=part_staves.get(p)+beginstaff-1;
			partxml=new PartXml();
			partxml.fetchAndtranslatePart(beginstaff,endstaff,score);
			partxml.writeParttoString();
			String partString=partxml.Part_String_Buffer.toString();
			sb.append(partString);
			sb.append("</part>");
			sb.append("<!--=========================================================-->");
		}
		sb.append("</score-partwise>");
	}

	/**
	 * Pretty-prints one-line XML: it drops the declaration that deleteXmlInfo matches, breaks the
	 * text at every '><', and tab-indents each line by depth. tab starts at -1 so the root sits at
	 * depth 0. For example, "<a><b>x</b></a>" becomes "<a>", then a tab plus "<b>x</b>", then
	 * "</a>".
	 */
	public static String formatXmlString(String xmlString) {
		xmlString = deleteXmlInfo(xmlString);
		xmlString = xmlString.replace("><", ">\n<");
		String[] temps = xmlString.split("\n");
		String temp = "";
		int tab = -1;
		for (int i = 0; i < temps.length; i++) {
			String s = temps[i];
			// A line with neither '/' nor '!' counts as an opening tag and deepens every line
			// after it.
			boolean isEnd = !s.contains("/") && !s.contains("!");
			if (isEnd) {
				tab++;
				for (int x = 0; x < tab; x++) {
					temp += '\t';
				}
				temp += s + "\n";
			} else {
				// A line with '/' that isn't a closing tag, such as <b>x</b> or a self-closing
				// tag, is a leaf placed one level deeper, and the depth is left unchanged.
				if (s.contains("/") && s.charAt(1) != '/') {
					tab++;
					for (int x = 0; x < tab; x++) {
						temp += '\t';
					}
					temp += s + "\n";
					tab--;
				} else {
					if (s.charAt(1) == '/') {
						for (int x = 0; x < tab; x++) {
							temp += '\t';
						}
						temp += s + "\n";
						tab--;
					} else {
						// Lines with '!' and no '/', such as the separator comments, are indented
						// like leaves.
						if (s.contains("!")) {
							tab++;
							for (int x = 0; x < tab; x++) {
								temp += '\t';
							}
							temp += s + "\n";
							tab--;
						}
					}
				}
			}
		}
		return temp;
	}

	/**
	 * Matches this declaration text literally; a declaration written any other way passes through
	 * unchanged.
	 */
	public static String deleteXmlInfo(String xmlString) {
		return xmlString
				.replace(
						"<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>",
						"");

	}

	/**
	 * '&' must be replaced first, or the '&' of entities added afterwards would be escaped again
	 * into "&amp;lt;".
	 */
	private String escape(String need) {
		 need=need.replace("&", "&amp;"); 
         need=need.replace("<", "&lt;"); 
         need=need.replace(">", "&gt;");
         need=need.replace("'", "&apos;");
         need=need.replace("\"", "&quot;");
         return need;
	}

	public void changeScoreXmlString_to_XmlDoc_MobilePhone() {
		byte[] bytes=deleteXmlInfo(sb.toString()).getBytes();
		String fileFullName;
		// The first save names the file after the current time in milliseconds and stores that
		// name on the score, so later saves of that score overwrite the same file.
		if(score.fileFullName==null){
			fileFullName=String.valueOf(System.currentTimeMillis())+".xml";
			score.fileFullName=fileFullName;
		}else{
			fileFullName=score.fileFullName;
		}
		FileOutputStream fop;
		// Write failures are logged, and the title and time entries below are then not
		// recorded.
		try {
			fop = score.editactivity.openFileOutput(fileFullName,  Context.MODE_PRIVATE);
			try {
				fop.write(bytes);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} finally {
				try {
					fop.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		// Keys are file names, so a re-save replaces the title and time entries rather than adding
		// new ones.
		SharedPreferences sp = score.editactivity.getSharedPreferences(SHAREDPREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sp.edit();
		String fileTitle;
		if (score.title.equals("")) {
			fileTitle = "Untitled";
		} else {
			fileTitle = score.title;
		}
		spEditor.putString(fileFullName, fileTitle);
		spEditor.commit();
		
		
        Calendar calendar= Calendar.getInstance();
        
        String day=String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String month=String.valueOf(calendar.get(Calendar.MONTH)+1);
        String year=String.valueOf(calendar.get(Calendar.YEAR));
        
        String hour24=String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minute=String.valueOf(calendar.get(Calendar.MINUTE));
        String second=String.valueOf(calendar.get(Calendar.SECOND));
		
		SharedPreferences time = score.editactivity.getSharedPreferences(SHAREDPREFERENCES_TIME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor timeEditor = time.edit();
		// Fields are not zero-padded and a trailing space remains. Month is Calendar.MONTH + 1
		// because that field counts from 0, and minute 7 with second 3 ends as ":7:3 ".
		String fileTime=year+"-"+month+"-"+day+" "+hour24+":"+minute+":"+second+" ";
		timeEditor.putString(fileFullName, fileTime);
		timeEditor.commit();
	}

    // save score directly to the given file path
    public boolean changeScoreXmlString_to_XmlDoc_SDcard(String filePath) {
          // Writes the same bytes to any given path. It records no title or time entry and leaves
          // score.fileFullName unchanged. Returns false when the file can't be written.
          byte[] bytes=deleteXmlInfo(sb.toString()).getBytes();
          FileOutputStream fop;
          try {
                // Creates or truncates the file; a path that can't be opened throws
                // FileNotFoundException, and the method returns false.
                fop = new FileOutputStream(filePath);
                try {
                      fop.write(bytes);
                } catch (IOException e) {
                      e.printStackTrace();
                      return false;
                } finally {
                      try {
                            fop.close();
                      } catch (IOException e) {
                            e.printStackTrace();
                      }
                }
          } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
          }
          return true;
   }
	
	
}
