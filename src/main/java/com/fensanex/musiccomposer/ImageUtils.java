/*
 * Loads the app's shared drawing resources into static globals: notation glyph bitmaps decoded at
 * two scales tied to screen height, pixel sizes read back from those bitmaps, and a set of
 * preconfigured Paint objects. init must run before any drawing and runs its three steps in a
 * fixed order. initBitmap fills Density, the scroll offsets and the bitmaps; initDimension reads
 * widths and heights from those bitmaps; initPaint sizes text from Density and the score-view note
 * head height. releaseBitmap recycles the bitmaps and clears their fields, but leaves the sizes
 * and paints as they were. getMaxFloat is a standalone helper over a float array.
 */
package com.fensanex.musiccomposer;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.DisplayMetrics;

/**
 * Every member is static, so each value is shared by the whole process and written by init.
 * Readers see whatever the last init or releaseBitmap left behind.
 */
public class ImageUtils {

	// 样式
	public static Paint BitmapPaint; // 位图样式--特殊符号
	/**
	 * Same bitmap filtering as BitmapPaint, with alpha lowered to ALPHA so bitmaps drawn with it
	 * come out faint. It is built as a copy in initPaint, so it inherits only what BitmapPaint had
	 * at that moment.
	 */
	public static Paint BitmapPaintAlpha; // 位图样式--透明
	/**
	 * Opaque black with a 2-pixel stroke. StemPaint_JustAdd, StemPaint_SV, StemPaintAlpha and
	 * GraceSlashPaint are all copied from it in initPaint, so each shares its setup except for the
	 * one setting the copy overrides.
	 */
	public static Paint StemPaint; // 连接符样式--中黑
	/**
	 * Copy of StemPaint with stroke width 0, which Android draws as a one-pixel hairline whatever
	 * the canvas scale.
	 */
	public static Paint StemPaint_SV; // 连接符样式--中黑
	public static Paint StemPaintAlpha; // 连接符样式--透明
	/**
	 * Opaque green in ARGB form. Every *_JustAdd paint takes this colour in place of its base
	 * paint's colour and keeps the base's other settings.
	 */
	public static final int COLOR_JUSTADD = 0xFF00FF00;
	public static Paint StemPaint_JustAdd; // 连接符样式--绿
	/**
	 * Copy of StemPaint with anti-aliasing on, so slanted strokes are smoothed. Its JustAdd and
	 * Alpha variants are copied from this paint, not from StemPaint, so they keep the smoothing.
	 */
	public static Paint GraceSlashPaint; // 装饰音斜杠样式--中黑
	public static Paint GraceSlashPaint_JustAdd; // 装饰音斜杠样式--绿
	public static Paint GraceSlashPaintAlpha; // 装饰音斜杠样式--透明
	/**
	 * Filled, anti-aliased black hairline. A path drawn with it is filled as a solid shape rather
	 * than traced as a line. Its JustAdd and Alpha copies keep the fill style.
	 */
	public static Paint TiePaint; // 延音线样式--细黑
	public static Paint TiePaint_JustAdd;// 延音线样式--绿
	public static Paint TiePaintAlpha;// 延音线样式--浅黑
	/**
	 * Outlined with STROKE style, anti-aliased, black hairline, unlike TiePaint which fills. Its
	 * JustAdd and Alpha variants copy all of these settings.
	 */
	public static Paint TupletPaint; // 连音线样式--细黑
	public static Paint TupletPaint_JustAdd;// 连音线样式--绿
	public static Paint TupletPaintAlpha;// 连音线样式--浅黑
	/**
	 * Anti-aliased black with the default fill style. WedgePaint_JustAdd copies it and only
	 * switches the colour.
	 */
	public static Paint WedgePaint; // 渐强渐弱样式
	public static Paint WedgePaint_JustAdd;// 渐强渐弱样式--绿
	/**
	 * Anti-aliased black with the default fill style. BeamPaintAlpha is its faint copy.
	 */
	public static Paint BeamPaint; // beam样式
	public static Paint BeamPaintAlpha; // beam样式--透明
	/**
	 * BarlinePaint sets only opaque black, so it keeps Paint's default stroke width of 0 and draws
	 * hairlines.
	 */
	public static Paint BarlinePaint; // 小节线样式--？--控件
	public static Paint ThickBarLinePaintScoreView; // 粗小节线样式--控件
	public static Paint ThickBarLinePaintOneStaff; // 粗小节线样式--控件
	/**
	 * linepaint is an explicit black hairline. linepaint_justadd and linepaintalpha are copies
	 * that change only the colour or the alpha.
	 */
	public static Paint linepaint; // 默认样式？--控件
	public static Paint linepaint_justadd; // 默认样式？--控件
	public static Paint linepaintalpha; // 默认样式？--控件
	/**
	 * The aimpaint family uses a blue and a red ARGB colour whose alpha byte rises from 0x77 for
	 * the plain paints, to 0xcc for the selected ones, to 0xee for the selected borders. Border
	 * paints use STROKE at width 3; the *fill paints use FILL at the lower 0x77 alpha.
	 */
	public static Paint aimpaintblue;// 选择框样式--控件
	public static Paint aimpaintblueborder;// 选择框样式--控件
	public static Paint aimpaintblueborderselected;// 选择框样式--控件
	public static Paint aimpaintblueborderselectedfill;// 选择框样式--控件
	public static Paint aimpaintblueselected;// 选择框样式--控件
	public static Paint aimpaintred;// 选择框样式--控件
	public static Paint aimpaintredborderselected;// 选择框样式--控件
	public static Paint aimpaintredborderselectedfill;// 选择框样式--控件
	public static Paint aimpaintredselected;// 选择框样式--控件
	/**
	 * Black dashed hairline that draws 5 pixels and skips 20, set up in initPaint.
	 */
	public static Paint TouchLinePaint;// 小节间分隔线--细线--控件
	/**
	 * Filled black at alpha 0x66, about 40 % opacity.
	 */
	public static Paint ScrollBarPaint;// 滚动条样式
	/**
	 * Opaque red hairline.
	 */
	public static Paint RedLinePaint;// 红色指示线--控件
	/**
	 * These equal the 20 and 15 that initBitmap subtracts from the scroll tops and that initPaint
	 * multiplies by Density for the measure-index text sizes. The code there writes the literals,
	 * not these names, so changing a constant here alone changes neither.
	 */
	public static final int MEASUREINDEX_SIZE_ONESTAFF = 20;
	public static final int MEASUREINDEX_SIZE_SCOREVIEW = 15;
	/**
	 * Centered, anti-aliased text at 20 × Density pixels. The score-view copy below differs only
	 * in size, at 15 × Density.
	 */
	public static Paint MeasureIndexPaint_OneStaff;// 小节索引样式--控件
	public static Paint MeasureIndexPaint_ScoreView;
	/**
	 * Right-aligned, black, anti-aliased text slanted by a skew of -0.25. Its size is twice
	 * NoteHead_Height_ScoreView, so it grows and shrinks with the score-view glyph scale.
	 */
	public static Paint InstrumentNamePaintScoreView; // 乐器名称--特殊样式--合奏
	/**
	 * Copy of InstrumentNamePaintScoreView with a fixed 19.294-pixel text size that does not
	 * depend on the screen.
	 */
	public static Paint InstrumentNamePaintImage;
	/**
	 * The title, subtitle and composer paints draw centered black text sized 3.5, 3 and 2.3 times
	 * NoteHead_Height_ScoreView. Of the three, only the composer paint is slanted.
	 */
	public static Paint TitlePaintScoreView; // 标题栏--特殊样式--控件
	public static Paint SubtitlePaintScoreView; // 副标题--？--控件
	public static Paint ComposerPaintScoreView; // 作曲家--斜体--？
	/**
	 * Filled black with no other settings.
	 */
	public static Paint BracketTrunkPaint;
	
	// 密度
	public static float Density;
	// 滑动条
	public static float Scroll_Top_Onestaff;
	/**
	 * Set in initBitmap from the screen height. Each Scroll_Top sits a few density-scaled pixels
	 * above the bottom edge, and each MeasureIndexY sits a fixed 20 or 15 raw pixels above its
	 * scroll top.
	 */
	public static float MeasureIndexY_Onestaff;
	public static float Scroll_Top_ScoreView;
	public static float MeasureIndexY_ScoreView;
	/**
	 * Alpha byte for the faint paint copies: 68 of 255, about 27 % opacity.
	 */
	public static final int ALPHA = 68;
		
	// bitmap
	public static Bitmap Clef_G_Onestaff; // 高音谱号--Single、JustAdd
	/**
	 * Each clef is decoded twice from the same drawable: the Onestaff copy at the larger scale and
	 * the ScoreView copy at the smaller. See initBitmap for the two factors.
	 */
	public static Bitmap Clef_G_ScoreView; // 高音谱号--Merge
	public static Bitmap Clef_F_Onestaff; // 低音谱号--Single、JustAdd
	public static Bitmap Clef_F_ScoreView; // 低音谱号--Merge
	public static Bitmap Clef_C_Onestaff; // 中音谱号--Single、JustAdd
	public static Bitmap Clef_C_ScoreView; // 中音谱号--Merge
	/**
	 * Clef sizes are copied from the decoded bitmaps in initDimension, so they are in on-screen
	 * pixels. They hold 0 until init has run.
	 */
	public static int Clef_G_Width_Onestaff, Clef_G_Height_Onestaff;
	public static int Clef_F_Width_Onestaff, Clef_F_Height_Onestaff;
	public static int Clef_C_Width_Onestaff, Clef_C_Height_Onestaff;
	public static int Clef_G_Width_ScoreView, Clef_G_Height_ScoreView;
	public static int Clef_F_Width_ScoreView, Clef_F_Height_ScoreView;
	public static int Clef_C_Width_ScoreView, Clef_C_Height_ScoreView;

	/**
	 * Time-signature digit images at both scales. Only Beat_4 is measured, into Beat_Width_*, so
	 * that one width stands for every digit.
	 */
	public static Bitmap Beat_4_Onestaff; // 4拍--Single、JustAdd
	public static Bitmap Beat_4_ScoreView; // 4拍--Merge
	public static Bitmap Beat_3_Onestaff;
	public static Bitmap Beat_3_ScoreView;
	public static Bitmap Beat_2_Onestaff;
	public static Bitmap Beat_2_ScoreView;
	public static Bitmap Beat_8_Onestaff;
	public static Bitmap Beat_8_ScoreView;
	public static Bitmap Beat_6_Onestaff;
	public static Bitmap Beat_6_ScoreView;
	public static int Beat_Width_Onestaff;
	public static int Beat_Width_ScoreView;

	/**
	 * Note images at both scales. The half-note image supplies NoteHead_Width_* and
	 * NoteHead_Height_*, which in turn drive FirstNoteOffset_* and several text sizes.
	 */
	public static Bitmap Note_Half_Onestaff; // 2分音符--Single、JustAdd、Controls
	public static Bitmap Note_Half_ScoreView; // 2分音符--Merge
	public static Bitmap Note_Quarter_Onestaff;
	public static Bitmap Note_Quarter_ScoreView;
	public static Bitmap Note_Whole_Onestaff;
	public static Bitmap Note_Whole_ScoreView;
	/**
	 * Rest images at both scales. initDimension reads no sizes from them.
	 */
	public static Bitmap Note_Rest_Half_Onestaff; // 2分休止符--Single、JustAdd
	public static Bitmap Note_Rest_Half_ScoreView; // 2分休止符--Merge
	public static Bitmap Note_Rest_Quarter_Onestaff;
	public static Bitmap Note_Rest_Quarter_ScoreView;
	public static Bitmap Note_Rest_Whole_Onestaff;
	public static Bitmap Note_Rest_Whole_ScoreView;
	public static Bitmap Note_Rest_Eighth_Onestaff;
	public static Bitmap Note_Rest_Eighth_ScoreView;
	public static Bitmap Note_Rest_16th_Onestaff;
	public static Bitmap Note_Rest_16th_ScoreView;
	public static Bitmap Note_Rest_32nd_Onestaff;
	public static Bitmap Note_Rest_32nd_ScoreView;
	// 音符宽度
	public static int NoteHead_Width_Onestaff;
	// 空心音符仅有头
	public static int NoteHead_Width_ScoreView;
	/**
	 * Read from the half-note bitmap. NoteHead_Height_ScoreView also sets the instrument-name,
	 * title, subtitle and composer text sizes, so it must be filled before initPaint runs.
	 */
	public static int NoteHead_Height_Onestaff;
	public static int NoteHead_Height_ScoreView;

