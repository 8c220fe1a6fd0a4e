/*
 * Lays out and draws one slur or tie between two notes as a closed crescent-shaped path, in three
 * coordinate spaces: the one-staff view, the score view, and an exported image laid out in lines.
 * Before drawing, each draw method calls its matching rePath method. That method decides whether
 * the curve goes above or below the notes, computes start and stop anchors, sums the widths of the
 * measures between the two notes to get the horizontal span, and rebuilds the path flat along the
 * x axis. The draw method then translates the canvas to the start anchor and rotates it by
 * degrees. All instances share static sizes that init must set before any drawing, and ties first
 * pass through removeErroeTie, which detaches a tie that has lost a note so it is skipped.
 */
package com.fensanex.musiccomposer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

public class TieLine implements Cloneable{

	public static final byte TIELINETYPE_START = 1;	// 符号类型 : 连音线的起点
	public static final byte TIELINETYPE_CONTINUE =2;	// 符号类型 : 连音线的起点到终点间的连接处
	public static final byte TIELINETYPE_STOP = 3; // 符号类型 : 连音线的终点
	public static final byte SLURORTIED_SLUR = 1;	// 是否是圆滑线，1:是 
	public static final byte SLURORTIED_TIED = 2;	// 2:不是圆滑线即连音线
	
	/**
	 * notes[0] is the left (start) note and notes[1] the right (stop) note; every rePath method
	 * reads measure, track and stem data from both, and removeErroeTie treats a null in either
	 * slot as a broken tie that must not be drawn.
	 */
	Note[] notes = new Note[2];
	byte slurORtied;	// 1 圆滑线， 2连音线
	
	/**
	 * The onestaff, scoreview and image anchor pairs are overwritten by the matching rePath method
	 * on every draw; the start pair is the canvas translation origin, and x values are relative to
	 * the start note's measure, so the draw methods add a measure offset.
	 */
	float pos_x_start_onestaff,pos_y_start_onestaff;
	float pos_x_stop_onestaff,pos_y_stop_onestaff;
	float pos_x_start_scoreview,pos_y_start_scoreview;	// 在scoreview中的位置
	float pos_x_stop_scoreview,pos_y_stop_scoreview;
	float pos_x_start_image,pos_y_start_image;	// 在image中的位置
	float pos_x_stop_image,pos_y_stop_image;
	/**
	 * Rotation in degrees from the x axis to the line from start to stop; all three views write
	 * this one field, so it holds the angle from the most recent rePath call.
	 */
	float degrees;
	/**
	 * Reused by every rePath call, which resets it and rebuilds it in a local frame that starts at
	 * the origin and ends at (distance, 0).
	 */
	Path path;
	int id;
	int left_staff; // 左音符音轨
	int left_voice; // 左音符音列
	
	/**
	 * Shared by all instances and zero until init runs: the gap between note and slur end, the
	 * same gap for ties, the thickness between outer and inner Bezier arch, and the cap on arch
	 * height, all for the one-staff view.
	 */
	static float DefaultBlankY;
	static float DefaultBlankY_Tie;
	static float Bezier_Blank_Y;
	static float Bezier_Max_y;
	
	/**
	 * Score-view counterparts of the four sizes above; the image methods use these as well, since
	 * they place anchors from the notes' scoreview coordinates.
	 */
	static float DefaultBlankY_ScoreView;
	static float DefaultBlankY_Tie_ScoreView;
	static float Bezier_Blank_Y_ScoreView;
	static float Bezier_Max_y_Scoreview;
	
	/**
	 * Only stores the type and both notes; anchors, angle and path stay empty until a draw method
	 * triggers a rePath.
	 */
	TieLine(byte slurORtied, Note left, Note right){
		
		this.slurORtied = slurORtied;
		notes[0] = left;
		notes[1] = right;
		path = new Path();
	}
	
	/**
	 * Arguments come in two groups of four, one-staff values first and then score-view values,
	 * each ordered as gap, tie gap, Bezier thickness, Bezier cap; this must run before any draw,
	 * or curves get zero gaps and a zero height cap, which makes them flat.
	 */
	static void init(float defaultblanky, float defaultblanky_tie, float defaultbeziery, 
			float beziermaxy, float defaultblanky_sv, float defaultblanky_tie_sv, 
			float defaultbeziery_sv, float beziermaxy_sv){
		
		DefaultBlankY = defaultblanky;
		DefaultBlankY_Tie = defaultblanky_tie;
		Bezier_Blank_Y = defaultbeziery;
		Bezier_Max_y = beziermaxy;
		
		DefaultBlankY_ScoreView = defaultblanky_sv;
		DefaultBlankY_Tie_ScoreView = defaultblanky_tie_sv;
		Bezier_Blank_Y_ScoreView = defaultbeziery_sv;
		Bezier_Max_y_Scoreview = beziermaxy_sv;
	}
	
	// 判断两条连音线是否相等
	boolean isEqualsto(TieLine tieline){
		// Notes are compared by reference, so two ties over equal but distinct Note objects
		// differ; positions, angle and path are ignored.
		return this.slurORtied == tieline.slurORtied && 
				this.notes[0] == tieline.notes[0] &&
				this.notes[1] == tieline.notes[1];
	}
	
	/**
	 * Rebuilds the one-staff path before each draw so it follows current note positions; isleft
	 * uses the start measure's own offset, otherwise the start x is extrapolated leftward from the
	 * first active measure.
	 */
	void drawOnestaff(Canvas canvas, boolean isleft, Paint paint){
		
		// Ties, unlike slurs, are first checked for a missing note, and a tie that removeErroeTie
		// flags is neither reshaped nor drawn.
		if(slurORtied == SLURORTIED_SLUR)
			rePathSlur();
		else{
			if(removeErroeTie(this))
				return;
			rePathTie();
		}
		// save and restore bracket the translate and rotate so the transform does not carry over
		// into whatever is drawn on the canvas next.
		canvas.save();
		if(isleft)
			canvas.translate(pos_x_start_onestaff+notes[0].measure.offsetonestaff, pos_y_start_onestaff);
		else{
			// Walks back from the first active measure to the start note's measure, subtracting
			// each width, to find where that measure would begin. Example: active index 5, start
			// measure 3, measure 5 offset 100, and widths 40 and 30 for measures 4 and 3 give temp
			// 30. When the start measure is at or after the active one, the loop stops at once and
			// temp is the active measure's offset.
			int activeindex = notes[0].measure.score.active_firstmeasure;
			int leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			float temp = notes[0].measure.score.measuremanager.get(activeindex).offsetonestaff; 
			while(--activeindex >=0 && activeindex>=leftindex)
				temp -= notes[0].measure.score.measuremanager.get(activeindex).width_onestaff[notes[0].track>>1];
			canvas.translate(pos_x_start_onestaff+temp, pos_y_start_onestaff);
		}
		canvas.rotate(degrees);
		// While JustAdd.Type is 4 and its Element list holds this tie, it is drawn with
		// TiePaint_JustAdd instead of the caller's paint; the cast assumes Element is an ArrayList
		// of TieLine in that case.
		if(JustAdd.Type == 4 && ((ArrayList<TieLine>)JustAdd.Element).contains(this)) {
			
			canvas.drawPath(path, ImageUtils.TiePaint_JustAdd);
		}
		else
			canvas.drawPath(path, paint);
		canvas.restore();
	}
	
