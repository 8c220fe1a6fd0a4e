package com.fensanex.musiccomposer;
import android.graphics.Canvas;

public class Measure implements Cloneable {

	float offsetonestaff;
	Score score;

	void drawStringsImage(Canvas canvas) {

		// Draws braces, brackets and short instrument names for the image output.
		if (offsetonestaff > 0) {
			for (int i = 0; i < score.staffcount; i++) {
				// Each translate is undone by the matching restore, so staff offsets do not add up
				// from one iteration to the next.
				canvas.save();
				canvas.translate(offsetonestaff, score.standardline_y_scoreview[i]
						- score.offset_y_SV);
				// For these instruments, only the staff whose clef is 1 draws the brace and name.
				// The other staves of the instrument draw nothing.
				if (Instrument.Clef[score.instrument[i]] == 3) {
					if (score.clef[i] == 1) {
						canvas.drawBitmap(ImageUtils.Brace_ScoreView,
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView / 2, 0,
								ImageUtils.BitmapPaint);
						canvas.drawText(
								Instrument.ShortName[score.instrument[i]],
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView * 1.1f,
								ImageUtils.NoteHead_Height_ScoreView * 8.8f,
								ImageUtils.InstrumentNamePaintImage);
					}
				} else {
					if (score.bracket[i] == Score.BRACKET_TOP) {
						canvas.drawBitmap(ImageUtils.Bracket_Top_ScoreView,
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView / 2,
								-ImageUtils.Bracket_Height_scoreView
								- score.halfblankbtwline_scoreview,
								ImageUtils.BitmapPaint);

						// find the staff that closes this bracket
						int j = i;
						// This scan assumes a BRACKET_BUTTOM entry exists at index i or after it.
						// If none exists, j runs past the end of score.bracket and throws.
						while (score.bracket[j] != Score.BRACKET_BUTTOM) {
							j++;
						}
						int span = j - i;
						// This is four line gaps for the last staff plus twelve gaps per staff
						// below i. For example, with span 2 and a gap of 10, bottom is 40 + 240 =
						// 280.
						float bottom = score.blankbtwline_scoreview * 4
								+ span * score.blankbtwline_scoreview * 12;
						canvas.drawRect(
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView / 2,
								-ImageUtils.Bracket_Height_scoreView,
								-ImageUtils.Brace_Width_ScoreView,
								score.halfblankbtwline_scoreview + bottom,
								ImageUtils.BracketTrunkPaint);

						canvas.drawBitmap(ImageUtils.Bracket_Buttom_ScoreView,
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView / 2,
								score.blankbtwline_scoreview * 4
								+ span * score.blankbtwline_scoreview * 12
								+ score.halfblankbtwline_scoreview,
								ImageUtils.BitmapPaint);
					}
					// Every staff outside that case draws its name, whether or not it is
					// bracketed.
					canvas.drawText(
							Instrument.ShortName[score.instrument[i]],
							-ImageUtils.Brace_Width_ScoreView
							- ImageUtils.NoteHead_Width_ScoreView * 1.1f,
							ImageUtils.NoteHead_Height_ScoreView * 2.8f,
							ImageUtils.InstrumentNamePaintImage);
				}
				canvas.restore();
			}
		}
	}

	void drawStringsScoreView(Canvas canvas) {

		// Draws braces, brackets and full instrument names for the score view.
		if (offsetonestaff > 0) {
			for (int i = 0; i < score.staffcount; i++) {
				canvas.save();
				// After this, y is measured from the staff's reference line, shifted by the
				// current scroll offset.
				canvas.translate(offsetonestaff, score.standardline_y_scoreview[i]
						- score.offset_y_SV);
				if (Instrument.Clef[score.instrument[i]] == 3) {
					if (score.clef[i] == 1) {
						canvas.drawBitmap(ImageUtils.Brace_ScoreView,
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView / 2, 0,
								ImageUtils.BitmapPaint);
						canvas.drawText(Instrument.Name[score.instrument[i]],
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView * 2,
								ImageUtils.NoteHead_Height_ScoreView * 8.8f,
								ImageUtils.InstrumentNamePaintScoreView);
					}
				} else {
					if (score.bracket[i] == Score.BRACKET_TOP) {
						canvas.drawBitmap(ImageUtils.Bracket_Top_ScoreView,
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView / 2,
								-ImageUtils.Bracket_Height_scoreView
								- score.halfblankbtwline_scoreview,
								ImageUtils.BitmapPaint);

						// find the staff that closes this bracket
						int j = i;
						while (score.bracket[j] != Score.BRACKET_BUTTOM) {
							j++;
						}
						int span = j - i;
						// This uses the same span-based height as the image version. Change both
						// together so brackets stay in the same place.
						float bottom = score.blankbtwline_scoreview * 4
								+ span * score.blankbtwline_scoreview * 12;
						canvas.drawRect(
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView / 2,
								-ImageUtils.Bracket_Height_scoreView,
								-ImageUtils.Brace_Width_ScoreView,
								score.halfblankbtwline_scoreview + bottom,
								ImageUtils.BracketTrunkPaint);

						canvas.drawBitmap(ImageUtils.Bracket_Buttom_ScoreView,
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView / 2,
								score.blankbtwline_scoreview * 4
								+ span * score.blankbtwline_scoreview * 12
								+ score.halfblankbtwline_scoreview,
								ImageUtils.BitmapPaint);
					}
					canvas.drawText(
							Instrument.Name[score.instrument[i]],
							-ImageUtils.Brace_Width_ScoreView
							- ImageUtils.NoteHead_Width_ScoreView * 2,
							ImageUtils.NoteHead_Height_ScoreView * 2.8f,
							ImageUtils.InstrumentNamePaintScoreView);
				}
				canvas.restore();
			}
		}
	}
}
