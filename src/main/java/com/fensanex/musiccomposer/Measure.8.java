package com.fensanex.musiccomposer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Holds a note list (sv) and a beam list (beamlist) per track. Beam layout for a track works on
 * that track's lists, except that an even track also checks whether the next track's list is
 * empty.
 */
public class Measure implements Cloneable {
	Score score;
	LinkedList<BaseNote>[] sv;
	ArrayList<Beam>[] beamlist;
	ListIterator<BaseNote> iterator;

	// 串符梁，将一组音符以一个梁连接
	void joinBeam(ArrayList<BaseNote> noteinbeat) {
		// Writes the per-level codes read by initBeam into getBeamType() for a run of notes. With
		// fewer than two notes nothing changes.
		int size = noteinbeat.size();
		if (size == 2) {
			BaseNote note_left = noteinbeat.get(0);
			BaseNote note_right = noteinbeat.get(1);
			byte number_of_beam_left = note_left.getBeamNumber();
			byte number_of_beam_right = note_right.getBeamNumber();
			if (number_of_beam_left > 0 && number_of_beam_right > 0) {
				number_of_beam_left = note_left.getBeamNumber();
				number_of_beam_right = note_right.getBeamNumber();
				if (number_of_beam_left == number_of_beam_right) {
					for (int i = 0; i < number_of_beam_left; i++) {
						note_left.getBeamType()[i] = 1;
						note_right.getBeamType()[i] = 3;
					}
				} else if (number_of_beam_left > number_of_beam_right) {
					int i = 0;
					for (i = 0; i < number_of_beam_right; i++) {
						note_left.getBeamType()[i] = 1;
						note_right.getBeamType()[i] = 3;
					}
					for (; i < number_of_beam_left; i++) {
						note_left.getBeamType()[i] = 4;
					}
				} else if (number_of_beam_left < number_of_beam_right) {
					int i = 0;
					for (i = 0; i < number_of_beam_left; i++) {
						note_left.getBeamType()[i] = 1;
						note_right.getBeamType()[i] = 3;
					}
					for (; i < number_of_beam_right; i++) {
						note_right.getBeamType()[i] = 5;
					}
				}
			}
		} else if (size > 2) {
			// True when the previous note had no beams. The current note's shared levels then open
			// (1) instead of continuing (2).
			boolean flag_previous_nobeam = false;
			BaseNote note_left = noteinbeat.get(0);
			BaseNote note_right = noteinbeat.get(1);
			byte number_of_beam_left = note_left.getBeamNumber();
			byte number_of_beam_right = note_right.getBeamNumber();

			// Only the first note is written here. Its right neighbour is written later, as the
			// left note of the next step.
			if (number_of_beam_left > 0 && number_of_beam_right > 0) {
				if (number_of_beam_left <= number_of_beam_right) {
					for (int i = 0; i < number_of_beam_left; i++) {
						note_left.getBeamType()[i] = 1;
					}
				} else {
					int i = 0;
					for (i = 0; i < number_of_beam_right; i++) {
						note_left.getBeamType()[i] = 1;
					}
					for (; i < number_of_beam_left; i++) {
						note_left.getBeamType()[i] = 4;
					}
				}
			} else {
				if (number_of_beam_left == 0)
					flag_previous_nobeam = true;
			}

			// Holds the previous note's beam count, which decides how many of the current note's
			// levels continue an open beam.
			byte temp_number_of_beam_left = number_of_beam_left;

			int index_beat = 1;
			// The loop covers notes 1 to size - 3, and the last pair is handled after it. For
			// example, with 4 notes the loop handles note 1, then notes 2 and 3 are done after it;
			// with 3 notes the loop is skipped.
			while (index_beat <= size - 3) {
				note_left = noteinbeat.get(index_beat);
				note_right = noteinbeat.get(index_beat + 1);
				number_of_beam_left = note_left.getBeamNumber();
				number_of_beam_right = note_right.getBeamNumber();
				
				if (number_of_beam_left > 0 && number_of_beam_right > 0) {
					if (number_of_beam_left > number_of_beam_right) {
						if(flag_previous_nobeam)
						{
							int i = 0;
							for (i = 0; i < number_of_beam_right; i++) {
								note_left.getBeamType()[i] = 1;
							}
							for (; i < number_of_beam_left; i++) {
								note_left.getBeamType()[i] = 4;
							}
						}
						else{
							int i = 0;
							// Levels below the previous note's count continue (2) or close (3).
							// Levels above it open (1) or stand alone (4 or 5).
							if (number_of_beam_right >= temp_number_of_beam_left) {
								for (i = 0; i < number_of_beam_right; i++) {
									if (i < temp_number_of_beam_left) {
										note_left.getBeamType()[i] = 2;
									} else {
										note_left.getBeamType()[i] = 1;
									}
								}
								for (; i < number_of_beam_left; i++) {
									if (i < temp_number_of_beam_left) {
										note_left.getBeamType()[i] = 3;
									} else {
										note_left.getBeamType()[i] = 4;
									}
								}
							} else {
								for (i = 0; i < number_of_beam_right; i++) {
									if (i < temp_number_of_beam_left) {
										note_left.getBeamType()[i] = 2;
									} else {
										note_left.getBeamType()[i] = 1;
									}
								}
								for (; i < number_of_beam_left; i++) {
									if (i < temp_number_of_beam_left) {
										note_left.getBeamType()[i] = 3;
									} else {
										note_left.getBeamType()[i] = 5;
									}
								}
							}
						}
					} else // (number_of_beam_left <=number_of_beam_right)
					{
						if (flag_previous_nobeam) {
							for (int i = 0; i < number_of_beam_left; i++) {
								note_left.getBeamType()[i] = 1;
							}
						} else {
							for (int i = 0; i < number_of_beam_left; i++) {
								if (i < temp_number_of_beam_left) {
									note_left.getBeamType()[i] = 2;
								} else {
									note_left.getBeamType()[i] = 1;
								}
							}
						}
					}
					flag_previous_nobeam = false;
				} else if (number_of_beam_left == 0) {
					flag_previous_nobeam = true;
				} else if (number_of_beam_right == 0) {
					int i = 0;
					for (i = 0; i < temp_number_of_beam_left; i++) {
						if (i < number_of_beam_left) {
							note_left.getBeamType()[i] = 3;
						}
					}
					for (; i < number_of_beam_left; i++) {
						note_left.getBeamType()[i] = 5;
					}

					flag_previous_nobeam = false;
				}
				index_beat++;

				// This is updated even when the note had no beams, so the next note sees a count
				// of 0.
				temp_number_of_beam_left = number_of_beam_left;
			}
			note_left = noteinbeat.get(index_beat);
			note_right = noteinbeat.get(index_beat + 1);
			number_of_beam_left = note_left.getBeamNumber();
			number_of_beam_right = note_right.getBeamNumber();
			if(number_of_beam_left > 0 && number_of_beam_right > 0)
			{
				if (number_of_beam_left <= number_of_beam_right) {
					if (flag_previous_nobeam) {
						int i = 0;
						for (i = 0; i < number_of_beam_left; i++) {
							note_left.getBeamType()[i] = 1;
							note_right.getBeamType()[i] = 3;
						}
						for (; i < number_of_beam_right; i++) {
							note_right.getBeamType()[i] = 5;
						}
					} else {
						int i = 0;
						for (i = 0; i < number_of_beam_left; i++) {
							if (i < temp_number_of_beam_left) {
								note_left.getBeamType()[i] = 2;
							} else {
								note_left.getBeamType()[i] = 1;
							}
							note_right.getBeamType()[i] = 3;
						}
						for (; i < number_of_beam_right; i++) {
							note_right.getBeamType()[i] = 5;
						}
					}
				} else // (number_of_beam_left >number_of_beam_right)
				{
					if (flag_previous_nobeam) {
						int i = 0;
						for (i = 0; i < number_of_beam_right; i++) {
							note_left.getBeamType()[i] = 1;
							note_right.getBeamType()[i] = 3;
						}
						for (; i < number_of_beam_left; i++) {
							note_left.getBeamType()[i] = 4;
						}
					} else {

						int i = 0;
						if (number_of_beam_right >= temp_number_of_beam_left) {
							for (i = 0; i < number_of_beam_right; i++) {
								if (i < temp_number_of_beam_left) {
									note_left.getBeamType()[i] = 2;
								} else {
									note_left.getBeamType()[i] = 1;
								}
								note_right.getBeamType()[i] = 3;
							}
							for (; i < number_of_beam_left; i++) {
								if (i < temp_number_of_beam_left) {
									note_left.getBeamType()[i] = 3;
								} else {
									note_left.getBeamType()[i] = 4;
								}
							}
						} else {
							for (i = 0; i < number_of_beam_right; i++) {
								if (i < temp_number_of_beam_left) {
									note_left.getBeamType()[i] = 2;
								} else {
									note_left.getBeamType()[i] = 1;
								}
								note_right.getBeamType()[i] = 3;
							}
							for (; i < number_of_beam_left; i++) {
								if (i < temp_number_of_beam_left) {
									note_left.getBeamType()[i] = 3;
								} else {
									note_left.getBeamType()[i] = 5;
								}
							}
						}
					}
				}
			}
			else if(number_of_beam_left == 0)
			{
				// When the second-to-last note has no beams, the last note's levels are left
				// unwritten.
				return;
			}
			else if(number_of_beam_right == 0)
			{
				// When the last note has no beams, levels carried over from the previous note
				// close (3) and any extra levels become right-only beams (5).
				int i = 0;
				for (i = 0; i < temp_number_of_beam_left; i++) {
					if (i < number_of_beam_left) {
						note_left.getBeamType()[i] = 3;
					}
				}
				for (; i < number_of_beam_left; i++) {
					note_left.getBeamType()[i] = 5;
				}

				return;
			}
		} else {
			return;
		}
	}

