package com.fensanex.musiccomposer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import java.util.LinkedList;
import java.util.ListIterator;

public class Measure implements Cloneable {
 float firstnoteoffset_onestaff;
 float firstnoteoffset_scoreview;
 float offsetonestaff;
 float rear_offset_scoreview;
 Score score;
 LinkedList<BaseNote>[] sv;

 // PowerSign
 public class PowerSign implements Cloneable {
  byte signtype;// 强弱符号类型
  RectF rect = new RectF();// 强弱符号Border矩形
  Bitmap image_onestaff;// 在单行原始视图中的强弱符号大图
  Bitmap image_justadd;// 在单行原始视图中的添加提示图
  int width_onestaff;// 在单行原始视图中的强弱符号图片宽度
  int height_onestaff;// 在单行原始视图中的强弱符号图片高度
  float x_onestaff;// 在单行原始视图中的image_onestaff位置x值
  float y_onestaff;// 在单行原始视图中的image_onestaff位置y值
  Bitmap image_scoreview;// 在支持多行显示的缩小视图中的强弱符号小图
  int width_scoreview;// 在支持多行显示的缩小视图中的强弱符号小图片宽度
  float x_scoreview;// 在支持多行显示的缩小视图中的image_scoreview位置x值
  float y_scoreview;// 在支持多行显示的缩小视图中的image_scoreview位置y值
  boolean istracking;// 是否处于被跟踪状态
  boolean istrackinside;// 手指是否处于内部
  BaseNote note;// 强弱符号依附的音符（note偏移一般是0或正值，alignnote偏移一般是负值）
  Measure measure;// 当前依附音符的parent Measure, 用于load时使用
  int staff;
  int note_track;
  float beatoffset;
  float note_default_x;

  @Override
  public Object clone() {
   final PowerSign o;
   try {
    o = (PowerSign) super.clone();
    // The rect is copied so that moving the clone does not move the original's border. The bitmaps
    // stay shared.
    o.istrackinside = false;
    o.rect = new RectF(rect);
   } catch (CloneNotSupportedException e) {
    // This should never happen
    return null;
   }
   return o;
  }

