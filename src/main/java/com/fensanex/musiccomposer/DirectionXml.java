/*
 * Turns one dynamics mark or one end of a crescendo or diminuendo wedge into a MusicXML-style
 * direction element and returns it as a string. A fetchAndtranslateDirection overload first copies
 * the mark's kind, staff and scoreview position into fields. calculate_offset_Or_relative_x then
 * uses staff and default_x to find the nearest note in the measure's busier voice, and turns the
 * position into either a pixel relative-x or an offset in divisions. writeDirectiontoString then
 * serializes the fields, so all three calls share state and must run in that order.
 */
package com.fensanex.musiccomposer;

import android.util.Xml;

import java.io.StringWriter;
import java.util.LinkedList;
import java.util.ListIterator;

import org.xmlpull.v1.XmlSerializer;

//用来写  p pp等强弱记号，以及crescendo diminuendo 记号 的 direction信息
//对于crescendo和diminuendo，共占用两个direction，第一个direction为start，第2个direction为stop
public class DirectionXml {
	//区分 p F 音符在第多少行(staff)
	int staff;
	//界面对象：wedge type=1代表crescendo， type=2代表diminuendo
	byte type_wedgeandshift;
	//界面对象：powersign 1~8 依次对应 mf f ff fff mp p pp ppp，0 表示没有强弱记号
	byte type_powersign;
	//第一个或是最后一个标记
	String F_or_S;
	//是否将要写staff
	boolean iswrite_staff;
	//书写强弱记号 及crescendo diminuendo 占比重点， 将要写在staff上
	int staff_writing;
	/**
	 * Index in target_linkedlist of the note the mark is measured from, set by
	 * calculate_offset_Or_relative_x.
	 */
	int targetNote=0; 
	LinkedList<BaseNote> target_linkedlist=null;
	/**
	 * Scoreview coordinates of the mark, copied by fetchAndtranslateDirection; default_y is
	 * written out unchanged as default-y.
	 */
	float default_x;
	float default_y;
	
	/**
	 * Holds a pixel distance when written as the relative-x attribute, or a count of divisions
	 * when written as an offset element.
	 */
	int offsetOrrelative_x;
	//true=offset    false=relative-x
	boolean is_offsetOrrelative_x;
	/**
	 * Every tag goes into this writer, and writeDirectiontoString returns the writer's whole text.
	 */
	XmlSerializer ser = Xml.newSerializer();
	StringWriter writer = new StringWriter();
	
	/**
	 * Returns the index of the element whose x_scoreview is nearest default_x, skipping Note and
	 * OrnNote objects with chordcount -1. The scan stops at the first element farther away than the best
	 * so far, so it expects x to grow along the list. Returns 0 when no element lies within
	 * width_scoreview of default_x.
	 */
	private int target_Note(LinkedList<BaseNote> target_linkedlist, float width_scoreview )
	{
		ListIterator<BaseNote> iterator = target_linkedlist.listIterator();
		float temp1 = default_x;
		float temp2 = width_scoreview;
		int result = 0;
		boolean flag=true;
		while(flag&&iterator.hasNext())
		{
			BaseNote content = iterator.next();
			if(content.getClass().equals(Note.class))//content instanceof Note
			{
				Note copy_content = (Note) content; 
				// Chord entries with chordcount -1 are skipped without changing flag or the best
				// index.
				if(copy_content.chordcount==-1) continue;
			}
			else if(content.getClass().equals(OrnNote.class))
			{
				if(((OrnNote) content).chordcount==-1) continue;
			}
			float result2 = Math.abs(content.x_scoreview - temp1);
			// With <=, an element as close as the best so far replaces it, so ties go to the later
			// element.
			if(result2<=temp2)
			{
				temp2 = result2;
				// Right after next(), previousIndex() is the index of content.
				result = iterator.previousIndex();
				flag=true;
			}
			else{flag=false;}
		}
		return result;
	}
	
	
	