	// 初始化梁，设置符干位置和方向
	void initBeam(int track_num) {
		int i = 0;
		boolean emptystack = false;
		Iterator<BaseNote> iterator_list = sv[track_num].iterator();
		ArrayList<Beam> stack_beam = new ArrayList<Beam>();
		boolean flag_pushstack = false;
		ArrayList<BaseNote> notegroup = new ArrayList<BaseNote>();
		int beamcount = 0;
		while (iterator_list.hasNext()) {
			i = 0;
			flag_pushstack = false;
			BaseNote notetemp = (BaseNote) iterator_list.next();
			byte[] buf = notetemp.getBeamType();
			int beamnumber = notetemp.getBeamNumber();
			if (buf == null) {
				continue;
			}

			if (notetemp.getChordCount() < 0) {
				continue;
			}

			emptystack = false;

			while (i < beamnumber) {

				// Per-level beam codes as read here: 1 opens a beam pushed on the stack, 2
				// continues an open beam, 3 closes the most recently opened beam, 4 makes a beam
				// with only a left note, and 5 makes one with only a right note.
				switch (buf[i]) {
				case 1:
					Beam temp1 = new Beam(notetemp);
					stack_beam.add(temp1);
					flag_pushstack = true;
					break;
				case 2:
					flag_pushstack = true;
					break;
				case 3:
					int size = stack_beam.size();
					int index = size;
					index -= 1;
					// A close with no open beam is ignored, so this level adds nothing.
					if (index >= 0) {
						Beam temp3 = stack_beam.remove(index);
						temp3.right = notetemp;
						// The closed beam's stack position becomes its level, so nested beams get
						// 0, 1, 2 in the order they were opened.
						temp3.index = index;
						beamlist[track_num].add(temp3);
						beamcount++;
						flag_pushstack = true;
						if (stack_beam.isEmpty())
							emptystack = true;
					}
					break;
				case 4:
					Beam temp4 = new Beam();
					temp4.left = notetemp;
					temp4.index = i;
					beamlist[track_num].add(temp4);
					beamcount++;
					flag_pushstack = true;
					break;
				case 5:
					Beam temp5 = new Beam();
					temp5.right = notetemp;
					temp5.index = i;
					beamlist[track_num].add(temp5);
					beamcount++;
					flag_pushstack = true;
					break;
				default:
					break;
				}
				i++;
			}
			// A note joins the group when any of its levels touched a beam.
			if (flag_pushstack)
				notegroup.add(notetemp);

			// Every opened beam is closed, so the group is finished. It gets one stem direction
			// and one slope, and only the beams added since the last group are laid out.
			if (emptystack) {
				int max_index = 0;
				int min_index = 0;
				// Both bounds start off the staff so the first note always replaces them.
				float maxy = -100;
				float miny = score.h + 100;

				int size = notegroup.size();
				for (int j = 0; j < size; j++) {
					notetemp = (BaseNote) notegroup.get(j);
					notetemp.setIsBeamJoined(true);
					if (notetemp.y_onestaff > maxy) {
						maxy = notetemp.y_onestaff;
						max_index = j;
					}

					// The smallest y is taken from a chord's rear note, while the largest y comes
					// from the base note.
					if (notetemp.getChordRear() != null) {
						notetemp = notetemp.getChordRear();
					}

					if (notetemp.y_onestaff < miny) {
						miny = notetemp.y_onestaff;
						min_index = j;
					}
				}

				BaseNote maxbasenote = notegroup.get(max_index);
				BaseNote minbasenote = notegroup.get(min_index);
				byte stemtoward = 0;

				BaseNote tempnote;
				float distance_to_midline_max = Math.abs(maxbasenote.y_onestaff
						+ score.halfblankbtwline_onestaff - score.middleline_y_onestaff);
				float distance_to_midline_min;

				if (minbasenote.getChordRear() == null)
					distance_to_midline_min = Math.abs(minbasenote.y_onestaff
							+ score.halfblankbtwline_onestaff - score.middleline_y_onestaff);
				else
					distance_to_midline_min = Math.abs(minbasenote.getChordRear().y_onestaff
							+ score.halfblankbtwline_onestaff - score.middleline_y_onestaff);
				// Stem direction follows whichever extreme is farther from the middle line. On a
				// tie it follows the note with the largest y.
				if (distance_to_midline_max >= distance_to_midline_min) {

					stemtoward = maxbasenote.getStemToward();

					// tempnote is the reference note whose stem end stays fixed. The other notes'
					// stem ends are placed on a line through it.
					if (track_num % 2 == 1) {
						tempnote = (BaseNote) maxbasenote;
					} else {
						tempnote = (BaseNote) minbasenote;
					}

					if (tempnote.getStemToward() != stemtoward) {
						tempnote.setStemToward(stemtoward);

						if (tempnote.getChordCount() > 0) {
							// Chord members must follow their base note directly in sv. The
							// sublist end is exclusive, hence the + 1; for example, a base at
							// index 5 with chord count 2 gives entries 5 to 7.
							int base_note_position = sv[track_num].indexOf(tempnote);
							List<BaseNote> notelist = sv[track_num].subList(base_note_position,
									base_note_position + tempnote.getChordCount() + 1);
							ListIterator<BaseNote> it = notelist.listIterator();
							setNoteAlign(tempnote, it);
						}

						BaseNote rear = tempnote.getChordRear();
						if (rear != null) {
							rear.setStemToward(stemtoward);
							tempnote.setStemPos(rear.getStemPos());
						}
					}

				} else {
					stemtoward = minbasenote.getStemToward();
					if (track_num % 2 == 0) {
						// For an even track this reads the next track, so sv needs an entry at
						// track_num + 1.
						if (!sv[track_num + 1].isEmpty()) {
							tempnote = (BaseNote) minbasenote;
						}

						else {
							tempnote = (BaseNote) maxbasenote;
						}
					} else {
						tempnote = (BaseNote) maxbasenote;
					}

					if (tempnote.getStemToward() != stemtoward) {

						tempnote.setStemToward(stemtoward);

						if (tempnote.getChordCount() > 0) {
							int base_note_position = sv[track_num].indexOf(tempnote);
							List<BaseNote> notelist = sv[track_num].subList(base_note_position,
									base_note_position + tempnote.getChordCount() + 1);
							ListIterator<BaseNote> it = notelist.listIterator();
							setNoteAlign(tempnote, it);
						}

					}
				}

				// 处理符杆位置，符尾方向
				int trend = 0;
				int max_trend = 0;
				float tan = 0.0f;
				float tan_scoreview = 0.0f;

				BaseNote note0 = (BaseNote) notegroup.get(0);
				BaseNote notex = (BaseNote) notegroup.get(size - 1);

				if (size == 2) {
					BaseNote notei = note0;
					BaseNote notej = notex;
					if (stemtoward == 1) {
						if (notei.getChordRear() != null)
							notei = notei.getChordRear();

						if (notej.getChordRear() != null)
							notej = notej.getChordRear();
					}
					// Equal heights leave tan at 0, which gives a flat beam. Otherwise the beam
					// rises or falls by half a line gap across the pair.
					if (notej.y_onestaff > notei.y_onestaff) {
						tan = (float) score.halfblankbtwline_onestaff / (notej.x_onestaff - notei.x_onestaff);
						tan_scoreview = (float) score.halfblankbtwline_scoreview
								/ (notej.x_scoreview - notei.x_scoreview);
					} else if (notej.y_onestaff < notei.y_onestaff) {
						tan = (float) -score.halfblankbtwline_onestaff / (notej.x_onestaff - notei.x_onestaff);

						tan_scoreview = (float) -score.halfblankbtwline_scoreview
								/ (notej.x_scoreview - notei.x_scoreview);
					}

					for (i = 0; i < size; i++) {
						BaseNote noteresize = (BaseNote) notegroup.get(i);
						if (noteresize != tempnote) {

							if (noteresize.getStemToward() != stemtoward) {
								noteresize.setStemToward(stemtoward);
								if (noteresize.getChordCount() > 0) {
									int base_note_position = sv[track_num].indexOf(noteresize);
									List<BaseNote> notelist = sv[track_num].subList(base_note_position,
											base_note_position + noteresize.getChordCount() + 1);
									ListIterator<BaseNote> it = notelist.listIterator();
									setNoteAlign(noteresize, it);
								}
							}

							noteresize.setStemPos(
									tempnote.getStemPos() + (noteresize.x_onestaff - tempnote.x_onestaff) * tan);
							noteresize.setStemPosScoreView(tempnote.getStemPosScoreView()
									+ (noteresize.x_scoreview - tempnote.x_scoreview) * tan_scoreview);
						}
					}
				} else {

					// This is the threshold for a sloped beam, two thirds of the group size. With
					// 4 notes it is 2.67, so three notes moving in one direction (2 steps, 3 after
					// the bump below) slope the beam, and two do not.
					float top_middle_trend_fa = (float) (size * 2) / 3;

					for (i = 1; i < size; i++) {
						BaseNote notei = (BaseNote) notegroup.get(i);
						BaseNote notej = (BaseNote) notegroup.get(i - 1);

						if (stemtoward == 1) {
							if (notei.getChordRear() != null)
								notei = notei.getChordRear();

							if (notej.getChordRear() != null)
								notej = notej.getChordRear();
						}

						// trend counts consecutive steps in one direction. It restarts at ±1 when
						// the direction changes and at 0 on equal heights. max_trend keeps the
						// longest run together with its sign.
						if (notei.y_onestaff > notej.y_onestaff) {
							if (trend >= 0)
								trend += 1;
							else {
								trend = 1;
							}

						} else if (notei.y_onestaff < notej.y_onestaff) {
							if (trend <= 0)
								trend -= 1;
							else {
								trend = -1;
							}
						} else {
							trend = 0;
						}

						if (Math.abs(trend) > Math.abs(max_trend))
							max_trend = trend;
					}

					// Turns a count of steps into a count of notes.
					if (max_trend > 0)
						max_trend++;
					else if (max_trend < 0) {
						max_trend--;
					}

					// However long the run, the slope spans the whole group from the first note to
					// the last by half a line gap.
					if (max_trend > top_middle_trend_fa) {
						tan = (float) score.halfblankbtwline_onestaff / (notex.x_onestaff - note0.x_onestaff);
						tan_scoreview = (float) score.halfblankbtwline_scoreview
								/ (notex.x_scoreview - note0.x_scoreview);
					} else if (max_trend < -top_middle_trend_fa) {
						tan = (float) -score.halfblankbtwline_onestaff / (notex.x_onestaff - note0.x_onestaff);

						tan_scoreview = (float) -score.halfblankbtwline_scoreview
								/ (notex.x_scoreview - note0.x_scoreview);
					}

					for (i = 0; i < size; i++) {
						BaseNote noteresize = (BaseNote) notegroup.get(i);
						if (noteresize != tempnote) {

							if (noteresize.getStemToward() != stemtoward) {
								noteresize.setStemToward(stemtoward);
								if (noteresize.getChordCount() > 0) {
									int base_note_position = sv[track_num].indexOf(noteresize);
									List<BaseNote> notelist = sv[track_num].subList(base_note_position,
											base_note_position + noteresize.getChordCount() + 1);
									ListIterator<BaseNote> it = notelist.listIterator();
									setNoteAlign(noteresize, it);
								}
							}

							noteresize.setStemPos(
									tempnote.getStemPos() + (noteresize.x_onestaff - tempnote.x_onestaff) * tan);
							noteresize.setStemPosScoreView(tempnote.getStemPosScoreView()
									+ (noteresize.x_scoreview - tempnote.x_scoreview) * tan_scoreview);
						}
					}
				}

				i = 0;
				size = beamlist[track_num].size();

				// This group's beams are the last beamcount entries of beamlist, so they are laid
				// out here with the group's slope.
				while (i < beamcount) {
					beamlist[track_num].get(size - i - 1).calculate(tan);
					beamlist[track_num].get(size - i - 1).calculateScoreView(tan_scoreview);
					i++;
				}

				// Reset so the next group starts empty.
				notegroup.clear();
				beamcount = 0;
			}

		}

	}