	/**
	 * Mirrors drawOnestaff with the scoreview anchors and width_scoreview for the leftward walk,
	 * and has no JustAdd highlight.
	 */
	void drawScoreView(Canvas canvas, boolean isleft, Paint paint){
		
		if(slurORtied == SLURORTIED_SLUR)
			rePathSlurScoreView();
		else {
			if(removeErroeTie(this))
				return;
			rePathTieScoreView();
		}
		canvas.save();
		if(isleft)
			canvas.translate(pos_x_start_scoreview+notes[0].measure.offsetonestaff, pos_y_start_scoreview);
		else{
			int activeindex = notes[0].measure.score.active_firstmeasure;
			int leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			float temp = notes[0].measure.score.measuremanager.get(activeindex).offsetonestaff; 
			while(--activeindex >=0 && activeindex>=leftindex)
				temp -= notes[0].measure.score.measuremanager.get(activeindex).width_scoreview;
			canvas.translate(pos_x_start_scoreview+temp, pos_y_start_scoreview);
		}
		
		canvas.rotate(degrees);
		canvas.drawPath(path, paint);
		canvas.restore();
	}
	
	/**
	 * lineDispatch maps a measure index to the output line it lands on; the isleft pass draws from
	 * the start note, and the other pass draws only when the two notes fall on different lines,
	 * covering the part at the start of the stop note's line.
	 */
	void drawImage(Canvas canvas, boolean isleft, Paint paint, int[] lineDispatch){
		
		// A curve within one line is fully drawn by the isleft pass, so the second pass returns
		// before touching path or anchors.
		if(!isleft){
			if(lineDispatch[notes[0].measure.index] == lineDispatch[notes[1].measure.index])
				return;
		}
			
		// Slurs and ties both receive lineDispatch and isleft so their rePath call can cut the
		// curve at a line break.
		if(slurORtied == SLURORTIED_SLUR)
			rePathSlurImage(lineDispatch, isleft);
		else {
			if(removeErroeTie(this))
				return;
			rePathTieImage(lineDispatch, isleft);
		}
		canvas.save();
		// The second half is placed at a fixed x and at pos_y_stop_image, which its rePath call
		// also copies into the start y.
		if(isleft)
			canvas.translate(pos_x_start_image+notes[0].measure.offsetonestaff, pos_y_start_image);
		else
			canvas.translate(80, pos_y_stop_image);
		
		canvas.rotate(degrees);
		canvas.drawPath(path, paint);
		canvas.restore();
	}

	
	/**
	 * Computes image anchors from scoreview note coordinates and image measure widths; when the
	 * notes sit on different lines, it shortens the curve so each call covers only the part on one
	 * line.
	 */
	void rePathSlurImage(int[] lineDispatch, boolean isleft){

		boolean toward;	// 连线画在音符上方时为真，反之
		// Placement rule: on the even track of a pair with nothing in the odd partner's voice
		// list, equal stem values of 2 put the curve above, equal other values put it below, and
		// differing stems put it above. Otherwise the even track goes above and the odd one below,
		// so track 3, for example, goes below whatever its stems.
		if(notes[0].track % 2 == 0 && notes[0].measure.sv[notes[0].track+1].isEmpty()){
			
			if(notes[0].getStemToward() == notes[1].getStemToward()){
				if(notes[0].getStemToward() == 2)
					toward = true;
				else
					toward = false;
			}
			else
				toward = true;
		}
		else{
			if(notes[0].track % 2 ==0)
				toward = true;
			else
				toward = false;
		}
		if(toward){
			Note tempnote0, tempnote1;
			// Above the notes, a slur anchors to the note getChordRear returns when that call is
			// non-null, and to the note itself otherwise.
			if(notes[0].getChordRear() == null)
				tempnote0 = notes[0];
			else
				tempnote0 = notes[0].getChordRear();
			if(notes[1].getChordRear() == null)
				tempnote1 = notes[1];
			else
				tempnote1 = notes[1].getChordRear();
			
			// With a start stem value of 1, the start moves one more head width right (1.5 head
			// widths instead of 0.5); the stop offset is 0.5 either way.
			if(notes[0].getStemToward()==1){
				pos_x_start_image = tempnote0.x_scoreview + 1.5f*ImageUtils.NoteHead_Width_ScoreView;
				pos_y_start_image = tempnote0.y_scoreview - DefaultBlankY_ScoreView;
			}
			else{
				pos_x_start_image = tempnote0.x_scoreview + 0.5f*ImageUtils.NoteHead_Width_ScoreView;
				pos_y_start_image = tempnote0.y_scoreview - DefaultBlankY_ScoreView;
			}
			pos_x_stop_image = tempnote1.x_scoreview + 0.5f*ImageUtils.NoteHead_Width_ScoreView;
			pos_y_stop_image = tempnote1.y_scoreview - DefaultBlankY_ScoreView;
			
			// x_distance first gets the widths of every measure from the start measure up to, but
			// not including, the stop measure; the size bound ends the walk if rightindex is never
			// met. Example: start in measure 2 and stop in 4 with widths 50 and 60 give 110, and a
			// shared measure gives 0.
			int leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			int size = notes[0].measure.score.measuremanager.size(); 
			int rightindex = notes[1].measure.score.measuremanager.indexOf(notes[1].measure);
			float x_distance = 0;
			while(leftindex!=rightindex && leftindex<size){
				
				x_distance += notes[0].measure.score.measuremanager.get(leftindex).width_image;
				leftindex++;
			}
			// The walk consumed leftindex, so it is reset for the line-break branch.
			leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			// 如果跨行
			if(lineDispatch[notes[0].measure.index] != lineDispatch[notes[1].measure.index]){
				
				if(isleft){
					
					pos_x_stop_image = ImageUtils.NoteHead_Width_ScoreView;
					pos_y_stop_image = pos_y_start_image;
					rightindex--;
					while(lineDispatch[leftindex]!=lineDispatch[rightindex]){
							
							x_distance -= notes[0].measure.score.measuremanager.get(rightindex--).width_image;
					}
				}
				else{
					
					// On the stop line, the curve starts at x 0 at the stop's height, and the
					// widths of measures still on earlier lines are removed. In the same example,
					// w2 and w3 are subtracted, leaving 0, so the span is just the stop note's x.
					pos_x_start_image = 0;
					pos_y_start_image = pos_y_stop_image;
					while(lineDispatch[leftindex]!=lineDispatch[rightindex]){
							
							x_distance -= notes[0].measure.score.measuremanager.get(leftindex++).width_image;
					}
				}
			}
			// Adds the anchors' offsets within their measures, turning the measure sum into the
			// horizontal span between start and stop.
			x_distance += pos_x_stop_image-pos_x_start_image;
			// distance is the straight length from start to stop, and acos(x_distance / distance)
			// gives an angle between 0 and pi radians. It is negated when the stop is higher,
			// since canvas y grows downward, then converted to degrees for Canvas.rotate. Example:
			// an x span of 30 and a y change of -40 give distance 50, and acos 0.6 is about 53.13
			// degrees, stored as -53.13.
			float distance = (float) Math.sqrt(x_distance*x_distance+
					(pos_y_stop_image-pos_y_start_image)*(pos_y_stop_image-pos_y_start_image));
			float degrees = (float) Math.acos(x_distance/distance);
			if(pos_y_stop_image < pos_y_start_image)
				degrees = -degrees;
			this.degrees = (float) Math.toDegrees(degrees);

			// reset clears the previous curve; because the canvas is rotated at draw time, the
			// curve is built flat along the x axis from the origin.
			path.reset();
			// Arch height is a quarter of the length capped at Bezier_Max_y_Scoreview; with a cap
			// of 15, distance 80 gives 15 and distance 40 gives 10.
			float blanky = distance/4>Bezier_Max_y_Scoreview?Bezier_Max_y_Scoreview:distance/4;
			// The outer arch runs from the origin to (distance, 0) with control points an eighth
			// in from each end at -blanky, above the axis. The return arch sits
			// Bezier_Blank_Y_ScoreView closer to the axis, so the closed shape is thickest in the
			// middle and meets at both ends.
			path.cubicTo(distance/8, -blanky, distance-distance/8,
					-blanky, distance, 0);
			path.cubicTo(distance-distance/8, -blanky+Bezier_Blank_Y_ScoreView,
					distance/8, -blanky+Bezier_Blank_Y_ScoreView, 0, 0);
		}
		else{
			
			// Below the notes, the anchors use the notes themselves rather than the chord rear,
			// shifted down by the score's blankbtwline_scoreview plus the default gap, with the
			// start half a head right of the note.
			pos_x_start_image = notes[0].x_scoreview + 0.5f*ImageUtils.NoteHead_Width_ScoreView;
			pos_y_start_image = notes[0].y_scoreview + notes[0].measure.score.blankbtwline_scoreview 
					+ DefaultBlankY_ScoreView;
			// The stop x depends on notes[1]'s stem value: 1 puts it half a head right of the
			// note, and any other value half a head left.
			if(notes[0].getStemToward()==1){
				if(notes[1].getStemToward()==1){
					
					pos_x_stop_image = notes[1].x_scoreview + 0.5f*ImageUtils.NoteHead_Width_ScoreView;
					pos_y_stop_image = notes[1].y_scoreview + notes[0].measure.score.blankbtwline_scoreview 
							+ DefaultBlankY_ScoreView;;
				}
				else{
				
					pos_x_stop_image = notes[1].x_scoreview - 0.5f*ImageUtils.NoteHead_Width_ScoreView;
					pos_y_stop_image = notes[1].y_scoreview + notes[0].measure.score.blankbtwline_scoreview 
							+ DefaultBlankY_ScoreView;
				}
			}
			else{
				if(notes[1].getStemToward()==1){
					
					pos_x_stop_image = notes[1].x_scoreview + 0.5f*ImageUtils.NoteHead_Width_ScoreView;
					pos_y_stop_image = notes[1].y_scoreview + notes[0].measure.score.blankbtwline_scoreview 
							+ DefaultBlankY_ScoreView;
				}
				else{
				
					pos_x_stop_image = notes[1].x_scoreview - 0.5f*ImageUtils.NoteHead_Width_ScoreView;
					pos_y_stop_image = notes[1].y_scoreview + notes[0].measure.score.blankbtwline_scoreview 
							+ DefaultBlankY_ScoreView;
				}
			}
			
			// Same measure walk and line-break trimming as the upper branch.
			int leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			int size = notes[0].measure.score.measuremanager.size(); 
			int rightindex = notes[1].measure.score.measuremanager.indexOf(notes[1].measure);
			float x_distance = 0;
			while(leftindex!=rightindex && leftindex<size){
				
				x_distance += notes[0].measure.score.measuremanager.get(leftindex).width_image;
				leftindex++;
			}
			leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			// 如果跨行
			if(lineDispatch[notes[0].measure.index] != lineDispatch[notes[1].measure.index]){
				
				if(isleft){
					
					pos_x_stop_image = ImageUtils.NoteHead_Width_ScoreView;
					pos_y_stop_image = pos_y_start_image;
					rightindex--;
					while(lineDispatch[leftindex]!=lineDispatch[rightindex]){
							
							x_distance -= notes[0].measure.score.measuremanager.get(rightindex--).width_image;
					}
				}
				else{
					
					pos_x_start_image = 0;
					pos_y_start_image = pos_y_stop_image;
					while(lineDispatch[leftindex]!=lineDispatch[rightindex]){
							
							x_distance -= notes[0].measure.score.measuremanager.get(leftindex++).width_image;
					}
				}
			}
			x_distance += pos_x_stop_image-pos_x_start_image;
			float distance = (float) Math.sqrt(x_distance*x_distance+
					(pos_y_stop_image-pos_y_start_image)*(pos_y_stop_image-pos_y_start_image));
			float degrees = (float) Math.acos(x_distance/distance);
			if(pos_y_stop_image < pos_y_start_image)
				degrees = -degrees;
			this.degrees = (float) Math.toDegrees(degrees);

			path.reset();
			float blanky = distance/4>Bezier_Max_y_Scoreview?Bezier_Max_y_Scoreview:distance/4;
			// Mirrors the upper curve: both arches bulge to +blanky, below the axis, and the
			// return arch is Bezier_Blank_Y_ScoreView closer to it.
			path.cubicTo(distance/8, blanky, distance-distance/8,
					blanky, distance, 0);
			path.cubicTo(distance-distance/8, blanky-Bezier_Blank_Y_ScoreView,
					distance/8, blanky-Bezier_Blank_Y_ScoreView, 0, 0);
		}
	}
	/**
	 * Tie counterpart of rePathSlurImage, with the same placement rule, measure walk and
	 * line-break trimming, but its anchors ignore chords and it uses the tie gap.
	 */
	void rePathTieImage(int[] lineDispatch, boolean isleft){

		boolean toward;	// 连线画在音符上方时为真，反之
		if(notes[0].track % 2 == 0 && notes[0].measure.sv[notes[0].track+1].isEmpty()){
			
			if(notes[0].getStemToward() == notes[1].getStemToward()){
				if(notes[0].getStemToward() == 2)
					toward = true;
				else
					toward = false;
			}
			else
				toward = true;
		}
		else{
			if(notes[0].track % 2 ==0)
				toward = true;
			else
				toward = false;
		}
		if(toward){
			Note tempnote0 = notes[0];
			Note tempnote1 =  notes[1];
			
			// The start is one full head width right of the first note and the stop is at the
			// second note's x, so the tie spans the space between the two heads.
			pos_x_start_image = tempnote0.x_scoreview + ImageUtils.NoteHead_Width_ScoreView;
			pos_y_start_image = tempnote0.y_scoreview - DefaultBlankY_Tie_ScoreView;
			pos_x_stop_image = tempnote1.x_scoreview;
			pos_y_stop_image = tempnote1.y_scoreview - DefaultBlankY_Tie_ScoreView;
			
			int leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			int size = notes[0].measure.score.measuremanager.size(); 
			int rightindex = notes[1].measure.score.measuremanager.indexOf(notes[1].measure);
			float x_distance = 0;
			while(leftindex!=rightindex && leftindex<size){
				
				x_distance += notes[0].measure.score.measuremanager.get(leftindex).width_image;
				leftindex++;
			}
			leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			// 如果跨行
			if(lineDispatch[notes[0].measure.index] != lineDispatch[notes[1].measure.index]){
				
				if(isleft){
					
					pos_x_stop_image = ImageUtils.NoteHead_Width_ScoreView;
					pos_y_stop_image = pos_y_start_image;
					rightindex--;
					while(lineDispatch[leftindex]!=lineDispatch[rightindex]){
							
							x_distance -= notes[0].measure.score.measuremanager.get(rightindex--).width_image;
					}
				}
				else{
					
					pos_x_start_image = 0;
					pos_y_start_image = pos_y_stop_image;
					while(lineDispatch[leftindex]!=lineDispatch[rightindex]){
							
							x_distance -= notes[0].measure.score.measuremanager.get(leftindex++).width_image;
					}
				}
			}
			x_distance += pos_x_stop_image-pos_x_start_image;
			float distance = (float) Math.sqrt(x_distance*x_distance+
					(pos_y_stop_image-pos_y_start_image)*(pos_y_stop_image-pos_y_start_image));
			float degrees = (float) Math.acos(x_distance/distance);
			if(pos_y_stop_image < pos_y_start_image)
				degrees = -degrees;
			this.degrees = (float) Math.toDegrees(degrees);
			path.reset();
			float blanky = distance/4>Bezier_Max_y_Scoreview?Bezier_Max_y_Scoreview:distance/4;
			path.cubicTo(distance/8, -blanky, distance-distance/8,
					-blanky, distance, 0);
			path.cubicTo(distance-distance/8, -blanky+Bezier_Blank_Y_ScoreView,
					distance/8, -blanky+Bezier_Blank_Y_ScoreView, 0, 0);
		}
		else{
			
			// Below the notes, the same head-edge anchors are pushed down by
			// blankbtwline_scoreview plus the tie gap.
			pos_x_start_image = notes[0].x_scoreview + ImageUtils.NoteHead_Width_ScoreView;
			pos_y_start_image = notes[0].y_scoreview + notes[0].measure.score.blankbtwline_scoreview 
					+ DefaultBlankY_Tie_ScoreView;
			pos_x_stop_image = notes[1].x_scoreview;
			pos_y_stop_image = notes[1].y_scoreview + notes[0].measure.score.blankbtwline_scoreview 
					+ DefaultBlankY_Tie_ScoreView;;
			
			int leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			int size = notes[0].measure.score.measuremanager.size(); 
			int rightindex = notes[1].measure.score.measuremanager.indexOf(notes[1].measure);
			float x_distance = 0;
			while(leftindex!=rightindex && leftindex<size){
				
				x_distance += notes[0].measure.score.measuremanager.get(leftindex).width_image;
				leftindex++;
			}
			leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			// 如果跨行
			if(lineDispatch[notes[0].measure.index] != lineDispatch[notes[1].measure.index]){
				
				if(isleft){
					
					pos_x_stop_image = ImageUtils.NoteHead_Width_ScoreView;
					pos_y_stop_image = pos_y_start_image;
					rightindex--;
					while(lineDispatch[leftindex]!=lineDispatch[rightindex]){
							
							x_distance -= notes[0].measure.score.measuremanager.get(rightindex--).width_image;
					}
				}
				else{
					
					pos_x_start_image = 0;
					pos_y_start_image = pos_y_stop_image;
					while(lineDispatch[leftindex]!=lineDispatch[rightindex]){
							
							x_distance -= notes[0].measure.score.measuremanager.get(leftindex++).width_image;
					}
				}
			}
			x_distance += pos_x_stop_image-pos_x_start_image;
			float distance = (float) Math.sqrt(x_distance*x_distance+
					(pos_y_stop_image-pos_y_start_image)*(pos_y_stop_image-pos_y_start_image));
			float degrees = (float) Math.acos(x_distance/distance);
			if(pos_y_stop_image < pos_y_start_image)
				degrees = -degrees;
			this.degrees = (float) Math.toDegrees(degrees);
			path.reset();
			float blanky = distance/4>Bezier_Max_y_Scoreview?Bezier_Max_y_Scoreview:distance/4;
			path.cubicTo(distance/8, blanky, distance-distance/8,
					blanky, distance, 0);
			path.cubicTo(distance-distance/8, blanky-Bezier_Blank_Y_ScoreView,
					distance/8, blanky-Bezier_Blank_Y_ScoreView, 0, 0);
		}
	}
	
