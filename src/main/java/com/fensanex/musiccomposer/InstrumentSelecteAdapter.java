/*
 * Supplies an expandable list of sixteen instrument families, each holding eight names taken in
 * order from Instrument.Name, so group g lists indices 8*g through 8*g+7. The static block fills
 * the Group and Child lists once, when the class loads. Every adapter instance then reads those
 * same shared lists. Each group and child view is inflated fresh through the inflater taken from
 * the activity, and ids are simply positions.
 */
package com.fensanex.musiccomposer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class InstrumentSelecteAdapter extends BaseExpandableListAdapter {    
	
	/**
	 * Group labels, index-aligned with Child: Child.get(g) holds the names shown under
	 * Group.get(g). Both are static, so all adapters share them.
	 */
	static List<String> Group=new ArrayList<String>();
	static List<List<String>> Child= new ArrayList<List<String>>();
	CreateActivity activity;
	LayoutInflater inflater;
	static{		
		// Runs before any loop below reads Instrument.Name. That array needs at least 128 entries,
		// or the last loop throws ArrayIndexOutOfBoundsException.
		Instrument.init();
		
		 // temp is rebound to a new list before each group; reusing one list would make every
		 // group show the same children.
		 ArrayList<String> temp=new ArrayList<String> ();
	     
	     Group.add("PIANO");
	     for(int i=0;i<8;i++)  temp.add(Instrument.Name[i]);
	     Child.add(temp);
	         
	     temp=new ArrayList<String> ();     
	     Group.add("CHROMATIC PERCUSSION");
	     for(int i=8;i<16;i++)  temp.add(Instrument.Name[i]);
	     Child.add(temp);
	    
	     temp=new ArrayList<String> (); 
	     Group.add("ORGAN");
	     for(int i=16;i<24;i++)  temp.add(Instrument.Name[i]);
	     Child.add(temp);
	         
	     temp=new ArrayList<String> (); 
	     Group.add("GUITAR");
	     for(int i=24;i<32;i++)  temp.add(Instrument.Name[i]);
	     Child.add(temp);
	         
	     temp=new ArrayList<String>(); 
	     Group.add("BASS ");
	     for(int i=32;i<40;i++)  temp.add(Instrument.Name[i]);
	     Child.add(temp);
	         
	     temp=new ArrayList<String> (); 
	     Group.add("SOLO STRINGS");
	     for(int i=40;i<48;i++)  temp.add(Instrument.Name[i]);
	     Child.add(temp);
	             
	     temp=new ArrayList<String> (); 
	     Group.add("ENSEMBLE");
	     for(int i=48;i<56;i++)  temp.add(Instrument.Name[i]);
	     Child.add(temp);
	           
	     temp=new ArrayList<String> (); 
	     Group.add("BRASS");
	     for(int i=56;i<64;i++)  temp.add(Instrument.Name[i]);
	     Child.add(temp);
	             
	     temp=new ArrayList<String> (); 
	     Group.add("REED");
	     for(int i=64;i<72;i++)  temp.add(Instrument.Name[i]);
	     Child.add(temp);
	            
	     temp=new ArrayList<String> (); 
	     Group.add("PIPE");
	     for(int i=72;i<80;i++)  temp.add(Instrument.Name[i]);
	     Child.add(temp);
	      
	     temp=new ArrayList<String> (); 
	     Group.add("SYNTH LEAD");
	     for(int i=80;i<88;i++)  temp.add(Instrument.Name[i]);
	     Child.add(temp);
	
	     temp=new ArrayList<String> (); 
	     Group.add("SYNTH PAD");
	     for(int i=88;i<96;i++)  temp.add(Instrument.Name[i]);
	     Child.add(temp);
		
	     temp=new ArrayList<String> (); 
	     Group.add("SYNTH EFFECTS");
	     for(int i=96;i<104;i++)  temp.add(Instrument.Name[i]);
	     Child.add(temp);
	
	     temp=new ArrayList<String> (); 
	     Group.add("ETHNIC");
	     for(int i=104;i<112;i++)  temp.add(Instrument.Name[i]);
	     Child.add(temp);
	
	     temp=new ArrayList<String> (); 
	     Group.add("PERCUSSIVE");
	     for(int i=112;i<120;i++)  temp.add(Instrument.Name[i]);
	     Child.add(temp);
	
	     temp=new ArrayList<String> (); 
	     Group.add("SOUND EFFECTS");
	     // Last family, group 15: 8*15 = 120 through 127, the top of the 0..127 range.
	     for(int i=120;i<128;i++)  temp.add(Instrument.Name[i]);
	     Child.add(temp);
	     
         	
	}
	
	/**
	 * The inflater is fetched once here and reused by both view methods.
	 */
	public InstrumentSelecteAdapter(CreateActivity activity) {	
		this.activity=activity;
		inflater=activity.getLayoutInflater();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {	
		// Pure position lookup into the static lists; for example getChild(1, 3) returns
		// Instrument.Name[11].
		return Child.get(groupPosition).get(childPosition);
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is just the position within the group, so ids repeat across groups; hasStableIds
		// reports false to match.
		return childPosition;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// convertView is not recycled: every call inflates a new row with a null parent, and the
		// row text comes from the same lists getChild reads.
		View myView=inflater.inflate(R.layout.instrument_child, null);
		TextView textview=(TextView)myView.findViewById(R.id.create_instrument_childtext);
		textview.setText(Child.get(groupPosition).get(childPosition));
		return myView;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group was filled with exactly eight names, so this returns 8 for any valid group.
		return Child.get(groupPosition).size();
	}
	@Override
	public Object getGroup(int groupPosition) {
		return Group.get(groupPosition);
	}
	@Override
	public int getGroupCount() {
		return Group.size();
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View myView=inflater.inflate(R.layout.instrument_group, null);
		TextView textview=(TextView)myView.findViewById(R.id.create_instrument_grouptext);
		textview.setText(Group.get(groupPosition));
		return myView;
	}
	@Override
	public boolean hasStableIds() {
		// Ids are positions rather than per-item keys, so they are not reported as stable.
		return false;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list report child clicks for every instrument row.
		return true;
	}  
}