  /**
   * Codes 1 to 8 select mf, f, ff, fff, mp, p, pp, ppp. Any other code leaves the images and sizes
   * unchanged.
   */
  public void init(byte sign) {
   signtype = sign;
   switch (sign) {
    case 1:
     image_onestaff = ImageUtils.PowerSign_MF_Onestaff;
     image_justadd = ImageUtils.PowerSign_MF_JustAdd;
     width_onestaff = ImageUtils.PowerSign_MF_Width_Onestaff;
     height_onestaff = ImageUtils.PowerSign_MF_Height_Onestaff;
     image_scoreview = ImageUtils.PowerSign_MF_ScoreView;
     width_scoreview = ImageUtils.PowerSign_MF_Width_ScoreView;
     break;
    case 2:
     image_onestaff = ImageUtils.PowerSign_F_Onestaff;
     image_justadd = ImageUtils.PowerSign_F_JustAdd;
     width_onestaff = ImageUtils.PowerSign_F_Width_Onestaff;
     height_onestaff = ImageUtils.PowerSign_F_Height_Onestaff;
     image_scoreview = ImageUtils.PowerSign_F_ScoreView;
     width_scoreview = ImageUtils.PowerSign_F_Width_ScoreView;
     break;
    case 3:
     image_onestaff = ImageUtils.PowerSign_FF_Onestaff;
     image_justadd = ImageUtils.PowerSign_FF_JustAdd;
     width_onestaff = ImageUtils.PowerSign_FF_Width_Onestaff;
     height_onestaff = ImageUtils.PowerSign_FF_Height_Onestaff;
     image_scoreview = ImageUtils.PowerSign_FF_ScoreView;
     width_scoreview = ImageUtils.PowerSign_FF_Width_ScoreView;
     break;
    case 4:
     image_onestaff = ImageUtils.PowerSign_FFF_Onestaff;
     image_justadd = ImageUtils.PowerSign_FFF_JustAdd;
     width_onestaff = ImageUtils.PowerSign_FFF_Width_Onestaff;
     height_onestaff = ImageUtils.PowerSign_FFF_Height_Onestaff;
     image_scoreview = ImageUtils.PowerSign_FFF_ScoreView;
     width_scoreview = ImageUtils.PowerSign_FFF_Width_ScoreView;
     break;
    case 5:
     image_onestaff = ImageUtils.PowerSign_MP_Onestaff;
     image_justadd = ImageUtils.PowerSign_MP_JustAdd;
     width_onestaff = ImageUtils.PowerSign_MP_Width_Onestaff;
     height_onestaff = ImageUtils.PowerSign_MP_Height_Onestaff;
     image_scoreview = ImageUtils.PowerSign_MP_ScoreView;
     width_scoreview = ImageUtils.PowerSign_MP_Width_ScoreView;
     break;
    case 6:
     image_onestaff = ImageUtils.PowerSign_P_Onestaff;
     image_justadd = ImageUtils.PowerSign_P_JustAdd;
     width_onestaff = ImageUtils.PowerSign_P_Width_Onestaff;
     height_onestaff = ImageUtils.PowerSign_P_Height_Onestaff;
     image_scoreview = ImageUtils.PowerSign_P_ScoreView;
     width_scoreview = ImageUtils.PowerSign_P_Width_ScoreView;
     break;
    case 7:
     image_onestaff = ImageUtils.PowerSign_PP_Onestaff;
     image_justadd = ImageUtils.PowerSign_PP_JustAdd;
     width_onestaff = ImageUtils.PowerSign_PP_Width_Onestaff;
     height_onestaff = ImageUtils.PowerSign_PP_Height_Onestaff;
     image_scoreview = ImageUtils.PowerSign_PP_ScoreView;
     width_scoreview = ImageUtils.PowerSign_PP_Width_ScoreView;
     break;
    case 8:
     image_onestaff = ImageUtils.PowerSign_PPP_Onestaff;
     image_justadd = ImageUtils.PowerSign_PPP_JustAdd;
     width_onestaff = ImageUtils.PowerSign_PPP_Width_Onestaff;
     height_onestaff = ImageUtils.PowerSign_PPP_Height_Onestaff;
     image_scoreview = ImageUtils.PowerSign_PPP_ScoreView;
     width_scoreview = ImageUtils.PowerSign_PPP_Width_ScoreView;
     break;
   }
  }

  PowerSign(byte sign, int staff1) {
   staff = staff1;
   // init must run before setX/setY, because both read the widths and heights that it sets.
   init(sign);
  }

  void setX(float in) {// 根据传进来的x值，修改OnestaffX 和矩形的x值
   x_onestaff = in;
   rect.left = in;
   rect.right = in + width_onestaff;
  }

  void setY(float in) {// 根据传进来的y值, 修改Onestaff Y 和矩形的y值
   y_onestaff = in;
   rect.top = in;
   rect.bottom = in + height_onestaff;
  }

  // 根据Onestaff位置计算缩小视图中的x值
  void calculateXtoSV() {
   BaseNote notealign = null;
   // The staff's notes live at index staff*2 of sv; the sign is placed against the first note
   // whose x lies past the sign's center. width_onestaff / 2 is integer division, so a width of 25
   // gives 12.
   final ListIterator<BaseNote> bli = sv[staff << 1].listIterator();
   if (!sv[staff << 1].isEmpty()) {
    // 找出强弱符号Onestaff位置属于哪个音符所有
    while (bli.hasNext()) {
     notealign = bli.next();
     if (x_onestaff + width_onestaff / 2 < notealign.x_onestaff) {
      // Steps back so hasPrevious() below reports whether any note comes before the one found.
      bli.previous();
      break;
     }
    }
    if (!bli.hasPrevious()) {// 如果找到任何音符都大，则认为是在第一个音符之前
     // Before the first note, the offset is scaled by the first-note offset ratio of the two
     // views, then shifted left by half the small image so it is centered.
     x_scoreview = (x_onestaff + width_onestaff / 2) / firstnoteoffset_onestaff * firstnoteoffset_scoreview
       - width_scoreview / 2;
    } else {
     // 找出notealign的非和弦音符作为note
     while (notealign.getChordCount() < 0)
      notealign = bli.previous();
     // Linear mapping from the anchor note, e.g. center 50, note x 40, rear_offset 20,
     // rear_offset_scoreview 10, note x_scoreview 30, width_scoreview 8 gives 10/20*10+30-4 = 31.
     x_scoreview = (x_onestaff + width_onestaff / 2 - notealign.x_onestaff) / notealign.rear_offset
       * notealign.rear_offset_scoreview + notealign.x_scoreview - width_scoreview / 2;
    }
    return;
   }
   // With no notes on the staff, the x is scaled by the ratio of the two image widths.
   x_scoreview = (x_onestaff + width_onestaff / 2) / width_onestaff * width_scoreview - width_scoreview / 2;
  }

