/*
 * Serializes one barline into a standalone XML string in MusicXML form, including the XML
 * declaration. leftOrright picks the location, with true giving left. barlinetype 1 writes
 * heavy-light with a forward repeat, 2 writes light-heavy with a backward repeat, 3 writes
 * light-heavy alone, and 0 writes no style. An endingtype code's tens digit is the ending number
 * and its ones digit is 1 for start or 2 for stop; for example, 21 opens ending 2.
 */
package com.fensanex.musiccomposer;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class BarlineXml {
	public static final byte ENDINGTYPE_1_START = 11;
	public static final byte ENDINGTYPE_1_END = 12;
	public static final byte ENDINGTYPE_2_START = 21;
	public static final byte ENDINGTYPE_2_END = 22;
	
	
	boolean leftOrright;
	byte barlinetype;
	byte endingtype;
	
	public String writeBarlinetoString(){
		
		XmlSerializer ser = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			ser.setOutput(writer);
			// The second argument writes standalone yes in the declaration.
			ser.startDocument("UTF-8", true);
			
			ser.startTag("", "barline");
			
			if(leftOrright){
				ser.attribute("", "location", "left");
			}
			else{
				ser.attribute("", "location", "right");
			}
			
			if(barlinetype != 0){
				ser.startTag("", "bar-style");
				switch(barlinetype){
				case 0:
				default:
					break;
				case 1:
					ser.text("heavy-light");
					break;
				case 2:
					ser.text("light-heavy");
					break;
				case 3:
					ser.text("light-heavy");
					break;
				}
				ser.endTag("", "bar-style");
			}
			
			// An endingtype that matches no constant still writes an empty ending element.
			if(endingtype != 0){
				ser.startTag("", "ending");
				switch(endingtype){
				case ENDINGTYPE_1_START:
					ser.attribute("", "default-y", String.valueOf(20.0f));
					ser.attribute("", "end-length", String.valueOf(10.0f));
					ser.attribute("", "number", "1");
					ser.attribute("", "type", "start");
					break;
				case ENDINGTYPE_1_END:
					ser.attribute("", "number", "1");
					ser.attribute("", "type", "stop");
					break;
				case ENDINGTYPE_2_START:
					ser.attribute("", "default-y", String.valueOf(20.0f));
					ser.attribute("", "end-length", String.valueOf(10.0f));
					ser.attribute("", "number", "2");
					ser.attribute("", "type", "start");
					break;
				case ENDINGTYPE_2_END:
					ser.attribute("", "number", "2");
					ser.attribute("", "type", "stop");
					break;
				default:
					break;
				}
				ser.endTag("", "ending");
			}
			
			// Only types 1 and 2 get a repeat element, so type 3 draws the same light-heavy style
			// without repeating.
			if((barlinetype == 1)|(barlinetype == 2)){
				ser.startTag("", "repeat");
				switch(barlinetype){
				case 0:
				case 3:
				default:
					break;
				case 1:
					ser.attribute("", "direction", "forward");
					break;
				case 2:
					ser.attribute("", "direction", "backward");
					break;
				}
				ser.endTag("", "repeat");
			}
			
			ser.endTag("", "barline");
			
			ser.endDocument();
			return writer.toString();
			
		} catch (Exception e) {
			// Serializer failures are rethrown unchecked, so callers need not declare exceptions.
			throw new RuntimeException(e);  
		}
	}
}
