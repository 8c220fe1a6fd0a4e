package com.fensanex.musiccomposer;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;



/**
 * Its fields are package-private, and this Score is passed as an argument to Measure, Wedge,
 * BackUp, PromptTone and the note constructors' measures, so the meaning of a field is set by the
 * methods here that write it.
 */
public class Score implements GestureDetector.OnGestureListener {
	/**
	 * Values of state_view; draw, onTouchEvent and onSingleTapUp test the literals 1 and 2 rather
	 * than these names, so editing a value here alone changes nothing.
	 */
	public static final byte STATE_EDITVIEW_ONESTAFF = 1;
	public static final byte STATE_SCOREVIEW = 2;
	/**
	 * Match the divisors in initBlank: one-staff line spacing is h/18 and score-view line spacing
	 * is h/48, written there as literals.
	 */
	static final float K_BLANK_BTW_LINE_ONESTAFF = 18f;
	static final float K_BLANK_BTW_LINE_SCOREVIEW = 48f;
	/**
	 * The fraction 0.1 matches the w*0.1f and w*0.9f tests in onTouchEvent and draw that turn edge
	 * scrolling on and off during a range drag.
	 */
	static final float K_TRIGGER_EDGE = 0.1f;
	/**
	 * Share of the screen width moved per frame by startScrollingWhenSelecting; on a 1080 px wide
	 * screen that is 21.6 px each frame.
	 */
	static final float K_SELECTING_SCROLL = 0.02f;
	static final float K_ADDONE_SCROLL = 1f / 3f;
	/**
	 * Marks that fillBrackets writes into bracket[] for the first and last staff of a bracketed
	 * group; BRACKET_NONE (0) is the default value of a new byte array.
	 */
	static byte BRACKET_TOP = 1, BRACKET_BUTTOM = 2;
	static final int MAX_COUNT_INSTRUMENT = 15;
	/**
	 * Measure chosen by a tap in the score view. draw outlines it in blue, a second tap inside it
	 * opens it in the one-staff editor, and removeMeasure and insertMeasure reset it to null.
	 */
	Measure selectedmeasure;
	/**
	 * offset_y_SV is the vertical scroll of the score view, kept by onScroll within
	 * 0..offset_y_range_SV. last_x and last_y hold the previous touch point, from which scroll
	 * deltas and drag bands are computed.
	 */
	float offset_y_range_SV, offset_y_SV, last_x, last_y;
	RectF alignxrect;
	Rect gracexrect;
	/**
	 * Note being placed by the current touch. initNote builds it from notetype_selected, and
	 * addNote and eraseNote set its y from pitchtemp to decide which note or chord member is
	 * meant.
	 */
	BaseNote note;

	/**
	 * addWedge creates a wedge only when both are true. locateWedge clears the first when the drag
	 * starts inside an existing wedge, and trackWedge clears the second when the drag reaches a
	 * neighbouring wedge. drawAimWedge draws blue when both are true and red otherwise.
	 */
	boolean iscanaddwedgelocate, iscanaddwedgetrack;
	/**
	 * In erase mode, the power sign that trackPowerBorder found under the finger at touch-down;
	 * ACTION_UP removes it through measurelocked and then sets it back to null.
	 */
	Measure.PowerSign trackedpower;
	/**
	 * Measure in which trackedpower or trackedwedge was found, so that the removal on ACTION_UP
	 * acts on that measure even if the finger has moved into another one.
	 */
	Measure measurelocked;
	/**
	 * Wedge hit by trackWedgeBorder at touch-down in erase mode; ACTION_UP hands it to removeWedge
	 * and then clears it.
	 */
	Wedge trackedwedge;
	//扩展功能：cresdec
	float aimstartx;
	//当前小节左侧相邻的wedge，该wedge不一定在当前小节上
	//当前小节上 右侧相邻的wedge
	Wedge wedgeprevious, wedgenext;
	/**
	 * Note that accidental tools 3 to 7 act on in addaddone; that method sets it back to null
	 * afterwards, whether or not anything changed.
	 */
	BaseNote notetoaddsharpflat;
	/**
	 * Measures in which a range drag (wedge, slur, tie or tuplet) began and ended. aimstartx is
	 * stored relative to selected_start, so the anchor stays with the music while the view scrolls
	 * under the finger.
	 */
	Measure selected_start, selected_stop;
	/**
	 * Image page size and margins in pixels. The export methods repeat these numbers as literals:
	 * 1080 is the printable width 1240 - 2*80, 1160 is the right margin x, and the starting height
	 * 160 is twice PAPER_MARGIN_TB.
	 */
	static final int PAPER_HEIGHT = 1754, PAPER_WIDTH = 1240,
			PAPER_MARGIN_TB = 80, PAPER_MARGIN_LR = 80;
	/**
	 * Values of edit_state. 1 means the touch began below touchline_y and goes to the gesture
	 * detector for scrolling; 2 means the touch edits the staff. init starts in EDITSTATE_LOCKED.
	 */
	public static final byte EDITSTATE_SCOLLING = 1, EDITSTATE_LOCKED = 2;
	/**
	 * Values of write_state; onTouchEvent and draw test the literals 0 (writing) and 1 (erasing).
	 */
	public static final byte WRITESTATE_WRITING = 0, WRITESTATE_ERASING = 1;
	/**
	 * Duration in ms of the scrolls started by startScrollWhenAddNote and startScrollWhenPlaying.
	 * The velocity is distance/200, so a 400 px scroll moves at 2 px per ms and ends after about
	 * 200 ms, however long the distance.
	 */
	static final int PLAYSCROLLDURING = 200;

	/**
	 * Speed in px per ms below which a fling stops; draw uses the literal 0.01f.
	 */
	static final float V_LIMIT = 0.01f;

	/**
	 * Deceleration of a fling in px per ms for each elapsed ms; draw uses the literal 0.005f. A
	 * fling starting at 2 px/ms therefore lasts about (2 - 0.01) / 0.005 ≈ 398 ms.
	 */
	static final float ACCELERATE_FLING = 0.005f;

	/**
	 * Side of an added grace note. true passes 2 to setGrace and sets isAfter_Grace; false passes
	 * 1.
	 */
	boolean graceaimLR;

	/**
	 * When set, the fill methods give the first measure pickupbeatmax beats of rests instead of
	 * beatmax.
	 */
	boolean isFirstMeasurePickUp;
	/**
	 * Zero or negative makes the fill methods fall back to beatmax for the pickup measure.
	 */
	float pickupbeatmax;

	/**
	 * For each image line, the zero-based page it lands on. getPaperCount builds it and drawImage
	 * reads it to find the lines of a page.
	 */
	int[] paperDispatch;
	//动态的所有小节宽度
	// the width in onestaff state, per staff
	float[] totalwidth_onestaff;// 每个谱表上音符总长度

	boolean twoending1, twoending2;

	/**
	 * Time signature; calculateBeatsum turns it into beatmax = 4 * beats / beattype, so 3/4 gives
	 * 3.0 and 6/8 also gives 3.0.
	 */
	byte beats, beattype;
	// 4.0 = default(4/4)
	// 节奏拍号
	float beatmax;
	// default(4/4) = 1
	float beatInBeam;
	/**
	 * Scroll position in each view: the distance in px from the start of the score to the left
	 * screen edge. draw divides it by the total width to place the scroll bar, and every scroll
	 * step adds to it the same delta it adds to active_firstmeasure_offset.
	 */
	float activewidth_scoreview;
	float activewidth_onestaff;
	// the total width of all the measures in scoreview
	float totalwidth_scoreview;// 对于scoreview的乐谱整个的宽度
	/**
	 * Last measure edited in the one-staff view. Its onEditEnd is deferred: the next edit
	 * ACTION_UP in a different measure calls it, so a measure is finalised only after editing
	 * moves on.
	 */
	Measure measuretobeEnd;

	/**
	 * Whether the first measure carries a forward repeat. getSelectedMeasure uses it to pick the
	 * first measure's repeat button image, and removeMeasure clears it when the first measure is
	 * deleted.
	 */
	boolean isFirstMeasureRepeat;

	boolean isplaying, majorORminor;

	/**
	 * touchline_y: touches below it in the one-staff view scroll instead of editing. redline_x: x
	 * of the playback cursor, set in draw. hidebtn_y: dragging above it hides the top button group
	 * until ACTION_UP.
	 */
	float touchline_y, redline_x, hidebtn_y;

	EditActivity editactivity;
	GestureDetector gd;
	String fileFullName;

	/**
	 * Note being played; draw sets redline_x to its measure's offset plus its x in the current
	 * view.
	 */
	BaseNote playingnote;
	int playStartMeasureIndex;

	/**
	 * Backup item whose measures still need onEditEnd. The next edit ACTION_UP finalises them,
	 * skipping measuretobeEnd and the edited measure, and then sets it to null.
	 */
	BackUpItem bui;

	/**
	 * Index into a measure's sv array. othertrack is the other track read on the same staff.
	 */
	// data
	// the count of staves
	//记录当前滚动的小节编号，手势操作critical
	int track, totaltrack, staffcount, active_firstmeasure,
			active_lastmeasure;
	//scoreview
	//记录当前滚动的小节偏移量，手势操作critical
	float active_firstmeasure_offset;
	/**
	 * When a backward add-note scroll finishes with this flag set, draw sends message 4 to
	 * editactivity.mHandler once and clears the flag.
	 */
	boolean readyToPlay;

	// count of three-note tuplets per staff
	int[] threeTupletCount;
	// count of five-note tuplets per staff
	int[] fiveTupletCount;

	/**
	 * All measures in score order. Each Measure's index field must equal its position, so
	 * removeMeasure and insertMeasure renumber the whole list after changing it.
	 */
	ArrayList<Measure> measuremanager;

	/**
	 * Y of the top staff line of each staff in the score view, before offset_y_SV is subtracted;
	 * set by initBlank.
	 */
	float[] standardline_y_scoreview;
	float halfblankbtwline_scoreview;
	float blankbtwline_scoreview;
	//onestaff
	float blankbtwline_onestaff;
	float halfblankbtwline_onestaff;
	//wedge
	//每个谱表一个wedge链表
	// one list of wedges per staff
	LinkedList<Wedge>[] wedgemanager;

	/**
	 * Measures drawn in the current frame. Wedges check whether their measures are in it to decide
	 * how to draw, and draw clears it at the end of every call.
	 */
	ArrayList<Measure> displayedmeasures = new ArrayList<Measure>();

	/**
	 * Left and right x of the scroll bar, recomputed every frame and also by onSingleTapUp when it
	 * opens a measure.
	 */
	float scrollbar_x1;

	float scrollbar_x2;

	// 标题
	// 作曲者
	String title, subtitle, composer, rights, encoder, source;

	/**
	 * Instrument of each staff, used as an index into Instrument.Clef; fillBrackets reads each
	 * staff's clef through it.
	 */
	byte[] instrument;

	int tempo;

	byte[] clef;

	/**
	 * Key signature as a count of sharps (positive) or flats (negative). init expands the values
	 * -7..7 into key[] and leaves key[] all zero for any other value.
	 */
	byte alter;

	// 调号中各音级的变音
	byte[] key;

	boolean mode;

	/**
	 * Y of the top staff line in the one-staff view; note positions are counted in half spacings
	 * from it (see pitchtemp).
	 */
	float standardline_y_onestaff;

	/**
	 * Y of the middle staff line in the one-staff view, two spacings below the top line, which
	 * initBlank places at h/2.
	 */
	float middleline_y_onestaff;

	//size of the view
	int h, w;

	//1: editing view, 2: score view
	//edit_state 1: touched below touchline_y, 2: editing on the staff
	byte state_view, edit_state, write_state;

	static byte BRACKET_NONE = 0;

	/**
	 * One bracket mark per staff, filled by fillBrackets.
	 */
	byte[] bracket;

	/**
	 * Static, so all Score instances share it; draw clears it after each frame.
	 */
	static ArrayList<TieLine> DrawedTieLine = new ArrayList<TieLine>();

	/**
	 * Brackets each run of two or more consecutive staves whose instrument clef is not 3: the
	 * first staff of the run gets BRACKET_TOP and the last gets BRACKET_BUTTOM. A clef-3 staff
	 * ends a run, and the check after the loop closes a run that reaches the last staff. Example
	 * with clefs [1, 1, 3, 1]: at i = 2 the run of 2 marks bracket[0] TOP and bracket[1] BUTTOM,
	 * and the final run of 1 gets nothing. With fewer than two staves everything stays 0.
	 */
	void fillBrackets() {
		int stafftemp = 0;
		bracket = new byte[staffcount];
		if (staffcount >= 2) {
			for (int i = 0; i < staffcount; i++) {
				if (Instrument.Clef[instrument[i]] == 3) {
					if (stafftemp > 1) {
						bracket[i - stafftemp] = BRACKET_TOP;
						bracket[i - 1] = BRACKET_BUTTOM;
					}
					stafftemp = 0;
				} else
					stafftemp++;
			}
			if (stafftemp > 1) {
				bracket[staffcount - stafftemp] = BRACKET_TOP;
				bracket[staffcount - 1] = BRACKET_BUTTOM;
			}
		}
	}

	// 构造函数
	Score(EditActivity editactivity) {

		this.editactivity = editactivity;
		// Long press is turned off on the detector, so onLongPress is not reported; a held finger
		// produces only down, scroll and up events.
		gd = new GestureDetector(editactivity, this);
		gd.setIsLongpressEnabled(false);

		// Size comes from the display metrics rather than from the view, so h and w are the whole
		// screen in pixels, and initBlank derives all vertical geometry from this h.
		DisplayMetrics dm = editactivity.getResources().getDisplayMetrics();
		h = dm.heightPixels;
		w = dm.widthPixels;
	};

	/**
	 * Sets up the empty score containers for the given track and staff counts and derives the key
	 * array and beat limits. alter, beats and beattype must already be set, because they are read
	 * here. It must run before initMeasure, which adds to the measuremanager list created here.
	 */
	void init(int totaltrack, int staffcount) {
		this.totaltrack = totaltrack;
		this.staffcount = staffcount;
		// initBlank sizes standardline_y_scoreview from staffcount, so staffcount has to be
		// assigned before this call.
		initBlank(h, w);
		track = 0;
		othertrack = 1;
		measuremanager = new ArrayList<Measure>();
		threeTupletCount = new int[staffcount];
		fiveTupletCount = new int[staffcount];
		// One wedge list per staff. A staff owns two tracks, the upper voice 2k and the lower
		// voice 2k+1, so totaltrack >> 1 is the number of staves and track >> 1 maps a track to
		// its staff.
		wedgemanager = new LinkedList[totaltrack >> 1];
		for (int i = 0; i < totaltrack >> 1; i++)
			wedgemanager[i] = new LinkedList<Wedge>();
		totalwidth_onestaff = new float[staffcount];
		key = new byte[7];
		// key signature: the cases fall through so that every earlier sharp or flat is set too
		if (alter > 0) {
			// Sharps accumulate through the fall-through. alter = 3 enters at case 3 and sets
			// key[4], then key[0] and key[3] in case 2; alter = 1 sets only key[3].
			switch (alter) {
			case 1:
				key[3] = 1;
				break;
			case 7:
				key[6] = 1;
			case 6:
				key[2] = 1;
			case 5:
				key[5] = 1;
			case 4:
				key[1] = 1;
			case 3:
				key[4] = 1;
			case 2:
				key[0] = 1;
				key[3] = 1;
				break;
			default:
				break;
			}
		} else if (alter < 0) {
			// Flats accumulate the same way: alter = -3 enters at case -3 and sets key[5], then
			// key[2] and key[6]; alter = -1 sets only key[6].
			switch (alter) {
			case -7:
				key[3] = -1;
			case -6:
				key[0] = -1;
			case -5:
				key[4] = -1;
			case -4:
				key[1] = -1;
			case -3:
				key[5] = -1;
			case -2:
				key[2] = -1;
				key[6] = -1;
				break;
			case -1:
				key[6] = -1;
				break;
			default:
				break;
			}
		}
		// Needs beats and beattype to be set already.
		calculateBeatsum();
		edit_state = EDITSTATE_LOCKED;
	}

	/**
	 * Fills a new score with empty measures until their score-view widths cover the screen width,
	 * and starts the view at the first measure.
	 */
	void initMeasure() {
		Measure m;
		// add measures until the screen width is filled
		for (float sumtemp = 0; sumtemp <= w; sumtemp += m.width_scoreview) {
			m = new Measure(this);
			measuremanager.add(m);
			m.init(false);
		}
		// The last measure gets barline 3. removeRearEmptyMeasure and removeMeasure give any new
		// last measure the same value when its barline is 0, and onSingleTapUp sets it back to 0
		// when the edit view opens.
		measuremanager.get(measuremanager.size() - 1).barline = 3;
		active_firstmeasure = 0;
		active_firstmeasure_offset = 0;
	}

	/**
	 * Shallow copy for keeping a snapshot of editing state: scalars are copied, while arrays, the
	 * measure objects and the current note are shared with the source. Fields not assigned here,
	 * such as totalwidth_onestaff, the tuplet counters and bracket, keep their defaults.
	 */
	Score(Score score) {
		gd = score.gd;
		notetype_selected = score.notetype_selected;
		isnote_down = score.isnote_down;
		addone_selected = score.addone_selected;
		isaddone_down = score.isaddone_down;
		orntype_selected = score.orntype_selected;
		isorn_down = score.isorn_down;
		power_selected = score.power_selected;
		ispower_down = score.ispower_down;
		state_view = score.state_view;
		edit_state = score.edit_state;
		write_state = score.write_state;
		iserasenote = score.iserasenote;
		isaiming = score.isaiming;
		event_temp = score.event_temp;
		editingmeasure = score.editingmeasure;
		measuretobeEnd = score.measuretobeEnd;
		pitchtemp = score.pitchtemp;
		editactivity = score.editactivity;
		track = score.track;
		othertrack = score.othertrack;
		totaltrack = score.totaltrack;
		staffcount = score.staffcount;
		active_firstmeasure = score.active_firstmeasure;
		active_firstmeasure_offset = score.active_firstmeasure_offset;
		active_lastmeasure = score.active_lastmeasure;
		h = score.h;
		w = score.w;
		title = score.title;
		subtitle = score.subtitle;
		composer = score.composer;
		rights = score.rights;
		encoder = score.encoder;
		source = score.source;
		instrument = score.instrument;
		tempo = score.tempo;
		clef = score.clef;
		alter = score.alter;
		key = score.key;
		mode = score.mode;
		beats = score.beats;
		beattype = score.beattype;
		beatmax = score.beatmax;
		twoending1 = score.twoending1;
		twoending2 = score.twoending2;
		// ArrayList.clone copies only the list, so both scores hold the same Measure objects; only
		// adding or removing measures is independent.
		measuremanager = (ArrayList<Measure>) score.measuremanager.clone();
		blankbtwline_scoreview = score.blankbtwline_scoreview;
		halfblankbtwline_scoreview = score.halfblankbtwline_scoreview;
		standardline_y_scoreview = score.standardline_y_scoreview;
		blankbtwline_onestaff = score.blankbtwline_onestaff;
		halfblankbtwline_onestaff = score.halfblankbtwline_onestaff;
		standardline_y_onestaff = score.standardline_y_onestaff;
		middleline_y_onestaff = score.middleline_y_onestaff;
		isFirstMeasureRepeat = score.isFirstMeasureRepeat;
		// Cloning the array makes a new array over the same LinkedList objects, so wedges added to
		// one score's lists appear in the other.
		wedgemanager = score.wedgemanager.clone();
		displayedmeasures = score.displayedmeasures;
		selectedmeasure = score.selectedmeasure;
		offset_y_range_SV = score.offset_y_range_SV;
		offset_y_SV = score.offset_y_SV;
		last_x = score.last_x;
		last_y = score.last_y;
		note = score.note;
		isneedtracknote = score.isneedtracknote;
		isalignnote = score.isalignnote;
		isalignpower = score.isalignpower;
		alignxrect = score.alignxrect;
		gracexrect = score.gracexrect;
		graceaimLR = score.graceaimLR;
		isNormalNote = score.isNormalNote;
		isfull = score.isfull;
		hasnote = score.hasnote;
		ischangingnote = score.ischangingnote;
		isnotchangeable = score.isnotchangeable;
		isdifferentfromchordbase = score.isdifferentfromchordbase;
		iscannotadddot = score.iscannotadddot;
		iscanaddorn = score.iscanaddorn;
		iscanaddwedgelocate = score.iscanaddwedgelocate;
		iscanaddwedgetrack = score.iscanaddwedgetrack;
		trackedpower = score.trackedpower;
		measurelocked = score.measurelocked;
		trackedwedge = score.trackedwedge;
		iterator_wedge = score.iterator_wedge;
		aimstartx = score.aimstartx;
		wedgeprevious = score.wedgeprevious;
		wedgenext = score.wedgenext;
		notetoaddsharpflat = score.notetoaddsharpflat;
		selected_start = score.selected_start;
		selected_stop = score.selected_stop;
		selected_start = score.selected_start;
		selected_stop = score.selected_stop;
	}

	/**
	 * Decided by isneedTrackNote. When false, a touch-down uses the range path (locatePower or
	 * locateWedge) instead of locateNote.
	 */
	boolean isneedtracknote = true;
	/**
	 * Other voice of the current staff: track + 1 for an even track, track - 1 for an odd one.
	 */
	int othertrack;

	/**
	 * Speed of the running animated scroll in px per ms; positive moves toward later measures.
	 */
	float v;
	boolean isScrollingWhenAddNote,isScrollingWhenFling,isScrollingWhenSelecting;
	/**
	 * Distance covered so far by the running scroll, compared with distanceForScroll to end it.
	 */
	float moved;
	/**
	 * Frames drawn since a playback scroll began; on the first frame draw resets lasttime.
	 */
	int framesInScroll;

	/**
	 * Edge scrolling during a range drag, one step per frame called from draw. isleft true adds
	 * K_SELECTING_SCROLL * w to the offset, moving toward later measures; draw passes true when
	 * the finger is near the right edge.
	 */
	void startScrollingWhenSelecting(boolean isleft) {
		float movement = 0;
		if (isleft)
			movement = K_SELECTING_SCROLL * w;
		else
			movement = -K_SELECTING_SCROLL * w;

		active_firstmeasure_offset += movement;
		// At the start of the score the offset may go below zero by at most one note-head width,
		// leaving a small gap before the first measure. activewidth is pinned to the same value so
		// the scroll bar starts at the left.
		if (active_firstmeasure == 0
				&& active_firstmeasure_offset < -ImageUtils.NoteHead_Width_Onestaff) {
			active_firstmeasure_offset = -ImageUtils.NoteHead_Width_Onestaff;
			activewidth_onestaff = active_firstmeasure_offset;
		} else {
			activewidth_onestaff += movement;
			// One-staff widths differ per staff, so the width of the current staff (track >> 1) in
			// the first visible measure is used.
			float widthbound = measuremanager.get(active_firstmeasure).width_onestaff[track >> 1];
			int sizeall = measuremanager.size();

			// move the first active measure forward or back until the offset lies inside it
			if (active_firstmeasure_offset >= widthbound) {
				// Example with widths 200 and 300 and offset 250: the first measure becomes index
				// 1 with offset 50. The break before reading the next width keeps the index at
				// most size - 1, leaving any remainder in the offset.
				do {
					active_firstmeasure += 1;
					active_firstmeasure_offset -= widthbound;
					if (active_firstmeasure >= sizeall - 1)
						break;
					widthbound = measuremanager.get(active_firstmeasure).width_onestaff[track >> 1];
				} while (active_firstmeasure_offset >= widthbound);
			} else if (active_firstmeasure_offset < 0 && active_firstmeasure > 0) {
				// Scrolling back: add the widths of earlier measures until the offset is no longer
				// negative or measure 0 is reached.
				do {
					active_firstmeasure -= 1;
					active_firstmeasure_offset += measuremanager
							.get(active_firstmeasure).width_onestaff[track >> 1];
				} while (active_firstmeasure_offset < 0 && active_firstmeasure > 0);
			}

		}

	}
	
	/**
	 * Starts a fling that draw runs frame by frame. v is in px per ms, lasttime marks the start
	 * for elapsed-time steps, and invalidate starts the frame loop that draw keeps going.
	 */
	void startScrollingWhenFling(float velocityX) {
		lasttime = System.currentTimeMillis();
		isScrollingWhenFling = true;
		v = velocityX;
		editactivity.editview.invalidate();
	}
	
	/**
	 * Starts a scroll of a fixed distance, run by draw over about PLAYSCROLLDURING ms. A positive
	 * distance moves toward later measures.
	 */
	void startScrollWhenAddNote(float distanceForScroll) {
		lasttime = System.currentTimeMillis();
		isScrollingWhenAddNote = true;
		this.distanceForScroll = distanceForScroll;
		// Example: distance -300 gives v = -1.5 px per ms. This method does not invalidate;
		// onTouchEvent invalidates right after calling it.
		v = distanceForScroll / PLAYSCROLLDURING;
	}
	
	/**
	 * Like startScrollWhenAddNote but for playback. lasttime is not set here; draw resets it on
	 * the first frame through framesInScroll.
	 */
	void startScrollWhenPlaying(float distanceForScroll) {
		isScrollingWhenPlaying = true;
		this.distanceForScroll = distanceForScroll;
		v = distanceForScroll / PLAYSCROLLDURING;
	}
	