	/**
	 * One-staff slur layout with the same placement rule and anchors as rePathSlurImage, but in
	 * onestaff coordinates with the one-staff sizes and no line-break handling, so the span is
	 * always the full measure sum.
	 */
	void rePathSlur(){

		boolean toward;	// 连线画在音符上方时为真，反之
		if(notes[0].track % 2 == 0 && notes[0].measure.sv[notes[0].track+1].isEmpty()){
			
			if(notes[0].getStemToward() == notes[1].getStemToward()){
				if(notes[0].getStemToward() == 2)
					toward = true;
				else
					toward = false;
			}
			else
				toward = true;
		}
		else{
			if(notes[0].track % 2 ==0)
				toward = true;
			else
				toward = false;
		}
		if(toward){
			Note tempnote0, tempnote1;
			if(notes[0].getChordRear() == null)
				tempnote0 = notes[0];
			else
				tempnote0 = notes[0].getChordRear();
			if(notes[1].getChordRear() == null)
				tempnote1 = notes[1];
			else
				tempnote1 = notes[1].getChordRear();

			if(notes[0].getStemToward()==1){
				pos_x_start_onestaff = tempnote0.x_onestaff + 1.5f*ImageUtils.NoteHead_Width_Onestaff;
				pos_y_start_onestaff = tempnote0.y_onestaff - DefaultBlankY;
			}
			else{
				pos_x_start_onestaff = tempnote0.x_onestaff + 0.5f*ImageUtils.NoteHead_Width_Onestaff;
				pos_y_start_onestaff = tempnote0.y_onestaff - DefaultBlankY;
			}
			pos_x_stop_onestaff = tempnote1.x_onestaff + 0.5f*ImageUtils.NoteHead_Width_Onestaff;
			pos_y_stop_onestaff = tempnote1.y_onestaff - DefaultBlankY;
			
			int leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			int size = notes[0].measure.score.measuremanager.size(); 
			int rightindex = notes[1].measure.score.measuremanager.indexOf(notes[1].measure);
			float x_distance = 0;
			// Widths are read at index track>>1 of the start note's track; for example, track 5
			// reads entry 2.
			while(leftindex!=rightindex && leftindex<size){
				
				x_distance += notes[0].measure.score.measuremanager.get(leftindex).width_onestaff[notes[0].track>>1];
				leftindex++;
			}
			x_distance += pos_x_stop_onestaff-pos_x_start_onestaff;
			float distance = (float) Math.sqrt(x_distance*x_distance+
					(pos_y_stop_onestaff-pos_y_start_onestaff)*(pos_y_stop_onestaff-pos_y_start_onestaff));
			float degrees = (float) Math.acos(x_distance/distance);
			if(pos_y_stop_onestaff < pos_y_start_onestaff)
				degrees = -degrees;
			this.degrees = (float) Math.toDegrees(degrees);

			path.reset();
			// Arch height is capped by Bezier_Max_y; distance 20 gives 5 whenever the cap is above
			// 5.
			float blanky = distance/4>Bezier_Max_y?Bezier_Max_y:distance/4;
			path.cubicTo(distance/8, -blanky, distance-distance/8,
					-blanky, distance, 0);
			path.cubicTo(distance-distance/8, -blanky+Bezier_Blank_Y,
					distance/8, -blanky+Bezier_Blank_Y, 0, 0);
		}
		else{
			
			// The below branch places each end under its note by blankbtwline_onestaff plus
			// DefaultBlankY.
			pos_x_start_onestaff = notes[0].x_onestaff + 0.5f*ImageUtils.NoteHead_Width_Onestaff;
			pos_y_start_onestaff = notes[0].y_onestaff + notes[0].measure.score.blankbtwline_onestaff + DefaultBlankY;
			if(notes[0].getStemToward()==1){
				if(notes[1].getStemToward()==1){
					
					pos_x_stop_onestaff = notes[1].x_onestaff + 0.5f*ImageUtils.NoteHead_Width_Onestaff;
					pos_y_stop_onestaff = notes[1].y_onestaff + notes[0].measure.score.blankbtwline_onestaff + DefaultBlankY;
				}
				else{
				
					pos_x_stop_onestaff = notes[1].x_onestaff - 0.5f*ImageUtils.NoteHead_Width_Onestaff;
					pos_y_stop_onestaff = notes[1].y_onestaff + notes[0].measure.score.blankbtwline_onestaff + DefaultBlankY;
				}
			}
			else{
				if(notes[1].getStemToward()==1){
					
					pos_x_stop_onestaff = notes[1].x_onestaff + 0.5f*ImageUtils.NoteHead_Width_Onestaff;
					pos_y_stop_onestaff = notes[1].y_onestaff + notes[0].measure.score.blankbtwline_onestaff + DefaultBlankY;
				}
				else{
				
					pos_x_stop_onestaff = notes[1].x_onestaff - 0.5f*ImageUtils.NoteHead_Width_Onestaff;
					pos_y_stop_onestaff = notes[1].y_onestaff + notes[0].measure.score.blankbtwline_onestaff + DefaultBlankY;
				}
			}
			
			int leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			int size = notes[0].measure.score.measuremanager.size(); 
			int rightindex = notes[1].measure.score.measuremanager.indexOf(notes[1].measure);
			float x_distance = 0;
			while(leftindex!=rightindex && leftindex<size){
				
				x_distance += notes[0].measure.score.measuremanager.get(leftindex).width_onestaff[notes[0].track>>1];
				leftindex++;
			}
			x_distance += pos_x_stop_onestaff-pos_x_start_onestaff;
			float distance = (float) Math.sqrt(x_distance*x_distance+
					(pos_y_stop_onestaff-pos_y_start_onestaff)*(pos_y_stop_onestaff-pos_y_start_onestaff));
			float degrees = (float) Math.acos(x_distance/distance);
			if(pos_y_stop_onestaff < pos_y_start_onestaff)
				degrees = -degrees;
			this.degrees = (float) Math.toDegrees(degrees);

			path.reset();
			float blanky = distance/4>Bezier_Max_y?Bezier_Max_y:distance/4;
			path.cubicTo(distance/8, blanky, distance-distance/8,
					blanky, distance, 0);
			path.cubicTo(distance-distance/8, blanky-Bezier_Blank_Y,
					distance/8, blanky-Bezier_Blank_Y, 0, 0);
		}
	}
	/**
	 * Score-view slur layout, following rePathSlur step for step but with scoreview coordinates,
	 * width_scoreview sums and the score-view sizes.
	 */
	void rePathSlurScoreView(){

		boolean toward;	// 连线画在音符上方时为真，反之
		if(notes[0].track % 2 == 0 && notes[0].measure.sv[notes[0].track+1].isEmpty()){
			
			if(notes[0].getStemToward() == notes[1].getStemToward()){
				if(notes[0].getStemToward() == 2)
					toward = true;
				else
					toward = false;
			}
			else
				toward = true;
		}
		else{
			if(notes[0].track % 2 ==0)
				toward = true;
			else
				toward = false;
		}
		if(toward){
			Note tempnote0, tempnote1;
			if(notes[0].getChordRear() == null)
				tempnote0 = notes[0];
			else
				tempnote0 = notes[0].getChordRear();
			if(notes[1].getChordRear() == null)
				tempnote1 = notes[1];
			else
				tempnote1 = notes[1].getChordRear();

			if(notes[0].getStemToward()==1){
				pos_x_start_scoreview = tempnote0.x_scoreview + 1.5f*ImageUtils.NoteHead_Width_ScoreView;
				pos_y_start_scoreview = tempnote0.y_scoreview - DefaultBlankY_ScoreView;
			}
			else{
				pos_x_start_scoreview = tempnote0.x_scoreview + 0.5f*ImageUtils.NoteHead_Width_ScoreView;
				pos_y_start_scoreview = tempnote0.y_scoreview - DefaultBlankY_ScoreView;
			}
			pos_x_stop_scoreview = tempnote1.x_scoreview + 0.5f*ImageUtils.NoteHead_Width_ScoreView;
			pos_y_stop_scoreview = tempnote1.y_scoreview - DefaultBlankY_ScoreView;
			
			int leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			int size = notes[0].measure.score.measuremanager.size(); 
			int rightindex = notes[1].measure.score.measuremanager.indexOf(notes[1].measure);
			float x_distance = 0;
			while(leftindex!=rightindex && leftindex<size){
				
				x_distance += notes[0].measure.score.measuremanager.get(leftindex).width_scoreview;
				leftindex++;
			}
			x_distance += pos_x_stop_scoreview-pos_x_start_scoreview;
			float distance = (float) Math.sqrt(x_distance*x_distance+
					(pos_y_stop_scoreview-pos_y_start_scoreview)*(pos_y_stop_scoreview-pos_y_start_scoreview));
			float degrees = (float) Math.acos(x_distance/distance);
			if(pos_y_stop_scoreview < pos_y_start_scoreview)
				degrees = -degrees;
			this.degrees = (float) Math.toDegrees(degrees);

			path.reset();
			float blanky = distance/4>Bezier_Max_y_Scoreview?Bezier_Max_y_Scoreview:distance/4;
			path.cubicTo(distance/8, -blanky, distance-distance/8,
					-blanky, distance, 0);
			path.cubicTo(distance-distance/8, -blanky+Bezier_Blank_Y_ScoreView,
					distance/8, -blanky+Bezier_Blank_Y_ScoreView, 0, 0);
		}
		else{
			
			pos_x_start_scoreview = notes[0].x_scoreview + 0.5f*ImageUtils.NoteHead_Width_ScoreView;
			pos_y_start_scoreview = notes[0].y_scoreview + notes[0].measure.score.blankbtwline_scoreview 
					+ DefaultBlankY_ScoreView;
			if(notes[0].getStemToward()==1){
				if(notes[1].getStemToward()==1){
					
					pos_x_stop_scoreview = notes[1].x_scoreview + 0.5f*ImageUtils.NoteHead_Width_ScoreView;
					pos_y_stop_scoreview = notes[1].y_scoreview + notes[0].measure.score.blankbtwline_scoreview 
							+ DefaultBlankY_ScoreView;;
				}
				else{
				
					pos_x_stop_scoreview = notes[1].x_scoreview - 0.5f*ImageUtils.NoteHead_Width_ScoreView;
					pos_y_stop_scoreview = notes[1].y_scoreview + notes[0].measure.score.blankbtwline_scoreview 
							+ DefaultBlankY_ScoreView;
				}
			}
			else{
				if(notes[1].getStemToward()==1){
					
					pos_x_stop_scoreview = notes[1].x_scoreview + 0.5f*ImageUtils.NoteHead_Width_ScoreView;
					pos_y_stop_scoreview = notes[1].y_scoreview + notes[0].measure.score.blankbtwline_scoreview 
							+ DefaultBlankY_ScoreView;
				}
				else{
				
					pos_x_stop_scoreview = notes[1].x_scoreview - 0.5f*ImageUtils.NoteHead_Width_ScoreView;
					pos_y_stop_scoreview = notes[1].y_scoreview + notes[0].measure.score.blankbtwline_scoreview 
							+ DefaultBlankY_ScoreView;
				}
			}
			
			int leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			int size = notes[0].measure.score.measuremanager.size(); 
			int rightindex = notes[1].measure.score.measuremanager.indexOf(notes[1].measure);
			float x_distance = 0;
			while(leftindex!=rightindex && leftindex<size){
				
				x_distance += notes[0].measure.score.measuremanager.get(leftindex).width_scoreview;
				leftindex++;
			}
			x_distance += pos_x_stop_scoreview-pos_x_start_scoreview;
			float distance = (float) Math.sqrt(x_distance*x_distance+
					(pos_y_stop_scoreview-pos_y_start_scoreview)*(pos_y_stop_scoreview-pos_y_start_scoreview));
			float degrees = (float) Math.acos(x_distance/distance);
			if(pos_y_stop_scoreview < pos_y_start_scoreview)
				degrees = -degrees;
			this.degrees = (float) Math.toDegrees(degrees);

			path.reset();
			float blanky = distance/4>Bezier_Max_y_Scoreview?Bezier_Max_y_Scoreview:distance/4;
			path.cubicTo(distance/8, blanky, distance-distance/8,
					blanky, distance, 0);
			path.cubicTo(distance-distance/8, blanky-Bezier_Blank_Y_ScoreView,
					distance/8, blanky-Bezier_Blank_Y_ScoreView, 0, 0);
		}
	}
	