	//确定目标音符，并计算 offset 或 relative-x
	public void calculate_offset_Or_relative_x(Measure measure ,MeasureXml measurexml)
	{
			//确定要操作的是第一声部还是第二声部
			if(measure.sv[staff*2].size()>=measure.sv[staff*2+1].size())
                {target_linkedlist =measure.sv[staff*2];}
			else {target_linkedlist =measure.sv[staff*2+1];}
			// Of the staff's two voice lists, staff*2 and staff*2+1, the longer one was chosen,
			// and equal sizes pick the first.
			targetNote = target_Note(target_linkedlist,measure.width_scoreview);
			BaseNote tgtBN =  target_linkedlist.get(targetNote);
			BaseNote tgtBN_next = null;
         
			// The next element is the first one after the target that is not a Note or OrnNote
			// with chordcount -1; it stays null when the target is last or every later element is
			// skipped.
			if(target_linkedlist.get(targetNote).equals(target_linkedlist.getLast())) {tgtBN_next=null;}
			else {
                for(int i=targetNote+1; i<target_linkedlist.size() ;i++)
            	{
            		if(target_linkedlist.get(i).getClass().equals(Note.class))//instanceof Note
            		{
            			if(((Note)target_linkedlist.get(i)).chordcount==-1) continue;
            			else {
            				tgtBN_next = target_linkedlist.get(i);
            				break;
            			}
            		}
            		else if(target_linkedlist.get(i).getClass().equals(OrnNote.class))
            		{
            			if(((OrnNote)target_linkedlist.get(i)).chordcount==-1) continue;
            			else {
            				tgtBN_next = target_linkedlist.get(i);
            				break;
            			}
            		}
            		else {
    					tgtBN_next = target_linkedlist.get(i);
    					break;
            		}
            	}
                }
            

			BaseNote tgtBN_last;
			// The previous element is simply the one at targetNote-1, with no chordcount check,
			// and is null when the target is the first element.
			if(target_linkedlist.get(targetNote).equals(target_linkedlist.get(0))) {tgtBN_last=null;}
		    else {tgtBN_last = target_linkedlist.get(targetNote-1);}
		    
		    // Left of the first element the result stays in pixels: default_x 80 with the first x
		    // at 100 gives relative-x -20.
		    if(default_x<target_linkedlist.get(0).x_scoreview)
			{
				offsetOrrelative_x =(int) (default_x - target_linkedlist.get(0).x_scoreview);
				is_offsetOrrelative_x=false;
			}
		    else{
			if(default_x<tgtBN.x_scoreview)
			{
				// Interpolates toward the previous note: previous x 60 at startbeat 0 and target x
				// 100 at startbeat 1, with default_x 80, give -20/40*1 = -0.5, which becomes -1
				// with 2 divisions.
				float offset_decimal = (default_x - tgtBN.x_scoreview) / (tgtBN.x_scoreview - tgtBN_last.x_scoreview) * (tgtBN.startbeat - tgtBN_last.startbeat);
				offsetOrrelative_x = Math.round(measurexml.divisions * offset_decimal);
				is_offsetOrrelative_x=true;
			}
		    else if(default_x>tgtBN.x_scoreview&&tgtBN_next!=null)
		    {
				// Interpolates toward the next note: target x 100 at startbeat 1 and next x 140 at
				// startbeat 1.5, with default_x 120, give 20/40*0.5 = 0.25, which becomes 1 with 4
				// divisions.
				float offset_decimal = (default_x - tgtBN.x_scoreview) / (tgtBN_next.x_scoreview - tgtBN.x_scoreview) * (tgtBN_next.startbeat - tgtBN.startbeat);
				offsetOrrelative_x = Math.round(measurexml.divisions * offset_decimal);
				is_offsetOrrelative_x=true;
            }
		    else if(default_x>tgtBN.x_scoreview&&tgtBN_next==null)
		    {
				// After the last note, the gap to the measure's width_scoreview stands for the
				// target's own beat length.
				float offset_decimal = (default_x - tgtBN.x_scoreview) / (measure.width_scoreview - tgtBN.x_scoreview) * tgtBN.beat;
				offsetOrrelative_x = Math.round(measurexml.divisions * offset_decimal);
				is_offsetOrrelative_x=true;
            }
		}
	}
	