	/**
	 * Joins two grace notes with two beam levels. With stem 1 the note with the smaller y keeps
	 * its stem end; otherwise the one with the larger y keeps it. The other stem end is moved onto
	 * the slope, and equal heights change neither note.
	 */
	void initGraceBeam(GraceNote note0, GraceNote notex) {
		float tan = 0.0f;
		float tan_scoreview = 0.0f;

		if (notex.y_onestaff > note0.y_onestaff) {
			tan = (float) score.halfblankbtwline_onestaff / (notex.x_onestaff - note0.x_onestaff);
			tan_scoreview = (float) score.halfblankbtwline_scoreview / (notex.x_scoreview - note0.x_scoreview);
		} else if (notex.y_onestaff < note0.y_onestaff) {
			tan = (float) -score.halfblankbtwline_onestaff / (notex.x_onestaff - note0.x_onestaff);

			tan_scoreview = (float) -score.halfblankbtwline_scoreview / (notex.x_scoreview - note0.x_scoreview);
		}

		if (note0.stem_toward == 1) {
			if (notex.y_onestaff > note0.y_onestaff) {
				notex.stem_pos = note0.stem_pos + (notex.x_onestaff - note0.x_onestaff) * tan;

				notex.stem_pos_scoreview = note0.stem_pos_scoreview
						+ (notex.x_scoreview - note0.x_scoreview) * tan_scoreview;
			} else if (notex.y_onestaff < note0.y_onestaff) {
				note0.stem_pos = notex.stem_pos + (note0.x_onestaff - notex.x_onestaff) * tan;

				note0.stem_pos_scoreview = notex.stem_pos_scoreview
						+ (note0.x_scoreview - notex.x_scoreview) * tan_scoreview;
			}
		} else {
			if (notex.y_onestaff > note0.y_onestaff) {
				note0.stem_pos = notex.stem_pos + (note0.x_onestaff - notex.x_onestaff) * tan;

				note0.stem_pos_scoreview = notex.stem_pos_scoreview + (note0.x_scoreview - notex.x_scoreview) * tan_scoreview;
			} else if (notex.y_onestaff < note0.y_onestaff) {
				notex.stem_pos = note0.stem_pos + (notex.x_onestaff - note0.x_onestaff) * tan;

				notex.stem_pos_scoreview = note0.stem_pos_scoreview + (notex.x_scoreview - note0.x_scoreview) * tan_scoreview;
			}
		}

		Beam temp1 = new Beam(note0, notex);
		temp1.index = 0;
		temp1.calculate(tan);

		temp1.calculateScoreView(tan_scoreview);
		// Both beams go into the list of note0's track.
		beamlist[note0.track].add(temp1);

		Beam temp2 = new Beam(note0, notex);
		temp2.index = 1;
		temp2.calculate(tan);
		temp2.calculateScoreView(tan_scoreview);
		beamlist[note0.track].add(temp2);

		note0.isbeam = true;
		notex.isbeam = true;
	}

