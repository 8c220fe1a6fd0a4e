package com.fensanex.musiccomposer;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Gesture handler for the edit view. state_view 1 is the single-staff editor; other values show
 * all staffs. Each staff has two tracks, so track >> 1 indexes per-staff arrays.
 */
public class Score implements GestureDetector.OnGestureListener{

	EditActivity editactivity;

	int staffcount;
	float blankbtwline_scoreview;
	float[] standardline_y_scoreview;
	float beatmax;

	int track;
	int othertrack;
	BaseNote note;
	Measure selectedmeasure;
	Measure selected_start;
	Measure editingmeasure;
	float activewidth_onestaff;
	//动态的所有小节宽度
	float[] totalwidth_onestaff;
	float activewidth_scoreview;
	//记录当前滚动的小节编号，手势操作critical
	int active_firstmeasure;
	//记录当前滚动的小节偏移量，手势操作critical
	float active_firstmeasure_offset;
	int active_lastmeasure;
	ArrayList<Measure> measuremanager;
	byte state_view;
	boolean isFirstMeasureRepeat;

	float offset_y_SV;
	float offset_y_range_SV;

	boolean iscanaddwedgelocate;
	boolean iscanaddwedgetrack;
	ListIterator<Wedge> iterator_wedge;
	//扩展功能：cresdec
	float aimstartx;
	//当前小节左侧相邻的wedge，该wedge不一定在当前小节上
	Wedge wedgeprevious;
	//当前小节上 右侧相邻的wedge
	Wedge wedgenext;
	float scrollbar_x1, scrollbar_x2;
	float last_x, last_y;

	int w;

	//每个谱表一个wedge链表
	LinkedList<Wedge>[] wedgemanager;

	boolean isplaying;
	boolean isfull;

	byte notetype_selected;

