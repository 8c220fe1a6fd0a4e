package com.fensanex.musiccomposer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class Score implements GestureDetector.OnGestureListener {
	EditActivity editactivity;

	String title;// 标题
	String composer;// 作曲者
	int totaltrack;
	int staffcount;

	byte alter;

	float beatmax;// 节奏拍号

	boolean isFirstMeasurePickUp;
	float pickupbeatmax;

	ArrayList<Measure> measuremanager;
	LinkedList<Wedge>[] wedgemanager;
	
	float[] standardline_y_scoreview;
	float blankbtwline_scoreview;
	float offset_y_SV;

	float moved;

	/**
	 * 从最后一个小节向前，为指定声部的空小节填充休止符
	 * 
	 * staff：0~staffcount-1
	 */
	void fillEmptyMeasureForStaff(int staff)
	{
		boolean isendfilled = false;
		Measure measure;
		// Walking from the last measure backwards keeps trailing empty measures unfilled:
		// isendfilled turns true only once a non-empty measure is found, and every empty measure
		// before it is then filled with rests.
		for (int i = measuremanager.size() - 1; i >= 0; i--) {
			measure = measuremanager.get(i);
			// Staff n owns voices n<<1 (upper) and (n<<1)+1 (lower), so staff 1 checks voices 2
			// and 3.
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
				// Layout runs in order: staff x positions, measure width, all x positions, the
				// score view width, then the beams of every track.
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

	int[] paperDispatch;

	/** 得到图片显示的行数 */
	int getImageLineCount() {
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

		// 图片算法
		int lineCount = 1;// 换行数(初始行为第一行)
		float wtemp = 0;
		Measure m;
		for (int i = 0, size = measuremanager.size(); i < size; i++)// 遍历所有小节
		{
			m = measuremanager.get(i);
			wtemp += m.width_scoreview;
			// This break rule must match the one in resizeMeasureForImage, because paperDispatch
			// is sized by this count and indexed by the line numbers that method writes.
			if (wtemp > 1080)// 如果超过图片的最大宽度，换行
			{
				// A new line starts with its first measure plus the room for clef and key. With
				// alter = 2, the key takes 2 sharp widths plus 1 gap.
				wtemp = m.width_scoreview + firstMeasureOffset;// 将第一小节偏移量加在新的一行开头
				lineCount++;// 行数+1
			}
		}
		Log.i("", "Image line count: " + lineCount);
		return lineCount;
	}

	/** 得到输出多分图片数 */
	int getPaperCount() {
		int paperCount = 1;
		int lineCount = getImageLineCount();

		int paperHeightTemp = 160;// 当前页的高度,初始化为上边距

		paperDispatch = new int[lineCount];

		// 计算分页
		for (int i = 0; i < lineCount; i++) {
			// Each line is (staffcount*12+4) spaces high. With staffcount = 2 and spacing 10, that
			// is 280 per line: 160 + 5*280 = 1560 fits, and a sixth line (1840) moves to a new
			// page. The sum is cut to int on every step.
			paperHeightTemp += ((staffcount * 12 + 4) * blankbtwline_scoreview);
			if (paperHeightTemp > 1754)// 如果超过图片上的最大高度，换页
			{
				paperCount++;// 页数+1
				paperHeightTemp = (int) (160 + (staffcount * 12 + 4)
						* blankbtwline_scoreview);// 初始化为上边距+一行的高度
			}
			// paperDispatch[line] holds the page index of that line, starting at 0.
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
			if (i > 0 && dispatch[i] != dispatch[i - 1]) {
				countInLine[dispatch[i]] -= (countInLine[dispatch[i]] - 1);
			}
		}
		for (int i = 0; i < size; i++) {
			m = measuremanager.get(i);
			// The width left on each line is shared equally by its measures. Widths 300, 400 and
			// 300 leave 80, so each measure gains about 26.7.
			m.width_image += widthOffsetLine[dispatch[i]]
					/ countInLine[dispatch[i]];
		}
	}

	/**
	 * Draws the five lines of each staff from x = 80 to 1160. That span is the 1080 width used for
	 * line breaks.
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
		int w = 400, h = 65;
		// The diagonal of the 1240 x 1754 page, so the rotated watermark rows cover the whole
		// page.
		int conerDistance = (int) Math.sqrt(1240 * 1240 + 1754 * 1754);// 利用勾股定理，计算图片的四角之间的距离

		int tran = 0;
		for (int y = 0; y < conerDistance; y += h) {
			// Every other row is shifted by half a stamp width to stagger the watermark.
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

		// Top offset in staff spaces grows with the staff count: 3, 9, or 15 for three or more.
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
			// When a new line starts on the same page, the lines of the finished staff are drawn
			// before moving down one line height.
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

		for (int i = 0; i < staffcount; i++) {
			Iterator<Wedge> it = wedgemanager[i].iterator();
			c.save();
			c.translate(0, standardline_y_scoreview[i]);
			while (it.hasNext()) {
				Wedge wedge = it.next();
				c.translate(
						0,
						(staffcount * 12 + 4) * blankbtwline_scoreview
								* lineDispatch[wedge.measures[0].index]);// 移到记号所在的行
				wedge.drawScoreView(c, true, 0);// 画渐强渐弱记号
			}
			c.restore();
		}
	}

	// 保存为图片
	String saveToImage(int format, int mode) {
		// Both lineDispatch and paperDispatch must be filled before drawImage, which reads them.
		int[] lineDispatch = new int[measuremanager.size()];
		resizeMeasureForImage(lineDispatch);// 换行时调整小节：更新图片宽度

		int paperCount = getPaperCount();

		String paths = "";
		for (int i = 0; i < paperCount; i++) {
			// 发消息
			Message m = new Message();
			// Message 17 carries progress text such as "(2/5)".
			m.what = 17;
			Bundle b = new Bundle();
			b.putString("text", "(" + (i + 1) + "/" + paperCount + ")");
			m.setData(b);
			editactivity.mHandler.sendMessage(m);

			// 创建位图对象
			Bitmap bitmap = Bitmap.createBitmap(1240, 1754, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);// 采用该位图进行创建画布
			drawImage(canvas, i, lineDispatch);// 绘制图片

			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				Toast.makeText(
						editactivity,
						editactivity.getResources().getString(
								R.string.toast_cannot_savetoSD),
						Toast.LENGTH_LONG).show();
				// If storage is not mounted, no further pages are written, but the final message
				// below is still sent.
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

			// A single page is saved as the title alone. Several pages get the page number (from
			// 1) after the title.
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

			// Each path is followed by ';', including the last one.
			paths += path + ";";

			bitmap.recycle();
		}
		// 发消息
		Message m = new Message();
		m.what = 17;
		Bundle b = new Bundle();
		// Modes other than 0 and 1 send no "text" entry.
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
