package com.fensanex.musiccomposer;

import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.LinkedList;

public class Score implements GestureDetector.OnGestureListener
{

	int h,w; //size of the view
	EditActivity editactivity;
	byte write_state=0,edit_state=0; //edit_state 1: touched below touchline_y, 2: editing on the staff
	boolean hasnote=false;
	boolean isneedtracknote=true;
	
	GestureDetector gd;
	int pitchtemp; //staff position under the finger, in half line spacings from the top line
	boolean isnote_down,isaddone_down,isorn_down,ispower_down; //which tool button is pressed
	byte addone_selected,power_selected;
	boolean isfull,isdifferentfromchordbase,isalignnote,isalignpower; 

	int track;
	int staffcount;

	ArrayList<Measure> measuremanager;

	
	//scoreview
	float active_firstmeasure_offset;
	float blankbtwline_scoreview, halfblankbtwline_scoreview;
	float[] standardline_y_scoreview;
	float offset_y_SV,offset_y_range_SV;

	//wedge
	LinkedList<Wedge>[] wedgemanager;
	Measure.PowerSign trackedpower;
	Wedge trackedwedge;
	Measure measurelocked;
	
	//onestaff
	float blankbtwline_onestaff, halfblankbtwline_onestaff;
	float standardline_y_onestaff,middleline_y_onestaff;
	float touchline_y;
	float hidebtn_y;

	Measure editingmeasure;
	Measure measuretobeEnd;
	BackUpItem bui;

	MotionEvent event_temp;
	float last_x,last_y;
	boolean ischangingnote,iscanaddwedgelocate,iscanaddwedgetrack;
	boolean isaiming;
	Measure selected_start,selected_stop; float aimstartx;
	boolean isScrollingWhenSelecting;
	boolean isplaying;
	
	byte state_view; //1: editing view, 2: score view
	
	/**
	 * Blue when both wedge checks pass, red otherwise. The anchor line is at the selection start,
	 * and the rectangle spans from it to the finger.
	 */
	void drawAimWedge(Canvas canvas)
	{
		if(iscanaddwedgelocate && iscanaddwedgetrack)
		{
			canvas.drawLine(aimstartx+selected_start.offsetonestaff, 0, aimstartx+selected_start.offsetonestaff, h, ImageUtils.aimpaintblueborderselected);
			canvas.drawRect(Math.min(aimstartx+selected_start.offsetonestaff,last_x),0,Math.max(aimstartx+selected_start.offsetonestaff,last_x),h, ImageUtils.aimpaintblueborderselectedfill);
		}
		else
		{
			canvas.drawLine(aimstartx+selected_start.offsetonestaff, 0, aimstartx+selected_start.offsetonestaff, h, ImageUtils.aimpaintredborderselected);
			canvas.drawRect(Math.min(aimstartx+selected_start.offsetonestaff,last_x),0,Math.max(aimstartx+selected_start.offsetonestaff,last_x),h, ImageUtils.aimpaintredborderselectedfill);
		}
	}
	void drawAimSlur(Canvas canvas)
	{
		canvas.drawLine(aimstartx+selected_start.offsetonestaff, 0, aimstartx+selected_start.offsetonestaff, h, ImageUtils.aimpaintblueborderselected);
		canvas.drawLine(last_x, 0, last_x, h, ImageUtils.aimpaintblueborderselected);
		canvas.drawRect(Math.min(aimstartx+selected_start.offsetonestaff,last_x),0,Math.max(aimstartx+selected_start.offsetonestaff,last_x),h, ImageUtils.aimpaintblueborderselectedfill);
	}
	void drawWedgeOnestaff(Canvas canvas)
	{
		// Wedges are stored per pair of tracks, so tracks 2k and 2k+1 share one list.
		for(Wedge wedge:wedgemanager[track>>1])
		{
			wedge.drawOnestaff(canvas);
		}
	}
	