	// 仅有尾巴（单条）
	public static Bitmap Note_1tail_Onestaff;
	/**
	 * Stem-and-tail images with one to three tails. initDimension does not measure the upright
	 * versions; it stores heights only for the inverted ones.
	 */
	public static Bitmap Note_1tail_ScoreView;
	public static Bitmap Note_2tails_Onestaff; // 实心零散音符科尾巴--Single
	public static Bitmap Note_2tails_ScoreView; // 实心零散音符科尾巴--Merge
	public static Bitmap Note_3tails_Onestaff;
	public static Bitmap Note_3tails_ScoreView;
	/**
	 * Inverted stem-and-tail images at both scales. Their heights go into the
	 * Note_*tails_Invert_Height_* fields.
	 */
	public static Bitmap Note_1tail_Invert_Onestaff;
	public static Bitmap Note_1tail_Invert_ScoreView;
	public static Bitmap Note_2tails_Invert_Onestaff;
	public static Bitmap Note_2tails_Invert_ScoreView;
	public static Bitmap Note_3tails_Invert_Onestaff;
	public static Bitmap Note_3tails_Invert_ScoreView;

	// 第一个音符要偏离小节线的距离
	public static float FirstNoteOffset_Onestaff;
	/**
	 * One and a half note-head widths at each scale, computed in initDimension.
	 */
	public static float FirstNoteOffset_ScoreView;

	// 符干加尾巴的高度
	public static int Note_1tail_Invert_Height_Onestaff;
	/**
	 * Full heights of the inverted stem-plus-tail bitmaps, in on-screen pixels.
	 */
	public static int Note_1tail_Invert_Height_ScoreView;
	public static int Note_2tails_Invert_Height_Onestaff;
	public static int Note_2tails_Invert_Height_ScoreView;
	public static int Note_3tails_Invert_Height_Onestaff;
	public static int Note_3tails_Invert_Height_ScoreView;
	// 符点宽度
	public static int Dot_Width_Onestaff;
	/**
	 * Widths of the single-dot and double-dot images at each scale.
	 */
	public static int Dot_Width_ScoreView;
	public static int Dot2_Width_Onestaff;
	public static int Dot2_Width_ScoreView;
	// 符点半径
	public static int Dot_Radius_Onestaff;
	/**
	 * Half the dot image's height, rounded down by integer division.
	 */
	public static int Dot_Radius_ScoreView;

	/**
	 * Dot images at each scale. Their widths and the radius are read from them.
	 */
	public static Bitmap Dot_Onestaff, Dot2_Onestaff; // 附点和双附点--Single
	public static Bitmap Dot_ScoreView, Dot2_ScoreView; // 附点和双附点--Merge
	/**
	 * Accidental images at each scale, decoded in initBitmap and measured in initDimension.
	 */
	public static Bitmap Sharp_Onestaff; // 升号--Single、JustAdd、Controls
	public static Bitmap Sharp_ScoreView;
	public static Bitmap DoubleSharp_Onestaff; // 重升--Single、JustAdd、Controls
	public static Bitmap DoubleSharp_ScoreView;
	public static Bitmap Natural_Onestaff; // 还原--Single、JustAdd、Controls
	public static Bitmap Natural_ScoreView;
	public static Bitmap Flat_Onestaff; // 降号--Single、JustAdd、Controls
	public static Bitmap Flat_ScoreView;
	public static Bitmap DoubleFlat_Onestaff; // 重降--Single、JustAdd、Controls
	public static Bitmap DoubleFlat_ScoreView;
	/**
	 * Articulation and ornament images at each scale. Each has its width and height stored, except
	 * the inverted short-staccato images, which are not measured.
	 */
	public static Bitmap Accent_Onestaff; // 强音符--Single、JustAdd
	public static Bitmap Accent_ScoreView;
	public static Bitmap Fermata_Onestaff; // 延长号--Single、JustAdd
	public static Bitmap Fermata_ScoreView;
	public static Bitmap ShortStaccato_Onestaff; // 单点--Single、JustAdd
	public static Bitmap ShortStaccato_ScoreView;
	public static Bitmap ShortStaccato_Onestaff_Inverted; // 单反点--Single、JustAdd
	public static Bitmap ShortStaccato_ScoreView_Inverted;
	public static Bitmap Tremolo1_Onestaff; // 点连音1--Single、JustAdd
	public static Bitmap Tremolo1_ScoreView;
	public static Bitmap Tremolo2_Onestaff; // 点连音2--Single、JustAdd
	public static Bitmap Tremolo2_ScoreView;
	public static Bitmap Trill_Onestaff; // 颤音--Single、JustAdd
	public static Bitmap Trill_ScoreView;
	public static Bitmap Mordent_Onestaff; // 波音--Single、JustAdd
	public static Bitmap Mordent_ScoreView;
	public static Bitmap InvertedMordent_Onestaff; // 逆波音--Single、JustAdd
	public static Bitmap InvertedMordent_ScoreView;
	public static Bitmap Turn_Onestaff; // 回音--Single、JustAdd
	public static Bitmap Turn_ScoreView;
	public static Bitmap InvertedTurn_Onestaff; // 回音--Single、JustAdd
	public static Bitmap InvertedTurn_ScoreView;
	/**
	 * Dynamic-mark images, eight per scale. Each one's width and height are stored in the int
	 * fields below.
	 */
	public static Bitmap PowerSign_MF_Onestaff, PowerSign_F_Onestaff,
			PowerSign_FF_Onestaff, PowerSign_FFF_Onestaff, PowerSign_MP_Onestaff,
			PowerSign_P_Onestaff, PowerSign_PP_Onestaff, PowerSign_PPP_Onestaff; // 力度--Single、JustAdd
	public static Bitmap PowerSign_MF_ScoreView, PowerSign_F_ScoreView,
			PowerSign_FF_ScoreView, PowerSign_FFF_ScoreView, PowerSign_MP_ScoreView,
			PowerSign_P_ScoreView, PowerSign_PP_ScoreView, PowerSign_PPP_ScoreView; // 力度--Merge

	/**
	 * Sharp image width, which is also the base for Blank_Btw_Sharp_*.
	 */
	public static int Sharp_Width_Onestaff;
	public static int Sharp_Width_ScoreView;
	// 升号间隔
	public static float Blank_Btw_Sharp_Onestaff;
	/**
	 * One tenth of the sharp image width; for example, a 23-pixel sharp gives 2.3.
	 */
	public static float Blank_Btw_Sharp_ScoreView;
	public static int DoubleSharp_Width_Onestaff;
	public static int DoubleSharp_Width_ScoreView;
	public static int Natural_Width_Onestaff;
	public static int Natural_Width_ScoreView;
	public static int Flat_Width_Onestaff;
	public static int Flat_Width_ScoreView;
	// 降号间隔
	public static float Blank_Btw_Flat_Onestaff;
	/**
	 * One tenth of the flat image width. It is read from the bitmap directly rather than from
	 * Flat_Width_*, but has the same value.
	 */
	public static float Blank_Btw_Flat_ScoreView;
	public static int DoubleFlat_Width_Onestaff;
	public static int DoubleFlat_Width_ScoreView;
	/**
	 * Width and height of each ornament image, filled in initDimension from the decoded bitmaps.
	 */
	public static int Accent_Width_Onestaff, Accent_Height_Onestaff;
	public static int Accent_Width_ScoreView, Accent_Height_ScoreView;
	public static int Fermata_Width_Onestaff, Fermata_Height_Onestaff;
	public static int Fermata_Width_ScoreView, Fermata_Height_ScoreView;
	public static int ShortStaccato_Width_Onestaff, ShortStaccato_Height_Onestaff;
	public static int ShortStaccato_Width_ScoreView, ShortStaccato_Height_ScoreView;
	public static int Tremolo1_Width_Onestaff, Tremolo1_Height_Onestaff;
	public static int Tremolo1_Width_ScoreView, Tremolo1_Height_ScoreView;
	public static int Tremolo2_Width_Onestaff, Tremolo2_Height_Onestaff;
	public static int Tremolo2_Width_ScoreView, Tremolo2_Height_ScoreView;
	public static int Trill_Width_Onestaff, Trill_Height_Onestaff;
	public static int Trill_Width_ScoreView, Trill_Height_ScoreView;
	public static int Mordent_Width_Onestaff, Mordent_Height_Onestaff;
	public static int Mordent_Width_ScoreView, Mordent_Height_ScoreView;
	public static int InvertedMordent_Width_Onestaff, InvertedMordent_Height_Onestaff;
	public static int InvertedMordent_Width_ScoreView, InvertedMordent_Height_ScoreView;
	public static int Turn_Width_Onestaff, Turn_Height_Onestaff;
	public static int Turn_Width_ScoreView, Turn_Height_ScoreView;
	public static int InvertedTurn_Width_Onestaff, InvertedTurn_Height_Onestaff;
	public static int InvertedTurn_Width_ScoreView, InvertedTurn_Height_ScoreView;
	/**
	 * Dynamic-mark widths, then heights, with one field per image and scale.
	 */
	public static int PowerSign_MF_Width_Onestaff, PowerSign_F_Width_Onestaff,
			PowerSign_FF_Width_Onestaff, PowerSign_FFF_Width_Onestaff,
			PowerSign_MP_Width_Onestaff, PowerSign_P_Width_Onestaff,
			PowerSign_PP_Width_Onestaff, PowerSign_PPP_Width_Onestaff;
	public static int PowerSign_MF_Width_ScoreView, PowerSign_F_Width_ScoreView,
			PowerSign_FF_Width_ScoreView, PowerSign_FFF_Width_ScoreView,
			PowerSign_MP_Width_ScoreView, PowerSign_P_Width_ScoreView,
			PowerSign_PP_Width_ScoreView, PowerSign_PPP_Width_ScoreView;
	public static int PowerSign_MF_Height_Onestaff, PowerSign_F_Height_Onestaff,
			PowerSign_FF_Height_Onestaff, PowerSign_FFF_Height_Onestaff,
			PowerSign_MP_Height_Onestaff, PowerSign_P_Height_Onestaff,
			PowerSign_PP_Height_Onestaff, PowerSign_PPP_Height_Onestaff;
	public static int PowerSign_MF_Height_ScoreView, PowerSign_F_Height_ScoreView,
			PowerSign_FF_Height_ScoreView, PowerSign_FFF_Height_ScoreView,
			PowerSign_MP_Height_ScoreView, PowerSign_P_Height_ScoreView,
			PowerSign_PP_Height_ScoreView, PowerSign_PPP_Height_ScoreView;

