package com.fensanex.musiccomposer;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

public class Score implements GestureDetector.OnGestureListener {
	public static final byte STATE_EDITVIEW_ONESTAFF = 1;
	public static final byte STATE_SCOREVIEW = 2;
	static final float K_BLANK_BTW_LINE_ONESTAFF = 18f;
	static final float K_BLANK_BTW_LINE_SCOREVIEW = 48f;
	static final float K_TRIGGER_EDGE = 0.1f;
	static final float K_SELECTING_SCROLL = 0.02f;
	static final float K_ADDONE_SCROLL = 1f / 3f;
	static byte BRACKET_TOP = 1, BRACKET_BUTTOM = 2;
	static final int MAX_COUNT_INSTRUMENT = 15;
	Measure selectedmeasure;
	float offset_y_range_SV, offset_y_SV, last_x, last_y;
	RectF alignxrect;
	Rect gracexrect;
	BaseNote note;

	boolean iscanaddwedgelocate, iscanaddwedgetrack;
	Measure.PowerSign trackedpower;
	Measure measurelocked;
	Wedge trackedwedge;
	float aimstartx;
	Wedge wedgeprevious, wedgenext;
	BaseNote notetoaddsharpflat;
	Measure selected_start, selected_stop;
	static final int PAPER_HEIGHT = 1754, PAPER_WIDTH = 1240,
			PAPER_MARGIN_TB = 80, PAPER_MARGIN_LR = 80;
	public static final byte EDITSTATE_SCOLLING = 1, EDITSTATE_LOCKED = 2;
	public static final byte WRITESTATE_WRITING = 0, WRITESTATE_ERASING = 1;
	static final int PLAYSCROLLDURING = 200;

	static final float V_LIMIT = 0.01f;

	static final float ACCELERATE_FLING = 0.005f;

	boolean graceaimLR;

	boolean isFirstMeasurePickUp;
	float pickupbeatmax;

	int[] paperDispatch;
	float[] totalwidth_onestaff;// 每个谱表上音符总长度

	boolean twoending1, twoending2;

	byte beats, beattype;
	float beatmax;
	float beatInBeam;
	float activewidth_scoreview;
	float activewidth_onestaff;
	float totalwidth_scoreview;// 对于scoreview的乐谱整个的宽度
	Measure measuretobeEnd;

	boolean isFirstMeasureRepeat;

	boolean isplaying, majorORminor;

	float touchline_y, redline_x, hidebtn_y;

	EditActivity editactivity;
	GestureDetector gd;
	String fileFullName;

	BaseNote playingnote;
	int playStartMeasureIndex;

	BackUpItem bui;

	int track, totaltrack, staffcount, active_firstmeasure,
			active_lastmeasure;
	float active_firstmeasure_offset;
	boolean readyToPlay;

	int[] threeTupletCount;
	int[] fiveTupletCount;

	ArrayList<Measure> measuremanager;

	float[] standardline_y_scoreview;
	float halfblankbtwline_scoreview;
	float blankbtwline_scoreview;
	float blankbtwline_onestaff;
	float halfblankbtwline_onestaff;
	LinkedList<Wedge>[] wedgemanager;

	ArrayList<Measure> displayedmeasures = new ArrayList<Measure>();

	float scrollbar_x1;

	float scrollbar_x2;

	String title, subtitle, composer, rights, encoder, source;

	byte[] instrument;

	int tempo;

	byte[] clef;

	byte alter;

	byte[] key;

	boolean mode;

	float standardline_y_onestaff;

	float middleline_y_onestaff;

	int h, w;

	byte state_view, edit_state, write_state;

	static byte BRACKET_NONE = 0;

	byte[] bracket;

	/**
	 * This is static, so every Score instance shares the same list.
	 */
	static ArrayList<TieLine> DrawedTieLine = new ArrayList<TieLine>();

	/**
	 * Brackets join each run of two or more neighbouring staves whose instrument clef is not 3:
	 * the first staff gets BRACKET_TOP and the last gets BRACKET_BUTTOM. For example, clefs
	 * 1,1,3,1 bracket staves 0 and 1 and leave staff 3 alone. With fewer than two staves, every
	 * entry stays BRACKET_NONE.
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
			// This closes a run that reaches the last staff, since no clef-3 staff follows to end
			// it.
			if (stafftemp > 1) {
				bracket[staffcount - stafftemp] = BRACKET_TOP;
				bracket[staffcount - 1] = BRACKET_BUTTOM;
			}
		}
	}

	// 构造函数
	Score(EditActivity editactivity) {

		this.editactivity = editactivity;
		gd = new GestureDetector(editactivity, this);
		// Long presses are disabled so they reach this listener as ordinary touch events.
		gd.setIsLongpressEnabled(false);

		// The screen size in pixels is kept for initBlank and for filling the first screen with
		// measures.
		DisplayMetrics dm = editactivity.getResources().getDisplayMetrics();
		h = dm.heightPixels;
		w = dm.widthPixels;
	};

	void init(int totaltrack, int staffcount) {
		this.totaltrack = totaltrack;
		this.staffcount = staffcount;
		initBlank(h, w);
		track = 0;
		othertrack = 1;
		measuremanager = new ArrayList<Measure>();
		threeTupletCount = new int[staffcount];
		fiveTupletCount = new int[staffcount];
		// There is one wedge list for each pair of tracks. For example, totaltrack 4 gives 2
		// lists.
		wedgemanager = new LinkedList[totaltrack >> 1];
		for (int i = 0; i < totaltrack >> 1; i++)
			wedgemanager[i] = new LinkedList<Wedge>();
		totalwidth_onestaff = new float[staffcount];
		key = new byte[7];
		// key signature: the cases fall through so that every earlier sharp or flat is set too
		if (alter > 0) {
			// Only -7..7 set anything. Other values leave every key entry at 0.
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
		// This runs after the key is built and before the score is locked for editing.
		calculateBeatsum();
		edit_state = EDITSTATE_LOCKED;
	}

	/**
	 * This needs init first, because init creates measuremanager. The loop always adds at least
	 * one measure, since sumtemp starts at 0.
	 */
	void initMeasure() {
		Measure m;
		// add measures until the screen width is filled
		for (float sumtemp = 0; sumtemp <= w; sumtemp += m.width_scoreview) {
			m = new Measure(this);
			measuremanager.add(m);
			m.init(false);
		}
		measuremanager.get(measuremanager.size() - 1).barline = 3;
		active_firstmeasure = 0;
		active_firstmeasure_offset = 0;
	}