	/**
	 * One-staff tie layout: in both branches ties anchor on the notes themselves, from one head
	 * width right of the first note to the second note's x, using DefaultBlankY_Tie.
	 */
	void rePathTie(){

		boolean toward;	// 连线画在音符上方时为真，反之
		if(notes[0].track % 2 == 0 && notes[0].measure.sv[notes[0].track+1].isEmpty()){
			
			if(notes[0].getStemToward() == notes[1].getStemToward()){
				if(notes[0].getStemToward() == 2)
					toward = true;
				else
					toward = false;
			}
			else
				toward = true;
		}
		else{
			if(notes[0].track % 2 ==0)
				toward = true;
			else
				toward = false;
		}
		if(toward){
			Note tempnote0 = notes[0];
			Note tempnote1 =  notes[1];
			
			pos_x_start_onestaff = tempnote0.x_onestaff + ImageUtils.NoteHead_Width_Onestaff;
			pos_y_start_onestaff = tempnote0.y_onestaff - DefaultBlankY_Tie;
			pos_x_stop_onestaff = tempnote1.x_onestaff;
			pos_y_stop_onestaff = tempnote1.y_onestaff - DefaultBlankY_Tie;
			
			int leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			int size = notes[0].measure.score.measuremanager.size(); 
			int rightindex = notes[1].measure.score.measuremanager.indexOf(notes[1].measure);
			float x_distance = 0;
			while(leftindex!=rightindex && leftindex<size){
				
				x_distance += notes[0].measure.score.measuremanager.get(leftindex).width_onestaff[notes[0].track>>1];
				leftindex++;
			}
			x_distance += pos_x_stop_onestaff-pos_x_start_onestaff;
			float distance = (float) Math.sqrt(x_distance*x_distance+
					(pos_y_stop_onestaff-pos_y_start_onestaff)*(pos_y_stop_onestaff-pos_y_start_onestaff));
			float degrees = (float) Math.acos(x_distance/distance);
			if(pos_y_stop_onestaff < pos_y_start_onestaff)
				degrees = -degrees;
			this.degrees = (float) Math.toDegrees(degrees);

			path.reset();
			float blanky = distance/4>Bezier_Max_y?Bezier_Max_y:distance/4;
			path.cubicTo(distance/8, -blanky, distance-distance/8,
					-blanky, distance, 0);
			path.cubicTo(distance-distance/8, -blanky+Bezier_Blank_Y,
					distance/8, -blanky+Bezier_Blank_Y, 0, 0);
		}
		else{
			
			pos_x_start_onestaff = notes[0].x_onestaff + ImageUtils.NoteHead_Width_Onestaff;
			pos_y_start_onestaff = notes[0].y_onestaff + notes[0].measure.score.blankbtwline_onestaff 
					+ DefaultBlankY_Tie;
			pos_x_stop_onestaff = notes[1].x_onestaff;
			pos_y_stop_onestaff = notes[1].y_onestaff + notes[0].measure.score.blankbtwline_onestaff 
					+ DefaultBlankY_Tie;;
			
			int leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			int size = notes[0].measure.score.measuremanager.size(); 
			int rightindex = notes[1].measure.score.measuremanager.indexOf(notes[1].measure);
			float x_distance = 0;
			while(leftindex!=rightindex && leftindex<size){
				
				x_distance += notes[0].measure.score.measuremanager.get(leftindex).width_onestaff[notes[0].track>>1];
				leftindex++;
			}
			x_distance += pos_x_stop_onestaff-pos_x_start_onestaff;
			float distance = (float) Math.sqrt(x_distance*x_distance+
					(pos_y_stop_onestaff-pos_y_start_onestaff)*(pos_y_stop_onestaff-pos_y_start_onestaff));
			float degrees = (float) Math.acos(x_distance/distance);
			if(pos_y_stop_onestaff < pos_y_start_onestaff)
				degrees = -degrees;
			this.degrees = (float) Math.toDegrees(degrees);

			path.reset();
			float blanky = distance/4>Bezier_Max_y?Bezier_Max_y:distance/4;
			path.cubicTo(distance/8, blanky, distance-distance/8,
					blanky, distance, 0);
			path.cubicTo(distance-distance/8, blanky-Bezier_Blank_Y,
					distance/8, blanky-Bezier_Blank_Y, 0, 0);
		}
	}
	/**
	 * Score-view tie layout, following rePathTie with scoreview coordinates, width_scoreview and
	 * the score-view tie gap.
	 */
	void rePathTieScoreView(){

		boolean toward;	// 连线画在音符上方时为真，反之
		if(notes[0].track % 2 == 0 && notes[0].measure.sv[notes[0].track+1].isEmpty()){
			
			if(notes[0].getStemToward() == notes[1].getStemToward()){
				if(notes[0].getStemToward() == 2)
					toward = true;
				else
					toward = false;
			}
			else
				toward = true;
		}
		else{
			if(notes[0].track % 2 ==0)
				toward = true;
			else
				toward = false;
		}
		if(toward){
			Note tempnote0 = notes[0];
			Note tempnote1 =  notes[1];
			
			pos_x_start_scoreview = tempnote0.x_scoreview + ImageUtils.NoteHead_Width_ScoreView;
			pos_y_start_scoreview = tempnote0.y_scoreview - DefaultBlankY_Tie_ScoreView;
			pos_x_stop_scoreview = tempnote1.x_scoreview;
			pos_y_stop_scoreview = tempnote1.y_scoreview - DefaultBlankY_Tie_ScoreView;
			
			int leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			int size = notes[0].measure.score.measuremanager.size(); 
			int rightindex = notes[1].measure.score.measuremanager.indexOf(notes[1].measure);
			float x_distance = 0;
			while(leftindex!=rightindex && leftindex<size){
				
				x_distance += notes[0].measure.score.measuremanager.get(leftindex).width_scoreview;
				leftindex++;
			}
			x_distance += pos_x_stop_scoreview-pos_x_start_scoreview;
			float distance = (float) Math.sqrt(x_distance*x_distance+
					(pos_y_stop_scoreview-pos_y_start_scoreview)*(pos_y_stop_scoreview-pos_y_start_scoreview));
			float degrees = (float) Math.acos(x_distance/distance);
			if(pos_y_stop_scoreview < pos_y_start_scoreview)
				degrees = -degrees;
			this.degrees = (float) Math.toDegrees(degrees);

			path.reset();
			float blanky = distance/4>Bezier_Max_y_Scoreview?Bezier_Max_y_Scoreview:distance/4;
			path.cubicTo(distance/8, -blanky, distance-distance/8,
					-blanky, distance, 0);
			path.cubicTo(distance-distance/8, -blanky+Bezier_Blank_Y_ScoreView,
					distance/8, -blanky+Bezier_Blank_Y_ScoreView, 0, 0);
		}
		else{
			
			pos_x_start_scoreview = notes[0].x_scoreview + ImageUtils.NoteHead_Width_ScoreView;
			pos_y_start_scoreview = notes[0].y_scoreview + notes[0].measure.score.blankbtwline_scoreview 
					+ DefaultBlankY_Tie_ScoreView;
			pos_x_stop_scoreview = notes[1].x_scoreview;
			pos_y_stop_scoreview = notes[1].y_scoreview + notes[0].measure.score.blankbtwline_scoreview 
					+ DefaultBlankY_Tie_ScoreView;;
			
			int leftindex = notes[0].measure.score.measuremanager.indexOf(notes[0].measure);
			int size = notes[0].measure.score.measuremanager.size(); 
			int rightindex = notes[1].measure.score.measuremanager.indexOf(notes[1].measure);
			float x_distance = 0;
			while(leftindex!=rightindex && leftindex<size){
				
				x_distance += notes[0].measure.score.measuremanager.get(leftindex).width_scoreview;
				leftindex++;
			}
			x_distance += pos_x_stop_scoreview-pos_x_start_scoreview;
			float distance = (float) Math.sqrt(x_distance*x_distance+
					(pos_y_stop_scoreview-pos_y_start_scoreview)*(pos_y_stop_scoreview-pos_y_start_scoreview));
			float degrees = (float) Math.acos(x_distance/distance);
			if(pos_y_stop_scoreview < pos_y_start_scoreview)
				degrees = -degrees;
			this.degrees = (float) Math.toDegrees(degrees);

			path.reset();
			float blanky = distance/4>Bezier_Max_y_Scoreview?Bezier_Max_y_Scoreview:distance/4;
			path.cubicTo(distance/8, blanky, distance-distance/8,
					blanky, distance, 0);
			path.cubicTo(distance-distance/8, blanky-Bezier_Blank_Y_ScoreView,
					distance/8, blanky-Bezier_Blank_Y_ScoreView, 0, 0);
		}
	}
	
