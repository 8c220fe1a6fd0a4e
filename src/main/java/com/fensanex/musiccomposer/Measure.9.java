package com.fensanex.musiccomposer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class Measure implements java.lang.Cloneable {

	float rear_offset_onestaff;

	float rear_offset_scoreview;

	float firstnoteoffset_onestaff;

	float firstnoteoffset_scoreview;

	float[] width_onestaff;

	float width_scoreview;

	Score score;

	// Two voices per staff: staff i uses sv[i << 1] and sv[(i << 1) + 1]
	LinkedList<BaseNote>[] sv;

	/**
	 * Each staff's width is the farther right edge of its two voices, never less than twelve note
	 * heads past the first note offset, plus the rear offset. The score total changes by the
	 * difference only, so it must already include this measure's previous width.
	 */
	void resizeMeasure() {
		for (int i = 0; i < score.staffcount; i++) {
			float beforechange = width_onestaff[i];
			float temp1 = 0;
			float temp2 = 0;
			if (!sv[i << 1].isEmpty()) {
				temp1 = sv[i << 1].getLast().x_onestaff
						+ sv[i << 1].getLast().rear_offset;
			}
			if (!sv[(i << 1) + 1].isEmpty()) {
				temp2 = sv[(i << 1) + 1].getLast().x_onestaff
						+ sv[(i << 1) + 1].getLast().rear_offset;
			}
			width_onestaff[i] = Math.max(temp1, temp2);
			if (width_onestaff[i] < ImageUtils.NoteHead_Width_Onestaff * 12
					+ firstnoteoffset_onestaff
					- ImageUtils.FirstNoteOffset_Onestaff) {
				width_onestaff[i] = ImageUtils.NoteHead_Width_Onestaff * 12
						+ firstnoteoffset_onestaff
						- ImageUtils.FirstNoteOffset_Onestaff;
			}
			width_onestaff[i] += rear_offset_onestaff;
			score.totalwidth_onestaff[i] += width_onestaff[i] - beforechange;
			// Scrollbar ends scale the view width w by fractions of the total. For example, active
			// width 500 of a total of 2000 with w 400 gives x1 100 and x2 180.
			score.scrollbar_x1 = score.activewidth_onestaff
					/ score.totalwidth_onestaff[i] * score.w;
			score.scrollbar_x2 = score.scrollbar_x1 + score.w
					/ score.totalwidth_onestaff[i] * score.w;
		}
	}

	/**
	 * Like resizeMeasure, but one width over all voices for the score view.
	 */
	void resizeMeasureScoreView() {
		float beforechange = width_scoreview;
		float max = 0;
		for (LinkedList<BaseNote> list : sv) {
			if (!list.isEmpty()) {
				float x_scoreview = list.getLast().x_scoreview;
				max = Math.max(max, x_scoreview
						+ list.getLast().rear_offset_scoreview);
			}
		}
		max = Math.max(max, ImageUtils.NoteHead_Width_ScoreView * 12
				+ firstnoteoffset_scoreview
				- ImageUtils.FirstNoteOffset_ScoreView);
		width_scoreview = max + rear_offset_scoreview;
		score.totalwidth_scoreview += (width_scoreview - beforechange);
		score.scrollbar_x1 = score.activewidth_scoreview
				/ score.totalwidth_scoreview * score.w;
		score.scrollbar_x2 = score.scrollbar_x1 + score.w
				/ score.totalwidth_scoreview * score.w;
	}

	/**
	 * Notes with a chord count of 0 or more advance the running beat. Chord members (negative
	 * count) copy their base's start beat, so a list must not begin with a member or chordbase is
	 * null.
	 */
	void setStartBeat(int track) {
		BaseNote chordbase = null;
		Iterator<BaseNote> it = sv[track].iterator();
		float startbeat = 0;
		while (it.hasNext()) {
			BaseNote notetemp = it.next();
			if (notetemp.getChordCount() >= 0) {
				// rounded to 4 decimals to avoid float drift when summing beats
				notetemp.startbeat = new BigDecimal(startbeat).setScale(4,
						BigDecimal.ROUND_HALF_UP).floatValue();
				// The running sum stays unrounded; only the stored value is rounded.
				startbeat += notetemp.beat;
				chordbase = notetemp;
			} else {
				// chord members share the start beat of their base note
				notetemp.startbeat = chordbase.startbeat;
			}
		}
	}

	/**
	 * Staff -1 lays out every staff, and any other value lays out only that staff. The two voices
	 * of a staff are merged by start beat so that simultaneous notes share an x.
	 */
	void updateXStaff(int staff) {
		int start = (staff == -1) ? 0 : staff;
		int stop = (staff == -1) ? score.staffcount : start + 1;
		LinkedList<BaseNote> notesInSameStartBeat = new LinkedList<BaseNote>();
		for (int i = start; i < stop; i++) {
			if (!sv[i << 1].isEmpty()
					&& !sv[(i << 1) + 1].isEmpty()) {
				ListIterator<BaseNote> it = sv[i << 1].listIterator();
				ListIterator<BaseNote> itother = sv[(i << 1) + 1]
						.listIterator();
				BaseNote last = it.next(), lastother = itother.next();
				float frontoffset = this.calculateFrontOffsetOnestaff(last);
				last.x_onestaff = firstnoteoffset_onestaff + frontoffset;
				frontoffset = this.calculateFrontOffsetOnestaff(lastother);
				lastother.x_onestaff = firstnoteoffset_onestaff + frontoffset;
				// Both voices' first notes start at the larger of their two positions.
				last.x_onestaff = Math.max(last.x_onestaff,
						lastother.x_onestaff);
				lastother.x_onestaff = last.x_onestaff;
				last.setOrnX();
				last.setAddLine();
				lastother.setOrnX();
				lastother.setAddLine();
				BaseNote note, noteother, nextnote;
				BaseNote lastthis, lastdiffer;
				BaseNote chordbase = last, chordbaseother = lastother;
				while (true) {
					note = null;
					noteother = null;
					boolean hasnext = false, hasnextother = false;
					if (it.hasNext()) {
						note = it.next();
						if (note.getChordCount() > 0) {
							chordbase = note;
						}
						hasnext = true;
					}
					if (itother.hasNext()) {
						noteother = itother.next();
						if (noteother.getChordCount() > 0) {
							chordbaseother = noteother;
						}
						hasnextother = true;
					}
					if (hasnext && hasnextother) {
						// This is a two-way merge by start beat. The voice not chosen is stepped
						// back so its note is read again next round, and on a tie the first voice
						// goes first.
						if (note.startbeat <= noteother.startbeat) {
							nextnote = note;
							itother.previous();
						} else {
							nextnote = noteother;
							it.previous();
						}
					} else if (hasnext) {
						nextnote = note;
					} else if (hasnextother) {
						nextnote = noteother;
					} else {
						break;
					}
					// Once the start beat changes, all notes collected at the previous beat move
					// to the rightmost x among them so they line up vertically.
					if (!notesInSameStartBeat.isEmpty()
							&& notesInSameStartBeat.getLast().startbeat != nextnote.startbeat) {
						float max = 0;
						for (BaseNote notetemp : notesInSameStartBeat) {
							max = Math.max(max, notetemp.x_onestaff);
						}
						for (BaseNote notetemp : notesInSameStartBeat) {
							notetemp.x_onestaff = max;
							notetemp.setOrnX();
							notetemp.setAddLine();
						}
						notesInSameStartBeat.clear();
					}
					if (nextnote != null) {
						notesInSameStartBeat.add(nextnote);
					}
					if (nextnote.track == last.track) {
						lastthis = last;
						lastdiffer = lastother;
					} else {
						lastthis = lastother;
						lastdiffer = last;
					}
					if (nextnote.getChordCount() >= 0) {
						float rearoffsetother = this
								.calculateRearOffsetOnestaff(lastdiffer);
						float rearoffsetthis = this
								.calculateRearOffsetOnestaff(lastthis);
						frontoffset = this.calculateFrontOffsetOnestaff(nextnote);
						// When the next note starts while the other voice's last note is still
						// sounding, it is placed proportionally inside that note's span. For
						// example, if the other note starts at beat 0 and lasts 1 beat, a next
						// note at beat 0.5 lands halfway across it, plus offsets. It is also never
						// placed left of its own voice's previous note.
						if (nextnote.startbeat < (lastdiffer.startbeat + lastdiffer.beat)) {
							nextnote.x_onestaff = Math
									.max(
											lastdiffer.x_onestaff
													+ (rearoffsetother
															+ frontoffset + lastdiffer.rear_offset)
													* Math.abs(lastdiffer.startbeat
															- nextnote.startbeat)
													/ lastdiffer.beat,
											frontoffset + rearoffsetthis
													+ lastthis.x_onestaff
													+ lastthis.rear_offset);
						} else {
							nextnote.x_onestaff = frontoffset
									+ Math
											.max(
													lastthis.x_onestaff
															+ rearoffsetthis
															+ lastthis.rear_offset,
													lastdiffer.x_onestaff
															+ rearoffsetother
															+ lastdiffer.rear_offset);
						}
					} else {
						if (nextnote.track == last.track) {
							nextnote.x_onestaff = chordbase.x_onestaff;
						} else {
							nextnote.x_onestaff = chordbaseother.x_onestaff;
						}
					}
					nextnote.setOrnX();
					nextnote.setAddLine();
					if (last.track == nextnote.track) {
						last = nextnote;
					} else {
						lastother = nextnote;
					}
				}
			} else if (!sv[i << 1].isEmpty()) {
				Iterator<BaseNote> it = sv[i << 1].iterator();
				BaseNote note, nextnote, last = note = it.next();
				float frontoffset = this.calculateFrontOffsetOnestaff(note);
				note.x_onestaff = firstnoteoffset_onestaff + frontoffset;
				note.setOrnX();
				note.setAddLine();
				while (it.hasNext()) {
					nextnote = it.next();
					if (nextnote.getChordCount() >= 0) {
						float rearoffsetthis = this
								.calculateRearOffsetOnestaff(last);
						frontoffset = this
								.calculateFrontOffsetOnestaff(nextnote);
						nextnote.x_onestaff = rearoffsetthis
								+ frontoffset
								+ last.x_onestaff + last.rear_offset;
						last = nextnote;
					} else {
						nextnote.x_onestaff = last.x_onestaff;
					}
					nextnote.setOrnX();
					nextnote.setAddLine();
				}
			} else if (!sv[(i << 1) + 1].isEmpty()) {
				Iterator<BaseNote> it = sv[(i << 1) + 1].iterator();
				BaseNote note, nextnote, last = note = it.next();
				float frontoffset = this.calculateFrontOffsetOnestaff(note);
				note.x_onestaff = firstnoteoffset_onestaff;
				note.setOrnX();
				note.setAddLine();
				while (it.hasNext()) {
					nextnote = it.next();
					if (nextnote.getChordCount() >= 0) {
						float rearoffsetthis = this
								.calculateRearOffsetOnestaff(last);
						frontoffset = this
								.calculateFrontOffsetOnestaff(nextnote);
						nextnote.x_onestaff = rearoffsetthis
								+ frontoffset
								+ last.x_onestaff + last.rear_offset;
						last = nextnote;
					} else {
						nextnote.x_onestaff = last.x_onestaff;
					}
					nextnote.setOrnX();
					nextnote.setAddLine();
				}
			}

			// The group at the final start beat is aligned here, since the loop only aligns a
			// group when a later beat appears.
			if (!notesInSameStartBeat.isEmpty()) {
				float max = 0;
				for (BaseNote notetemp : notesInSameStartBeat) {
					max = Math.max(max, notetemp.x_onestaff);
				}
				for (BaseNote notetemp : notesInSameStartBeat) {
					notetemp.x_onestaff = max;
					notetemp.setOrnX();
					notetemp.setAddLine();
				}
			}
			notesInSameStartBeat.clear();
		}
	}

	/**
	 * The room before a note is a double sharp width if any chord note has an accidental, plus one
	 * note head per leading grace note (hasGrace 1). grace[0] counts only when grace[1] is
	 * present.
	 */
	private float calculateFrontOffsetOnestaff(BaseNote note) {

		float result = note.getChordsHasSharpOrFlat() ? ImageUtils.DoubleSharp_Width_Onestaff
				: 0;
		if (note.getHasGrace() == 1 && note.getGrace() != null) {
			if (note.getGrace()[1] != null) {
				result += ImageUtils.NoteHead_Width_Onestaff;
				if (note.getGrace()[0] != null) {
					result += ImageUtils.NoteHead_Width_Onestaff;
				}
			}
		}
		return result;
	}

	/**
	 * The room after a note is a dot width (0 means none, 1 single, any other value double) plus
	 * one note head per trailing grace note (hasGrace 2). grace[1] counts only when grace[0] is
	 * present.
	 */
	private float calculateRearOffsetOnestaff(BaseNote note) {
		float result;

		if (note.getDot() == 0) {
			result = 0;
		} else if (note.getDot() == 1) {
			result = ImageUtils.Dot_Width_Onestaff;
		} else {
			result = ImageUtils.Dot2_Width_Onestaff;
		}

		if (note.getHasGrace() == 2 && note.getGrace() != null) {
			if (note.getGrace()[0] != null) {
				result += ImageUtils.NoteHead_Width_Onestaff;
				if (note.getGrace()[1] != null) {
					result += ImageUtils.NoteHead_Width_Onestaff;
				}
			}
		}
		return result;
	}

	/**
	 * This is the score-view layout across all non-empty voices of all staves, merged by start
	 * beat as in updateXStaff. It returns at once when every voice is empty.
	 */
	void updateXAll() {
		LinkedList<BaseNote> notesInSameStartBeat = new LinkedList<BaseNote>();
		int i = 0;
		for (LinkedList<BaseNote> list : sv) {
			if (!list.isEmpty()) {
				i++;
			}
		}
		if (i == 0) {
			return;
		}

		int[] hasnote = new int[i];
		i = 0;
		for (LinkedList<BaseNote> list : sv) {
			if (!list.isEmpty()) {
				// The first note's track is used as the index into sv, so each note's track must
				// equal the index of its list.
				hasnote[i++] = list.getFirst().track;
			}
		}
		BaseNote nextnote = null;
		ListIterator<BaseNote>[] it = new ListIterator[hasnote.length];
		i = 0;
		for (int j : hasnote) {
			it[i++] = sv[j].listIterator();
		}
		BaseNote[] last = new BaseNote[hasnote.length], note = null;
		for (i = 0; i < hasnote.length; i++) {
			last[i] = it[i].next();
		}
		float frontoffset = 0;
		// All first notes take the largest front offset so they start at one x.
		for (i = 0; i < hasnote.length; i++) {
			frontoffset = Math.max(this.calculateFrontOffsetScoreView(last[i]),
					frontoffset);
		}
		for (i = 0; i < hasnote.length; i++) {
			last[i].x_scoreview = firstnoteoffset_scoreview + frontoffset;
			last[i].setOrnX();
			last[i].setAddLine();
		}

		BaseNote[] chordbase = new BaseNote[hasnote.length];

		for (i = 0; i < hasnote.length; i++) {
			chordbase[i] = last[i];
		}
		while (true) {
			note = new BaseNote[hasnote.length];
			boolean[] hasnext = new boolean[hasnote.length];
			for (i = 0; i < hasnote.length; i++) {
				if (it[i].hasNext()) {
					note[i] = it[i].next();
					if (note[i].getChordCount() > 0) {
						chordbase[i] = note[i];
					}
					hasnext[i] = true;
				}
			}
			// Start beats at or above 100 are never picked, so such notes end the loop as if every
			// voice were exhausted.
			float minstartbeat = 100;
			int where = -1;
			for (i = 0; i < hasnote.length; i++) {
				if (hasnext[i] && note[i].startbeat < minstartbeat) {
					minstartbeat = note[i].startbeat;
					where = i;
					nextnote = note[i];
				}
			}
			if (!notesInSameStartBeat.isEmpty()
					&& notesInSameStartBeat.getLast().startbeat != nextnote.startbeat) {
				float max = 0;
				for (BaseNote notetemp : notesInSameStartBeat) {
					max = Math.max(max, notetemp.x_scoreview);
				}
				for (BaseNote notetemp : notesInSameStartBeat) {
					notetemp.x_scoreview = max;
					notetemp.setOrnX();
					notetemp.setAddLine();
				}
				notesInSameStartBeat.clear();
			}
			if (nextnote != null) {
				notesInSameStartBeat.add(nextnote);
			}
			if (where < 0) {
				if (!notesInSameStartBeat.isEmpty()) {
					float max = 0;
					for (BaseNote notetemp : notesInSameStartBeat) {
						max = Math.max(max, notetemp.x_scoreview);
					}
					for (BaseNote notetemp : notesInSameStartBeat) {
						notetemp.x_scoreview = max;
						notetemp.setOrnX();
						notetemp.setAddLine();
					}
				}
				notesInSameStartBeat.clear();
				break;
			}

			// step back the iterators whose note was not chosen this round
			for (i = 0; i < hasnote.length; i++) {
				if (hasnext[i] && i != where) {
					it[i].previous();
				}
			}
			// Chord members (negative count) take the x of their voice's current chord base
			// instead of being spaced.
			if (nextnote.getChordCount() >= 0) {
				float rearoffsetother = this
						.calculateRearOffsetScoreView(last[where]);
				frontoffset = this.calculateFrontOffsetScoreView(nextnote);
				float max = frontoffset + rearoffsetother + last[where].x_scoreview + last[where].rear_offset_scoreview;
				for (i = 0; i < hasnote.length; i++) {
					if (nextnote.track != last[i].track) {
						float rearoffsetthis = this
								.calculateRearOffsetScoreView(last[i]);
						rearoffsetother = this
								.calculateRearOffsetScoreView(last[where]);
						if (nextnote.startbeat < (last[i].startbeat + last[i].beat)) {
							max = Math
									.max(
											last[i].x_scoreview
													+ (frontoffset
															+ rearoffsetthis + last[i].rear_offset_scoreview)
													* Math.abs(last[i].startbeat
															- nextnote.startbeat)
													/ last[i].beat,
											rearoffsetother + frontoffset
													+ last[where].x_scoreview
													+ last[where].rear_offset_scoreview);
						} else {
							max = frontoffset
									+ Math
											.max(
													last[where].x_scoreview
															+ rearoffsetother
															+ last[where].rear_offset_scoreview,
													last[i].x_scoreview
															+ rearoffsetthis
															+ last[i].rear_offset_scoreview);
						}
					}
				}
				nextnote.x_scoreview = max;
			} else {
				nextnote.x_scoreview = chordbase[where].x_scoreview;
			}
			nextnote.setOrnX();
			nextnote.setAddLine();
			last[where] = nextnote;
		}
	}

	private float calculateFrontOffsetScoreView(BaseNote note) {

		float result = note.getChordsHasSharpOrFlat() ? ImageUtils.DoubleSharp_Width_ScoreView
				: 0;
		if (note.getHasGrace() == 1 && note.getGrace() != null) {
			if (note.getGrace()[1] != null) {
				result += ImageUtils.NoteHead_Width_ScoreView;
				if (note.getGrace()[0] != null) {
					result += ImageUtils.NoteHead_Width_ScoreView;
				}
			}
		}
		return result;
	}

	private float calculateRearOffsetScoreView(BaseNote note) {
		float result;

		if (note.getDot() == 0) {
			result = 0;
		} else if (note.getDot() == 1) {
			result = ImageUtils.Dot_Width_ScoreView;
		} else {
			result = ImageUtils.Dot2_Width_ScoreView;
		}

		if (note.getHasGrace() == 2 && note.getGrace() != null) {
			if (note.getGrace()[0] != null) {
				result += ImageUtils.NoteHead_Width_ScoreView;
				if (note.getGrace()[1] != null) {
					result += ImageUtils.NoteHead_Width_ScoreView;
				}
			}
		}
		return result;
	}

	/**
	 * This acts only when one voice of the pair is empty. If the current track is odd and empty,
	 * the other voice's notes get stems up. If the current track is even and its partner is empty,
	 * each chord's stem is chosen from its pitches.
	 */
	void setStemTowardWhenChangingVoice() {
		if (score.track % 2 == 1) {
			if (sv[score.track].isEmpty()) {
				Iterator<BaseNote> it = sv[score.othertrack]
						.iterator();
				BaseNote note, lastnote = null;
				while (it.hasNext()) {
					note = it.next();
					note.upRestNoteYInV1();
					note.setStemTowardWhenChangingVoice((byte) 1);
					if (note.getChordCount() > 0) {
						lastnote = note;
						note.setAlignX(true);
					} else if (note.getChordCount() == -1) {
						// Chord notes one step apart alternate sides so their heads do not
						// overlap. lastnote is set by the chord base, so a member must follow one.
						if (lastnote.pitch - note.pitch == 1
								|| lastnote.pitch - note.pitch == -1) {
							note.setAlignX(!lastnote.getAlignX());
						} else {
							note.setAlignX(true);
						}
						lastnote = note;
					}
				}
				return;
			}
		} else {
			if (sv[score.othertrack].isEmpty()) {
				Iterator<BaseNote> it = sv[score.track].iterator();
				BaseNote note, chordbase = null, lastnote = null;
				ArrayList<BaseNote> list = new ArrayList<BaseNote>();
				while (it.hasNext()) {
					note = it.next();
					note.resetRestNoteYInV1();
					if (note.getChordCount() == 0) {
						note.setYWhenChangingVoice(note.y_onestaff);
					} else if (note.getChordCount() > 0) {
						chordbase = note;
						// This takes the integer average of base and rear pitch. For example, 3
						// and 6 give 4, so the stem goes up; 3 and 4 give 3, so it goes down.
						if ((chordbase.pitch + chordbase.getChordRear().pitch) / 2 >= 4) {
							chordbase.setStemTowardWhenChangingVoice((byte) 1);
							chordbase.setAlignX(true);
							lastnote = note;
						} else {
							chordbase.setStemTowardWhenChangingVoice((byte) 2);
							chordbase.getChordRear().setAlignX(true);
							list.clear();
							list.add(chordbase);
						}
					} else {
						note.setStemTowardWhenChangingVoice(chordbase
								.getStemToward());
						if (chordbase.getStemToward() == 1) {
							if (lastnote.pitch - note.pitch == 1
									|| lastnote.pitch - note.pitch == -1) {
								note.setAlignX(!lastnote.getAlignX());
							} else {
								note.setAlignX(true);
							}
							lastnote = note;
						} else if (chordbase.getStemToward() == 2) {
							list.add(note);
							// With the stem down, sides are settled from the rear note backward
							// once the whole chord has been collected.
							if (note == chordbase.getChordRear()) {
								note.setAlignX(true);
								for (int i = list.size() - 1; i > 0; i--) {
									if (Math.abs(list.get(i - 1).pitch
											- list.get(i).pitch) == 1) {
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
	}
}