	/**
	 * This is a shallow copy. ArrayList.clone and array clone copy only references, so the
	 * measures, the wedge lists, displayedmeasures and the instrument, clef and key arrays are
	 * shared with the source. Fields not assigned here, such as bracket and the tuplet counters,
	 * keep their defaults in the copy.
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
		measuremanager = (ArrayList<Measure>) score.measuremanager.clone();
		blankbtwline_scoreview = score.blankbtwline_scoreview;
		halfblankbtwline_scoreview = score.halfblankbtwline_scoreview;
		standardline_y_scoreview = score.standardline_y_scoreview;
		blankbtwline_onestaff = score.blankbtwline_onestaff;
		halfblankbtwline_onestaff = score.halfblankbtwline_onestaff;
		standardline_y_onestaff = score.standardline_y_onestaff;
		middleline_y_onestaff = score.middleline_y_onestaff;
		isFirstMeasureRepeat = score.isFirstMeasureRepeat;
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

	boolean isneedtracknote = true;
	int othertrack;

	float v;
	boolean isScrollingWhenAddNote,isScrollingWhenFling,isScrollingWhenSelecting;
	float moved;
	int framesInScroll;

	void startScrollingWhenSelecting(boolean isleft) {
		float movement = 0;
		if (isleft)
			movement = K_SELECTING_SCROLL * w;
		else
			movement = -K_SELECTING_SCROLL * w;

		// With isleft, the view moves by plus 2% of the screen width; otherwise it moves by minus
		// 2%. For w = 1080 that is 21.6 px per call.
		active_firstmeasure_offset += movement;
		// At the first measure, the offset may go negative only as far as one note head width.
		// activewidth_onestaff is then pinned to the same value.
		if (active_firstmeasure == 0
				&& active_firstmeasure_offset < -ImageUtils.NoteHead_Width_Onestaff) {
			active_firstmeasure_offset = -ImageUtils.NoteHead_Width_Onestaff;
			activewidth_onestaff = active_firstmeasure_offset;
		} else {
			activewidth_onestaff += movement;
			float widthbound = measuremanager.get(active_firstmeasure).width_onestaff[track >> 1];
			int sizeall = measuremanager.size();

			// move the first active measure forward or back until the offset lies inside it
			if (active_firstmeasure_offset >= widthbound) {
				do {
					active_firstmeasure += 1;
					active_firstmeasure_offset -= widthbound;
					// The index never passes the last measure, so the offset can stay larger than
					// that measure's width.
					if (active_firstmeasure >= sizeall - 1)
						break;
					widthbound = measuremanager.get(active_firstmeasure).width_onestaff[track >> 1];
				} while (active_firstmeasure_offset >= widthbound);
			} else if (active_firstmeasure_offset < 0 && active_firstmeasure > 0) {
				// This stops at measure 0 even if the offset is still negative.
				do {
					active_firstmeasure -= 1;
					active_firstmeasure_offset += measuremanager
							.get(active_firstmeasure).width_onestaff[track >> 1];
				} while (active_firstmeasure_offset < 0 && active_firstmeasure > 0);
			}

		}

	}
	
	/**
	 * invalidate starts the redraws that carry on the fling.
	 */
	void startScrollingWhenFling(float velocityX) {
		lasttime = System.currentTimeMillis();
		isScrollingWhenFling = true;
		v = velocityX;
		editactivity.editview.invalidate();
	}
	
	void startScrollWhenAddNote(float distanceForScroll) {
		lasttime = System.currentTimeMillis();
		isScrollingWhenAddNote = true;
		this.distanceForScroll = distanceForScroll;
		// v is the distance over 200 ms, in pixels per millisecond. For example, 300 px gives 1.5.
		v = distanceForScroll / PLAYSCROLLDURING;
	}
	
	void startScrollWhenPlaying(float distanceForScroll) {
		isScrollingWhenPlaying = true;
		this.distanceForScroll = distanceForScroll;
		v = distanceForScroll / PLAYSCROLLDURING;
	}
	
	/**
	 * isScrollingWhenSelecting is not reset here.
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

	ListIterator<Wedge> iterator_wedge;

	byte notetype_selected, addone_selected, orntype_selected,
			power_selected;

	boolean isnote_down, isaddone_down, isorn_down, ispower_down;

	boolean iserasenote, isaiming;

	MotionEvent event_temp;

	Measure editingmeasure;

	int pitchtemp;
}
