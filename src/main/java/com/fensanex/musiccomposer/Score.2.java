package com.fensanex.musiccomposer;

import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class Score implements GestureDetector.OnGestureListener {
	String title;
	String subtitle;
	String composer;
	int track;
	int active_lastmeasure;
	int active_firstmeasure;
	float active_firstmeasure_offset;

	ArrayList<Measure> measuremanager;
	LinkedList<Wedge>[] wedgemanager;

	int h;
	int w;

	byte state_view;

	float blankbtwline_scoreview;
	int staffcount;
	float[] standardline_y_scoreview;
	static ArrayList<TieLine> DrawedTieLine = new ArrayList<TieLine>();
	ArrayList<Measure> displayedmeasures = new ArrayList<Measure>();

	boolean isScrollingWhenFling;
	boolean isScrollingWhenPlaying;
	boolean isScrollingWhenAddNote;
	boolean isScrollingWhenSelecting;
	float v;
	float moved;
	float distanceForScroll;
	long lasttime;
	boolean readyToPlay;
	int framesInScroll;

	float activewidth_onestaff;
	float[] totalwidth_onestaff;
	float scrollbar_x1, scrollbar_x2;
	float redline_x;
	boolean isplaying;
	BaseNote playingnote;
	byte write_state;
	float touchline_y;

	byte addone_selected;
	boolean isaddone_down;
	byte power_selected;
	boolean ispower_down;
	boolean isaiming;
	MotionEvent event_temp;
	Measure editingmeasure;

	float activewidth_scoreview;
	float totalwidth_scoreview;
	float offset_y_SV;
	Measure selectedmeasure;
	float last_x;

	EditActivity editactivity;

	void draw(Canvas canvas) {
		// Only on the first frame of a play scroll is lasttime reset to now. Otherwise the first
		// interval would be measured from an old timestamp and jump the view.
		if (isScrollingWhenPlaying && framesInScroll++ == 0) {
			lasttime = System.currentTimeMillis();
		}

		if (state_view == 1) {

			drawLineOneStaff(canvas);

			float sumwidth = -active_firstmeasure_offset;

			int measure_painting = active_firstmeasure;

			// One-staff view never runs out of measures. When painting reaches the end, a fresh
			// measure is appended and initialised, so the next get() is always in range.
			while (sumwidth < w) {
				Measure m = measuremanager.get(measure_painting);
				m.drawOneStaff(canvas, sumwidth);
				displayedmeasures.add(m);
				// track >> 1 picks the staff's width: tracks 0 and 1 use index 0, tracks 2 and 3
				// index 1.
				sumwidth += m.width_onestaff[track >> 1];
				measure_painting++;
				if (measure_painting == measuremanager.size()) {
					Measure m1 = new Measure(this);
					measuremanager.add(m1);
					m1.init(false);
				}
			}

			int size = measuremanager.size();
			// Up to three measures past the right edge get their offsets set without being drawn.
			for (int i = 0; i < 3 && measure_painting < size; i++, measure_painting++) {
				Measure m = measuremanager.get(measure_painting);
				m.setOffset(sumwidth);
				sumwidth += m.width_onestaff[track >> 1];
			}

			// hasDrawn: 1 = start measure shown, 2 = end measure shown, 3 = spans the view, 0 = not shown
			Iterator<Wedge> it = wedgemanager[track >> 1].iterator();
			while (it.hasNext()) {
				Wedge wedge = it.next();
				if (displayedmeasures.contains(wedge.measures[0])) {
					wedge.drawOnestaff(canvas, true, 0f);
					wedge.hasDrawn = 1;
				} else if (displayedmeasures.contains(wedge.measures[1])) {
					wedge.drawOnestaff(canvas, false, 0f);
					wedge.hasDrawn = 2;
				}
				else if (displayedmeasures.get(0).index > wedge.measures[0].index
						&& displayedmeasures.get(0).index < wedge.measures[1].index) {

					// The wedge starts left of the view and ends right of it. Walk back from the
					// first shown measure, subtracting each width, until the start measure's own
					// width is subtracted; that gives its x. Example: first shown at offset 10,
					// previous widths 200 and 150, wedge starts two back: 10 - 200 - 150 = -340.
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

			// Scrollbar start is the scrolled fraction of the total width times w. Its length is
			// w/total of the view. Example: total 4000, w 1000, active 2000 gives x1 = 500, x2 =
			// 750.
			scrollbar_x1 = activewidth_onestaff
					/ totalwidth_onestaff[track >> 1] * w;
			scrollbar_x2 = scrollbar_x1 + (float) w
					/ (float) totalwidth_onestaff[track >> 1] * w;
			canvas.drawRect(scrollbar_x1, ImageUtils.Scroll_Top_Onestaff,
					scrollbar_x2, h, ImageUtils.ScrollBarPaint);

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

			JustAdd.draw(canvas, displayedmeasures);

			// Both lists hold only this frame's items. DrawedTieLine is static, so clearing here
			// keeps one frame's ties from leaking into the next.
			displayedmeasures.clear();
			DrawedTieLine.clear();

			if (isScrollingWhenPlaying) {
				long curtime = System.currentTimeMillis();
				long timeinterval = curtime - lasttime;
				// Distance this frame is elapsed milliseconds times v. moved accumulates it until
				// distanceForScroll is reached.
				float movedinterval = timeinterval * v;
				moved += movedinterval;
				if (moved >= distanceForScroll) {
					clearAnimationScrollSetting();

				} else {
					active_firstmeasure_offset += movedinterval;
					// The first measure may scroll right by at most one note-head width.
					// activewidth_onestaff is reset with it so the scrollbar matches the clamped
					// position.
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
						// Carry overflow into the following measures so the offset stays below the
						// first measure's width. Example: widths 300 then 200, offset 550, which
						// becomes index+1 at 250, then index+2 at 50. This stops at the last
						// index, so get() stays in range.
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
				// The next frame's interval is measured from this frame. invalidate() requests
				// that frame, so the animation keeps running until a stop branch is taken.
				lasttime = curtime;
				editactivity.editview.invalidate();
				// redline_x is set here and used by the red line at the end of this same draw.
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
						// Sends message 4 once, only after a backward add-note scroll finishes
						// while readyToPlay is set. The flag is cleared so later frames don't
						// resend it.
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
							// Backward scroll: while the offset is negative, step to earlier
							// measures and add their widths. Index 0 may keep a negative offset,
							// which the clamp above bounds.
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
				long curtime = System.currentTimeMillis();

				if (v > 0) {
					long timeinterval = curtime - lasttime;
					// Fling decays linearly by 0.005 per ms, applied before this frame's step.
					// Example: v = 1.0 falls to the 0.01 stop after about 198 ms.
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
					long timeinterval = curtime - lasttime;
					// Mirror of the forward fling: negative v rises toward zero and stops once it
					// reaches -0.01.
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
				// While selecting, the pointer in the outer tenth of the width scrolls the view.
				// Example: w = 1000 scrolls right past 900 and left below 100.
				if (last_x > w * 0.9f) {
					startScrollingWhenSelecting(true);
				} else if (last_x < w * 0.1f) {
					startScrollingWhenSelecting(false);
				}
				editactivity.editview.invalidate();
			}

		} else {

			boolean isrearmeasure = false;

			if (active_firstmeasure_offset <= -w) {
				canvas.save();
				canvas.translate(w / 2, 0);
				// An empty title is shown as "Untitled".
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
			while (sumwidth < w) {
				// Unlike one-staff view, score view does not append measures. It stops and tells
				// drawLineScoreView that the end of the score is in view.
				if (measure_painting >= measuremanager.size()) {
					isrearmeasure = true;
					break;
				}
				Measure m = measuremanager.get(measure_painting);
				m.drawScoreView(canvas, sumwidth);
				active_lastmeasure = measure_painting;
				// Selected measure gets a border spanning every staff, from four line gaps above
				// the top line to eight below the last.
				if (m == selectedmeasure) {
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

			for (int k = 0; k < staffcount; k++) {
				Iterator<Wedge> it1 = wedgemanager[k].iterator();
				canvas.save();
				// Wedges of each staff are drawn relative to that staff's line, so the canvas is
				// shifted per staff and restored after.
				canvas.translate(0, standardline_y_scoreview[k] - offset_y_SV);
				while (it1.hasNext()) {
					Wedge wedge = it1.next();
					// In score view the painting loop can stop before drawing anything, so the
					// list may be empty. That is why the spanning case below checks isEmpty before
					// get(0).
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
							// Score view allows scrolling a full view width left of the first
							// measure. At that point the title page drawn above becomes visible
							// (offset <= -w).
							active_firstmeasure_offset = -w;
							activewidth_scoreview = active_firstmeasure_offset;
						} else {
							int size1 = measuremanager.size();
							// The index can be past the end here. Pin it to the last measure with
							// offset equal to its width, then stop the fling.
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
		// The red line is drawn last, over everything, at the full height in both views.
		if (isplaying) {
			canvas.drawLine(redline_x, 0, redline_x, h,
					ImageUtils.RedLinePaint);
		}
	}

}