	// 消除错误的连音线
	private boolean removeErroeTie(TieLine errorTie){
		
		// Returns true when the tie lacks a note, after detaching it from the note that remains,
		// and the caller then skips drawing; when both notes are null it returns true without
		// changing anything.
		boolean error = false;
		if(errorTie.notes[0]==null && errorTie.notes[1]==null)
			return true;
		// With only the right note left, this tie is cleared from whichever of that note's two
		// ties slots holds it, and tiedtype records what remains: 0 for no slot, 2 when slot 1 is
		// still filled, 1 when slot 0 is still filled. If the note has no ties array, tiedtype is
		// set to 0.
		if(errorTie.notes[0]==null){
			
			if(errorTie.notes[1].ties != null){
			
				// Slots are matched by reference, so a repeated call finds no match and leaves
				// tiedtype as it was, unless ties is null.
				if(errorTie == errorTie.notes[1].ties[0]){
				
					errorTie.notes[1].ties[0] = null;
					if(errorTie.notes[1].ties[1] == null)
						errorTie.notes[1].tiedtype = 0;
					else
						errorTie.notes[1].tiedtype = 2;
				}
				else if(errorTie == errorTie.notes[1].ties[1]){
					
					errorTie.notes[1].ties[1] = null;
					if(errorTie.notes[1].ties[0] == null)
						errorTie.notes[1].tiedtype = 0;
					else
						errorTie.notes[1].tiedtype = 1;
				}
			}
			else
				errorTie.notes[1].tiedtype = 0;
		
			error = true;
		}
		else if(errorTie.notes[1]==null){

			// The same cleanup is applied to the left note when the right one is missing.
			if(errorTie.notes[0].ties != null){
			
				if(errorTie == errorTie.notes[0].ties[0]){
				
					errorTie.notes[0].ties[0] = null;
					if(errorTie.notes[0].ties[1] == null)
						errorTie.notes[0].tiedtype = 0;
					else
						errorTie.notes[0].tiedtype = 2;
				}
				else if(errorTie == errorTie.notes[0].ties[1]){
					
					errorTie.notes[0].ties[1] = null;
					if(errorTie.notes[0].ties[0] == null)
						errorTie.notes[0].tiedtype = 0;
					else
						errorTie.notes[0].tiedtype = 1;
				}
			}
			else
				errorTie.notes[0].tiedtype = 0;
			error = true;
		}
		
		// false means both notes are present and the tie may be reshaped and drawn.
		return error;
	}

	@Override
	public Object clone(){
		
		TieLine o = null;
        try{  
            // The class implements Cloneable, so super.clone does not throw here and the null left
            // by the empty catch is not returned.
            o = (TieLine)super.clone();  
            o.path = new Path(this.path);  
            o.notes = this.notes.clone();  // 复制数组，音符对象仍共享
        }catch(CloneNotSupportedException e){
			
        }
        return o;  
	}
}