	/**
	 * Opens dynamics and leaves it open; the caller adds the sign's child and closes it. In offset
	 * mode no relative-x is written here, because the offset element follows direction-type
	 * instead.
	 */
	private void fragment_PowerSign() throws Exception {
		ser.startTag("", "dynamics");
		ser.attribute("", "default-y", String.valueOf(default_y));
		if(!is_offsetOrrelative_x)
		{
		    ser.attribute("", "relative-x", String.valueOf(offsetOrrelative_x));
		}
        ser.attribute("", "halign", "left");
	}
	/**
	 * "F" takes the wedge's start x and "S" its stop x; any other string leaves default_x and
	 * default_y unchanged. type_powersign is never touched here.
	 */
	public void fetchAndtranslateDirection(Wedge wedge, String real_F_or_S)
	{
		if(real_F_or_S.equals("F")) {
			default_x=wedge.x_start_scoreview;
			default_y=wedge.y_scoreview; 
		}
		if(real_F_or_S.equals("S")) {
			default_x=wedge.x_stop_scoreview;
			default_y=wedge.y_scoreview;
		}
		//界面对象：wedge type=1代表crescendo， type=2代表diminuendo
		type_wedgeandshift = wedge.type;	
		F_or_S=real_F_or_S;
   		staff = wedge.staff;
   		// For instruments whose Clef entry is 3, a staff element is written with staff_writing
   		// taken from score.clef[staff]; clef values other than 1 and 2 leave staff_writing as it
   		// was.
   		if(Instrument.Clef[wedge.score.instrument[staff]]==3)
   		{
   			iswrite_staff=true;
   			byte temp = wedge.score.clef[staff]; 
   		    if(temp==1) staff_writing=1;
   		    if(temp==2) staff_writing=2;
   		}
   		else {
   			iswrite_staff=false;
   			staff_writing=1;
   		}
	}    

   

	/**
	 * Uses the same staff rule as the wedge overload and leaves type_wedgeandshift untouched.
	 */
	public void fetchAndtranslateDirection(Measure.PowerSign powersign)
   //fetch powersign signtype and x y ; fetch its belonging staff
	{ type_powersign=powersign.signtype;
	    staff= powersign.staff;
   		if(Instrument.Clef[powersign.measure.score.instrument[staff]]==3)
   		{
   			iswrite_staff=true;
   			byte temp = powersign.measure.score.clef[staff]; 
   		    if(temp==1) staff_writing=1;
   		    if(temp==2) staff_writing=2;
   		}
   		else {
   			iswrite_staff=false;
   			staff_writing=1;
   		}
	    default_x= powersign.x_scoreview;
	    default_y= powersign.y_scoreview;
	}   
	