	/**
	 * Ends the playback, add-note and fling scrolls and resets their counters.
	 * isScrollingWhenSelecting is left alone; ACTION_UP clears it.
	 */
	void clearAnimationScrollSetting(){
		isScrollingWhenPlaying = false;
		isScrollingWhenAddNote = false;
		isScrollingWhenFling = false;
		moved = 0;
		framesInScroll = 0;
	}

	boolean isScrollingWhenPlaying;
	float distanceForScroll;
	long lasttime;
	boolean isalignnote, isalignpower, isNormalNote, isfull, hasnote,
			ischangingnote, isnotchangeable, isdifferentfromchordbase,
			iscannotadddot, iscanaddorn;

	/**
	 * Cursor into the current staff's wedge list, placed by locateWedge between the wedges around
	 * the drag start; addWedge inserts through it, so the list stays in left-to-right order.
	 */
	ListIterator<Wedge> iterator_wedge;

	/**
	 * Tool choices from the toolbar. notetype 0..6 makes a Note and 7..12 a RestNote; addone 1..7
	 * are dots and accidentals and 8, 9, 10 are slur, tie and tuplet; power ≤ 8 places a power
	 * sign and higher values draw a wedge.
	 */
	byte notetype_selected, addone_selected, orntype_selected,
			power_selected;

	//which tool button is pressed
	boolean isnote_down, isaddone_down, isorn_down, ispower_down;

	/**
	 * While isaiming is true, draw paints the aim overlay for the current tool; touch-down and
	 * move set it and ACTION_UP clears it.
	 */
	boolean iserasenote, isaiming;

	/**
	 * Touch event passed to the edited measure's drawAim.
	 */
	MotionEvent event_temp;

	/**
	 * Measure under the finger in the one-staff view, found by getEditingMeasure. locateNote
	 * positions its iterator, which addNote, eraseNote, addaddone and addOrn then use.
	 */
	Measure editingmeasure;

	//staff position under the finger, in half line spacings from the top line
	int pitchtemp;


	/**
	 * Paints one frame and advances any animated scroll. In the one-staff view it draws the staff,
	 * the visible measures, wedges, aim overlay and scroll bar, then moves the playback, add-note,
	 * fling or edge-select scroll by elapsed time and calls invalidate for the next frame.
	 * Otherwise it draws the score view, with a title page to the left of the first measure.
	 * active_firstmeasure is the leftmost measure and active_firstmeasure_offset is how many px of
	 * it are hidden to the left.
	 */
	void draw(Canvas canvas) {
		// The first frame after startScrollWhenPlaying resets lasttime, so the first step is not
		// measured from an old timestamp.
		if (isScrollingWhenPlaying && framesInScroll++ == 0) {
			lasttime = System.currentTimeMillis();
		}

		if (state_view == 1) {

			drawLineOneStaff(canvas);

			// x of the first active measure's left edge: a positive offset hides part of it and a
			// negative one leaves a gap.
			float sumwidth = -active_firstmeasure_offset;

			int measure_painting = active_firstmeasure;

			// Draws measures left to right until the screen is covered. Once the last measure has
			// been used, an empty one is appended, so the score grows as the user scrolls right in
			// the edit view.
			while (sumwidth < w) {
				Measure m = measuremanager.get(measure_painting);
				m.drawOneStaff(canvas, sumwidth);
				displayedmeasures.add(m);
				sumwidth += m.width_onestaff[track >> 1];
				measure_painting++;
				if (measure_painting == measuremanager.size()) {
					Measure m1 = new Measure(this);
					measuremanager.add(m1);
					m1.init(false);
				}
			}

			int size = measuremanager.size();
			// Up to three measures past the right edge get their offsets set without being drawn,
			// so code that reads their offsetonestaff, such as wedge hit tests, sees current
			// positions.
			for (int i = 0; i < 3 && measure_painting < size; i++, measure_painting++) {
				Measure m = measuremanager.get(measure_painting);
				m.setOffset(sumwidth);
				sumwidth += m.width_onestaff[track >> 1];
			}

			// hasDrawn: 1 = start measure shown, 2 = end measure shown, 3 = spans the view, 0 = not shown
			Iterator<Wedge> it = wedgemanager[track >> 1].iterator();
			while (it.hasNext()) {
				Wedge wedge = it.next();
				// A wedge whose start measure is visible is drawn from its start; otherwise one
				// whose end measure is visible is drawn from its end; a wedge that spans the whole
				// screen needs an offset.
				if (displayedmeasures.contains(wedge.measures[0])) {
					wedge.drawOnestaff(canvas, true, 0f);
					wedge.hasDrawn = 1;
				} else if (displayedmeasures.contains(wedge.measures[1])) {
					wedge.drawOnestaff(canvas, false, 0f);
					wedge.hasDrawn = 2;
				}
				else if (displayedmeasures.get(0).index > wedge.measures[0].index
						&& displayedmeasures.get(0).index < wedge.measures[1].index) {

					// Starting from the first visible measure's x, subtract the widths of earlier
					// measures until the wedge's start measure is reached. Example: first visible
					// measure 5 at x 10, measures 4 and 3 are 200 and 250 wide, and the wedge
					// starts in 3, so offset = 10 - 200 - 250 = -440.
					float offset = displayedmeasures.get(0).offsetonestaff;
					if (displayedmeasures.get(0).index > 0) {
						for (int k = displayedmeasures.get(0).index - 1; k >= 0; k--) {
							offset -= measuremanager.get(k).width_onestaff[track >> 1];
							if (measuremanager.get(k) == wedge.measures[0])
								break;
						}
					}
					wedge.drawOnestaff(canvas, true, offset);
					wedge.hasDrawn = 3;
				} else {
					wedge.hasDrawn = 0;
				}
			}

			if (Settings.DrawTouchLine && !isplaying && !isaiming) {
				canvas.drawLine(0, touchline_y, w, touchline_y,
						ImageUtils.TouchLinePaint);
			}

			// The bar's left edge is the scrolled share of the total width, and its length is the
			// screen's share. Example: total 4000, w 1000 and activewidth 1000 give a bar from 250
			// to 500.
			scrollbar_x1 = activewidth_onestaff
					/ totalwidth_onestaff[track >> 1] * w;
			scrollbar_x2 = scrollbar_x1 + (float) w
					/ (float) totalwidth_onestaff[track >> 1] * w;
			canvas.drawRect(scrollbar_x1, ImageUtils.Scroll_Top_Onestaff,
					scrollbar_x2, h, ImageUtils.ScrollBarPaint);

			// The overlay depends on the tool: a wedge band for power_selected ≥ 9 and a slur band
			// for addone_selected ≥ 8, both only while writing; in every other case the edited
			// measure draws its own aim.
			if (isaiming) {
				if (ispower_down && power_selected >= 9
						&& write_state == 0) {
					drawAimWedge(canvas);
				} else if (isaddone_down && addone_selected >= 8
						&& write_state == 0) {
					drawAimSlur(canvas);
				} else {
					editingmeasure.drawAim(canvas, event_temp);
				}
			}

			// Draws JustAdd's highlight among the measures drawn this frame, so it has to run
			// before displayedmeasures is cleared.
			JustAdd.draw(canvas, displayedmeasures);

			displayedmeasures.clear();
			DrawedTieLine.clear();

			// Playback scroll: each frame moves by elapsed ms × v, and the scroll ends once the
			// accumulated distance reaches distanceForScroll. Only forward motion is handled.
			if (isScrollingWhenPlaying) {
				long curtime = System.currentTimeMillis();
				long timeinterval = curtime - lasttime;
				float movedinterval = timeinterval * v;
				moved += movedinterval;
				if (moved >= distanceForScroll) {
					clearAnimationScrollSetting();

				} else {
					active_firstmeasure_offset += movedinterval;
					// Same start clamp as the other scroll paths: at most one note-head width of
					// gap before the first measure.
					if (active_firstmeasure == 0
							&& active_firstmeasure_offset < -ImageUtils.NoteHead_Width_Onestaff) {
						active_firstmeasure_offset = -ImageUtils.NoteHead_Width_Onestaff;
						activewidth_onestaff = active_firstmeasure_offset;
					} else {
						activewidth_onestaff += movedinterval;

						float widthtemp = measuremanager
								.get(active_firstmeasure).width_onestaff[track >> 1];
						sumwidth = active_firstmeasure_offset;
						int size1 = measuremanager.size();
						// Same forward carry as in startScrollingWhenSelecting: while the offset
						// exceeds the current width, it moves into the next measure.
						if (sumwidth >= widthtemp) {
							do {
								active_firstmeasure++;
								active_firstmeasure_offset -= widthtemp;
								if (active_firstmeasure >= size1 - 1)
									break;
								sumwidth = active_firstmeasure_offset;
								widthtemp = measuremanager
										.get(active_firstmeasure).width_onestaff[track >> 1];
							} while (sumwidth >= widthtemp);
						}
					}
				}
				lasttime = curtime;
				editactivity.editview.invalidate();
				// The red line follows the played note: its measure's screen x plus the note's x
				// inside the measure.
				redline_x = playingnote.measure.offsetonestaff
						+ playingnote.x_onestaff;
			} else if (isScrollingWhenAddNote) {
				long curtime = System.currentTimeMillis();
				long timeinterval = curtime - lasttime;
				float movedinterval = timeinterval * v;
				moved += movedinterval;
				if (distanceForScroll > 0) {
					if (moved >= distanceForScroll) {
						clearAnimationScrollSetting();
					} else {
						active_firstmeasure_offset += movedinterval;
						if (active_firstmeasure == 0
								&& active_firstmeasure_offset < -ImageUtils.NoteHead_Width_Onestaff) {
							active_firstmeasure_offset = -ImageUtils.NoteHead_Width_Onestaff;
							activewidth_onestaff = active_firstmeasure_offset;
						} else {
							activewidth_onestaff += movedinterval;
							float widthtemp = measuremanager
									.get(active_firstmeasure).width_onestaff[track >> 1];
							sumwidth = active_firstmeasure_offset;
							int size1 = measuremanager.size();
							if (sumwidth >= widthtemp) {
								do {
									active_firstmeasure++;
									active_firstmeasure_offset -= widthtemp;
									if (active_firstmeasure >= size1 - 1)
										break;
									sumwidth = active_firstmeasure_offset;
									widthtemp = measuremanager
											.get(active_firstmeasure).width_onestaff[track >> 1];
								} while (sumwidth >= widthtemp);
							}
						}
					}

				} else if (distanceForScroll < 0) {
					if (moved <= distanceForScroll) {
						clearAnimationScrollSetting();
						// After a backward scroll finishes, readyToPlay sends message 4 to the
						// handler once.
						if (readyToPlay) {
							editactivity.mHandler
									.sendEmptyMessage(4);
							readyToPlay = false;
						}
					} else {
						active_firstmeasure_offset += movedinterval;
						if (active_firstmeasure == 0
								&& active_firstmeasure_offset < -ImageUtils.NoteHead_Width_Onestaff) {
							active_firstmeasure_offset = -ImageUtils.NoteHead_Width_Onestaff;
							activewidth_onestaff = active_firstmeasure_offset;
						} else {
							activewidth_onestaff += movedinterval;
							if (active_firstmeasure_offset < 0
									&& active_firstmeasure > 0) {
								do {
									active_firstmeasure--;
									active_firstmeasure_offset += measuremanager
											.get(active_firstmeasure).width_onestaff[track >> 1];
								} while (active_firstmeasure_offset < 0
										&& active_firstmeasure > 0);
							}
						}
					}
				}
				lasttime = curtime;
				editactivity.editview.invalidate();
			} else if (isScrollingWhenFling) {
				// Fling: the speed moves toward zero by 0.005 px/ms for each elapsed ms, and this
				// frame's distance uses the reduced speed. Example: v = 1.0 and a 16 ms frame give
				// v = 0.92 and a move of about 14.7 px.
				long curtime = System.currentTimeMillis();

				if (v > 0) {
					long timeinterval = curtime - lasttime;
					v -= 0.005f * timeinterval;
					float movedinterval = timeinterval * v;
					if (v <= 0.01f) {
						clearAnimationScrollSetting();
					} else {
						active_firstmeasure_offset += movedinterval;
						if (active_firstmeasure == 0
								&& active_firstmeasure_offset < -ImageUtils.NoteHead_Width_Onestaff) {
							active_firstmeasure_offset = -ImageUtils.NoteHead_Width_Onestaff;
							activewidth_onestaff = active_firstmeasure_offset;
						} else {
							activewidth_onestaff += movedinterval;

							float widthtemp = measuremanager
									.get(active_firstmeasure).width_onestaff[track >> 1];
							sumwidth = active_firstmeasure_offset;
							int size1 = measuremanager.size();
							if (sumwidth >= widthtemp) {
								do {
									active_firstmeasure++;
									active_firstmeasure_offset -= widthtemp;
									if (active_firstmeasure >= size1 - 1)
										break;
									sumwidth = active_firstmeasure_offset;
									widthtemp = measuremanager
											.get(active_firstmeasure).width_onestaff[track >> 1];
								} while (sumwidth >= widthtemp);
							}
						}
					}
				} else {
					// Backward fling: the speed rises toward zero at the same rate and stops once
					// it is above -0.01.
					long timeinterval = curtime - lasttime;
					v += 0.005f * timeinterval;
					float movedinterval = timeinterval * v;
					if (v >= -0.01f) {
						clearAnimationScrollSetting();
					} else {
						active_firstmeasure_offset += movedinterval;

						if (active_firstmeasure == 0
								&& active_firstmeasure_offset < -ImageUtils.NoteHead_Width_Onestaff) {
							active_firstmeasure_offset = -ImageUtils.NoteHead_Width_Onestaff;
							activewidth_onestaff = active_firstmeasure_offset;
						} else {
							activewidth_onestaff += movedinterval;
							if (active_firstmeasure_offset < 0
									&& active_firstmeasure > 0) {
								do {
									active_firstmeasure--;
									active_firstmeasure_offset += measuremanager
											.get(active_firstmeasure).width_onestaff[track >> 1];
								} while (active_firstmeasure_offset < 0
										&& active_firstmeasure > 0);
							}
						}
					}
				}
				lasttime = curtime;
				editactivity.editview.invalidate();
			} else if (isScrollingWhenSelecting) {
				// Range drag near an edge: one step of K_SELECTING_SCROLL per frame while the last
				// finger x is in the outer tenth on either side. The loop keeps going through
				// invalidate until ACTION_UP clears isScrollingWhenSelecting.
				if (last_x > w * 0.9f) {
					startScrollingWhenSelecting(true);
				} else if (last_x < w * 0.1f) {
					startScrollingWhenSelecting(false);
				}
				editactivity.editview.invalidate();
			}

		} else {

			// Score view. isrearmeasure records that the list ran out before the right edge, so
			// the staff lines stop at the last measure.
			boolean isrearmeasure = false;

			// An offset of -w or less means the whole screen lies left of the first measure. That
			// space shows the title page, with title, subtitle and composer drawn at x = w/2 and
			// an empty title shown as "Untitled".
			if (active_firstmeasure_offset <= -w) {
				canvas.save();
				canvas.translate(w / 2, 0);
				canvas.drawText((title.equals("")) ? "Untitled" : title, 0, h * 3 / 10,
						ImageUtils.TitlePaintScoreView);
				canvas.drawText(subtitle, 0, (h / 4)
						+ ImageUtils.NoteHead_Height_ScoreView * 6,
						ImageUtils.SubtitlePaintScoreView);
				canvas.drawText("Composed by " + composer, 0, (h * 3 / 4),
						ImageUtils.ComposerPaintScoreView);
				canvas.restore();
			}

			float sumwidth = -active_firstmeasure_offset;
			int measure_painting = active_firstmeasure;
			// Unlike the edit view, the score view adds no measures when it reaches the end of the
			// list.
			while (sumwidth < w) {
				if (measure_painting >= measuremanager.size()) {
					isrearmeasure = true;
					break;
				}
				Measure m = measuremanager.get(measure_painting);
				m.drawScoreView(canvas, sumwidth);
				// Index of the rightmost drawn measure; onScroll uses it to stop scrolling past
				// the end.
				active_lastmeasure = measure_painting;
				if (m == selectedmeasure) {
					// Selection outline from four spacings above the first staff to eight spacings
					// below the last staff's top line, shifted by the vertical scroll.
					// onSingleTapUp and getSelectedMeasure test taps against the same band.
					canvas.drawRect(-blankbtwline_scoreview + sumwidth,
							standardline_y_scoreview[0]
									- blankbtwline_scoreview * 4
									- offset_y_SV,
							m.width_scoreview + blankbtwline_scoreview
									+ sumwidth, standardline_y_scoreview[staffcount-1]
									+ blankbtwline_scoreview * 8
									- offset_y_SV,
									ImageUtils.aimpaintblueborder);
				}
				displayedmeasures.add(m);
				sumwidth += m.width_scoreview;
				measure_painting++;
			}

			int size = measuremanager.size();
			for (int i = 0; i < 3 && measure_painting < size; i++, measure_painting++) {
				Measure m = measuremanager.get(measure_painting);
				m.setOffset(sumwidth);
				sumwidth += m.width_scoreview;
			}

			drawLineScoreView(canvas, isrearmeasure);

			// Wedges are drawn per staff with the canvas moved to that staff's top line.
			// offsetonestaff is read as the measure's screen x here too, as onSingleTapUp and
			// getSelectedMeasure do, so a spanning wedge's offset is found with score-view widths.
			for (int k = 0; k < staffcount; k++) {
				Iterator<Wedge> it1 = wedgemanager[k].iterator();
				canvas.save();
				canvas.translate(0, standardline_y_scoreview[k] - offset_y_SV);
				while (it1.hasNext()) {
					Wedge wedge = it1.next();
					if (displayedmeasures.contains(wedge.measures[0])) {
						wedge.drawScoreView(canvas, true, 0f);
						wedge.hasDrawn = 1;
					} else if (displayedmeasures.contains(wedge.measures[1])) {
						wedge.drawScoreView(canvas, false, 0f);
						wedge.hasDrawn = 2;
					}
					else if (!displayedmeasures.isEmpty()
							&& displayedmeasures.get(0).index > wedge.measures[0].index
							&& displayedmeasures.get(0).index < wedge.measures[1].index) {
						float offset = displayedmeasures.get(0).offsetonestaff;
						if (displayedmeasures.get(0).index > 0) {
							for (int j = displayedmeasures.get(0).index - 1; j >= 0; j--) {
								offset -= measuremanager.get(j).width_scoreview;
								if (measuremanager.get(j) == wedge.measures[0])
									break;
							}
						}
						wedge.drawScoreView(canvas, true, offset);
						wedge.hasDrawn = 3;
					} else {
						wedge.hasDrawn = 0;
					}
				}
				canvas.restore();
			}

			scrollbar_x1 = activewidth_scoreview / totalwidth_scoreview
					* w;
			scrollbar_x2 = scrollbar_x1 + (float) w
					/ (float) totalwidth_scoreview * w;
			canvas.drawRect(scrollbar_x1, ImageUtils.Scroll_Top_ScoreView,
					scrollbar_x2, h, ImageUtils.ScrollBarPaint);

			displayedmeasures.clear();
			DrawedTieLine.clear();

			// Playback scroll in the score view: there is no clamp at the start, and the red line
			// uses x_scoreview.
			if (isScrollingWhenPlaying) {
				long curtime = System.currentTimeMillis();
				long timeinterval = curtime - lasttime;
				float movedinterval = timeinterval * v;
				moved += movedinterval;
				if (moved >= distanceForScroll) {
					clearAnimationScrollSetting();
				} else {
					active_firstmeasure_offset += movedinterval;
					activewidth_scoreview += movedinterval;
					float widthtemp = measuremanager.get(active_firstmeasure).width_scoreview;
					sumwidth = active_firstmeasure_offset;
					int size1 = measuremanager.size();
					if (sumwidth >= widthtemp) {
						do {
							active_firstmeasure++;
							active_firstmeasure_offset -= widthtemp;
							if (active_firstmeasure >= size1 - 1)
								break;
							sumwidth = active_firstmeasure_offset;
							widthtemp = measuremanager
									.get(active_firstmeasure).width_scoreview;
						} while (sumwidth >= widthtemp);
					}
				}
				lasttime = curtime;
				editactivity.editview.invalidate();
				redline_x = playingnote.measure.offsetonestaff
						+ playingnote.x_scoreview;
			} else if (isScrollingWhenFling) {
				// A fling in the score view may reach the title page, so the left limit is -w
				// rather than one note-head width.
				long curtime = System.currentTimeMillis();

				if (v > 0) {
					long timeinterval = curtime - lasttime;
					v -= 0.005f * timeinterval;
					float movedinterval = timeinterval * v;
					if (v <= 0.01f) {
						clearAnimationScrollSetting();
					} else {
						active_firstmeasure_offset += movedinterval;
						if (active_firstmeasure == 0
								&& active_firstmeasure_offset < -w) {
							active_firstmeasure_offset = -w;
							activewidth_scoreview = active_firstmeasure_offset;
						} else {
							int size1 = measuremanager.size();
							if (active_firstmeasure < size1) {
								activewidth_scoreview += movedinterval;
								float widthtemp = measuremanager
										.get(active_firstmeasure).width_scoreview;
								sumwidth = active_firstmeasure_offset;
								if (sumwidth >= widthtemp) {
									do {
										active_firstmeasure++;
										active_firstmeasure_offset -= widthtemp;
										if (active_firstmeasure >= size1 - 1)
											break;
										sumwidth = active_firstmeasure_offset;
										widthtemp = measuremanager
												.get(active_firstmeasure).width_scoreview;
									} while (sumwidth >= widthtemp);
								}
							} else {
								// If the first-measure index has gone past the list, it is pinned
								// to the last measure, scrolled fully out to the left, and the
								// fling ends.
								active_firstmeasure = size1 - 1;
								active_firstmeasure_offset = measuremanager
										.get(active_firstmeasure).width_scoreview;
								clearAnimationScrollSetting();
							}
						}
					}
				} else {
					long timeinterval = curtime - lasttime;
					v += 0.005f * timeinterval;
					float movedinterval = timeinterval * v;
					if (v >= -0.01f) {
						clearAnimationScrollSetting();
					} else {
						active_firstmeasure_offset += movedinterval;
						if (active_firstmeasure == 0
								&& active_firstmeasure_offset < -w) {
							active_firstmeasure_offset = -w;
							activewidth_scoreview = active_firstmeasure_offset;
						} else {
							activewidth_scoreview += movedinterval;
							if (active_firstmeasure_offset < 0
									&& active_firstmeasure > 0) {
								do {
									active_firstmeasure--;
									active_firstmeasure_offset += measuremanager
											.get(active_firstmeasure).width_scoreview;
								} while (active_firstmeasure_offset < 0
										&& active_firstmeasure > 0);
							}
						}
					}
				}
				lasttime = curtime;
				editactivity.editview.invalidate();
			} else if (isScrollingWhenAddNote) {
				long curtime = System.currentTimeMillis();
				long timeinterval = curtime - lasttime;
				float movedinterval = timeinterval * v;
				moved += movedinterval;
				if (distanceForScroll > 0) {
					if (moved >= distanceForScroll) {
						clearAnimationScrollSetting();
					} else {
						active_firstmeasure_offset += movedinterval;
						if (active_firstmeasure == 0
								&& active_firstmeasure_offset < -ImageUtils.NoteHead_Width_ScoreView) {
							active_firstmeasure_offset = -ImageUtils.NoteHead_Width_ScoreView;
							activewidth_scoreview = active_firstmeasure_offset;
						} else {
							activewidth_scoreview += movedinterval;
							float widthtemp = measuremanager
									.get(active_firstmeasure).width_scoreview;
							sumwidth = active_firstmeasure_offset;
							int size1 = measuremanager.size();
							if (sumwidth >= widthtemp) {
								do {
									active_firstmeasure++;
									active_firstmeasure_offset -= widthtemp;
									if (active_firstmeasure >= size1 - 1)
										break;
									sumwidth = active_firstmeasure_offset;
									widthtemp = measuremanager
											.get(active_firstmeasure).width_scoreview;
								} while (sumwidth >= widthtemp);
							}
						}
					}

				} else if (distanceForScroll < 0) {
					if (moved <= distanceForScroll) {
						clearAnimationScrollSetting();
						if (readyToPlay) {
							editactivity.mHandler
									.sendEmptyMessage(4);
							readyToPlay = false;
						}
					} else {
						active_firstmeasure_offset += movedinterval;
						if (active_firstmeasure == 0
								&& active_firstmeasure_offset < -ImageUtils.NoteHead_Width_ScoreView) {
							active_firstmeasure_offset = -ImageUtils.NoteHead_Width_ScoreView;
							activewidth_scoreview = active_firstmeasure_offset;
						} else {
							activewidth_scoreview += movedinterval;
							if (active_firstmeasure_offset < 0
									&& active_firstmeasure > 0) {
								do {
									active_firstmeasure--;
									active_firstmeasure_offset += measuremanager
											.get(active_firstmeasure).width_scoreview;
								} while (active_firstmeasure_offset < 0
										&& active_firstmeasure > 0);
							}
						}
					}
				}
				lasttime = curtime;
				editactivity.editview.invalidate();
			}
		}
		// Playback cursor in both views, drawn last so it sits on top.
		if (isplaying) {
			canvas.drawLine(redline_x, 0, redline_x, h,
					ImageUtils.RedLinePaint);
		}
	}

	
	/**
	 * Draws the wedge selection band: a vertical line at the drag start and a filled rectangle
	 * from there to the finger x over the full height. The start x is aimstartx plus
	 * selected_start's current offset, so the anchor moves with its measure when the view scrolls.
	 * Blue means addWedge would accept the range, red that it would refuse it.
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
	/**
	 * Same band for slur, tie and tuplet drags: always blue, with a second line at the finger.
	 */
	void drawAimSlur(Canvas canvas)
	{
		canvas.drawLine(aimstartx+selected_start.offsetonestaff, 0, aimstartx+selected_start.offsetonestaff, h, ImageUtils.aimpaintblueborderselected);
		canvas.drawLine(last_x, 0, last_x, h, ImageUtils.aimpaintblueborderselected);
		canvas.drawRect(Math.min(aimstartx+selected_start.offsetonestaff,last_x),0,Math.max(aimstartx+selected_start.offsetonestaff,last_x),h, ImageUtils.aimpaintblueborderselectedfill);
	}
	/**
	 * Draws every wedge of the current staff, without the visibility checks used in draw.
	 */
	void drawWedgeOnestaff(Canvas canvas)
	{
		for(Wedge wedge:wedgemanager[track>>1])
		{
			wedge.drawOnestaff(canvas);
		}
	}
	