	void drawLineOneStaff(Canvas canvas)
	{
		float startx=0;
		// A negative offset means the first measure starts right of the left edge, so the lines
		// start there.
		if(active_firstmeasure_offset<0)
			startx=-active_firstmeasure_offset;
		// Five lines with the middle one at h/2, matching standardline_y_onestaff as the top line.
		canvas.drawLine(startx, h/2f, w, h/2f, ImageUtils.linepaint);
		canvas.drawLine(startx, h/2f+blankbtwline_onestaff, w, h/2f+blankbtwline_onestaff, ImageUtils.linepaint);
		canvas.drawLine(startx, h/2f+blankbtwline_onestaff*2, w, h/2f+blankbtwline_onestaff*2, ImageUtils.linepaint);
		canvas.drawLine(startx, h/2f-blankbtwline_onestaff, w, h/2f-blankbtwline_onestaff, ImageUtils.linepaint);
		canvas.drawLine(startx, h/2f-2*blankbtwline_onestaff, w, h/2f-2*blankbtwline_onestaff, ImageUtils.linepaint);
	}
	
	void drawLineScoreView(Canvas canvas, boolean isrearmeasure)
	{
		float startx=0,stopx=w;
		if(active_firstmeasure_offset<0)
			startx=-active_firstmeasure_offset;
		if(isrearmeasure)
			stopx=measuremanager.get(measuremanager.size()-1).offsetonestaff+measuremanager.get(measuremanager.size()-1).width_scoreview;
		for(float std_y:standardline_y_scoreview)
		{
			canvas.drawLine(startx, std_y-offset_y_SV, stopx, std_y-offset_y_SV, ImageUtils.linepaint);
			canvas.drawLine(startx, std_y+blankbtwline_scoreview-offset_y_SV, stopx, std_y+blankbtwline_scoreview-offset_y_SV, ImageUtils.linepaint);
			canvas.drawLine(startx, std_y+2*blankbtwline_scoreview-offset_y_SV, stopx, std_y+2*blankbtwline_scoreview-offset_y_SV, ImageUtils.linepaint);
			canvas.drawLine(startx, std_y+3*blankbtwline_scoreview-offset_y_SV, stopx, std_y+3*blankbtwline_scoreview-offset_y_SV, ImageUtils.linepaint);
			canvas.drawLine(startx, std_y+4*blankbtwline_scoreview-offset_y_SV, stopx, std_y+4*blankbtwline_scoreview-offset_y_SV, ImageUtils.linepaint);			
		}
	}
	
	

	void setStateView(byte status)
	{
		state_view=status;
	}
	void initBlank(int h, int w) //derives the line spacings and staff positions from the view height
	{
		blankbtwline_onestaff=h/18f;
		halfblankbtwline_onestaff=blankbtwline_onestaff/2;
		standardline_y_onestaff=h/2f-2*blankbtwline_onestaff;
		middleline_y_onestaff=standardline_y_onestaff+2*blankbtwline_onestaff;
		touchline_y=h-(h-4*blankbtwline_onestaff)/4;
		hidebtn_y=3*blankbtwline_onestaff;
		
		blankbtwline_scoreview=h/48f;
		halfblankbtwline_scoreview=blankbtwline_scoreview/2;
		// Sized by staffcount, so staffcount must be set before this runs. With staffcount 0 the
		// array is empty.
		standardline_y_scoreview=new float[staffcount];
		if(staffcount==1)
		{
			standardline_y_scoreview[0]=h/2f-2*blankbtwline_scoreview;
		}
		else if(staffcount==2)
		{
			standardline_y_scoreview[0]=h/2f-8*blankbtwline_scoreview;
			standardline_y_scoreview[1]=h/2f+4*blankbtwline_scoreview;
		}
		else if(staffcount>=3)
		{
			// From three staves up, staves sit 12 spacings apart. For h=960 (spacing 20) they are
			// at 320, 560 and 800, with offset_y_SV 120 and offset_y_range_SV 240.
			standardline_y_scoreview[0]=h/2f-8*blankbtwline_scoreview;
			offset_y_SV=6*blankbtwline_scoreview;		
			for(int i=1;i<staffcount;++i)
			{
				standardline_y_scoreview[i]=standardline_y_scoreview[i-1]+12*blankbtwline_scoreview;
			}			
		}
		
		if(staffcount>=3)
		{
			// Measured from the second staff, so the scroll range covers the staves below it.
			offset_y_range_SV=standardline_y_scoreview[staffcount-1]-standardline_y_scoreview[1];
		}
		
		Wedge.init(1.4f*blankbtwline_onestaff, 1.4f*blankbtwline_scoreview, standardline_y_onestaff-2*blankbtwline_onestaff);
		TieLine.init(3*halfblankbtwline_onestaff/4, halfblankbtwline_onestaff/2, halfblankbtwline_onestaff/2, 5*blankbtwline_onestaff, 3*halfblankbtwline_scoreview/4, halfblankbtwline_scoreview/2, halfblankbtwline_scoreview/2, 5*blankbtwline_scoreview);
	}

