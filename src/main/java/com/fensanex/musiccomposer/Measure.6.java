package com.fensanex.musiccomposer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class Measure implements Cloneable {
	Score score;
	float[] beatsum;
	float offsetonestaff;	//Parameters of one staff.
	float[] width_onestaff;
	
	/**
	 * sv is indexed by score.track, while width_onestaff and powersign use score.track >> 1, so
	 * tracks 2 and 3 share index 1.
	 */
	LinkedList<BaseNote>[] sv;
	LinkedList<PowerSign>[] powersign;

	ListIterator<BaseNote> iterator;
	PowerSign powertobeadd;
	ListIterator<PowerSign> iterator_powersign;
	float power_x;
	
	void drawAim(Canvas canvas, MotionEvent event) {
		float mx = event.getX();
		float x1 = mx - score.halfblankbtwline_onestaff;
		float x2 = mx + score.halfblankbtwline_onestaff;
		RectF rect1, rect2; //xrect, yrect
		Paint paint1, paint2; //xpaint, ypaint
		// A horizontal band spanning the staff, one half line gap above and below the row of
		// pitchtemp.
		rect2 = new RectF(offsetonestaff, score.standardline_y_onestaff + (score.pitchtemp - 1) * score.halfblankbtwline_onestaff, offsetonestaff + width_onestaff[score.track >> 1], score.standardline_y_onestaff + (score.pitchtemp + 1) * score.halfblankbtwline_onestaff);
		
		if (score.write_state != 0) { 
			if (score.isalignnote) {
				rect1 = score.alignxrect;
				paint1 = ImageUtils.aimpaintblueselected;
				paint2 = ImageUtils.aimpaintred;
				if (score.hasnote) {
					paint2 = ImageUtils.aimpaintblue;
				}
			} else {
				rect1 = new RectF(x1, 0, x2, score.h);
				paint1 = ImageUtils.aimpaintred;
				paint2 = ImageUtils.aimpaintred;
			}
			canvas.drawRect(rect1, paint1);
			canvas.drawRect(rect2, paint2);
		} else if (score.isnote_down) {
			drawAddLine(canvas, x1, x2);
			if (score.isfull) {
				if (score.isalignnote) {
					rect1 = score.alignxrect;
					paint1 = ImageUtils.aimpaintblueselected;
					paint2 = ImageUtils.aimpaintblue;
					if (score.hasnote) {
						paint2 = ImageUtils.aimpaintred;
					} else {
						if (score.ischangingnote) {
							paint2 = ImageUtils.aimpaintblue;
							if (score.isnotchangeable) {
								paint1 = ImageUtils.aimpaintred;
								paint2 = ImageUtils.aimpaintred;
							}
						} else {
							if (score.isdifferentfromchordbase) {
								paint1 = ImageUtils.aimpaintred;
								paint2 = ImageUtils.aimpaintred;
							}
						}
					}
				} else {
					rect1 = new RectF(x1, 0, x2, score.h);
					paint1 = ImageUtils.aimpaintred;
					paint2 = ImageUtils.aimpaintred;
				}
			} else {
				paint2 = ImageUtils.aimpaintblue;
				paint1 = ImageUtils.aimpaintblueselected;
				if (score.isalignnote) {
					if (score.hasnote) {
						paint2 = ImageUtils.aimpaintred;
					} else {
						if (score.ischangingnote) {
							paint2 = ImageUtils.aimpaintblue;
							if (score.isnotchangeable) {
								paint2 = ImageUtils.aimpaintred;
								paint1 = ImageUtils.aimpaintred;
							}
						} else{
							if (score.isdifferentfromchordbase) {
								paint2 = ImageUtils.aimpaintred;
								paint1 = ImageUtils.aimpaintred;
							}
						}
					}
					rect1 = score.alignxrect;
				} else {
					rect1 = new RectF(x1, 0, x2, score.h);
					paint1 = ImageUtils.aimpaintblue;
				}
			}
			canvas.drawRect(rect1, paint1);
			canvas.drawRect(rect2, paint2);
		} else if (score.isaddone_down) {
			if (score.isalignnote) {
				rect1 = score.alignxrect;
				// Selections 1 and 2 do not depend on pitch, so only the column is drawn. Higher
				// selections compare pitches and also draw the pitch band.
				if (score.addone_selected <= 2) {
					if (score.iscannotadddot) {
						paint1 = ImageUtils.aimpaintred;
					} else {
						paint1 = ImageUtils.aimpaintblueselected;
					}
					canvas.drawRect(rect1, paint1);
				} else {
					if (score.hasnote) {
						paint2 = ImageUtils.aimpaintblueselected;
					} else {
						paint2 = ImageUtils.aimpaintred;
					}
					paint1 = ImageUtils.aimpaintblue;
					canvas.drawRect(rect1, paint1);
					canvas.drawRect(rect2, paint2);
				}
			} else {
				rect1 = new RectF(x1, 0, x2, score.h);
				if (score.addone_selected <= 2) {
					paint1 = ImageUtils.aimpaintred;
					canvas.drawRect(rect1, paint1);
				} else {
					paint1 = ImageUtils.aimpaintred;
					paint2 = ImageUtils.aimpaintred;
					canvas.drawRect(rect1, paint1);
					canvas.drawRect(rect2, paint2);
				}
			}
		} else if (score.isorn_down) {
			if (score.isalignnote) {
				if (score.orntype_selected != -1) {
					rect1 = score.alignxrect;
					if (score.iscanaddorn) {
						paint1 = ImageUtils.aimpaintblueselected;
					} else {
						paint1 = ImageUtils.aimpaintredselected;
					}
					canvas.drawRect(rect1, paint1);
				} else if (score.isNormalNote) {
					if (score.iscanaddorn) {
						if (score.graceaimLR) {
							GraceNote.AimRectBlueR.setBounds(score.gracexrect);
							GraceNote.AimRectBlueR.draw(canvas);
						} else {
							GraceNote.AimRectBlueL.setBounds(score.gracexrect);
							GraceNote.AimRectBlueL.draw(canvas);
						}
						paint2 = ImageUtils.aimpaintblue;
					} else {
						if (score.graceaimLR) {
							GraceNote.AimRectRedR.setBounds(score.gracexrect);
							GraceNote.AimRectRedR.draw(canvas);
						} else {
							GraceNote.AimRectRedL.setBounds(score.gracexrect);
							GraceNote.AimRectRedL.draw(canvas);
						}
						paint2 = ImageUtils.aimpaintred;
					}
					canvas.drawRect(rect2, paint2);
				} else {
					rect1 = new RectF(x1, 0, x2, score.h);
					paint1 = ImageUtils.aimpaintred;
					canvas.drawRect(rect1, paint1);
				}
			} else {
				rect1 = new RectF(x1, 0, x2, score.h);
				paint1 = ImageUtils.aimpaintred;
				canvas.drawRect(rect1, paint1);
			}
		} else if (score.ispower_down && score.power_selected < 9) {
			paint1 = ImageUtils.aimpaintblue;
			canvas.drawLine(mx, 0, mx, score.h, paint1);
		}
	}
	
	void drawAddLine(Canvas canvas, float x1, float x2) {
		if (score.pitchtemp >= 10) {
			int hei;
			float y1;
			// Only even positions carry a line, so an odd pitch starts one step closer to the
			// staff. For example, 13 draws lines at 12 and 10.
			if (score.pitchtemp % 2 == 0) {
				hei = score.pitchtemp;
			} else {
				hei = score.pitchtemp - 1;
			}
			for (int i = hei; i >= 10; i = i - 2) {
				y1 = score.standardline_y_onestaff + i * score.halfblankbtwline_onestaff;
				canvas.drawLine(x1 - ImageUtils.NoteHead_Width_Onestaff * 5, y1, x2 + ImageUtils.NoteHead_Width_Onestaff * 5, y1, ImageUtils.linepaint);
			}
		} else if (score.pitchtemp <= -2) {
			int hei;
			float y1;
			// In Java, -5 % 2 is -1, so odd negative pitches round up here. For example, -5 draws
			// lines at -4 and -2.
			if (score.pitchtemp % 2 == 0) {
				hei = score.pitchtemp;
			} else {
				hei = score.pitchtemp + 1;
			}
			for (int i = hei; i <= -2; i = i + 2) {
				y1 = score.standardline_y_onestaff + i * score.halfblankbtwline_onestaff;
				canvas.drawLine(x1 - ImageUtils.NoteHead_Width_Onestaff * 5, y1, x2 + ImageUtils.NoteHead_Width_Onestaff * 5, y1, ImageUtils.linepaint);
			}
		}
	}
	
	PowerSign trackPowerBorder(MotionEvent event) {
		PowerSign powersign_rect = null;
		// Only x is shifted to staff coordinates, since sign rects hold staff-relative x. Returns
		// the first sign hit, or null if none is hit.
		float x = event.getX() - offsetonestaff, y = event.getY();
		Iterator<PowerSign> it = powersign[score.track >> 1].iterator();
		while (it.hasNext()) {
			PowerSign iterator_p = it.next();
			if (iterator_p.rect.contains(x, y)) {
				powersign_rect = iterator_p;
				powersign_rect.istracking = true;
				powersign_rect.istrackinside = true;
				break;
			}
		}
		return powersign_rect;
	}
	
	void removePower(PowerSign powersign_rect, MotionEvent event) {
		// The sign is removed only if the touch is still inside it. Otherwise its tracking flags
		// are cleared.
		if (powersign_rect.istrackinside) {
			powersign[score.track >> 1].remove(powersign_rect);
		} else {
			powersign_rect.istracking = false;
			powersign_rect.istrackinside = false;
		}
	}

	void locatePower(MotionEvent event) {
		powertobeadd = new PowerSign(score.power_selected, score.track >> 1);
		power_x = event.getX() - offsetonestaff;
		boolean flag = true;
		// Each existing sign's zone is widened by half the new sign's width on both sides. The
		// cursor stops just before the first sign that is past the touch or overlaps it. This
		// method only ever sets isalignpower to true.
		while (iterator_powersign.hasNext() && flag) {
			PowerSign point = iterator_powersign.next();
			if (power_x < point.x_onestaff - powertobeadd.width_onestaff / 2) {
				flag = false;
				iterator_powersign.previous();
			} else if (power_x <= point.x_onestaff + point.width_onestaff + powertobeadd.width_onestaff / 2) {
				flag = false;
				score.isalignpower = true;
				iterator_powersign.previous();
			}
		}
	}
	
	void trackPower(MotionEvent event, float eventx_last, float eventy_last) {
		power_x = event.getX() - offsetonestaff;
		if (power_x != eventx_last) {
			// Steps back one sign so the one passed last is checked again after the move.
			if (iterator_powersign.hasPrevious()) {
				PowerSign point = iterator_powersign.previous();
			}
			boolean flag = true;
			while (iterator_powersign.hasNext() && flag) {
				PowerSign point = iterator_powersign.next();
				if (power_x < point.x_onestaff - powertobeadd.width_onestaff / 2) {
					flag = false;
					score.isalignpower = false;
					iterator_powersign.previous();
				} else if (power_x <= point.x_onestaff + point.width_onestaff + powertobeadd.width_onestaff / 2) {
					flag = false;
					score.isalignpower = true;
					iterator_powersign.previous();
				} else {
					score.isalignpower = false;
				}
			}
		}
	}

	void locateNote(MotionEvent event) {
		boolean locate = true;
		float x = event.getX() - offsetonestaff, left, right;
		while (iterator.hasNext() && locate) {
			BaseNote currnote = iterator.next();
			left = currnote.x_onestaff - ImageUtils.NoteHead_Width_Onestaff * 0.3f;
			right = currnote.x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.3f;
			if (x < left) {
				locate = false;
			} else if (x <= right) {
				score.isalignnote = true;
				score.alignxrect = new RectF(offsetonestaff + currnote.x_onestaff, 0, offsetonestaff + currnote.x_onestaff + ImageUtils.NoteHead_Width_Onestaff, score.h);
				locate = false;
			}
		}
		// eventx_last is 0.1 less than the real x, so the "nothing moved" check in trackNote
		// cannot return early. Because the iterator is now set, trackNote does not call back into
		// locateNote.
		trackNote(event, event.getX() - 0.1f, 1);
	}
	
	/**
	 * Returns at once when neither coordinate changed. On return the cursor sits just before the
	 * note under the touch, so the trackNoteAlign methods can read it with next().
	 */
	void trackNote(MotionEvent event, float eventx_last, float eventy_last) {
		float y = event.getY(), x = event.getX() - offsetonestaff, left, right;
		if (event.getX() == eventx_last && y == eventy_last) {
			return;		// nothing moved
		} else {
			if (sv[score.track].isEmpty()) {
				return;		// no-note-checking mode.
			} else {
				boolean flag = true, flashback = false;		//Used to determine whether back to previous is needed.
				score.isalignnote = false;
				BaseNote currnote = sv[score.track].getFirst();
				if (iterator == null) {
					iterator = sv[score.track].listIterator();
					locateNote(event);
				}
				// step back to the base note of the current chord
				while (iterator.hasPrevious()) {
					currnote = iterator.previous();
					if (currnote.getChordCount() >= 0) {
						break;
					}
				}
				if (currnote.getChordCount() == 0 || !currnote.getIsWide()) {
					left = currnote.x_onestaff - ImageUtils.NoteHead_Width_Onestaff * 0.3f;
					right = currnote.x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.3f;
				} else {
					if (currnote.getStemToward() == 1) {
						left = currnote.x_onestaff - ImageUtils.NoteHead_Width_Onestaff * 0.3f;
						right = currnote.x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 2.3f;
					} else {
						left = currnote.x_onestaff - ImageUtils.NoteHead_Width_Onestaff * 1.3f;
						right = currnote.x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.3f;
					}
				}
				while (iterator.hasNext() && flag) {
					if (x > right) {
						currnote = iterator.next();
						if (currnote.getChordCount() == 0 || !currnote.getIsWide()) {
							left = currnote.x_onestaff - ImageUtils.NoteHead_Width_Onestaff * 0.3f;
							right = currnote.x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.3f;
						} else {
							if (currnote.getStemToward() == 1) {
								left = currnote.x_onestaff - ImageUtils.NoteHead_Width_Onestaff * 0.3f;
								right = currnote.x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 2.3f;
							} else {
								left = currnote.x_onestaff - ImageUtils.NoteHead_Width_Onestaff * 1.3f;
								right = currnote.x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.3f;
							}
						}
						flashback = true;
					} else if (x >= left) {
						score.isalignnote = true;
						// Left and right were widened by 0.3 head widths for hit testing, so this
						// removes that margin. A narrow note gets x to x+w, a wide stem-up chord x
						// to x+2w, and a stem-down chord x-w to x+w.
						score.alignxrect = new RectF(offsetonestaff + left + ImageUtils.NoteHead_Width_Onestaff * 0.3f, 0, offsetonestaff + right - ImageUtils.NoteHead_Width_Onestaff * 0.3f, score.h);
						flag = false;
						// The note under the touch was already returned by next(), so step back
						// once to put the cursor before it again.
						if (flashback) {
							iterator.previous();
						}
						if (score.write_state != 0) {
							trackNoteAlign_Note(y);
						} else {
							if (score.isnote_down) {
								trackNoteAlign_Note(y);
							} else if (score.isaddone_down) {
								trackNoteAlign_Addone(y);
							} else if (score.isorn_down) {
								trackNoteAlign_Orn(x, left, right);
							}
						}
					} else {
						flag = false;
						if (flashback) {
							iterator.previous();
						}
					}
				}
				
				// Reached when the forward loop ran out of notes, leaving the last note as the
				// candidate.
				if (!sv[score.track].isEmpty() && currnote == sv[score.track].getLast() && !(x > right)) {
					if (x >= left) {
						if (!iterator.hasNext()) {
							iterator.previous();
						}
						score.isalignnote = true;
						score.alignxrect = new RectF(offsetonestaff + left + ImageUtils.NoteHead_Width_Onestaff * 0.3f, 0, offsetonestaff + right - ImageUtils.NoteHead_Width_Onestaff * 0.3f, score.h);
						if (score.write_state != 0) {
							trackNoteAlign_Note(y);
						} else {
							if (score.isnote_down) {
								trackNoteAlign_Note(y);
								return;
							} else if (score.isaddone_down) {
								trackNoteAlign_Addone(y);
								return;
							} else if (score.isorn_down) {
								trackNoteAlign_Orn(x, left, right);
								return;
							}
						}
					} else {
						if (!iterator.hasNext()) {
							iterator.previous();
						}
						return;
					}
				}
			}
		}
	}

	void trackNoteAlign_Note(float y) {
		int chordcount;
		BaseNote notetemp = iterator.next();
		chordcount = notetemp.getChordCount();
		if (notetemp.notetype != score.note.notetype) {
			if (chordcount == 0) {
				score.ischangingnote = true;
				// Swapping the note's beat for the selected one must not push the track's beat sum
				// past beatmax. This limit is only enforced when write_state is 0.
				if (score.note.beat - notetemp.beat + beatsum[score.track] > score.beatmax && score.write_state == 0) {	
					score.isnotchangeable = true;
				} else {
					score.isnotchangeable = false;
				}
				score.isdifferentfromchordbase = false;
			} else if (chordcount != 0) {
				score.ischangingnote = false;
				score.isdifferentfromchordbase = true;
			}
		} else {
			if (score.note.notetype > 0 && score.note.notetype <= 6) {
				score.ischangingnote = false;
				score.isdifferentfromchordbase = false;
				if (notetemp.pitch == score.pitchtemp) {
					score.hasnote = true;
				} else {
					// look through the other notes of the chord
					if (chordcount > 0) {
						if (y < notetemp.y_onestaff + score.halfblankbtwline_onestaff) {
							score.hasnote = false;
							int j = 0;
							while (chordcount > 0) {
								chordcount --;
								notetemp = iterator.next();
								j ++;
								if (notetemp.pitch == score.pitchtemp) {
									score.hasnote = true;
									break;
								}
							}
							for (; j > 0; j --) {
								iterator.previous();
							}
							iterator.previous();
							return;
						}
					}
					score.hasnote = false;		//update the hasnote state.
				}
			} else {
				score.ischangingnote = false;
				score.isdifferentfromchordbase = false;
			}
		}
		// Puts the cursor back before the base note that next() read above.
		iterator.previous();
	}
	
	void trackNoteAlign_Addone(float y) {
		int iterator_c = 0;
		BaseNote notetemp = iterator.next();
		switch (score.addone_selected) {
		case 1:
			score.iscannotadddot = false;
			if (notetemp.notetype == 6 || notetemp.notetype == 12) {
				score.iscannotadddot = true;
				break;
			}
			// A first dot adds half of the note's beat. Flag it when that would push the track
			// past beatmax.
			if (notetemp.getDot() == 0 && beatsum[score.track] + notetemp.beat * 0.5f > score.beatmax) {
				score.iscannotadddot = true;
			}
			break;
		case 2:
			score.iscannotadddot = false;
			if (notetemp.notetype == 6 || notetemp.notetype == 12 || notetemp.notetype == 5 || notetemp.notetype == 11) {
				score.iscannotadddot = true;
				break;
			}
			// Going straight from no dot to two dots adds 0.75 of the beat.
			if (notetemp.getDot() == 0 && beatsum[score.track] + notetemp.beat * 0.75f > score.beatmax) {
				score.iscannotadddot = true;
			} else if (notetemp.getDot() == 1 && beatsum[score.track] + notetemp.beat / 6.0f > score.beatmax) {
				score.iscannotadddot = true;
			}
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			// Only note types up to 6 are compared by pitch. The matching note is kept in
			// notetoaddsharpflat.
			if (notetemp.notetype <= 6) {
				if (score.pitchtemp == notetemp.pitch) {
					score.hasnote = true;
					score.notetoaddsharpflat = notetemp;
				} else {
					// look through the other notes of the chord
					score.hasnote = false;
					// Checks the chord notes after the base note, then steps back over each one so
					// the cursor ends before the base note.
					for (byte i = (byte) notetemp.getChordCount(); i > 0; i --) {
						iterator_c ++;
						notetemp = iterator.next();
						if (score.pitchtemp == notetemp.pitch) {
							score.hasnote = true;
							score.notetoaddsharpflat = notetemp;
							break;
						}
					}
					for (; iterator_c > 0; iterator_c --) {
						notetemp = iterator.previous();
					}
				}
			}
			break;
		default:
			break;
		}
		iterator.previous();
	}

}