	/**
	 * Tuplet number images at each scale, with their widths and heights below.
	 */
	public static Bitmap Tuplet3_Onestaff, Tuplet5_Onestaff; // 连音线--Single
	public static Bitmap Tuplet3_ScoreView, Tuplet5_ScoreView; // 连音线--Merge
	public static int Tuplet3_Width_Onestaff, Tuplet3_Height_Onestaff;
	public static int Tuplet5_Width_Onestaff, Tuplet5_Height_Onestaff;
	public static int Tuplet3_Width_ScoreView, Tuplet3_Height_ScoreView;
	public static int Tuplet5_Width_ScoreView, Tuplet5_Height_ScoreView;

	//小音符，只包括实心音符和仅有一个尾巴
	public static Bitmap Note_Grace_Onestaff;
	/**
	 * Grace-note head, decoded from the same drawable as the quarter note but at half the regular
	 * scale for its view.
	 */
	public static Bitmap Note_Grace_ScoreView;
	/**
	 * Width of the half-scale grace-note head bitmap.
	 */
	public static int Note_Grace_Width_Onestaff;
	public static int Note_Grace_Width_ScoreView;
	//小音符的一个尾巴
	public static Bitmap Tail_Grace_Onestaff;
	/**
	 * Grace tail, decoded from the single-tail drawable at half scale.
	 */
	public static Bitmap Tail_Grace_ScoreView;
	//小音符反转的一个尾巴
	public static Bitmap Tail_Inverted_Grace_Onestaff;
	/**
	 * Only the inverted grace tail has its height stored, one value per scale.
	 */
	public static int Tail_Inverted_Grace_Height_Onestaff;
	public static Bitmap Tail_Inverted_Grace_ScoreView;
	public static int Tail_Inverted_Grace_Height_ScoreView;

	/**
	 * Brace image and its width, at the score-view scale only.
	 */
	public static Bitmap Brace_ScoreView;
	public static int Brace_Width_ScoreView;
	/**
	 * Bracket end pieces, at the score-view scale only. Bracket_Width_ScoreView and
	 * Bracket_Height_scoreView are both read from the top piece.
	 */
	public static Bitmap Bracket_Top_ScoreView, Bracket_Buttom_ScoreView;
	public static int Bracket_Width_ScoreView, Bracket_Height_scoreView;
	
	//JustAdd Bitmap
	public static Bitmap Note_Half_JustAdd; // 2分音符--Single、JustAdd、Controls
	public static Bitmap Note_Quarter_JustAdd;
	public static Bitmap Note_Whole_JustAdd;
	public static Bitmap Note_Rest_Half_JustAdd; // 2分休止符--Single、JustAdd
	public static Bitmap Note_Rest_Quarter_JustAdd;
	public static Bitmap Note_Rest_Whole_JustAdd;
	public static Bitmap Note_Rest_Eighth_JustAdd;
	public static Bitmap Note_Rest_16th_JustAdd;
	public static Bitmap Note_Rest_32nd_JustAdd;

	// 仅有尾巴（单条）
	public static Bitmap Note_1tail_JustAdd;	
	// 实心零散音符科尾巴--Single
	public static Bitmap Note_2tails_JustAdd; 
	/**
	 * Multi-tail JustAdd images follow the same single-staff scale as the one-tail image above.
	 */
	public static Bitmap Note_3tails_JustAdd;	
	public static Bitmap Note_1tail_Invert_JustAdd;	
	public static Bitmap Note_2tails_Invert_JustAdd;
	public static Bitmap Note_3tails_Invert_JustAdd;

	/**
	 * JustAdd dots. No width is stored for them.
	 */
	public static Bitmap Dot_JustAdd, Dot2_JustAdd; // 附点和双附点--Single
	public static Bitmap Sharp_JustAdd; // 升号--Single、JustAdd、Controls

	public static Bitmap DoubleSharp_JustAdd; // 重升--Single、JustAdd、Controls

	public static Bitmap Natural_JustAdd; // 还原--Single、JustAdd、Controls

	public static Bitmap Flat_JustAdd; // 降号--Single、JustAdd、Controls

	public static Bitmap DoubleFlat_JustAdd; // 重降--Single、JustAdd、Controls

	public static Bitmap Tuplet3_JustAdd, Tuplet5_JustAdd; // 连音线--Single

	public static Bitmap Accent_JustAdd; // 强音符--Single、JustAdd

	public static Bitmap Fermata_JustAdd; // 延长号--Single、JustAdd

	public static Bitmap ShortStaccato_JustAdd; // 单点--Single、JustAdd

	public static Bitmap ShortStaccato_Inverted_JustAdd; // 单反点--Single、JustAdd

	public static Bitmap Tremolo1_JustAdd; // 点连音1--Single、JustAdd

	public static Bitmap Tremolo2_JustAdd; // 点连音2--Single、JustAdd

	public static Bitmap Trill_JustAdd; // 颤音--Single、JustAdd

	public static Bitmap Mordent_JustAdd; // 波音--Single、JustAdd
	public static Bitmap InvertedMordent_JustAdd; // 逆波音--Single、JustAdd
	public static Bitmap Turn_JustAdd; // 回音--Single、JustAdd
	public static Bitmap InvertedTurn_JustAdd; // 回音--Single、JustAdd

	/**
	 * JustAdd dynamic marks, decoded at the single-staff scale.
	 */
	public static Bitmap PowerSign_MF_JustAdd, PowerSign_F_JustAdd,
			PowerSign_FF_JustAdd, PowerSign_FFF_JustAdd, PowerSign_MP_JustAdd,
			PowerSign_P_JustAdd, PowerSign_PP_JustAdd, PowerSign_PPP_JustAdd; // 力度--Single、JustAdd

	//小音符，只包括实心音符和仅有一个尾巴
	public static Bitmap Note_Grace_JustAdd;
	//小音符的一个尾巴
	public static Bitmap Tail_Grace_JustAdd;
	//小音符反转的一个尾巴
	public static Bitmap Tail_Inverted_Grace_JustAdd;
	
	/**
	 * The order of the three calls is required. initBitmap sets Density and the bitmaps;
	 * initDimension reads sizes from those bitmaps and throws if any decode returned null;
	 * initPaint uses Density and NoteHead_Height_ScoreView. Each call decodes fresh bitmaps and
	 * replaces the fields; it does not recycle bitmaps from an earlier call, which is what
	 * releaseBitmap does.
	 */
	static void init(Activity activity) {
		// Needs an Activity for its Resources and display metrics.
		initBitmap(activity);
		// Must follow initBitmap, because every size here comes from a bitmap's getWidth or
		// getHeight.
		initDimension();
		// Must come last. Its text sizes use Density and NoteHead_Height_ScoreView, which would
		// still be 0 on a first run otherwise, giving zero-size text.
		initPaint();
	}