	 public String writeDirectiontoString()
	 {
		try
		{
		    ser.setOutput(writer);
		    ser.startDocument("UTF-8", true);
		    ser.startTag("", "direction");
		    ser.startTag("", "direction-type");
		    // Each nonzero code writes an empty element named after the sign, inside the dynamics
		    // element that fragment_PowerSign opens.
		    switch(type_powersign)
		    {
		       case 0:break;
		       case 1:
		    	 fragment_PowerSign();  
 			     ser.startTag("", "mf");
 			     ser.endTag("", "mf");
		       	 break;
		       case 2:
		       	 fragment_PowerSign();  
		    	 ser.startTag("", "f");
		         ser.endTag("", "f");
		       	 break;
		       case 3:
		    	 fragment_PowerSign();  
		    	 ser.startTag("", "ff");
		         ser.endTag("", "ff");
		       	 break;
		       case 4:
		       	 fragment_PowerSign();  
		       	 ser.startTag("", "fff");
		       	 ser.endTag("", "fff");
		       	 break;
		       case 5:
		    	 fragment_PowerSign();  
		    	 ser.startTag("", "mp");
			     ser.endTag("", "mp");
		    	 break;
		       case 6:
			     fragment_PowerSign();  
		       	 ser.startTag("", "p");
			     ser.endTag("", "p");
		       	 break;
		       case 7:
		    	 fragment_PowerSign();  
		    	 ser.startTag("", "pp");
		    	 ser.endTag("", "pp");
			   	 break;
		       case 8:
		    	 fragment_PowerSign();  
				 ser.startTag("", "ppp");
				 ser.endTag("", "ppp");
				 break;
		    }
		    if(type_powersign!=0){ser.endTag("", "dynamics");}
		    //在此处写wedge
		    
		    
		    switch(type_wedgeandshift)
		    {
		      case 0:break;
		      case 1:
		    	  if(F_or_S.equals("F"))
		    	  {
		            ser.startTag("", "wedge");
	        	    ser.attribute("", "default-y", String.valueOf(default_y));
	        	    if(!is_offsetOrrelative_x)
	        		{
	        		    ser.attribute("", "relative-x", String.valueOf(offsetOrrelative_x));
	        		}
	        	    ser.attribute("", "spread", "0" );
	        	    ser.attribute("", "type", "crescendo");
		    	    ser.endTag("", "wedge");
		      	  }
		    	  if(F_or_S.equals("S"))
		    	  {
		    		ser.startTag("", "wedge");
		    		if(!is_offsetOrrelative_x)
	        		{
	        		   ser.attribute("", "relative-x", String.valueOf(offsetOrrelative_x));
	        		}
		    		ser.attribute("", "spread", String.valueOf(Wedge.Wedge_Spread_Scoreview) );
		    	    ser.attribute("", "type", "stop");
			        ser.endTag("", "wedge");
		    	  }
		    	  break;
		      case 2:
		    	  if(F_or_S.equals("F"))
		    	  {
		    		ser.startTag("", "wedge");
                    ser.attribute("", "default-y", String.valueOf(default_y));
                    if(!is_offsetOrrelative_x)
            		{
            		    ser.attribute("", "relative-x", String.valueOf(offsetOrrelative_x));
            		}
                    ser.attribute("", "spread", String.valueOf(Wedge.Wedge_Spread_Scoreview) );
                    ser.attribute("", "type", "diminuendo");
                    ser.endTag("", "wedge");
		    	  }
		    	  if(F_or_S.equals("S"))
		    	  {
		    		ser.startTag("", "wedge");
		    		if(!is_offsetOrrelative_x)
            		{
            		    ser.attribute("", "relative-x", String.valueOf(offsetOrrelative_x));
            		}
		    		ser.attribute("", "spread", "0" );
		    	    ser.attribute("", "type", "stop");
			        ser.endTag("", "wedge");
		    	  }
		    	  break;
		    }
		    ser.endTag("", "direction-type");
		    
		    // In offset mode the divisions count is written here, in place of the relative-x
		    // attributes skipped above.
		    if(is_offsetOrrelative_x)
    		{
    		    ser.startTag("", "offset");
    		    ser.text(String.valueOf(offsetOrrelative_x));
                ser.endTag("", "offset");
    		}
		    if(iswrite_staff)
		    {
		    	ser.startTag("", "staff");
		    	ser.text(String.valueOf(staff_writing));
		        ser.endTag("", "staff");
		    }
		    
		    // Each dynamics code also writes a sound element with its own fixed dynamics value;
		    // code 0 writes none.
		    switch(type_powersign)
		    {
		       case 0:break;
		       case 1:
		    	 ser.startTag("", "sound");
		    	 ser.attribute("", "dynamics","83");
		    	 ser.endTag("", "sound"); 
		    	 break;
		       case 2:
		    	 ser.startTag("", "sound");
		    	 ser.attribute("", "dynamics","98");
		    	 ser.endTag("", "sound");
		    	 break;
		       case 3:
		    	 ser.startTag("", "sound"); 
			     ser.attribute("", "dynamics","112");
			     ser.endTag("", "sound");
			     break;
		       case 4:
		    	 ser.startTag("", "sound"); 
		    	 ser.attribute("", "dynamics","127");
		    	 ser.endTag("", "sound");
		    	 break;
		       case 5:
			     ser.startTag("", "sound");
			     ser.attribute("", "dynamics","69");
			     ser.endTag("", "sound");
			     break;
		       case 6:
		    	 ser.startTag("", "sound");
		    	 ser.attribute("", "dynamics","54");
		    	 ser.endTag("", "sound");
				 break;
		       case 7:
		    	 ser.startTag("", "sound");
		    	 ser.attribute("", "dynamics","40");
		    	 ser.endTag("", "sound");
			   	 break;
		       case 8:
			   	 ser.startTag("", "sound");
		    	 ser.attribute("", "dynamics","26");
		    	 ser.endTag("", "sound");
				 break;
		    }
		    
		    
		    ser.endTag("", "direction");
		    ser.endDocument();
		} catch (Exception e) {
			// Serializer errors are rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
		return writer.toString() ;
		
	}
	
}