	/**
	 * Five staff lines with the middle one at h/2, spaced blankbtwline_onestaff apart. When the
	 * first measure is pulled right (negative offset), the lines start where that measure begins
	 * rather than at x 0.
	 */
	void drawLineOneStaff(Canvas canvas)
	{
		float startx=0;
		if(active_firstmeasure_offset<0)
			startx=-active_firstmeasure_offset;
		canvas.drawLine(startx, h/2f, w, h/2f, ImageUtils.linepaint);
		canvas.drawLine(startx, h/2f+blankbtwline_onestaff, w, h/2f+blankbtwline_onestaff, ImageUtils.linepaint);
		canvas.drawLine(startx, h/2f+blankbtwline_onestaff*2, w, h/2f+blankbtwline_onestaff*2, ImageUtils.linepaint);
		canvas.drawLine(startx, h/2f-blankbtwline_onestaff, w, h/2f-blankbtwline_onestaff, ImageUtils.linepaint);
		canvas.drawLine(startx, h/2f-2*blankbtwline_onestaff, w, h/2f-2*blankbtwline_onestaff, ImageUtils.linepaint);
	}
	
	/**
	 * Five lines per staff from its top line down, shifted up by the vertical scroll; when the
	 * score ends on screen, stopx ends them at the right edge of the last measure.
	 */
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
	/**
	 * Example with h = 1080: one-staff spacing 60, top line at 540 - 120 = 420, touchline_y = 1080
	 * - (1080 - 240) / 4 = 870, hidebtn_y = 180. Score-view spacing is 22.5, and two staves get
	 * top lines at 360 and 630.
	 */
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
		standardline_y_scoreview=new float[staffcount];
		// One staff is centered on h/2; with two or more, the first starts eight spacings above
		// the middle.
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
			standardline_y_scoreview[0]=h/2f-8*blankbtwline_scoreview;
			// With three or more staves the view starts scrolled down six spacings, and the staves
			// are twelve spacings apart.
			offset_y_SV=6*blankbtwline_scoreview;		
			for(int i=1;i<staffcount;++i)
			{
				standardline_y_scoreview[i]=standardline_y_scoreview[i-1]+12*blankbtwline_scoreview;
			}			
		}
		
		if(staffcount>=3)
		{
			offset_y_range_SV=standardline_y_scoreview[staffcount-1]-standardline_y_scoreview[1];
		}
		
		// Wedge and TieLine keep sizes derived from these spacings, so initBlank has to run again
		// if h changes.
		Wedge.init(1.4f*blankbtwline_onestaff, 1.4f*blankbtwline_scoreview, standardline_y_onestaff-2*blankbtwline_onestaff);
		TieLine.init(3*halfblankbtwline_onestaff/4, halfblankbtwline_onestaff/2, halfblankbtwline_onestaff/2, 5*blankbtwline_onestaff, 3*halfblankbtwline_scoreview/4, halfblankbtwline_scoreview/2, halfblankbtwline_scoreview/2, 5*blankbtwline_scoreview);
	}

	/**
	 * Touch entry point. The score view hands everything to the gesture detector. The one-staff
	 * view splits each touch: below touchline_y it scrolls through the detector, otherwise
	 * ACTION_DOWN locates, ACTION_MOVE tracks and ACTION_UP commits the current tool's action. The
	 * return value comes from the detector when it handled the event and is true otherwise.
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
				// During playback every event goes to the gesture detector, whose single tap stops
				// playback.
				if(isplaying)
				{
					handled=gd.onTouchEvent(event);
					break;
				}
				// Below the touch line the touch normally scrolls. In erase mode, a power sign
				// border hit there still makes it an edit, so the sign can be removed.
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
				// Any touch in the editor first closes an open dropdown.
				editactivity.closeDropdown();
				if(edit_state==2)
				{
					// Note-tracking tools: reset the per-touch flags, find the measure, call
					// onEditStart when the finger lands in another measure than last time, make
					// the new note and move the measure's iterator to the touch with locateNote.
					// The commit on ACTION_UP relies on that iterator position.
					if(isneedtracknote)
					{
						isaiming=true;
						hasnote=false;
						ischangingnote=false;
						isdifferentfromchordbase=false;
						Measure lastedit=editingmeasure;
						editingmeasure=getEditingMeasure(event);
						if(lastedit!=editingmeasure)
							editingmeasure.onEditStart();
						initNote();
						event_temp=event;
						// Half spacings from the top line, rounded. With the top line at 420 and a
						// half spacing of 30, y = 500 gives round(2.67) = 3.
						pitchtemp=Math.round((y-standardline_y_onestaff)/halfblankbtwline_onestaff);
						editingmeasure.iterator=editingmeasure.sv[track].listIterator();
						editingmeasure.locateNote(event);
						last_x=x;
						last_y=y;
						// Erase mode: look for a power sign or wedge under the finger; if one is
						// found, the note aim overlay is turned off and the object is tracked
						// instead.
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
						// Range tools: power signs below 9 locate their insertion point in the
						// measure; wedges and tools 8 to 10 remember the start measure and x
						// relative to it.
						isaiming=true;
						editingmeasure=getEditingMeasure(event);
						event_temp=event;
						if(ispower_down)
						{
							if(power_selected<9)
							{
								editingmeasure.iterator_powersign=editingmeasure.powersign[track>>1].listIterator();
								editingmeasure.locatePower(event);
							}
							else //wedge: remember where the selection starts
							{
								selected_start=editingmeasure;
								locateWedge(event);
								// locateWedge has already set the neighbouring wedges and the
								// insertion cursor for this point.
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
				// The detector only sees the down event for edit_state 1, so it starts a scroll
				// gesture only for touches below the line.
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
					// The top buttons hide while the finger is near the top; ACTION_UP shows them
					// again with an animation.
					if(y<hidebtn_y)
						editactivity.editview_topbtn_group.setVisibility(View.INVISIBLE);
					if(isneedtracknote)
					{
						isaiming=true;
						Measure lasteditingmeasure=editingmeasure;
						editingmeasure=getEditingMeasure(event);
						pitchtemp=Math.round((y-standardline_y_onestaff)/halfblankbtwline_onestaff);
						// In the same measure, trackNote follows the finger from the previous
						// point. In a new measure, the old measure's iterator is dropped and the
						// touch is located again, so only one measure holds a live iterator.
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
						// In erase mode the tracked power sign or wedge checks whether the finger
						// is still over it, and no note aim is drawn.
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
							// Range tools only follow the finger here. Edge scrolling turns on
							// when x enters the outer tenth of the screen and off when it leaves;
							// the wedge also checks its neighbours.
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
							// Entering another measure drops the old measure's iterator; power
							// signs relocate in the new measure.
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
					// Shows the top buttons again if the drag had hidden them.
					if(editactivity.editview_topbtn_group.getVisibility()!=View.VISIBLE)
					{
						editactivity.editview_topbtn_group.setVisibility(View.VISIBLE);
						editactivity.editview_topbtn_group.startAnimation(editactivity.topin);
					}
					BaseNote addednote=null;
					// If the previous edit was in another measure, the current one gets
					// onEditStart before it is changed.
					if(measuretobeEnd!=null && measuretobeEnd!=editingmeasure)
						editingmeasure.onEditStart();
					// Writing: the pressed tool decides the action. power_selected ≤ 8 places a
					// power sign; higher values finish a wedge ending in this measure.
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
						BackUp.add(this, measurelocked);
						measurelocked.removePower(trackedpower, event);
						JustAdd.clear();
						trackedpower=null;
					}
					else if(trackedwedge!=null)
					{
						if(trackedwedge.measures[0]==trackedwedge.measures[1])
							BackUp.add(this, trackedwedge.measures[0]);
						else
							BackUp.add(this, trackedwedge.measures[0], trackedwedge.measures[1]);
						removeWedge(trackedwedge, event);
						JustAdd.clear();
						trackedwedge=null;
					}
					// Reset aim state and drop the measure's iterators, so the next touch starts
					// with a fresh locate.
					isaiming=false;
					isalignnote=false;
					isalignpower=false;
					isfull=false;
					editingmeasure.iterator=null;
					editingmeasure.iterator_powersign=null;
					//width change of the measures before the edited one, used to correct the auto scroll
					float delta=0;
					// Finishing the previously edited measure may change its width. If it lies
					// left of the current one, the change shifts the new note's screen x. Example:
					// a 40 px wider earlier measure moves the note 40 px right, and the scroll
					// check below adds that delta.
					if(measuretobeEnd!=null && measuretobeEnd!=editingmeasure)
					{
						float ori_w=measuretobeEnd.width_onestaff[track>>1];
						measuretobeEnd.onEditEnd(false);
						if(measuretobeEnd.index<editingmeasure.index)
							delta+=measuretobeEnd.width_onestaff[track>>1]-ori_w;
					}
					// Measures in the pending backup item are finalised the same way, and their
					// width changes add to delta too.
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
					// The current measure stays open; its onEditEnd runs at the next edit in
					// another measure.
					measuretobeEnd=editingmeasure;
					// If the note's right end passes the screen edge, scroll so it sits at
					// mid-screen; if it is within five note-head widths of the left edge, scroll
					// back so it sits exactly there. Example: note x 1200 with w 1080 scrolls by
					// 1200 - 540 = 660.
					if(Settings.AutomaticallyScrollWhenAddNote && addednote!=null)
					{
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
			// The score view is handled entirely by the gesture detector.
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
		// The velocity in px per s becomes px per ms and is negated, so swiping left (negative
		// velocityX) gives a positive speed and moves toward later measures; both views use the
		// same formula.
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


	//滑动
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Ignored during playback. The deltas come from last_x and last_y, which onDown set and
		// which are updated at the end of each call.
		if(!isplaying){
			if(state_view != 1){
				//多于两个谱表时才允许纵向滚动
				if(staffcount >= 3){
					// Moving the finger up increases the vertical scroll, kept within
					// 0..offset_y_range_SV.
					offset_y_SV += (last_y - e2.getY());
					if(offset_y_SV < 0)
						offset_y_SV = 0;
					else if(offset_y_SV > offset_y_range_SV){
						offset_y_SV = offset_y_range_SV;
					}
				}
				// Horizontal scrolling is allowed while measures remain past the right edge, or
				// while the last measure still reaches near the right edge (gap at most its width
				// plus a note head), or whenever the finger moves right toward earlier measures.
				if(active_lastmeasure < measuremanager.size() - 1 
						|| w - measuremanager.get(measuremanager.size() - 1).offsetonestaff  
						<= measuremanager.get(measuremanager.size() - 1).width_scoreview + ImageUtils.NoteHead_Width_ScoreView
						|| last_x <= e2.getX()){
					active_firstmeasure_offset += (last_x - e2.getX());  //active_firstmeasure_offset是当前乐谱偏移值（横向）
					// Scrolling left stops at -w, where the title page fills the screen.
					if(active_firstmeasure == 0  //当第一小节屏幕偏移到最大限度
							&& active_firstmeasure_offset < -w){
						active_firstmeasure_offset = -w;
						activewidth_scoreview = active_firstmeasure_offset;
					}
					else{
						activewidth_scoreview += (last_x - e2.getX());  //屏幕左侧位置
						float widthtemp;
						// If the first-measure index is past the list, it is pinned to the last
						// measure and this event is dropped.
						try {
							widthtemp = measuremanager.get(active_firstmeasure).width_scoreview;
						} catch (IndexOutOfBoundsException exception) {
							active_firstmeasure = measuremanager.size() -1;
							return true;
						}

						int size = measuremanager.size();
						// Forward carry stops at the last measure, leaving any remainder in the
						// offset.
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
				// One-staff view: same carry with one-staff widths, clamped at one note-head width
				// before the first measure.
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
				// Only last_x is updated here; vertical motion is ignored in the one-staff view.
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
		// Score view: a tap stops playback, opens the metadata editor on the title page, or
		// selects a measure. A second tap inside the selected measure opens it in the one-staff
		// editor.
		if(state_view == 2){
			if(isplaying){
				isplaying = false;
				editactivity.media.stop();
				editactivity.btn_scoreview_more.setVisibility(View.VISIBLE);
				editactivity.btn_scoreview_more.startAnimation(editactivity.topin);
				editactivity.editview.invalidate();
			}
			else{
				if(active_firstmeasure_offset <= -w){
					editactivity.modifyMetaData();
				}
				else{
					if(editactivity.btn_scoreview_more.getVisibility() != View.VISIBLE){
						editactivity.layout_scoreview_more.setVisibility(View.INVISIBLE);
						editactivity.btn_scoreview_more.setVisibility(View.VISIBLE);
					}
					// The first tap selects. getSelectedMeasure returns null outside the measures
					// or staves, and the measure edit panel slides in only when something was
					// selected.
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
						// Same band as the blue outline drawn in draw.
						if(e.getX() > selectedmeasure.offsetonestaff && e.getX() 
								< selectedmeasure.offsetonestaff + selectedmeasure.width_scoreview 
								&& e.getY() >= standardline_y_scoreview[0] - 4 * blankbtwline_scoreview - offset_y_SV
								&& e.getY() <= standardline_y_scoreview[staffcount - 1] + 8 * blankbtwline_scoreview - offset_y_SV){
							istapinselectedmeasure = true;
						}
						if(istapinselectedmeasure){
							// Opening the measure makes it the first visible one, and
							// activewidth_onestaff becomes the sum of the one-staff widths before
							// it. Example: widths 300 and 250 before index 2 give 550.
							active_firstmeasure_offset = 0;
							active_firstmeasure = measuremanager.indexOf(selectedmeasure);
							activewidth_onestaff = 0;
							for(int i = 0; i < active_firstmeasure; i++){
								activewidth_onestaff += measuremanager.get(i).width_onestaff[track >> 1];
							}
							scrollbar_x1 = activewidth_onestaff / totalwidth_onestaff[track >> 1] * w;
							scrollbar_x2 = scrollbar_x1 + w / totalwidth_onestaff[track >> 1] * w;

							selectedmeasure = null;
							// Picks the first staff whose top line plus eight spacings lies below
							// the tap, and edits its upper voice: track = staff * 2.
							for (int i = 0; i < staffcount; i++) {
								if (e.getY() < standardline_y_scoreview[i] + 8 * blankbtwline_scoreview
										- offset_y_SV) {
									track = i << 1;
									othertrack = track % 2 == 0 ? track + 1 : track - 1;
									break;
								}
							}

							rearmeasure = measuremanager.get(measuremanager.size() - 1);
							// The end value 3 of the last measure's barline is reset to 0 while
							// editing.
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

							// A one-time help overlay, shown until it is tapped; the tap stores
							// firsttime_editview = false in the shared preferences.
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
							// A tap elsewhere selects another measure, or clears the selection and
							// hides the panel if none is hit.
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
			// In the edit view a tap during playback stops it and reopens the edited measure with
			// onEditStart.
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

	void locateWedge(MotionEvent event){
		// Finds where a wedge starting at the touch would go in the current staff's ordered wedge
		// list. It sets iscanaddwedgelocate, the neighbours wedgeprevious and wedgenext, and
		// leaves iterator_wedge at the insertion point. Example with wedges A (measures 1–2) and B
		// (5–6) and a touch in measure 3: A ends before, B ends after but starts after, so next =
		// B, previous = A, and the cursor sits between them.
		wedgeprevious = null;
		wedgenext = null;
		Measure measure;
		float x;
		iterator_wedge = wedgemanager[track >> 1].listIterator();
		measure = getEditingMeasure(event);
		x = event.getX() - measure.offsetonestaff;
		iscanaddwedgelocate = true;
		iscanaddwedgetrack = true;
		while(iterator_wedge.hasNext()){
			Wedge wedge = iterator_wedge.next();
			// Finds the first wedge that ends at or after the touch: either the touch lies inside
			// it, or the touch is in the gap before it.
			if( measure.index < wedge.measures[1].index  
					|| (measure == wedge.measures[1] && x <= wedge.x_stop_onestaff) ){
				if(measure.index > wedge.measures[0].index  
						|| (measure == wedge.measures[0] && x >= wedge.x_start_onestaff) ){
					//重叠不成立条件取反，整理后如下
					iscanaddwedgelocate = false;
				}
				// previous() undoes the next(), so the cursor sits before this wedge. When adding
				// is allowed, this wedge becomes wedgenext and the one before it wedgeprevious,
				// and the cursor ends up between them for addWedge.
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
		// No wedge ends after the touch: the cursor is at the end of the list and the last wedge,
		// if any, is the left neighbour.
		if(wedgemanager[track >> 1].isEmpty()){
			wedgeprevious = null;
		}
		else{
			wedgeprevious = wedgemanager[track >> 1].getLast();
			wedgenext = null;
		}
	}
	
	
	void trackWedge(MotionEvent event){
		// While dragging a wedge, checks the finger against the neighbours found by locateWedge.
		// Dragging right must stay before wedgenext's start, and dragging left must stay after
		// wedgeprevious's end. Positions are compared first by measure index, then by x inside the
		// shared measure; a finger exactly at the start x leaves the flag unchanged.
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

	Wedge trackWedgeBorder(MotionEvent event){
		// Hit test for erasing: the first wedge of the current staff whose rectangle, from its
		// start x to its end x in screen coordinates and Wedge_Spread_Onestaff tall, contains the
		// touch. It is marked as tracked and returned; null means no wedge was hit.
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

	void removeWedge(Wedge wedge, MotionEvent event){
		// Deletes the wedge only while istrackinside is still true on release; otherwise it clears
		// both tracking flags, and the wedge stays.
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
		// Starts at the right edge of the first visible measure (its width minus the scroll
		// offset) and moves right while x is past the edge; a touch exactly on a boundary belongs
		// to the left measure. Example: offset 50 and widths 300, 200 put edges at 250 and 450, so
		// x = 400 picks the second measure.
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

	Measure getSelectedMeasure(MotionEvent event){
		// Score-view hit test. It returns null for the title gap, for taps past the last measure
		// or above or below the staff band, and otherwise returns the measure. On the way it sets
		// both repeat button images of the measure edit panel from the barlines around the
		// measure.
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

		// Same vertical band as the selection outline: four spacings above the first staff to
		// eight below the last staff's top line.
		if(event.getY() < standardline_y_scoreview[0] - 4 * blankbtwline_scoreview - offset_y_SV){
			return null;
		}
		else if(event.getY() > standardline_y_scoreview[staffcount - 1] + 8 * blankbtwline_scoreview - offset_y_SV){
			return null;
		}		
		// Forward-repeat button: repeat_sign_normal when the preceding barline is 1 or 4, or when
		// the first measure has isFirstMeasureRepeat; repeat_sign_f otherwise.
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
		// Backward-repeat button: repeat_sign_b for barline 0 or 1, repeat_sign_normal for 2 or 4;
		// barline 3 leaves the image as it was.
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
		// The last measure overrides this: barline 2 shows repeat_sign_ending and 3 shows
		// repeat_sign_b.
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

	void initNote(){
		// Makes the note for the current tool in the edited measure. A notetype_selected above 12
		// keeps the previous note object.
		if(notetype_selected <= 6)note = new Note(editingmeasure, notetype_selected);
		else if(notetype_selected <= 12)note = new RestNote(editingmeasure, notetype_selected);
		// isfull marks that the note would not fit. Example: beatmax 4, beatsum 3.5 and a 1-beat
		// note give 4.5 > 4, so it is full.
		if(editingmeasure.beatsum[track] + note.beat > beatmax)
			isfull = true;
	}



			/**
			 * Commits the note-writing tool on ACTION_UP and returns the new note for
			 * auto-scrolling, or null if nothing was added. When the touch lines up with an
			 * existing note (isalignnote), it either changes that note or adds to its chord,
			 * depending on whether the touch is above, below or on the chord base. Otherwise it
			 * inserts a new note at the iterator if the measure has room. Each path saves a
			 * backup, sets the accidental, plays the notes and re-lays out the measure.
			 */
			BaseNote addNote(){
                // Note y is (pitchtemp - 1) half spacings below the top line: pitchtemp 3 with a
                // half spacing of 30 and the top line at 420 gives 480.
                note.setY(standardline_y_onestaff+(pitchtemp-1)*halfblankbtwline_onestaff);
				if(isalignnote){	//the touched place already holds a note: change it or add to its chord

					// locateNote left the iterator before the note at the touched x, a single note
					// or a chord base. Chord members follow their base with chord count -1, the
					// base holds the member count, and members are stored by decreasing y.
					BaseNote distinctnote = editingmeasure.iterator.next();

					if(note.y_onestaff < distinctnote.y_onestaff){	//align note has a smaller y than the chord base note

						// Changing is allowed only if the beat change fits. Example: beatmax 4,
						// beatsum 4, old beat 1 and new beat 0.5 give 3.5 ≤ 4.
						if(ischangingnote &&( note.beat - distinctnote.beat + editingmeasure.beatsum[track]) <= beatmax ){	//when changing note
							BackUp.add(this);

							note.x_onestaff = distinctnote.x_onestaff;
							// Notes in a tuplet cannot be changed; the backup just saved is
							// removed, so the backup list is as before.
							if(distinctnote.getTuplet() != null){
								Toast.makeText(editactivity, R.string.toast_tuplet_changenote, Toast.LENGTH_LONG).show();
								BackUp.list.removeLast();
								return null;
							}

							// set replaces the note just returned by next(), keeping the cursor
							// right after the new note, as setAlter expects.
							editingmeasure.iterator.set(note);
							JustAdd.add(note, 1);
							editingmeasure.setStartBeat(track);

							copySlurs(distinctnote, note);

							setAlter();

							BaseNote[] notesforplay = {note};
							playNotes(notesforplay);

							editingmeasure.beatsum[track] += note.beat - distinctnote.beat;	//When changing, erase first, then add, and resize measure
							note.setAddLine();
							editingmeasure.updateXStaff(track>>1);
							editingmeasure.resizeMeasure();

							return note;
						}
						else if(!isdifferentfromchordbase && !hasnote && note.notetype == distinctnote.notetype){	//add the note into the chord
							BackUp.add(this);

							// Walks the members and stops before the first one with a smaller y,
							// so the decreasing-y order is kept; if none is smaller, the note goes
							// after the last member.
							byte temp = distinctnote.getChordCount();
							for(byte i=0; i<temp; i++){
								BaseNote nextnote = editingmeasure.iterator.next();
								if(note.y_onestaff > nextnote.y_onestaff){
									editingmeasure.iterator.previous();
									break;
								}
							}

							note.x_onestaff = distinctnote.x_onestaff;

							// Chord count -1 marks a member, not a base.
							note.setChordCount((byte)-1);
							editingmeasure.iterator.add(note);
							JustAdd.add(note, 1);
							// The base, its temp old members and the new note, read forward from
							// the base for playback; then the cursor returns to just after the new
							// note.
							BaseNote[] notesforplay = new BaseNote[temp+2];
							while( editingmeasure.iterator.previous() != distinctnote){
							}

							for(int i=0; i<temp + 2; i++){
								notesforplay[i] = editingmeasure.iterator.next();
							}

							while( editingmeasure.iterator.previous() != note ){
							}
							editingmeasure.iterator.next();

							// In a tuplet, the note is inserted into the tuplet's list, ordered by
							// x and then by y, and takes the base's tuplet beat.
							if(distinctnote.getTuplet() != null){	//Chord tuplet
								note.setTuplet((byte) 0, distinctnote.getTuplet());

								ListIterator<BaseNote> ittuplet = distinctnote.getTuplet().notes.listIterator();
								while(ittuplet.hasNext()){
									BaseNote noteintuplet = ittuplet.next();
									if(note.x_onestaff == noteintuplet.x_onestaff && note.y_onestaff > noteintuplet.y_onestaff || note.x_onestaff < noteintuplet.x_onestaff){	//find the note's position in tuplet according to y_coor
										ittuplet.previous();
										ittuplet.add(note);

										note.beat = distinctnote.beat;
										break;
									}
								}
								if(!ittuplet.hasNext()){
									ittuplet.add(note);

									note.beat = distinctnote.beat;
								}
							}
							setAlter();

							playNotes(notesforplay);

							note.setDotInChord(distinctnote.getDot());

							editingmeasure.setStartBeat(track);
							note.setAddLine();
							temp = (byte) (temp + 1);
							// The base's member count grows by one, and the stems are recomputed
							// with true meaning the note joined as a member.
							distinctnote.setChordCount((byte) (temp));
							setChordStemToward(distinctnote, true);

							return note;
						}
					}
					else if(note.y_onestaff > distinctnote.y_onestaff){	//align note has a larger y than the chord base note, it becomes the new chord base

						if(ischangingnote &&( note.beat - distinctnote.beat + editingmeasure.beatsum[track]) <= beatmax ){	//when changing note
							BackUp.add(this);

							note.x_onestaff = distinctnote.x_onestaff;
							if(distinctnote.getTuplet() != null){
								Toast.makeText(editactivity, R.string.toast_tuplet_changenote, Toast.LENGTH_LONG).show();
								BackUp.list.removeLast();
								return null;
							}

							editingmeasure.iterator.set(note);
							JustAdd.add(note, 1);

							editingmeasure.setStartBeat(track);

							copySlurs(distinctnote, note);

							setAlter();

							BaseNote[] notesforplay = {note};
							playNotes(notesforplay);

							note.setAddLine();
							editingmeasure.beatsum[track] += note.beat - distinctnote.beat;	//When changing, erase first, then add, and resize measure
							editingmeasure.updateXStaff(track>>1);
							editingmeasure.resizeMeasure();

							return note;

						}
						else if(isdifferentfromchordbase || note.notetype != distinctnote.notetype){	//the note does not fit the chord, don't add
							return null;
						}
						if(distinctnote.getOrnType() == 0){

							BackUp.add(this);

							// The new note takes over the base's role: member count plus one,
							// accent, fermata and the accidental flag move to it, and the old base
							// becomes a member (-1) placed right after it.
							note.setChordCount((byte) (distinctnote.getChordCount() + 1));
							distinctnote.setChordCount((byte) -1);
							note.setIsAccent(distinctnote.getIsAccent());
							note.setIsFermata(distinctnote.getIsFermata());
							distinctnote.setIsAccent(false);
							distinctnote.setIsFermata(false);
							note.x_onestaff = distinctnote.x_onestaff;
							editingmeasure.iterator.previous();
							editingmeasure.iterator.add(note);
							JustAdd.add(note, 1);
							note.setChordsHasSharpOrFlat(distinctnote.getChordsHasSharpOrFlat());
							distinctnote.setChordsHasSharpOrFlat(false);

							// A grace note attached to the old base moves to the new base.
							if(distinctnote.getHasGrace() != 0){
								((Note)note).hasGrace = ((Note)distinctnote).hasGrace;
								((Note)note).grace = ((Note)distinctnote).grace;
								((Note)distinctnote).hasGrace = 0;
								((Note)distinctnote).grace = null;
							}

							// Collects the whole chord, now starting with the new base, for
							// playback, then puts the cursor back after the new note.
							BaseNote[] notesforplay = new BaseNote[note.getChordCount() + 1];

							editingmeasure.iterator.previous();
							for(int i=0; i<(note.getChordCount() + 1); i++){
								notesforplay[i] = editingmeasure.iterator.next();
							}

							while( editingmeasure.iterator.previous() != note ){
							}
							editingmeasure.iterator.next();

							// In a tuplet, the new base takes the old base's tuplet mark, the old
							// base gets mark 0, and the new note is inserted into the tuplet list
							// before the first note with the same x and a smaller y.
							if(distinctnote.getTuplet() != null){	//Chord tuplet

								note.setTuplet( distinctnote.getIsTuplet(), distinctnote.getTuplet() );
								distinctnote.setTuplet((byte) 0, distinctnote.getTuplet());

								ListIterator<BaseNote> ittuplet = distinctnote.getTuplet().notes.listIterator();
								while(ittuplet.hasNext()){
									BaseNote noteintuplet = ittuplet.next();
									if(note.x_onestaff == noteintuplet.x_onestaff && note.y_onestaff > noteintuplet.y_onestaff ){	//find the note's position in tuplet according to y_coor
										ittuplet.previous();
										ittuplet.add(note);

										note.beat = distinctnote.beat;
										break;
									}
								}
							}

							copySlurs(distinctnote, note);

							setAlter();

							playNotes(notesforplay);

							note.setDotInChord(distinctnote.getDot());

							editingmeasure.setStartBeat(track);
							note.setAddLine();
							setChordStemToward(note, false);

							return note;
						}
						else{	//the chord base note is ornamented, the ornament moves to the new chord base

							BackUp.add(this);

							// Wrapping in an OrnNote may reset the position, so y is saved first
							// and reapplied. The old base is replaced by a plain Note copy,
							// because the ornament now belongs to the new base.
							float y = note.y_onestaff;

							note.x_onestaff = distinctnote.x_onestaff;

							note.setChordCount((byte) (distinctnote.getChordCount() + 1));
							note = new OrnNote((Note)note, distinctnote.getOrnType());
							note.setY(y);
							distinctnote.setChordCount((byte) -1);
							Note newdistinctnote = new Note((OrnNote) distinctnote);
							editingmeasure.iterator.previous();
							editingmeasure.iterator.add(note);
							JustAdd.add(note, 1);

							BaseNote[] notesforplay = new BaseNote[note.getChordCount() + 1];
							editingmeasure.iterator.previous();
							for(int i=0; i<(note.getChordCount() + 1); i++){
								notesforplay[i] = editingmeasure.iterator.next();
							}

							while( editingmeasure.iterator.previous() != note ){
							}
							editingmeasure.iterator.next();

							if(distinctnote.getTuplet() != null){	//Chord tuplet
								note.setTuplet((byte) 0, distinctnote.getTuplet());

								ListIterator<BaseNote> ittuplet = distinctnote.getTuplet().notes.listIterator();
								while( ittuplet.hasNext() ){
									BaseNote noteintuplet = ittuplet.next();
									if(note.x_onestaff == noteintuplet.x_onestaff && note.y_onestaff > noteintuplet.y_onestaff ){	//find the note's position in tuplet according to y_coor
										ittuplet.previous();
										ittuplet.add(note);

										note.beat = distinctnote.beat;
										break;
									}
								}
							}

							// Steps onto the old base and replaces it with its plain copy, then
							// moves back so the cursor is again after the new note.
							editingmeasure.iterator.next();
							editingmeasure.iterator.set(newdistinctnote);
							editingmeasure.iterator.previous();

							copySlurs(distinctnote, note);

							setAlter();

							playNotes(notesforplay);

							note.setDotInChord(newdistinctnote.getDot());

							editingmeasure.setStartBeat(track);
							note.setAddLine();
							setChordStemToward(note, false);

							return note;

						}
					}
					else{	//when addnote at the same coor

						// A touch on the base itself can only change the note; adding is not
						// possible there, and the method returns null.
						if(ischangingnote &&( note.beat - distinctnote.beat + editingmeasure.beatsum[track]) <= beatmax ){	//when changing note
							BackUp.add(this);

							note.x_onestaff = distinctnote.x_onestaff;
							if(distinctnote.getTuplet() != null){
								Toast.makeText(editactivity, R.string.toast_tuplet_changenote, Toast.LENGTH_LONG).show();
								BackUp.list.removeLast();
								return null;
							}

							editingmeasure.iterator.set(note);
							JustAdd.add(note, 1);

							editingmeasure.setStartBeat(track);

							copySlurs(distinctnote, note);

							// Takes the alter of the nearest earlier note with the same step and
							// octave, or the key signature when the search reaches the start of
							// the measure, then returns the cursor to just after the note.
							editingmeasure.iterator.previous();
							while(editingmeasure.iterator.hasPrevious()){
								BaseNote notetemp = editingmeasure.iterator.previous();
								if(note.getStep() == notetemp.getStep() && note.getOctave() == notetemp.getOctave()){
									note.setAlter(notetemp.getAlter());
									break;
								}
							}
							if(!editingmeasure.iterator.hasPrevious() && note.getStep() >= 0){
								note.setAlter(key[note.getStep()]);
							}
							while(editingmeasure.iterator.next() != note){
								note.setAddLine();
							}

							editingmeasure.beatsum[track] += note.beat - distinctnote.beat;	//When changing, erase first, then add, and resize measure
							editingmeasure.updateXStaff(track>>1);
							editingmeasure.resizeMeasure();
							BaseNote[] notesforplay = {note};
							playNotes(notesforplay);

							return note;

						}

					}

				}
				else{
					// No aligned note: insert a new one at the cursor, unless initNote found the
					// measure full.
					if(!isfull){
						if(editingmeasure != null && editingmeasure.iterator != null){

							BackUp.add(this);

							BaseNote futurenote = null;
							// The new note goes right after the previous note's space (x plus
							// rear_offset), or at the measure's first-note offset when nothing
							// precedes it.
							if(!editingmeasure.sv[track].isEmpty() && editingmeasure.iterator.hasPrevious() ){	//place the note right after the previous one, or at the start of the measure
								futurenote = editingmeasure.iterator.previous();
								note.x_onestaff = futurenote.x_onestaff + futurenote.rear_offset;
								editingmeasure.iterator.next();
							}else{
								note.x_onestaff = editingmeasure.firstnoteoffset_onestaff;
							}

							BaseNote unfuturenote = null;
							if(editingmeasure.iterator.hasNext()){
								unfuturenote = editingmeasure.iterator.next();
								editingmeasure.iterator.previous();
							}
							// A note cannot be inserted between two notes that both belong to a
							// tuplet; the backup is withdrawn.
							if(futurenote != null && unfuturenote != null && futurenote.getTuplet() != null && unfuturenote.getTuplet() != null){ //Adding note in two tuplet
								Toast.makeText(editactivity, R.string.toast_tuplet_addnote, Toast.LENGTH_LONG).show();
								BackUp.list.removeLast();
								return null;
							}

							deBetSl: if(editingmeasure.iterator.hasPrevious()){	//remove the ties starting at the previous note or chord
								// tiedtype counts 1 for an outgoing tie (ties[0]) and 2 for an
								// incoming one (ties[1]), so 3 means both. Clearing the previous
								// note's outgoing tie subtracts 1 from it and 2 from its partner;
								// a side left with no ties gets a null array.
								while(editingmeasure.iterator.hasPrevious()){
									futurenote = editingmeasure.iterator.previous(); 				//futurenote just to store note
									if(futurenote.getTies() != null && futurenote.getTies()[0] != null){
										futurenote.getTies()[0].notes[1].ties[1] = null;	//right tie
										futurenote.getTies()[0].notes[1].tiedtype -= 2;
										if(futurenote.getTies()[0].notes[1].ties[0] == null){	//right tie and left tie both null, which means both notes are delete, intact
											futurenote.getTies()[0].notes[1].ties = null;
										}
										futurenote.getTies()[0] = null;	//single left tie
										((Note) futurenote).tiedtype -= 1;
										if(futurenote.getTies()[1] == null){
											futurenote.setTies(null);
										}
									}
									// Members come before reaching their base when walking back,
									// so the loop continues until a base is found.
									if(futurenote.getChordCount() < 0){
										continue;
									}
									// A base is found: step forward over it and its members, back
									// to the insertion point.
									for(int i=futurenote.getChordCount(); i>=0; i--){
										editingmeasure.iterator.next();
									}
									break deBetSl;
								}
							}else{
								int index = measuremanager.indexOf(editingmeasure);
								if(index != 0 && !measuremanager.get(index - 1).sv[track].isEmpty()){	//when the previous measure exist and is not empty
									Measure fnote_measure = measuremanager.get( (index - 1) );
							        int size = fnote_measure.sv[track].size();
									for(int i=size-1; i>=0 ;i--){
										futurenote = fnote_measure.sv[track].get(i);

										if(futurenote.getTies() != null && futurenote.getTies()[0] != null){			//note with ties
											futurenote.getTies()[0].notes[1].ties[1] = null;	//right tie
											futurenote.getTies()[0].notes[1].tiedtype -= 2;
											if(futurenote.getTies()[0].notes[1].ties[0] == null){	//right tie and left tie both null, which means both notes are delete, intact
												futurenote.getTies()[0].notes[1].ties = null;
											}
											futurenote.getTies()[0] = null;	//single left tie
											((Note) futurenote).tiedtype -= 1;
											if(futurenote.getTies()[1] == null){
												futurenote.setTies(null);
											}
										}

										if(futurenote.getChordCount() < 0){
											continue;
										}
										else{
											break; //停止并操作
										}
									}
								}
							}

							// add leaves the cursor just after the new note, which setAlter
							// requires.
							editingmeasure.iterator.add(note);
							JustAdd.add(note, 1);
							editingmeasure.setStartBeat(track);
							setAlter();

							BaseNote[] notesforplay = {note};
							playNotes(notesforplay);
							// The beat total grows only here; the chord paths leave it unchanged,
							// since a chord takes no extra time.
							editingmeasure.beatsum[track] += note.beat;

							note.setAddLine();
							editingmeasure.updateXStaff(track>>1);
							editingmeasure.resizeMeasure();

							return note;
						}

					}
				}

			return null;
		}


    /**
     * Plays the added notes when the prompt-tone setting is on. A rest at index 0 skips playback.
     */
    void playNotes(BaseNote[] notesforplay){
        if(Settings.PromptToneWhenAddNote){
            PromptTone prompttone = new PromptTone(notesforplay, this);
            if( !notesforplay[0].getClass().equals(RestNote.class) ){
                prompttone.changeMidiString_to_MidDoc();
                prompttone.play();
            }
        }
    }



    /**
     * Sets the alter of the new note from the nearest earlier note with the same step and octave
     * in the measure; otherwise it falls back to the key signature. Rests are skipped. The cursor
     * must be just after note: it steps back over the note, searches, and finally walks forward to
     * just after the note again.
     */
    void setAlter(){
        if( note.notetype > 6 ){
            return;
        }
        editingmeasure.iterator.previous();

        BaseNote notetemp = null;
        while(editingmeasure.iterator.hasPrevious()){	//set alter for add
            notetemp = editingmeasure.iterator.previous();
            if(note.getStep() == notetemp.getStep() && note.getOctave() == notetemp.getOctave()){
                note.setAlter(notetemp.getAlter());
                break;
            }
        }
        // The key signature is used when the search reached the start of the measure and either
        // the last note checked has no accidental or the note is the first in the track.
        if(!editingmeasure.iterator.hasPrevious() && ((notetemp != null && notetemp.getAccidental() == 0) || (!editingmeasure.sv[track].isEmpty() && editingmeasure.sv[track].getFirst() == note)) ){
            note.setAlter(key[note.getStep()]);
        }
        while(editingmeasure.iterator.next() != note){

        }

    }



    /**
     * Same as setAlter, for a note inserted with a separate iterator by the tuplet auto-fill.
     */
    void setAlterForAutoAdd(ListIterator<BaseNote> ittemp, BaseNote tobeadd){
        if(tobeadd.notetype > 6){
            return;
        }
        ittemp.previous();

        BaseNote notetemp = null;
        while(ittemp.hasPrevious()){	//set alter for add
            notetemp = ittemp.previous();
            if(tobeadd.getStep() == notetemp.getStep() && tobeadd.getOctave() == notetemp.getOctave()){
                tobeadd.setAlter(notetemp.getAlter());
                break;
            }
        }
        if(!ittemp.hasPrevious() && ((notetemp != null && notetemp.getAccidental() == 0) || (!editingmeasure.sv[track].isEmpty() && editingmeasure.sv[track].getFirst() == tobeadd)) ){
            tobeadd.setAlter(key[tobeadd.getStep()]);
        }
        while(ittemp.next() != tobeadd){

        }

    }




    /**
     * Commits the erase tool at the note lined up with the touch. Depending on hasnote, the chord
     * size and whether the touch is on the base or a member, it removes the whole chord, one
     * member, or the base (promoting the next member). The slurs, ties, tuplet and alters around
     * the removed notes are updated, then the measure is re-laid out.
     */
    void eraseNote(){
        note.setY(standardline_y_onestaff+(pitchtemp-1)*halfblankbtwline_onestaff);
        if(isalignnote){
            BackUp.add(this);
            BaseNote distinctnote = editingmeasure.iterator.next();

            byte i;
            i = distinctnote.getChordCount();

            // The whole chord goes, including a single note. Its beat is subtracted once, since
            // the members add no time.
            if(!hasnote || i <= 0){	//distinct note is single note, or the whole chord is erased
                editingmeasure.beatsum[track] -= distinctnote.beat;
                editingmeasure.iterator.remove();
                JustAdd.clear();
                setAlterInErasing(distinctnote);

                copySlurs(distinctnote, null);
                removeTies(distinctnote);
                removeTuplet(distinctnote.getTuplet(), null, false);
                // The members follow the base and are removed one by one; each frees its alters
                // and ties.
                while(i-- > 0){
                    BaseNote notetemp = editingmeasure.iterator.next();
                    editingmeasure.iterator.remove();
                    JustAdd.clear();
                    setAlterInErasing(notetemp);
                    removeTies(notetemp);
                }

            }
            else if( note.y_onestaff != distinctnote.y_onestaff ){	//align note is in another y_coordinate

                // A member at the touched y is removed, the base's member count drops by one, and
                // the base's accidental flag is recomputed if the member had an accidental.
                byte j = i;
                while(i-- > 0){
                    BaseNote notetemp = editingmeasure.iterator.next();
                    if( note.y_onestaff == notetemp.y_onestaff ){
                        editingmeasure.iterator.remove();
                        JustAdd.clear();
                        setAlterInErasing(notetemp);

                        j-- ;
                        distinctnote.setChordCount((byte) j );
                        if(notetemp.getAccidental() != 0){
                            setChordsHasSharpOrFlat(null, false);
                        }
                        removeTies(notetemp);
                        removeTuplet(notetemp.getTuplet(), notetemp, false);
                        break;
                    }
                }

                setChordStemTowardInErasing(distinctnote, true);

            }
            else if( distinctnote.getOrnType() == 0 ){	//align note is distinct note
                // The base itself is touched: the next member becomes the base, with one fewer
                // member, and inherits accent, fermata, grace and slurs.
                editingmeasure.iterator.remove();
                JustAdd.clear();

                setAlterInErasing(distinctnote);

                BaseNote notetemp = editingmeasure.iterator.next();
                i-- ;
                notetemp.setChordCount((byte) i );
                notetemp.setIsAccent(distinctnote.getIsAccent());
                notetemp.setIsFermata(distinctnote.getIsFermata());

                if(distinctnote.getChordsHasSharpOrFlat()){
                    setChordsHasSharpOrFlat(null, false);
                }
                if(distinctnote.getHasGrace() != 0){
                    ((Note)notetemp).hasGrace = ((Note)distinctnote).hasGrace;
                    ((Note)notetemp).grace = ((Note)distinctnote).grace;
                }

                setChordStemTowardInErasing(notetemp, false);

                copySlurs(distinctnote, notetemp);
                removeTies(distinctnote);
                removeTuplet(distinctnote.getTuplet(), distinctnote, true);
            }
            else{ //align note is the ornamented distinct note
                editingmeasure.iterator.remove();
                JustAdd.clear();
                setAlterInErasing(distinctnote);

                BaseNote notetemp = editingmeasure.iterator.next();
                i-- ;
                notetemp.setChordCount((byte) i );
                // An ornamented base passes its ornament to the new base by wrapping that note in
                // an OrnNote.
                BaseNote newdistinctnote = new OrnNote((Note)notetemp, distinctnote.getOrnType());
                editingmeasure.iterator.set(newdistinctnote);

                if(distinctnote.getChordsHasSharpOrFlat()){
                    setChordsHasSharpOrFlat(null, false);
                }
                setChordStemTowardInErasing(newdistinctnote, false);
                copySlurs(distinctnote, newdistinctnote);
                removeTies(distinctnote);
                removeTuplet(distinctnote.getTuplet(), distinctnote, true);
            }
            // Start beats, x positions and width are recomputed after any erase.
            editingmeasure.setStartBeat(track);
            editingmeasure.updateXStaff(track>>1);
            editingmeasure.resizeMeasure();
        }
    }


	// removednote为null时拆除整个连音，否则只从连音中移除该音符
	void removeTuplet(Tuplet removedtuplet, BaseNote removednote, boolean ischordbase)
	{
		if (removedtuplet != null)
		{
			if (removednote == null)
			{
				// Undoing a whole tuplet gives back one note's scaled beat. Example: three eighths
				// stored as 0.333 each after beatsum was reduced by 0.5; erasing one subtracts
				// 0.333, adding 0.333 back makes the two restored 0.5 notes total 1.0. setScale(4,
				// 4) rounds to four decimals with ROUND_HALF_UP to drop float noise.
				float beatbeforerecover = removedtuplet.notes.get(0).beat;
				for (BaseNote note : removedtuplet.notes)
				{
					note.setTuplet((byte) 0, null);
					note.recoverBeat();
				}
				editingmeasure.beatsum[track] += beatbeforerecover;
				editingmeasure.beatsum[track] = new BigDecimal(editingmeasure.beatsum[track]).setScale(4, 4)
						.floatValue();
				if (removedtuplet.tupletcount == 3)
				{
					threeTupletCount[track >> 1]--;
					return;
				}
				if (removedtuplet.tupletcount == 5)
				{
					fiveTupletCount[track >> 1]--;
				}
				return;
			}
			// If a chord base leaves the tuplet, the next note in the tuplet list takes over its
			// tuplet mark.
			if (ischordbase)
			{
				// 和弦基音被移除时，由下一个音符接替其连音标记
				int removednoteindex = removedtuplet.notes.indexOf(removednote);
				int newchordbaseindex = removednoteindex + 1;
				if (newchordbaseindex <= removedtuplet.notes.size() - 1)
				{
					removedtuplet.notes.get(newchordbaseindex).setIsTuplet(removednote.getIsTuplet());
				}
			}
			removedtuplet.notes.remove(removednote);
		}
	}

	// 断开该音符上的所有延音线，并修正另一端音符的延音类型
	void removeTies(BaseNote note)
	{
		// For each tie, the partner drops its reference. A partner that had only this tie gets
		// tiedtype 0; one tied on both sides keeps the other direction. Example: a partner with
		// tiedtype 3 that started this tie keeps only its incoming tie, so it becomes 2.
		if (note.notetype <= 6 && ((Note) note).tiedtype > 0)
		{
			for (TieLine tie : ((Note) note).ties)
			{
				if (tie != null)
				{
					Note othernote;
					if (note == tie.notes[0])
					{
						othernote = tie.notes[1];
					}
					else
					{
						othernote = tie.notes[0];
					}
					if (othernote.ties[0] == tie)
					{
						othernote.ties[0] = null;
					}
					else
					{
						othernote.ties[1] = null;
					}
					if (othernote.tiedtype <= 2)
					{
						othernote.tiedtype = 0;
					}
					else if (tie.notes[0] == othernote)
					{
						othernote.tiedtype = 2;
					}
					else
					{
						othernote.tiedtype = 1;
					}
				}
			}
			return;
		}
	}

	// 把旧音符的连线转给新音符；新音符不可用时删除这些连线
	void copySlurs(BaseNote oldnote, BaseNote newnote)
	{
		if (oldnote.notetype <= 6 && ((Note) oldnote).slurs != null)
		{
			// Transfer: every slur that touched the old note is repointed to the new one at the
			// same end, and the list moves with it.
			if (newnote != null && newnote.notetype <= 6)
			{
				Iterator<TieLine> it = ((Note) oldnote).slurs.iterator();
				while (it.hasNext())
				{
					TieLine slur = it.next();
					if (slur.notes[0] == oldnote)
					{
						slur.notes[0] = (Note) newnote;
						continue;
					}
					slur.notes[1] = (Note) newnote;
				}
				((Note) newnote).slurs = ((Note) oldnote).slurs;
				((Note) oldnote).slurs = null;
				return;
			}
			// No note to take them over (null or a rest): each slur is also removed from the list
			// of the note at its other end.
			Iterator<TieLine> it = ((Note) oldnote).slurs.iterator();
			while (it.hasNext())
			{
				TieLine slur = it.next();
				(oldnote == slur.notes[0] ? slur.notes[1] : slur.notes[0]).slurs.remove(slur);
			}
			((Note) oldnote).slurs = null;
			return;
		}
	}

	// 删除带变音记号的音符后，把其后同音高音符的变音恢复为前一个同音高音符或调号的变音
	void setAlterInErasing(BaseNote removednote)
	{
		// Works only when the removed note had an accidental. The cursor is at the removal point;
		// j counts the steps taken so the cursor can be put back each time.
		if (removednote.getAccidental() != 0)
		{
			byte previousalter = 0;
			int j = 0;
			while (editingmeasure.iterator.hasPrevious())
			{
				BaseNote notetemp = editingmeasure.iterator.previous();
				j++;
				if (removednote.getStep() == notetemp.getStep() && removednote.getOctave() == notetemp.getOctave())
				{
					previousalter = notetemp.getAlter();
					editingmeasure.iterator.next();
					j--;
					break;
				}
			}
			// Reaching the start of the measure without a match means the key signature applies.
			if (!editingmeasure.iterator.hasPrevious())
			{
				previousalter = key[removednote.getStep()];
			}
			// 迭代器回到原位置
			while (j > 0)
			{
				editingmeasure.iterator.next();
				j--;
			}
			j = 0;
			// Following notes of the same step and octave take the restored alter, up to the first
			// that has its own accidental.
			while (editingmeasure.iterator.hasNext())
			{
				BaseNote notetemp = editingmeasure.iterator.next();
				j++;
				if (removednote.getStep() != notetemp.getStep()
						|| removednote.getOctave() != notetemp.getOctave())
				{
					continue;
				}
				if (notetemp.getAccidental() != 0)
				{
					break;
				}
				notetemp.setAlter(previousalter);
			}
			// 迭代器回到原位置
			while (j > 0)
			{
				editingmeasure.iterator.previous();
				j--;
			}
		}
	}


	/**
	 * Commits the add-one tool. On an aligned note it sets dots on a whole chord, or an accidental
	 * on notetoaddsharpflat. Otherwise tools 8, 9 and 10 turn the drag from aimstartx to last_x
	 * into a slur, ties or a tuplet.
	 */
	void addaddone(){
		if(isalignnote){
			BaseNote chordbasenote = editingmeasure.iterator.next();
			switch (addone_selected) {
			// A dot is applied to the base and all its members, so the whole chord has the same
			// length.
			case 1: //dot
				if(!iscannotadddot){
					BackUp.add(this);
					ArrayList<BaseNote> justadd = new ArrayList<BaseNote>();
					chordbasenote.setDot((byte) 1);
					justadd.add(chordbasenote);
					for(byte i = chordbasenote.getChordCount() ;i-- > 0;){
						BaseNote notetemp = editingmeasure.iterator.next();
						notetemp.setDot(chordbasenote.getDot());
						justadd.add(notetemp);
					}
					JustAdd.add(justadd,2);
					editingmeasure.setStartBeat(track);
					editingmeasure.updateXStaff(track >> 1);
					editingmeasure.resizeMeasure();
				}
				break;
			case 2://double dot
				if(!iscannotadddot){
					BackUp.add(this);

					ArrayList<BaseNote> justadd = new ArrayList<BaseNote>();
					chordbasenote.setDot((byte) 2);
					justadd.add(chordbasenote);
					for(byte i = chordbasenote.getChordCount() ;i-- > 0;){
						BaseNote notetemp = editingmeasure.iterator.next();
						notetemp.setDot(chordbasenote.getDot());
						justadd.add(notetemp);
					}
					JustAdd.add(justadd,2);
					editingmeasure.setStartBeat(track);
					editingmeasure.updateXStaff(track >> 1);
					editingmeasure.resizeMeasure();
				}
				break;
			// The sign is shown (accidental 1) only when the prevailing alter differs. The
			// prevailing alter is that of the nearest earlier same-pitch note, or the key
			// signature. Example: with key[step] = 1 and no earlier same pitch, the note sounds
			// sharp with no visible sign.
			case 3://sharp
				if(notetoaddsharpflat != null){
					if(hasnote){
						if(notetoaddsharpflat.getAlter() != 1){
							BackUp.add(this);
							notetoaddsharpflat.setAlter((byte) 1);

							// c counts steps taken backwards, starting at 1 for the first
							// previous(), so the loop below returns the cursor to where it was.
							int c = 1;
							boolean hasFindSame = false;
							editingmeasure.iterator.previous();
							while(editingmeasure.iterator.hasPrevious()){
								BaseNote notetemp = editingmeasure.iterator.previous();
								c++;
								if(notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp.getStep() == notetoaddsharpflat.getStep()){
									hasFindSame = true;
									if(notetemp.getAlter() == 1){
										notetoaddsharpflat.setAccidental((byte) 0);
									}else{
										notetoaddsharpflat.setAccidental((byte) 1);
									}
									break;
								}
							}
							if(!hasFindSame){
								if(key[notetoaddsharpflat.getStep()] == 1){
									notetoaddsharpflat.setAccidental((byte) 0);
								}else{
									notetoaddsharpflat.setAccidental((byte) 1);
								}
							}
							for(;c-->0;){
								editingmeasure.iterator.next();
							}
							JustAdd.add(notetoaddsharpflat,3);
							if(notetoaddsharpflat.getAccidental() == 0){
								setChordsHasSharpOrFlat(notetoaddsharpflat,false);
							}else{
								setChordsHasSharpOrFlat(notetoaddsharpflat,true);
							}
							// Later same-pitch notes: plain ones take the new alter, one whose
							// sign now repeats it loses the sign, and one with a different sign
							// stops the update.
							for(;editingmeasure.iterator.hasNext();){
								BaseNote notetemp = editingmeasure.iterator.next();
								if(notetemp.getStep() == notetoaddsharpflat.getStep() && notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp != notetoaddsharpflat){
									if(notetemp.getAccidental() == 0){
										notetemp.setAlter((byte) 1);
									}else if(notetemp.getAccidental() == 1){
										notetemp.setAccidental((byte)0);
										setChordsHasSharpOrFlat(notetemp,false);
									}else{
										break;
									}
								}
							}
							editingmeasure.updateXStaff(track >> 1);
							editingmeasure.resizeMeasure();
						}
					}
					notetoaddsharpflat = null;
				}
				break;
			case 4://flat
				// Same procedure as the sharp, with alter -1 and sign code 2.
				if(notetoaddsharpflat != null){
					if(hasnote){
						if(notetoaddsharpflat.getAlter() != -1){
							BackUp.add(this);
							notetoaddsharpflat.setAlter((byte) -1);

							int c = 1;
							boolean hasFindSame = false;
							editingmeasure.iterator.previous();
							while(editingmeasure.iterator.hasPrevious()){
								BaseNote notetemp = editingmeasure.iterator.previous();
								c++;
								if(notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp.getStep() == notetoaddsharpflat.getStep()){
									hasFindSame = true;
									if(notetemp.getAlter() == -1){
										notetoaddsharpflat.setAccidental((byte) 0);
									}else{
										notetoaddsharpflat.setAccidental((byte) 2);
									}
									break;
								}
							}
							if(!hasFindSame){
								if(key[notetoaddsharpflat.getStep()] == -1){
									notetoaddsharpflat.setAccidental((byte) 0);
								}else{
									notetoaddsharpflat.setAccidental((byte) 2);
								}
							}
							for(;c-->0;){
								editingmeasure.iterator.next();
							}
							JustAdd.add(notetoaddsharpflat,3);
							if(notetoaddsharpflat.getAccidental() == 0){
								setChordsHasSharpOrFlat(notetoaddsharpflat,false);
							}else{
								setChordsHasSharpOrFlat(notetoaddsharpflat,true);
							}
							for(;editingmeasure.iterator.hasNext();){
								BaseNote notetemp = editingmeasure.iterator.next();
								if(notetemp.getStep() == notetoaddsharpflat.getStep() && notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp != notetoaddsharpflat){
									if(notetemp.getAccidental() == 0){
										notetemp.setAlter((byte) -1);
									}else if(notetemp.getAccidental() == 2){
										notetemp.setAccidental((byte)0);
										setChordsHasSharpOrFlat(notetemp,false);
									}else{
										break;
									}
								}
							}
							editingmeasure.updateXStaff(track >> 1);
							editingmeasure.resizeMeasure();
						}
					}
					notetoaddsharpflat = null;
				}
				break;
			case 5://natural
				// Same procedure with alter 0 and sign code 3.
				if(notetoaddsharpflat != null){
					if(hasnote){
						if(notetoaddsharpflat.getAlter() != 0){
							BackUp.add(this);
							notetoaddsharpflat.setAlter((byte) 0);

							int c = 1;
							boolean hasFindSame = false;
							editingmeasure.iterator.previous();
							while(editingmeasure.iterator.hasPrevious()){
								BaseNote notetemp = editingmeasure.iterator.previous();
								c++;
								if(notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp.getStep() == notetoaddsharpflat.getStep()){
									hasFindSame = true;
									if(notetemp.getAlter() == 0){
										notetoaddsharpflat.setAccidental((byte) 0);
									}else{
										notetoaddsharpflat.setAccidental((byte) 3);
									}
									break;
								}
							}
							if(!hasFindSame){
								if(key[notetoaddsharpflat.getStep()] == 0){
									notetoaddsharpflat.setAccidental((byte) 0);
								}else{
									notetoaddsharpflat.setAccidental((byte) 3);
								}
							}
							for(;c-->0;){
								editingmeasure.iterator.next();
							}
							JustAdd.add(notetoaddsharpflat,3);
							if(notetoaddsharpflat.getAccidental() == 0){
								setChordsHasSharpOrFlat(notetoaddsharpflat,false);
							}else{
								setChordsHasSharpOrFlat(notetoaddsharpflat,true);
							}
							for(;editingmeasure.iterator.hasNext();){
								BaseNote notetemp = editingmeasure.iterator.next();
								if(notetemp.getStep() == notetoaddsharpflat.getStep() && notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp != notetoaddsharpflat){
									if(notetemp.getAccidental() == 0){
										notetemp.setAlter((byte) 0);
									}else if(notetemp.getAccidental() == 3){
										notetemp.setAccidental((byte)0);
										setChordsHasSharpOrFlat(notetemp,false);
									}else{
										break;
									}
								}
							}
							editingmeasure.updateXStaff(track >> 1);
							editingmeasure.resizeMeasure();
						}
					}
					notetoaddsharpflat = null;
				}
				break;
			case 6://double sharp
				// Same procedure with alter 2 and sign code 4.
				if(notetoaddsharpflat != null){
					if(hasnote){
						if(notetoaddsharpflat.getAlter() != 2){
							BackUp.add(this);
							notetoaddsharpflat.setAlter((byte) 2);

							int c = 1;
							boolean hasFindSame = false;
							editingmeasure.iterator.previous();
							while(editingmeasure.iterator.hasPrevious()){
								BaseNote notetemp = editingmeasure.iterator.previous();
								c++;
								if(notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp.getStep() == notetoaddsharpflat.getStep()){
									hasFindSame = true;
									if(notetemp.getAlter() == 2){
										notetoaddsharpflat.setAccidental((byte) 0);
									}else{
										notetoaddsharpflat.setAccidental((byte) 4);
									}
									break;
								}
							}
							if(!hasFindSame){
								if(key[notetoaddsharpflat.getStep()] == 2){
									notetoaddsharpflat.setAccidental((byte) 0);
								}else{
									notetoaddsharpflat.setAccidental((byte) 4);
								}
							}
							for(;c-->0;){
								editingmeasure.iterator.next();
							}
							JustAdd.add(notetoaddsharpflat,3);
							if(notetoaddsharpflat.getAccidental() == 0){
								setChordsHasSharpOrFlat(notetoaddsharpflat,false);
							}else{
								setChordsHasSharpOrFlat(notetoaddsharpflat,true);
							}
							for(;editingmeasure.iterator.hasNext();){
								BaseNote notetemp = editingmeasure.iterator.next();
								if(notetemp.getStep() == notetoaddsharpflat.getStep() && notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp != notetoaddsharpflat){
									if(notetemp.getAccidental() == 0){
										notetemp.setAlter((byte) 2);
									}else if(notetemp.getAccidental() == 4){
										notetemp.setAccidental((byte)0);
										setChordsHasSharpOrFlat(notetemp,false);
									}else{
										break;
									}
								}
							}
							editingmeasure.updateXStaff(track >> 1);
							editingmeasure.resizeMeasure();
						}
					}
					notetoaddsharpflat = null;
				}
				break;
			case 7://double flat
				// Same procedure with alter -2 and sign code 5.
				if(notetoaddsharpflat != null){
					if(hasnote){
						if(notetoaddsharpflat.getAlter() != -2){
							BackUp.add(this);
							notetoaddsharpflat.setAlter((byte) -2);

							int c = 1;
							boolean hasFindSame = false;
							editingmeasure.iterator.previous();
							while(editingmeasure.iterator.hasPrevious()){
								BaseNote notetemp = editingmeasure.iterator.previous();
								c++;
								if(notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp.getStep() == notetoaddsharpflat.getStep()){
									hasFindSame = true;
									if(notetemp.getAlter() == -2){
										notetoaddsharpflat.setAccidental((byte) 0);
									}else{
										notetoaddsharpflat.setAccidental((byte) 5);
									}
									break;
								}
							}
							if(!hasFindSame){
								if(key[notetoaddsharpflat.getStep()] == -2){
									notetoaddsharpflat.setAccidental((byte) 0);
								}else{
									notetoaddsharpflat.setAccidental((byte) 5);
								}
							}
							for(;c-->0;){
								editingmeasure.iterator.next();
							}
							JustAdd.add(notetoaddsharpflat,3);
							if(notetoaddsharpflat.getAccidental() == 0){
								setChordsHasSharpOrFlat(notetoaddsharpflat,false);
							}else{
								setChordsHasSharpOrFlat(notetoaddsharpflat,true);
							}
							for(;editingmeasure.iterator.hasNext();){
								BaseNote notetemp = editingmeasure.iterator.next();
								if(notetemp.getStep() == notetoaddsharpflat.getStep() && notetemp.getOctave() == notetoaddsharpflat.getOctave() && notetemp != notetoaddsharpflat){
									if(notetemp.getAccidental() == 0){
										notetemp.setAlter((byte) -2);
									}else if(notetemp.getAccidental() == 5){
										notetemp.setAccidental((byte) 0);
										setChordsHasSharpOrFlat(notetemp,false);
									}else{
										break;
									}
								}
							}
							editingmeasure.updateXStaff(track >> 1);
							editingmeasure.resizeMeasure();
						}
					}
					notetoaddsharpflat = null;
				}
				break;
			}

		}else{
			// Slur over the dragged range. Start and end are ordered by measure index, or by x
			// within a single measure, and an empty drag does nothing.
			if(addone_selected == 8){//slur
				selected_stop = editingmeasure;
				float startx;
				float endx;
				Note leftnote = null;
				Note rightnote = null;
				Measure startm;
				Measure endm;
				if(selected_start == selected_stop){
					startm = selected_start;
					endm = selected_stop;
					startx = Math.min(aimstartx, last_x - startm.offsetonestaff);
					endx = Math.max(aimstartx, last_x - endm.offsetonestaff);
					if(startx == endx)
						return;
				}else{
					if(selected_start.index < selected_stop.index){
						startm = selected_start;
						endm = selected_stop;
						startx = aimstartx;
						endx = last_x - endm.offsetonestaff;
					}else{
						startm = selected_stop;
						endm = selected_start;
						startx = last_x - startm.offsetonestaff;
						endx = aimstartx;
					}
				}

				BaseNote note = null;
				ListIterator<BaseNote> it = startm.sv[track].listIterator();
				while(it.hasNext()){
					note = it.next();
					// Left note: the first real note (not a rest) whose head center is at or after
					// the start x.
					if(startx <= note.x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2){
						if(note.notetype <= 6){
							leftnote = (Note) note;
							break;
						}
					}
				}
				// If none is found there, later measures are searched, one at a time, for their
				// first real note.
				if(!startm.sv[track].isEmpty() && note == startm.sv[track].getLast() && leftnote == null || startm.sv[track].isEmpty()){
					int measureindex = measuremanager.indexOf(startm);
					int endindex = measuremanager.indexOf(endm);
					int len = measuremanager.size();
					boolean stopmark = true;
					while(stopmark && ++measureindex < len){
						startm = measuremanager.get(measureindex);
						it = startm.sv[track].listIterator();
						while(it.hasNext()){
							note = it.next();
							if(note.notetype <= 6){
								leftnote = (Note) note;
								stopmark = false;
								break;
							}
						}
						if(measureindex > endindex)
							break;
					}
				}

				it = endm.sv[track].listIterator();
				while(it.hasNext()){
					note = it.next();
					if(endx < note.x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2){
						it.previous();
						break;
					}
				}
				// Right note: the last real note before the end x, stepping back to its chord
				// base.
				while(it.hasPrevious()){
					note = it.previous();
					if(note.notetype <= 6){
						// step back to the base note of the chord
						while(note.getChordCount() == -1){
							note = it.previous();
						}
						rightnote = (Note) note;
						break;
					}
				}
				// If none is found there, earlier measures are searched from their end.
				if(!endm.sv[track].isEmpty() && note == endm.sv[track].getFirst() && rightnote == null || endm.sv[track].isEmpty()){
					int measureindex = measuremanager.indexOf(endm);
					int startindex = measuremanager.indexOf(startm);
					boolean stopmark = true;
					while(stopmark == true && --measureindex >= 0){
						endm = measuremanager.get(measureindex);
						it = endm.sv[track].listIterator();
						while(it.hasNext()){
							note = it.next();
						}
						loop2:while(it.hasPrevious()){
							note = it.previous();
							if(note.notetype <= 6){
								while(note.getChordCount() == -1){
									note = it.previous();
								}
								rightnote = (Note) note;
								stopmark = false;
								break loop2;
							}
						}
						if(measureindex < startindex)
							break;
					}
				}
				// A slur is made only between two different notes in left-to-right order, and not
				// when the same slur already exists.
				if(!(leftnote == rightnote || leftnote == null || rightnote == null || measuremanager.indexOf(startm) > measuremanager.indexOf(endm)
					|| startm == endm && startm.sv[track].indexOf(leftnote) > endm.sv[track].indexOf(rightnote))){

					TieLine slur = new TieLine((byte) 1, leftnote, rightnote);
					if(leftnote.slurs == null){
						leftnote.slurs = new ArrayList<TieLine>();
					}else{
						for(TieLine slurinlist:leftnote.slurs){
							if(slurinlist.isEqualsto(slur))
								return;
						}
					}
					if(rightnote.slurs == null){
						rightnote.slurs = new ArrayList<TieLine>();
					}
					if(slur.notes[0].measure == slur.notes[1].measure){
						BackUp.add(this,slur.notes[0].measure);
					}else{
						BackUp.add(this,slur.notes[0].measure,slur.notes[1].measure);
					}
					// The id is one above the largest id on either note. Example: ids 1 and 3 on
					// the left note and 2 on the right give 4.
					int maxid = 0;
					for(TieLine temp:leftnote.slurs){
						if(temp.id > maxid){
							maxid = temp.id;
						}
					}
					for(TieLine temp:rightnote.slurs){
						if(temp.id > maxid){
							maxid = temp.id;
						}
					}
					slur.id = maxid + 1;
					leftnote.slurs.add(slur);
					rightnote.slurs.add(slur);
					ArrayList<TieLine> justadd = new ArrayList<TieLine>();
					justadd.add(slur);
					JustAdd.add(justadd,4);
				}
			}else if(addone_selected == 9){//tie
				ArrayList<TieLine> justadd = new ArrayList<TieLine>();
				selected_stop = editingmeasure;
				float startx;
				float endx;
				Note leftnote = null;
				Measure startm;
				Measure endm;
				if(selected_start == selected_stop){
					startm = selected_start;
					endm = selected_stop;
					startx = Math.min(aimstartx, last_x - startm.offsetonestaff);
					endx = Math.max(aimstartx, last_x - endm.offsetonestaff);
					if(startx == endx)
						return;
				}else{
					if(selected_start.index < selected_stop.index){
						startm = selected_start;
						endm = selected_stop;
						startx = aimstartx;
						endx = last_x - endm.offsetonestaff;
					}else{
						startm = selected_stop;
						endm = selected_start;
						startx = last_x - startm.offsetonestaff;
						endx = aimstartx;
					}
				}

				// Proceeds unless the range holds no notes: the start lies past the last note of
				// its measure and the end lies before the first note of its measure.
				if(startm.sv[track].isEmpty() || !(startx > startm.sv[track].getLast().x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2) || (endm != startm && !endm.sv[track].isEmpty() && !(endx < endm.sv[track].getFirst().x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2))){

					BaseNote note = null;
					ArrayList<Note>[] chords = new ArrayList[2];
					chords[0] = new ArrayList<Note>();
					chords[1] = new ArrayList<Note>();
					int now = 0;
					// Finds the first real note at or after the start x, searching later measures
					// if needed; chords[now] collects the chord the walk is in.
					ListIterator<BaseNote> it = startm.sv[track].listIterator();
					while(it.hasNext()){
						note = it.next();
						if(startx <= note.x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2){
							if(note.notetype <= 6){
								leftnote = (Note) note;
								chords[now].add(leftnote);
								break;
							}
						}
					}
					if(!startm.sv[track].isEmpty() && note == startm.sv[track].getLast() && leftnote == null || startm.sv[track].isEmpty()){
						int measureindex = startm.index;
						int len = measuremanager.size();
						boolean stopmark = true;
						while(stopmark && ++measureindex < len){
							startm = measuremanager.get(measureindex);
							it = startm.sv[track].listIterator();
							while(it.hasNext()){
								note = it.next();
								if(note.notetype <= 6){
									leftnote = (Note) note;
									chords[now].add(leftnote);
									stopmark = false;
									break;
								}
							}
							if(measureindex > endm.index)
								break;
						}
					}
					// A left note found beyond the range ends the action.
					if(startm.index > endm.index)
						return;
					boolean nextmeasure = false;
					boolean isaddedtie = false;
					if(startm == endm){
						BackUp.add(this);
					}else{
						BackUp.add(this,startm,endm,true);
					}
					int measureindex = startm.index;
					int endindex = endm.index;
					// Walks the notes from the left note up to the end x, crossing measures while
					// the index is ≤ endindex.
					while(true){
						if(!it.hasNext()){
							measureindex++;
							nextmeasure = measureindex <= endindex;
							if(!nextmeasure)
								break;
						}
						if(nextmeasure){
							it = measuremanager.get(measureindex).sv[track].listIterator();
							nextmeasure = false;
							if(!it.hasNext())
								break;
						}
						note = it.next();
						if(endx < note.x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 && measureindex == endindex)
							break;
						if(note.notetype <= 6){
							// a chord base starts a new chord; tie to same pitches of the previous chord
							if(note.getChordCount() >= 0){
								now = (now + 1) % 2;
								chords[now].clear();
							}
							// Each note is tied to a note with the same step and octave in the
							// previous chord, if any. Example: a chord C4+E4 followed by C4 ties
							// the two C4 notes. A rest clears both buffers, so ties never cross
							// it.
							for(Note noteinlast : chords[(now + 1) % 2]){
								if(noteinlast.getStep() == note.getStep() && noteinlast.getOctave() == note.getOctave()){
									TieLine tie = new TieLine((byte) 2, noteinlast, (Note) note);
									boolean iscanaddtie = true;
									if(noteinlast.ties == null){
										noteinlast.ties = new TieLine[2];
									}else{
										for(TieLine tieinarray:noteinlast.ties){
											if(tieinarray != null && tieinarray.isEqualsto(tie)){
												iscanaddtie = false;
												break;
											}
										}
									}
									if(iscanaddtie){
										isaddedtie = true;
										if(((Note) note).ties == null)
											((Note) note).ties = new TieLine[2];
										noteinlast.ties[0] = tie;
										// The start note gains an outgoing tie (0 → 1, 1 or 2 → 3)
										// and the end note an incoming one (0 → 2, 1 or 2 → 3).
										if(noteinlast.tiedtype == 0){
											noteinlast.tiedtype = 1;
										}else if(noteinlast.tiedtype <= 2){
											noteinlast.tiedtype = 3;
										}
										((Note) note).ties[1] = tie;
										if(((Note) note).tiedtype == 0){
											((Note) note).tiedtype = 2;
										}else if(((Note) note).tiedtype <= 2){
											((Note) note).tiedtype = 3;
										}
										justadd.add(tie);
									}
									break;
								}
							}
							chords[now].add((Note) note);
						}else{
							chords[0].clear();
							chords[1].clear();
						}
					}
					// Without any new tie the backup is withdrawn, so no empty undo step remains.
					if(!isaddedtie){
						BackUp.list.removeLast();
						return;
					}
					JustAdd.add(justadd,4);
					return;
				}

			}else if(addone_selected == 10){//auto tuplet
				// Tuplet from a drag within one measure; a drag across measures only shows a
				// toast.
				selected_stop = editingmeasure;

				if(selected_start == selected_stop){
					float startx;
					float endx;
					Measure startm;
					Measure endm;
					startm = selected_start;
					endm = selected_stop;
					startx = Math.min(aimstartx,last_x - startm.offsetonestaff);
					endx = Math.max(aimstartx,last_x - endm.offsetonestaff);
					if(startx == endx)
						return;

					ArrayList<BaseNote> listtemp = new ArrayList<BaseNote>();
					BaseNote firstbase = null;
					BaseNote lastbase = null;
					int chordbase = 0;
					boolean iscanaddtuplet = true;
					float lastbeat = -1;

					if(startm == endm){
						ListIterator<BaseNote> it = startm.sv[track].listIterator();
						while(it.hasNext()){
							BaseNote note = it.next();
							// Collects the notes whose head centers lie between start and end,
							// counting chord bases.
							if(startx <= note.x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2){
								if(note.x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 <= endx){
									if(note.getChordCount() >= 0){
										if(chordbase == 0){
											firstbase = note;
										}
										chordbase++;
										lastbase = note;
									}
									listtemp.add(note);
									// Aborts when the beats differ between chords, or a note is
									// already in a tuplet or dotted.
									if(lastbeat != note.beat && chordbase > 1 || note.getTuplet() != null || note.getDot() > 0){
										iscanaddtuplet = false;
										break;
									}
									lastbeat = note.beat;
								}
							}
						}
						if(iscanaddtuplet){
							// Three or five chords become a tuplet directly; ornament types 3 and
							// 4 are refused with a toast.
							if(chordbase == 3 || chordbase == 5){
								for(BaseNote notetemp:listtemp){
									if(notetemp.getOrnType() == 3 || notetemp.getOrnType() == 4){
										Toast.makeText(editactivity,R.string.toast_tuplet_addfortremolo,Toast.LENGTH_LONG).show();
										return;
									}
								}
								BackUp.add(this);
								// The new beat is the old beat × (n-1)/n, and beatsum loses one
								// old beat. Example: three eighths of 0.5 become 0.333 each, and
								// beatsum drops by 0.5.
								float newbeat = firstbase.beat * (chordbase - 1) / chordbase;
								firstbase.measure.beatsum[track] -= firstbase.beat;
								Tuplet tuplet = new Tuplet(listtemp);
								// Tuplet marks: 1 for the first base, 3 for the last, 2 for bases
								// between, 0 for chord members.
								for(BaseNote notetemp:listtemp){
									if(notetemp == firstbase){
										notetemp.setTuplet((byte) 1,tuplet);
									}else if(notetemp == lastbase){
										notetemp.setTuplet((byte) 3,tuplet);
									}else if(notetemp.getChordCount() >= 0){
										notetemp.setTuplet((byte) 2,tuplet);
									}else{
										notetemp.setTuplet((byte) 0,tuplet);
									}
									notetemp.beat = newbeat;
								}
								JustAdd.add(firstbase,6);
								editingmeasure.setStartBeat(track);
								editingmeasure.updateXStaff(track >>1);
								editingmeasure.resizeMeasure();
							}else if(chordbase == 2 || chordbase == 4){
								//auto add a note to fill the tuplet
								for(BaseNote notetemp:listtemp){
									if(notetemp.getOrnType() == 3 || notetemp.getOrnType() == 4){
										Toast.makeText(editactivity,R.string.toast_tuplet_addfortremolo,Toast.LENGTH_LONG).show();
										return;
									}
								}
								BackUp.add(this);
								// Two or four chords: a copy of the first base (type, staff,
								// voice, track, y) is inserted after the last selected note to
								// make three or five.
								BaseNote tobeadd;
								if(firstbase.notetype <= 6){
									tobeadd = new Note(firstbase.measure, firstbase.notetype);
								}else{
									tobeadd = new RestNote(firstbase.measure, firstbase.notetype);
								}
								tobeadd.staff = firstbase.staff;
								tobeadd.voice = firstbase.voice;
								tobeadd.track = firstbase.track;
								tobeadd.setY(firstbase.y_onestaff);
								// ittemp is moved to just after the last collected note; the new
								// note is inserted there.
								ListIterator<BaseNote> ittemp = editingmeasure.sv[track].listIterator();
								BaseNote lastinlist = listtemp.get(listtemp.size() - 1);
								while(ittemp.hasNext()){
									BaseNote n = ittemp.next();
									if(n == lastinlist)
										break;
								}
								listtemp.add(tobeadd);
								lastbase = tobeadd;
								// The added note goes after its predecessor's space, or at the
								// first-note offset if nothing precedes it.
								if(editingmeasure.sv[track].isEmpty() == false && ittemp.hasPrevious()){
									BaseNote previousnote = ittemp.previous();
									tobeadd.x_onestaff = previousnote.x_onestaff + previousnote.rear_offset;
									ittemp.next();
								}else{
									tobeadd.x_onestaff = editingmeasure.firstnoteoffset_onestaff;
								}

								// remove ties that start at the chord before the added note
								loop:if(ittemp.hasPrevious()){
									while(ittemp.hasPrevious()){
										BaseNote previousnote = ittemp.previous();
										if(previousnote.getTies() != null && previousnote.getTies()[0] != null){
											previousnote.getTies()[0].notes[1].ties[1] = null;
											previousnote.getTies()[0].notes[1].tiedtype -= 2;
											if(previousnote.getTies()[0].notes[1].ties[0] == null){
												previousnote.getTies()[0].notes[1].ties = null;
											}
											previousnote.getTies()[0] = null;
											((Note) previousnote).tiedtype -= 1;
											if(previousnote.getTies()[1] == null){
												previousnote.setTies(null);
											}
										}
										if(previousnote.getChordCount() < 0)
											continue;
										else{
											for(int i = previousnote.getChordCount();i>=0;i--){
												ittemp.next();
											}
											break loop;
										}
									}
								}else{
									int index = measuremanager.indexOf(editingmeasure);
									if(index != 0 && !measuremanager.get(index - 1).sv[track].isEmpty()){
										Measure previousmeasure = measuremanager.get(index - 1);
										for(int i = previousmeasure.sv[track].size() - 1;i >= 0;i--){
											BaseNote previousnote = previousmeasure.sv[track].get(i);
											if(previousnote.getTies() != null && previousnote.getTies()[0] != null){
												previousnote.getTies()[0].notes[1].ties[1] = null;
												previousnote.getTies()[0].notes[1].tiedtype -= 2;
												if(previousnote.getTies()[0].notes[1].ties[0] == null){
													previousnote.getTies()[0].notes[1].ties = null;
												}
												previousnote.getTies()[0] = null;
												((Note) previousnote).tiedtype -= 1;
												if(previousnote.getTies()[1] == null){
													previousnote.setTies(null);
												}
											}

											if(previousnote.getChordCount() < 0)
												continue;
											else
												break;
										}
									}
								}

								// Inserted through ittemp, so setAlterForAutoAdd finds it just
								// before the cursor.
								ittemp.add(tobeadd);
								editingmeasure.setStartBeat(track);
								setAlterForAutoAdd(ittemp,tobeadd);

								editingmeasure.beatsum[track] += tobeadd.beat;
								tobeadd.setAddLine();
								editingmeasure.updateXStaff(track >> 1);
								editingmeasure.resizeMeasure();

								//add tuplet
								float newbeat = firstbase.beat * chordbase / (chordbase + 1);

								// The new beat uses the count before the fill: two eighths give
								// 0.5 × 2/3 = 0.333 for all three notes, and beatsum drops by one
								// old beat.
								firstbase.measure.beatsum[track] -= firstbase.beat;
								Tuplet tuplet = new Tuplet(listtemp);
								for(BaseNote notetemp:listtemp){
									if(notetemp == firstbase){
										notetemp.setTuplet((byte) 1,tuplet);
									}else if(notetemp == lastbase){
										notetemp.setTuplet((byte) 3,tuplet);
									}else if(notetemp.getChordCount() >= 0){
										notetemp.setTuplet((byte) 2,tuplet);
									}else{
										notetemp.setTuplet((byte) 0,tuplet);
									}
									notetemp.beat = newbeat;
								}
								JustAdd.add(firstbase,6);
								editingmeasure.setStartBeat(track);
								editingmeasure.updateXStaff(track >>1);
								editingmeasure.resizeMeasure();
								Toast.makeText(editactivity,R.string.toast_auto_fill_note_tuplet,Toast.LENGTH_LONG).show();
								return;

							}
						}
					}else{
						ListIterator<BaseNote> it;
						if((!endm.sv[track].isEmpty() && endx < endm.sv[track].getFirst().x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2) || endm.sv[track].isEmpty()){
							it = startm.sv[track].listIterator();
							while(it.hasNext()){
								BaseNote note = it.next();
								if(startx <= note.x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2){
									if(note.getChordCount() >= 0){
										if(chordbase == 0){
											firstbase = note;
										}
										chordbase++;
										lastbase = note;
									}
									listtemp.add(note);

									if(lastbeat != note.beat && chordbase > 1 || note.getTuplet() != null || note.getDot() > 0){
										iscanaddtuplet = false;
										break;
									}
									lastbeat = note.beat;
								}
							}
							if(iscanaddtuplet){
								if(chordbase == 3 || chordbase == 5){
									BackUp.add(this);
									float newbeat = firstbase.beat * (chordbase - 1) / chordbase;
									firstbase.measure.beatsum[track] -= firstbase.beat;
									Tuplet tuplet = new Tuplet(listtemp);
									for(BaseNote notetemp:listtemp){
										if(notetemp == firstbase){
											notetemp.setTuplet((byte) 1,tuplet);
										}else if(notetemp == lastbase){
											notetemp.setTuplet((byte) 3,tuplet);
										}else if(notetemp.getChordCount() >= 0){
											notetemp.setTuplet((byte) 2,tuplet);
										}else{
											notetemp.setTuplet((byte) 0,tuplet);
										}
										notetemp.beat = newbeat;
									}
									JustAdd.add(firstbase,6);
									editingmeasure.setStartBeat(track);
									editingmeasure.updateXStaff(track >>1);
									editingmeasure.resizeMeasure();
								}
							}
						}
						if((!startm.sv[track].isEmpty() && startx > startm.sv[track].getLast().x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2) || startm.sv[track].isEmpty()){
							iscanaddtuplet = true;
							listtemp.clear();
							chordbase = 0;
							lastbeat = -1;

							it = endm.sv[track].listIterator();
							while(it.hasNext()){
								BaseNote note = it.next();
								if(note.x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 <= endx){
									if(note.getChordCount() >= 0){
										if(chordbase == 0){
											firstbase = note;
										}
										chordbase++;
										lastbase = note;
									}
									listtemp.add(note);

									if(lastbeat != note.beat && chordbase > 1 || note.getTuplet() != null || note.getDot() > 0){
										iscanaddtuplet = false;
										break;
									}
									lastbeat = note.beat;
								}
							}
							if(iscanaddtuplet){
								if(chordbase == 3 || chordbase == 5){
									BackUp.add(this);
									float newbeat = firstbase.beat * (chordbase - 1) / chordbase;
									firstbase.measure.beatsum[track] -= firstbase.beat;
									Tuplet tuplet = new Tuplet(listtemp);
									for(BaseNote notetemp:listtemp){
										if(notetemp == firstbase){
											notetemp.setTuplet((byte) 1,tuplet);
										}else if(notetemp == lastbase){
											notetemp.setTuplet((byte) 3,tuplet);
										}else if(notetemp.getChordCount() >= 0){
											notetemp.setTuplet((byte) 2,tuplet);
										}else{
											notetemp.setTuplet((byte) 0,tuplet);
										}
										notetemp.beat = newbeat;
									}
									JustAdd.add(firstbase,6);
									editingmeasure.setStartBeat(track);
									editingmeasure.updateXStaff(track >>1);
									editingmeasure.resizeMeasure();
								}
							}
						}
					}
				}else{
					Toast.makeText(editactivity,R.string.toast_tuplet_spanmeasures,Toast.LENGTH_LONG).show();
				}
			}
		}
	}


    /**
     * Maintains the has-accidental flag of a chord base. Removal mode moves to the end of the
     * chord holding the cursor, walks back to its base ORing the members' accidentals, and stores
     * the result. Add mode walks back from a member to its base and sets it true. count tracks net
     * steps (+ forward, - back), so the cursor is restored afterwards.
     */
    private void setChordsHasSharpOrFlat(BaseNote note,boolean isAdd){

        if (!isAdd){

            boolean has =false;

            BaseNote notetemp;

            int count=0;

            // Moving forward stops before the next base, which is the start of the next chord.
            while (editingmeasure.iterator.hasNext()) {

                notetemp = editingmeasure.iterator.next();
                count++;
                if (notetemp.getChordCount() >=0){
                    editingmeasure.iterator.previous();
                    count--;
                    break;
                }
            }

            while (editingmeasure.iterator.hasPrevious()) {

                notetemp = editingmeasure.iterator.previous();
                count--;
                if (notetemp.getAccidental()!=0){
                    has = true;
                }

                if ( notetemp.getChordCount() >= 0) {

                    notetemp.setChordsHasSharpOrFlat(has);

                    break;
                }
            }

            // move the iterator back to where it was
            if (count>0) {
                while (count-->0) {
                    editingmeasure.iterator.previous();
                }
            }else if (count<0) {
                while (count++<0) {
                    editingmeasure.iterator.next();
                }
            }

        }else {
            //add ,set this chords
            if (note.getChordCount()<0){

                BaseNote notetemp=note;

                int count=0;
                while (notetemp.getChordCount()==-1){
                    notetemp =editingmeasure.iterator.previous();
                    count++;
                }

                notetemp.setChordsHasSharpOrFlat(true);

                while (count-->0) {
                    editingmeasure.iterator.next();
                }

            }else {
                note.setChordsHasSharpOrFlat(true);
            }
        }

    }

    /**
     * Commits the ornament tool on the aligned chord base. -3 fermata, -2 accent and -1 grace are
     * stored on a plain Note; 1..9 make the note an OrnNote of that type. Setting one kind clears
     * the others, and an OrnNote is replaced by a plain Note copy when it gets a fermata, accent
     * or grace. At the end the cursor is moved back before the base.
     */
    void addOrn(){

        if (isalignnote){

            BaseNote chordbasenote =editingmeasure.iterator.next();

            switch (orntype_selected){

                case -3:{
                    // A fermata is allowed on rests as well; the other kinds need notetype ≤ 6.
                    if (!chordbasenote.getIsFermata()){

                        BackUp.add(this);

                        if(chordbasenote.getOrnType()==0){
                            chordbasenote.setIsAccent(false);
                            chordbasenote.setIsFermata(true);
                            chordbasenote.setGrace((byte) 0,null);
                            chordbasenote.setOrnPos();

                            JustAdd.add(chordbasenote,7);

                        }else {

                            Note note=new Note((OrnNote) chordbasenote);

                            note.setIsAccent(false);
                            note.setIsFermata(true);
                            note.setGrace((byte) 0,null);

                            note.setOrnPos();

                            editingmeasure.iterator.set(note);

                            JustAdd.add(note,7);

                        }
                    }
                    break;

                }case -2:{
                    if (chordbasenote.notetype<=6){
                        if (!chordbasenote.getIsAccent()){

                            BackUp.add(this);

                            if(chordbasenote.getOrnType()==0){
                                chordbasenote.setIsAccent(true);
                                chordbasenote.setIsFermata(false);
                                chordbasenote.setGrace((byte) 0,null);
                                chordbasenote.setOrnPos();

                                JustAdd.add(chordbasenote,7);

                            }else {
                                Note note=new Note((OrnNote) chordbasenote);

                                note.setIsAccent(true);
                                note.setIsFermata(false);
                                note.setGrace((byte) 0,null);

                                note.setOrnPos();

                                editingmeasure.iterator.set(note);

                                JustAdd.add(note,7);

                            }

                        }
                    }

                    break;

                }case -1:{//grace note add
                    // A grace note replaces any existing one and clears accent and fermata.
                    if (chordbasenote.notetype<=6){

                        BackUp.add(this);

                        if(chordbasenote.getOrnType()!=0){

                            chordbasenote =new Note((OrnNote) chordbasenote);

                            editingmeasure.iterator.set(chordbasenote);

                        }

                        //an existing grace note is replaced
                        chordbasenote.setIsAccent(false);
                        chordbasenote.setIsFermata(false);

                        GraceNote gracenote=new GraceNote(editingmeasure,(byte) -1);

                        // Placed a quarter spacing above the pitchtemp position, and its alter
                        // comes from the key signature.
                        gracenote.setY(standardline_y_onestaff + pitchtemp*halfblankbtwline_onestaff - (halfblankbtwline_onestaff/2));
                        gracenote.setAlter(key[gracenote.getStep()]);

                        if (graceaimLR){
                            chordbasenote.setGrace((byte) 2,gracenote);
                        }else {
                            chordbasenote.setGrace((byte) 1, gracenote);
                        }

                        gracenote.isAfter_Grace =graceaimLR;

                        editingmeasure.updateXStaff(track >>1);

                        //update the position
                        editingmeasure.resizeMeasure();

                        JustAdd.add(chordbasenote,7);

                    }

                    break;

                }case 1:{

                    // An already ornamented note only changes its type; a plain note is wrapped in
                    // an OrnNote and replaced at the cursor.
                    if (chordbasenote.notetype<=6 && (chordbasenote.getOrnType()!=1)) {

                        BackUp.add(this);

                        if(chordbasenote.getOrnType()==0){

                            OrnNote note=new OrnNote((Note)chordbasenote,(byte) 1);
                            note.setOrnPos();
                            note.setIsAccent(false);
                            note.setIsFermata(false);
                            note.setGrace((byte) 0,null);

                            editingmeasure.iterator.set(note);

                            JustAdd.add(note,1);

                        }else {

                            chordbasenote.setOrnType((byte) 1);
                            chordbasenote.setOrnPos();

                            chordbasenote.setIsAccent(false);
                            chordbasenote.setIsFermata(false);
                            chordbasenote.setGrace((byte) 0,null);

                            JustAdd.add(chordbasenote,1);

                        }
                    }

                    break;

                }case 2:{

                    if((chordbasenote.notetype<=6) && (chordbasenote.getOrnType()!=2)){

                        BackUp.add(this);

                        if(chordbasenote.getOrnType()==0){
                            OrnNote note=new OrnNote((Note)chordbasenote,(byte) 2);
                            note.setOrnPos();
                            note.setIsAccent(false);
                            note.setIsFermata(false);
                            note.setGrace((byte) 0,null);

                            editingmeasure.iterator.set(note);

                            JustAdd.add(note,1);

                        }else {

                            chordbasenote.setOrnType((byte) 2);
                            chordbasenote.setOrnPos();
                            chordbasenote.setIsAccent(false);
                            chordbasenote.setIsFermata(false);
                            chordbasenote.setGrace((byte) 0,null);

                            JustAdd.add(chordbasenote,1);

                        }

                    }

                    break;

                }case 3:{

                    if ((chordbasenote.notetype<=6) && (chordbasenote.getOrnType()!=3)){

                        // Types 3 and 4 are refused on tuplet notes, matching the check in the
                        // auto tuplet.
                        if (chordbasenote.getTuplet()==null){
                            BackUp.add(this);

                            if(chordbasenote.getOrnType()==0){
                                OrnNote note=new OrnNote((Note)chordbasenote,(byte) 3);
                                note.setOrnPos();
                                note.setIsAccent(false);
                                note.setIsFermata(false);
                                note.setGrace((byte) 0,null);

                                editingmeasure.iterator.set(note);

                                JustAdd.add(note,1);

                            }else {

                                chordbasenote.setOrnType((byte) 3);
                                chordbasenote.setOrnPos();
                                chordbasenote.setIsAccent(false);
                                chordbasenote.setIsFermata(false);
                                chordbasenote.setGrace((byte) 0,null);

                                JustAdd.add(chordbasenote,1);

                            }

                        }else {
                            Toast.makeText(editactivity, R.string.toast_tuplet_addtremolo,Toast.LENGTH_LONG).show();
                        }

                    }

                    break;

                }case 4:{

                    if ((chordbasenote.notetype<=6) && (chordbasenote.getOrnType()!=4)){

                        if (chordbasenote.getTuplet()==null){
                            BackUp.add(this);

                            if(chordbasenote.getOrnType()==0){
                                OrnNote note=new OrnNote((Note)chordbasenote,(byte) 4);
                                note.setOrnPos();
                                note.setIsAccent(false);
                                note.setIsFermata(false);
                                note.setGrace((byte) 0,null);

                                editingmeasure.iterator.set(note);

                                JustAdd.add(note,1);

                            }else {

                                chordbasenote.setOrnType((byte) 4);
                                chordbasenote.setOrnPos();
                                chordbasenote.setIsAccent(false);
                                chordbasenote.setIsFermata(false);
                                chordbasenote.setGrace((byte) 0,null);

                                JustAdd.add(chordbasenote,1);

                            }

                        }else {
                            Toast.makeText(editactivity,R.string.toast_tuplet_addtremolo,Toast.LENGTH_LONG).show();
                        }

                    }

                    break;

                }case 5:{

                    if ((chordbasenote.notetype<=6) && (chordbasenote.getOrnType()!=5)){

                        BackUp.add(this);

                        if(chordbasenote.getOrnType()==0){
                            OrnNote note=new OrnNote((Note)chordbasenote,(byte) 5);
                            note.setOrnPos();
                            note.setIsAccent(false);
                            note.setIsFermata(false);
                            note.setGrace((byte) 0,null);

                            editingmeasure.iterator.set(note);

                            JustAdd.add(note,1);

                        }else {

                            chordbasenote.setOrnType((byte) 5);
                            chordbasenote.setOrnPos();
                            chordbasenote.setIsAccent(false);
                            chordbasenote.setIsFermata(false);
                            chordbasenote.setGrace((byte) 0,null);

                            JustAdd.add(chordbasenote,1);

                        }
                    }

                    break;

                }case 6:{

                    if ((chordbasenote.notetype<=6) && (chordbasenote.getOrnType()!=6)){

                        BackUp.add(this);

                        if(chordbasenote.getOrnType()==0){
                            OrnNote note=new OrnNote((Note)chordbasenote,(byte) 6);
                            note.setOrnPos();
                            note.setIsAccent(false);
                            note.setIsFermata(false);
                            note.setGrace((byte) 0,null);

                            editingmeasure.iterator.set(note);

                            JustAdd.add(note,1);

                        }else {

                            chordbasenote.setOrnType((byte) 6);
                            chordbasenote.setOrnPos();
                            chordbasenote.setIsAccent(false);
                            chordbasenote.setIsFermata(false);
                            chordbasenote.setGrace((byte) 0,null);

                            JustAdd.add(chordbasenote,1);

                        }
                    }

                    break;

                }case 7:{

                    if ((chordbasenote.notetype<=6) && (chordbasenote.getOrnType()!=7)){

                        BackUp.add(this);

                        if(chordbasenote.getOrnType()==0){
                            OrnNote note=new OrnNote((Note)chordbasenote,(byte) 7);
                            note.setOrnPos();
                            note.setIsAccent(false);
                            note.setIsFermata(false);
                            note.setGrace((byte) 0,null);

                            editingmeasure.iterator.set(note);

                            JustAdd.add(note,1);

                        }else {

                            chordbasenote.setOrnType((byte) 7);
                            chordbasenote.setOrnPos();
                            chordbasenote.setIsAccent(false);
                            chordbasenote.setIsFermata(false);
                            chordbasenote.setGrace((byte) 0,null);

                            JustAdd.add(chordbasenote,1);

                        }

                    }

                    break;

                }case 8:{

                    if ((chordbasenote.notetype<=6) && (chordbasenote.getOrnType()!=8)){

                        BackUp.add(this);

                        if(chordbasenote.getOrnType()==0){
                            OrnNote note=new OrnNote((Note)chordbasenote,(byte) 8);
                            note.setOrnPos();
                            note.setIsAccent(false);
                            note.setIsFermata(false);
                            note.setGrace((byte) 0,null);

                            editingmeasure.iterator.set(note);

                            JustAdd.add(note,1);

                        }else {

                            chordbasenote.setOrnType((byte) 8);
                            chordbasenote.setOrnPos();
                            chordbasenote.setIsAccent(false);
                            chordbasenote.setIsFermata(false);
                            chordbasenote.setGrace((byte) 0,null);

                            JustAdd.add(chordbasenote,1);

                        }

                    }

                    break;

                }case 9:{

                    if ((chordbasenote.notetype<=6) && (chordbasenote.getOrnType()!=9)){

                        BackUp.add(this);

                        if(chordbasenote.getOrnType()==0){
                            OrnNote note=new OrnNote((Note)chordbasenote,(byte) 9);
                            note.setOrnPos();
                            note.setIsAccent(false);
                            note.setIsFermata(false);
                            note.setGrace((byte) 0,null);

                            editingmeasure.iterator.set(note);

                            JustAdd.add(note,1);

                        }else {

                            chordbasenote.setOrnType((byte) 9);
                            chordbasenote.setOrnPos();
                            chordbasenote.setIsAccent(false);
                            chordbasenote.setIsFermata(false);
                            chordbasenote.setGrace((byte) 0,null);

                            JustAdd.add(chordbasenote,1);

                        }

                    }

                    break;

                }default:{break;}

            }

            // The switch leaves the cursor after the base; stepping back puts it before the base.
            editingmeasure.iterator.previous();

        }

    }

    /**
     * Commits a power sign at the position located earlier. It is refused if both tracks of the
     * staff are empty in this measure. On an aligned sign it replaces that sign, unless the
     * following sign is closer than one sign width. Otherwise it is inserted at the cursor.
     * powertobeadd is cleared afterwards in both cases.
     */
    void addPower(){

        if (editingmeasure.sv[track].isEmpty() && editingmeasure.sv[othertrack].isEmpty()){
            Toast.makeText(editactivity,R.string.toast_powersign_empty_staff,Toast.LENGTH_LONG).show();
        }else {

            BackUp.add(this);

            // Centers the sign on power_x.
            editingmeasure.powertobeadd.setX(editingmeasure.power_x - editingmeasure.powertobeadd.width_onestaff / 2);

            if (isalignpower) {

                editingmeasure.iterator_powersign.next();

                boolean iscanmove=true;
                if (editingmeasure.iterator_powersign.hasNext()){

                    Measure.PowerSign power =editingmeasure.iterator_powersign.next();

                    if (power.x_onestaff -editingmeasure.powertobeadd.x_onestaff <=editingmeasure.powertobeadd.width_onestaff){
                        iscanmove=false;
                        //can't move next
                    }else {
                        editingmeasure.iterator_powersign.previous();
                        editingmeasure.iterator_powersign.previous();
                    }

                }

                if (iscanmove){

                    editingmeasure.setPowerY(editingmeasure.powertobeadd);
                    editingmeasure.powertobeadd.measure = editingmeasure;

                    editingmeasure.iterator_powersign.set(editingmeasure.powertobeadd);//to replace the old

                    JustAdd.add( editingmeasure.powertobeadd ,8);

                }

            } else {

                editingmeasure.setPowerY(editingmeasure.powertobeadd);
                editingmeasure.powertobeadd.measure = editingmeasure;

                editingmeasure.iterator_powersign.add( editingmeasure.powertobeadd );

                JustAdd.add( editingmeasure.powertobeadd ,8);

            }

            editingmeasure.powertobeadd =null;

        }

    }

    /**
     * Commits a wedge for the drag from aimstartx in selected_start to last_x in selected_stop, if
     * both wedge checks passed. It is refused when either end measure has no notes on the staff or
     * the span is under one note head. The type is 1 for a rightward drag and 2 for a leftward
     * one, and start x is always left of stop x.
     */
    void addWedge(){

        if (iscanaddwedgelocate && iscanaddwedgetrack){

            if ((selected_start.sv[track].isEmpty() &&
                    selected_start.sv[othertrack].isEmpty())||
                    (selected_stop.sv[track].isEmpty() &&
                            selected_stop.sv[othertrack].isEmpty())){
                Toast.makeText(editactivity,R.string.toast_wedge_empty_staff,Toast.LENGTH_LONG).show();
                return;
            }

            float aimstopx=last_x-selected_stop.offsetonestaff;

            Wedge wedge=null;

            if (selected_start == selected_stop){
                //add Wedge to one measure

                if (Math.abs(aimstartx-aimstopx)< ImageUtils.NoteHead_Width_Onestaff){
                    Toast.makeText(editactivity,R.string.toast_wedge_span,Toast.LENGTH_LONG).show();
                    return;
                }

                // Same measure: a drag shorter than one note-head width was refused above.
                BackUp.add(this,selected_start);

                if (aimstartx<aimstopx) {

                    wedge = new Wedge(this, (byte) 1, selected_start, selected_stop, track>>1);

                    wedge.x_start_onestaff=aimstartx;
                    wedge.x_stop_onestaff=aimstopx;

                }else {

                    wedge = new Wedge(this, (byte) 2, selected_start, selected_stop, track>>1);

                    wedge.x_start_onestaff=aimstopx;
                    wedge.x_stop_onestaff=aimstartx;
                }

                wedge.y_onestaff=Wedge.Default_Y_Onestaff;

                iterator_wedge.add(wedge);

                JustAdd.add(wedge,9);

            }else{ //wedge spans more than one measure

                // Adjacent measures: the span is the rest of the left measure plus the x in the
                // right one. Example: width 300, start x 290 and end x 5 give 15, which is refused
                // if it is under a note head.
                if ((selected_start.index-selected_stop.index==-1
                        &&selected_start.width_onestaff[track>>1]-aimstartx+aimstopx<ImageUtils.NoteHead_Width_Onestaff)||
                        (selected_start.index-selected_stop.index==1
                                &&selected_stop.width_onestaff[track>>1]-aimstopx+aimstartx<ImageUtils.NoteHead_Width_Onestaff)){
                    Toast.makeText(editactivity,R.string.toast_wedge_span,Toast.LENGTH_LONG).show();
                    return;
                }

                if (selected_start.index < selected_stop.index){

                    BackUp.add(this,selected_start,selected_stop);

                    wedge = new Wedge(this, (byte) 1, selected_start, selected_stop,track>>1);

                    wedge.x_start_onestaff=aimstartx;
                    wedge.x_stop_onestaff=aimstopx;

                    wedge.y_onestaff=Wedge.Default_Y_Onestaff;

                    // Inserting through iterator_wedge, placed by locateWedge, keeps the list in
                    // left-to-right order.
                    iterator_wedge.add(wedge);
                    JustAdd.add(wedge,9);

                }else if (selected_start.index > selected_stop.index){

                    BackUp.add(this,selected_start,selected_stop);
                    wedge = new Wedge(this, (byte) 2, selected_stop,selected_start,track>>1);
                    wedge.x_start_onestaff=aimstopx;
                    wedge.x_stop_onestaff=aimstartx;

                    wedge.y_onestaff=Wedge.Default_Y_Onestaff;

                    iterator_wedge.add(wedge);
                    JustAdd.add(wedge,9);

                }

            }

            if (wedge!=null) {

                // place the wedge above the notes it spans
                int i1 = measuremanager.indexOf(wedge.measures[0]);
                int i2 = measuremanager.indexOf(wedge.measures[1]);

                List<Measure> l=measuremanager.subList(i1, i2+1);

                Iterator<Measure> it=l.iterator();

                // The y starts half a spread above the default and is raised to clear every
                // upper-voice note in range. Stem-up notes are measured from the stem end and
                // stem-down notes from the head.
                wedge.y_onestaff=Wedge.Default_Y_Onestaff-Wedge.Wedge_Spread_Onestaff/2;

                while (it.hasNext()) {

                    Measure measuretemp=it.next();

                    if (measuretemp==wedge.measures[0]){

                        Iterator<BaseNote> itnote= measuretemp.sv[wedge.staff<<1].iterator();
                        while (itnote.hasNext()){
                            BaseNote note =itnote.next();
                            // In the start measure only notes from the start x on count; in the
                            // end measure only those up to the stop x; measures between count
                            // fully.
                            if (wedge.x_start_onestaff<=note.x_onestaff+ImageUtils.NoteHead_Width_Onestaff) {
                                if (note.getStemToward()==1) {
                                    wedge.y_onestaff = Math.min(
                                            note.getStemPos() - Wedge.Wedge_Spread_Onestaff, wedge.y_onestaff);
                                } else if (note.getStemToward()==2){
                                    wedge.y_onestaff = Math.min(
                                            note.y_onestaff - Wedge.Wedge_Spread_Onestaff, wedge.y_onestaff);
                                }
                            }
                        }

                    }else if (measuretemp==wedge.measures[1]){

                        Iterator<BaseNote> itnote= measuretemp.sv[wedge.staff<<1].iterator();
                        while (itnote.hasNext()){
                            BaseNote note =itnote.next();
                            if (wedge.x_stop_onestaff>=note.x_onestaff) {
                                if (note.getStemToward()==1) {
                                    wedge.y_onestaff = Math.min(
                                            note.getStemPos() - Wedge.Wedge_Spread_Onestaff, wedge.y_onestaff);
                                } else if (note.getStemToward()==2){
                                    wedge.y_onestaff = Math.min(
                                            note.y_onestaff - Wedge.Wedge_Spread_Onestaff, wedge.y_onestaff);
                                }
                            }
                        }

                    }else {

                        Iterator<BaseNote> itnote= measuretemp.sv[wedge.staff<<1].iterator();
                        while (itnote.hasNext()){
                            BaseNote note =itnote.next();

                            if (note.getStemToward()==1) {
                                wedge.y_onestaff = Math.min(
                                        note.getStemPos() - Wedge.Wedge_Spread_Onestaff, wedge.y_onestaff);
                            } else if (note.getStemToward()==2){
                                wedge.y_onestaff = Math.min(
                                        note.y_onestaff - Wedge.Wedge_Spread_Onestaff, wedge.y_onestaff);
                            }

                        }
                    }

                }

            }

        }

    }

	
	// update the x positions of the notes after writing a note
	void updateXWriting(BaseNote note){
		// When only one voice of the staff has notes, the notes after the given one are laid out
		// one after another, starting at its x plus rear_offset, and chord members copy their
		// base's x. With both voices in use, the measure aligns them through updateXStaff.
		if (editingmeasure.sv[othertrack].isEmpty() || editingmeasure.sv[track].isEmpty()) {
			float xtemp = note.x_onestaff + note.rear_offset;
			BaseNote chordbasenote = null;
			while(editingmeasure.iterator.hasNext()){
				BaseNote notetemp = editingmeasure.iterator.next();
				if (notetemp.getChordCount() > 0) chordbasenote = notetemp;
				else if (notetemp.getChordCount() == -1) {
					notetemp.x_onestaff = chordbasenote.x_onestaff;
					notetemp.setOrnX();
					notetemp.setAddLine();
					continue;
				}
				notetemp.x_onestaff = xtemp;
				notetemp.setOrnX();
				xtemp += notetemp.rear_offset;
				notetemp.setAddLine();
			}
		}
		else editingmeasure.updateXStaff(track >> 1);
		
	}
	// update the x positions of the notes after erasing a note
	void updateXErasing(){
		// Same as updateXWriting after an erase: it starts from the note before the cursor, or
		// from the first-note offset at the start of the measure.
		if (editingmeasure.sv[othertrack].isEmpty() || editingmeasure.sv[track].isEmpty()) {
			if (editingmeasure.iterator.hasPrevious()){
				BaseNote notetemp = editingmeasure.iterator.previous();
				editingmeasure.iterator.next();
				updateXWriting(notetemp);
			}
			else {
				float xtemp = editingmeasure.firstnoteoffset_onestaff;
				BaseNote chordbasenote = null;
				while(editingmeasure.iterator.hasNext()){
					BaseNote notetemp = editingmeasure.iterator.next();
					if (notetemp.getChordCount() > 0) chordbasenote = notetemp;
					else if (notetemp.getChordCount() == -1) {
						notetemp.x_onestaff = chordbasenote.x_onestaff;
						notetemp.setOrnX();
						notetemp.setAddLine();
						continue;
					}
					notetemp.x_onestaff = xtemp;
					notetemp.setOrnX();
					xtemp += notetemp.rear_offset;
					notetemp.setAddLine();
				}
			}
		}
		else editingmeasure.updateXStaff(track >> 1);
	}
	
	//calculate the beat in the measure
	void calculateBeatsum(){
		// beatInBeam is 2 for half-note, 1 for quarter-note and 0.5 for eighth-note beat types;
		// other types keep the old value. Example: 6/8 gives beatInBeam 0.5 and beatmax 3.0.
		switch(beattype){
		case 2: beatInBeam = 2; break;
		case 4: beatInBeam = 1; break;
		case 8: beatInBeam = 0.5f; break;
		}
		beatmax = 4.0f * beats / beattype;
	}
	
	// set the stemtoward : the chord
	void setChordStemToward(BaseNote chordbasenote, boolean addwhere){
		// determine the direction of stem
		if (addwhere == false) {
			// New base (addwhere false): the cursor is after the base, so reading chordCount notes
			// reaches the top member. The stem goes up (1) when the integer average of base and
			// top pitch is at least 4, else down (2). Example: pitches 2 and 5 give 3, so the stem
			// is down. Then setNoteAlign runs.
			byte tempcount = chordbasenote.getChordCount();
			BaseNote repeatnote = null;
			while (tempcount-- > 0){
				repeatnote = editingmeasure.iterator.next();
			}
	        // the pitch of chord
			chordbasenote.setChordRear(repeatnote);
			int chordPitch = (chordbasenote.pitch + repeatnote.pitch)/2;
			if(chordPitch>=4) {
				repeatnote.setStemToward((byte) 1);
				while(editingmeasure.iterator.hasPrevious()){
					BaseNote notetemp = editingmeasure.iterator.previous();
					if (notetemp.getChordCount()>=0) break;
					notetemp.setStemToward((byte) 1);
					}
				chordbasenote.setStemToward((byte) 1);
				setNoteAlign(chordbasenote);
	    	}
			else {
				repeatnote.setStemToward((byte) 2);
				while(editingmeasure.iterator.hasPrevious()){
					BaseNote notetemp = editingmeasure.iterator.previous();
					if (notetemp.getChordCount()>=0) break;
					notetemp.setStemToward((byte) 2);
					}
				chordbasenote.setStemToward((byte) 2);
				setNoteAlign(chordbasenote);
				}
			return;
		}
		// Added member: the note first takes the base's direction. If a member follows it, the
		// chord's top is unchanged and only alignment is redone.
		BaseNote prenextnote = null;
		boolean ischord = false;
		note.setStemToward(chordbasenote.getStemToward());
		
		if (editingmeasure.iterator.hasNext()){
			ischord = editingmeasure.iterator.next().getChordCount()>=0;
			if (ischord == false) {
				// step back to the base note of the chord
				while (editingmeasure.iterator.hasPrevious()){
					if (editingmeasure.iterator.previous().getChordCount()>=0) break;
				}
				setNoteAlign(chordbasenote);
				return;
			}
		}
		
		// Otherwise the added note, or the one just before the next base, is the new top, and the
		// direction is recomputed from it.
		if (ischord == true) {
			editingmeasure.iterator.previous();
			prenextnote = editingmeasure.iterator.previous();
		}
		else prenextnote = note;
		
		chordbasenote.setChordRear(prenextnote);
		// the pitch of chord
		int chordPitch = (chordbasenote.pitch + prenextnote.pitch)/2;
		if(chordPitch>=4) {
			prenextnote.setStemToward((byte) 1);
			while(editingmeasure.iterator.hasPrevious()){
				BaseNote notetemp = editingmeasure.iterator.previous();
				if (notetemp.getChordCount()>=0) break;
				notetemp.setStemToward((byte) 1);
				}
			chordbasenote.setStemToward((byte) 1);
			setNoteAlign(chordbasenote);
    	}
		else {
			prenextnote.setStemToward((byte) 2);
			while(editingmeasure.iterator.hasPrevious()){
				BaseNote notetemp = editingmeasure.iterator.previous();
				if (notetemp.getChordCount()>=0) break;
				notetemp.setStemToward((byte) 2);
				}
			chordbasenote.setStemToward((byte) 2);
			setNoteAlign(chordbasenote);
			} // end of determine the direction of stem
	}
	
	// set the stemtoward of the chord after erasing a note
	void setChordStemTowardInErasing(BaseNote chordbasenote, boolean erasewhere){
		// determine the direction of stem
		if (erasewhere == false) {
			// New base after an erase; if only one note is left, the chord top is cleared and the
			// note's y is applied again.
			byte tempcount = chordbasenote.getChordCount();
			BaseNote repeatnote = chordbasenote;
			while (tempcount-- > 0){
				repeatnote = editingmeasure.iterator.next();
			}
			
			chordbasenote.setChordRear(repeatnote);
			if(chordbasenote == repeatnote) {
				// only one note is left in the chord
				repeatnote.setY(repeatnote.y_onestaff);
				chordbasenote.setChordRear(null);
			}
			else {
				int chordPitch = (chordbasenote.pitch + repeatnote.pitch)/2;
				if(chordPitch>=4) {
					repeatnote.setStemToward((byte) 1);
					while(editingmeasure.iterator.hasPrevious()){
						BaseNote notetemp = editingmeasure.iterator.previous();
						if (notetemp.getChordCount()>=0) break;
						notetemp.setStemToward((byte) 1);
						}
					chordbasenote.setStemToward((byte) 1);
		    	}
				else {
					repeatnote.setStemToward((byte) 2);
					while(editingmeasure.iterator.hasPrevious()){
						BaseNote notetemp = editingmeasure.iterator.previous();
						if (notetemp.getChordCount()>=0) break;
						notetemp.setStemToward((byte) 2);
						}
					chordbasenote.setStemToward((byte) 2);
	    		}
			}
			setNoteAlign(chordbasenote);
			return;
		}
		boolean ischord = false;
		// Member erased: as in setChordStemToward, the chord's top note decides the direction when
		// it changed.
		if (editingmeasure.iterator.hasNext()){
			ischord = editingmeasure.iterator.next().getChordCount()>=0;
			if (ischord == false) {
				// step back to the base note of the chord
				while (editingmeasure.iterator.hasPrevious()){
					if (editingmeasure.iterator.previous().getChordCount()>=0) break;
				}
				setNoteAlign(chordbasenote);
				return;
			}
		}
		
		BaseNote prenextnote = null;
		if (ischord == true) {
			editingmeasure.iterator.previous();
			prenextnote = editingmeasure.iterator.previous();
		}
		else prenextnote = editingmeasure.iterator.previous();
		
		chordbasenote.setChordRear(prenextnote);
		
		if(chordbasenote == prenextnote) {
			chordbasenote.setChordRear(null);
			chordbasenote.setY(chordbasenote.y_onestaff);
		}
		else {
		// the pitch of chord
			int chordPitch = (chordbasenote.pitch + prenextnote.pitch)/2;
			if(chordPitch>=4) {
				prenextnote.setStemToward((byte) 1);
				while(editingmeasure.iterator.hasPrevious()){
					BaseNote notetemp = editingmeasure.iterator.previous();
					if (notetemp.getChordCount()>=0) break;
					notetemp.setStemToward((byte) 1);
					}
				chordbasenote.setStemToward((byte) 1);
			}
			else {
				prenextnote.setStemToward((byte) 2);
				while(editingmeasure.iterator.hasPrevious()){
					BaseNote notetemp = editingmeasure.iterator.previous();
					if (notetemp.getChordCount()>=0) break;
					notetemp.setStemToward((byte) 2);
					}
				chordbasenote.setStemToward((byte) 2);
			} 
		} // end of determine the direction of stem
		setNoteAlign(chordbasenote);
	}
	
	// align the notes of a chord horizontally, depending on the stem direction
	void setNoteAlign(BaseNote chordbasenote){
		// Alternates adjacent seconds (pitch difference 1) to opposite sides and sets isWide if
		// any exist. The cursor must be before the chord base. Stem up works from the bottom note
		// upward; stem down goes to the top and works downward.
		chordbasenote.setIsWide(false);
		if (chordbasenote.getStemToward() == 1) {
			chordbasenote.setAlignX(true);
			BaseNote buttom = null;
			if (editingmeasure.iterator.hasNext()) buttom = editingmeasure.iterator.next();
			byte chordcount = chordbasenote.getChordCount();
			while (chordcount-- >0){
				BaseNote top = editingmeasure.iterator.next();
				top.setAlignX(true);
				if (setNoteAlignXWhenStemUp(buttom, top)) chordbasenote.setIsWide(true);
				buttom = top;
				}
		}
		else if (chordbasenote.getStemToward() == 2) {
			if (editingmeasure.iterator.hasNext()) editingmeasure.iterator.next();
			byte chordcount = chordbasenote.getChordCount();
			while (chordcount-- >0){
				editingmeasure.iterator.next();
			}

			chordcount = chordbasenote.getChordCount();
			BaseNote top = editingmeasure.iterator.previous();
			top.setAlignX(true);
			while (chordcount-- >0){
				BaseNote buttom = editingmeasure.iterator.previous();
				buttom.setAlignX(true);
				if (setNoteAlignXWhenStemDown(buttom, top)) chordbasenote.setIsWide(true);
				top = buttom;
				}
		}
	}
	
	void setChordsLoadFromFile(ArrayList<BaseNote> chords){
		// Stem directions and alignment for a chord loaded from a file. The list holds the base
		// first and then chordCount members, so the chord's top is at index chordCount. The list
		// is cleared at the end, so the caller can reuse it as a buffer.
		if (chords.isEmpty()==false) {
			byte toward;
			BaseNote chordbasenote = chords.get(0);
            BaseNote chordrear = chords.get(chordbasenote.getChordCount());
            chordbasenote.setChordRear(chordrear);
            if ((chordbasenote.pitch+chordrear.pitch)/2 >= 4) toward = 1;
            else toward = 2;
            chordbasenote.setStemTowardLoadFromFile(toward);
            chordrear.setStemTowardLoadFromFile(toward);
            if (chordbasenote.getStemToward() == 1) {
            	for(int i = 0; i < chordbasenote.getChordCount(); i++){
    				chords.get(i).setStemTowardLoadFromFile((byte) 1);
    				if (setNoteAlignXWhenStemUp(chords.get(i), chords.get(i+1))) chordbasenote.setIsWide(true); 
    			}
        	}
            else if (chordbasenote.getStemToward() == 2) {
            	for(int i = chordbasenote.getChordCount(); i >0; i--){
    				chords.get(i).setStemTowardLoadFromFile((byte) 2);
    				if (setNoteAlignXWhenStemDown(chords.get(i-1), chords.get(i))) chordbasenote.setIsWide(true); 
    			}
            }
            chords.clear();
          
        } 
	}
	
	boolean setNoteAlignXWhenStemUp(BaseNote buttom, BaseNote top){
		boolean alignX = false;
		// A second: top is set to the opposite of bottom's alignX, and the chord becomes wide.
		if (top.pitch - buttom.pitch == -1 || top.pitch - buttom.pitch == 1) { // need to change the left <- -> right
			if (buttom.getAlignX() == true) { // go on the left
				top.setAlignX(false);
			}
			else { // go on the right
				top.setAlignX(true);	
			
				}
			alignX = true; // there is wide note
		}
		return alignX;
	}
	
	boolean setNoteAlignXWhenStemDown(BaseNote buttom, BaseNote top){
		boolean alignX = false;
		// Stem-down version: bottom is set to the opposite of top's alignX.
		if (top.pitch - buttom.pitch == -1 || top.pitch - buttom.pitch == 1) { // twowide
			if (top.getAlignX() == true) { // left
				buttom.setAlignX(false);
			}
			else { // right
				buttom.setAlignX(true);
			}
			alignX = true; // there is wide note
		}
		return alignX;
	}
	
	void isneedTrackNote(){
		// Range tools (add-one 8 and above, and power signs) switch off note tracking while
		// writing; erasing always tracks.
		if ((isaddone_down == true && addone_selected >= 8) || ispower_down == true) {
            if (write_state == 0) isneedtracknote = false;
            else isneedtracknote = true;
        }
		else isneedtracknote = true;
	}
	
	// recalculate the wedge positions for SV mode
	void changingToSV(){
		// Wedges store positions for both views; this recomputes their score-view coordinates from
		// the one-staff ones.
		for (int i = 0; i< staffcount; i++) {
			Iterator<Wedge> wedge_SV = wedgemanager[i].iterator(); 
			while (wedge_SV.hasNext()) {
				Wedge w = wedge_SV.next() ;
				w.calculateXYtoSV();
				}
			}
	}
	
	
	boolean removeRearEmptyMeasure(){
		// Removes trailing measures that are empty on every track, keeping at least five measures,
		// and returns whether any were removed. The new last measure gets barline 3 if it had 0.
		boolean isremoved = false;
		
		// judge the rear of the score is empty
		
		while (measuremanager.size() > 5){
			Measure measure = measuremanager.get(measuremanager.size() - 1);
			boolean tobedelete = true;
			for (int i = 0; i<totaltrack; i++){
				if (measure.sv[i].isEmpty() == false) {
					tobedelete = false;
					break;
				}
			}
			if ( tobedelete == false) {
				if (measure.barline == 0) measure.barline = 3;
				break;
			}
			
			// then remove the measure
			measure = measuremanager.remove(measuremanager.size() - 1);
			// adjust the x and y
			totalwidth_onestaff[track >> 1] -= measure.width_onestaff[track >> 1];
			// Only the current staff's one-staff total is reduced; the score-view total is shared
			// by all staves.
			totalwidth_scoreview -= measure.width_scoreview;
			isremoved = true;
			
			// remove the wedges which end in the removed measure
			for (int i = 0; i< staffcount; i++){
				// Wedges ending in a removed measure are dropped from the end of each staff's
				// list.
				while (wedgemanager[i].isEmpty() == false && wedgemanager[i].getLast().measures[1] == measure) {
		    		wedgemanager[i].removeLast();
		    	}
			}
		}
		
		// add the barline to the new list of measuremanager
		Measure measure = measuremanager.get(measuremanager.size() - 1);
		if (measure.barline == 0) measure.barline = 3;
		
		return isremoved;
	}
	
	//remove measure
	void removeMeasure(Measure measure) {
		// to adjust the barline after removing the measure
		boolean is_measurefirst = false;
		// If the last measure is being removed, the one before it takes over barline 3 when it had
		// 0.
		if (measuremanager.size() >= 2){
			if ( measuremanager.get(measuremanager.size() - 1) == measure) {
				Measure m = measuremanager.get(measuremanager.size() - 2);
				if (m.barline == 0) m.barline = 3;
			}
			if ( measuremanager.get(0) == measure)
				is_measurefirst = true;
		}
		// then, remove the measure
		measuremanager.remove(measure);
		selectedmeasure = null;
		// adjust the first measure
		if (is_measurefirst == true) {
			// A new first measure is reset and finalised, and loses any first-measure repeat.
			isFirstMeasureRepeat = false;
			measuremanager.get(0).init(false);
			measuremanager.get(0).onEditStart();
			measuremanager.get(0).onEditEnd(false);
		}
		// The score is never left without a measure: an empty one is created with barline 3.
		if (measuremanager.isEmpty() == true) {
			Measure newmeasure = new Measure(this);
			measuremanager.add(newmeasure);
			newmeasure.init(false);
			newmeasure.barline = 3;
			isFirstMeasureRepeat = false;
		}
		
		// remove wedge which includes this same measure
		for (int i = 0; i< staffcount; i++){
			for (Iterator<Wedge> itw = wedgemanager[i].iterator(); itw.hasNext(); ){
				Wedge wedge = itw.next();
				if (wedge.measures[0] == measure || wedge.measures[1] == measure) itw.remove();
			}
		}
		
		// update the slurs, ties and tuplet counts which link this measure
		for (int i = 0; i< totaltrack; i++) {
			// For each track, slurs and ties to notes outside the removed measure are detached
			// from the far end, and each distinct tuplet in the measure is taken off its staff's
			// counter.
			Tuplet tuplet = null;
			for (Iterator<BaseNote> it = measure.sv[i].iterator(); it.hasNext(); ){
				BaseNote note = it.next();

				// remove slur and tie which used this note
				if (note.notetype >= 1 && note.notetype <= 6){
					if (((Note) note).slurs != null) {
						if (((Note) note).slurs.isEmpty() == false){
							for (TieLine slur : ((Note) note).slurs){
								if (slur.notes[0] == note) {
									if (slur.notes[1].measure != measure) slur.notes[1].slurs.remove(slur);
								}
								else if (slur.notes[0].measure != measure) slur.notes[0].slurs.remove(slur);
							}
						}
					}
					
					if (((Note) note).ties != null) {
						if (((Note) note).ties[0] != null) {
							Note othernote = ((Note) note).ties[0].notes[1];
							if (othernote.measure != measure) {
								othernote.ties[1] = null;
								othernote.tiedtype -= 2;
								if (othernote.ties[0] == null) othernote.ties = null;
							}
						}
						if (((Note) note).ties[1] != null) {
							Note othernote = ((Note) note).ties[1].notes[0];
							if (othernote.measure != measure) {
								othernote.ties[0] = null;
								othernote.tiedtype -= 1;
								if (othernote.ties[1] == null) othernote.ties = null;
							}
						}
					}
					
				}
				
				// A tuplet's notes are consecutive, so the tuplet is counted once, when its first
				// note is seen.
				if (note.getTuplet() != null) { // the note is in the range of tuplet
					if (note.getTuplet() != tuplet) { // find the next tuplet
						if (note.getTuplet().tupletcount == 3) threeTupletCount[i >> 1] --;
						else if (note.getTuplet().tupletcount == 5) fiveTupletCount[i >> 1] --;
						tuplet = note.getTuplet();
					}
				}
			}
		}
		
		// update measure index
		int size = measuremanager.size();
		// Indices are renumbered, because code elsewhere compares positions through index.
		for (int i = 0; i<size; i++)
			measuremanager.get(i).index = i;
		
		// isNeedSave = true
		EditActivity.IsNeedSave = true;
		// Marks the score as unsaved and restores the save button's normal background.
		editactivity.btn_save_scoreview.setBackgroundResource(R.drawable.btn_bg_normal);
	}
	
	//insert an empty measure before the selected measure
	void insertMeasure(){
		// Inserts an empty measure before the selected one; without a selection it shows a toast.
		int indexselected = measuremanager.indexOf(selectedmeasure);
		if (indexselected != -1) {
			Measure newmeasure = new Measure(this);
			// if the selected measure is the first measure, it is no longer the first one
			if (indexselected == 0) {
				selectedmeasure.isfirst = false;
			}
			else {
				// move the repeat barline of the earlier measure to the new measure
				Measure earlier = measuremanager.get(indexselected - 1);
				// The earlier measure's barline 1 becomes 0 and its 4 becomes 2, while the new
				// measure gets 1, so that barline state moves to the measure just before the
				// selection.
				if (earlier.barline == 1){
					earlier.barline = 0;
					earlier.resizeOffset();
					newmeasure.barline = 1;
				}
				else if (earlier.barline == 4){
					earlier.barline = 2;
					earlier.resizeOffset();
					newmeasure.barline = 1;
				}
			}
			// adjust the ties
			for (int i = 0; i< totaltrack; i++) {
				// remove the ties which link the selected measure with the earlier measure
				int count = 0; // the count of chords or single notes checked so far
				// Only the first chord or single note of each track is checked: an incoming tie
				// there comes from the earlier measure, and inserting a measure between them
				// breaks it.
				for (Iterator<BaseNote> it = selectedmeasure.sv[i].iterator(); it.hasNext(); ){
					BaseNote note = it.next();
					if (note.getChordCount() >= 0){
						count ++;
						if (count > 1) break;
					}
					
					if (note.notetype >= 1 && note.notetype <= 6){

						if (((Note) note).ties != null) 
							if (((Note) note).ties[1] != null) {
								Note othernote = ((Note) note).ties[1].notes[0];
								othernote.ties[0] = null;
								othernote.tiedtype -= 1;
								if (othernote.ties[1] == null) othernote.ties = null;
								((Note) note).ties[1] = null;
								((Note) note).tiedtype -= 2;
								if (((Note) note).ties[0] == null) ((Note) note).ties = null;
						}
						
					}
				}
			}
			// insert the new measure before the selected one
			measuremanager.add(indexselected, newmeasure);
			
			// Both measures recompute their offsets after the insert, and the selection is
			// cleared.
			newmeasure.init(false);
			newmeasure.resizeOffset();
			selectedmeasure.resizeOffset(); // the selected measure
			selectedmeasure = null;
			// update the index of each measure
			int size = measuremanager.size();
			for (int i = 0; i<size; i++)
				 measuremanager.get(i).index = i;
			// isNeedSave = true
			 
			EditActivity.IsNeedSave = true;
			editactivity.btn_save_scoreview.setBackgroundResource(R.drawable.btn_bg_normal);
		}
		else{
			Toast.makeText(editactivity, R.string.toast_invalid_action,
					Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * 从最后一个小节向前，为指定声部的空小节填充休止符
	 * 
	 * staff：0~staffcount-1
	 */
	void fillEmptyMeasureForStaff(int staff)
	{
		// Walks from the last measure back. An empty upper voice is filled with rests only once a
		// later measure had notes or its own lower voice has notes, so trailing empty measures
		// stay empty.
		boolean isendfilled = false;
		Measure measure;
		for (int i = measuremanager.size() - 1; i >= 0; i--) {
			measure = measuremanager.get(i);
			if (measure.sv[staff << 1].isEmpty())// 高声部是空的
			{
				if (isendfilled || !measure.sv[(staff << 1) + 1].isEmpty())// 后面已有非空小节，或低声部不为空
				{
					if (isFirstMeasurePickUp && measure.isfirst)// 第一个小节是弱起小节
					{
						// 按弱起小节的拍长填充休止符
						measure.fillWithRestNote(staff << 1, pickupbeatmax <= 0 ? beatmax
								: pickupbeatmax,
								pickupbeatmax <= 0 ? beatmax : pickupbeatmax);
						measure.setStartBeat(staff << 1);
					} else {
						measure.fillWithRestNote(staff << 1, beatmax, beatmax);
						measure.setStartBeat(staff << 1);
					}

					// 更新各体参数
					measure.onEditEnd(false);

					isendfilled = true;
				}
			} else {
				// 检查小节是否拍子均衡：完整
				if (measure.beatsum[staff << 1] < beatmax
						|| measure.beatsum[(staff << 1) + 1] < beatmax) {
					// An incomplete non-empty measure is finalised with onEditEnd.
					measure.onEditEnd(false);
				}
				isendfilled = true;
			}
		}
	}

	/**
	 * 为所有声部的空小节填充休止符，并更新小节的坐标、宽度和符杠
	 */
	void fillEmptyMeasure() {
		// Fills the empty upper voice of every staff in every measure, trailing ones included.
		// Each changed measure then gets its x positions, widths, score-view size and beams
		// rebuilt.
		Measure measure;
		for (int i = measuremanager.size() - 1; i >= 0; i--)// 遍历所有小节
		{
			boolean isempty = false;
			measure = measuremanager.get(i);
			for (int staff = 0; staff < staffcount; staff++)// 遍历所有声部
			{
				if (measure.sv[staff << 1].isEmpty())// 高声部是空的
				{
					if (isFirstMeasurePickUp && measure.isfirst)// 第一个小节是弱起小节
					{
						// 按弱起小节的拍长填充休止符
						measure.fillWithRestNote(staff << 1, pickupbeatmax <= 0 ? beatmax
								: pickupbeatmax,
								pickupbeatmax <= 0 ? beatmax : pickupbeatmax);
						measure.setStartBeat(staff << 1);
					} else {
						measure.fillWithRestNote(staff << 1, beatmax, beatmax);
						measure.setStartBeat(staff << 1);
					}

					isempty = true;
				}
			}
			if (isempty)// 更新各体参数
			{
				// updateXStaff(-1) is called before the resizing and beam steps; the order is that
				// of this block.
				measure.updateXStaff(-1);
				measure.resizeMeasure();
				measure.updateXAll();

				measure.resizeMeasureScoreView();

				for (int track = 0; track < totaltrack; track++) {
					measure.joinBeamForTrack(track);
					measure.initBeam(track);
				}
			}
		}
	}

	/** 得到图片显示的行数 */
	int getImageLineCount() {
		// Counts the lines of the exported image with the same wrapping that resizeMeasureForImage
		// uses, so line and page counts match.
		float firstMeasureOffset;// 第一个小节的偏移量
		float staffOffset[] = new float[staffcount];
		for (int i = 0; i < staffcount; i++)// 图片显示时，谱号乐谱开始所占的宽度
		{
			// Space before the first note of a line: the first measure's clef offset plus the key
			// signature, plus 1.3 note heads. Example: alter = 2 adds 2 sharp widths and 1 gap.
			staffOffset[i] = measuremanager.get(0).firstkeyoffset_scoreview
					+ (alter == 0 ? 0
							: (alter > 0 ? ImageUtils.Sharp_Width_ScoreView
									* alter + ImageUtils.Blank_Btw_Sharp_ScoreView
									* (alter - 1)
									: ImageUtils.Flat_Width_ScoreView
											* (-alter)
											+ ImageUtils.Blank_Btw_Flat_ScoreView
											* (-alter - 1))
									+ (float) (1.3)
									* ImageUtils.NoteHead_Width_ScoreView);
		}
		firstMeasureOffset = ImageUtils.getMaxFloat(staffOffset)
				- ImageUtils.FirstNoteOffset_ScoreView;

		// 图片算法
		int lineCount = 1;// 换行数(初始行为第一行)
		float wtemp = 0;
		Measure m;
		for (int i = 0, size = measuremanager.size(); i < size; i++)// 遍历所有小节
		{
			m = measuremanager.get(i);
			wtemp += m.width_scoreview;
			if (wtemp > 1080)// 如果超过图片的最大宽度，换行
			{
				wtemp = m.width_scoreview + firstMeasureOffset;// 将第一小节偏移量加在新的一行开头
				lineCount++;// 行数+1
			}
		}
		Log.i("", "Image line count: " + lineCount);
		return lineCount;
	}

	/** 得到输出多分图片数 */
	int getPaperCount() {
		// Assigns lines to pages by height and fills paperDispatch; it must run after
		// resizeMeasureForImage and before drawImage.
		int paperCount = 1;
		int lineCount = getImageLineCount();

		int paperHeightTemp = 160;// 当前页的高度,初始化为上边距

		paperDispatch = new int[lineCount];

		// 计算分页
		for (int i = 0; i < lineCount; i++) {
			// One line is (staffcount × 12 + 4) spacings tall. Example: two staves at spacing 22.5
			// give 630 px; 160 + 630 = 790 and then 1420 fit, but 2050 > 1754, so the third line
			// starts page 2 at 790.
			paperHeightTemp += ((staffcount * 12 + 4) * blankbtwline_scoreview);
			if (paperHeightTemp > 1754)// 如果超过图片上的最大高度，换页
			{
				paperCount++;// 页数+1
				paperHeightTemp = (int) (160 + (staffcount * 12 + 4)
						* blankbtwline_scoreview);// 初始化为上边距+一行的高度
			}
			paperDispatch[i] = paperCount - 1;
		}

		Log.i("paper count", "" + paperCount);

		return paperCount;
	}

	/**
	 * 换行时调整小节：更新图片宽度
	 * 
	 * 
	 * @param dispatch
	 *            数组用于保存对应小节在第x行。
	 */
	void resizeMeasureForImage(int dispatch[]) {
		float firstMeasureOffset;// 第一个小节的偏移量
		float staffOffset[] = new float[staffcount];
		for (int i = 0; i < staffcount; i++)// 图片显示时，谱号乐谱开始所占的宽度
		{
			staffOffset[i] = measuremanager.get(0).firstkeyoffset_scoreview
					+ (alter == 0 ? 0
							: (alter > 0 ? ImageUtils.Sharp_Width_ScoreView
									* alter + ImageUtils.Blank_Btw_Sharp_ScoreView
									* (alter - 1)
									: ImageUtils.Flat_Width_ScoreView
											* (-alter)
											+ ImageUtils.Blank_Btw_Flat_ScoreView
											* (-alter - 1))
									+ (float) (1.3)
									* ImageUtils.NoteHead_Width_ScoreView);
		}
		firstMeasureOffset = ImageUtils.getMaxFloat(staffOffset)
				- ImageUtils.FirstNoteOffset_ScoreView;

		Measure m;
		int size = measuremanager.size();
		// 图片算法
		for (int i = 0; i < size; i++)// 遍历所有小节
		{
			m = measuremanager.get(i);
			// width_image starts as the score-view width and is only changed for the image.
			m.width_image = m.width_scoreview;
		}

		int lineCount = 0;// 第x行，x=0,1,2……
		float wtemp = 0;
		for (int i = 0; i < size; i++)// 遍历所有小节
		{
			m = measuremanager.get(i);
			wtemp += m.width_image;
			if (wtemp > 1080)// 如果超过图片的最大宽度，换行
			{
				// A new line starts with this measure plus the clef and key space.
				wtemp = m.width_image + firstMeasureOffset;// 将第一小节偏移量加在新的一行开头
				lineCount++;// 行数+1
			}

			dispatch[i] = lineCount;
		}

		for (int i = 0; i < size; i++)// 遍历所有小节：更新相对坐标
		{
			m = measuremanager.get(i);
			m.resizeOffsetImage(dispatch);
		}

		// 两端对齐重置宽度
		lineCount = dispatch[size - 1] + 1;
		// Justification: each line starts at 1080 and loses the width of its measures. Example:
		// measures of 300, 400 and 300 leave 80, so each grows by 26.67.
		float widthOffsetLine[]/* 从屏幕总宽中减去上面计算出来的宽 */ = new float[lineCount];
		for (int i = 0; i < lineCount; i++) {
			widthOffsetLine[i] = 1080;
		}
		// 算出小节个数：行先后加起来
		int countInLine[] = new int[lineCount];
		for (int i = 0; i < size; i++) {
			m = measuremanager.get(i);
			widthOffsetLine[dispatch[i]] -= m.width_image;
			countInLine[dispatch[i]]++;
			// The first measure of a new line resets that line's count to 1.
			if (i > 0 && dispatch[i] != dispatch[i - 1]) {
				countInLine[dispatch[i]] -= (countInLine[dispatch[i]] - 1);
			}
		}
		for (int i = 0; i < size; i++) {
			m = measuremanager.get(i);
			m.width_image += widthOffsetLine[dispatch[i]]
					/ countInLine[dispatch[i]];
		}
	}

	/**
	 * Five lines per staff across the printable width, from x 80 to 1160.
	 */
	void drawLineForImage(Canvas canvas) {
		for (float y : standardline_y_scoreview) {
			canvas.drawLine(80, y - offset_y_SV, 1160, y - offset_y_SV,
					ImageUtils.linepaint);
			canvas.drawLine(80, blankbtwline_scoreview + y - offset_y_SV, 1160,
					blankbtwline_scoreview + y - offset_y_SV,
					ImageUtils.linepaint);
			canvas.drawLine(80,
					blankbtwline_scoreview * 2 + y - offset_y_SV, 1160,
					blankbtwline_scoreview * 2 + y - offset_y_SV,
					ImageUtils.linepaint);
			canvas.drawLine(80,
					blankbtwline_scoreview * 3 + y - offset_y_SV, 1160,
					blankbtwline_scoreview * 3 + y - offset_y_SV,
					ImageUtils.linepaint);
			canvas.drawLine(80,
					blankbtwline_scoreview * 4 + y - offset_y_SV, 1160,
					blankbtwline_scoreview * 4 + y - offset_y_SV,
					ImageUtils.linepaint);
		}
	}

	/** 绘制图片 */
	void drawImage(Canvas c, int yushu/* 页码，从0开始 */,
			int lineDispatch[]) {
		// Draws page number yushu (zero-based) of the image on canvas c. It paints a rotated text
		// watermark, a logo, the title on page 0 and the page number, then the measures of this
		// page line by line and the wedges. paperDispatch must already be filled by getPaperCount.
		c.drawColor(Color.WHITE);
		
		// 水印
		String waterText = editactivity.getString(R.string.app_name);
		Paint p = new Paint();
		p.setColor(0xffe5e5e5);// 字的颜色设置为浅灰色
		p.setAntiAlias(true);// 字体过渡平滑
		p.setTextSkewX(-.25f);// 水印字体向左斜
		p.setTextSize(35);// 字体大小
		int angle = 35;// 水印角度
		c.save();// 因为后面要对画布进行旋转，所以先保存一份
		c.rotate(angle);
		// 平移一段距离
		c.translate(0, (float) (Math.sin(angle) * 1240) * 1.3f);
		// Watermark grid: rows every 65 px, seven copies 400 px apart, alternate rows shifted by
		// half a step. There are enough rows to cover the page diagonal, sqrt(1240² + 1754²) ≈
		// 2148.
		int w = 400, h = 65;
		int conerDistance = (int) Math.sqrt(1240 * 1240 + 1754 * 1754);// 利用勾股定理，计算图片的四角之间的距离

		int tran = 0;
		for (int y = 0; y < conerDistance; y += h) {
			if (tran == 0) {
				tran = -w / 2;
			} else {
				tran = 0;
			}
			c.translate(0, h);
			c.save();// 保存画布旋转之后的画布
			for (int x = 0; x < 7; x += 1) {
				c.drawText(waterText, tran, 0, p);
				c.translate(w, 0);// 平移到下一个水印的位置
			}
			c.restore();// 弹出画布
		}
		c.restore();// 弹出画布
		
		// 左上角图片
		Bitmap ma2 = BitmapFactory.decodeResource(editactivity.getResources(),
				R.drawable.ma2);
		// The logo is drawn at 70 % scale near the top-left corner.
		c.save();// 因为后面要对画布进行缩放，所以先保存一份
		c.scale(.7f, .7f);
		c.drawBitmap(ma2, 3, 3, null);
		c.restore();

		if (yushu == 0) {// 在第一页上显示标题
			Paint titlePaint = new Paint();
			titlePaint.setColor(0xff000000);
			titlePaint.setAntiAlias(true);
			titlePaint.setTextAlign(Align.CENTER);
			titlePaint.setTextSize(52.62f);

			Paint composerPaint = new Paint();
			composerPaint.setColor(0xff000000);
			composerPaint.setAntiAlias(true);
			composerPaint.setTextAlign(Align.RIGHT);
			composerPaint.setTextSize(26.31f);
			c.drawText(title.equals("") ? "Untitled" : title, 620, 105.24f,
					titlePaint);
			c.drawText(composer.equals("") ? "" : ("by " + composer), 1160,
					157.86f, composerPaint);
		}

		Paint pagePaint = new Paint();
		pagePaint.setColor(0xff000000);
		pagePaint.setAntiAlias(true);
		pagePaint.setTextAlign(Align.RIGHT);
		pagePaint.setTextSize(26.31f);
		// Page number, one-based, at the bottom-right.
		c.drawText("" + (yushu + 1), 1220, 1724, pagePaint);// 页码

		c.translate(25, 0);// 留出左边距

		// 绘制参数
		int line;
		Measure measure;
		int lineCount = 0;
		int measure_painting;
		float sumwidth = 80;

		// 识别是第几行开始
		for (int index = 0, length = paperDispatch.length; index < length; index++) {
			// Finds the first line on this page, then the first measure in that line.
			if (paperDispatch[index] == yushu) {
				lineCount = index;
				break;
			}
		}
		// 识别开始的小节
		measure_painting = 0;
		for (int index = 0, length = lineDispatch.length; index < length; index++) {
			if (lineDispatch[index] == lineCount) {
				measure_painting = index;
				break;
			}
		}

		// First-line vertical offset, which grows with the number of staves.
		if (staffcount == 1) {
			c.translate(0, 3 * blankbtwline_scoreview);
		} else if (staffcount == 2) {
			c.translate(0, 9 * blankbtwline_scoreview);

		} else {
			c.translate(0, 15 * blankbtwline_scoreview);

		}

		c.save();

		// 从本页第一行第一个小节开始，只画第yushu页的小节
		for (; measure_painting < measuremanager.size()
				&& paperDispatch[lineDispatch[measure_painting]] == yushu; measure_painting++) {
			line = lineDispatch[measure_painting];
			measure = measuremanager.get(measure_painting);
			// On a line change within the page, the previous line's staff lines are drawn, the
			// canvas moves down one line height and x returns to the left margin.
			if (measure_painting > 0
					&& line != lineDispatch[measure_painting - 1] && paperDispatch[line]==paperDispatch[lineDispatch[measure_painting-1]]) // 换行时，重新定位
			{
				drawLineForImage(c);

				c.translate(0, (staffcount * 12 + 4) * blankbtwline_scoreview);

				sumwidth = 80;
			}

			measure.drawImage(c, sumwidth, lineDispatch);
			sumwidth += measure.width_image;
		}
		// 画最后一行的五线
		drawLineForImage(c);

		c.restore();

		// Each staff's wedges are drawn with the canvas moved down by the line index of their
		// start measure times the line height.
		for (int i = 0; i < staffcount; i++) {
			Iterator<Wedge> it = wedgemanager[i].iterator();
			c.save();
			c.translate(0, standardline_y_scoreview[i]);
			while (it.hasNext()) {
				Wedge wedge = it.next();
				c.save();
				c.translate(
						0,
						(staffcount * 12 + 4) * blankbtwline_scoreview
								* lineDispatch[wedge.measures[0].index]);// 移到记号所在的行
				wedge.drawScoreView(c, true, 0);// 画渐强渐弱记号
				c.restore();
			}
			c.restore();
		}
	}

	// 保存为图片
	String saveToImage(int format, int mode) {
		// Exports the score as JPEG pages and returns their paths joined with ";". The measures
		// are wrapped first, because getPaperCount and drawImage read the resulting line data.
		int[] lineDispatch = new int[measuremanager.size()];
		resizeMeasureForImage(lineDispatch);// 换行时调整小节：更新图片宽度

		int paperCount = getPaperCount();

		String paths = "";
		// Before each page, message 17 reports progress to the activity's handler as "(i/n)".
		for (int i = 0; i < paperCount; i++) {
			// 发消息
			Message m = new Message();
			m.what = 17;
			Bundle b = new Bundle();
			b.putString("text", "(" + (i + 1) + "/" + paperCount + ")");
			m.setData(b);
			editactivity.mHandler.sendMessage(m);

			// 创建位图对象
			Bitmap bitmap = Bitmap.createBitmap(1240, 1754, Bitmap.Config.RGB_565);
			// Each page is drawn into a 1240 × 1754 RGB_565 bitmap.
			Canvas canvas = new Canvas(bitmap);// 采用该位图进行创建画布
			drawImage(canvas, i, lineDispatch);// 绘制图片

			// When external storage is not mounted, a toast is shown and no more pages are
			// written.
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				// This runs on a worker thread, so the toast is shown from the UI thread.
				editactivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								editactivity,
								editactivity.getResources().getString(
										R.string.toast_cannot_savetoSD),
								Toast.LENGTH_LONG).show();
					}
				});
				break;
			}

			// 新建文件
			File sdcardFile = Environment.getExternalStorageDirectory();
			File sendDir = new File(sdcardFile + "/"
					+ editactivity.getResources().getString(R.string.app_name),
					"image");

			if (!sendDir.exists()) {
				sendDir.mkdirs();
				// 文件夹不存在则新建
			}

			String fileName = title.equals("") ? "Untitled.jpg" : (title
					+ ".jpg");

			// Path: <external storage>/<app name>/image/<title or Untitled>.jpg, with the page
			// number appended when there is more than one page.
			String path = sendDir
					+ "/"
					+ (paperCount == 1 ? ((title.equals("") ? "Untitled" : title))
							: ((title.equals("") ? "Untitled" : title) + (i + 1)))
					+ ".jpg";
			File file = new File(path);
			try {
				file.createNewFile();// 创建文件
			} catch (IOException e) {
				e.printStackTrace();
			}
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// If the file cannot be opened, the bitmap is freed and the next page is tried.
				bitmap.recycle();
				continue;
			}// 输出的文件流
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);// 把位图的压缩信息写入到一个指定的输出流中
			try {
				fout.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}// 刷新输出流
			try {
				fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}// 关闭输出流

			// After writing, the path is added to the result and the bitmap memory is freed.
			paths += path + ";";

			bitmap.recycle();
		}
		// 发消息
		Message m = new Message();
		// Final message 17 with the text and the output folder; mode 0 sends "complete for share",
		// mode 1 sends "complete".
		m.what = 17;
		Bundle b = new Bundle();
		if (mode == 0) {
			b.putString("text", "complete for share");
		} else if (mode == 1) {
			b.putString("text", "complete");
		}
		b.putString("dir", Environment.getExternalStorageDirectory() + "/"
				+ editactivity.getResources().getString(R.string.app_name)
				+ "/image");
		m.setData(b);
		editactivity.mHandler.sendMessage(m);

		return paths;
	}
}