  void loadFromFile() {
   BaseNote notetemp, notealign;
   if (beatoffset >= 0) {
    // Non-negative offsets count forward from note's start as a fraction of its beat, e.g. beat 4,
    // beatoffset 1, rear_offset 80 adds 20.
    setX(note.x_onestaff + beatoffset / note.beat * note.rear_offset);
   } else {// beatoffset<0时，note是alignnote
    if (note == null) {// note为空则在最后显示不分配音符
     notealign = this.measure.sv[staff << 1].getLast();
     // Negative offsets count back from the end of the anchor note, e.g. beat 4, beatoffset -1
     // gives 3/4 of rear_offset. getLast() throws if the staff list is empty.
     setX(notealign.x_onestaff + (notealign.beat + beatoffset) / notealign.beat * notealign.rear_offset);
    } else if (note != note.measure.sv[note.track].getFirst()) {
     final ListIterator<BaseNote> bli = note.measure.sv[note.track].listIterator();
     notetemp = null;
     while (bli.hasNext()) {
      if (bli.next() == note) {
       bli.previous();
       break;
      }
     }
     // Walks back from note to the nearest earlier note that is not a chord member.
     while (bli.hasPrevious()) {
      notetemp = bli.previous();
      if (notetemp.getChordCount() >= 0) {
       break;
      }
     }
     setX(notetemp.x_onestaff + (notetemp.beat + beatoffset) / notetemp.beat * notetemp.rear_offset);
    } else {
     setX(note.x_onestaff);
    }
   }
   // The sign always sits six line gaps below the standard line.
   setY(score.standardline_y_onestaff + 6 * score.blankbtwline_onestaff);
  }

  // 在一行中显示
  void drawOnestaff(Canvas canvas, float offs) {
   canvas.drawBitmap(image_onestaff, x_onestaff + offs, y_onestaff, ImageUtils.BitmapPaint);
   if (score.write_state == 1)
    drawBorder(canvas, offs);
  }

  void drawJustAdd(Canvas canvas, float offsetonestaff1) {
   canvas.drawBitmap(image_justadd, x_onestaff + offsetonestaff1, y_onestaff, ImageUtils.BitmapPaint);
   if (score.write_state == 1)
    drawBorder(canvas, offsetonestaff1);
  }

  // 在多行显示的缩小版中调用此方法绘制强弱符号
  void drawScoreView(Canvas canvas, float offsetscoreview1) {
   canvas.drawBitmap(image_scoreview, x_scoreview + offsetscoreview1, y_scoreview, ImageUtils.BitmapPaint);
  }

  void drawBorder(Canvas canvas, float offsetonestaff1) {
   if (istracking) {
    if (istrackinside)
     canvas.drawRect(rect.left + offsetonestaff1, rect.top, rect.right + offsetonestaff1, rect.bottom,
       ImageUtils.aimpaintblueborderselectedfill);
    // The outline is drawn over the fill, so the border stays visible while the finger is inside.
    canvas.drawRect(rect.left + offsetonestaff1, rect.top, rect.right + offsetonestaff1, rect.bottom,
      ImageUtils.aimpaintblueborderselected);
   } else {
    canvas.drawRect(rect.left + offsetonestaff1, rect.top, rect.right + offsetonestaff1, rect.bottom,
      ImageUtils.aimpaintblueborder);
   }
  }

  boolean isAimInRect(MotionEvent event) {// 判断点是否在强弱符号的rect内
   // Touch x is shifted into measure coordinates; y is used as is. istrackinside is updated as a
   // side effect.
   if (rect.contains(event.getX() - offsetonestaff, event.getY())) {
    istrackinside = true;
    return true;
   } else {
    istrackinside = false;
    return false;
   }
  }
 }
}
