package com.fensanex.musiccomposer;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Holds one measure's notes, dynamics and beams. sv, beatsum and beamlist are indexed by track,
 * and powersign by staff; tracks 2k and 2k+1 share staff k.
 */
public class Measure implements Cloneable {
	Score score;

	float[] beatsum; // 已赋值的拍数之和
	float offsetonestaff; // 小节起始位置偏移

	LinkedList<BaseNote>[] sv; // 记录音符的list

	// 力度记号
	LinkedList<PowerSign>[] powersign;

	// 用以维护符干和符尾
	ArrayList<Beam>[] beamlist;

	/**
	 * When an odd track is still empty at the end of an edit, this gives the even track's notes
	 * their own stem direction again. It assumes each chord's member notes (chord count below
	 * zero) come after their base in list order, because chordbase and lastnote are taken from
	 * that base.
	 */
	void setStemTowardOnEditEnd() {
		if (score.track % 2 == 1 && sv[score.track].isEmpty()) {
			Iterator<BaseNote> iter = sv[score.track - 1].iterator();
			BaseNote chordbase = null;
			BaseNote lastnote = null;
			ArrayList<BaseNote> list = new ArrayList<BaseNote>();

			while (iter.hasNext()) {
				BaseNote n = iter.next();
				n.resetRestNoteYInV1();

				if (n.getChordCount() == 0) {
					n.setYWhenChangingVoice(n.y_onestaff);
				} else if (n.getChordCount() > 0) {
					chordbase = n;
					// The midpoint of the base and rear pitch decides the direction: 4 or more
					// gives stem 1, anything lower gives stem 2.
					if ((chordbase.pitch + chordbase.getChordRear().pitch) / 2 >= 4) {
						chordbase.setStemTowardWhenChangingVoice((byte) 1);
						chordbase.setAlignX(true);
						lastnote = n;
					} else {
						chordbase.setStemTowardWhenChangingVoice((byte) 2);
						chordbase.getChordRear().setAlignX(true);
						list.clear();
						list.add(chordbase);
					}
				} else {
					n.setStemTowardWhenChangingVoice(chordbase.getStemToward());
					if (chordbase.getStemToward() == 1) {
						// With stem 1, alignment alternates going forward from the base, so
						// neighbouring notes one step apart are drawn on opposite sides of the
						// stem.
						if (Math.abs(lastnote.pitch - n.pitch) == 1) {
							n.setAlignX(!lastnote.getAlignX());
						} else {
							n.setAlignX(true);
						}
						lastnote = n;
					} else if (chordbase.getStemToward() == 2) {
						// With stem 2 the rear note is the anchor, so members are collected up to
						// the rear and aligned only once the rear is reached.
						list.add(n);
						if (n == chordbase.getChordRear()) {
							n.setAlignX(true);
							// This walks back from the rear. A note one step from its successor
							// takes the opposite alignment, and any other note resets to true. For
							// example, pitches 5,6,7 with rear 7 give 7=true, 6=false, 5=true.
							for (int i = list.size() - 1; i > 0; i--) {
								if (Math.abs((list.get(i - 1).pitch - list.get(i).pitch)) == 1) {
									list.get(i - 1).setAlignX(
											!list.get(i).getAlignX());
								} else {
									list.get(i - 1).setAlignX(true);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Before the first note goes into an empty odd track, every note of the other track is forced
	 * to stem 1. Single notes keep their alignment, and chord members alternate as in
	 * setStemTowardOnEditEnd. This relies on the same rule that each base comes before its
	 * members.
	 */
	void setStemTowardBeforeAddNote() {
		if (score.track % 2 == 1 && sv[score.track].isEmpty()) {
			Iterator<BaseNote> iter = sv[score.othertrack].iterator();
			BaseNote lastnote = null;

			while (iter.hasNext()) {
				BaseNote n = iter.next();
				n.upRestNoteYInV1();
				n.setStemTowardWhenChangingVoice((byte) 1);

				if (n.getChordCount() > 0) {
					lastnote = n;
					n.setAlignX(true);
				} else if (n.getChordCount() == -1) {
					if (lastnote.pitch - n.pitch == 1
							|| lastnote.pitch - n.pitch == -1) {
						n.setAlignX(!lastnote.getAlignX());
					} else {
						n.setAlignX(true);
					}
					lastnote = n;
				}
			}
		}
	}

	/**
	 * The dynamic goes below the lower of the two voices on the current staff. Canvas y grows
	 * downward, so the larger value wins.
	 */
	void setPowerY(PowerSign p) {
		if (score.track % 2 == 0) {
			float temp1, temp2;

			temp1 = powerLargeY(sv[score.track].iterator(), p);
			temp2 = powerLargeY(sv[score.track + 1].iterator(), p);

			p.setY(temp1 > temp2 ? temp1 : temp2);
		} else {
			float temp1, temp2;
			temp1 = powerLargeY(sv[score.track].iterator(), p);
			temp2 = powerLargeY(sv[score.track - 1].iterator(), p);

			p.setY(temp1 > temp2 ? temp1 : temp2);
		}
	}

	private float powerLargeY(Iterator<BaseNote> iter, PowerSign p) {
		float result = score.standardline_y_onestaff + score.blankbtwline_onestaff * 6;

		while (iter.hasNext()) {
			BaseNote n = iter.next();
			if (Math.abs((p.x_onestaff + p.width_onestaff / 2)
					- (n.x_onestaff + ImageUtils.NoteHead_Width_Onestaff / 2)) <= (p.width_onestaff / 2 + ImageUtils.NoteHead_Width_Onestaff / 2)) {
				if (n.getStemToward() == 2) {
					if (n.getStemPos() > score.standardline_y_onestaff + score.blankbtwline_onestaff * 6) {
						result = n.getStemPos() + score.blankbtwline_onestaff;
					} else {
						result = score.standardline_y_onestaff + score.blankbtwline_onestaff * 6;
					}
				} else {
					if (n.y_onestaff + score.blankbtwline_onestaff > score.standardline_y_onestaff + score.blankbtwline_onestaff * 6) {
						result = n.y_onestaff + score.blankbtwline_onestaff * 2;
					} else {
						result = score.standardline_y_onestaff + score.blankbtwline_onestaff * 6;
					}
				}
				// Only the first overlapping note decides, even if later notes also overlap.
				break;
			}
		}

		return result;
	}

	/**
	 * staff<<1 and (staff<<1)+1 are the two tracks drawn on that staff.
	 */
	void setPowerYScoreView(PowerSign p) {
		float temp1, temp2;

		temp1 = powerLargeYScoreView(sv[p.staff << 1].iterator(), p);
		temp2 = powerLargeYScoreView(sv[(p.staff << 1) + 1].iterator(), p);

		p.y_scoreview = (temp1 > temp2 ? temp1 : temp2);
	}

	private float powerLargeYScoreView(Iterator<BaseNote> iter, PowerSign p) {
		// Here the floor is measured from 0, with no standard-line offset as in the one-staff
		// version.
		float result = score.blankbtwline_scoreview * 6;

		while (iter.hasNext()) {
			BaseNote n = iter.next();
			if (Math.abs((p.x_scoreview + p.width_scoreview / 2)
					- (n.x_scoreview + ImageUtils.NoteHead_Width_ScoreView / 2)) <= (p.width_scoreview / 2 + ImageUtils.NoteHead_Width_ScoreView / 2)) {
				if (n.getStemToward() == 2) {
					if (n.getStemPosScoreView() > score.blankbtwline_scoreview * 6) {
						result = n.getStemPosScoreView() + score.blankbtwline_scoreview;
					} else {
						result = score.blankbtwline_scoreview * 6;
					}
				} else {
					if (n.y_scoreview + score.blankbtwline_scoreview > score.blankbtwline_scoreview * 6) {
						result = n.y_scoreview + score.blankbtwline_scoreview * 2;
					} else {
						result = score.blankbtwline_scoreview * 6;
					}
				}
				break;
			}
		}

		return result;
	}

	/**
	 * Only notes with chord count 0 or more add beats, so a chord counts once through its base and
	 * its members add nothing.
	 */
	void setBeatSum(int track) {
		Iterator<BaseNote> iter = sv[track].iterator();
		beatsum[track] = 0;
		while (iter.hasNext()) {
			BaseNote n = iter.next();
			if (n.getChordCount() >= 0) {
				beatsum[track] += n.beat;
			}
		}
	}

	@Override
	public Object clone() {
		// Measure implements Cloneable, so super.clone does not throw here. o would stay null only
		// if it did.
		Measure o = null;
		try {
			o = (Measure) super.clone();
			// The array is copied first and then each slot is given a new list, so the copy's note
			// lists never alias the source's.
			o.sv = (LinkedList<BaseNote>[]) sv.clone();
			for (int i = 0; i < score.totaltrack; i++) {
				o.sv[i] = new LinkedList<BaseNote>();

				BaseNote chordbase = null;
				BaseNote chordbasecloned = null;

				for (BaseNote n : sv[i]) {
					BaseNote cloned = (BaseNote) n.clone();
					// Cloned notes are pointed at the new measure.
					cloned.measure = o;
					o.sv[i].add(cloned);

					if (n.getChordCount() == 0) {
						chordbase = null;
						chordbasecloned = null;
					} else if (n.getChordCount() > 0) {
						chordbase = n;
						chordbasecloned = cloned;
					} else {
						if (chordbase.getChordRear() == n) {
							// The cloned base's rear is set to the cloned rear, so chord links
							// stay inside the copy.
							chordbasecloned.setChordRear(cloned);
							chordbase = null;
							chordbasecloned = null;
						}
					}
				}
			}

			o.powersign = (LinkedList<PowerSign>[]) powersign.clone();
			for (int i = 0; i < score.staffcount; i++) {
				o.powersign[i] = new LinkedList<PowerSign>();
				for (PowerSign p : powersign[i]) {
					PowerSign cloned = (PowerSign) p.clone();
					o.powersign[i].add(cloned);
				}
			}

			o.beatsum = (float[]) beatsum.clone();
			o.beamlist = (ArrayList<Beam>[]) beamlist.clone();
			for (int i = 0; i < score.totaltrack; i++) {
				o.beamlist[i] = new ArrayList<Beam>();
				for (Beam b : beamlist[i]) {
					o.beamlist[i].add((Beam) b.clone());
				}
			}

		} catch (CloneNotSupportedException e) {
		}

		return o;
	}

	void setOffset(float offset) {
		this.offsetonestaff = offset;
	}

	class Beam implements Cloneable {
		Path path;
		Path path_scoreview;

		float xstart;
		float ystart;
		float xend;
		float yend;

		float xstart_scoreview;
		float ystart_scoreview;
		float xend_scoreview;
		float yend_scoreview;

		/**
		 * The index also sets the vertical offset: each further beam sits index * step away from
		 * the stem end.
		 */
		int index; // index表示在符干的第几根符尾

		BaseNote left;
		BaseNote right;

		@Override
		public Object clone() {
			Beam o = null;
			try {
				o = (Beam) super.clone();
				// Paths are copied so that later beam calculations on one measure do not change
				// the other's drawing.
				o.path = new Path(path);
				o.path_scoreview = new Path(path_scoreview);
			} catch (CloneNotSupportedException e) {
			}

			return o;
		}

		Beam() {
			path = new Path();
			path_scoreview = new Path();
		}

		Beam(BaseNote left) {
			this.left = left;
			path = new Path();
			path_scoreview = new Path();
		}

		Beam(BaseNote left, BaseNote right) {
			this.left = left;
			this.right = right;
			path = new Path();
			path_scoreview = new Path();
		}

		/**
		 * Right null draws a stub from left's stem going right, and left null draws one from
		 * right's stem going left. Only these stubs use slope; full beams join the two stem ends.
		 * Stem 1 puts the stem at the notehead's right edge and stacks beams downward, while the
		 * other direction uses the left edge and stacks upward. For example, halfblank 4 gives a
		 * beam step of 6 with 4-thick beams, which leaves a gap of 2.
		 */
		void calculate(float slope) {
			float blank = score.halfblankbtwline_onestaff * 1.5f;
			float graceblank = score.halfblankbtwline_onestaff;

			if (right == null) {
				if (left.getStemToward() == 1) {
					xstart = left.x_onestaff + ImageUtils.NoteHead_Width_Onestaff;
					ystart = left.getStemPos() + index * blank;
					xend = xstart + ImageUtils.NoteHead_Width_Onestaff * 2 / 3f;
					yend = ystart + (xend - xstart) * slope;
					initPathStemUp(xstart, ystart, xend, yend);
				} else {
					xstart = left.x_onestaff;
					ystart = left.getStemPos() - index * blank;
					xend = xstart + ImageUtils.NoteHead_Width_Onestaff * 2 / 3f;
					yend = ystart + (xend - xstart) * slope;
					initPathStemDown(xstart, ystart, xend, yend);
				}
			} else if (left == null) {
				if (right.getStemToward() == 1) {
					xstart = right.x_onestaff + ImageUtils.NoteHead_Width_Onestaff;
					ystart = right.getStemPos() + index * blank;
					xend = xstart - ImageUtils.NoteHead_Width_Onestaff * 2 / 3f;
					yend = ystart + (xend - xstart) * slope;
					initPathStemUp(xstart, ystart, xend, yend);
				} else {
					xstart = right.x_onestaff;
					ystart = right.getStemPos() - index * blank;
					xend = xstart - ImageUtils.NoteHead_Width_Onestaff * 2 / 3f;
					yend = ystart + (xend - xstart) * slope;
					initPathStemDown(xstart, ystart, xend, yend);
				}
			} else if (left.notetype > 0) {
				if (left.getStemToward() == 1) {
					xstart = left.x_onestaff + ImageUtils.NoteHead_Width_Onestaff;
					ystart = left.getStemPos() + index * blank;
					xend = right.x_onestaff + ImageUtils.NoteHead_Width_Onestaff;
					yend = right.getStemPos() + index * blank;
					initPathStemUp(xstart, ystart, xend, yend);
				} else {
					xstart = left.x_onestaff;
					ystart = left.getStemPos() - index * blank;
					xend = right.x_onestaff;
					yend = right.getStemPos() - index * blank;
					initPathStemDown(xstart, ystart, xend, yend);
				}
			} else {
				// A notetype of 0 or below takes the grace layout, with a stem at the notehead
				// centre, a step of halfblank and a thickness of halfblank/2.
				if (left.getStemToward() == 1) {
					xstart = left.x_onestaff + ImageUtils.NoteHead_Width_Onestaff / 2f;
					ystart = left.getStemPos() + index * graceblank;
					xend = right.x_onestaff + ImageUtils.NoteHead_Width_Onestaff / 2f;
					yend = right.getStemPos() + index * graceblank;
					initPathStemUpGrace(xstart, ystart, xend, yend);
				} else {
					xstart = left.x_onestaff;
					ystart = left.getStemPos() - index * graceblank;
					xend = right.x_onestaff;
					yend = right.getStemPos() - index * graceblank;
					initPathStemDownGrace(xstart, ystart, xend, yend);
				}
			}
		}

		void calculateScoreView(float slope) {
			float blank = score.halfblankbtwline_scoreview * 1.5f;
			float graceblank = score.halfblankbtwline_scoreview;

			if (right == null) {
				if (left.getStemToward() == 1) {
					xstart_scoreview = left.x_scoreview + ImageUtils.NoteHead_Width_ScoreView;
					ystart_scoreview = left.getStemPosScoreView() + index * blank;
					xend_scoreview = xstart_scoreview + ImageUtils.NoteHead_Width_ScoreView * 2 / 3f;
					yend_scoreview = ystart_scoreview + (xend_scoreview - xstart_scoreview) * slope;
					initPathStemUpSV(xstart_scoreview, ystart_scoreview, xend_scoreview, yend_scoreview);
				} else {
					xstart_scoreview = left.x_scoreview;
					ystart_scoreview = left.getStemPosScoreView() - index * blank;
					xend_scoreview = xstart_scoreview + ImageUtils.NoteHead_Width_ScoreView * 2 / 3f;
					yend_scoreview = ystart_scoreview + (xend_scoreview - xstart_scoreview) * slope;
					initPathStemDownSV(xstart_scoreview, ystart_scoreview, xend_scoreview, yend_scoreview);
				}
			} else if (left == null) {
				if (right.getStemToward() == 1) {
					xstart_scoreview = right.x_scoreview + ImageUtils.NoteHead_Width_ScoreView;
					ystart_scoreview = right.getStemPosScoreView() + index * blank;
					xend_scoreview = xstart_scoreview - ImageUtils.NoteHead_Width_ScoreView * 2 / 3f;
					yend_scoreview = ystart_scoreview + (xend_scoreview - xstart_scoreview) * slope;
					initPathStemUpSV(xstart_scoreview, ystart_scoreview, xend_scoreview, yend_scoreview);
				} else {
					xstart_scoreview = right.x_scoreview;
					ystart_scoreview = right.getStemPosScoreView() - index * blank;
					xend_scoreview = xstart_scoreview - ImageUtils.NoteHead_Width_ScoreView * 2 / 3f;
					yend_scoreview = ystart_scoreview + (xend_scoreview - xstart_scoreview) * slope;
					initPathStemDownSV(xstart_scoreview, ystart_scoreview, xend_scoreview, yend_scoreview);
				}
			} else if (left.notetype > 0) {
				if (left.getStemToward() == 1) {
					xstart_scoreview = left.x_scoreview + ImageUtils.NoteHead_Width_ScoreView;
					ystart_scoreview = left.getStemPosScoreView() + index * blank;
					xend_scoreview = right.x_scoreview + ImageUtils.NoteHead_Width_ScoreView;
					yend_scoreview = right.getStemPosScoreView() + index * blank;
					initPathStemUpSV(xstart_scoreview, ystart_scoreview, xend_scoreview, yend_scoreview);
				} else {
					xstart_scoreview = left.x_scoreview;
					ystart_scoreview = left.getStemPosScoreView() - index * blank;
					xend_scoreview = right.x_scoreview;
					yend_scoreview = right.getStemPosScoreView() - index * blank;
					initPathStemDownSV(xstart_scoreview, ystart_scoreview, xend_scoreview, yend_scoreview);
				}
			} else {
				if (left.getStemToward() == 1) {
					xstart_scoreview = left.x_scoreview + ImageUtils.NoteHead_Width_ScoreView / 2f;
					ystart_scoreview = left.getStemPosScoreView() + index * graceblank;
					xend_scoreview = right.x_scoreview + ImageUtils.NoteHead_Width_ScoreView / 2f;
					yend_scoreview = right.getStemPosScoreView() + index * graceblank;
					initPathStemUpGraceSV(xstart_scoreview, ystart_scoreview, xend_scoreview, yend_scoreview);
				} else {
					xstart_scoreview = left.x_scoreview;
					ystart_scoreview = left.getStemPosScoreView() - index * graceblank;
					xend_scoreview = right.x_scoreview;
					yend_scoreview = right.getStemPosScoreView() - index * graceblank;
					initPathStemDownGraceSV(xstart_scoreview, ystart_scoreview, xend_scoreview, yend_scoreview);
				}
			}
		}

		/**
		 * This draws a filled quadrilateral running from the stem end toward the noteheads, with a
		 * vertical thickness of halfblank.
		 */
		void initPathStemUp(float xstart, float ystart, float xend, float yend) {
			path.moveTo(xstart, ystart);
			path.lineTo(xend, yend);
			path.lineTo(xend, score.halfblankbtwline_onestaff + yend);
			path.lineTo(xstart, score.halfblankbtwline_onestaff + ystart);
			path.close();
		}

		void initPathStemUpSV(float xstart, float ystart, float xend, float yend) {
			path_scoreview.moveTo(xstart, ystart);
			path_scoreview.lineTo(xend, yend);
			path_scoreview.lineTo(xend, score.halfblankbtwline_scoreview + yend);
			path_scoreview.lineTo(xstart, score.halfblankbtwline_scoreview + ystart);
			path_scoreview.close();
		}

		void initPathStemDown(float xstart, float ystart, float xend, float yend) {
			path.moveTo(xstart, ystart);
			path.lineTo(xend, yend);
			path.lineTo(xend, yend - score.halfblankbtwline_onestaff);
			path.lineTo(xstart, ystart - score.halfblankbtwline_onestaff);
			path.close();
		}

		void initPathStemDownSV(float xstart, float ystart, float xend, float yend) {
			path_scoreview.moveTo(xstart, ystart);
			path_scoreview.lineTo(xend, yend);
			path_scoreview.lineTo(xend, yend - score.halfblankbtwline_scoreview);
			path_scoreview.lineTo(xstart, ystart - score.halfblankbtwline_scoreview);
			path_scoreview.close();
		}

		void initPathStemUpGrace(float xstart, float ystart, float xend, float yend) {
			path.moveTo(xstart, ystart);
			path.lineTo(xend, yend);
			path.lineTo(xend, score.halfblankbtwline_onestaff / 2f + yend);
			path.lineTo(xstart, score.halfblankbtwline_onestaff / 2f + ystart);
			path.close();
		}

		void initPathStemUpGraceSV(float xstart, float ystart, float xend, float yend) {
			path_scoreview.moveTo(xstart, ystart);
			path_scoreview.lineTo(xend, yend);
			path_scoreview.lineTo(xend, score.halfblankbtwline_scoreview / 2f + yend);
			path_scoreview.lineTo(xstart, score.halfblankbtwline_scoreview / 2f + ystart);
			path_scoreview.close();
		}

		void initPathStemDownGrace(float xstart, float ystart, float xend, float yend) {
			path.moveTo(xstart, ystart);
			path.lineTo(xend, yend);
			path.lineTo(xend, yend - score.halfblankbtwline_onestaff / 2f);
			path.lineTo(xstart, ystart - score.halfblankbtwline_onestaff / 2f);
			path.close();
		}

		void initPathStemDownGraceSV(float xstart, float ystart, float xend, float yend) {
			path_scoreview.moveTo(xstart, ystart);
			path_scoreview.lineTo(xend, yend);
			path_scoreview.lineTo(xend, yend - score.halfblankbtwline_scoreview / 2f);
			path_scoreview.lineTo(xstart, ystart - score.halfblankbtwline_scoreview / 2f);
			path_scoreview.close();
		}

		/**
		 * The paths are in measure-local x. The translate moves them into place, and save/restore
		 * leaves the caller's canvas transform unchanged.
		 */
		void drawOneStaff(Canvas g, float offset, Paint beampaint) {
			g.save();
			g.translate(offset, 0);
			g.drawPath(path, beampaint);
			g.restore();
		}

		void drawScoreView(Canvas g, float offset, Paint beampaint) {
			g.save();
			g.translate(offset, 0);
			g.drawPath(path_scoreview, beampaint);
			g.restore();
		}
	}
}