	//滑动
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if(!isplaying){
			if(state_view != 1){
				//多于两个谱表时才允许纵向滚动
				if(staffcount >= 3){
					// The offset is clamped to [0, offset_y_range_SV]. last_y holds the previous
					// event's y, so each event applies only its delta.
					offset_y_SV += (last_y - e2.getY());
					if(offset_y_SV < 0)
						offset_y_SV = 0;
					else if(offset_y_SV > offset_y_range_SV){
						offset_y_SV = offset_y_range_SV;
					}
				}
				// Scrolling forward stops once the last measure plus one note-head width fits on
				// screen. Scrolling back (finger moving right) is always allowed.
				if(active_lastmeasure < measuremanager.size() - 1 
						|| w - measuremanager.get(measuremanager.size() - 1).offsetonestaff  
						<= measuremanager.get(measuremanager.size() - 1).width_scoreview + ImageUtils.NoteHead_Width_ScoreView
						|| last_x <= e2.getX()){
					active_firstmeasure_offset += (last_x - e2.getX());  //active_firstmeasure_offset是当前乐谱偏移值（横向）
					// The view may scroll up to one screen width before the first measure.
					// onSingleTapUp treats an offset of -w as a tap on that area.
					if(active_firstmeasure == 0  //当第一小节屏幕偏移到最大限度
							&& active_firstmeasure_offset < -w){
						active_firstmeasure_offset = -w;
						activewidth_scoreview = active_firstmeasure_offset;
					}
					else{
						activewidth_scoreview += (last_x - e2.getX());  //屏幕左侧位置
						float widthtemp;
						// If the index is past the end of the list, snap it to the last measure
						// and drop this event without redrawing.
						try {
							widthtemp = measuremanager.get(active_firstmeasure).width_scoreview;
						} catch (IndexOutOfBoundsException exception) {
							active_firstmeasure = measuremanager.size() -1;
							return true;
						}

						// Renormalize so active_firstmeasure_offset stays in [0, width of
						// active_firstmeasure), stopping at the first or last measure. E.g. widths
						// 300, 200, 400 with offset 550 become measure 2 with offset 50.
						int size = measuremanager.size();
						if(active_firstmeasure_offset >= widthtemp && active_firstmeasure < size - 1){
							do{
								active_firstmeasure ++;
								active_firstmeasure_offset -= widthtemp;
								if(active_firstmeasure >= size - 1) break;
								widthtemp = measuremanager.get(active_firstmeasure).width_scoreview;
							}while(active_firstmeasure_offset >= widthtemp);
						}
						else if(active_firstmeasure_offset < 0 && active_firstmeasure > 0){
							do{
								active_firstmeasure --;
								active_firstmeasure_offset += measuremanager.get(active_firstmeasure).width_scoreview;
							}while(active_firstmeasure_offset < 0 && active_firstmeasure > 0);
						}
					}
				}
				last_x = e2.getX();
				last_y = e2.getY();
			}
			else{
				// In the single-staff view, widths come from the current staff, the left limit is
				// one note head, and there is no right limit or vertical scroll.
				active_firstmeasure_offset += (last_x - e2.getX());  //active_firstmeasure_offset是当前乐谱偏移值（横向）
				if(active_firstmeasure == 0  //当第一小节屏幕偏移到最大限度
						&& active_firstmeasure_offset < -ImageUtils.NoteHead_Width_Onestaff){
					active_firstmeasure_offset = -ImageUtils.NoteHead_Width_Onestaff;
					activewidth_onestaff = active_firstmeasure_offset;
				}
				else{
					activewidth_onestaff += (last_x - e2.getX());  //屏幕左侧位置
					float widthtemp = measuremanager.get(active_firstmeasure).width_onestaff[track >> 1];
					int size = measuremanager.size();
					if(active_firstmeasure_offset >= widthtemp){
						do{
							active_firstmeasure ++;
							active_firstmeasure_offset -= widthtemp;
							if(active_firstmeasure >= size - 1) break;
							widthtemp = measuremanager.get(active_firstmeasure).width_onestaff[track >> 1];
						}while(active_firstmeasure_offset >= widthtemp);
					}
					else if(active_firstmeasure_offset < 0 && active_firstmeasure > 0){
						do{
							active_firstmeasure --;
							active_firstmeasure_offset += measuremanager.get(active_firstmeasure).width_onestaff[track >> 1];
						}while(active_firstmeasure_offset < 0 && active_firstmeasure > 0);
					}
				}
				last_x = e2.getX();
			}
			editactivity.editview.invalidate();
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(state_view == 2){
			if(isplaying){
				isplaying = false;
				editactivity.media.stop();
				editactivity.btn_scoreview_more.setVisibility(View.VISIBLE);
				editactivity.btn_scoreview_more.startAnimation(editactivity.topin);
				editactivity.editview.invalidate();
			}
			else{
				// This is only reached when scrolled to the -w limit before the first measure.
				if(active_firstmeasure_offset <= -w){
					editactivity.modifyMetaData();
				}
				else{
					if(editactivity.btn_scoreview_more.getVisibility() != View.VISIBLE){
						editactivity.layout_scoreview_more.setVisibility(View.INVISIBLE);
						editactivity.btn_scoreview_more.setVisibility(View.VISIBLE);
					}
					// A first tap selects a measure. A second tap inside it opens the single-staff
					// editor; a tap elsewhere reselects or clears.
					if(selectedmeasure == null){
						selectedmeasure = getSelectedMeasure(e);
						if(selectedmeasure != null && editactivity.layout_editmeasure.getVisibility() != View.VISIBLE){
							editactivity.layout_editmeasure.setVisibility(View.VISIBLE);
							editactivity.layout_editmeasure.startAnimation(editactivity.buttomin);
						}
					}
					else{
						Measure rearmeasure;
						boolean istapinselectedmeasure = false;
						// These are the same vertical bounds as in getSelectedMeasure: 4 gaps
						// above the top staff to 8 below the bottom one, shifted by the vertical
						// scroll.
						if(e.getX() > selectedmeasure.offsetonestaff && e.getX() 
								< selectedmeasure.offsetonestaff + selectedmeasure.width_scoreview 
								&& e.getY() >= standardline_y_scoreview[0] - 4 * blankbtwline_scoreview - offset_y_SV
								&& e.getY() <= standardline_y_scoreview[staffcount - 1] + 8 * blankbtwline_scoreview - offset_y_SV){
							istapinselectedmeasure = true;
						}
						if(istapinselectedmeasure){
							active_firstmeasure_offset = 0;
							active_firstmeasure = measuremanager.indexOf(selectedmeasure);
							activewidth_onestaff = 0;
							for(int i = 0; i < active_firstmeasure; i++){
								activewidth_onestaff += measuremanager.get(i).width_onestaff[track >> 1];
							}
							// The scrollbar spans the visible fraction of this staff's total
							// width. E.g. total 4000, earlier measures 1000, w 800: x1 = 200, x2 =
							// 360.
							scrollbar_x1 = activewidth_onestaff / totalwidth_onestaff[track >> 1] * w;
							scrollbar_x2 = scrollbar_x1 + w / totalwidth_onestaff[track >> 1] * w;

							selectedmeasure = null;
							// The tapped staff is the first whose lower bound (8 gaps below its
							// standard line) lies below the tap. Its even track becomes the edited
							// one, with othertrack as its pair.
							for (int i = 0; i < staffcount; i++) {
								if (e.getY() < standardline_y_scoreview[i] + 8 * blankbtwline_scoreview
										- offset_y_SV) {
									track = i << 1;
									othertrack = track % 2 == 0 ? track + 1 : track - 1;
									break;
								}
							}

							rearmeasure = measuremanager.get(measuremanager.size() - 1);
							if(rearmeasure.barline == 3)
								rearmeasure.barline = 0;
							setStateView((byte) 1);
							editactivity.btn_voiceswitcher.setImageResource(R.drawable.btn_v1);
							editactivity.btn_scoreview_more.setVisibility(View.GONE);
							editactivity.layout_scoreview_more.setVisibility(View.GONE);
							editactivity.adView.setVisibility(View.GONE);
							editactivity.layout_editmeasure.setVisibility(View.INVISIBLE);
							editactivity.layout_editmeasure.startAnimation(editactivity.buttomout);
							editactivity.editview_topbtn_group.setVisibility(View.VISIBLE);
							editactivity.editview_topbtn_group.startAnimation(editactivity.topin);

							// The overlay shows on every entry until tapped, which stores the
							// flag.
							if(editactivity.sp.getBoolean("firsttime_editview", true)){
								editactivity.root.addView(editactivity.firsttime_editview);
								editactivity.firsttime_editview
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										editactivity.root.removeView(editactivity.firsttime_editview);
										editactivity.sp.edit().putBoolean("firsttime_editview", false).commit();
									}
								});	
							}
						}
						else{
							selectedmeasure = getSelectedMeasure(e);
							if(selectedmeasure == null){
								editactivity.layout_editmeasure.setVisibility(View.INVISIBLE);
								editactivity.layout_editmeasure.startAnimation(editactivity.buttomout);
							}
						}
					}
					editactivity.editview.invalidate();
				}
			}
		}
		else{
			// Outside state 2, a tap only stops playback and restarts editing of the current
			// measure.
			if(isplaying){
				isplaying = false;
				editactivity.media.stop();
				editactivity.editview_topbtn_group.setVisibility(View.VISIBLE);
				editactivity.editview_topbtn_group.startAnimation(editactivity.topin);
				if(editingmeasure != null){
					editingmeasure.onEditStart();
				}
				editactivity.editview.invalidate();
			}
		}
		return true;
	}

	/**
	 * Finds where the touch falls among this staff's wedges, assuming the list is in score order:
	 * the first wedge ending at or after the touch decides. If it also starts at or before the
	 * touch, the touch is inside it, adding is refused and both neighbours stay null. Otherwise it
	 * becomes wedgenext and the one before it wedgeprevious.
	 */
	void locateWedge(MotionEvent event){
		wedgeprevious = null;
		wedgenext = null;
		Measure measure;
		float x;
		iterator_wedge = wedgemanager[track >> 1].listIterator();
		measure = getEditingMeasure(event);
		// Positions compare by measure index first, then by x relative to the measure's left edge,
		// the same way wedge x_start/x_stop are stored.
		x = event.getX() - measure.offsetonestaff;
		iscanaddwedgelocate = true;
		iscanaddwedgetrack = true;
		while(iterator_wedge.hasNext()){
			Wedge wedge = iterator_wedge.next();
			if( measure.index < wedge.measures[1].index  
					|| (measure == wedge.measures[1] && x <= wedge.x_stop_onestaff) ){
				if(measure.index > wedge.measures[0].index  
						|| (measure == wedge.measures[0] && x >= wedge.x_start_onestaff) ){
					//重叠不成立条件取反，整理后如下
					iscanaddwedgelocate = false;
				}
				// Step back so the cursor sits just before this wedge, between it and its left
				// neighbour.
				iterator_wedge.previous();
				if(iscanaddwedgelocate){
					wedgenext = iterator_wedge.next();
					iterator_wedge.previous();
					//获取cres的游标定位在 该cres及其左侧相邻cres之间
					if(iterator_wedge.hasPrevious()){
						wedgeprevious = iterator_wedge.previous();
						iterator_wedge.next();
					}
					else{
						wedgeprevious = null;
					}
				}
				return;
			}
		}
		// No wedge ends after the touch, so a new wedge would follow the last one.
		if(wedgemanager[track >> 1].isEmpty()){
			wedgeprevious = null;
		}
		else{
			wedgeprevious = wedgemanager[track >> 1].getLast();
			wedgenext = null;
		}
	}
	
	
	/**
	 * While a new wedge is dragged out from aimstartx in selected_start, stop it reaching the next
	 * wedge's start (dragging right) or the previous wedge's stop (dragging left). A drag exactly
	 * at the start point keeps the last result.
	 */
	void trackWedge(MotionEvent event){
		if(iscanaddwedgelocate){
			Measure measure = getEditingMeasure(event);
			float x = event.getX();
			if(x > aimstartx + selected_start.offsetonestaff){
				if(wedgenext != null){
					//不能越过下一个cres头部（该头部所在的measure上x小于该头部）
					if(measure.index < wedgenext.measures[0].index  
							|| (measure == wedgenext.measures[0] && x - measure.offsetonestaff < wedgenext.x_start_onestaff) )
						iscanaddwedgetrack = true;
					else iscanaddwedgetrack = false;
				}
				else{
					iscanaddwedgetrack = true;
				}
			}
			else if(x < aimstartx + selected_start.offsetonestaff){
				if(wedgeprevious != null){
					//不能越过上一个cres尾部（该尾部所在的measure上x大于该尾部）
					if(measure.index > wedgeprevious.measures[1].index  
							|| (measure == wedgeprevious.measures[1] && x - measure.offsetonestaff > wedgeprevious.x_stop_onestaff) )
						iscanaddwedgetrack = true;
					else iscanaddwedgetrack = false;
				}
				else{
					iscanaddwedgetrack = true;
				}
			}
		}
	}

	/**
	 * Hit-tests the box from a wedge's start to its stop, Wedge_Spread_Onestaff tall. The first
	 * match is marked as tracked.
	 */
	Wedge trackWedgeBorder(MotionEvent event){
		float x = event.getX();
		float y = event.getY();
		for (Wedge wedgetemp : wedgemanager[track >> 1]) {
			if(new RectF(wedgetemp.measures[0].offsetonestaff + wedgetemp.x_start_onestaff, wedgetemp.y_onestaff, 
					wedgetemp.measures[1].offsetonestaff + wedgetemp.x_stop_onestaff, wedgetemp.y_onestaff + Wedge.Wedge_Spread_Onestaff).contains(x, y)){
				wedgetemp.istracking = true;
				wedgetemp.istrackinside = true;
				return wedgetemp;
			}
		}
		return null;
	}

	/**
	 * Removes the wedge only while istrackinside is set. Otherwise the wedge stays and only its
	 * flags are cleared.
	 */
	void removeWedge(Wedge wedge, MotionEvent event){
		if(wedge.istrackinside){
			wedgemanager[track >> 1].remove(wedge);
		}
		else{
			wedge.istracking = false;
			wedge.istrackinside = false;
		}
	}


	//通过判断坐标和小节偏移量，得到被点击的小节
	Measure getEditingMeasure(MotionEvent event){
		int tempmeasure = active_firstmeasure;
		float sumwidth = measuremanager.get(tempmeasure).width_onestaff[track >> 1] - active_firstmeasure_offset;
		do {
			if(event.getX() > sumwidth){
				tempmeasure ++;
				sumwidth += measuremanager.get(tempmeasure).width_onestaff[track >> 1];
			}
			else{
				break;
			}
		} while (true);
		return measuremanager.get(tempmeasure);
	}

	/**
	 * Returns null for taps before the first measure, past the last one, or outside the staff
	 * area. It also sets the repeat button images for the measure it returns.
	 */
	Measure getSelectedMeasure(MotionEvent event){
		int tempmeasure = active_firstmeasure;
		float sumwidth;
		if(active_firstmeasure_offset < 0){
			if(event.getX() < -active_firstmeasure_offset){
				return null;
			}
		}
		sumwidth = measuremanager.get(tempmeasure).width_scoreview - active_firstmeasure_offset;
		do{
			if(event.getX() > sumwidth){
				try {
					tempmeasure ++;
					sumwidth += measuremanager.get(tempmeasure).width_scoreview;
				} catch (IndexOutOfBoundsException e) {
					return null;
				}
			}
			else{
				break;
			}
		}while(true);

		if(event.getY() < standardline_y_scoreview[0] - 4 * blankbtwline_scoreview - offset_y_SV){
			return null;
		}
		else if(event.getY() > standardline_y_scoreview[staffcount - 1] + 8 * blankbtwline_scoreview - offset_y_SV){
			return null;
		}		
		// The front repeat image follows the previous measure's barline. The first measure uses
		// isFirstMeasureRepeat instead.
		if(tempmeasure > 0){
			switch (measuremanager.get(tempmeasure - 1).barline) {
			case 0:
				editactivity.btn_editmeasure_repeatF.setImageResource(R.drawable.repeat_sign_f);
				break;
			case 1:
				editactivity.btn_editmeasure_repeatF.setImageResource(R.drawable.repeat_sign_normal);
				break;
			case 2:
				editactivity.btn_editmeasure_repeatF.setImageResource(R.drawable.repeat_sign_f);
				break;
			case 3:
				editactivity.btn_editmeasure_repeatF.setImageResource(R.drawable.repeat_sign_f);
				break;
			case 4:
				editactivity.btn_editmeasure_repeatF.setImageResource(R.drawable.repeat_sign_normal);
				break;
			default:
				break;
			}
		}
		else{
			if(isFirstMeasureRepeat){
				editactivity.btn_editmeasure_repeatF.setImageResource(R.drawable.repeat_sign_normal);
			}
			else{
				editactivity.btn_editmeasure_repeatF.setImageResource(R.drawable.repeat_sign_f);
			}
		}
		// Barline 3 leaves the back image unchanged unless this is the last measure, handled
		// below.
		switch (measuremanager.get(tempmeasure).barline) {
		case 0:
			editactivity.btn_editmeasure_repeatB.setImageResource(R.drawable.repeat_sign_b);
			break;
		case 1:
			editactivity.btn_editmeasure_repeatB.setImageResource(R.drawable.repeat_sign_b);
			break;
		case 2:
			editactivity.btn_editmeasure_repeatB.setImageResource(R.drawable.repeat_sign_normal);
			break;
		case 3:
			break;
		case 4:
			editactivity.btn_editmeasure_repeatB.setImageResource(R.drawable.repeat_sign_normal);
			break;
		default:
			break;
		}
		if(tempmeasure == measuremanager.size() - 1){
			switch (measuremanager.get(tempmeasure).barline) {
			case 2:
				editactivity.btn_editmeasure_repeatB.setImageResource(R.drawable.repeat_sign_ending);
				break;
			case 3:
				editactivity.btn_editmeasure_repeatB.setImageResource(R.drawable.repeat_sign_b);
				break;
			default:
				break;
			}
		}

		return measuremanager.get(tempmeasure);
	}

	/**
	 * Types up to 6 are notes and 7..12 are rests; other values keep the previous note. isfull is
	 * set here but never cleared.
	 */
	void initNote(){
		if(notetype_selected <= 6)note = new Note(editingmeasure, notetype_selected);
		else if(notetype_selected <= 12)note = new RestNote(editingmeasure, notetype_selected);
		if(editingmeasure.beatsum[track] + note.beat > beatmax)
			isfull = true;
	}


}
