package com.dalvitro.homematic.dragndrop;

//Abstract drop listener
public interface DropListener {
	  /**
	   * Called with the start and target list positions of a dropped row.
	   */
	  void onDrop(int from, int to);
	}