	/**
	 * Builds every Paint from scratch on each call, so Paint objects taken from these fields
	 * earlier keep their old settings. Derived paints are made with the copy constructor, which
	 * takes the base's settings at that moment. A setting added to a base after its copies are
	 * made does not reach them, so a base's setup must stay above its copies.
	 */
	static void initPaint() {

		// 所有样式
		BitmapPaint = new Paint();
		// Filtering smooths the glyphs when they are scaled while drawing.
		BitmapPaint.setFilterBitmap(true);

		// Copied after filtering is set, so the faint variant filters too.
		BitmapPaintAlpha = new Paint(BitmapPaint);
		BitmapPaintAlpha.setAlpha(ALPHA);
		
		// The 2-pixel width is in screen pixels and is not scaled by Density.
		StemPaint = new Paint();
		StemPaint.setColor(Color.BLACK);
		StemPaint.setStrokeWidth(2f);

		// Takes the 2-pixel width from StemPaint and only swaps the colour to green.
		StemPaint_JustAdd = new Paint(StemPaint);
		StemPaint_JustAdd.setColor(COLOR_JUSTADD);
		
		// Keeps StemPaint's black colour but drops its 2-pixel width in favour of a hairline.
		StemPaint_SV = new Paint(StemPaint);
		StemPaint_SV.setStrokeWidth(0);
		
		// setAlpha changes only the alpha byte, so opaque black becomes 0x44000000.
		StemPaintAlpha = new Paint(StemPaint);
		StemPaintAlpha.setAlpha(ALPHA);

		// Copied before anti-aliasing is enabled, so StemPaint itself stays aliased.
		GraceSlashPaint = new Paint(StemPaint);
		GraceSlashPaint.setAntiAlias(true);

		// Made from GraceSlashPaint rather than StemPaint, so it keeps anti-aliasing.
		GraceSlashPaint_JustAdd = new Paint(GraceSlashPaint);
		GraceSlashPaint_JustAdd.setColor(COLOR_JUSTADD);
		
		GraceSlashPaintAlpha = new Paint(GraceSlashPaint);
		GraceSlashPaintAlpha.setAlpha(ALPHA);
		
		// Tie paints are built on their own, independent of the stem paints.
		TiePaint = new Paint();
		TiePaint.setColor(Color.BLACK);
		TiePaint.setStrokeWidth(0);
		TiePaint.setAntiAlias(true);
		// FILL makes a tie path render as a solid shape, not as a traced line.
		TiePaint.setStyle(Paint.Style.FILL);

		TiePaint_JustAdd = new Paint(TiePaint);
		TiePaint_JustAdd.setColor(COLOR_JUSTADD);
		
		TiePaintAlpha = new Paint(TiePaint);
		TiePaintAlpha.setAlpha(ALPHA);
		
		TupletPaint = new Paint();
		TupletPaint.setColor(Color.BLACK);
		TupletPaint.setStrokeWidth(0);
		TupletPaint.setAntiAlias(true);
		// STROKE, in contrast to TiePaint, so tuplet paths are outlined.
		TupletPaint.setStyle(Paint.Style.STROKE);

		TupletPaint_JustAdd = new Paint(TupletPaint);
		TupletPaint_JustAdd.setColor(COLOR_JUSTADD);

		// The faint copy keeps STROKE and anti-aliasing.
		TupletPaintAlpha = new Paint(TupletPaint);
		TupletPaintAlpha.setAlpha(ALPHA);
		
		// Wedge paint sets no stroke width or style, so it uses Paint's defaults apart from colour
		// and anti-aliasing.
		WedgePaint = new Paint();
		WedgePaint.setColor(Color.BLACK);
		WedgePaint.setAntiAlias(true);

		WedgePaint_JustAdd = new Paint(WedgePaint);
		WedgePaint_JustAdd.setColor(COLOR_JUSTADD);
		
		// Beam paint likewise keeps the default fill style, so beam shapes are filled.
		BeamPaint = new Paint();
		BeamPaint.setColor(Color.BLACK);
		BeamPaint.setAntiAlias(true);

		BeamPaintAlpha = new Paint(BeamPaint);
		BeamPaintAlpha.setAlpha(ALPHA);

		// No stroke width is set, so Paint's default of 0 applies and lines are hairlines.
		BarlinePaint = new Paint();
		BarlinePaint.setColor(Color.BLACK);

		linepaint = new Paint();
		linepaint.setStrokeWidth(0);
		linepaint.setColor(Color.BLACK);

		// Copies the hairline and swaps only the colour.
		linepaint_justadd = new Paint(linepaint);
		linepaint_justadd.setColor(COLOR_JUSTADD);
		
		linepaintalpha = new Paint(linepaint);
		linepaintalpha.setAlpha(ALPHA);
		
		// Default FILL style with width 3. The width applies to lines drawn with this paint;
		// shapes are filled.
		aimpaintblue = new Paint();
		aimpaintblue.setColor(0x774d90fe);
		aimpaintblue.setStrokeWidth(3);

		// Outline version of the plain blue paint. Its selected and fill variants are copied from
		// it.
		aimpaintblueborder = new Paint();
		aimpaintblueborder.setColor(0x774d90fe);
		aimpaintblueborder.setStyle(Paint.Style.STROKE);
		aimpaintblueborder.setStrokeWidth(3);

		// Same STROKE style and width 3, but with alpha 0xee instead of 0x77.
		aimpaintblueborderselected = new Paint(aimpaintblueborder);
		aimpaintblueborderselected.setColor(0xee4d90fe);

		// Copied from the 0x77 border paint, not from the selected one, so the fill has the
		// lighter alpha.
		aimpaintblueborderselectedfill = new Paint(aimpaintblueborder);
		aimpaintblueborderselectedfill.setStyle(Paint.Style.FILL);

		// Fill at alpha 0xcc with the default width.
		aimpaintblueselected = new Paint();
		aimpaintblueselected.setColor(0xcc4d90fe);

		// Each red paint is built from scratch; none copies another.
		aimpaintred = new Paint();
		aimpaintred.setColor(0x77dd4b39);

		aimpaintredselected = new Paint();
		aimpaintredselected.setColor(0xccdd4b39);

		aimpaintredborderselected = new Paint();
		aimpaintredborderselected.setColor(0xeedd4b39);
		aimpaintredborderselected.setStyle(Paint.Style.STROKE);
		aimpaintredborderselected.setStrokeWidth(3);

		// Fill at the same 0x77 alpha as the plain red paint.
		aimpaintredborderselectedfill = new Paint();
		aimpaintredborderselectedfill.setColor(0x77dd4b39);
		aimpaintredborderselectedfill.setStyle(Paint.Style.FILL);

		// Hairline stroke, so the dashes stay one pixel wide.
		TouchLinePaint = new Paint();
		TouchLinePaint.setColor(Color.BLACK);
		TouchLinePaint.setStrokeWidth(0);
		TouchLinePaint.setStyle(Paint.Style.STROKE);
		// The intervals alternate on and off lengths in pixels: 5 drawn, 20 gap, repeating every
		// 25. The last argument is the phase, which shifts where in that 25-pixel cycle the line
		// starts.
		DashPathEffect effect = new DashPathEffect(new float[] { 5f, 20f }, -5);
		TouchLinePaint.setPathEffect(effect);

		ScrollBarPaint = new Paint();
		ScrollBarPaint.setStyle(Paint.Style.FILL);
		// Alpha 0x66 over black gives a translucent dark bar.
		ScrollBarPaint.setColor(0x66000000);

		RedLinePaint = new Paint();
		RedLinePaint.setColor(Color.RED);
		RedLinePaint.setStrokeWidth(0);

		// Centered alignment makes the x passed to drawText the middle of the number.
		MeasureIndexPaint_OneStaff = new Paint();
		MeasureIndexPaint_OneStaff.setTextAlign(Paint.Align.CENTER);
		MeasureIndexPaint_OneStaff.setAntiAlias(true);
		// Density was set by initBitmap; at Density 3 the text size is 60 pixels.
		MeasureIndexPaint_OneStaff.setTextSize(20 * Density);

		// The copy keeps centering and anti-aliasing and changes only the size, to 15 × Density,
		// for example 45 at Density 3.
		MeasureIndexPaint_ScoreView = new Paint(MeasureIndexPaint_OneStaff);
		MeasureIndexPaint_ScoreView.setTextSize(15 * Density);

		// 合奏模式的乐器名称
		InstrumentNamePaintScoreView = new Paint();
		InstrumentNamePaintScoreView.setColor(Color.BLACK);
		// Right alignment makes the text end at the x given to drawText.
		InstrumentNamePaintScoreView.setTextAlign(Align.RIGHT);
		// A negative skew slants glyphs to the right, a common synthetic italic.
		InstrumentNamePaintScoreView.setTextSkewX(-0.25f);
		// Tied to the score-view head height; for example, a 12-pixel head gives 24-pixel text.
		InstrumentNamePaintScoreView
				.setTextSize(2 * NoteHead_Height_ScoreView);
		InstrumentNamePaintScoreView.setAntiAlias(true);

		// The copy keeps colour, alignment, skew and anti-aliasing.
		InstrumentNamePaintImage = new Paint(InstrumentNamePaintScoreView);
		// A fixed pixel size, not tied to Density or to the glyph scale.
		InstrumentNamePaintImage.setTextSize(19.294f);

		TitlePaintScoreView = new Paint();
		TitlePaintScoreView.setColor(Color.BLACK);
		TitlePaintScoreView.setTextAlign(Align.CENTER);
		// For example, a head height of 12 gives 42-pixel title text.
		TitlePaintScoreView.setTextSize(3.5f * NoteHead_Height_ScoreView);
		TitlePaintScoreView.setAntiAlias(true);

		SubtitlePaintScoreView = new Paint();
		SubtitlePaintScoreView.setColor(Color.BLACK);
		SubtitlePaintScoreView.setTextAlign(Align.CENTER);
		// For example, 36 pixels for a 12-pixel head.
		SubtitlePaintScoreView.setTextSize(3 * NoteHead_Height_ScoreView);
		SubtitlePaintScoreView.setAntiAlias(true);

		ComposerPaintScoreView = new Paint();
		ComposerPaintScoreView.setColor(Color.BLACK);
		ComposerPaintScoreView.setTextAlign(Align.CENTER);
		// For example, 27.6 pixels for a 12-pixel head.
		ComposerPaintScoreView.setTextSize(2.3f
				* NoteHead_Height_ScoreView);
		// Slanted the same way as the instrument names.
		ComposerPaintScoreView.setTextSkewX(-0.25f);
		ComposerPaintScoreView.setAntiAlias(true);

		// Used with the default stroke width; only colour and fill style are set.
		BracketTrunkPaint = new Paint();
		BracketTrunkPaint.setColor(Color.BLACK);
		BracketTrunkPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Decodes each drawable with one reused Options object whose inDensity is rewritten between
	 * groups. BitmapFactory scales by inTargetDensity / inDensity, so each group's size follows
	 * from screen height alone. Moving a decode call across one of the inDensity assignments
	 * changes its scale. A failed decode returns null, which this method stores without checking.
	 */
	static void initBitmap(Activity activity) {

		Resources res = activity.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		// densityDpi becomes the target density, so it cancels out of the scale factor below.
		int targetdensity = dm.densityDpi;
		// Density is the dp-to-pixel factor, for example 3.0 on a 480 dpi screen. initPaint and
		// the scroll offsets depend on it.
		Density = dm.density;

		// For example, a 1920-pixel height at Density 3 gives 1920 − 15 = 1905.
		Scroll_Top_Onestaff = dm.heightPixels - 5 * Density;
		// Subtracts 20 raw pixels, not multiplied by Density: 1905 − 20 = 1885 in the same
		// example.
		MeasureIndexY_Onestaff = Scroll_Top_Onestaff - 20;

		// The same idea with 3 dp: 1920 − 9 = 1911, then 1911 − 15 = 1896.
		Scroll_Top_ScoreView = dm.heightPixels - 3 * Density;
		MeasureIndexY_ScoreView = Scroll_Top_ScoreView - 15;

		// 按屏幕高度缩放图片
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Targeting the screen's own dpi leaves screen height as the only input to the scale.
		opts.inTargetDensity = targetdensity;
		// The scale is targetdensity / inDensity ≈ (heightPixels / 18) / 100, so a source image
		// 100 pixels tall comes out about one eighteenth of the screen height. For example, at
		// 1080 pixels and 480 dpi: 1080 / 18 = 60, inDensity = 48000 / 60 = 800, scale = 480 / 800
		// = 0.6. The int cast truncates, which can make the scale slightly larger.
		opts.inDensity = (int) (targetdensity * 100 / (dm.heightPixels / 18f));

		// Single-staff clefs, the first of many decodes that share this scale.
		Clef_G_Onestaff = BitmapFactory.decodeResource(res, R.drawable.clef_g,
				opts);
		Clef_F_Onestaff = BitmapFactory.decodeResource(res, R.drawable.clef_f,
				opts);
		Clef_C_Onestaff = BitmapFactory.decodeResource(res, R.drawable.clef_c,
				opts);

		// Time-signature digits at the single-staff scale.
		Beat_4_Onestaff = BitmapFactory
				.decodeResource(res, R.drawable.beat_4, opts);
		Beat_3_Onestaff = BitmapFactory
				.decodeResource(res, R.drawable.beat_3, opts);
		Beat_2_Onestaff = BitmapFactory
				.decodeResource(res, R.drawable.beat_2, opts);
		Beat_8_Onestaff = BitmapFactory
				.decodeResource(res, R.drawable.beat_8, opts);
		Beat_6_Onestaff = BitmapFactory
				.decodeResource(res, R.drawable.beat_6, opts);

		// Whole, half and quarter note images at the single-staff scale.
		Note_Half_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_half, opts);
		Note_Quarter_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_quarter, opts);
		Note_Whole_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_whole, opts);

		Note_Rest_Half_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_half, opts);
		Note_Rest_Quarter_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_quarter, opts);
		Note_Rest_Whole_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_whole, opts);
		Note_Rest_Eighth_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_eighth, opts);
		Note_Rest_16th_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_16th, opts);
		Note_Rest_32nd_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_32th, opts);

		// Upright stem-and-tail images at the single-staff scale.
		Note_1tail_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_1tail, opts);
		Note_2tails_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_2tails, opts);
		Note_3tails_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_3tails, opts);

		Note_1tail_Invert_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_1tail_invert, opts);
		Note_2tails_Invert_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_2tails_invert, opts);
		Note_3tails_Invert_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_3tails_invert, opts);

		Dot_Onestaff = BitmapFactory.decodeResource(res, R.drawable.dot, opts);
		Dot2_Onestaff = BitmapFactory.decodeResource(res, R.drawable.dot2, opts);
		Sharp_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.sign_sharp, opts);
		DoubleSharp_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.sign_doublesharp, opts);
		Natural_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.sign_natural, opts);
		Flat_Onestaff = BitmapFactory
				.decodeResource(res, R.drawable.sign_flat, opts);
		DoubleFlat_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.sign_doubleflat, opts);

		// Ornaments and articulations at the single-staff scale, including a separate inverted
		// short-staccato image.
		Accent_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.orn_accent, opts);
		Fermata_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.orn_fermata, opts);
		ShortStaccato_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.orn_shortstaccato, opts);
		ShortStaccato_Onestaff_Inverted = BitmapFactory.decodeResource(res,
				R.drawable.orn_shortstaccato_inverted, opts);
		Tremolo1_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.orn_tremolo, opts);
		Tremolo2_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.orn_tremolo2, opts);
		Trill_Onestaff = BitmapFactory.decodeResource(res, R.drawable.orn_trill,
				opts);
		Mordent_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.orn_mordent, opts);
		InvertedMordent_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.orn_invertedmordent, opts);
		Turn_Onestaff = BitmapFactory.decodeResource(res, R.drawable.orn_turn,
				opts);
		InvertedTurn_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.orn_invertedturn, opts);

		PowerSign_MF_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.powersign_mf, opts);
		PowerSign_F_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.powersign_f, opts);
		PowerSign_FF_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.powersign_ff, opts);
		PowerSign_FFF_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.powersign_fff, opts);
		PowerSign_MP_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.powersign_mp, opts);
		PowerSign_P_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.powersign_p, opts);
		PowerSign_PP_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.powersign_pp, opts);
		PowerSign_PPP_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.powersign_ppp, opts);

		Tuplet3_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.tuplet_3, opts);
		Tuplet5_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.tuplet_5, opts);

		// JustAdd
		Note_Half_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_half_justadd, opts);
		// This and the other JustAdd decodes use the same single-staff inDensity as the images
		// above. No score-view JustAdd set is decoded.
		Note_Quarter_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_quarter_justadd, opts);
		Note_Whole_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_whole_justadd, opts);

		Note_Rest_Half_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_half_justadd, opts);
		Note_Rest_Quarter_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_quarter_justadd, opts);
		Note_Rest_Whole_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_whole_justadd, opts);
		Note_Rest_Eighth_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_eighth_justadd, opts);
		Note_Rest_16th_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_16th_justadd, opts);
		Note_Rest_32nd_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_32th_justadd, opts);

		Note_1tail_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_1tail_justadd, opts);
		Note_2tails_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_2tails_justadd, opts);
		Note_3tails_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_3tails_justadd, opts);

		Note_1tail_Invert_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_1tail_invert_justadd, opts);
		Note_2tails_Invert_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_2tails_invert_justadd, opts);
		Note_3tails_Invert_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_3tails_invert_justadd, opts);

		Dot_JustAdd = BitmapFactory.decodeResource(res, R.drawable.dot_justadd,
				opts);
		Dot2_JustAdd = BitmapFactory.decodeResource(res, R.drawable.dot2_justadd,
				opts);
		Sharp_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.sign_sharp_justadd, opts);
		DoubleSharp_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.sign_doublesharp_justadd, opts);
		Natural_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.sign_natural_justadd, opts);
		Flat_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.sign_flat_justadd, opts);
		DoubleFlat_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.sign_doubleflat_justadd, opts);

		Tuplet3_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.tuplet_3_justadd, opts);
		Tuplet5_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.tuplet_5_justadd, opts);

		Accent_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.orn_accent_justadd, opts);
		Fermata_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.orn_fermata_justadd, opts);
		ShortStaccato_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.orn_shortstaccato_justadd, opts);
		ShortStaccato_Inverted_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.orn_shortstaccato_inverted_justadd, opts);
		Tremolo1_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.orn_tremolo_justadd, opts);
		Tremolo2_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.orn_tremolo2_justadd, opts);
		Trill_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.orn_trill_justadd, opts);
		Mordent_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.orn_mordent_justadd, opts);
		InvertedMordent_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.orn_invertedmordent_justadd, opts);
		Turn_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.orn_turn_justadd, opts);
		InvertedTurn_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.orn_invertedturn_justadd, opts);

		PowerSign_MF_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.powersign_mf_justadd, opts);
		PowerSign_F_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.powersign_f_justadd, opts);
		PowerSign_FF_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.powersign_ff_justadd, opts);
		PowerSign_FFF_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.powersign_fff_justadd, opts);
		PowerSign_MP_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.powersign_mp_justadd, opts);
		PowerSign_P_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.powersign_p_justadd, opts);
		PowerSign_PP_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.powersign_pp_justadd, opts);
		PowerSign_PPP_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.powersign_ppp_justadd, opts);

		// Doubling the numerator doubles inDensity and halves the scale, so a 200-pixel source now
		// maps to one eighteenth of the screen. In the 1080-pixel example inDensity becomes 1600
		// and the scale 0.3.
		opts.inDensity = (int) (targetdensity * 200 / (dm.heightPixels / 18f));
		// Grace glyphs reuse the regular quarter-note and tail drawables; only the scale differs.
		Note_Grace_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_quarter, opts);
		Tail_Grace_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_1tail, opts);
		Tail_Inverted_Grace_Onestaff = BitmapFactory.decodeResource(res,
				R.drawable.note_1tail_invert, opts);
		Note_Grace_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_quarter_justadd, opts);
		Tail_Grace_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_1tail_justadd, opts);
		Tail_Inverted_Grace_JustAdd = BitmapFactory.decodeResource(res,
				R.drawable.note_1tail_invert_justadd, opts);

		// Score-view scale: a 100-pixel source maps to one forty-eighth of the screen height. At
		// 1080 pixels and 480 dpi: 1080 / 48 = 22.5, 48000 / 22.5 ≈ 2133.3, cast to 2133, giving a
		// scale of about 0.225. That is three eighths of the single-staff scale.
		opts.inDensity = (int) (targetdensity * 100 / (dm.heightPixels / 48f));

		// The score-view set reuses the Onestaff drawables, but each decode makes a separate
		// bitmap that releaseBitmap recycles on its own.
		Clef_G_ScoreView = BitmapFactory.decodeResource(res, R.drawable.clef_g,
				opts);
		Clef_F_ScoreView = BitmapFactory.decodeResource(res, R.drawable.clef_f,
				opts);
		Clef_C_ScoreView = BitmapFactory.decodeResource(res, R.drawable.clef_c,
				opts);

		Beat_4_ScoreView = BitmapFactory
				.decodeResource(res, R.drawable.beat_4, opts);
		Beat_3_ScoreView = BitmapFactory
				.decodeResource(res, R.drawable.beat_3, opts);
		Beat_2_ScoreView = BitmapFactory
				.decodeResource(res, R.drawable.beat_2, opts);
		Beat_8_ScoreView = BitmapFactory
				.decodeResource(res, R.drawable.beat_8, opts);
		Beat_6_ScoreView = BitmapFactory
				.decodeResource(res, R.drawable.beat_6, opts);

		Note_Half_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_half, opts);
		Note_Quarter_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_quarter, opts);
		Note_Whole_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_whole, opts);

		Note_Rest_Half_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_half, opts);
		Note_Rest_Quarter_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_quarter, opts);
		Note_Rest_Whole_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_whole, opts);
		Note_Rest_Eighth_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_eighth, opts);
		Note_Rest_16th_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_16th, opts);
		Note_Rest_32nd_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_rest_32th, opts);

		Note_1tail_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_1tail, opts);
		Note_2tails_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_2tails, opts);
		Note_3tails_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_3tails, opts);

		Note_1tail_Invert_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_1tail_invert, opts);
		Note_2tails_Invert_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_2tails_invert, opts);
		Note_3tails_Invert_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_3tails_invert, opts);

		Dot_ScoreView = BitmapFactory.decodeResource(res, R.drawable.dot, opts);
		Dot2_ScoreView = BitmapFactory.decodeResource(res, R.drawable.dot2, opts);
		Sharp_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.sign_sharp, opts);
		DoubleSharp_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.sign_doublesharp, opts);
		Natural_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.sign_natural, opts);
		Flat_ScoreView = BitmapFactory
				.decodeResource(res, R.drawable.sign_flat, opts);
		DoubleFlat_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.sign_doubleflat, opts);

		Accent_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.orn_accent, opts);
		Fermata_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.orn_fermata, opts);
		ShortStaccato_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.orn_shortstaccato, opts);
		ShortStaccato_ScoreView_Inverted = BitmapFactory.decodeResource(res,
				R.drawable.orn_shortstaccato_inverted, opts);
		Tremolo1_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.orn_tremolo, opts);
		Tremolo2_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.orn_tremolo2, opts);
		Trill_ScoreView = BitmapFactory.decodeResource(res, R.drawable.orn_trill,
				opts);
		Mordent_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.orn_mordent, opts);
		InvertedMordent_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.orn_invertedmordent, opts);
		Turn_ScoreView = BitmapFactory.decodeResource(res, R.drawable.orn_turn,
				opts);
		InvertedTurn_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.orn_invertedturn, opts);

		PowerSign_MF_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.powersign_mf, opts);
		PowerSign_F_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.powersign_f, opts);
		PowerSign_FF_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.powersign_ff, opts);
		PowerSign_FFF_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.powersign_fff, opts);
		PowerSign_MP_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.powersign_mp, opts);
		PowerSign_P_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.powersign_p, opts);
		PowerSign_PP_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.powersign_pp, opts);
		PowerSign_PPP_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.powersign_ppp, opts);

		Tuplet3_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.tuplet_3, opts);
		Tuplet5_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.tuplet_5, opts);

		// Brace and bracket pieces are decoded only at the score-view scale.
		Brace_ScoreView = BitmapFactory
				.decodeResource(res, R.drawable.braces, opts);
		Bracket_Top_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.brackets_top, opts);
		Bracket_Buttom_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.brackets_buttom, opts);

		// Half the score-view scale, for grace glyphs: about 0.1125 in the 1080-pixel example,
		// with inDensity 4266.
		opts.inDensity = (int) (targetdensity * 200 / (dm.heightPixels / 48f));
		Note_Grace_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_quarter, opts);
		Tail_Grace_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_1tail, opts);
		Tail_Inverted_Grace_ScoreView = BitmapFactory.decodeResource(res,
				R.drawable.note_1tail_invert, opts);
	}

	/**
	 * Copies on-screen sizes out of the decoded bitmaps so drawing code can use plain numbers. It
	 * dereferences each bitmap it reads, so it throws NullPointerException if initBitmap left one
	 * null or if releaseBitmap has run since.
	 */
	static void initDimension() {

		// These are the scaled bitmap sizes; for example, a 300-pixel-tall clef source at scale
		// 0.6 gives 180.
		Clef_G_Width_Onestaff = Clef_G_Onestaff.getWidth();
		Clef_G_Height_Onestaff = Clef_G_Onestaff.getHeight();
		Clef_F_Width_Onestaff = Clef_F_Onestaff.getWidth();
		Clef_F_Height_Onestaff = Clef_F_Onestaff.getHeight();
		Clef_C_Width_Onestaff = Clef_C_Onestaff.getWidth();
		Clef_C_Height_Onestaff = Clef_C_Onestaff.getHeight();

		// One width stands for every time-signature digit.
		Beat_Width_Onestaff = Beat_4_Onestaff.getWidth();

		// The half-note bitmap defines the note-head width and height used for layout and for
		// several text sizes.
		NoteHead_Width_Onestaff = Note_Half_Onestaff.getWidth();
		NoteHead_Height_Onestaff = Note_Half_Onestaff.getHeight();
		// For example, a 20-pixel head gives a 30-pixel offset.
		FirstNoteOffset_Onestaff = NoteHead_Width_Onestaff * 1.5f;

		Note_1tail_Invert_Height_Onestaff = Note_1tail_Invert_Onestaff
				.getHeight();
		Note_2tails_Invert_Height_Onestaff = Note_2tails_Invert_Onestaff
				.getHeight();
		Note_3tails_Invert_Height_Onestaff = Note_3tails_Invert_Onestaff
				.getHeight();

		// Integer division rounds down, so a 7-pixel dot gives radius 3.
		Dot_Radius_Onestaff = Dot_Onestaff.getHeight() / 2;
		Dot_Width_Onestaff = Dot_Onestaff.getWidth();
		Dot2_Width_Onestaff = Dot2_Onestaff.getWidth();
		Sharp_Width_Onestaff = Sharp_Onestaff.getWidth();
		// Divides as a float to keep the fraction: a 23-pixel sharp gives 2.3, not 2.
		Blank_Btw_Sharp_Onestaff = Sharp_Width_Onestaff / 10f;
		// Reads the bitmap directly. Flat_Width_Onestaff is set a few lines later, so this line
		// does not depend on that field already holding the current width.
		Blank_Btw_Flat_Onestaff = Flat_Onestaff.getWidth() / 10f;
		DoubleSharp_Width_Onestaff = DoubleSharp_Onestaff.getWidth();
		Natural_Width_Onestaff = Natural_Onestaff.getWidth();
		Flat_Width_Onestaff = Flat_Onestaff.getWidth();
		DoubleFlat_Width_Onestaff = DoubleFlat_Onestaff.getWidth();

		Accent_Width_Onestaff = Accent_Onestaff.getWidth();
		Accent_Height_Onestaff = Accent_Onestaff.getHeight();
		Fermata_Width_Onestaff = Fermata_Onestaff.getWidth();
		Fermata_Height_Onestaff = Fermata_Onestaff.getHeight();
		ShortStaccato_Width_Onestaff = ShortStaccato_Onestaff.getWidth();
		ShortStaccato_Height_Onestaff = ShortStaccato_Onestaff.getHeight();
		Tremolo1_Width_Onestaff = Tremolo1_Onestaff.getWidth();
		Tremolo1_Height_Onestaff = Tremolo1_Onestaff.getHeight();
		Tremolo2_Width_Onestaff = Tremolo2_Onestaff.getWidth();
		Tremolo2_Height_Onestaff = Tremolo2_Onestaff.getHeight();
		Trill_Width_Onestaff = Trill_Onestaff.getWidth();
		Trill_Height_Onestaff = Trill_Onestaff.getHeight();
		Mordent_Width_Onestaff = Mordent_Onestaff.getWidth();
		Mordent_Height_Onestaff = Mordent_Onestaff.getHeight();
		InvertedMordent_Width_Onestaff = InvertedMordent_Onestaff.getWidth();
		InvertedMordent_Height_Onestaff = InvertedMordent_Onestaff.getHeight();
		Turn_Width_Onestaff = Turn_Onestaff.getWidth();
		Turn_Height_Onestaff = Turn_Onestaff.getHeight();
		InvertedTurn_Width_Onestaff = InvertedTurn_Onestaff.getWidth();
		InvertedTurn_Height_Onestaff = InvertedTurn_Onestaff.getHeight();
		
		// Only the inverted grace tail has a stored height.
		Tail_Inverted_Grace_Height_Onestaff = Tail_Inverted_Grace_Onestaff.getHeight();

		PowerSign_MF_Width_Onestaff = PowerSign_MF_Onestaff.getWidth();
		PowerSign_F_Width_Onestaff = PowerSign_F_Onestaff.getWidth();
		PowerSign_FF_Width_Onestaff = PowerSign_FF_Onestaff.getWidth();
		PowerSign_FFF_Width_Onestaff = PowerSign_FFF_Onestaff.getWidth();
		PowerSign_MP_Width_Onestaff = PowerSign_MP_Onestaff.getWidth();
		PowerSign_P_Width_Onestaff = PowerSign_P_Onestaff.getWidth();
		PowerSign_PP_Width_Onestaff = PowerSign_PP_Onestaff.getWidth();
		PowerSign_PPP_Width_Onestaff = PowerSign_PPP_Onestaff.getWidth();
		PowerSign_MF_Height_Onestaff = PowerSign_MF_Onestaff.getHeight();
		PowerSign_F_Height_Onestaff = PowerSign_F_Onestaff.getHeight();
		PowerSign_FF_Height_Onestaff = PowerSign_FF_Onestaff.getHeight();
		PowerSign_FFF_Height_Onestaff = PowerSign_FFF_Onestaff.getHeight();
		PowerSign_MP_Height_Onestaff = PowerSign_MP_Onestaff.getHeight();
		PowerSign_P_Height_Onestaff = PowerSign_P_Onestaff.getHeight();
		PowerSign_PP_Height_Onestaff = PowerSign_PP_Onestaff.getHeight();
		PowerSign_PPP_Height_Onestaff = PowerSign_PPP_Onestaff.getHeight();

		Tuplet3_Width_Onestaff = Tuplet3_Onestaff.getWidth();
		Tuplet3_Height_Onestaff = Tuplet3_Onestaff.getHeight();
		Tuplet5_Width_Onestaff = Tuplet5_Onestaff.getWidth();
		Tuplet5_Height_Onestaff = Tuplet5_Onestaff.getHeight();

		// Width of the half-scale grace head.
		Note_Grace_Width_Onestaff = Note_Grace_Onestaff.getWidth();
		
		// The same sequence runs for the score-view bitmaps. For the same source, their values
		// come out about three eighths of the single-staff ones.
		Clef_G_Width_ScoreView = Clef_G_ScoreView.getWidth();
		Clef_G_Height_ScoreView = Clef_G_ScoreView.getHeight();
		Clef_F_Width_ScoreView = Clef_F_ScoreView.getWidth();
		Clef_F_Height_ScoreView = Clef_F_ScoreView.getHeight();
		Clef_C_Width_ScoreView = Clef_C_ScoreView.getWidth();
		Clef_C_Height_ScoreView = Clef_C_ScoreView.getHeight();

		Beat_Width_ScoreView = Beat_4_ScoreView.getWidth();

		NoteHead_Width_ScoreView = Note_Half_ScoreView.getWidth();
		// 空心音符仅有头
		NoteHead_Height_ScoreView = Note_Half_ScoreView.getHeight();
		// For example, an 8-pixel head gives 12.
		FirstNoteOffset_ScoreView = NoteHead_Width_ScoreView * 1.5f;

		Note_1tail_Invert_Height_ScoreView = Note_1tail_Invert_ScoreView
				.getHeight();
		Note_2tails_Invert_Height_ScoreView = Note_2tails_Invert_ScoreView
				.getHeight();
		Note_3tails_Invert_Height_ScoreView = Note_3tails_Invert_ScoreView
				.getHeight();

		// Rounds down in the same way as the single-staff radius.
		Dot_Radius_ScoreView = Dot_ScoreView.getHeight() / 2;
		Dot_Width_ScoreView = Dot_ScoreView.getWidth();
		Dot2_Width_ScoreView = Dot2_ScoreView.getWidth();
		Sharp_Width_ScoreView = Sharp_ScoreView.getWidth();
		// For example, a 9-pixel sharp gives 0.9.
		Blank_Btw_Sharp_ScoreView = Sharp_Width_ScoreView / 10f;
		Blank_Btw_Flat_ScoreView = Flat_ScoreView.getWidth() / 10f;
		DoubleSharp_Width_ScoreView = DoubleSharp_ScoreView.getWidth();
		Natural_Width_ScoreView = Natural_ScoreView.getWidth();
		Flat_Width_ScoreView = Flat_ScoreView.getWidth();
		DoubleFlat_Width_ScoreView = DoubleFlat_ScoreView.getWidth();

		Accent_Width_ScoreView = Accent_ScoreView.getWidth();
		Accent_Height_ScoreView = Accent_ScoreView.getHeight();
		Fermata_Width_ScoreView = Fermata_ScoreView.getWidth();
		Fermata_Height_ScoreView = Fermata_ScoreView.getHeight();
		ShortStaccato_Width_ScoreView = ShortStaccato_ScoreView.getWidth();
		ShortStaccato_Height_ScoreView = ShortStaccato_ScoreView.getHeight();
		Tremolo1_Width_ScoreView = Tremolo1_ScoreView.getWidth();
		Tremolo1_Height_ScoreView = Tremolo1_ScoreView.getHeight();
		Tremolo2_Width_ScoreView = Tremolo2_ScoreView.getWidth();
		Tremolo2_Height_ScoreView = Tremolo2_ScoreView.getHeight();
		Trill_Width_ScoreView = Trill_ScoreView.getWidth();
		Trill_Height_ScoreView = Trill_ScoreView.getHeight();
		Mordent_Width_ScoreView = Mordent_ScoreView.getWidth();
		Mordent_Height_ScoreView = Mordent_ScoreView.getHeight();
		InvertedMordent_Width_ScoreView = InvertedMordent_ScoreView.getWidth();
		InvertedMordent_Height_ScoreView = InvertedMordent_ScoreView
				.getHeight();
		Turn_Width_ScoreView = Turn_ScoreView.getWidth();
		Turn_Height_ScoreView = Turn_ScoreView.getHeight();
		InvertedTurn_Width_ScoreView = InvertedTurn_ScoreView.getWidth();
		InvertedTurn_Height_ScoreView = InvertedTurn_ScoreView.getHeight();
		
		Tail_Inverted_Grace_Height_ScoreView = Tail_Inverted_Grace_ScoreView.getHeight();
		

		PowerSign_MF_Width_ScoreView = PowerSign_MF_ScoreView.getWidth();
		PowerSign_F_Width_ScoreView = PowerSign_F_ScoreView.getWidth();
		PowerSign_FF_Width_ScoreView = PowerSign_FF_ScoreView.getWidth();
		PowerSign_FFF_Width_ScoreView = PowerSign_FFF_ScoreView.getWidth();
		PowerSign_MP_Width_ScoreView = PowerSign_MP_ScoreView.getWidth();
		PowerSign_P_Width_ScoreView = PowerSign_P_ScoreView.getWidth();
		PowerSign_PP_Width_ScoreView = PowerSign_PP_ScoreView.getWidth();
		PowerSign_PPP_Width_ScoreView = PowerSign_PPP_ScoreView.getWidth();
		PowerSign_MF_Height_ScoreView = PowerSign_MF_ScoreView.getHeight();
		PowerSign_F_Height_ScoreView = PowerSign_F_ScoreView.getHeight();
		PowerSign_FF_Height_ScoreView = PowerSign_FF_ScoreView.getHeight();
		PowerSign_FFF_Height_ScoreView = PowerSign_FFF_ScoreView.getHeight();
		PowerSign_MP_Height_ScoreView = PowerSign_MP_ScoreView.getHeight();
		PowerSign_P_Height_ScoreView = PowerSign_P_ScoreView.getHeight();
		PowerSign_PP_Height_ScoreView = PowerSign_PP_ScoreView.getHeight();
		PowerSign_PPP_Height_ScoreView = PowerSign_PPP_ScoreView.getHeight();

		Tuplet3_Width_ScoreView = Tuplet3_ScoreView.getWidth();
		Tuplet3_Height_ScoreView = Tuplet3_ScoreView.getHeight();
		Tuplet5_Width_ScoreView = Tuplet5_ScoreView.getWidth();
		Tuplet5_Height_ScoreView = Tuplet5_ScoreView.getHeight();

		Note_Grace_Width_ScoreView = Note_Grace_ScoreView.getWidth();

		// Only the score view has brace and bracket images, so only these sizes are set.
		Brace_Width_ScoreView = Brace_ScoreView.getWidth();
		// Both bracket sizes come from the top piece; the bottom piece's size is not read.
		Bracket_Width_ScoreView = Bracket_Top_ScoreView.getWidth();
		Bracket_Height_scoreView = Bracket_Top_ScoreView.getHeight();
	}

	// 释放图片所占的内存资源
	static void releaseBitmap() {

		// Frees bitmap pixel memory by recycling each decoded bitmap, then nulls the fields so a
		// second call finds nothing to recycle. The null checks let it run before init or twice in
		// a row. Any reference to one of these bitmaps taken earlier now points at a recycled
		// bitmap, which Canvas refuses to draw. Sizes and paints are untouched and keep their old
		// values until init runs again.
		if(Clef_G_Onestaff!=null)
			Clef_G_Onestaff.recycle();
		if(Clef_F_Onestaff!=null)
			Clef_F_Onestaff.recycle();
		if(Clef_C_Onestaff!=null)
			Clef_C_Onestaff.recycle();

		if(Beat_4_Onestaff!=null)
			Beat_4_Onestaff.recycle();
		if(Beat_3_Onestaff!=null)
			Beat_3_Onestaff.recycle();
		if(Beat_2_Onestaff!=null)
			Beat_2_Onestaff.recycle();
		if(Beat_8_Onestaff!=null)
			Beat_8_Onestaff.recycle();
		if(Beat_6_Onestaff!=null)
			Beat_6_Onestaff.recycle();

		if(Note_Half_Onestaff!=null)
			Note_Half_Onestaff.recycle();
		if(Note_Quarter_Onestaff!=null)
			Note_Quarter_Onestaff.recycle();
		if(Note_Whole_Onestaff!=null)
			Note_Whole_Onestaff.recycle();

		if(Note_Rest_Half_Onestaff!=null)
			Note_Rest_Half_Onestaff.recycle();
		if(Note_Rest_Quarter_Onestaff!=null)
			Note_Rest_Quarter_Onestaff.recycle();
		if(Note_Rest_Whole_Onestaff!=null)
			Note_Rest_Whole_Onestaff.recycle();
		if(Note_Rest_Eighth_Onestaff!=null)
			Note_Rest_Eighth_Onestaff.recycle();
		if(Note_Rest_16th_Onestaff!=null)
			Note_Rest_16th_Onestaff.recycle();
		if(Note_Rest_32nd_Onestaff!=null)
			Note_Rest_32nd_Onestaff.recycle();

		if(Note_1tail_Onestaff!=null)
			Note_1tail_Onestaff.recycle();
		if(Note_2tails_Onestaff!=null)
			Note_2tails_Onestaff.recycle();
		if(Note_3tails_Onestaff!=null)
			Note_3tails_Onestaff.recycle();

		if(Note_1tail_Invert_Onestaff!=null)
			Note_1tail_Invert_Onestaff.recycle();
		if(Note_2tails_Invert_Onestaff!=null)
			Note_2tails_Invert_Onestaff.recycle();
		if(Note_3tails_Invert_Onestaff!=null)
			Note_3tails_Invert_Onestaff.recycle();

		if(Dot_Onestaff!=null)
			Dot_Onestaff.recycle();
		if(Dot2_Onestaff!=null)
			Dot2_Onestaff.recycle();
		if(Sharp_Onestaff!=null)
			Sharp_Onestaff.recycle();
		if(DoubleSharp_Onestaff!=null)
			DoubleSharp_Onestaff.recycle();
		if(Natural_Onestaff!=null)
			Natural_Onestaff.recycle();
		if(Flat_Onestaff!=null)
			Flat_Onestaff.recycle();
		if(DoubleFlat_Onestaff!=null)
			DoubleFlat_Onestaff.recycle();

		if(Accent_Onestaff!=null)
			Accent_Onestaff.recycle();
		if(Fermata_Onestaff!=null)
			Fermata_Onestaff.recycle();
		if(ShortStaccato_Onestaff!=null)
			ShortStaccato_Onestaff.recycle();
		if(ShortStaccato_Onestaff_Inverted!=null)
			ShortStaccato_Onestaff_Inverted.recycle();
		if(Tremolo1_Onestaff!=null)
			Tremolo1_Onestaff.recycle();
		if(Tremolo2_Onestaff!=null)
			Tremolo2_Onestaff.recycle();
		if(Trill_Onestaff!=null)
			Trill_Onestaff.recycle();
		if(Mordent_Onestaff!=null)
			Mordent_Onestaff.recycle();
		if(InvertedMordent_Onestaff!=null)
			InvertedMordent_Onestaff.recycle();
		if(Turn_Onestaff!=null)
			Turn_Onestaff.recycle();
		if(InvertedTurn_Onestaff!=null)
			InvertedTurn_Onestaff.recycle();

		if(PowerSign_MF_Onestaff!=null)
			PowerSign_MF_Onestaff.recycle();
		if(PowerSign_F_Onestaff!=null)
			PowerSign_F_Onestaff.recycle();
		if(PowerSign_FF_Onestaff!=null)
			PowerSign_FF_Onestaff.recycle();
		if(PowerSign_FFF_Onestaff!=null)
			PowerSign_FFF_Onestaff.recycle();
		if(PowerSign_MP_Onestaff!=null)
			PowerSign_MP_Onestaff.recycle();
		if(PowerSign_P_Onestaff!=null)
			PowerSign_P_Onestaff.recycle();
		if(PowerSign_PP_Onestaff!=null)
			PowerSign_PP_Onestaff.recycle();
		if(PowerSign_PPP_Onestaff!=null)
			PowerSign_PPP_Onestaff.recycle();

		if(Tuplet3_Onestaff!=null)
			Tuplet3_Onestaff.recycle();
		if(Tuplet5_Onestaff!=null)
			Tuplet5_Onestaff.recycle();

		// The JustAdd bitmaps are distinct objects from the Onestaff ones, so each is recycled
		// here in turn.
		if(Note_Half_JustAdd!=null)
			Note_Half_JustAdd.recycle();
		if(Note_Quarter_JustAdd!=null)
			Note_Quarter_JustAdd.recycle();
		if(Note_Whole_JustAdd!=null)
			Note_Whole_JustAdd.recycle();

		if(Note_Rest_Half_JustAdd!=null)
			Note_Rest_Half_JustAdd.recycle();
		if(Note_Rest_Quarter_JustAdd!=null)
			Note_Rest_Quarter_JustAdd.recycle();
		if(Note_Rest_Whole_JustAdd!=null)
			Note_Rest_Whole_JustAdd.recycle();
		if(Note_Rest_Eighth_JustAdd!=null)
			Note_Rest_Eighth_JustAdd.recycle();
		if(Note_Rest_16th_JustAdd!=null)
			Note_Rest_16th_JustAdd.recycle();
		if(Note_Rest_32nd_JustAdd!=null)
			Note_Rest_32nd_JustAdd.recycle();

		if(Note_1tail_JustAdd!=null)
			Note_1tail_JustAdd.recycle();
		if(Note_2tails_JustAdd!=null)
			Note_2tails_JustAdd.recycle();
		if(Note_3tails_JustAdd!=null)
			Note_3tails_JustAdd.recycle();

		if(Note_1tail_Invert_JustAdd!=null)
			Note_1tail_Invert_JustAdd.recycle();
		if(Note_2tails_Invert_JustAdd!=null)
			Note_2tails_Invert_JustAdd.recycle();
		if(Note_3tails_Invert_JustAdd!=null)
			Note_3tails_Invert_JustAdd.recycle();

		if(Dot_JustAdd!=null)
			Dot_JustAdd.recycle();
		if(Dot2_JustAdd!=null)
			Dot2_JustAdd.recycle();
		if(Sharp_JustAdd!=null)
			Sharp_JustAdd.recycle();
		if(DoubleSharp_JustAdd!=null)
			DoubleSharp_JustAdd.recycle();
		if(Natural_JustAdd!=null)
			Natural_JustAdd.recycle();
		if(Flat_JustAdd!=null)
			Flat_JustAdd.recycle();
		if(DoubleFlat_JustAdd!=null)
			DoubleFlat_JustAdd.recycle();

		if(Tuplet3_JustAdd!=null)
			Tuplet3_JustAdd.recycle();
		if(Tuplet5_JustAdd!=null)
			Tuplet5_JustAdd.recycle();

		if(Accent_JustAdd!=null)
			Accent_JustAdd.recycle();
		if(Fermata_JustAdd!=null)
			Fermata_JustAdd.recycle();
		if(ShortStaccato_JustAdd!=null)
			ShortStaccato_JustAdd.recycle();
		if(ShortStaccato_Inverted_JustAdd!=null)
			ShortStaccato_Inverted_JustAdd.recycle();
		if(Tremolo1_JustAdd!=null)
			Tremolo1_JustAdd.recycle();
		if(Tremolo2_JustAdd!=null)
			Tremolo2_JustAdd.recycle();
		if(Trill_JustAdd!=null)
			Trill_JustAdd.recycle();
		if(Mordent_JustAdd!=null)
			Mordent_JustAdd.recycle();
		if(InvertedMordent_JustAdd!=null)
			InvertedMordent_JustAdd.recycle();
		if(Turn_JustAdd!=null)
			Turn_JustAdd.recycle();
		if(InvertedTurn_JustAdd!=null)
			InvertedTurn_JustAdd.recycle();

		if(PowerSign_MF_JustAdd!=null)
			PowerSign_MF_JustAdd.recycle();
		if(PowerSign_F_JustAdd!=null)
			PowerSign_F_JustAdd.recycle();
		if(PowerSign_FF_JustAdd!=null)
			PowerSign_FF_JustAdd.recycle();
		if(PowerSign_FFF_JustAdd!=null)
			PowerSign_FFF_JustAdd.recycle();
		if(PowerSign_MP_JustAdd!=null)
			PowerSign_MP_JustAdd.recycle();
		if(PowerSign_P_JustAdd!=null)
			PowerSign_P_JustAdd.recycle();
		if(PowerSign_PP_JustAdd!=null)
			PowerSign_PP_JustAdd.recycle();
		if(PowerSign_PPP_JustAdd!=null)
			PowerSign_PPP_JustAdd.recycle();

		// Half-scale grace bitmaps for the single-staff view and for JustAdd.
		if(Note_Grace_Onestaff!=null)
			Note_Grace_Onestaff.recycle();
		if(Tail_Grace_Onestaff!=null)
			Tail_Grace_Onestaff.recycle();
		if(Tail_Inverted_Grace_Onestaff!=null)
			Tail_Inverted_Grace_Onestaff.recycle();
		if(Note_Grace_JustAdd!=null)
			Note_Grace_JustAdd.recycle();
		if(Tail_Grace_JustAdd!=null)
			Tail_Grace_JustAdd.recycle();
		if(Tail_Inverted_Grace_JustAdd!=null)
			Tail_Inverted_Grace_JustAdd.recycle();
		
		// The score-view set consists of objects distinct from the Onestaff bitmaps, even where
		// the drawable is the same.
		if(Clef_G_ScoreView!=null)
			Clef_G_ScoreView.recycle();
		if(Clef_F_ScoreView!=null)
			Clef_F_ScoreView.recycle();
		if(Clef_C_ScoreView!=null)
			Clef_C_ScoreView.recycle();

		if(Beat_4_ScoreView!=null)
			Beat_4_ScoreView.recycle();
		if(Beat_3_ScoreView!=null)
			Beat_3_ScoreView.recycle();
		if(Beat_2_ScoreView!=null)
			Beat_2_ScoreView.recycle();
		if(Beat_8_ScoreView!=null)
			Beat_8_ScoreView.recycle();
		if(Beat_6_ScoreView!=null)
			Beat_6_ScoreView.recycle();

		if(Note_Half_ScoreView!=null)
			Note_Half_ScoreView.recycle();
		if(Note_Quarter_ScoreView!=null)
			Note_Quarter_ScoreView.recycle();
		if(Note_Whole_ScoreView!=null)
			Note_Whole_ScoreView.recycle();

		if(Note_Rest_Half_ScoreView!=null)
			Note_Rest_Half_ScoreView.recycle();
		if(Note_Rest_Quarter_ScoreView!=null)
			Note_Rest_Quarter_ScoreView.recycle();
		if(Note_Rest_Whole_ScoreView!=null)
			Note_Rest_Whole_ScoreView.recycle();
		if(Note_Rest_Eighth_ScoreView!=null)
			Note_Rest_Eighth_ScoreView.recycle();
		if(Note_Rest_16th_ScoreView!=null)
			Note_Rest_16th_ScoreView.recycle();
		if(Note_Rest_32nd_ScoreView!=null)
			Note_Rest_32nd_ScoreView.recycle();

		if(Note_1tail_ScoreView!=null)
			Note_1tail_ScoreView.recycle();
		if(Note_2tails_ScoreView!=null)
			Note_2tails_ScoreView.recycle();
		if(Note_3tails_ScoreView!=null)
			Note_3tails_ScoreView.recycle();

		if(Note_1tail_Invert_ScoreView!=null)
			Note_1tail_Invert_ScoreView.recycle();
		if(Note_2tails_Invert_ScoreView!=null)
			Note_2tails_Invert_ScoreView.recycle();
		if(Note_3tails_Invert_ScoreView!=null)
			Note_3tails_Invert_ScoreView.recycle();

		if(Dot_ScoreView!=null)
			Dot_ScoreView.recycle();
		if(Dot2_ScoreView!=null)
			Dot2_ScoreView.recycle();
		if(Sharp_ScoreView!=null)
			Sharp_ScoreView.recycle();
		if(DoubleSharp_ScoreView!=null)
			DoubleSharp_ScoreView.recycle();
		if(Natural_ScoreView!=null)
			Natural_ScoreView.recycle();
		if(Flat_ScoreView!=null)
			Flat_ScoreView.recycle();
		if(DoubleFlat_ScoreView!=null)
			DoubleFlat_ScoreView.recycle();

		if(Accent_ScoreView!=null)
			Accent_ScoreView.recycle();
		if(Fermata_ScoreView!=null)
			Fermata_ScoreView.recycle();
		if(ShortStaccato_ScoreView!=null)
			ShortStaccato_ScoreView.recycle();
		if(ShortStaccato_ScoreView_Inverted!=null)
			ShortStaccato_ScoreView_Inverted.recycle();
		if(Tremolo1_ScoreView!=null)
			Tremolo1_ScoreView.recycle();
		if(Tremolo2_ScoreView!=null)
			Tremolo2_ScoreView.recycle();
		if(Trill_ScoreView!=null)
			Trill_ScoreView.recycle();
		if(Mordent_ScoreView!=null)
			Mordent_ScoreView.recycle();
		if(InvertedMordent_ScoreView!=null)
			InvertedMordent_ScoreView.recycle();
		if(Turn_ScoreView!=null)
			Turn_ScoreView.recycle();
		if(InvertedTurn_ScoreView!=null)
			InvertedTurn_ScoreView.recycle();

		if(PowerSign_MF_ScoreView!=null)
			PowerSign_MF_ScoreView.recycle();
		if(PowerSign_F_ScoreView!=null)
			PowerSign_F_ScoreView.recycle();
		if(PowerSign_FF_ScoreView!=null)
			PowerSign_FF_ScoreView.recycle();
		if(PowerSign_FFF_ScoreView!=null)
			PowerSign_FFF_ScoreView.recycle();
		if(PowerSign_MP_ScoreView!=null)
			PowerSign_MP_ScoreView.recycle();
		if(PowerSign_P_ScoreView!=null)
			PowerSign_P_ScoreView.recycle();
		if(PowerSign_PP_ScoreView!=null)
			PowerSign_PP_ScoreView.recycle();
		if(PowerSign_PPP_ScoreView!=null)
			PowerSign_PPP_ScoreView.recycle();

		if(Tuplet3_ScoreView!=null)
			Tuplet3_ScoreView.recycle();
		if(Tuplet5_ScoreView!=null)
			Tuplet5_ScoreView.recycle();

		// Brace and brackets, which exist only at the score-view scale.
		if(Brace_ScoreView!=null)
			Brace_ScoreView.recycle();
		if(Bracket_Top_ScoreView!=null) 
			Bracket_Top_ScoreView.recycle();
		if(Bracket_Buttom_ScoreView!=null) 
			Bracket_Buttom_ScoreView.recycle();

		if(Note_Grace_ScoreView!=null)
			Note_Grace_ScoreView.recycle();
		if(Tail_Grace_ScoreView!=null)
			Tail_Grace_ScoreView.recycle();
		if(Tail_Inverted_Grace_ScoreView!=null)
			Tail_Inverted_Grace_ScoreView.recycle();

		// Nulling happens after all recycling. It drops the references so the Bitmap objects can
		// be collected and so the null checks above skip them on a later call.
		Clef_G_Onestaff= null; 
		Clef_F_Onestaff= null; 
		Clef_C_Onestaff= null;
		
		Beat_4_Onestaff= null; 
		Beat_3_Onestaff= null; 
		Beat_2_Onestaff= null; 
		Beat_8_Onestaff= null; 
		Beat_6_Onestaff= null;
		
		Note_Half_Onestaff= null; 
		Note_Quarter_Onestaff= null; 
		Note_Whole_Onestaff= null;
		
		Note_Rest_Half_Onestaff= null; 
		Note_Rest_Quarter_Onestaff= null; 
		Note_Rest_Whole_Onestaff= null; 
		Note_Rest_Eighth_Onestaff= null; 
		Note_Rest_16th_Onestaff= null; 
		Note_Rest_32nd_Onestaff= null;
		
		Note_1tail_Onestaff= null; 
		Note_2tails_Onestaff= null; 
		Note_3tails_Onestaff= null;
		
		Note_1tail_Invert_Onestaff= null; 
		Note_2tails_Invert_Onestaff= null; 
		Note_3tails_Invert_Onestaff= null;
		
		Dot_Onestaff= null; 
		Dot2_Onestaff= null; 
		Sharp_Onestaff= null; 
		DoubleSharp_Onestaff= null; 
		Natural_Onestaff= null; 
		Flat_Onestaff= null; 
		DoubleFlat_Onestaff= null;
		
		Accent_Onestaff= null; 
		Fermata_Onestaff= null; 
		ShortStaccato_Onestaff= null; 
		ShortStaccato_Onestaff_Inverted= null;
		Tremolo1_Onestaff= null; 
		Tremolo2_Onestaff= null; 
		Trill_Onestaff= null; 
		Mordent_Onestaff= null;
		InvertedMordent_Onestaff= null; 
		Turn_Onestaff= null; 
		InvertedTurn_Onestaff= null;
		
		PowerSign_MF_Onestaff= null; 
		PowerSign_F_Onestaff= null; 
		PowerSign_FF_Onestaff= null; 
		PowerSign_FFF_Onestaff= null; 
		PowerSign_MP_Onestaff= null; 
		PowerSign_P_Onestaff= null; 
		PowerSign_PP_Onestaff= null; 
		PowerSign_PPP_Onestaff= null;
		
		Tuplet3_Onestaff= null; 
		Tuplet5_Onestaff= null;
		
		Note_Half_JustAdd= null; 
		Note_Quarter_JustAdd= null; 
		Note_Whole_JustAdd= null;

		Note_Rest_Half_JustAdd= null; 
		Note_Rest_Quarter_JustAdd= null; 
		Note_Rest_Whole_JustAdd= null; 
		Note_Rest_Eighth_JustAdd= null; 
		Note_Rest_16th_JustAdd= null; 
		Note_Rest_32nd_JustAdd= null;

		Note_1tail_JustAdd= null; 
		Note_2tails_JustAdd= null; 
		Note_3tails_JustAdd= null;

		Note_1tail_Invert_JustAdd= null; 
		Note_2tails_Invert_JustAdd= null; 
		Note_3tails_Invert_JustAdd= null;

		Dot_JustAdd= null; 
		Dot2_JustAdd= null; 
		Sharp_JustAdd= null; 
		DoubleSharp_JustAdd= null; 
		Natural_JustAdd= null; 
		Flat_JustAdd= null; 
		DoubleFlat_JustAdd= null;

		Tuplet3_JustAdd= null; 
		Tuplet5_JustAdd= null;

		Accent_JustAdd= null; 
		Fermata_JustAdd= null; 
		ShortStaccato_JustAdd= null; 
		ShortStaccato_Inverted_JustAdd= null;
		Tremolo1_JustAdd= null; 
		Tremolo2_JustAdd= null; 
		Trill_JustAdd= null; 
		Mordent_JustAdd= null;
		InvertedMordent_JustAdd= null;
		Turn_JustAdd= null; 
		InvertedTurn_JustAdd= null;

		PowerSign_MF_JustAdd= null; 
		PowerSign_F_JustAdd= null; 
		PowerSign_FF_JustAdd= null; 
		PowerSign_FFF_JustAdd= null; 
		PowerSign_MP_JustAdd= null; 
		PowerSign_P_JustAdd= null; 
		PowerSign_PP_JustAdd= null; 
		PowerSign_PPP_JustAdd= null;

		Note_Grace_Onestaff= null; 
		Tail_Grace_Onestaff= null; 
		Tail_Inverted_Grace_Onestaff= null;
		Note_Grace_JustAdd= null; 
		Tail_Grace_JustAdd= null; 
		Tail_Inverted_Grace_JustAdd= null;
		
		Clef_G_ScoreView= null; 
		Clef_F_ScoreView= null; 
		Clef_C_ScoreView= null;

		Beat_4_ScoreView= null; 
		Beat_3_ScoreView= null; 
		Beat_2_ScoreView= null; 
		Beat_8_ScoreView= null; 
		Beat_6_ScoreView= null;

		Note_Half_ScoreView= null; 
		Note_Quarter_ScoreView= null; 
		Note_Whole_ScoreView= null;

		Note_Rest_Half_ScoreView= null; 
		Note_Rest_Quarter_ScoreView= null; 
		Note_Rest_Whole_ScoreView= null; 
		Note_Rest_Eighth_ScoreView= null; 
		Note_Rest_16th_ScoreView= null; 
		Note_Rest_32nd_ScoreView= null;

		Note_1tail_ScoreView= null; 
		Note_2tails_ScoreView= null; 
		Note_3tails_ScoreView= null;

		Note_1tail_Invert_ScoreView= null; 
		Note_2tails_Invert_ScoreView= null; 
		Note_3tails_Invert_ScoreView= null;

		Dot_ScoreView= null; 
		Dot2_ScoreView= null; 
		Sharp_ScoreView= null; 
		DoubleSharp_ScoreView= null; 
		Natural_ScoreView= null; 
		Flat_ScoreView= null; 
		DoubleFlat_ScoreView= null;

		Accent_ScoreView= null; 
		Fermata_ScoreView= null; 
		ShortStaccato_ScoreView= null; 
		ShortStaccato_ScoreView_Inverted= null;
		Tremolo1_ScoreView= null; 
		Tremolo2_ScoreView= null; 
		Trill_ScoreView= null; 
		Mordent_ScoreView= null;
		InvertedMordent_ScoreView= null; 
		Turn_ScoreView= null; 
		InvertedTurn_ScoreView= null;

		PowerSign_MF_ScoreView= null; 
		PowerSign_F_ScoreView= null; 
		PowerSign_FF_ScoreView= null; 
		PowerSign_FFF_ScoreView= null; 
		PowerSign_MP_ScoreView= null; 
		PowerSign_P_ScoreView= null; 
		PowerSign_PP_ScoreView= null; 
		PowerSign_PPP_ScoreView= null;

		Tuplet3_ScoreView= null; 
		Tuplet5_ScoreView= null;

		Brace_ScoreView= null;
		Bracket_Top_ScoreView= null; 
		Bracket_Buttom_ScoreView= null;

		Note_Grace_ScoreView= null; 
		Tail_Grace_ScoreView= null; 
		Tail_Inverted_Grace_ScoreView= null;
	}

	/**
	 * Returns the largest element by a linear scan that starts from -10000 rather than from the
	 * first element. An empty array, or one whose values are all at or below -10000, returns
	 * -10000. NaN elements never compare greater, so they are skipped. A null array throws
	 * NullPointerException in the for-each. For example, {3, -2, 7.5} gives 7.5.
	 */
	static float getMaxFloat(float[] ft) {
		// A floor value: no element below it can ever be returned.
		float max = -10000f;
		for (float f : ft) {
			// A strict comparison keeps the first of equal maxima, which gives the same float
			// result either way.
			if (f > max) {
				max = f;
			}
		}
		// This is -10000 when no element exceeded the starting value.
		return max;
	}
}
