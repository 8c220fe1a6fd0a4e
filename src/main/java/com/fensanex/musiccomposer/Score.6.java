package com.fensanex.musiccomposer;
import android.view.GestureDetector;
import java.math.BigDecimal;
import java.util.Iterator;

public class Score implements GestureDetector.OnGestureListener
{
	int[] fiveTupletCount;
	int[] threeTupletCount;
	Measure editingmeasure;
	int track;
	byte[] key;// 调号中各音级的变音
	BaseNote note;

	// removednote为null时拆除整个连音，否则只从连音中移除该音符
	void removeTuplet(Tuplet removedtuplet, BaseNote removednote, boolean ischordbase)
	{
		if (removedtuplet != null)
		{
			if (removednote == null)
			{
				// The first note's beat is read before recoverBeat runs on the notes, so the value
				// added is the one in effect while the tuplet stood.
				float beatbeforerecover = removedtuplet.notes.get(0).beat;
				for (BaseNote note : removedtuplet.notes)
				{
					note.setTuplet((byte) 0, null);
					note.recoverBeat();
				}
				editingmeasure.beatsum[track] += beatbeforerecover;
				// Rounding mode 4 is ROUND_HALF_UP; this trims float drift from repeated adds,
				// e.g. 0.33333334 becomes 0.3333.
				editingmeasure.beatsum[track] = new BigDecimal(editingmeasure.beatsum[track]).setScale(4, 4)
						.floatValue();
				if (removedtuplet.tupletcount == 3)
				{
					// Tuplet counts are kept per pair of tracks, so tracks 2 and 3 share index 1.
					threeTupletCount[track >> 1]--;
					return;
				}
				if (removedtuplet.tupletcount == 5)
				{
					fiveTupletCount[track >> 1]--;
				}
				return;
			}
			if (ischordbase)
			{
				// 和弦基音被移除时，由下一个音符接替其连音标记
				int removednoteindex = removedtuplet.notes.indexOf(removednote);
				int newchordbaseindex = removednoteindex + 1;
				// If the removed base note was the last one, no note takes over its tuplet mark.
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
		// A notetype of 6 or less marks a Note, which the cast relies on.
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
					// A note tied on both sides keeps its other tie: 2 when it started the removed
					// tie, 1 when it ended it.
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
			// Each slur is dropped from the note at its other end, so no note still holds it.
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
			// Falls back to the key signature when the backward walk reached the measure start.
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
					// A later same-pitch note with its own accidental sets the alter from there
					// on.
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
}