	/**
	 * it must yield the chord's base note followed by getChordCount() members. Stem 1 walks the
	 * pairs in list order and takes the stem position from the last member. Stem 2 first sets
	 * every member's direction and then walks the pairs in reverse. Any other value only clears
	 * the wide flag, and the flag is set again if any pair call returns true.
	 */
	void setNoteAlign(BaseNote notetemp, ListIterator<BaseNote> it) {
		notetemp.setIsWide(false);
		if (notetemp.getStemToward() == 1) {
			notetemp.setAlignX(true);
			BaseNote notelast = (BaseNote) it.next();
			byte i = notetemp.getChordCount();
			while (i-- > 0) {
				BaseNote buttom = notelast;
				BaseNote top = (BaseNote) it.next();
				top.setStemToward((byte) 1);
				top.setAlignX(true);
				if (score.setNoteAlignXWhenStemUp(buttom, top))
					notetemp.setIsWide(true);
				notelast = top;
			}
			notetemp.setStemPos(notelast.getStemPos());
		}
		// down
		else if (notetemp.getStemToward() == 2) // down
		{
			it.next();
			byte i = notetemp.getChordCount();
			while (i-- > 0) {
				BaseNote notetemp0 = it.next();
				notetemp0.setStemToward((byte) 2);

			}
			// After the forward pass the iterator sits past the last member. previous() therefore
			// returns the last member first, and the loop ends on the base note.
			i = notetemp.getChordCount();
			BaseNote top = it.previous();
			top.setAlignX(true);
			BaseNote notetemp0;
			while (i-- > 0) {
				notetemp0 = it.previous();
				notetemp0.setAlignX(true);
				BaseNote buttom = notetemp0;
				if (score.setNoteAlignXWhenStemDown(buttom, top))
					notetemp.setIsWide(true);
				top = buttom;
			}
		}
	}

}