	/**
	 * In the score view and during playback every event goes to the gesture detector. Otherwise
	 * the edit_state chosen on ACTION_DOWN decides how move and up are handled.
	 */
	boolean onTouchEvent(MotionEvent event)
	{
		boolean handled=true;
		float x=event.getX();
		float y=event.getY();
		switch(state_view)
		{
		case 1:
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				if(isplaying)
				{
					handled=gd.onTouchEvent(event);
					break;
				}
				// A touch below touchline_y is handed to the gesture detector, unless write_state
				// is 1 and it grabs a power sign border. That promotes it to on-staff editing so
				// the sign is removed on release.
				if(y>=touchline_y)
				{
					edit_state=1;
					if(write_state==1)
					{
						editingmeasure=getEditingMeasure(event);
						trackedpower=editingmeasure.trackPowerBorder(event);
						if(trackedpower!=null)
						{
							measurelocked=editingmeasure;
							isaiming=false;
							edit_state=2;
						}
					}
				}
				else
					edit_state=2;
				editactivity.closeDropdown();
				if(edit_state==2)
				{
					if(isneedtracknote)
					{
						isaiming=true;
						hasnote=false;
						ischangingnote=false;
						isdifferentfromchordbase=false;
						Measure lastedit=editingmeasure;
						editingmeasure=getEditingMeasure(event);
						// onEditStart is called only when the finger lands in a measure other than
						// the last edited one.
						if(lastedit!=editingmeasure)
							editingmeasure.onEditStart();
						initNote();
						event_temp=event;
						// Staff position in half spacings from the top line. For example, with the
						// top line at 350, a spacing of 50 and y=425, it is round(75/25)=3.
						pitchtemp=Math.round((y-standardline_y_onestaff)/halfblankbtwline_onestaff);
						editingmeasure.iterator=editingmeasure.sv[track].listIterator();
						editingmeasure.locateNote(event);
						last_x=x;
						last_y=y;
						if(write_state==1)
						{
							if(trackedpower==null)
							{
								trackedpower=editingmeasure.trackPowerBorder(event);
								if(trackedpower!=null)
								{
									measurelocked=editingmeasure;
									isaiming=false;
								}
							}
							else
								isaiming=false;
							trackedwedge=trackWedgeBorder(event);
							if(trackedwedge!=null)
							{
								measurelocked=editingmeasure;
								isaiming=false;
							}
						}
					}
					else
					{
						isaiming=true;
						editingmeasure=getEditingMeasure(event);
						event_temp=event;
						if(ispower_down)
						{
							// power_selected 0 to 8 places a single sign; 9 and up selects a range
							// that becomes a wedge on release.
							if(power_selected<9)
							{
								editingmeasure.iterator_powersign=editingmeasure.powersign[track>>1].listIterator();
								editingmeasure.locatePower(event);
							}
							else //wedge: remember where the selection starts
							{
								selected_start=editingmeasure;
								locateWedge(event);
								// Kept relative to the start measure's offset, so the anchor
								// follows the measure when the view scrolls; the aim drawing adds
								// the offset back.
								aimstartx=x-selected_start.offsetonestaff;
							}
						}
						else if(isaddone_down && addone_selected>=8)
						{
							selected_start=editingmeasure;
							aimstartx=x-selected_start.offsetonestaff;
						}
						last_x=x;
						last_y=y;
					}
					editactivity.editview.invalidate();
					break;
				}
				if(edit_state==1)
					handled=gd.onTouchEvent(event);
				break;
			}
			if(event.getAction()==MotionEvent.ACTION_MOVE)
			{
				if(isplaying)
				{
					handled=gd.onTouchEvent(event);
					break;
				}
				if(edit_state==2)
				{
					// The top buttons hide while the finger is above hidebtn_y, and come back with
					// an animation on release.
					if(y<hidebtn_y)
						editactivity.editview_topbtn_group.setVisibility(View.INVISIBLE);
					if(isneedtracknote)
					{
						isaiming=true;
						Measure lasteditingmeasure=editingmeasure;
						editingmeasure=getEditingMeasure(event);
						pitchtemp=Math.round((y-standardline_y_onestaff)/halfblankbtwline_onestaff);
						// Within the same measure the previous position is passed for tracking.
						// Crossing into another measure drops the old iterator and locates the
						// note afresh.
						if(lasteditingmeasure==editingmeasure)
						{
							editingmeasure.trackNote(event,last_x,last_y);
							last_x=x;
							last_y=y;
						}
						else //moved into another measure
						{
							isaiming=true;
							isalignnote=false;
							isfull=false;
							if(lasteditingmeasure!=null)
								lasteditingmeasure.iterator=null;
							initNote();
							editingmeasure.iterator=editingmeasure.sv[track].listIterator();
							editingmeasure.locateNote(event);
						}
						if(trackedpower!=null)
						{
							isaiming=false;
							trackedpower.isAimInRect(event);
						}
						if(trackedwedge!=null)
						{
							isaiming=false;
							trackedwedge.isAimInRect(event);
						}
					}
					else
					{
						isaiming=true;
						Measure lasteditingmeasure=editingmeasure;
						editingmeasure=getEditingMeasure(event);
						if(lasteditingmeasure==editingmeasure)
						{
							if(ispower_down)
							{
								if(power_selected<9)
									editingmeasure.trackPower(event,last_x,last_y);
								else
								{
									//scroll while the finger is near either edge
									if(x>w*0.9f)
										isScrollingWhenSelecting=true;
									else if(x<w*0.1f)
										isScrollingWhenSelecting=true;
									else if(isScrollingWhenSelecting)
										isScrollingWhenSelecting=false;
									trackWedge(event);
								}
							}
							else if(isaddone_down && (addone_selected==8 || addone_selected==9 || addone_selected==10))
							{
								// With w=1000, a finger beyond 900 or before 100 sets scrolling
								// while selecting; moving back inside clears it.
								if(x>w*0.9f)
									isScrollingWhenSelecting=true;
								else if(x<w*0.1f)
									isScrollingWhenSelecting=true;
								else if(isScrollingWhenSelecting)
									isScrollingWhenSelecting=false;
							}
							last_x=x;
							last_y=y;
						}
						else
						{
							lasteditingmeasure.iterator=null;
							if(ispower_down)
							{
								if(power_selected<9)
								{
									editingmeasure.iterator_powersign=editingmeasure.powersign[track>>1].listIterator();
									isalignpower=false;
									editingmeasure.locatePower(event);
								}
								else
								{
									if(x>w*0.9f)
										isScrollingWhenSelecting=true;
									else if(x<w*0.1f)
										isScrollingWhenSelecting=true;
									else if(isScrollingWhenSelecting)
										isScrollingWhenSelecting=false;
									trackWedge(event);
								}
							}
							else if(isaddone_down && (addone_selected==8 || addone_selected==9 || addone_selected==10))
							{
								if(x>w*0.9f)
									isScrollingWhenSelecting=true;
								else if(x<w*0.1f)
									isScrollingWhenSelecting=true;
								else if(isScrollingWhenSelecting)
									isScrollingWhenSelecting=false;
							}
						}
					}
				}
				else if(edit_state==1)
				{
					handled=gd.onTouchEvent(event);
					break;
				}
				editactivity.editview.invalidate();
				break;
			}
			if(event.getAction()==MotionEvent.ACTION_UP)
			{
				if(isplaying)
				{
					handled=gd.onTouchEvent(event);
					break;
				}
				if(edit_state==2)
				{
					if(editactivity.editview_topbtn_group.getVisibility()!=View.VISIBLE)
					{
						editactivity.editview_topbtn_group.setVisibility(View.VISIBLE);
						editactivity.editview_topbtn_group.startAnimation(editactivity.topin);
					}
					BaseNote addednote=null;
					if(measuretobeEnd!=null && measuretobeEnd!=editingmeasure)
						editingmeasure.onEditStart();
					if(write_state==0)
					{
						if(isnote_down)
						{
							editingmeasure.setStemTowardBeforeAddNote();
							addednote=addNote();
						}
						else if(isaddone_down)
							addaddone();
						else if(isorn_down)
							addOrn();
						else if(ispower_down)
						{
							if(power_selected<=8)
								addPower();
							else
							{
								selected_stop=editingmeasure;
								addWedge();
							}
						}
					}
					else if(trackedpower==null && trackedwedge==null)
						eraseNote();
					else if(trackedpower!=null)
					{
						// Backed up before removal so the change can be restored; JustAdd is
						// cleared afterwards.
						BackUp.add(this, measurelocked);
						measurelocked.removePower(trackedpower, event);
						JustAdd.clear();
						trackedpower=null;
					}
					else if(trackedwedge!=null)
					{
						// A wedge inside one measure backs up that measure; a wedge across two
						// backs up both before removal.
						if(trackedwedge.measures[0]==trackedwedge.measures[1])
							BackUp.add(this, trackedwedge.measures[0]);
						else
							BackUp.add(this, trackedwedge.measures[0], trackedwedge.measures[1]);
						removeWedge(trackedwedge, event);
						JustAdd.clear();
						trackedwedge=null;
					}
					// Per-gesture flags and iterators are reset so that the next touch starts
					// clean.
					isaiming=false;
					isalignnote=false;
					isalignpower=false;
					isfull=false;
					editingmeasure.iterator=null;
					editingmeasure.iterator_powersign=null;
					//width change of the measures before the edited one, used to correct the auto scroll
					float delta=0;
					// measuretobeEnd is the measure left open by the previous release. It is
					// closed now, and if it lies before the edited measure its width change shifts
					// the new note on screen, so the change goes into delta; e.g. a width going
					// from 200 to 260 adds 60.
					if(measuretobeEnd!=null && measuretobeEnd!=editingmeasure)
					{
						float ori_w=measuretobeEnd.width_onestaff[track>>1];
						measuretobeEnd.onEditEnd(false);
						if(measuretobeEnd.index<editingmeasure.index)
							delta+=measuretobeEnd.width_onestaff[track>>1]-ori_w;
					}
					// Measures recorded in bui, other than the two handled above, are also closed,
					// with the same delta rule; clearing bui keeps each one from being closed
					// again on the next release.
					if(bui!=null)
					{
						for(Measure m:bui.measures)
						{
							if(m!=measuretobeEnd && m!=editingmeasure)
							{
								float ori_w=m.width_onestaff[track>>1];
								m.onEditEnd(false);
								if(m.index<editingmeasure.index)
									delta+=m.width_onestaff[track>>1]-ori_w;
							}
						}
						bui=null;
					}
					// The edited measure stays open until a later release in another measure
					// closes it.
					measuretobeEnd=editingmeasure;
					if(Settings.AutomaticallyScrollWhenAddNote && addednote!=null)
					{
						// Scroll when the note's right edge passes the view width, so that the
						// note ends up at half the width. Otherwise scroll when the note sits
						// within five note-head widths of the left edge.
						if(addednote.measure.offsetonestaff+delta+addednote.x_onestaff+addednote.rear_offset>w)
							startScrollWhenAddNote(addednote.measure.offsetonestaff+delta+addednote.x_onestaff-0.5f*w);
						else if(addednote.measure.offsetonestaff+addednote.x_onestaff<ImageUtils.NoteHead_Width_Onestaff*5)
							startScrollWhenAddNote(addednote.measure.offsetonestaff+addednote.x_onestaff-ImageUtils.NoteHead_Width_Onestaff*5);
					}
					isScrollingWhenSelecting=false;
					editactivity.editview.invalidate();
					break;
				}
				if(edit_state==1)
					handled=gd.onTouchEvent(event);
			}
			break;
		case 2:
			handled=gd.onTouchEvent(event);
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// During playback the down position is not recorded.
		if(!isplaying)
		{
			last_x=e.getX();
			last_y=e.getY();
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if(!isplaying)
		{
			if(state_view==1)
				startScrollingWhenFling(-velocityX/1000f);
			else
				startScrollingWhenFling(-velocityX/1000f);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}
	
}
