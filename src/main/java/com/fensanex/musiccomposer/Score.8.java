package com.fensanex.musiccomposer;
import android.view.GestureDetector;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class Score implements GestureDetector.OnGestureListener {

    /**
     * Used as the context for the messages shown to the user.
     */
    EditActivity editactivity;

    byte orntype_selected;
    Measure editingmeasure;
    int pitchtemp;
    /**
     * Index into a measure's sv array. othertrack is the other track read on the same staff.
     */
    int track;

    int othertrack;

    ArrayList<Measure> measuremanager;

    float halfblankbtwline_onestaff;
    float standardline_y_onestaff;
    float last_x;

    BaseNote note;

    boolean isalignnote;
    boolean isalignpower;
    boolean graceaimLR;

    boolean iscanaddwedgelocate;
    boolean iscanaddwedgetrack;
    ListIterator<Wedge> iterator_wedge;
    float aimstartx;
    Measure selected_start;
    Measure selected_stop;

    /**
     * Keeps the chord flag on the chord head in step with its members. Every step taken on
     * editingmeasure.iterator is counted, and the cursor is put back afterwards, because callers
     * keep using that shared iterator.
     */
    private void setChordsHasSharpOrFlat(BaseNote note,boolean isAdd){

        if (!isAdd){

            boolean has =false;

            BaseNote notetemp;

            int count=0;

            while (editingmeasure.iterator.hasNext()) {

                notetemp = editingmeasure.iterator.next();
                count++;
                if (notetemp.getChordCount() >=0){
                    // Stepping back leaves the cursor just before the next chord head, so the
                    // backward walk below starts at the last member of the current chord.
                    editingmeasure.iterator.previous();
                    count--;
                    break;
                }
            }

            // Walks back over every member of the chord, head included, and records whether any of
            // them has an accidental. The flag is stored only on the head, which is the note with
            // chord count zero or more.
            while (editingmeasure.iterator.hasPrevious()) {

                notetemp = editingmeasure.iterator.previous();
                count--;
                if (notetemp.getAccidental()!=0){
                    has = true;
                }

                if ( notetemp.getChordCount() >= 0) {

                    notetemp.setChordsHasSharpOrFlat(has);

                    break;
                }
            }

            // move the iterator back to where it was
            if (count>0) {
                while (count-->0) {
                    editingmeasure.iterator.previous();
                }
            }else if (count<0) {
                while (count++<0) {
                    editingmeasure.iterator.next();
                }
            }

        }else {
            //add ,set this chords
            if (note.getChordCount()<0){

                BaseNote notetemp=note;

                int count=0;
                while (notetemp.getChordCount()==-1){
                    notetemp =editingmeasure.iterator.previous();
                    count++;
                }

                notetemp.setChordsHasSharpOrFlat(true);

                while (count-->0) {
                    editingmeasure.iterator.next();
                }

            }else {
                note.setChordsHasSharpOrFlat(true);
            }
        }

    }

    void addOrn(){

        if (isalignnote){

            // The cursor sits before the aligned note. next() makes it the element that
            // iterator.set() replaces, and the previous() at the end puts the cursor back before
            // it.
            BaseNote chordbasenote =editingmeasure.iterator.next();

            switch (orntype_selected){

                case -3:{
                    if (!chordbasenote.getIsFermata()){

                        // The backup is taken only once a change is certain, so a repeated
                        // selection adds no undo step.
                        BackUp.add(this);

                        if(chordbasenote.getOrnType()==0){
                            chordbasenote.setIsAccent(false);
                            chordbasenote.setIsFermata(true);
                            chordbasenote.setGrace((byte) 0,null);
                            chordbasenote.setOrnPos();

                            JustAdd.add(chordbasenote,7);

                        }else {

                            // A note that carries an ornament is rebuilt as a plain Note and
                            // swapped into the list. Fermata, accent, grace and ornament exclude
                            // each other, so each branch clears the other three.
                            Note note=new Note((OrnNote) chordbasenote);

                            note.setIsAccent(false);
                            note.setIsFermata(true);
                            note.setGrace((byte) 0,null);

                            note.setOrnPos();

                            editingmeasure.iterator.set(note);

                            JustAdd.add(note,7);

                        }
                    }
                    break;

                }case -2:{
                    // Accents, grace notes and ornaments apply only to notetype 6 or less. A
                    // fermata has no such limit.
                    if (chordbasenote.notetype<=6){
                        if (!chordbasenote.getIsAccent()){

                            BackUp.add(this);

                            if(chordbasenote.getOrnType()==0){
                                chordbasenote.setIsAccent(true);
                                chordbasenote.setIsFermata(false);
                                chordbasenote.setGrace((byte) 0,null);
                                chordbasenote.setOrnPos();

                                JustAdd.add(chordbasenote,7);

                            }else {
                                Note note=new Note((OrnNote) chordbasenote);

                                note.setIsAccent(true);
                                note.setIsFermata(false);
                                note.setGrace((byte) 0,null);

                                note.setOrnPos();

                                editingmeasure.iterator.set(note);

                                JustAdd.add(note,7);

                            }

                        }
                    }

                    break;

                }case -1:{//grace note add
                    if (chordbasenote.notetype<=6){

                        BackUp.add(this);

                        if(chordbasenote.getOrnType()!=0){

                            // chordbasenote is reassigned so the grace note below is attached to
                            // the object that is now in the list.
                            chordbasenote =new Note((OrnNote) chordbasenote);

                            editingmeasure.iterator.set(chordbasenote);

                        }

                        //an existing grace note is replaced
                        chordbasenote.setIsAccent(false);
                        chordbasenote.setIsFermata(false);

                        GraceNote gracenote=new GraceNote(editingmeasure,(byte) -1);

                        // The grace head sits half a half-gap above the pitch position. Example:
                        // line y 100, half-gap 10 and pitchtemp 3 give 100 + 30 - 5 = 125.
                        gracenote.setY(standardline_y_onestaff + pitchtemp*halfblankbtwline_onestaff - (halfblankbtwline_onestaff/2));

                        if (graceaimLR){
                            chordbasenote.setGrace((byte) 2,gracenote);
                        }else {
                            chordbasenote.setGrace((byte) 1, gracenote);
                        }

                        // graceaimLR picks grace kind 2 with isAfter_Grace true. Otherwise it is
                        // kind 1 and before.
                        gracenote.isAfter_Grace =graceaimLR;

                        // track >> 1 is the staff index, with two tracks per staff. Example: track
                        // 3 belongs to staff 1. The staff x layout is refreshed before the measure
                        // is resized.
                        editingmeasure.updateXStaff(track >>1);

                        //update the position
                        editingmeasure.resizeMeasure();

                        JustAdd.add(chordbasenote,7);

                    }

                    break;

                }case 1:{

                    if (chordbasenote.notetype<=6 && (chordbasenote.getOrnType()!=1)) {

                        BackUp.add(this);

                        if(chordbasenote.getOrnType()==0){

                            OrnNote note=new OrnNote((Note)chordbasenote,(byte) 1);
                            note.setOrnPos();
                            note.setIsAccent(false);
                            note.setIsFermata(false);
                            note.setGrace((byte) 0,null);

                            editingmeasure.iterator.set(note);

                            JustAdd.add(note,1);

                        }else {

                            chordbasenote.setOrnType((byte) 1);
                            chordbasenote.setOrnPos();

                            chordbasenote.setIsAccent(false);
                            chordbasenote.setIsFermata(false);
                            chordbasenote.setGrace((byte) 0,null);

                            JustAdd.add(chordbasenote,1);

                        }
                    }

                    break;

                }case 2:{

                    if((chordbasenote.notetype<=6) && (chordbasenote.getOrnType()!=2)){

                        BackUp.add(this);

                        if(chordbasenote.getOrnType()==0){
                            OrnNote note=new OrnNote((Note)chordbasenote,(byte) 2);
                            note.setOrnPos();
                            note.setIsAccent(false);
                            note.setIsFermata(false);
                            note.setGrace((byte) 0,null);

                            editingmeasure.iterator.set(note);

                            JustAdd.add(note,1);

                        }else {

                            chordbasenote.setOrnType((byte) 2);
                            chordbasenote.setOrnPos();
                            chordbasenote.setIsAccent(false);
                            chordbasenote.setIsFermata(false);
                            chordbasenote.setGrace((byte) 0,null);

                            JustAdd.add(chordbasenote,1);

                        }

                    }

                    break;

                }case 3:{

                    if ((chordbasenote.notetype<=6) && (chordbasenote.getOrnType()!=3)){

                        // Ornament types 3 and 4 are refused on notes inside a tuplet, and the
                        // user gets a message instead.
                        if (chordbasenote.getTuplet()==null){
                            BackUp.add(this);

                            if(chordbasenote.getOrnType()==0){
                                OrnNote note=new OrnNote((Note)chordbasenote,(byte) 3);
                                note.setOrnPos();
                                note.setIsAccent(false);
                                note.setIsFermata(false);
                                note.setGrace((byte) 0,null);

                                editingmeasure.iterator.set(note);

                                JustAdd.add(note,1);

                            }else {

                                chordbasenote.setOrnType((byte) 3);
                                chordbasenote.setOrnPos();
                                chordbasenote.setIsAccent(false);
                                chordbasenote.setIsFermata(false);
                                chordbasenote.setGrace((byte) 0,null);

                                JustAdd.add(chordbasenote,1);

                            }

                        }else {
                            Toast.makeText(editactivity, R.string.toast_tuplet_addtremolo,Toast.LENGTH_LONG).show();
                        }

                    }

                    break;

                }case 4:{

                    if ((chordbasenote.notetype<=6) && (chordbasenote.getOrnType()!=4)){

                        if (chordbasenote.getTuplet()==null){
                            BackUp.add(this);

                            if(chordbasenote.getOrnType()==0){
                                OrnNote note=new OrnNote((Note)chordbasenote,(byte) 4);
                                note.setOrnPos();
                                note.setIsAccent(false);
                                note.setIsFermata(false);
                                note.setGrace((byte) 0,null);

                                editingmeasure.iterator.set(note);

                                JustAdd.add(note,1);

                            }else {

                                chordbasenote.setOrnType((byte) 4);
                                chordbasenote.setOrnPos();
                                chordbasenote.setIsAccent(false);
                                chordbasenote.setIsFermata(false);
                                chordbasenote.setGrace((byte) 0,null);

                                JustAdd.add(chordbasenote,1);

                            }

                        }else {
                            Toast.makeText(editactivity,R.string.toast_tuplet_addtremolo,Toast.LENGTH_LONG).show();
                        }

                    }

                    break;

                }case 5:{

                    if ((chordbasenote.notetype<=6) && (chordbasenote.getOrnType()!=5)){

                        BackUp.add(this);

                        if(chordbasenote.getOrnType()==0){
                            OrnNote note=new OrnNote((Note)chordbasenote,(byte) 5);
                            note.setOrnPos();
                            note.setIsAccent(false);
                            note.setIsFermata(false);
                            note.setGrace((byte) 0,null);

                            editingmeasure.iterator.set(note);

                            JustAdd.add(note,1);

                        }else {

                            chordbasenote.setOrnType((byte) 5);
                            chordbasenote.setOrnPos();
                            chordbasenote.setIsAccent(false);
                            chordbasenote.setIsFermata(false);
                            chordbasenote.setGrace((byte) 0,null);

                            JustAdd.add(chordbasenote,1);

                        }
                    }

                    break;

                }case 6:{

                    if ((chordbasenote.notetype<=6) && (chordbasenote.getOrnType()!=6)){

                        BackUp.add(this);

                        if(chordbasenote.getOrnType()==0){
                            OrnNote note=new OrnNote((Note)chordbasenote,(byte) 6);
                            note.setOrnPos();
                            note.setIsAccent(false);
                            note.setIsFermata(false);
                            note.setGrace((byte) 0,null);

                            editingmeasure.iterator.set(note);

                            JustAdd.add(note,1);

                        }else {

                            chordbasenote.setOrnType((byte) 6);
                            chordbasenote.setOrnPos();
                            chordbasenote.setIsAccent(false);
                            chordbasenote.setIsFermata(false);
                            chordbasenote.setGrace((byte) 0,null);

                            JustAdd.add(chordbasenote,1);

                        }
                    }

                    break;

                }case 7:{

                    if ((chordbasenote.notetype<=6) && (chordbasenote.getOrnType()!=7)){

                        BackUp.add(this);

                        if(chordbasenote.getOrnType()==0){
                            OrnNote note=new OrnNote((Note)chordbasenote,(byte) 7);
                            note.setOrnPos();
                            note.setIsAccent(false);
                            note.setIsFermata(false);
                            note.setGrace((byte) 0,null);

                            editingmeasure.iterator.set(note);

                            JustAdd.add(note,1);

                        }else {

                            chordbasenote.setOrnType((byte) 7);
                            chordbasenote.setOrnPos();
                            chordbasenote.setIsAccent(false);
                            chordbasenote.setIsFermata(false);
                            chordbasenote.setGrace((byte) 0,null);

                            JustAdd.add(chordbasenote,1);

                        }

                    }

                    break;

                }case 8:{

                    if ((chordbasenote.notetype<=6) && (chordbasenote.getOrnType()!=8)){

                        BackUp.add(this);

                        if(chordbasenote.getOrnType()==0){
                            OrnNote note=new OrnNote((Note)chordbasenote,(byte) 8);
                            note.setOrnPos();
                            note.setIsAccent(false);
                            note.setIsFermata(false);
                            note.setGrace((byte) 0,null);

                            editingmeasure.iterator.set(note);

                            JustAdd.add(note,1);

                        }else {

                            chordbasenote.setOrnType((byte) 8);
                            chordbasenote.setOrnPos();
                            chordbasenote.setIsAccent(false);
                            chordbasenote.setIsFermata(false);
                            chordbasenote.setGrace((byte) 0,null);

                            JustAdd.add(chordbasenote,1);

                        }

                    }

                    break;

                }case 9:{

                    if ((chordbasenote.notetype<=6) && (chordbasenote.getOrnType()!=9)){

                        BackUp.add(this);

                        if(chordbasenote.getOrnType()==0){
                            OrnNote note=new OrnNote((Note)chordbasenote,(byte) 9);
                            note.setOrnPos();
                            note.setIsAccent(false);
                            note.setIsFermata(false);
                            note.setGrace((byte) 0,null);

                            editingmeasure.iterator.set(note);

                            JustAdd.add(note,1);

                        }else {

                            chordbasenote.setOrnType((byte) 9);
                            chordbasenote.setOrnPos();
                            chordbasenote.setIsAccent(false);
                            chordbasenote.setIsFermata(false);
                            chordbasenote.setGrace((byte) 0,null);

                            JustAdd.add(chordbasenote,1);

                        }

                    }

                    break;

                }default:{break;}

            }

            editingmeasure.iterator.previous();

        }

    }

    void addPower(){

        // A dynamic sign needs notes on at least one of the two tracks of this staff.
        if (editingmeasure.sv[track].isEmpty() && editingmeasure.sv[othertrack].isEmpty()){
            Toast.makeText(editactivity,R.string.toast_powersign_empty_staff,Toast.LENGTH_LONG).show();
        }else {

            BackUp.add(this);

            // Centres the sign on power_x. Example: power_x 200 and width 40 give x 180.
            editingmeasure.powertobeadd.setX(editingmeasure.power_x - editingmeasure.powertobeadd.width_onestaff / 2);

            if (isalignpower) {

                // Steps over the sign being replaced. The cursor was before it.
                editingmeasure.iterator_powersign.next();

                boolean iscanmove=true;
                if (editingmeasure.iterator_powersign.hasNext()){

                    Measure.PowerSign power =editingmeasure.iterator_powersign.next();

                    // A replacement is refused when the following sign starts within one sign
                    // width of the new x. The iterator is then left two places forward.
                    if (power.x_onestaff -editingmeasure.powertobeadd.x_onestaff <=editingmeasure.powertobeadd.width_onestaff){
                        iscanmove=false;
                        //can't move next
                    }else {
                        editingmeasure.iterator_powersign.previous();
                        editingmeasure.iterator_powersign.previous();
                    }

                }

                if (iscanmove){

                    editingmeasure.setPowerY(editingmeasure.powertobeadd);
                    editingmeasure.powertobeadd.measure = editingmeasure;

                    // The two previous() calls above leave the replaced sign as the last element
                    // returned, so set() overwrites it and not the sign that follows it.
                    editingmeasure.iterator_powersign.set(editingmeasure.powertobeadd);//to replace the old

                    JustAdd.add( editingmeasure.powertobeadd ,8);

                }

            } else {

                editingmeasure.setPowerY(editingmeasure.powertobeadd);
                editingmeasure.powertobeadd.measure = editingmeasure;

                editingmeasure.iterator_powersign.add( editingmeasure.powertobeadd );

                JustAdd.add( editingmeasure.powertobeadd ,8);

            }

            // The pending sign is dropped on every path, including a refused replacement.
            editingmeasure.powertobeadd =null;

        }

    }

    void addWedge(){

        // Both the position check and the track check must have passed before a wedge is added.
        if (iscanaddwedgelocate && iscanaddwedgetrack){

            // A wedge is refused if either end measure has no notes on this staff.
            if ((selected_start.sv[track].isEmpty() &&
                    selected_start.sv[othertrack].isEmpty())||
                    (selected_stop.sv[track].isEmpty() &&
                            selected_stop.sv[othertrack].isEmpty())){
                Toast.makeText(editactivity,R.string.toast_wedge_empty_staff,Toast.LENGTH_LONG).show();
                return;
            }

            // Converts the touch x to the stop measure's own x. The start x, aimstartx, is already
            // measure-local.
            float aimstopx=last_x-selected_stop.offsetonestaff;

            Wedge wedge=null;

            if (selected_start == selected_stop){
                //add Wedge to one measure

                if (Math.abs(aimstartx-aimstopx)< ImageUtils.NoteHead_Width_Onestaff){
                    Toast.makeText(editactivity,R.string.toast_wedge_span,Toast.LENGTH_LONG).show();
                    return;
                }

                BackUp.add(this,selected_start);

                // Type 1 is used when the drag runs left to right. Type 2 swaps the ends so that
                // x_start_onestaff is never greater than x_stop_onestaff.
                if (aimstartx<aimstopx) {

                    wedge = new Wedge(this, (byte) 1, selected_start, selected_stop, track>>1);

                    wedge.x_start_onestaff=aimstartx;
                    wedge.x_stop_onestaff=aimstopx;

                }else {

                    wedge = new Wedge(this, (byte) 2, selected_start, selected_stop, track>>1);

                    wedge.x_start_onestaff=aimstopx;
                    wedge.x_stop_onestaff=aimstartx;
                }

                wedge.y_onestaff=Wedge.Default_Y_Onestaff;

                iterator_wedge.add(wedge);

                JustAdd.add(wedge,9);

            }else{ //wedge spans more than one measure

                // For neighbouring measures the span is the rest of the earlier measure plus the x
                // into the later one. Example: width 300, start 280 and stop 5 give 25, which is
                // refused if it is under a notehead width. Measures further apart are never
                // refused here.
                if ((selected_start.index-selected_stop.index==-1
                        &&selected_start.width_onestaff[track>>1]-aimstartx+aimstopx<ImageUtils.NoteHead_Width_Onestaff)||
                        (selected_start.index-selected_stop.index==1
                                &&selected_stop.width_onestaff[track>>1]-aimstopx+aimstartx<ImageUtils.NoteHead_Width_Onestaff)){
                    Toast.makeText(editactivity,R.string.toast_wedge_span,Toast.LENGTH_LONG).show();
                    return;
                }

                if (selected_start.index < selected_stop.index){

                    BackUp.add(this,selected_start,selected_stop);

                    wedge = new Wedge(this, (byte) 1, selected_start, selected_stop,track>>1);

                    wedge.x_start_onestaff=aimstartx;
                    wedge.x_stop_onestaff=aimstopx;

                    wedge.y_onestaff=Wedge.Default_Y_Onestaff;

                    iterator_wedge.add(wedge);
                    JustAdd.add(wedge,9);

                }else if (selected_start.index > selected_stop.index){

                    BackUp.add(this,selected_start,selected_stop);
                    // The measures are passed earliest first, so measures[0] never comes after
                    // measures[1] in measuremanager.
                    wedge = new Wedge(this, (byte) 2, selected_stop,selected_start,track>>1);
                    wedge.x_start_onestaff=aimstopx;
                    wedge.x_stop_onestaff=aimstartx;

                    wedge.y_onestaff=Wedge.Default_Y_Onestaff;

                    iterator_wedge.add(wedge);
                    JustAdd.add(wedge,9);

                }

            }

            // wedge stays null when the two measures differ but share an index, and then nothing
            // is placed.
            if (wedge!=null) {

                // place the wedge above the notes it spans
                int i1 = measuremanager.indexOf(wedge.measures[0]);
                int i2 = measuremanager.indexOf(wedge.measures[1]);

                // subList's upper bound is exclusive, so i2 + 1 includes the last measure. This
                // relies on i1 <= i2, which the ordering above guarantees.
                List<Measure> l=measuremanager.subList(i1, i2+1);

                Iterator<Measure> it=l.iterator();

                // Smaller y is higher on screen, so taking the minimum lifts the wedge clear of
                // the highest stem tip or note head. Only the first track of the staff is checked,
                // at index staff << 1.
                wedge.y_onestaff=Wedge.Default_Y_Onestaff-Wedge.Wedge_Spread_Onestaff/2;

                while (it.hasNext()) {

                    Measure measuretemp=it.next();

                    // For a one-measure wedge, measures[0] and measures[1] are the same, so only
                    // this branch runs and notes after x_stop are also counted.
                    if (measuretemp==wedge.measures[0]){

                        Iterator<BaseNote> itnote= measuretemp.sv[wedge.staff<<1].iterator();
                        while (itnote.hasNext()){
                            BaseNote note =itnote.next();
                            // In the first measure, only notes whose head reaches x_start count.
                            // In the last measure, only notes starting at or before x_stop count.
                            // Middle measures count every note.
                            if (wedge.x_start_onestaff<=note.x_onestaff+ImageUtils.NoteHead_Width_Onestaff) {
                                // With stem direction 1 the stem end, getStemPos(), is the top
                                // point. With direction 2 the note y is used. Any other direction
                                // is ignored.
                                if (note.getStemToward()==1) {
                                    wedge.y_onestaff = Math.min(
                                            note.getStemPos() - Wedge.Wedge_Spread_Onestaff, wedge.y_onestaff);
                                } else if (note.getStemToward()==2){
                                    wedge.y_onestaff = Math.min(
                                            note.y_onestaff - Wedge.Wedge_Spread_Onestaff, wedge.y_onestaff);
                                }
                            }
                        }

                    }else if (measuretemp==wedge.measures[1]){

                        Iterator<BaseNote> itnote= measuretemp.sv[wedge.staff<<1].iterator();
                        while (itnote.hasNext()){
                            BaseNote note =itnote.next();
                            if (wedge.x_stop_onestaff>=note.x_onestaff) {
                                if (note.getStemToward()==1) {
                                    wedge.y_onestaff = Math.min(
                                            note.getStemPos() - Wedge.Wedge_Spread_Onestaff, wedge.y_onestaff);
                                } else if (note.getStemToward()==2){
                                    wedge.y_onestaff = Math.min(
                                            note.y_onestaff - Wedge.Wedge_Spread_Onestaff, wedge.y_onestaff);
                                }
                            }
                        }

                    }else {

                        Iterator<BaseNote> itnote= measuretemp.sv[wedge.staff<<1].iterator();
                        while (itnote.hasNext()){
                            BaseNote note =itnote.next();

                            if (note.getStemToward()==1) {
                                wedge.y_onestaff = Math.min(
                                        note.getStemPos() - Wedge.Wedge_Spread_Onestaff, wedge.y_onestaff);
                            } else if (note.getStemToward()==2){
                                wedge.y_onestaff = Math.min(
                                        note.y_onestaff - Wedge.Wedge_Spread_Onestaff, wedge.y_onestaff);
                            }

                        }
                    }

                }

            }

        }

    }

}
